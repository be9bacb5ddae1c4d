/*
 * Flags players who move through solid blocks by comparing each move with the last location that
 * passed the check. Move events, but not teleports, go to a distance test first and then to
 * isValidMove, which sweeps the blocks between the two points through hasPhased. A flagged move
 * raises the count, notifies the API, fires PlayerCheatEvent and runs configured commands through
 * Log. Unless silent, the player is also sent back to the stored location. Teleport, respawn and
 * horse-exit events set exemptions that later move events read. The material sets are built once
 * in the constructor.
 */
package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.material.Directional;
import org.bukkit.material.Door;
import org.bukkit.material.Gate;
import org.bukkit.material.TrapDoor;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class Phase extends Check{

	
    /**
     * Last location per player that passed the check; it is the start point of the next comparison
     * and the target of the pull-back teleport.
     */
    private HashMap<UUID, Location> validLocations = new HashMap<UUID, Location>();
    /**
     * Expiry time in epoch milliseconds after a player leaves a horse; until it passes, moves are
     * not flagged.
     */
    private HashMap<UUID, Long> horse = new HashMap<UUID, Long>();
    /**
     * Players whose next move is exempt; entries are added on teleport and respawn and removed by
     * isValidMove or by the final branch of onCheck.
     */
    private HashSet<UUID> teleported = new HashSet<UUID>();
    /**
     * hasPhased uses passable to skip blocks outright and the other four sets to shrink the
     * block's box to the shape of that material.
     */
    private Set<Material> passable, doors, trapdoors, gates, fences;
    private ArrayList<String> passableList, doorsList, trapdoorsList, gatesList, fencesList;
	/**
	 * When true, violations are counted and reported but the player is not teleported back.
	 */
	private boolean slient;
	
    public Phase(Bukkit_PelriNex instance) {
		super(CheatType.Phase, Config.instance.check.phase.enable);
		
		// Names are kept as strings and resolved by getMaterials at the end, so a name missing
		// from the server's Material enum is simply dropped instead of failing construction.
		passableList = new ArrayList<String>();
		doorsList = new ArrayList<String>();
		gatesList = new ArrayList<String>();
		trapdoorsList = new ArrayList<String>();
		fencesList = new ArrayList<String>();
		passableList.add("ACACIA_STAIRS");
		passableList.add("ACTIVATOR_RAIL");
		passableList.add("AIR");
		passableList.add("ANVIL");
		passableList.add("ARMOR_STAND");
		passableList.add("BANNER");
		passableList.add("BEACON");
		passableList.add("BED_BLOCK");
		passableList.add("BIRCH_WOOD_STAIRS");
		passableList.add("BREWING_STAND");
		passableList.add("BRICK_STAIRS");
		passableList.add("BROWN_MUSHROOM");
		passableList.add("CACTUS");
		passableList.add("CAKE_BLOCK");
		passableList.add("CARPET");
		passableList.add("CARROT");
		passableList.add("CAULDRON");
		passableList.add("CHEST");
		passableList.add("COBBLESTONE_STAIRS");
		passableList.add("COCOA");
		passableList.add("CROPS");
		passableList.add("DARK_OAK_STAIRS");
		passableList.add("DAYLIGHT_DETECTOR");
		passableList.add("DAYLIGHT_DETECTOR_INVERTED");
		passableList.add("DEAD_BUSH");
		passableList.add("DETECTOR_RAIL");
		passableList.add("DIODE_BLOCK_OFF");
		passableList.add("DIODE_BLOCK_ON");
		passableList.add("DOUBLE_PLANT");
		passableList.add("DRAGON_EGG");
		passableList.add("ENCHANTMENT_TABLE");
		passableList.add("ENDER_CHEST");
		passableList.add("ENDER_PORTAL");
		passableList.add("ENDER_PORTAL_FRAME");
		passableList.add("FIRE");
		passableList.add("FLOWER_POT");
		passableList.add("GOLD_PLATE");
		passableList.add("HOPPER");
		passableList.add("IRON_PLATE");
		passableList.add("JUNGLE_WOOD_STAIRS");
		passableList.add("LADDER");
		passableList.add("LAVA");
		passableList.add("LEVER");
		passableList.add("LONG_GRASS");
		passableList.add("MELON_STEM");
		passableList.add("NETHER_BRICK_STAIRS");
		passableList.add("NETHER_WARTS");
		passableList.add("PISTON_BASE");
		passableList.add("PISTON_EXTENSION");
		passableList.add("PISTON_MOVING_PIECE");
		passableList.add("PISTON_STICKY_BASE");
		passableList.add("PORTAL");
		passableList.add("POTATO");
		passableList.add("POWERED_RAIL");
		passableList.add("PUMPKIN_STEM");
		passableList.add("QUARTZ_STAIRS");
		passableList.add("RAILS");
		passableList.add("RED_MUSHROOM");
		passableList.add("RED_ROSE");
		passableList.add("RED_SANDSTONE_STAIRS");
		passableList.add("REDSTONE_COMPARATOR_OFF");
		passableList.add("REDSTONE_COMPARATOR_ON");
		passableList.add("REDSTONE_TORCH_OFF");
		passableList.add("REDSTONE_TORCH_ON");
		passableList.add("REDSTONE_WIRE");
		passableList.add("SANDSTONE_STAIRS");
		passableList.add("SAPLING");
		passableList.add("SEEDS");
		passableList.add("SIGN");
		passableList.add("SIGN_POST");
		passableList.add("SKULL");
		passableList.add("SMOOTH_STAIRS");
		passableList.add("SNOW");
		passableList.add("SOUL_SAND");
		passableList.add("SPRUCE_WOOD_STAIRS");
		passableList.add("STANDING_BANNER");
		passableList.add("STATIONARY_LAVA");
		passableList.add("STATIONARY_WATER");
		passableList.add("STEP");
		passableList.add("STONE_BUTTON");
		passableList.add("STONE_PLATE");
		passableList.add("STONE_SLAB2");
		passableList.add("SUGAR_CANE_BLOCK");
		passableList.add("TORCH");
		passableList.add("TRAPPED_CHEST");
		passableList.add("TRIPWIRE");
		passableList.add("TRIPWIRE_HOOK");
		passableList.add("VINE");
		passableList.add("WALL_BANNER");
		passableList.add("WALL_SIGN");
		passableList.add("WATER");
		passableList.add("WATER_LILY");
		passableList.add("WEB");
		passableList.add("WOOD_BUTTON");
		passableList.add("WOOD_PLATE");
		passableList.add("WOOD_STAIRS");
		passableList.add("WOOD_STEP");
		passableList.add("YELLOW_FLOWER");
		passableList.add("END_ROD");
		// Door materials.
		doorsList.add("ACACIA_DOOR");
		doorsList.add("BIRCH_DOOR");
		doorsList.add("DARK_OAK_DOOR");
		doorsList.add("IRON_DOOR_BLOCK");
		doorsList.add("JUNGLE_DOOR");
		doorsList.add("SPRUCE_DOOR");
		doorsList.add("WOODEN_DOOR");
		// Trapdoor materials.
		trapdoorsList.add("TRAP_DOOR");
		trapdoorsList.add("IRON_TRAPDOOR");
		// Gate materials.
		gatesList.add("ACACIA_FENCE_GATE");
		gatesList.add("BIRCH_FENCE_GATE");
		gatesList.add("DARK_OAK_FENCE_GATE");
		gatesList.add("FENCE_GATE");
		gatesList.add("JUNGLE_FENCE_GATE");
		gatesList.add("SPRUCE_FENCE_GATE");
		// Fence materials.
		fencesList.add("ACACIA_FENCE");
		fencesList.add("BIRCH_FENCE");
		fencesList.add("COBBLE_WALL");
		fencesList.add("DARK_OAK_FENCE");
		fencesList.add("FENCE");
		fencesList.add("IRON_FENCE");
		fencesList.add("JUNGLE_FENCE");
		fencesList.add("NETHER_FENCE");
		fencesList.add("SPRUCE_FENCE");
		fencesList.add("STAINED_GLASS_PANE");
		fencesList.add("THIN_GLASS");
		// Only these sets are read after construction; the string lists are not used again.
		passable = getMaterials(passableList);
		doors = getMaterials(doorsList);
		trapdoors = getMaterials(trapdoorsList);
		gates = getMaterials(gatesList);
		fences = getMaterials(fencesList);	
		// With the check disabled this flag keeps its default of false.
		if(Config.instance.check.phase.enable){
			slient = Config.instance.check.phase.slient;
		}
}

	@Override
	public void onCheck(Event event) {
		// PlayerTeleportEvent extends PlayerMoveEvent, so it has to be excluded here to reach its
		// own branch below.
		if(event instanceof PlayerMoveEvent && !(event instanceof PlayerTeleportEvent)){
			PlayerMoveEvent e = (PlayerMoveEvent)event;
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.Phase"))
                return;
            final UUID uuid = p.getUniqueId();
            // With no stored location the current one is used, so both points are equal; every
            // axis test in hasPhased then needs a nonzero span and fails, and the move is stored
            // as valid.
            final Location loc1 = (validLocations.containsKey(uuid) ? validLocations.get(uuid) : p.getLocation());
            final Location loc2 = p.getLocation();

            // A jump of more than 10 blocks in one world, for example from x=0 to x=12, is flagged
            // without scanning any blocks; validLocations is not updated here, so the old start
            // point stays.
            if (loc1.getWorld() == loc2.getWorld() && !teleported.contains(uuid) && loc1.distance(loc2) > 10) {
            	// Players allowed to fly, inside a horse window, or not in survival or adventure
            	// mode are not flagged for the long jump.
            	if (!p.getAllowFlight() && (this.horse == null || !this.horse.containsKey(uuid) || this.horse.get(uuid) < System.currentTimeMillis()) && 
            			(p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE))) {
                    // Per-player count kept by the Check base class, starting at 1 on the first
                    // violation.
                    if(vl.containsKey(uuid)){
                    	vl.put(uuid,vl.get(uuid)+1L);
                    }else{
                    	vl.put(uuid, 1L);
                    }
                    PelriNexAPI.getAPI().addVL(p, CheatType.Phase);
                	Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p,CheatType.Phase));
                	// Log looks up configured commands for exactly this count.
                	Log(p, vl.get(uuid));
    				Logger.Log(p,"Phase Type:1-1","Walking through the wall",vl.get(uuid));
    				if(!slient){
    					// The PLUGIN cause passes the filter in the teleport branch, so this
    					// pull-back exempts the player's next move.
    					p.teleport(validLocations.get(uuid), PlayerTeleportEvent.TeleportCause.PLUGIN);
    				}
            	}
            }else if (isValidMove(uuid,loc1,loc2))
            {
               validLocations.put(uuid, loc2);
            }
            else if (this.validLocations.containsKey(uuid) && !p.getAllowFlight() && !teleported.contains(uuid) && (this.horse == null || !this.horse.containsKey(uuid) || this.horse.get(uuid) < System.currentTimeMillis())){
            	if(p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE)){
                    
                    if(vl.containsKey(uuid)){
                    	vl.put(uuid,vl.get(uuid)+1L);
                    }else{
                    	vl.put(uuid, 1L);
                    }
                    PelriNexAPI.getAPI().addVL(p, CheatType.Phase);
                	Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p,CheatType.Phase));
                	Log(p, vl.get(uuid));
    				Logger.Log(p,"Phase Type:1-1","Walking through the wall",vl.get(uuid));
    				if(!slient){
    					// Cause UNKNOWN is skipped by the teleport branch, so this pull-back does
    					// not exempt the next move.
    					p.teleport(validLocations.get(uuid), PlayerTeleportEvent.TeleportCause.UNKNOWN);
    				}
            	}
            }else{
            	// Reached when a blocked move is not flagged; any pending teleport flag is
            	// cleared.
            	teleported.remove(uuid);
            }
		}else if(event instanceof PlayerTeleportEvent){
			PlayerTeleportEvent e = (PlayerTeleportEvent)event;
			// Cancelled teleports never moved the player, so they grant no exemption.
			if(e.isCancelled()){
				return;
			}
			// Every cause except UNKNOWN exempts the player's next move.
			if(e.getCause() != PlayerTeleportEvent.TeleportCause.UNKNOWN){
				addTeleportedPlayer(e.getPlayer().getUniqueId());
			}
		}else if(event instanceof PlayerRespawnEvent){
			PlayerRespawnEvent e = (PlayerRespawnEvent)event;
			// Respawning moves the player to the spawn point, so the next move is exempt.
			addTeleportedPlayer(e.getPlayer().getUniqueId());
		}else if(event instanceof VehicleExitEvent){
			VehicleExitEvent e = (VehicleExitEvent)event;
			
			if(e.isCancelled()){
				return;
			}
			if (e.getExited() instanceof Player && e.getVehicle().getType().equals(EntityType.HORSE)) {
	            final Player p = (Player)e.getExited();
	            // The window lasts 600 ms from the dismount.
	            this.horse.put(p.getUniqueId(), System.currentTimeMillis() + 600L);
			}
		}
	}
	
	/**
	 * Returns true when the move is allowed. It checks every block in the integer box between the
	 * two block positions, raised by one for head height; a move from (0,64,0) to (2,64,1) checks
	 * x 0..2, z 0..1 and y 64..65, which is 12 blocks.
	 */
	private boolean isValidMove(UUID uuid, Location loc1, Location loc2)
    {
        if (loc1.getWorld() != loc2.getWorld())
        {
            return true;
        }
        // Set.remove returns true only when the flag was present, so the exemption is used up by
        // this call.
        if (teleported.remove(uuid))
        {
            return true;
        }

        int maxX = Math.max(loc1.getBlockX(), loc2.getBlockX());
        int minX = Math.min(loc1.getBlockX(), loc2.getBlockX());
        int maxY = Math.max(loc1.getBlockY(), loc2.getBlockY()) + 1;
        int minY = Math.min(loc1.getBlockY(), loc2.getBlockY());
        int maxZ = Math.max(loc1.getBlockZ(), loc2.getBlockZ());
        int minZ = Math.min(loc1.getBlockZ(), loc2.getBlockZ());

        // Clamping keeps the scan from running above height 256.
        if (maxY > 256)
            maxY = 256;
        if (minY > 256)
            minY = 256;

        for (int x = minX; x <= maxX; x++)
        {
            for (int z = minZ; z <= maxZ; z++)
            {
                for (int y = minY; y <= maxY; y++)
                {
                    Block block = loc1.getWorld().getBlockAt(x, y, z);

                    // The lowest layer is only checked when the move stays on the same block height.
                    if ((y != minY || loc1.getBlockY() == loc2.getBlockY()) && hasPhased(block, loc1, loc2))
                    {
                        // The first blocking block ends the scan.
                        return false;
                    }
                }
            }
        }
        return true;
    }
	
	@SuppressWarnings("deprecation")
	private boolean hasPhased(Block block, Location loc1, Location loc2) {
        // Passable materials never block, whatever the geometry.
        if (getPassable().contains(block.getType())) {
            return false;
        }
        double maxX = Math.max(loc1.getX(), loc2.getX());
        double minX = Math.min(loc1.getX(), loc2.getX());
        double maxY = Math.max(loc1.getY(), loc2.getY()) + 1.8;
        double minY = Math.min(loc1.getY(), loc2.getY());
        double maxZ = Math.max(loc1.getZ(), loc2.getZ());
        double minZ = Math.min(loc1.getZ(), loc2.getZ());

        double blockMaxX = block.getLocation().getBlockX() + 1;
        double blockMinX = block.getLocation().getBlockX();
        // By default the block's box covers the block and the one above it, matching the player's
        // height.
        double blockMaxY = block.getLocation().getBlockY() + 2;
        double blockMinY = block.getLocation().getBlockY();
        double blockMaxZ = block.getLocation().getBlockZ() + 1;
        double blockMinZ = block.getLocation().getBlockZ();

        // If the block's bottom is above the path's bottom, the box is cut back to a single block
        // height.
        if (blockMinY > minY) {
            blockMaxY -= 1;
        }         
        if (getDoors().contains(block.getType())) {
            // The legacy data value is decoded through deprecated API, hence the suppression. A
            // top half returns false because the bottom half is tested for the whole door.
            Door door = (Door) block.getType().getNewData(block.getData());
            if (door.isTopHalf()) {
                return false;
            }

            BlockFace face = door.getFacing();
            // For an open door, the hinge flag is read from the lowest bit of the upper half's
            // data, and the facing is turned to the side where the open panel lies; NORTH with a
            // right hinge becomes WEST.
            if (door.isOpen()) {
                Block upper = block.getRelative(BlockFace.UP);
                // An open lower half whose upper block is not a door does not block.
                if (!getDoors().contains(upper.getType())) {
                    return false;
                }
                boolean hingeRight = (upper.getData() & 0x1) == 1;
                if (face == BlockFace.NORTH) {
                    face = hingeRight ? BlockFace.WEST : BlockFace.EAST;
                } else if (face == BlockFace.EAST) {
                    face = hingeRight ? BlockFace.NORTH : BlockFace.SOUTH;
                } else if (face == BlockFace.SOUTH) {
                    face = hingeRight ? BlockFace.EAST : BlockFace.WEST;
                } else {
                    face = hingeRight ? BlockFace.SOUTH : BlockFace.NORTH;
                }
            }
            // Each face keeps a 0.2-thick slab; WEST leaves x from blockMinX to blockMinX+0.2.
            if (face == BlockFace.WEST) {
                blockMaxX -= 0.8;
            }
            if (face == BlockFace.EAST) {
                blockMinX += 0.8;
            }
            if (face == BlockFace.NORTH) {
                blockMaxZ -= 0.8;
            }
            if (face == BlockFace.SOUTH) {
                blockMinZ += 0.8;
            }
        } else if (getGates().contains(block.getType())) {
        	Gate gate = (Gate) block.getType().getNewData(block.getData());
        	// An open gate never blocks.
        	if (gate.isOpen()) {
        		return false;
        	}
        	Directional gateDirection = ((Directional)block.getType().getNewData(block.getData()));
        	BlockFace gateFacing = gateDirection.getFacing();
			// A closed gate facing north or south is narrowed to x 0.2 to 0.8 within its block;
			// other facings narrow z the same way.
			if(gateFacing == BlockFace.NORTH || gateFacing == BlockFace.SOUTH){
				blockMaxX -= 0.2;
				blockMinX += 0.2;
			}
			else{
				blockMaxZ -= 0.2;
				blockMinZ += 0.2;
			}
        } else if (getTrapdoors().contains(block.getType())) {
            TrapDoor trapdoor = (TrapDoor) block.getType().getNewData(block.getData());

            // An open trapdoor never blocks.
            if (trapdoor.isOpen()) {
                return false;
            }

            // An inverted trapdoor keeps only the top 0.15 of the block. Otherwise the top is
            // lowered to 0.15 above the base, subtracting 0.85 from a box already cut to one block
            // or 1.85 from a two-block box.
            if (trapdoor.isInverted()) {
                blockMinY += 0.85;
            } else {
                blockMaxY -= (blockMinY > minY) ? 0.85 : 1.85;
            }
        } else if (getFences().contains(block.getType())) {
            // The post alone spans 0.2 to 0.8 on both x and z.
            blockMaxX -= 0.2;
            blockMinX += 0.2;
            blockMaxZ -= 0.2;
            blockMinZ += 0.2;
            // A path lying wholly beyond one diagonal corner of the post, outside it on both x and
            // z, cannot touch the post or any arm, so it does not block.
            if ((maxX > blockMaxX && minX > blockMaxX && maxZ > blockMaxZ && minZ > blockMaxZ) || (maxX < blockMinX && minX < blockMinX && maxZ > blockMaxZ && minZ > blockMaxZ) || (maxX > blockMaxX && minX > blockMaxX && maxZ < blockMinZ && minZ < blockMinZ) || (maxX < blockMinX && minX < blockMinX && maxZ < blockMinZ && minZ < blockMinZ)) {
                return false;
            }
            // Each neighbour of the same material stretches the box back to that edge, covering
            // the connecting arm.
            if (block.getRelative(BlockFace.EAST).getType() == block.getType()) {
                blockMaxX += 0.2;
            }
            if (block.getRelative(BlockFace.WEST).getType() == block.getType()) {
                blockMinX -= 0.2;
            }
            if (block.getRelative(BlockFace.SOUTH).getType() == block.getType()) {
                blockMaxZ += 0.2;
            }
            if (block.getRelative(BlockFace.NORTH).getType() == block.getType()) {
                blockMinZ -= 0.2;
            }
        }
        // Travel direction decides which face must be crossed; moving east, the path must span
        // blockMinX, and moving west, blockMaxX.
        boolean movesEast = (loc1.getX() < loc2.getX());
        boolean movesUp = (loc1.getY() < loc2.getY());
        boolean movesSouth = (loc1.getZ() < loc2.getZ());
        // Each axis test needs a nonzero span on that axis, overlap on the other two, and the
        // entry face inside the span; a path from x=0.5 to x=1.5 hits a block at x=1 if y and z
        // also overlap.
        if (
        	(minX != maxX && minY <= blockMaxY && maxY >= blockMinY && minZ <= blockMaxZ && maxZ >= blockMinZ && ((movesEast && minX <= blockMinX && maxX >= blockMinX) || (!movesEast && minX <= blockMaxX && maxX >= blockMaxX))) ||
        	(minY != maxY && minX <= blockMaxX && maxX >= blockMinX && minZ <= blockMaxZ && maxZ >= blockMinZ && ((movesUp && minY <= blockMinY && maxY >= blockMinY) || (!movesUp && minY <= blockMaxY && maxY >= blockMaxY))) ||
        	(minZ != maxZ && minX <= blockMaxX && maxX >= blockMinX && minY <= blockMaxY && maxY >= blockMinY && ((movesSouth && minZ <= blockMinZ && maxZ >= blockMinZ) || (!movesSouth && minZ <= blockMaxZ && maxZ >= blockMaxZ)))
        ) {
        	return true;
        }
		return false;
	}
    /**
     * Entries are consumed by the next move event.
     */
    private void addTeleportedPlayer(UUID uuid) {
			this.teleported.add(uuid);
	}
	
	

    /**
     * Each name that Material.valueOf rejects throws, and the exception is ignored, so the
     * returned set holds only resolved materials and can be empty.
     */
    private Set<Material> getMaterials(ArrayList<String> list) {
        HashSet<Material> set = new HashSet<Material>();
        for (String str : list) {
            try {
                set.add(Material.valueOf(str));
            } catch (Exception e) {
            }
        }
        return set;
    }

    /**
     * The getters return the shared sets themselves, not copies.
     */
    private Set<Material> getPassable() {
        return passable;
    }

    private Set<Material> getDoors() {
        return doors;
    }

    private Set<Material> getTrapdoors() {
        return trapdoors;
    }

    private Set<Material> getGates() {
        return gates;
    }

    private Set<Material> getFences() {
        return fences;
    }

    @Override
	public void Log(Player p,long vl) {
		final String checkname = "Phase";
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
            if(Core.getInstance().check.contains(checkname+".action."+vl)){
            	if(Core.getInstance().check.isString(checkname+".action."+vl)){
            			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname+".action."+vl).replace("%player%", p.getName()));
            	}else{
                	for(final String string : Core.getInstance().check.getStringList(checkname+".action."+vl)){
            			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
                	}
                	
            	}
            }
			}
		});
	}

}
