package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.UUID;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class NoVelocity extends Check {

	/**
	 * These three maps are keyed by the Player object, held weakly so that a player who left is
	 * dropped, while the counters below are keyed by UUID.
	 */
	private WeakHashMap<Player, Long> lastVelocity = new WeakHashMap<>();
	private WeakHashMap<Player, Integer> awaitingVelocity = new WeakHashMap<>();
	private WeakHashMap<Player, Double> totalMoved = new WeakHashMap<>();

	private HashMap<UUID, Integer> VL_COUNT = new HashMap<UUID, Integer>();
	private HashMap<UUID, Integer> threshold = new HashMap<UUID, Integer>();

	private long cancel;
	private boolean slient;
	private double tps;

	public NoVelocity(Bukkit_PelriNex instance) {
		super(CheatType.NoVelocity, Config.instance.check.novelocity.enable);
		if (Config.instance.check.novelocity.enable) {
			cancel = Config.instance.check.novelocity.cancel_threshold;
			slient = Config.instance.check.novelocity.slient;
			tps = Config.instance.check.novelocity.min_tps;
		}
	}

	/**
	 * NoVelocity: flags players who barely move 4 ticks after being hit, and
	 * players who gain too little height after receiving upward velocity.
	 */

	@Override
	public void onCheck(Event event) {
		if (event instanceof EntityDamageByEntityEvent) {
			EntityDamageByEntityEvent e = (EntityDamageByEntityEvent) event;
			if (e.isCancelled()) {
				return;
			}
			if (!(e.getEntity() instanceof Player)) {
				return;
			}
			final Player p = (Player) e.getEntity();
			if (p.hasPermission("pelrinex.bypass.NoVelocity")) {
				return;
			}
			if (ServerStatus.getTPS() < tps) {
				return;
			}
			if (!(p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE))) {
				return;
			}
			final UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid)) {
				return;
			}
			if (Utilities.getUtils().isUnderBlock(p)) {
				return;
			}
			// Position at the moment of the hit, compared 4 ticks later (200 ms at 20 TPS).
			final Location then = p.getLocation();
			new BukkitRunnable() {
				@Override
				public void run() {
					try {
						if (!p.isOnline()) {
							return;
						}
						if (p.isDead()) {
							return;
						}
						Location loc = p.getLocation();
						// Location.distance throws across worlds, so a world change ends the test.
						if (!then.getWorld().equals(loc.getWorld())) {
							return;
						}
						// Moving under 0.125 blocks in 4 ticks marks this hit. A second marked hit
						// in a row flags and resets the count, while any hit with more movement
						// clears it.
						if ((then.distance(loc) < 0.125)) {
							if (!VL_COUNT.containsKey(p.getUniqueId())) {
								VL_COUNT.put(p.getUniqueId(), 1);
							} else {
								VL_COUNT.put(p.getUniqueId(), VL_COUNT.get(p.getUniqueId()) + 1);
								if (VL_COUNT.get(p.getUniqueId()) > 1) {
									VL_COUNT.remove(p.getUniqueId());
									if (vl.containsKey(uuid)) {
										vl.put(uuid, vl.get(uuid) + 1);
									} else {
										vl.put(uuid, 1L);
									}
									PelriNexAPI.getAPI().addVL(p, CheatType.NoVelocity);
									Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.NoVelocity));
									Log(p, vl.get(uuid));
									Logger.Log(p, "NoVelocity Type:1-1", "Knockback distance too close.", vl.get(uuid));
									if (threshold.containsKey(uuid)) {
										// The delayed task has no event left to cancel, so only
										// the counter moves.
										if (slient || threshold.get(uuid) <= cancel) {
											threshold.put(uuid, threshold.get(uuid) + 1);
										}
									} else {
										threshold.put(uuid, 1);
									}
								}
							}
						} else {
							VL_COUNT.remove(p.getUniqueId());
						}
					} catch (Exception e) {
						this.cancel();
					}
				}
			}.runTaskLater(Core.getInstance(), 4L);
		} else if (event instanceof PlayerMoveEvent) {
			PlayerMoveEvent e = (PlayerMoveEvent) event;
			if (e.isCancelled()) {
				return;
			}
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.NoVelocity")) {
				return;
			}
			if (ServerStatus.getTPS() < tps) {
				return;
			}
			final UUID uuid = p.getUniqueId();
			/*
			 * Return if the player is on web.
			 */
			if (Utilities.getUtils().isOnBlock(p.getLocation(), 0, new Material[] { Material.WEB })) {
				return;
			}

			/*
			 * Return if the player is over water.
			 */
			if (Utilities.getUtils().isHoveringOverWater(p.getLocation(), 1)
					|| Utilities.getUtils().isHoveringOverWater(p.getLocation(), 0)) {
				return;
			}

			/*
			 * Players that are allowed to fly are skipped.
			 */
			if (p.getAllowFlight() == true) {
				return;
			}

			int pending = 0;

			if (this.awaitingVelocity.containsKey(p)) {
				pending = this.awaitingVelocity.get(p).intValue();
			}
			
			long lastTime = 0L;

			if (this.lastVelocity.containsKey(p)) {
				lastTime = this.lastVelocity.get(p).longValue();
			}

			// Pending velocities count only while the last damage was melee or projectile.
			if ((p.getLastDamageCause() == null)
					|| ((p.getLastDamageCause().getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK)
							&& (p.getLastDamageCause().getCause() != EntityDamageEvent.DamageCause.PROJECTILE))) {
				pending = 0;
			}

			// Once 2 s pass since the last counted velocity, each move event drops one pending
			// velocity.
			if ((System.currentTimeMillis() - lastTime > 2000L) && (pending > 0))
				pending--;

			double moved = 0.0D;

			if (this.totalMoved.containsKey(p)) {
				moved = this.totalMoved.get(p).doubleValue();
			}

			// Only upward movement adds to the total, and downward steps never subtract from it.
			double rise = e.getTo().getY() - e.getFrom().getY();

			if (rise > 0.0D) {
				moved += rise;
			}

			int score = 0;
			int limit = 0;

			// While a velocity is pending, gaining under 0.3 blocks sets score to 9. Gaining 0.3 or
			// more clears the total and consumes one pending velocity. score starts at 0 on each
			// event and limit is always 0, so a flag needs score at 9.
			if (pending > 0) {
				if (moved < 0.3D) {
					score += 9;
				} else {
					score = 0;
					moved = 0.0D;
					pending--;
				}

				// Ground found 1 to 3 blocks below cancels the 9, so low jumps do not flag.
				if ((Utilities.getUtils().isOnGround(p.getLocation(), -1))
						|| (Utilities.getUtils().isOnGround(p.getLocation(), -2))
						|| (Utilities.getUtils().isOnGround(p.getLocation(), -3))) {
					score -= 9;
				}
			}

			if (score > limit) {
				if (vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				} else {
					vl.put(uuid, 1L);
				}

				PelriNexAPI.getAPI().addVL(p, CheatType.NoVelocity);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.NoVelocity));
				Log(p, vl.get(uuid));
				Logger.Log(p, "NoVelocity Type:2-1", "Knockback distance too close.", vl.get(uuid));
				if (threshold.containsKey(uuid)) {
					if (slient || (threshold.get(uuid) <= cancel)) {
						threshold.put(uuid, threshold.get(uuid) + 1);
					} else {
						e.setCancelled(true);
					}
				} else {
					threshold.put(uuid, 1);
				}

				score = 0;
				moved = 0.0D;

				// A flag clears the height total and consumes one pending velocity.
				pending--;
			}
			this.awaitingVelocity.put(p, Integer.valueOf(pending));
			this.totalMoved.put(p, Double.valueOf(moved));
		} else if (event instanceof PlayerVelocityEvent) {
			PlayerVelocityEvent e = (PlayerVelocityEvent) event;

			if (e.isCancelled()) {
				return;
			}
			Player p = e.getPlayer();
			/*
			 * Return if the player is on web.
			 */
			if (Utilities.getUtils().isOnBlock(p.getLocation(), 0, new Material[] { Material.WEB })) {
				return;
			}
			/*
			 * Return if the player is over water.
			 */
			if (Utilities.getUtils().isHoveringOverWater(p.getLocation(), 1)
					|| Utilities.getUtils().isHoveringOverWater(p.getLocation(), 0)) {
				return;
			}

			/*
			 * Skip players near the ground to avoid false positives.
			 */
			if ((Utilities.getUtils().isOnGround(p.getLocation(), -1))
					|| (Utilities.getUtils().isOnGround(p.getLocation(), -2))
					|| (Utilities.getUtils().isOnGround(p.getLocation(), -3))) {
				return;
			}

			/*
			 * Players that are allowed to fly are skipped.
			 */
			if (p.getAllowFlight() == true) {
				return;
			}

			/*
			 * If a velocity was recorded within 0.5 seconds, return
			 */
			if (this.lastVelocity.containsKey(p)) {
				long since = System.currentTimeMillis() - this.lastVelocity.get(p).longValue();
				if (since < 500) {
					return;
				}
			}

			Vector velocity = e.getVelocity();
			double vertical = Math.abs(velocity.getY());

			if (vertical > 0.0D) {
				// strength = (int)((|y|+2)^2*5). With y=0 it is exactly 20 and is not counted. With
				// y=0.05 it is 21.01, truncated to 21, and is counted. So vertical speeds of about
				// 0.05 and above count.
				double strength = (int) (Math.pow((vertical + 2.0D), 2.0D) * 5.0D);
				if (strength > 20) {
					int pending = 0;
					if (this.awaitingVelocity.containsKey(p)) {
						pending = this.awaitingVelocity.get(p).intValue();
					}

					pending++;

					this.awaitingVelocity.put(p, Integer.valueOf(pending));
					this.lastVelocity.put(p, Long.valueOf(System.currentTimeMillis()));
					// Height is counted from this velocity on, not from earlier jumps.
					this.totalMoved.put(p, Double.valueOf(0.0D));
				}
			}
		}

	}

	@Override
	public void Log(final Player p, final long vl) {
		String checkname = "NoVelocity";
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
				if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
					if (Core.getInstance().check.isString(checkname + ".action." + vl)) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%",
										p.getName()));
					} else {
						for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
						}
					}
				}
			}
		});
	}
}
