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

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import xyz.PelriNex.Bukkit_PelriNex;

/*
 * Holds a nested listener that keeps fake player entities in step with online players,
 * using repeating scheduler tasks to move, animate, refresh and respawn them.
 */
public class KillauraEntity extends Check {
	/**
	 * When true, the entity is hidden and parked above the player until a recent hit, then fully
	 * spawned again on the next position tick.
	 */
	private boolean invisible;
	/**
	 * Window in milliseconds after the player's last hit during which the entity is swung, moved
	 * near the player and shown.
	 */
	private long time;
	/**
	 * Interval in seconds between respawns, turned into ticks below; for example 30 gives a period
	 * of 600 ticks.
	 */
	private long respawn;
	/**
	 * When false, each spawn ends with a REMOVE_PLAYER info packet so the entity stays out of the
	 * tab list.
	 */
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;

	/**
	 * One fake entity per online player, keyed by that player's UUID and sent only to that
	 * player's connection.
	 */
	public class Entity1_9_R1 implements Listener {
		private HashMap<UUID, Long> onFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		private HashMap<UUID, net.minecraft.server.v1_9_R1.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_9_R1.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();

		public Entity1_9_R1(final Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);
			// Entity Head Move

			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							// The float angle is cut to an int and then wrapped to a byte; for
							// example a yaw of 200.0 becomes 200 and then -56.
							byte yaw = (byte) (int) p.getLocation().getYaw();
							byte pitch = (byte) (int) p.getLocation().getPitch();
							connection.sendPacket(
									new net.minecraft.server.v1_9_R1.PacketPlayOutEntity.PacketPlayOutEntityLook(
											npc.getId(), yaw, pitch, true));
						}
					}
				}
			}, 20l, 20l);
			// Animation Swing
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						// The entity swings only while the last hit is younger than the configured
						// window.
						if (entities.containsKey(uuid) && lastHit.containsKey(uuid)
								&& System.currentTimeMillis() - lastHit.get(uuid) < time) {
							net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutAnimation(npc, 0));
						}
					}
				}
			}, 4l, 4l);
			// Entity Hit/Dead Animation
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid) && lastHit.containsKey(uuid)
								&& System.currentTimeMillis() - lastHit.get(uuid) < time) {
							net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityStatus(npc,
									Byte.valueOf(String.valueOf(2))));
						}
					}
				}
			}, 20l, 20l);
			// Position Move

			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				// Runs every 2 ticks, so the entity is repositioned about ten times a second at 20
				// ticks per second.
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.isDead())
							continue;
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid))
							continue;
						net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
						net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
								.getHandle().playerConnection;
						if (lastHit.containsKey(uuid)) {
							if (System.currentTimeMillis() - lastHit.get(uuid)
									< time) {
								// A hit on the entity itself within the last 1500 ms places it at
								// getAroundPos with 180.0 and 3.0 instead of behind the player.
								if (lastHitEntity.containsKey(uuid)
										&& System.currentTimeMillis()
												- lastHitEntity.get(uuid)
												< 1_500) {
									Location loc = Utilities.getUtils().getAroundPos(p, 180.0, 3.0);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										// canSee records whether this client currently has the
										// entity spawned as visible. A false value forces the full
										// respawn sequence below instead of a bare teleport.
										if (canSee.get(uuid)) {
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(npc));
										} else {
											// The order matters: drop the old profile and entity,
											// re-add the profile, then spawn. The client needs the
											// ADD_PLAYER info before it can render a named player
											// entity.
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
															new int[] { npc.getId() }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(
															npc));
											// Removing the info only after the spawn packet keeps
											// the entity rendered but absent from the tab list.
											if (!tab)
												connection.sendPacket(
														new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
																net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
																new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											setArmor(npc, connection);
									
										}
										canSee.put(uuid, true);
									} else {
										connection
												.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
														npc));
									}
								} else {
									Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);
									// A point behind the player closer than 2 blocks is pushed 2
									// blocks along both X and Z.
									if (loc.distance(p.getLocation()) < 2.0D)
										loc.add(2.0D, 0.0D, 2.0D);
									// Front placement triggers only when lastFront already holds a
									// time more than 10 seconds old. It then restarts that timer
									// and opens a 1-second front window.
									if (lastFront.containsKey(uuid)
											&& System.currentTimeMillis() - lastFront.get(uuid) > 10_000) {
										lastFront.put(uuid, System.currentTimeMillis());
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2D);
										loc.setX(front.getX()); // X
										loc.setY(front.getY() + 3.0D); // Y
										loc.setZ(front.getZ()); // Z
										onFront.put(uuid, System.currentTimeMillis());
									}
									// Within that 1-second window, every tick keeps the entity 0.2
									// in front of the player and 3 blocks above it.
									if (onFront.containsKey(uuid)
											&& System.currentTimeMillis() - onFront.get(uuid) < 1_000) {
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2D);
										loc.setX(front.getX()); // X
										loc.setY(front.getY());
										loc.setZ(front.getZ()); // Z
										loc.setY(loc.getY() + 3.0D);
									}
									// Each axis gets a random offset in [0, 1.5), so the position
									// changes on every tick.
									loc.add(Math.random() * 1.5D, Math.random() * 1.5D, Math.random() * 1.5D);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										if (canSee.get(uuid)) {
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(npc));
										} else {
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
															new int[] { npc.getId() }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(
															npc));
											if (!tab)
												connection.sendPacket(
														new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
																net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
																new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									} else {
										connection
												.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
														npc));
									}
								}
							} else {
								// Outside the hit window the entity is parked 8 blocks above the
								// player. In invisible mode it is respawned hidden once, and
								// canSee is set to false.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8,
										p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if (invisible) {
									npc.setInvisible(true);
									if (canSee.get(uuid)) {
										connection.sendPacket(
												new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
														new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
										connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
												new int[] { npc.getId() }));
										connection.sendPacket(
												new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
														new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
										connection.sendPacket(
												new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(npc));
										if (!tab)
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
									} else {
										connection.sendPacket(
												new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(npc));
									}
									canSee.put(uuid, false);
								} else {
									connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
											npc));
								}
							}
						} else {
							// With no hit recorded at all, the entity is parked the same way as
							// when the hit window has expired.
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(),
									p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc.setInvisible(true);
								if (canSee.get(uuid)) {
									connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
											net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
											new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
									connection.sendPacket(
											new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
													new int[] { npc.getId() }));
									connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
											net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
											new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
									connection.sendPacket(
											new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(npc));
									if (!tab)
										connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
												net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
												new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
								} else {
									connection
											.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
													npc));
								}
								canSee.put(uuid, false);
							} else {
								connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
										npc));
							}
						}
					}
				}
			}, 2l, 2l);

			// Random latency and air ticks
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							// Every 40 ticks the entity gets a new random ping and its air ticks
							// are reset.
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing(); // Latency
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			}, 40l, 40l);

			// Respawn the entity with a new profile
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				// Each period replaces every tracked entity with a fresh one under a new random
				// UUID and name. Any entity id the client tracked before is destroyed first.
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
									net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
									new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
							connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
									new int[] { npc.getId() }));
							// canSee is cleared here and set to false again once the new entity is
							// stored. In invisible mode the next shown placement therefore sends
							// the full spawn sequence.
							entities.remove(uuid);
							canSee.remove(uuid);
							net.minecraft.server.v1_9_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_9_R1.CraftServer) Bukkit
									.getServer()).getServer();
							net.minecraft.server.v1_9_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_9_R1.CraftWorld) p
									.getWorld()).getHandle();
							GameProfile profile = new GameProfile(UUID.randomUUID(),
									UUID.randomUUID().toString().substring(30));
							if (skin_enable && Core.getInstance().offline_mode == false) {
								int size = skin_names.size();
								Random random = new Random();
								// The modulus is 2*size, which is never below nextInt(size), so s
								// is always in 0..size-1. An empty skin_names makes nextInt throw.
								int s = random.nextInt(size) % (size - 0 + size) + 0;
								// The skin value and signature are read from the cache under
								// "<name>.value" and "<name>.signature".
								profile.getProperties().put("textures", new Property("textures",
										Core.getInstance().cache.getString(skin_names.get(s) + ".value"),
										Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
							}
							net.minecraft.server.v1_9_R1.EntityPlayer npc1 = new net.minecraft.server.v1_9_R1.EntityPlayer(
									nmsServer, nmsWorld, profile,
									new net.minecraft.server.v1_9_R1.PlayerInteractManager(nmsWorld));
							// The new entity starts 8 blocks above the player, matching the parked
							// position.
							npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(),
									p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible)
								npc1.setInvisible(true);
							net.minecraft.server.v1_9_R1.PlayerConnection connection2 = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							connection2.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
									net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
									new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc1 }));
							connection2.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(npc1));
							if (!tab)
								connection2.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
										net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
										new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc1 }));
							// Armor is sent only when the entity is not in invisible mode.
							if (!invisible)
								setArmor(npc1, connection2);
							entities.put(uuid, npc1);
							canSee.put(uuid, false);
						}
					}
				}
			}, respawn * 20l, respawn * 20l);
		}
	}
	
}
