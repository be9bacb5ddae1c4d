package io.checks;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.server.v1_8_R1.EnumPlayerInfoAction;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import xyz.PelriNex.Bukkit_PelriNex;

/**
 * Check that shows each player a private fake player and moves it with repeating tasks, tuned by
 * the fields below.
 */
public class KillauraEntity extends Check {
	
	/**
	 * When set, the fake player is respawned on each hidden/shown switch so the client gets the
	 * new invisibility flag.
	 */
	private boolean invisible;
	/**
	 * Window in milliseconds after the last lastHit stamp during which the fake player is shown,
	 * swings and plays the hurt effect.
	 */
	private long time;
	/**
	 * Respawn period in seconds; it is multiplied by 20 because scheduler periods count server
	 * ticks.
	 */
	private long respawn;
	/**
	 * When false, the tab-list entry is removed again right after each spawn.
	 */
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;
	
	/**
	 * Holds one fake player per online player, keyed by that player's UUID, plus millisecond
	 * timestamps compared against System.currentTimeMillis().
	 */
	public class Entity1_8_R1 implements Listener {
		
		private HashMap<UUID, Long> onFront = new HashMap<>();
		private HashMap<UUID, Long> lastFront = new HashMap<>();
		/**
		 * True while the client has been sent the visible copy of the fake player; a teleport
		 * alone is only sent when this state does not change.
		 */
		private HashMap<UUID, Boolean> canSee = new HashMap<>();
		
		private HashMap<UUID, net.minecraft.server.v1_8_R1.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_8_R1.EntityPlayer>();
	
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();
		
		/**
		 * Registers this listener and starts six repeating async tasks; periods are in ticks, so
		 * 20 is one second and 2 is a tenth of a second.
		 */
		public Entity1_8_R1(final Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);
			
			// Turn the fake player the same way the player looks
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid)) {
							net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
							// The float angles are narrowed to int and then to byte, which keeps
							// only the low 8 bits of the whole-degree value.
							byte yaw = (byte)(int)(p.getLocation().getYaw());
						    byte pitch = (byte)(int)(p.getLocation().getPitch());
						    connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
						}
					}
				}
			}, 20, 20);
			
			// Swing the arm while the player was active recently
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid) && lastHit.containsKey(uuid)) {
							if(System.currentTimeMillis() - lastHit.get(uuid) < time) {
								net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
								net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
								connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutAnimation(npc, 0));
							}
						}
					}
				}
			}, 4, 4);
			
			// Play the hurt effect while the player was active recently
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid) && lastHit.containsKey(uuid)) {
							if(System.currentTimeMillis() - lastHit.get(uuid) < time) {
								net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
								net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
								connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityStatus(npc, Byte.valueOf(String.valueOf((byte)2))));
							}
						}
					}
				}
			}, 20, 20);
			
			// Place the fake player near the player while active, otherwise hide it above the player
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						if(p.isDead()) {
							continue;
						}
						UUID uuid = p.getUniqueId();
						if(!entities.containsKey(uuid)) {
							continue;
						}
						net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
						net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
						
						if(lastHit.containsKey(uuid)) {
							if(System.currentTimeMillis() - lastHit.get(uuid) < time) {
								// A lastHitEntity stamp younger than 1.5 s overrides the
								// behind-the-player placement with getAroundPos(p, 180, 3).
								if(lastHitEntity.containsKey(uuid) && System.currentTimeMillis() - lastHitEntity.get(uuid) < 1500) {
									Location loc = Utilities.getUtils().getAroundPos(p, 180, 3);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if(invisible) {
										npc.setInvisible(false);
										if(canSee.get(uuid)) {
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
										}else {
											// Info-remove, destroy, info-add, then spawn: the
											// spawn packet carries the entity metadata, so this
											// re-sends the fake player with the invisibility flag
											// just cleared. The info entry is added before the
											// spawn because a named player spawn needs it.
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
							    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
							    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
						    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
						    				// Removing the info entry only after the spawn keeps
						    				// the entity rendered but leaves it out of the tab
						    				// list.
						    				if(!tab) {
												connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
											}
						    				// Equipment is sent after the spawn, since the fresh
						    				// spawn replaces what the client showed before.
						    				setArmor(npc, connection);
						    			}
										canSee.put(uuid, true);
									}else {
										connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
									}
								}else {
									Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);
									// A point closer than 2 blocks is shifted 2 blocks on both X
									// and Z, so it lands at least about that far away.
									if(loc.distance(p.getLocation()) < 2) {
										loc.add(2, 0, 2);
									}
									// At most once every 10 s, start a front phase; lastFront only
									// advances here, so players without an entry never enter it.
									if(lastFront.containsKey(uuid) && System.currentTimeMillis() - lastFront.get(uuid) > 10000) {
										lastFront.put(uuid, System.currentTimeMillis());
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
										loc.setX(front.getX());
										loc.setY(front.getY() + 3);
										loc.setZ(front.getZ());
										onFront.put(uuid, System.currentTimeMillis());
									}
									// For 1 s after the front phase starts, the fake player is put
									// 0.2 blocks in front and 3 blocks above the player.
									if(onFront.containsKey(uuid) && System.currentTimeMillis() - onFront.get(uuid) < 1000) {
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
										loc.setX(front.getX());
										loc.setY(front.getY());
										loc.setZ(front.getZ());
										loc.setY(loc.getY() + 3);
									}
									// Each axis gets 0 to 1.5 blocks of jitter, so the final point
									// lies in a 1.5-block cube above the base point.
									loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if(invisible) {
										npc.setInvisible(false);
										if(canSee.get(uuid)) {
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
										}else {
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
							    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
							    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
						    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
						    				if(!tab) {
												connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
											}
						    				setArmor(npc, connection);
						    			}
										canSee.put(uuid, true);
									}else {
										connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
									}
								}
							}else {
								// Outside the active window, the fake player is parked 8 blocks
								// above the player.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if(invisible) {
									npc.setInvisible(true);
									// Only when the visible copy is out is it respawned with the
									// invisible flag; otherwise a teleport is enough.
									if(canSee.get(uuid)) {
										connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
						    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
						    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
					    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
					    				if(!tab) {
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
										}
					    			}else {
					    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
					    			}
									canSee.put(uuid, false);
								}else {
									connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
								}
							}
						} else {
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if(invisible) {
								npc.setInvisible(true);
								if(canSee.get(uuid)) {
									connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
					    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
					    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
				    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
				    				if(!tab) {
										connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
									}
				    			}else {
				    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
				    			}
								canSee.put(uuid, false);
							}else {
								connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
							}
						}
					}
				}
			}, 2, 2);
			
			// Give the fake player a changing ping
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid)) {
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			}, 40, 40);
			
			// Replace the fake player with a new one under a new profile
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid)) {
							net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
			    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
			    			// Entries are dropped before the new fake player is built, so the
			    			// other tasks skip this player until the put below.
			    			entities.remove(uuid);
			    			canSee.remove(uuid);
			    			net.minecraft.server.v1_8_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R1.CraftServer) Bukkit.getServer()).getServer();
			    			net.minecraft.server.v1_8_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R1.CraftWorld) p.getWorld()).getHandle();
			    			// A UUID string has 36 characters, so substring(30) leaves the last 6
			    			// hex characters as the name.
			    			GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
			    			if(skin_enable && !Core.getInstance().offline_mode) {
			    				int size = skin_names.size();
							    Random random = new Random();
			    				// nextInt(size) is already below size, and the modulo by 2*size
			    				// leaves it unchanged, so s runs from 0 to size-1. An empty
			    				// skin_names makes nextInt throw.
			    				int s = ((random.nextInt(size))%(size-(0)+(size)) + (0));
			    				profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), 
								Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
			    			}
			    			net.minecraft.server.v1_8_R1.EntityPlayer npc1 = new net.minecraft.server.v1_8_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_8_R1.PlayerInteractManager(nmsWorld));
			    			npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
			    			if(invisible) {
			    				npc1.setInvisible(true);
			    			}
			    			net.minecraft.server.v1_8_R1.PlayerConnection connection1 = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
			    			connection1.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc1}));
			    			connection1.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc1));
			    			if(!tab) {
								connection1.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc1}));
							}
			    			// Invisible fake players get armor later, when the placement task
			    			// first shows them.
			    			if(!invisible) {
			    				setArmor(npc1, connection1);
			    			}
			    			entities.put(uuid, npc1);
			    			// False matches the new fake player, which was just spawned invisible
			    			// or parked above the player.
			    			canSee.put(uuid, false);
						}
					}
				}
			}, respawn * 20, respawn * 20);
		}
	}

}
