package io.checks;

import events.Entities;
import events.PacketUseEntityEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class KillauraEntity extends Check {
	private double min_distance;

	@Override
	public void onCheck(Event event) {

	}

	/**
	 * Runs the actions configured for the reached level on the main thread, because console
	 * commands have to be dispatched there.
	 */
	@Override
	public void Log(Player player, long vl) {
		final String checkname = "KillauraEntity";
		new BukkitRunnable() {
			public void run() {

				// The key is "KillauraEntity.action." followed by the level. With no such key
				// nothing runs.
				if (Core.getInstance().check
						.contains(checkname + ".action." + vl)) {

					// The value may be one command or a list of them. In each, %player% is
					// replaced by the player's name.
					if (!Core.getInstance().check
							.isString(checkname + ".action." + vl))
						for (String command : Core.getInstance().check
								.getStringList(checkname + ".action." + vl))
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
									command.replace("%player%",
											player.getName()));
					else
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core
								.getInstance().check
								.getString(checkname + ".action." + vl)
								.replace("%player%", player.getName()));
				}
				cancel();
			}
		}.runTask(Core.getInstance());
	}

	/**
	 * Check logic bound to the v1_11_R1 server internals. FrontEntity1_12_R1 holds the same logic
	 * and the two must be changed together.
	 */
	public class FrontEntity1_11_R1 implements Listener {
		private HashMap<UUID, Integer> hits = new HashMap<>();
		private HashMap<UUID, Integer> entityHit = new HashMap<>();
		private HashMap<UUID, Double> distance = new HashMap<>();
		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, net.minecraft.server.v1_11_R1.EntityArmorStand> entities = new HashMap<>();

		public FrontEntity1_11_R1(Bukkit_PelriNex instance) {
			// With frontentity off, neither the timer nor the listener is registered, so this
			// check does nothing.
			if (Config.instance.check.killauraentity.frontentity) {
				// Keeps each player's armor stand in front of them and
				// removes it once the player has not hit for a second
				instance.getServer().getScheduler()
						.runTaskTimerAsynchronously(instance, new Runnable() {
							@Override
							public void run() {
								// Runs every 2 ticks off the main thread. Only players with both a
								// stand and a stored distance are handled.
								for (Player p : Bukkit.getOnlinePlayers()) {
									UUID uuid = p.getUniqueId();
									if (entities.containsKey(uuid)
											&& distance.containsKey(uuid)) {
										net.minecraft.server.v1_11_R1.EntityArmorStand npc = entities
												.get(uuid);
										net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer) p)
												.getHandle().playerConnection;
										// Placed again on every run so the stand follows the
										// player's turning.
										Location loc = Utilities.getUtils()
												.getBlockFrontOfEntity(p,
														distance.get(uuid));
										npc.setLocation(loc.getX(), loc.getY(),
												loc.getZ(), loc.getYaw(),
												loc.getPitch());
										connection.sendPacket(
												new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(
														npc));
										if (lastHit.containsKey(uuid)) {
											// More than 1000 ms since the last counted hit removes
											// the stand from the client and drops its counts.
											if (System.currentTimeMillis()
													- lastHit.get(uuid) > 1000) {
												connection.sendPacket(
														new net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy(
																npc.getId()));
												entities.remove(uuid);
												distance.remove(uuid);
												hits.remove(uuid);
												entityHit.remove(uuid);
											}
										}
									}
								}
							}
						}, 2L, 2L);
				instance.getServer().getPluginManager().registerEvents(this,
						instance);
			}
		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e) {
			Player p = e.getPlayer();
			// Players with this permission get no stand and no counts.
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
				return;
			UUID uuid = p.getUniqueId();
			org.bukkit.entity.Entity entity = Entities.getEntity(e
					.getEntityID());
			if (entity == null)
				return;
			// Hits on targets nearer than min_distance are ignored and do not refresh the timeout.
			if (p.getLocation().distance(entity.getLocation()) < min_distance)
				return;
			// The first hit that gets past the checks above only places the invisible stand.
			// Counting starts with the hits after it.
			if (!entities.containsKey(uuid)) {
				net.minecraft.server.v1_11_R1.World nmsWorld = ((org.bukkit.craftbukkit.v1_11_R1.CraftWorld) p
						.getWorld()).getHandle();
				// Half the distance to the target becomes how far in front the timer keeps the
				// stand. A target 4 blocks away keeps it 2 blocks ahead.
				double dist = p.getLocation().distance(entity.getLocation())
						/ 2D;
				// Position mirrored from the target through the player
				double x = p.getLocation().getX() + p.getLocation().getX()
						- entity.getLocation().getX();
				double y = p.getLocation().getY() + p.getLocation().getY()
						- entity.getLocation().getY();
				double z = p.getLocation().getZ() + p.getLocation().getZ()
						- entity.getLocation().getZ();
				// Twice the player's position minus the target's: player at x 10 and target at x
				// 13 puts the stand at x 7, behind the player, until the timer moves it to the
				// front.
				Location loc = new Location(p.getWorld(), x, y, z);
				net.minecraft.server.v1_11_R1.EntityArmorStand npc = new net.minecraft.server.v1_11_R1.EntityArmorStand(
						nmsWorld, loc.getX(), loc.getY(), loc.getZ());
				// A non-marker stand keeps its full hitbox, so although invisible it can still be
				// struck.
				npc.setMarker(false);
				npc.setInvisible(true);
				net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				// The stand is only sent to this player's connection and is never added to the
				// world, so no other player sees it.
				connection.sendPacket(
						new net.minecraft.server.v1_11_R1.PacketPlayOutSpawnEntityLiving(
								npc));
				entities.put(uuid, npc);
				distance.put(uuid, dist);
			} else {
				// Hits on the stand are counted apart from all hits. This count lasts until the
				// stand times out, not just one window.
				if (e.getEntityID() == entities.get(uuid).getId())
					if (entityHit.containsKey(uuid))
						entityHit.put(uuid, entityHit.get(uuid) + 1);
					else
						entityHit.put(uuid, 1);
				// hits goes 1 to 10 over the next ten hits. The eleventh finds 10, evaluates and
				// clears it, so a window is eleven hits long.
				if (hits.containsKey(uuid)) {
					if (hits.get(uuid) == 10) {
						// The player is flagged when the stand has been hit fewer than two times,
						// or never, since it was spawned.
						if ((entityHit.containsKey(uuid)
								&& entityHit.get(uuid) < 2) || !entityHit.containsKey(uuid)) {
							if (vl.containsKey(uuid)) {
								vl.put(uuid, vl.get(uuid) + 1L);
							} else {
								vl.put(uuid, 1L);
							}
							Log(p, vl.get(uuid));
							Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
							// Only this hit packet is dropped; earlier hits in the window went
							// through.
							e.setCancelled(true);
							PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
							Bukkit.getPluginManager().callEvent(
									new PlayerCheatEvent(p, CheatType.KillauraEntity));
						}
						// Cleared whether or not the player was flagged, so the next window starts
						// from nothing.
						hits.remove(uuid);
					} else {
						hits.put(uuid, (hits.get(uuid) + 1));
					}
				} else {
					hits.put(uuid, 1);
				}
			}
			// Every hit past the early returns, including the one that spawned the stand, pushes
			// back the one-second timeout.
			lastHit.put(uuid, System.currentTimeMillis());
		}

		/**
		 * Same as the outer Log; onDamage calls this copy.
		 */
		public void Log(Player player, long vl) {
			final String checkname = "KillauraEntity";
			new BukkitRunnable() {
				public void run() {

					if (Core.getInstance().check
							.contains(checkname + ".action." + vl)) {

						if (!Core.getInstance().check
								.isString(checkname + ".action." + vl))
							for (String command : Core.getInstance().check
									.getStringList(checkname + ".action." + vl))
								Bukkit.dispatchCommand(
										Bukkit.getConsoleSender(), command
												.replace("%player%",
														player.getName()));
						else
							Bukkit.dispatchCommand(
									Bukkit.getConsoleSender(),
									Core.getInstance().check
											.getString(checkname + ".action."
													+ vl)
											.replace("%player%",
													player.getName()));
					}
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	/**
	 * The same check as FrontEntity1_11_R1, bound to the v1_12_R1 internals.
	 */
	public class FrontEntity1_12_R1 implements Listener {
		private HashMap<UUID, Integer> hits = new HashMap<>();
		private HashMap<UUID, Integer> entityHit = new HashMap<>();
		private HashMap<UUID, Double> distance = new HashMap<>();
		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, net.minecraft.server.v1_12_R1.EntityArmorStand> entities = new HashMap<>();

		public FrontEntity1_12_R1(Bukkit_PelriNex instance) {
			if (Config.instance.check.killauraentity.frontentity) {
				// Keeps each player's armor stand in front of them and
				// removes it once the player has not hit for a second
				instance.getServer().getScheduler()
						.runTaskTimerAsynchronously(instance, new Runnable() {
							@Override
							public void run() {
								for (Player p : Bukkit.getOnlinePlayers()) {
									UUID uuid = p.getUniqueId();
									if (entities.containsKey(uuid)
											&& distance.containsKey(uuid)) {
										net.minecraft.server.v1_12_R1.EntityArmorStand npc = entities
												.get(uuid);
										net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
												.getHandle().playerConnection;
										Location loc = Utilities.getUtils()
												.getBlockFrontOfEntity(p,
														distance.get(uuid));
										npc.setLocation(loc.getX(), loc.getY(),
												loc.getZ(), loc.getYaw(),
												loc.getPitch());
										connection.sendPacket(
												new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
														npc));
										if (lastHit.containsKey(uuid)) {
											if (System.currentTimeMillis()
													- lastHit.get(uuid) > 1000) {
												connection.sendPacket(
														new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
																npc.getId()));
												entities.remove(uuid);
												distance.remove(uuid);
												hits.remove(uuid);
												entityHit.remove(uuid);
											}
										}
									}
								}
							}
						}, 2L, 2L);
				instance.getServer().getPluginManager().registerEvents(this,
						instance);
			}
		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e) {
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
				return;
			UUID uuid = p.getUniqueId();
			org.bukkit.entity.Entity entity = Entities.getEntity(e
					.getEntityID());
			if (entity == null)
				return;
			if (p.getLocation().distance(entity.getLocation()) < min_distance)
				return;
			if (!entities.containsKey(uuid)) {
				net.minecraft.server.v1_12_R1.World nmsWorld = ((org.bukkit.craftbukkit.v1_12_R1.CraftWorld) p
						.getWorld()).getHandle();
				// Half the target distance, kept as the stand's distance in front.
				double dist = p.getLocation().distance(entity.getLocation())
						/ 2D;
				// Position mirrored from the target through the player
				double x = p.getLocation().getX() + p.getLocation().getX()
						- entity.getLocation().getX();
				double y = p.getLocation().getY() + p.getLocation().getY()
						- entity.getLocation().getY();
				double z = p.getLocation().getZ() + p.getLocation().getZ()
						- entity.getLocation().getZ();
				Location loc = new Location(p.getWorld(), x, y, z);
				net.minecraft.server.v1_12_R1.EntityArmorStand npc = new net.minecraft.server.v1_12_R1.EntityArmorStand(
						nmsWorld, loc.getX(), loc.getY(), loc.getZ());
				npc.setMarker(false);
				npc.setInvisible(true);
				net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				connection.sendPacket(
						new net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityLiving(
								npc));
				entities.put(uuid, npc);
				distance.put(uuid, dist);
			} else {
				if (e.getEntityID() == entities.get(uuid).getId())
					if (entityHit.containsKey(uuid))
						entityHit.put(uuid, entityHit.get(uuid) + 1);
					else
						entityHit.put(uuid, 1);
				// Eleven-hit window, as in FrontEntity1_11_R1.
				if (hits.containsKey(uuid)) {
					if (hits.get(uuid) == 10) {
						if ((entityHit.containsKey(uuid)
								&& entityHit.get(uuid) < 2) || !entityHit.containsKey(uuid)) {
							if (vl.containsKey(uuid)) {
								vl.put(uuid, vl.get(uuid) + 1L);
							} else {
								vl.put(uuid, 1L);
							}
							Log(p, vl.get(uuid));
							Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
							e.setCancelled(true);
							PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
							Bukkit.getPluginManager().callEvent(
									new PlayerCheatEvent(p, CheatType.KillauraEntity));
						}
						hits.remove(uuid);
					} else {
						hits.put(uuid, (hits.get(uuid) + 1));
					}
				} else {
					hits.put(uuid, 1);
				}
			}
			lastHit.put(uuid, System.currentTimeMillis());
		}

		public void Log(Player player, long vl) {
			final String checkname = "KillauraEntity";
			new BukkitRunnable() {
				public void run() {

					if (Core.getInstance().check
							.contains(checkname + ".action." + vl)) {

						if (!Core.getInstance().check
								.isString(checkname + ".action." + vl))
							for (String command : Core.getInstance().check
									.getStringList(checkname + ".action." + vl))
								Bukkit.dispatchCommand(
										Bukkit.getConsoleSender(), command
												.replace("%player%",
														player.getName()));
						else
							Bukkit.dispatchCommand(
									Bukkit.getConsoleSender(),
									Core.getInstance().check
											.getString(checkname + ".action."
													+ vl)
											.replace("%player%",
													player.getName()));
					}
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}
}
