/*
 * Flags abnormal movement and book packets from players and feeds each flag into one shared
 * punishment path. Move packets reach onCheck, which counts moves and records the milliseconds
 * between them per player. Timer's two tasks run once a second (20 ticks): they flag counts above
 * max_moves or a median interval under 50 ms, then clear that window's data. Every flag raises vl,
 * stamps lastVL, notifies PelriNexAPI, fires a PlayerCheatEvent, runs the commands set up for that
 * vl through Log, and advances threshold until it passes cancel. After that point Dragback.Back or
 * a cancel is used, unless slient is set.
 */
package io.checks;

import events.Dragback;
import events.PacketMoveEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.data.PlayerData;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;
import io.utils.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.NumberConversions;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class BadPackets extends Check {

	public BadPackets(Bukkit_PelriNex instance) {
		// Config values are read only when the check is enabled. When it is disabled, no task is
		// scheduled, and cancel, tps and the other settings keep their zero defaults.
		super(CheatType.BadPackets, Config.instance.check.badpackets.enable);

		if (Config.instance.check.badpackets.enable) {
			cancel = Config.instance.check.badpackets.cancel_threshold;
			slient = Config.instance.check.badpackets.slient;
			tps = Config.instance.check.badpackets.min_tps;
			timing = Config.instance.check.badpackets.timing_teleport;
			max_moves = Config.instance.check.badpackets.max_moves;
			reduce_delay = Config.instance.check.badpackets.reduce_delay;

			// Creating Timer schedules both once-a-second window tasks and registers Timer as a
			// listener with the plugin manager.
			new Timer(instance);

			if (Config.instance.check.badpackets.reduce_vl) {
				Reduce(instance);
			}
			// CraftBukkit's server class sits in a package such as
			// "org.bukkit.craftbukkit.v1_12_R1". After dots become commas and the name is split,
			// index 3 is "v1_12_R1", which picks the matching server-internals class below.
			String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];

			switch (version) {
			case "v1_8_R1":
				new v1_8_R1(instance);
			break;
			case "v1_8_R2":
				new v1_8_R2(instance);
			break;
			case "v1_8_R3":
				new v1_8_R3(instance);
			break;
			case "v1_9_R1":
				new v1_9_R1(instance);
			break;
			case "v1_9_R2":
				new v1_9_R2(instance);
			break;
			case "v1_10_R1":
				new v1_10_R1(instance);
			break;
			case "v1_11_R1":
				new v1_11_R1(instance);
			break;
			case "v1_12_R1":
				new v1_12_R1(instance);
			break;
			// Any other server package gets no timing task, but the packet and book checks still
			// run.
			default:
			break;
			}
		}
	}

	/**
	 * Holds per-player Integer intervals in milliseconds between consecutive move packets in the
	 * current one-second window. Each append in onCheck copies the stored array into a new one,
	 * and the median task clears the entry.
	 */
	private HashMap<UUID, Object[]> diff = new HashMap<UUID, Object[]>();
	/**
	 * The last move-packet time is never cleared. So the first interval of a new window is
	 * measured from the last packet of the previous one.
	 */
	private HashMap<UUID, Long> lastPacket = new HashMap<UUID, Long>();
	/**
	 * The first packet in a window stores 0, so the value is the packet count minus one. With
	 * max_moves 20, a window is flagged only once it holds 22 or more move packets.
	 */
	private HashMap<UUID, Integer> packetCount = new HashMap<UUID, Integer>();

	private class Timer implements Listener {
		public Timer(Bukkit_PelriNex instance) {
			MoveChecker(instance);
			instance.getServer().getPluginManager().registerEvents(this, instance);
		}

		/**
		 * Both tasks start after 20 ticks and repeat every 20 ticks, so each pass judges roughly
		 * the last second of packets.
		 */
		private void MoveChecker(Bukkit_PelriNex instance) {
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
							if (!Utilities.getUtils().isFlying(p)) {
								// While server TPS is under min_tps, the player is skipped. This
								// skips the remove at the end too, so the count carries into the
								// next second. The same holds for the other skips above and below.
								if (ServerStatus.getTPS() < tps) {
									continue;
								}
								UUID uuid = p.getUniqueId();

								if (!Bukkit_PelriNex.hasData(uuid)) {
									continue;
								}

								PlayerData data = Bukkit_PelriNex.getData(uuid);
								if (data.isConnected()) {
									// A move burst within 100 ms of the last teleport recorded in
									// PlayerData is not judged for this pass.
									if (Math.abs(System.currentTimeMillis() - data.getLastTeleport()) < 100) {
										continue;
									}
									if (packetCount.containsKey(uuid)) {
										if (packetCount.get(uuid) > max_moves) {
											if (vl.containsKey(uuid)) {
												vl.put(uuid, vl.get(uuid) + 1);
											} else {
												vl.put(uuid, (long) 1);
											}
											lastVL.put(uuid, System.currentTimeMillis());
											PelriNexAPI.getAPI().addVL(p, CheatType.BadPackets);
											Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.BadPackets));
											Log(p, vl.get(uuid));
											Logger.Log(p, "BadPackets", "Send more than " + max_moves + " move packets in 1 second", vl.get(uuid));
											// The first flag stores 1, and later flags add 1 while
											// the stored value is at most cancel. Once it exceeds
											// cancel, each flag calls Dragback.Back and the value
											// stops growing. With cancel 3, flags five and later
											// drag back. With slient set, the value only grows.
											if (threshold.containsKey(uuid)) {
												if (!slient && threshold.get(uuid) > cancel) {
													Dragback.Back(p);
												} else {
													threshold.put(uuid, threshold.get(uuid) + 1);
												}
											} else {
												threshold.put(uuid, 1);
											}
										}
									}
									// Removing the count starts the next one-second window.
									// onCheck then stores 0 again on the next packet.
									packetCount.remove(uuid);
								}
							}
						}
					}
				}
			}, 20, 20);

			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (diff.containsKey(uuid)) {
							Object[] intervals = diff.get(uuid);
							// getMedian turns the window's intervals into one int. Below 50 ms
							// means at least half of the gaps were shorter than one 50 ms game
							// tick.
							int median = Utilities.getUtils().getMedian(intervals);
							if (median < 50) {
								if (vl.containsKey(uuid)) {
									vl.put(uuid, vl.get(uuid) + 1);
								} else {
									vl.put(uuid, (long) 1);
								}
								lastVL.put(uuid, System.currentTimeMillis());
								PelriNexAPI.getAPI().addVL(p, CheatType.BadPackets);
								Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.BadPackets));
								Log(p, vl.get(uuid));
								Logger.Log(p, "BadPackets", "Two packet sending intervals of less than 50 milliseconds", vl.get(uuid));
								if (threshold.containsKey(uuid)) {
									if (!slient && threshold.get(uuid) > cancel) {
										Dragback.Back(p);
									} else {
										threshold.put(uuid, threshold.get(uuid) + 1);
									}
								} else {
									threshold.put(uuid, 1);
								}
							}
							// Clearing diff here starts a fresh list of intervals. lastPacket is
							// kept, so the next gap still has a start time.
							diff.remove(uuid);
							lastSend.remove(uuid);
						}
					}
				}
			}, 20, 20);
		}
	}

	/**
	 * Holds the time of each player's latest flag from any sub-check. Reduce compares it with
	 * reduce_delay.
	 */
	private HashMap<UUID, Long> lastVL = new HashMap<UUID, Long>();
	private HashMap<UUID, Long> lastSend = new HashMap<UUID, Long>();
	/**
	 * Holds the location seen by the version-specific timing task on its previous one-second pass.
	 */
	private HashMap<UUID, Location> lastLoc = new HashMap<UUID, Location>();

	/**
	 * Counts flags per player toward cancel. Nothing in this class ever resets it, and Reduce
	 * leaves it untouched.
	 */
	private HashMap<UUID, Integer> threshold = new HashMap<UUID, Integer>();

	private long cancel;
	private boolean slient;
	private double tps;
	private boolean timing;
	private int max_moves;
	/**
	 * reduce_delay is in ticks. It is the period of the Reduce task and is also converted to
	 * milliseconds there.
	 */
	private long reduce_delay;

	/**
	 * Every reduce_delay ticks, any player whose last flag is older than reduce_delay / 20 * 1000
	 * ms loses their whole vl entry at once. The division is integer: 100 ticks gives 5000 ms, and
	 * 30 ticks gives only 1000 ms. lastVL stays, so a cleared player is cleared again on each
	 * pass.
	 */
	private void Reduce(Bukkit_PelriNex instance) {
		instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
			@Override
			public void run() {
				for (Player p : Bukkit.getOnlinePlayers()) {
					UUID uuid = p.getUniqueId();
					if (lastVL.containsKey(uuid)) {
						if (Math.abs(System.currentTimeMillis() - lastVL.get(uuid)) > reduce_delay / 20 * 1000) {
							vl.remove(uuid);
						}
					}
				}
			}
		}, reduce_delay, reduce_delay);
	}

	@Override
	public void onCheck(Event event) {
		// Move packets pass the same filters as the Timer tasks except the TPS and teleport tests.
		// Only packets that pass are counted and timed.
		if (event instanceof PacketMoveEvent) {
			PacketMoveEvent e = (PacketMoveEvent) event;
			Player p = e.getPlayer();
			if (p.isDead()) {
				return;
			}
			if (p.hasPermission("pelrinex.bypass.BadPackets")) {
				return;
			}
			if (Utilities.getUtils().isFlying(p)) {
				return;
			}
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid)) {
				return;
			}
			if (!Bukkit_PelriNex.getData(uuid).isConnected()) {
				return;
			}
			// A player standing in an unloaded chunk is ignored, so no count or interval is
			// recorded for them.
			if (!p.getLocation().getChunk().isLoaded()) {
				return;
			}
			if (packetCount.containsKey(uuid)) {
				packetCount.put(uuid, packetCount.get(uuid) + 1);
			} else {
				packetCount.put(uuid, 0);
			}
			// The very first packet only sets lastPacket, because an interval needs an earlier
			// time.
			if (lastPacket.containsKey(uuid)) {
				if (diff.containsKey(uuid)) {
					// The stored Object[] holds boxed Integers. The (int) cast unboxes each one
					// while the list is rebuilt with the new gap added.
					Object[] stored = diff.get(uuid);
					ArrayList<Integer> intervals = new ArrayList<Integer>();
					for (int i = 0; i < stored.length; i++) {
						intervals.add((int) stored[i]);
					}
					// Elapsed milliseconds are narrowed to int. This is exact for any gap under
					// about 24 days.
					intervals.add((int) (System.currentTimeMillis() - lastPacket.get(uuid)));
					diff.put(uuid, intervals.toArray());
				} else {
					ArrayList<Integer> intervals = new ArrayList<Integer>();
					intervals.add((int) (System.currentTimeMillis() - lastPacket.get(uuid)));
					diff.put(uuid, intervals.toArray());
				}
			}
			lastPacket.put(uuid, System.currentTimeMillis());
			// Check1 runs on every counted packet, after the timing state has been updated.
			Check1(p, uuid);
		} else if (event instanceof PlayerInteractEvent) {
			PlayerInteractEvent e = (PlayerInteractEvent) event;
			// The server reports every click in the air as cancelled (no block is used), so that
			// flag only counts for block clicks.
			if (e.isCancelled() && e.getAction() != Action.RIGHT_CLICK_AIR) {
				return;
			}
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.BadPackets")) {
				return;
			}
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid)) {
				return;
			}

			// getItem is null when the hand is empty, so there is nothing to inspect.
			ItemStack is = e.getItem();
			if (is == null) {
				return;
			}
			// A book and quill or written book carrying any enchantment is stripped of all of them
			// before the flag is counted. The stripping happens on every such click, even in
			// slient mode.
			if (is.getType() == Material.BOOK_AND_QUILL || is.getType() == Material.WRITTEN_BOOK) {
				if (is.getEnchantments().size() > 0) {
					for (Enchantment ench : is.getEnchantments().keySet()) {
						is.removeEnchantment(ench);
					}
					if (vl.containsKey(uuid)) {
						vl.put(uuid, vl.get(uuid) + 1);
					} else {
						vl.put(uuid, (long) 1);
					}
					lastVL.put(uuid, System.currentTimeMillis());
					PelriNexAPI.getAPI().addVL(p, CheatType.BadPackets);
					Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.BadPackets));
					Log(p, vl.get(uuid));
					Logger.Log(p, "BadPackets Type:1-1", "Book and Quill Exploit", vl.get(uuid));
					// Past cancel, the click is cancelled and the whole stack is taken from the
					// inventory. The early return skips any further handling.
					if (threshold.containsKey(uuid)) {
						if (!slient && threshold.get(uuid) > cancel) {
							e.setCancelled(true);
							p.getInventory().removeItem(is);
							return;
						} else {
							threshold.put(uuid, threshold.get(uuid) + 1);
						}
					} else {
						threshold.put(uuid, 1);
					}
				}
			}
		}
	}

	/**
	 * Looks up the block under the location stored in PlayerData, using floored coordinates, and
	 * discards the result. Only an exception from that lookup counts as an impossible location. It
	 * is then flagged through the same threshold and drag-back path.
	 */
	private void Check1(Player p, UUID uuid) {
		PlayerData data = Bukkit_PelriNex.getData(uuid);
		try {
			p.getWorld().getBlockAt(NumberConversions.floor(data.getLocation().getX()), NumberConversions.floor(data.getLocation().getY()), NumberConversions.floor(data.getLocation().getZ()));
		} catch (Exception e) {
			if (vl.containsKey(uuid)) {
				vl.put(uuid, vl.get(uuid) + 1);
			} else {
				vl.put(uuid, (long) 1);
			}
			lastVL.put(uuid, System.currentTimeMillis());
			PelriNexAPI.getAPI().addVL(p, CheatType.BadPackets);
			Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.BadPackets));
			Log(p, vl.get(uuid));
			Logger.Log(p, "BadPackets Type:1-3", "Impossible location", vl.get(uuid));
			if (threshold.containsKey(uuid)) {
				if (!slient && threshold.get(uuid) > cancel) {
					Dragback.Back(p);
				} else {
					threshold.put(uuid, threshold.get(uuid) + 1);
				}
			} else {
				threshold.put(uuid, 1);
			}
		}
	}

	/**
	 * Runs only when timing_teleport is set. Once a second, for each eligible player not viewing
	 * an inventory, a location exactly equal to the previous second's resets the server entity's
	 * position to it. An entity teleport packet for that entity is then sent on the player's own
	 * connection.
	 */
	public class v1_8_R1 {
		public v1_8_R1(Bukkit_PelriNex instance) {
			if (timing) {
				new BukkitRunnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
								if (!Utilities.getUtils().isFlying(p)) {
									if (ServerStatus.getTPS() < tps) {
										continue;
									}
									UUID uuid = p.getUniqueId();
									if (!Bukkit_PelriNex.hasData(uuid)) {
										continue;
									}
									PlayerData data = Bukkit_PelriNex.getData(uuid);
									if (data.isConnected()) {
										if (!data.isViewingInventory()) {
											if (lastLoc.containsKey(uuid)) {
												// Bukkit's Location.equals compares world, x, y, z,
												// yaw and pitch. Any head turn counts as movement,
												// and no teleport is sent.
												if (lastLoc.get(uuid).equals(p.getLocation())) {
													net.minecraft.server.v1_8_R1.EntityPlayer handle = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle();
													handle.setLocation(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
													net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
													connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(handle));
												}
											}
											// The location is stored whether or not a packet was
											// sent. A player who stays still gets one resend every
											// second.
											lastLoc.put(uuid, p.getLocation());
										}
									}
								}
							}
						}
					}
				}.runTaskTimer(instance, 20, 20);
			}
		}
	}

	/**
	 * Same timing resend as v1_8_R1, built on the v1_8_R2 server classes.
	 */
	public class v1_8_R2 {
		public v1_8_R2(Bukkit_PelriNex instance) {
			if (timing) {
				new BukkitRunnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
								if (!Utilities.getUtils().isFlying(p)) {
									if (ServerStatus.getTPS() < tps) {
										continue;
									}
									UUID uuid = p.getUniqueId();
									if (!Bukkit_PelriNex.hasData(uuid)) {
										continue;
									}
									PlayerData data = Bukkit_PelriNex.getData(uuid);
									if (data.isConnected()) {
										if (!data.isViewingInventory()) {
											if (lastLoc.containsKey(uuid)) {
												if (lastLoc.get(uuid).equals(p.getLocation())) {
													net.minecraft.server.v1_8_R2.EntityPlayer handle = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p).getHandle();
													handle.setLocation(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
													net.minecraft.server.v1_8_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p).getHandle().playerConnection;
													connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(handle));
												}
											}
											// Stored on every pass, as in v1_8_R1.
											lastLoc.put(uuid, p.getLocation());
										}
									}
								}
							}
						}
					}
				}.runTaskTimer(instance, 20, 20);
			}
		}
	}

	/**
	 * Same timing resend as v1_8_R1, built on the v1_8_R3 server classes.
	 */
	public class v1_8_R3 {
		public v1_8_R3(Bukkit_PelriNex instance) {
			if (timing) {
				new BukkitRunnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
								if (!Utilities.getUtils().isFlying(p)) {
									if (ServerStatus.getTPS() < tps) {
										continue;
									}
									UUID uuid = p.getUniqueId();
									if (!Bukkit_PelriNex.hasData(uuid)) {
										continue;
									}
									PlayerData data = Bukkit_PelriNex.getData(uuid);
									if (data.isConnected()) {
										if (!data.isViewingInventory()) {
											if (lastLoc.containsKey(uuid)) {
												if (lastLoc.get(uuid).equals(p.getLocation())) {
													net.minecraft.server.v1_8_R3.EntityPlayer handle = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle();
													handle.setLocation(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
													net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
													connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(handle));
												}
											}
											// Stored on every pass, as in v1_8_R1.
											lastLoc.put(uuid, p.getLocation());
										}
									}
								}
							}
						}
					}
				}.runTaskTimer(instance, 20, 20);
			}
		}
	}

	/**
	 * Same timing resend as v1_8_R1, built on the v1_9_R1 server classes.
	 */
	public class v1_9_R1 {
		public v1_9_R1(Bukkit_PelriNex instance) {
			if (timing) {
				new BukkitRunnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
								if (!Utilities.getUtils().isFlying(p)) {
									if (ServerStatus.getTPS() < tps) {
										continue;
									}
									UUID uuid = p.getUniqueId();
									if (!Bukkit_PelriNex.hasData(uuid)) {
										continue;
									}
									PlayerData data = Bukkit_PelriNex.getData(uuid);
									if (data.isConnected()) {
										if (!data.isViewingInventory()) {
											if (lastLoc.containsKey(uuid)) {
												if (lastLoc.get(uuid).equals(p.getLocation())) {
													net.minecraft.server.v1_9_R1.EntityPlayer handle = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p).getHandle();
													handle.setLocation(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
													net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p).getHandle().playerConnection;
													connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(handle));
												}
											}
											// Stored on every pass, as in v1_8_R1.
											lastLoc.put(uuid, p.getLocation());
										}
									}
								}
							}
						}
					}
				}.runTaskTimer(instance, 20, 20);
			}
		}
	}

	/**
	 * Same timing resend as v1_8_R1, built on the v1_9_R2 server classes.
	 */
	public class v1_9_R2 {
		public v1_9_R2(Bukkit_PelriNex instance) {
			if (timing) {
				new BukkitRunnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
								if (!Utilities.getUtils().isFlying(p)) {
									if (ServerStatus.getTPS() < tps) {
										continue;
									}
									UUID uuid = p.getUniqueId();
									if (!Bukkit_PelriNex.hasData(uuid)) {
										continue;
									}
									PlayerData data = Bukkit_PelriNex.getData(uuid);
									if (data.isConnected()) {
										if (!data.isViewingInventory()) {
											if (lastLoc.containsKey(uuid)) {
												if (lastLoc.get(uuid).equals(p.getLocation())) {
													net.minecraft.server.v1_9_R2.EntityPlayer handle = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle();
													handle.setLocation(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
													net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
													connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(handle));
												}
											}
											// Stored on every pass, as in v1_8_R1.
											lastLoc.put(uuid, p.getLocation());
										}
									}
								}
							}
						}
					}
				}.runTaskTimer(instance, 20, 20);
			}
		}

	}

	/**
	 * Same timing resend as v1_8_R1, built on the v1_10_R1 server classes.
	 */
	public class v1_10_R1 {
		public v1_10_R1(Bukkit_PelriNex instance) {
			if (timing) {
				new BukkitRunnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
								if (!Utilities.getUtils().isFlying(p)) {
									if (ServerStatus.getTPS() < tps) {
										continue;
									}
									UUID uuid = p.getUniqueId();
									if (!Bukkit_PelriNex.hasData(uuid)) {
										continue;
									}
									PlayerData data = Bukkit_PelriNex.getData(uuid);
									if (data.isConnected()) {
										if (!data.isViewingInventory()) {
											if (lastLoc.containsKey(uuid)) {
												if (lastLoc.get(uuid).equals(p.getLocation())) {
													net.minecraft.server.v1_10_R1.EntityPlayer handle = ((org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer) p).getHandle();
													handle.setLocation(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
													net.minecraft.server.v1_10_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer) p).getHandle().playerConnection;
													connection.sendPacket(new net.minecraft.server.v1_10_R1.PacketPlayOutEntityTeleport(handle));
												}
											}
											// Stored on every pass, as in v1_8_R1.
											lastLoc.put(uuid, p.getLocation());
										}
									}
								}
							}
						}
					}
				}.runTaskTimer(instance, 20, 20);
			}
		}

	}

	/**
	 * Same timing resend as v1_8_R1, built on the v1_11_R1 server classes.
	 */
	public class v1_11_R1 {
		public v1_11_R1(Bukkit_PelriNex instance) {
			if (timing) {
				new BukkitRunnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
								if (!Utilities.getUtils().isFlying(p)) {
									if (ServerStatus.getTPS() < tps) {
										continue;
									}
									UUID uuid = p.getUniqueId();
									if (!Bukkit_PelriNex.hasData(uuid)) {
										continue;
									}
									PlayerData data = Bukkit_PelriNex.getData(uuid);
									if (data.isConnected()) {
										if (!data.isViewingInventory()) {
											if (lastLoc.containsKey(uuid)) {
												if (lastLoc.get(uuid).equals(p.getLocation())) {
													net.minecraft.server.v1_11_R1.EntityPlayer handle = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer) p).getHandle();
													handle.setLocation(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
													net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer) p).getHandle().playerConnection;
													connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(handle));
												}
											}
											// Stored on every pass, as in v1_8_R1.
											lastLoc.put(uuid, p.getLocation());
										}
									}
								}
							}
						}
					}
				}.runTaskTimer(instance, 20, 20);
			}
		}

	}

	/**
	 * Same timing resend as v1_8_R1, built on the v1_12_R1 server classes.
	 */
	public class v1_12_R1 {
		public v1_12_R1(Bukkit_PelriNex instance) {
			if (timing) {
				new BukkitRunnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (!p.hasPermission("pelrinex.bypass.BadPackets") && !p.isDead()) {
								if (!Utilities.getUtils().isFlying(p)) {
									if (ServerStatus.getTPS() < tps) {
										continue;
									}
									UUID uuid = p.getUniqueId();
									if (!Bukkit_PelriNex.hasData(uuid)) {
										continue;
									}
									PlayerData data = Bukkit_PelriNex.getData(uuid);
									if (data.isConnected()) {
										if (!data.isViewingInventory()) {
											if (lastLoc.containsKey(uuid)) {
												if (lastLoc.get(uuid).equals(p.getLocation())) {
													net.minecraft.server.v1_12_R1.EntityPlayer handle = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle();
													handle.setLocation(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
													net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle().playerConnection;
													connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(handle));
												}
											}
											// Stored on every pass, as in v1_8_R1.
											lastLoc.put(uuid, p.getLocation());
										}
									}
								}
							}
						}
					}
				}.runTaskTimer(instance, 20, 20);
			}
		}
	}

	/**
	 * Runs the console commands set up for the exact new vl value on the main server thread
	 * through runTask. A vl of 3 reads the key "BadPackets.action.3". Values with no key run
	 * nothing, so commands fire only at the counts that are listed.
	 */
	@Override
	public void Log(Player p, long vl) {
		String checkname = "BadPackets";

		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			public void run() {
				// The else belongs to the inner isString test. A missing key does nothing, a list
				// runs each entry, and a single string runs once. In both cases %player% is
				// replaced with the player's name.
				if (Core.getInstance().check.contains(checkname + ".action." + vl)) if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
					for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
					}
				} else {
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
				}
			}
		});
	}
}
