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
import net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import xyz.PelriNex.Bukkit_PelriNex;

/**
 * Check that keeps one fake player per real player, shown only to that player through packets. The
 * fields set how it is hidden, timed, respawned, listed in tab and skinned.
 */
public class KillauraEntity extends Check {

	private boolean invisible;
	private long time;
	private long respawn;
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;

	// SPAWN AN ENTITY
	public class Entity1_9_R2 implements Listener {

		private HashMap<UUID, Long> onFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		private HashMap<UUID, net.minecraft.server.v1_9_R2.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_9_R2.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();

		public Entity1_9_R2(Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);
			// Runs every 20 ticks. It copies the owner's yaw and pitch onto the NPC's head, and
			// only the owner gets the packet.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
							// The float is cut to an int and then to a byte. For example, yaw 90.7
							// becomes 90, and yaw 200.0 becomes 200 and then -56 once it wraps.
							byte yaw = (byte) (int) p.getLocation().getYaw();
							byte pitch = (byte) (int) p.getLocation().getPitch();
							connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
						}
					}
				}
			} , 20L, 20L);

			// Runs every 4 ticks. While the owner's last hit is younger than time milliseconds,
			// the NPC plays animation 0 as seen by the owner.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) < time) {
								net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
								net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
								connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutAnimation(npc, 0));
							}
						}
					}
				}
			} , 4L, 4L);

			// Runs every 20 ticks in the same hit window and sends entity status 2 for the NPC.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) < time) {
								net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
								net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
								connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityStatus(npc, Byte.valueOf(String.valueOf(2))));
							}
						}
					}
				}
			} , 20L, 20L);

			// Runs every 2 ticks and places the NPC. If the owner hit the NPC within 1500 ms, it
			// goes to getAroundPos(p, 180.0, 3.0). After any other recent hit it goes near the
			// block behind the owner. With no recent hit it is parked 8 blocks above the owner.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.isDead())
							continue;
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid))
							continue;
						net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
						net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
						if (lastHit.containsKey(uuid)) {
							if (System.currentTimeMillis() - lastHit.get(uuid) < time) {
								if (lastHitEntity.containsKey(uuid) && System.currentTimeMillis() - lastHitEntity.get(uuid) < 1500) {
									Location loc = Utilities.getUtils().getAroundPos(p, 180.0, 3.0);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										// This value is unboxed, so every UUID in entities needs a
										// canSee entry. The respawn task always puts one right
										// after putting the NPC.
										if (canSee.get(uuid)) {
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
										} else {
											// Hidden to shown: remove, destroy, add, spawn.
											// ADD_PLAYER must come before the spawn, since the
											// spawn packet refers to that profile. With tab off,
											// the entry is removed again after the spawn, so it
											// never stays in the list.
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, npc));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
											if (!tab)
												connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
											setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									} else
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
								} else {
									Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5D);
									// If the spot behind is under 2 blocks from the owner, it
									// moves 2 blocks along both x and z.
									if (loc.distance(p.getLocation()) < 2) {
										loc.add(2.0D, 0.0D, 2.0D);
									}
									// Only applies once lastFront already holds this UUID. At most
									// every 10000 ms, it restarts a 1000 ms window in which the
									// NPC stays in front of the owner and 3 blocks up.
									if (lastFront.containsKey(uuid) && System.currentTimeMillis() - lastFront.get(uuid) > 10000) {
										lastFront.put(uuid, System.currentTimeMillis());
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2D);
										loc.setX(front.getX());
										loc.setY(front.getY() + 3.0);
										loc.setZ(front.getZ());
										onFront.put(uuid, System.currentTimeMillis());
									}
									if (onFront.containsKey(uuid) && System.currentTimeMillis() - onFront.get(uuid) < 1000) {
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2D);
										loc.setX(front.getX());
										loc.setY(front.getY());
										loc.setZ(front.getZ());
										loc.setY(loc.getY() + 3.0D);
									}
									// Adds jitter of 0 to under 1.5 blocks on each axis, so two
									// runs rarely send the same spot.
									loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										if (canSee.get(uuid)) {
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
										} else {
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, npc));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
											if (!tab)
												connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
											setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									} else
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
								}
							} else {
								// Outside the hit window, the NPC is parked 8 blocks above the
								// owner. If it was shown, it is re-sent with the invisible flag
								// and canSee turns false.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8.0, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if (invisible) {
									npc.setInvisible(true);
									if (canSee.get(uuid)) {
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, npc));
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
										if (!tab)
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
									} else
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
									canSee.put(uuid, false);
								} else
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
							}
						} else {
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8.0, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc.setInvisible(true);
								if (canSee.get(uuid)) {
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, npc));
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
									if (!tab)
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								} else {
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
								}
								canSee.put(uuid, false);
							} else
								connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
						}
					}
				}
			} , 2L, 2L);
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			} , 40L, 40L);
			// Respawn period is respawn * 20 ticks, so respawn = 30 gives 600 ticks, or 30 s at 20
			// ticks per second. It is read once, here.
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
							connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
							// Only entities and canSee are reset. The hit and front timestamps
							// survive the respawn.
							entities.remove(uuid);
							canSee.remove(uuid);
							net.minecraft.server.v1_9_R2.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_9_R2.CraftServer) Bukkit.getServer()).getServer();
							net.minecraft.server.v1_9_R2.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_9_R2.CraftWorld) p.getWorld()).getHandle();
							// New random UUID. The name is the last 6 of its 36 characters.
							GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
							// Skins are only applied in online mode. The texture value and
							// signature come from the cache keys "<name>.value" and
							// "<name>.signature".
							if (skin_enable && !Core.getInstance().offline_mode) {
								int size = skin_names.size();
								Random random = new Random();
								// nextInt(size) is already below size, so the modulo by 2 * size
								// and the + 0 change nothing. An empty skin_names list makes
								// nextInt throw.
								int s = random.nextInt(size) % (size - 0 + size) + 0;
								profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
							}
							net.minecraft.server.v1_9_R2.EntityPlayer npc1 = new net.minecraft.server.v1_9_R2.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_9_R2.PlayerInteractManager(nmsWorld));
							npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8.0, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc1.setInvisible(true);
							}
							net.minecraft.server.v1_9_R2.PlayerConnection connection1 = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
							connection1.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, npc1));
							connection1.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc1));
							if (!tab)
								connection1.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc1));
							// Armor is sent only to a visible NPC. An invisible one gets it when
							// it is revealed.
							if (!invisible) {
								setArmor(npc1, connection1);
							}
							entities.put(uuid, npc1);
							canSee.put(uuid, false);
						}
					}
				}
			} , respawn * 20, respawn * 20);
		}

	}
}
