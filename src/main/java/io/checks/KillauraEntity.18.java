package io.checks;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import events.Entities;
import events.PacketUseEntityEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.server.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.EnumItemSlot;
import net.minecraft.server.v1_10_R1.MinecraftServer;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_10_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_10_R1.PlayerConnection;
import net.minecraft.server.v1_10_R1.PlayerInteractManager;
import net.minecraft.server.v1_10_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class KillauraEntity extends Check {
	
	private boolean invisible;
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;
	
	public class Entity1_10_R1 implements Listener
	{
		private HashMap<UUID, Long> lastFront = new HashMap<>();
		private HashMap<UUID, Boolean> canSee = new HashMap<>();
		private HashMap<UUID, EntityPlayer> entities = new HashMap<>();
		
		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<>();
		
		@EventHandler
		public void onDamage(PacketUseEntityEvent e)
		{
			// An already cancelled packet event is ignored, so it neither spawns nor counts.
			if(e.isCancelled())
				return;
			
			
			Player p = e.getPlayer();
			
			// Players with this permission are skipped entirely and never get a bait NPC.
			if(p.hasPermission("pelrinex.bypass.KillauraEntity"))
				return;
			
			
			UUID uuid = p.getUniqueId();
			
			// Once a player has an NPC entry, the spawn branch never runs for them again. The
			// first hit that reaches this listener only spawns the bait and is never counted as a
			// violation.
			if(entities.containsKey(uuid))
			{
				EntityPlayer npc = entities.get(uuid);
				
				// Only a hit whose packet entity ID matches this player's own bait NPC counts
				// toward the violation level. Hits on anything else fall through to the lastHit
				// bookkeeping below.
				if(npc != null && e.getEntityID() == npc.getId())
				{
					// vl is the per-player counter kept by Check. It starts at 1 on the first
					// counted hit and grows by one on each later one.
					if(vl.containsKey(uuid))
						vl.put(uuid, vl.get(uuid) + 1L);
					else
						vl.put(uuid, 1L);
					
					
					Log(p, vl.get(uuid));
					Logger.Log(p, "KillauraEntity", "Attacked the NPC", vl.get(uuid));
					// Cancelling keeps the hit on an entity that exists only on this client from
					// being processed any further.
					e.setCancelled(true);
					
					lastHitEntity.put(uuid, System.currentTimeMillis());
					
					PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
		    		Bukkit.getPluginManager().callEvent(
							new PlayerCheatEvent(p,CheatType.KillauraEntity));
				}
			}
			else
			{
				// First hit: spawn a bait NPC above the player, visible only to that player
				MinecraftServer nmsServer = ((CraftServer) Bukkit.getServer()).getServer();
				WorldServer nmsWorld = ((CraftWorld)p.getWorld()).getHandle();
				// A UUID string is 36 characters, so substring(30) leaves its last 6 characters as
				// the NPC name, for example "1a2b3c".
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));

				// Skins are applied only when enabled and the server is not in offline mode.
				// Otherwise the NPC keeps the default look for its profile.
				if(KillauraEntity.this.skin_enable && !Core.getInstance().offline_mode) {
					int size = KillauraEntity.this.skin_names.size();
					Random random = new Random();
					// nextInt(size) is already in [0, size), so the modulo by 2*size leaves it
					// unchanged. With 3 names, a draw of 2 gives 2 % 6 = 2. nextInt throws when
					// skin_names is empty, so the list must hold at least one name when skins are
					// enabled.
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					// The texture value and signature are read from the cache under "<name>.value"
					// and "<name>.signature" for the same drawn name.
					profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(KillauraEntity.this.skin_names.get(s) + ".value"), Core.getInstance().cache.getString(KillauraEntity.this.skin_names.get(s) + ".signature")));
				}
				EntityPlayer npc = new EntityPlayer(nmsServer, nmsWorld, profile, new PlayerInteractManager(nmsWorld));
				
				// The bait sits 8 blocks straight above the player and copies the player's yaw and
				// pitch.
				npc.setLocation(p.getLocation().getX(),
						p.getLocation().getY() + 8,
						p.getLocation().getZ(),
						p.getLocation().getYaw(),
						p.getLocation().getPitch());
				
				if(KillauraEntity.this.invisible)
					npc.setInvisible(true);
				
				PlayerConnection connection = ((CraftPlayer) p).getHandle().playerConnection;
				// The player-info ADD_PLAYER packet goes before the named-entity spawn because the
				// client needs the profile before it can show a player entity with that UUID. The
				// optional REMOVE_PLAYER afterwards drops the NPC from the tab list while the
				// spawned entity stays.
				connection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[]{npc}));
				connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
				
				if(!KillauraEntity.this.tab)
					connection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new EntityPlayer[]{npc}));
				// Equipment is only sent when the NPC is visible. An invisible NPC gets no armor
				// or sword packets.
				if(!KillauraEntity.this.invisible)
					setArmor(npc, connection);
				// These entries give the player's NPC, a canSee of false and the spawn time as the
				// starting state.
				entities.put(uuid, npc);
				canSee.put(uuid, false);
				lastFront.put(uuid, System.currentTimeMillis());
			}

			
			Entity entity = Entities.getEntity(e.getEntityID());
			
			// A packet whose entity ID Entities cannot resolve leaves lastHit untouched.
			if(entity == null)
				return;

            // Player targets update lastHit only when Bukkit_PelriNex.hasData is true for them,
            // while every other entity type always updates it.
            if (entity.getType().equals(EntityType.PLAYER)) {
				if (Bukkit_PelriNex.hasData(((Player) entity).getUniqueId())) {
					lastHit.put(uuid, System.currentTimeMillis());
				}
			} else {
				lastHit.put(uuid, System.currentTimeMillis());
			}
		}

		/**
		 * Gives the NPC a random helmet, chestplate, leggings, boots and sword. Equipment packets
		 * go only to this one connection, so no other player sees these items. Each slot draws
		 * nextInt(4), a value from 0 to 3.
		 */
		private void setArmor(EntityPlayer npc, PlayerConnection connection) {
			long seed1 = System.nanoTime();
			Random r1 = new Random(seed1);
			int i1 = r1.nextInt(4);
			if (i1 == 0) {
				ItemStack bs = new ItemStack(Material.LEATHER_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}else if(i1 == 1){
				ItemStack bs = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}else if(i1 == 2){
				ItemStack bs = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}else if(i1 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}else if(i1 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}
			long seed2 = System.nanoTime();
			Random r2 = new Random(seed2);
			int i2 = r2.nextInt(4);
			if (i2 == 0) {
				ItemStack bs = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}else if(i2 == 1){
				ItemStack bs = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}else if(i2 == 2){
				ItemStack bs = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}else if(i2 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}else if(i2 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}
			long seed3 = System.nanoTime();
			Random r3 = new Random(seed3);
			int i3 = r3.nextInt(4);
			if (i3 == 0) {
				ItemStack bs = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}else if(i3 == 1){
				ItemStack bs = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}else if(i3 == 2){
				ItemStack bs = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}else if(i3 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}else if(i3 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}
			long seed4 = System.nanoTime();
			Random r4 = new Random(seed4);
			int i4 = r4.nextInt(4);
			if (i4 == 0) {
				ItemStack bs = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}else if(i4 == 1){
				ItemStack bs = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}else if(i4 == 2){
				ItemStack bs = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}else if(i4 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}else if(i4 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}
			long seed5 = System.nanoTime();
			Random r5 = new Random(seed5);
			int i5 = r5.nextInt(4);
			if (i5 == 0) {
				ItemStack bs = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}else if(i5 == 1){
				ItemStack bs = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}else if(i5 == 2){
				ItemStack bs = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}else if(i5 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}else if(i5 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}
		}

		/**
		 * Runs the configured commands for the reached violation level. For vl 3 the key is
		 * "KillauraEntity.action.3". The key may hold a list of commands or a single string, and
		 * %player% is replaced with the player's name.
		 */
		public void Log(Player p, long vl) {
			String checkname = "KillauraEntity";
			
			
			// runTask moves command dispatch onto the main server thread, which Bukkit command
			// dispatch requires.
			new BukkitRunnable()
			{
				@Override
				public void run()
				{
					if(Core.getInstance().check.contains(checkname + ".action." + vl))
					{
						
						if(!Core.getInstance().check.isString(checkname + ".action." + vl))
						{
							for(String string : Core.getInstance().check.getStringList(checkname + ".action." + vl))
							{
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
							}
						}
						else
						{
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
									Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}
					
					cancel();
				}
			}.runTask(Core.getInstance());
		}
		
	}

	public class Entity1_11_R1 implements Listener
	{
		private HashMap<UUID, Long> onFront = new HashMap<>();
		private HashMap<UUID, Long> lastFront = new HashMap<>();
		
		private HashMap<UUID, Boolean> canSee = new HashMap<>();
		private HashMap<UUID, net.minecraft.server.v1_11_R1.EntityPlayer> entities = new HashMap<>();

		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<>();
		
	}
}
