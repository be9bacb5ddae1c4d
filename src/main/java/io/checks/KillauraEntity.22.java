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

/**
 * Runs a fake player entity per online player, known only to that player's client, and moves it
 * near them while they are fighting.
 */
public class KillauraEntity extends Check {
	private boolean invisible;
	private long time;
	private long respawn;
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;

	/**
	 * Every map is keyed by the watching player's UUID; entities holds that player's current fake
	 * entity, and canSee records whether the client has it spawned visible.
	 */
	public class Entity1_12_R1 implements Listener {
		private HashMap<UUID, Long> onFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		private HashMap<UUID, net.minecraft.server.v1_12_R1.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_12_R1.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();

		public Entity1_12_R1(Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);

			// Every 20 ticks (one second), turns the fake entity's head to the player's current
			// yaw and pitch.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {

							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;

							byte yaw = ((byte) (int) p.getLocation().getYaw());
							byte pitch = ((byte) (int) p.getLocation().getPitch());

							net.minecraft.server.v1_12_R1.PacketPlayOutEntity.PacketPlayOutEntityLook lookPacket = new net.minecraft.server.v1_12_R1.PacketPlayOutEntity.PacketPlayOutEntityLook(
									npc.getId(), yaw, pitch, true);

							connection.sendPacket(lookPacket);

						}
					}
				}
			}, 20, 20);

			// Every 4 ticks, while the player hit within the last time milliseconds, sends
			// animation 0, which clients show as an arm swing.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)
								&& lastHit.containsKey(uuid)
								&& (System.currentTimeMillis() - lastHit
										.get(uuid)) < time) {

							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;

							net.minecraft.server.v1_12_R1.PacketPlayOutAnimation animation = new net.minecraft.server.v1_12_R1.PacketPlayOutAnimation(
									npc, 0);

							connection.sendPacket(animation);

						}
					}
				}
			}, 4, 4);

			// Every 20 ticks in the same hit window, sends entity status 2, which clients play as
			// the hurt effect.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)
								&& lastHit.containsKey(uuid)
								&& (System.currentTimeMillis() - lastHit
										.get(uuid)) < time) {

							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;

							net.minecraft.server.v1_12_R1.PacketPlayOutEntityStatus damage = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityStatus(
									npc, Byte.valueOf(String.valueOf(2)));

							connection.sendPacket(damage);

						}
					}
				}
			}, 20, 20);

			// Every 2 ticks, places the fake entity for each living player and sends it to that
			// player only.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.isDead()) 
							continue;

						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;

							// With no recent hit (or none yet), the entity is parked 8 blocks
							// above the player.
							if (lastHit.containsKey(uuid)) {
								if (System.currentTimeMillis()
										- lastHit.get(uuid) < time) {
									// The entity was itself hit within 1500 ms, so it stays within
									// 3 blocks around the player rather than behind.
									if (lastHitEntity.containsKey(uuid)
											&& System.currentTimeMillis()
													- lastHitEntity.get(uuid) < 1500) {
										Location loc = Utilities.getUtils()
												.getAroundPos(p, 180, 3.0);

										npc.setLocation(loc.getX(),
												loc.getY(), loc.getZ(),
												loc.getYaw(), loc.getPitch());
										// Only the first visible tick after being hidden sends a
										// full respawn; later ticks send a teleport.
										if (invisible) {
											npc.setInvisible(false);
													if (canSee.get(uuid)) {
											net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
													npc);
											connection.sendPacket(tele);
										} else {
											// A client picks up a changed invisible flag only with
											// a fresh spawn, so the entity is destroyed and
											// spawned again.
											net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
													npc);
											connection.sendPacket(info);
											net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy ds = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
													new int[] { npc.getId() });
											connection.sendPacket(ds);
											// ADD_PLAYER has to come before the spawn packet,
											// because the client takes the spawned player's
											// profile from its player list.
											info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
													npc);
											connection.sendPacket(info);
											net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn pa = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(
													npc);
											connection.sendPacket(pa);
											// Taken off the player list right after spawning, so
											// it stays in the world but not in the tab list; with
											// tab set it stays listed.
											if (!tab) {
												info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
														npc);
												connection.sendPacket(info);
											}
											setArmor(npc, connection);
										}
											canSee.put(uuid, true);
										}
										else {
												net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
															npc);
												connection.sendPacket(tele);
										}
									} else {

										// Normally 3.5 blocks behind the player; if that lands
										// under 2 blocks away, it is pushed 2 blocks on both X and
										// Z.
										Location loc = Utilities.getUtils()
												.getBlockBehindOfEntity(p, 3.5);
										if (loc.distance(p.getLocation()) < 2) {
											loc.add(2, 0, 2);
										}
										// At most once every 10 seconds, and only once lastFront
										// has an entry, the entity is moved 3 blocks above the
										// spot just in front of the player.
										if (lastFront.containsKey(uuid)
												&& System.currentTimeMillis()
														- lastFront
																.get(uuid) > 10000) {
											lastFront.put(uuid, System
													.currentTimeMillis());
											Location front = Utilities
													.getUtils()
													.getBlockFrontOfEntity(p,
															0.2);
											loc.setX(front.getX());
											loc.setY(front.getY() + 3);
											loc.setZ(front.getZ());
											onFront.put(uuid,
													System.currentTimeMillis());

										}
										// The in-front spot is kept for 1000 ms from when it
										// began.
										if (onFront.containsKey(uuid)
												&& System.currentTimeMillis()
														- onFront.get(uuid) < 1000) {
											Location front = Utilities
													.getUtils()
													.getBlockFrontOfEntity(p,
															0.2);
											loc.setX(front.getX());
											loc.setY(front.getY());
											loc.setZ(front.getZ());
											loc.setY(loc.getY() + 3);
										}
										// Jitters each axis by 0 to 1.5 blocks, so the spot moves
										// on every tick.
										loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
										npc.setLocation(loc.getX(),
												loc.getY(), loc.getZ(),
												loc.getYaw(), loc.getPitch());

										if (invisible) {
											npc.setInvisible(false);
											if (canSee.get(uuid)) {
												net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
														npc);
												connection.sendPacket(tele);
											} else {
												net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
														npc);
												connection.sendPacket(info);
												net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy ds = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
														new int[] { npc.getId() });
												connection.sendPacket(ds);
												info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
														npc);
												connection.sendPacket(info);
												net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn pa = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(
														npc);
												connection.sendPacket(pa);
												if (!tab) {
													info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
															npc);
													connection.sendPacket(info);
												}
												setArmor(npc, connection);
											}
											canSee.put(uuid, true);
										} else {
												net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
														npc);
												connection.sendPacket(tele);
										}
									}
								} else {
									npc.setLocation(p.getLocation().getX(),
											p.getLocation().getY() + 8,
											p.getLocation().getZ(),
											p.getLocation().getYaw(),
											p.getLocation().getPitch());
									// Going hidden: it is respawned only if the client has it
									// visible, and canSee is cleared afterwards.
									if (invisible) {
										npc.setInvisible(true);
										if (canSee.get(uuid)) {
											net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
													npc);
											connection.sendPacket(info);
											net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy ds = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
													new int[] { npc.getId() });
											connection.sendPacket(ds);
											info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
													npc);
											connection.sendPacket(info);
											net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn pa = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(
													npc);
											connection.sendPacket(pa);
											if (!tab) {
												info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
														npc);
												connection.sendPacket(info);
											}
										} else {
											net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
													npc);
											connection.sendPacket(tele);
										}
										canSee.put(uuid, false);
									} else {
										net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
												npc);
										connection.sendPacket(tele);
									}
								}
							} else {
								npc.setLocation(p.getLocation().getX(),
										p.getLocation().getY() + 8, p
												.getLocation().getZ(), p
												.getLocation().getYaw(), p
												.getLocation().getPitch());
								if (invisible) {
									npc.setInvisible(true);
									if (canSee.get(uuid)) {
										net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
												net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
												npc);
										connection.sendPacket(info);

										net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy ds = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
												new int[] { npc.getId() });
										connection.sendPacket(ds);
										info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
												net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
												npc);
										connection.sendPacket(info);
										net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn pa = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(
												npc);
										connection.sendPacket(pa);
										if (!tab) {
											info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
													npc);
											connection.sendPacket(info);
										}
									} else {
										net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
												npc);
										connection.sendPacket(tele);
									}
									canSee.put(uuid, false);
								} else {
									net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
											npc);
									connection.sendPacket(tele);
								}
							}
						}
					}

				}
			}, 2, 2);
			/*
			 * PING
			 */
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					// Every 40 ticks, sets a new random ping on each fake entity and resets its
					// air ticks to 0.
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			}, 40, 40);
			/*
			 * RESET NPC
			 */
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {

				// Every respawn * 20 ticks, which is respawn seconds (respawn 30 gives 600 ticks),
				// replaces each fake entity with a new one.
				@Override
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle().playerConnection;

							net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
									npc);
							connection.sendPacket(info);
							net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy ds = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() });
							connection.sendPacket(ds);

							// The old entity is dropped from the client and from both maps before
							// the new one is made, so at no time are two fake entities kept for
							// one player.
							entities.remove(uuid);
							canSee.remove(uuid);

							net.minecraft.server.v1_12_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_12_R1.CraftServer) Bukkit.getServer()).getServer();
							net.minecraft.server.v1_12_R1.WorldServer world = ((org.bukkit.craftbukkit.v1_12_R1.CraftWorld) p.getWorld()).getHandle();
							// Fresh random UUID each time; the name is the last 6 characters of
							// another UUID's 36-character string.
							GameProfile profile = new GameProfile(UUID.randomUUID(),
									UUID.randomUUID().toString().substring(30));
							
							// skin_names must hold at least one name, because nextInt(0) throws;
							// the value and signature are read from the cache under name +
							// ".value" and name + ".signature".
							if (skin_enable && !Core.getInstance().offline_mode) {
								int size = skin_names.size();
								Random random = new Random();
								// The modulo never changes the result: nextInt(size) is already
								// below 2 * size, so for size 3 the index stays 0 to 2.
								int s = random.nextInt(size) % (size - 0 + size) + 0;
								profile.getProperties()
										.put("textures",
												new Property("textures",
														Core.getInstance().cache.getString(skin_names.get(s) + ".value"),
														Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
							}
							

							net.minecraft.server.v1_12_R1.EntityPlayer npc1 = new net.minecraft.server.v1_12_R1.EntityPlayer(nmsServer, world, profile,
									new net.minecraft.server.v1_12_R1.PlayerInteractManager(world));

							// A new entity starts hidden 8 blocks above the player, matching the
							// idle state of the placement task.
							npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8,
									p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible)
								npc1.setInvisible(true);
							connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle().playerConnection;
							info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
									npc1);
							connection.sendPacket(info);

							net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn pa1 = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(npc1);
							connection.sendPacket(pa1);
							if (!tab) {
								info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
										net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc1);
								connection.sendPacket(info);
							}

							// Armor is sent only when the entity is spawned visible; with
							// invisible set, the placement task sends it when the entity is first
							// shown.
							if (!invisible)
								setArmor(npc1, connection);

							entities.put(uuid, npc1);
							// canSee is false so that the next visible tick does a full respawn
							// instead of a plain teleport.
							canSee.put(uuid, false);
						}
					}
				}

			}, respawn * 20, respawn * 20);
		}
	}
}
