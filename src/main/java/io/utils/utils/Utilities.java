package io.utils.utils;

import io.utils.data.PlayerData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import xyz.PelriNex.Bukkit_PelriNex;

/**
 * Block, movement and player helpers shared by the checks. Setup creates it with the plugin and
 * the checks reach it through getUtils(). Block kinds are matched by material name, so the same
 * code works with the names of every server version from 1.8 to 1.12.
 */
public class Utilities {

    private static Utilities utils;

    private Bukkit_PelriNex instance;
    private MovementUtil movementUtil;
    private Random random;
    private ArrayList<Material> air;
    private ArrayList<Material> fences;
    private ArrayList<Material> ignoreBl;
    /**
     * Block hardness and the tool that digs it fast: p pickaxe (needed to get a drop), s shovel,
     * a axe, - none.
     */
    private HashMap<String, String[]> hardness;

    public Utilities(Bukkit_PelriNex instance) {
        utils = this;
        this.instance = instance;
        this.movementUtil = new MovementUtil();
        this.random = new Random();
        this.air = new ArrayList<Material>();
        this.fences = new ArrayList<Material>();
        this.ignoreBl = new ArrayList<Material>();
        for (Material m : Material.values()) {
            String name = m.name();
            if (!m.isSolid()) {
                air.add(m);
            }
            if (name.contains("FENCE") || name.equals("COBBLE_WALL")) {
                fences.add(m);
            }
            if (isLiquid(m) || isClimbable(m) || isSlab(m) || isStair(m) || fences.contains(m) || name.equals("WEB")
                    || name.equals("SNOW") || name.contains("CARPET") || name.equals("BED_BLOCK") || name.equals("SOUL_SAND")
                    || name.contains("SLIME") || name.equals("WATER_LILY") || name.contains("CAKE") || name.contains("TRAP")
                    || name.contains("SKULL") || name.contains("CHEST") || name.equals("ENCHANTMENT_TABLE") || name.equals("ENDER_PORTAL_FRAME")
                    || name.equals("CAULDRON") || name.equals("HOPPER") || name.equals("BREWING_STAND") || name.contains("DAYLIGHT")
                    || name.contains("PISTON") || name.equals("ANVIL") || name.equals("FLOWER_POT") || name.contains("DIODE")
                    || name.contains("COMPARATOR") || name.contains("ICE") || name.equals("CACTUS") || name.contains("DOOR")) {
                ignoreBl.add(m);
            }
        }
        this.hardness = new HashMap<String, String[]>();
        String table = "STONE 1.5 p,COBBLESTONE 2 p,MOSSY_COBBLESTONE 2 p,SANDSTONE 0.8 p,RED_SANDSTONE 0.8 p,BRICK 2 p,SMOOTH_BRICK 1.5 p,"
                + "NETHER_BRICK 2 p,NETHERRACK 0.4 p,OBSIDIAN 50 p,ENDER_STONE 3 p,PRISMARINE 1.5 p,QUARTZ_BLOCK 0.8 p,HARD_CLAY 1.25 p,"
                + "STAINED_CLAY 1.25 p,COAL_ORE 3 p,IRON_ORE 3 p,GOLD_ORE 3 p,DIAMOND_ORE 3 p,EMERALD_ORE 3 p,LAPIS_ORE 3 p,"
                + "REDSTONE_ORE 3 p,GLOWING_REDSTONE_ORE 3 p,QUARTZ_ORE 3 p,COAL_BLOCK 5 p,IRON_BLOCK 5 p,GOLD_BLOCK 3 p,"
                + "DIAMOND_BLOCK 5 p,EMERALD_BLOCK 5 p,LAPIS_BLOCK 3 p,REDSTONE_BLOCK 5 p,FURNACE 3.5 p,DISPENSER 3.5 p,DROPPER 3.5 p,"
                + "ICE 0.5 -,PACKED_ICE 0.5 -,DIRT 0.5 s,GRASS 0.6 s,MYCEL 0.6 s,SAND 0.5 s,GRAVEL 0.6 s,CLAY 0.6 s,SOUL_SAND 0.5 s,"
                + "SNOW_BLOCK 0.2 s,LOG 2 a,LOG_2 2 a,WOOD 2 a,WORKBENCH 2.5 a,CHEST 2.5 a,BOOKSHELF 1.5 a,PUMPKIN 1 a,"
                + "MELON_BLOCK 1 a,JUKEBOX 2 a,NOTE_BLOCK 0.8 a,WOOL 0.8 -,GLASS 0.3 -,GLOWSTONE 0.3 -,SPONGE 0.6 -,HAY_BLOCK 0.5 -";
        for (String entry : table.split(",")) {
            String[] parts = entry.split(" ");
            hardness.put(parts[0], new String[] { parts[1], parts[2] });
        }
    }

    public static Utilities getUtils() {
        return utils;
    }

    public MovementUtil getMovementUtil() {
        return movementUtil;
    }

    /**
     * Ground tests for the Speed check's steps.
     */
    public class MovementUtil {

        /**
         * A solid block right under the feet, anywhere under the player's width.
         */
        public boolean isOnGround(Location loc) {
            return Utilities.this.isOnGround(loc, 0.3D, -0.001D);
        }

        /**
         * Standing on ground at a height that is not a whole block, that is on a slab, a stair or
         * another part block.
         */
        public boolean isStepping(Location loc) {
            return loc.getY() % 1.0D != 0.0D && isOnGround(loc);
        }

        /**
         * Liquids, climbables, ice, slime, steps and other special blocks at or under the feet
         * change how fast a player may move.
         */
        public boolean shouldNotFlag(Location loc) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    for (int y = -1; y <= 0; y++) {
                        if (ignoreBl.contains(blockAt(loc, x, y, z).getType())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    //BLOCKS

    private Block blockAt(Location loc, double x, double y, double z) {
        return loc.getWorld().getBlockAt(floor(loc.getX() + x), floor(loc.getY() + y), floor(loc.getZ() + z));
    }

    private static int floor(double d) {
        return (int) Math.floor(d);
    }

    /**
     * The blocks under the four corners and the middle of a box of the given half width, at the
     * given height offset.
     */
    private ArrayList<Block> blocksUnder(Location loc, double expand, double yOffset) {
        ArrayList<Block> blocks = new ArrayList<Block>();
        blocks.add(blockAt(loc, 0.0D, yOffset, 0.0D));
        blocks.add(blockAt(loc, expand, yOffset, expand));
        blocks.add(blockAt(loc, expand, yOffset, -expand));
        blocks.add(blockAt(loc, -expand, yOffset, expand));
        blocks.add(blockAt(loc, -expand, yOffset, -expand));
        return blocks;
    }

    private boolean anyUnder(Location loc, double expand, double yOffset, String... names) {
        for (Block b : blocksUnder(loc, expand, yOffset)) {
            for (String name : names) {
                if (b.getType().name().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isLiquid(Material m) {
        return m.name().contains("WATER") && !m.name().equals("WATER_LILY") || m.name().contains("LAVA");
    }

    private static boolean isWater(Material m) {
        return m.name().equals("WATER") || m.name().equals("STATIONARY_WATER");
    }

    private static boolean isClimbable(Material m) {
        return m.name().equals("LADDER") || m.name().equals("VINE");
    }

    private static boolean isSlab(Material m) {
        return (m.name().contains("STEP") || m.name().contains("SLAB")) && !m.name().startsWith("DOUBLE");
    }

    private static boolean isStair(Material m) {
        return m.name().contains("STAIRS");
    }

    public boolean isOnGround(Player p) {
        return isOnGround(p.getLocation());
    }

    /**
     * A solid block half a block under the feet, so a slab top and the first tick of a jump still
     * count.
     */
    public boolean isOnGround(Location loc) {
        return isOnGround(loc, 0.3D, -0.5D);
    }

    public boolean isOnGround(Location loc, double yOffset) {
        return isOnGround(loc, 0.3D, yOffset);
    }

    public boolean isOnGround(Location loc, double expand, double yOffset) {
        for (Block b : blocksUnder(loc, expand, yOffset)) {
            if (b.getType().isSolid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The solid blocks that DataUpdater found under the player's box on the last move.
     */
    public boolean isOnGroundFP(Player p) {
        PlayerData data = Bukkit_PelriNex.getData(p.getUniqueId());
        if (data == null) {
            return isReallyOnGround(p);
        }
        return data.getSolidBlocks().getBlocks().size() > 0;
    }

    /**
     * The player's box, lowered half a block, touches a solid block.
     */
    public boolean isOnGroundFP2(Player p) {
        PlayerData data = Bukkit_PelriNex.getData(p.getUniqueId());
        if (data == null) {
            return isOnGround(p);
        }
        return data.getAxisAlignedBB().offset(0.0F, -0.5F, 0.0F, 0.0F, 0.0F, 0.0F).getSolidBlocks().size() > 0;
    }

    /**
     * What the client said in its last move.
     */
    @SuppressWarnings("deprecation")
    public boolean isOnGroundVanilla(Player p) {
        return p.isOnGround();
    }

    /**
     * A solid block directly under the feet.
     */
    public boolean isReallyOnGround(Player p) {
        return isOnGround(p.getLocation(), 0.3D, -0.001D);
    }

    public boolean isOnIce(Player p) {
        Location loc = p.getLocation();
        for (Block b : blocksUnder(loc, 0.3D, -0.5D)) {
            if (b.getType().name().contains("ICE")) {
                return true;
            }
        }
        for (Block b : blocksUnder(loc, 0.3D, -1.0D)) {
            if (b.getType().name().contains("ICE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Water at or just under the feet: swimming at the surface or walking on it.
     */
    public boolean isOnWater(Player p) {
        return anyUnder(p.getLocation(), 0.3D, -0.1D, "WATER", "STATIONARY_WATER");
    }

    public boolean isInWater(Player p) {
        return isWater(p.getLocation().getBlock().getType());
    }

    public boolean isFullyInWater(Location loc) {
        return isWater(loc.getBlock().getType()) && isWater(blockAt(loc, 0.0D, 1.0D, 0.0D).getType());
    }

    /**
     * Not floating: neither the boat's block nor the one under it holds water.
     */
    public boolean isOffWater(Entity e) {
        Location loc = e.getLocation();
        return !isWater(loc.getBlock().getType()) && !isWater(blockAt(loc, 0.0D, -1.0D, 0.0D).getType());
    }

    /**
     * Looks down from the feet through at most the given number of blocks; the first block that is
     * not air decides whether the player hovers over liquid.
     */
    public boolean isHoveringOverWater(Location loc, int blocks) {
        for (int i = 0; i <= blocks; i++) {
            Block b = blockAt(loc, 0.0D, -i, 0.0D);
            if (b.getType() != Material.AIR) {
                return isLiquid(b.getType());
            }
        }
        return false;
    }

    public boolean isInWeb(Player p) {
        return isInWeb(p.getLocation());
    }

    public boolean isInWeb(Location loc) {
        return anyUnder(loc, 0.3D, 0.0D, "WEB") || anyUnder(loc, 0.3D, 1.0D, "WEB");
    }

    public boolean isOnClimbable(Player p) {
        return isOnClimbable(p.getLocation());
    }

    public boolean isOnClimbable(Player p, int blocks) {
        return isOnClimbable(p.getLocation().clone().subtract(0.0D, blocks, 0.0D));
    }

    public boolean isOnClimbable(Location loc) {
        return anyUnder(loc, 0.3D, 0.0D, "LADDER", "VINE");
    }

    public boolean isClimbableBlock(Block b) {
        return isClimbable(b.getType());
    }

    public boolean isOnLilyPad(Player p) {
        return anyUnder(p.getLocation(), 0.3D, 0.0D, "WATER_LILY") || anyUnder(p.getLocation(), 0.3D, -0.1D, "WATER_LILY");
    }

    /**
     * Standing on a slab or a stair.
     */
    public boolean isOnSteps(Player p) {
        for (Block b : blocksUnder(p.getLocation(), 0.3D, -0.5D)) {
            if (isSlab(b.getType()) || isStair(b.getType())) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnBlock(Location loc, int yOffset, Material... types) {
        for (Block b : blocksUnder(loc, 0.3D, yOffset)) {
            if (Arrays.asList(types).contains(b.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Another entity of the type, such as a boat, under or beside the player's feet.
     */
    public boolean isOnEntity(Player p, EntityType type) {
        for (Entity e : p.getNearbyEntities(1.0D, 1.0D, 1.0D)) {
            if (e.getType() == type && e.getLocation().getY() <= p.getLocation().getY()) {
                return true;
            }
        }
        return false;
    }

    public boolean isInBlock(Player p, Material type) {
        return p.getLocation().getBlock().getType() == type || blockAt(p.getLocation(), 0.0D, 1.0D, 0.0D).getType() == type;
    }

    /**
     * A solid block right over the player's head.
     */
    public boolean isUnderBlock(Player p) {
        return isOnGround(p.getLocation(), 0.3D, 2.0D);
    }

    public boolean isMoveUpBlock(Block b) {
        String name = b.getType().name();
        return isSlab(b.getType()) || isStair(b.getType()) || name.contains("SLIME") || name.equals("BED_BLOCK") || name.equals("SNOW");
    }

    /**
     * A slab or a stair in the player's block column or one of the eight around it, at the feet
     * or one below.
     */
    public boolean isSlabOrStair8(Location loc) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = -1; y <= 0; y++) {
                    Material m = blockAt(loc, x, y, z).getType();
                    if (isSlab(m) || isStair(m)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean slabsNear(Location loc) {
        for (Block b : getBlocksAroundCenter(loc, 1)) {
            if (isSlab(b.getType()) || isStair(b.getType())) {
                return true;
            }
        }
        return false;
    }

    public boolean isStair(Block b) {
        return isStair(b.getType());
    }

    public boolean isTrapDoor(Block b) {
        return b.getType().name().contains("TRAP_DOOR") || b.getType().name().contains("TRAPDOOR");
    }

    public boolean isFence(Block b) {
        return fences.contains(b.getType());
    }

    /**
     * Nothing but air at the feet and under them.
     */
    public boolean isAir(Player p) {
        for (Block b : blocksUnder(p.getLocation(), 0.3D, 0.0D)) {
            if (b.getType() != Material.AIR) {
                return false;
            }
        }
        for (Block b : blocksUnder(p.getLocation(), 0.3D, -1.0D)) {
            if (b.getType() != Material.AIR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Materials a player passes through. A new list on each call, so callers may add to it.
     */
    public ArrayList<Material> air() {
        return new ArrayList<Material>(air);
    }

    public ArrayList<Material> fences() {
        return new ArrayList<Material>(fences);
    }

    /**
     * Blocks that change how a player rises or falls: liquids, climbables, webs, steps, fences,
     * slime, beds, snow, ice and other part blocks.
     */
    public ArrayList<Material> ignoreBl() {
        return ignoreBl;
    }

    /**
     * Two or more solid blocks touch the location on its six sides.
     */
    public boolean are2BlocksNearby(Location loc) {
        int count = 0;
        int[][] sides = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
        for (int[] side : sides) {
            if (loc.getBlock().getRelative(side[0], side[1], side[2]).getType().isSolid()) {
                count++;
            }
        }
        return count >= 2;
    }

    /**
     * A solid block within one block around the feet, one or two blocks down.
     */
    public boolean groundAround(Location loc) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = -2; y <= -1; y++) {
                    if (blockAt(loc, x, y, z).getType().isSolid()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any block other than air around the player, from under the feet to head height.
     */
    public boolean hasBlocksNear(Player p) {
        Location loc = p.getLocation();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = -1; y <= 2; y++) {
                    if ((x != 0 || z != 0 || y == -1) && blockAt(loc, x, y, z).getType() != Material.AIR) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A block that does not fill its space, so a player can be inside it.
     */
    public boolean canStandWithin(Block b) {
        return !b.getType().isSolid();
    }

    /**
     * Neither the block nor any of the eight around it gives something to stand on.
     */
    public boolean cantStandAt(Block b) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Material m = b.getRelative(x, 0, z).getType();
                if (m.isSolid() || m.name().equals("WATER_LILY")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Height above the top of the first solid block under the location.
     */
    public Double distToBlock(Location loc) {
        for (int y = floor(loc.getY()); y >= 0; y--) {
            if (loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getType().isSolid()) {
                return loc.getY() - (y + 1);
            }
        }
        return loc.getY();
    }

    /**
     * The blocks of the cube of the given radius around the location's block, without that block.
     */
    public ArrayList<Block> getBlocksAroundCenter(Location loc, int radius) {
        ArrayList<Block> blocks = new ArrayList<Block>();
        Block center = loc.getBlock();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x != 0 || y != 0 || z != 0) {
                        blocks.add(center.getRelative(x, y, z));
                    }
                }
            }
        }
        return blocks;
    }

    /**
     * True when no slab or stair under the player could explain staying in the air.
     */
    public boolean checkSlabFly(Player p) {
        for (Block b : blocksUnder(p.getLocation(), 0.3D, -0.5D)) {
            if (isSlab(b.getType()) || isStair(b.getType())) {
                return false;
            }
        }
        for (Block b : blocksUnder(p.getLocation(), 0.3D, -1.0D)) {
            if (isSlab(b.getType()) || isStair(b.getType())) {
                return false;
            }
        }
        return true;
    }

    //POSITIONS

    private Location horizontal(Entity e, double distance, double yawOffset) {
        Location loc = e.getLocation().clone();
        double yaw = Math.toRadians(loc.getYaw() + yawOffset);
        loc.add(-Math.sin(yaw) * distance, 0.0D, Math.cos(yaw) * distance);
        return loc;
    }

    /**
     * The point the given distance in front of the entity, at its feet height.
     */
    public Location getBlockFrontOfEntity(Entity e, double distance) {
        return horizontal(e, distance, 0.0D);
    }

    public Location getBlockBehindOfEntity(Entity e, double distance) {
        return horizontal(e, distance, 180.0D);
    }

    /**
     * A random point at the given distance around the entity, up to the given angle to either
     * side of where it faces.
     */
    public Location getAroundPos(Entity e, double angle, double distance) {
        return horizontal(e, distance, (random.nextDouble() * 2.0D - 1.0D) * angle);
    }

    //VECTORS

    public Vector getHV(Vector v) {
        return getHorizontalVector(v);
    }

    public Vector getHorizontalVector(Vector v) {
        return new Vector(v.getX(), 0.0D, v.getZ());
    }

    public Vector getVerticalVector(Vector v) {
        return new Vector(0.0D, v.getY(), 0.0D);
    }

    public Vector getVerticalVector(Location loc) {
        return new Vector(0.0D, loc.getY(), 0.0D);
    }

    /**
     * Length of the difference of the two vectors.
     */
    public double offset(Vector a, Vector b) {
        return a.clone().subtract(b).length();
    }

    public double getVerticalDistance(Location from, Location to) {
        return Math.abs(to.getY() - from.getY());
    }

    public double getYDiff(PlayerMoveEvent e) {
        return e.getTo().getY() - e.getFrom().getY();
    }

    /**
     * The horizontal move points away from where the player looks.
     */
    public boolean isMovingBackwards(Player p, Distance distance) {
        double x = distance.getTo().getX() - distance.getFrom().getX();
        double z = distance.getTo().getZ() - distance.getFrom().getZ();
        double yaw = Math.toRadians(p.getLocation().getYaw());
        return (x != 0.0D || z != 0.0D) && -Math.sin(yaw) * x + Math.cos(yaw) * z < 0.0D;
    }

    //PLAYER

    public boolean isFlying(Player p) {
        return p.isFlying();
    }

    public boolean hasPotionEffect(Player p, PotionEffectType type) {
        return p.hasPotionEffect(type);
    }

    public boolean hasJumpPotion(Player p) {
        return p.hasPotionEffect(PotionEffectType.JUMP);
    }

    /**
     * 1 for level I, 2 for level II; 0 without the effect.
     */
    public int getPotionEffectLevel(Player p, PotionEffectType type) {
        for (PotionEffect effect : p.getActivePotionEffects()) {
            if (effect.getType().equals(type)) {
                return effect.getAmplifier() + 1;
            }
        }
        return 0;
    }

    //NUMBERS

    public boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int getMedian(Object[] values) {
        int[] sorted = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            sorted[i] = (Integer) values[i];
        }
        Arrays.sort(sorted);
        if (sorted.length == 0) {
            return 0;
        }
        if (sorted.length % 2 == 0) {
            return (sorted[sorted.length / 2 - 1] + sorted[sorted.length / 2]) / 2;
        }
        return sorted[sorted.length / 2];
    }

    /**
     * Fake players get a ping like a real player's, 20 to 119 ms.
     */
    public int getRandomPing() {
        return 20 + random.nextInt(100);
    }

    /**
     * Shortest time in ms between two regains from a full food bar: every 80 ticks on 1.8, every
     * 10 ticks with saturation from 1.9 on, less a tenth for uneven ticks.
     */
    public long getHealTime() {
        String version = instance.getServer().getClass().getPackage().getName();
        long ticks = version.contains("v1_8") ? 80L : 10L;
        return ticks * 50L * 9L / 10L;
    }

    /**
     * Time in ms a survival player needs to break the block with the item: 1.5 times the hardness
     * in seconds by hand, divided by the tool's speed on blocks it suits (plus efficiency), or
     * 5 times without the pickaxe a stone block needs. 0 for blocks that break at once or are not
     * in the table.
     */
    @SuppressWarnings("deprecation")
    public long calcSurvivalFastBreak(ItemStack item, Material block) {
        String[] entry = hardness.get(block.name());
        if (entry == null) {
            return 0L;
        }
        double hard = Double.parseDouble(entry[0]);
        String tool = entry[1];
        String name = item == null ? "AIR" : item.getType().name();
        double speed = 1.0D;
        boolean suits = (tool.equals("p") && name.endsWith("_PICKAXE")) || (tool.equals("s") && name.endsWith("_SPADE"))
                || (tool.equals("a") && name.endsWith("_AXE"));
        if (suits) {
            if (name.startsWith("WOOD")) speed = 2.0D;
            else if (name.startsWith("STONE")) speed = 4.0D;
            else if (name.startsWith("IRON")) speed = 6.0D;
            else if (name.startsWith("DIAMOND")) speed = 8.0D;
            else if (name.startsWith("GOLD")) speed = 12.0D;
            for (Map.Entry<Enchantment, Integer> enchantment : item.getEnchantments().entrySet()) {
                if (enchantment.getKey().getName().equals("DIG_SPEED")) {
                    speed += enchantment.getValue() * enchantment.getValue() + 1;
                }
            }
        }
        double damage = speed / hard / ((tool.equals("p") && !suits) ? 100.0D : 30.0D);
        if (damage >= 1.0D) {
            return 0L;
        }
        return (long) Math.ceil(1.0D / damage) * 50L;
    }

    /**
     * Asks Mojang's public profile service for the skin of the named player: the uuid of the name,
     * then the signed textures of that uuid. Returns { value, signature }; throws when the
     * service cannot be reached or knows no such name.
     */
    public String[] getSkinFromName(String name) throws Exception {
        String profile = read("https://api.mojang.com/users/profiles/minecraft/" + name);
        Matcher id = Pattern.compile("\"id\"\\s*:\\s*\"([0-9a-fA-F]+)\"").matcher(profile);
        if (!id.find()) {
            throw new Exception("No player called " + name);
        }
        String textures = read("https://sessionserver.mojang.com/session/minecraft/profile/" + id.group(1) + "?unsigned=false");
        Matcher value = Pattern.compile("\"value\"\\s*:\\s*\"([^\"]+)\"").matcher(textures);
        Matcher signature = Pattern.compile("\"signature\"\\s*:\\s*\"([^\"]+)\"").matcher(textures);
        if (!value.find() || !signature.find()) {
            throw new Exception("No skin for " + name);
        }
        return new String[] { value.group(1), signature.group(1) };
    }

    private String read(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (connection.getResponseCode() != 200) {
            throw new Exception(address + " answered " + connection.getResponseCode());
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }
}
