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
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.MinecraftServer;
import net.minecraft.server.v1_10_R1.PacketPlayOutAnimation;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntity;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityStatus;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_10_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_10_R1.PlayerConnection;
import net.minecraft.server.v1_10_R1.PlayerInteractManager;
import net.minecraft.server.v1_10_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;

import xyz.PelriNex.Bukkit_PelriNex;

public class KillauraEntity extends Check {

	/**
	 * When true, the entity is only made visible while the player is inside the hit window.
	 */
	private boolean invisible;
	/**
	 * Length in milliseconds of the window after lastHit during which the entity is shown and
	 * animated.
	 */
	private long time;
	/**
	 * Period in seconds between full replacements of each fake entity.
	 */
	private long respawn;
	/**
	 * When false, every ADD_PLAYER is followed by REMOVE_PLAYER, so the entity spawns but stays
	 * off the tab list.
	 */
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;

	/*
	 * Fake player entity handling for the 1.10 server version: position updates,
	 * hit animations, visibility toggling, respawning and game mode reactions.
	 */
	public class Entity1_10_R1 implements Listener  {
		
		/*
		 * Maps to store various information about players and their entities
		 */
		private HashMap<UUID, Long> onFront = new HashMap<>();
		private HashMap<UUID, Long> lastFront = new HashMap<>();
		private HashMap<UUID, Boolean> canSee = new HashMap<>();
		private HashMap<UUID, EntityPlayer> entities = new HashMap<>();
		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<>();

		public Entity1_10_R1(Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);

			// All timers take delays and periods in ticks, 20 per second, and run off the main
			// thread. This one resends the entity's look every second using the player's own yaw
			// and pitch.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable () {

				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid)) {
							continue;
						}
						EntityPlayer npc = entities.get(uuid);
						PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
						// The casts keep only the low 8 bits of the whole-degree value. For
						// example, a yaw of 200.7 becomes 200, then (byte) -56.
						byte yaw = (byte) ((int) p.getLocation().getYaw());
				        byte pitch = (byte) ((int) p.getLocation().getPitch());
						connection.sendPacket(new PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
					}
				}
				
			}, 1 * 20, 1 * 20);

			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable () {

				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid)) {
							continue;
						}
						if (!lastHit.containsKey(uuid)) {
							continue;
						}
						// The arm swing is repeated every 4 ticks only while less than time ms
						// have passed since lastHit.
						if (System.currentTimeMillis() - lastHit.get(uuid) >= time) {
							continue;
						}
						EntityPlayer npc = entities.get(uuid);
						PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
				        connection.sendPacket(new PacketPlayOutAnimation(npc, 0));
					}
				}
				
			}, 1 * 4, 1 * 4);

			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable () {

				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid)) {
							continue;
						}
						if (!lastHit.containsKey(uuid)) {
							continue;
						}
						if (System.currentTimeMillis() - lastHit.get(uuid) >= time) {
							continue;
						}
						EntityPlayer npc = entities.get(uuid);
						PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
						// The byte parsed from "2" is sent once per second during the same window
						// as the swing.
						connection.sendPacket(new PacketPlayOutEntityStatus(npc, Byte.valueOf(String.valueOf(2))));
					}
				}
				
			}, 20 * 1, 20 * 1);

			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable () {

				// Runs every 2 ticks. There are three states, judged against lastHit. Within 1500
				// ms of lastHitEntity the entity is placed by getAroundPos. Within time ms of
				// lastHit it follows the player from behind. Otherwise it is parked 8 blocks above
				// the player.
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						if (p.isDead()) {
							continue;
						}
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid)) {
							continue;
						}
						EntityPlayer npc = entities.get(uuid);
						PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
						if (lastHit.containsKey(uuid)) {
							if (System.currentTimeMillis() - lastHit.get(uuid) < time) {
								// Recently hit the fake entity: keep it circling around the player
								if (lastHitEntity.containsKey(uuid) && System.currentTimeMillis() - lastHitEntity.get(uuid) < 1500) {
									Location loc = Utilities.getUtils().getAroundPos(p, 180, 3);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										// Unboxing here relies on canSee always getting an entry
										// whenever entities does, and losing it whenever entities
										// does. Every put and remove in this class keeps the two
										// maps in step.
										if (canSee.get(uuid)) {
											connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
										} else {
											// The client only applies the changed invisible flag
											// on a fresh spawn. So the entity is removed and
											// destroyed, then re-added to the player list before
											// the spawn packet, since a named entity needs a
											// player-info entry to appear. The last REMOVE_PLAYER
											// only takes it off the tab list.
											connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
													EnumPlayerInfoAction.REMOVE_PLAYER, npc));
									        connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
											connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
													EnumPlayerInfoAction.ADD_PLAYER, npc));
									        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
									        if (!tab) {
									        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
									    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
									        }
									        setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									} else {
										connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
									}
									continue;
								}
								Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);
								// If the point behind the player lands within 2 blocks of them, it
								// is shifted by 2 on X and Z.
								if (loc.distance(p.getLocation()) < 2) {
									loc = loc.add(2, 0, 2);
								}
								if (lastFront.containsKey(uuid)) {
									// At most once every 10 s, the entity jumps to just in front
									// of the player and 3 blocks up. onFront then holds it there
									// for the next 1000 ms.
									if (System.currentTimeMillis() - lastFront.get(uuid) > (10 * 1000)) {
										lastFront.put(uuid, System.currentTimeMillis());
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
										loc.setX(front.getX());
										loc.setY(front.getY() + 3);
										loc.setZ(front.getZ());
										onFront.put(uuid, System.currentTimeMillis());
									}
								}
								if (onFront.containsKey(uuid)) {
									if (System.currentTimeMillis() - onFront.get(uuid) < 1000) {
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
										loc.setX(front.getX());
										loc.setY(front.getY());
										loc.setZ(front.getZ());
										loc.setY(loc.getY() + 3);
									}
								}
								// Random jitter of 0 to 1.5 on each axis, always in the positive
								// direction.
								loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
								npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
								if (invisible) {
									npc.setInvisible(false);
									if (canSee.get(uuid)) {
										connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
									} else {
										connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
												EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								        connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
										connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
												EnumPlayerInfoAction.ADD_PLAYER, npc));
								        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
								        if (!tab) {
								        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
								    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								        }
								        setArmor(npc, connection);
									}
									canSee.put(uuid, true);
								} else {
									connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
								}
							} else {
								// Outside the hit window, the entity is parked 8 blocks above the
								// player's current position.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if (invisible) {
									npc.setInvisible(true);
									if (canSee.get(uuid)) {
										// Same respawn sequence as above, now with the invisible
										// flag set. It runs only on the first tick after the
										// entity was visible. Later ticks just teleport it.
										connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
												EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								        connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
										connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
												EnumPlayerInfoAction.ADD_PLAYER, npc));
								        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
								        if (!tab) {
								        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
								    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								        }
									} else {
										connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
									}
									canSee.put(uuid, false);
								} else {
									connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
								}
							}
						} else {
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc.setInvisible(true);
								if (canSee.get(uuid)) {
									connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
											EnumPlayerInfoAction.REMOVE_PLAYER, npc));
							        connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
									connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
											EnumPlayerInfoAction.ADD_PLAYER, npc));
							        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
							        if (!tab) {
							        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
							    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
							        }
								} else {
									connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
								}
								canSee.put(uuid, false);
							} else {
								connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
							}
						}
					}
				}
				
			}, 2, 2);

			// Every 2 s, a new random ping is set from getRandomPing, and the air ticks are reset
			// to 0.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable () {
		
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
				
			}, 40 * 1, 40 * 1);

			// Every respawn seconds, the entity is replaced with a new one that has a fresh random
			// identity. For example, respawn = 5 gives a period of 100 ticks.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable () {

				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							EntityPlayer npc = entities.get(uuid);
							PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
							connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
									EnumPlayerInfoAction.REMOVE_PLAYER, npc));
							connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
							// The old entity is destroyed on the client and dropped from both maps
							// before its replacement is built.
							entities.remove(uuid);
							canSee.remove(uuid);
							MinecraftServer nmsServer = ((CraftServer)Bukkit.getServer()).getServer();
							WorldServer nmsWorld = ((CraftWorld)p.getWorld()).getHandle();
							// A random UUID string is 36 characters long, so substring(30) gives a
							// 6-character name.
							GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
							if (skin_enable && !Core.getInstance().offline_mode) {
								int size = skin_names.size();
						        Random random = new Random();
					            // With skins enabled, skin_names must not be empty, because
					            // nextInt(0) throws. The result of nextInt(size) is already below
					            // size, so the modulo by 2 * size and the + 0 leave it unchanged.
					            // For example, size 4 gives an index from 0 to 3.
					            int s = random.nextInt(size)%(size-0+size) + 0;
								profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
							}
							EntityPlayer npc1 = new EntityPlayer(nmsServer, nmsWorld, profile, new PlayerInteractManager(nmsWorld));
							npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc1.setInvisible(true);
							}
							PlayerConnection connection1 = ((CraftPlayer)p).getHandle().playerConnection;
					        connection1.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
									EnumPlayerInfoAction.ADD_PLAYER, npc1));
					        connection1.sendPacket(new PacketPlayOutNamedEntitySpawn(npc1));
					        if (!tab) {
					        	connection1.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
						        		EnumPlayerInfoAction.REMOVE_PLAYER, npc1));
					        }
					        // Armour is only sent when the entity is not spawned invisible. The
					        // movement task sends it later, when the entity turns visible.
					        if (!invisible) {
					        	setArmor(npc1, connection1);
					        }
					        entities.put(uuid, npc1);
							// A new entity always starts out marked as not seen, so the movement
							// task does a full respawn the first time it shows it.
							canSee.put(uuid, false);
						}
					}
				}
				
			}, 1 * respawn * 20, 1 * respawn * 20);

		}
	
		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Switching to SURVIVAL always builds a new entity. ADVENTURE does so only when the
			// player has none yet.
			if (e.getNewGameMode().equals(GameMode.SURVIVAL) || (e.getNewGameMode().equals(GameMode.ADVENTURE) && !entities.containsKey(uuid))) {
				MinecraftServer nmsServer = ((CraftServer)Bukkit.getServer()).getServer();
				WorldServer nmsWorld = ((CraftWorld)p.getWorld()).getHandle();
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
				if (skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
			        Random random = new Random();
		            int s = random.nextInt(size)%(size-0+size) + 0;
					profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
				}
				EntityPlayer npc = new EntityPlayer(nmsServer, nmsWorld, profile, new PlayerInteractManager(nmsWorld));
				// Like the respawn task, the new entity starts 8 blocks above the player and out
				// of sight.
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
				if (invisible) {
					npc.setInvisible(true);
				}
				PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
		        connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
						EnumPlayerInfoAction.ADD_PLAYER, npc));
		        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
		        if (!tab) {
		        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
							EnumPlayerInfoAction.REMOVE_PLAYER, npc));
		        }
		        if (!invisible) {
		        	setArmor(npc, connection);
		        }
		        entities.put(uuid, npc);
				canSee.put(uuid, false);
			} else if (e.getNewGameMode().equals(GameMode.CREATIVE) || e.getNewGameMode().equals(GameMode.SPECTATOR)) {
				if (!entities.containsKey(uuid)) {
					return;
				}
				EntityPlayer npc = entities.get(uuid);
				PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
				connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
	    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
				connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
				entities.remove(uuid);
				canSee.remove(uuid);
			}
		}

	}
	
}
