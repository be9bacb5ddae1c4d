/*
 * Counts arm-swing animations per player and judges melee hits dealt by survival or adventure
 * players. A judged hit with no swing since the player's previous damage event is counted as
 * swingless. A judged hit that follows a swing clears that count. Long runs of swingless hits
 * raise the violation level, notify the API, fire a cheat event and log. After enough flags the
 * hit itself is cancelled unless silent mode is set. Log runs the console commands configured for
 * the new violation level.
 */
package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class NoSwing extends Check {

	/**
	 * Consecutive swingless judged hits per player. A flag does not reset it, so every further
	 * swingless hit flags again.
	 */
	private HashMap<UUID, Integer> attack = new HashMap<>();
	private HashMap<UUID, Long> lastAttack = new HashMap<>();
	/**
	 * Swings since this player's last damage event that passed the filters.
	 */
	private HashMap<UUID, Integer> lastSwing = new HashMap<>();
	/**
	 * Flags counted toward cancelling. Once it passes cancel and silent is off, it stops growing
	 * and each further flag cancels the hit.
	 */
	private HashMap<UUID, Integer> threshold = new HashMap<>();

	private long cancel;
	private boolean slient;
	private double tps;

	public NoSwing(Bukkit_PelriNex instance) {
		super(CheatType.NoSwing, Config.instance.check.noswing.enable);
		if (Config.instance.check.noswing.enable) {
			cancel = Config.instance.check.noswing.cancel_threshold;
			slient = Config.instance.check.noswing.slient;
			tps = Config.instance.check.noswing.min_tps;
		}
	}

	/**
	 * NoSwing checks whether the player's arm swings when they deal damage to an
	 * entity, since attacks come with an arm animation.
	 */

	@Override
	public void onCheck(Event event) {
		if (event instanceof PlayerAnimationEvent) {
			PlayerAnimationEvent e = (PlayerAnimationEvent) event;
			if (e.isCancelled()) {
				return;
			}
			final Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			if (lastSwing.containsKey(uuid)) {
				lastSwing.put(uuid, lastSwing.get(uuid) + 1);
			} else {
				lastSwing.put(uuid, 1);
			}
		} else if (event instanceof EntityDamageByEntityEvent) {
			EntityDamageByEntityEvent e = (EntityDamageByEntityEvent) event;
			if (e.isCancelled()) {
				return;
			}
			if (!(e.getDamager() instanceof Player)) {
				return;
			}
			final Player p = (Player) e.getDamager();
			if (p.hasPermission("pelrinex.bypass.NoSwing")) {
				return;
			}
			if (ServerStatus.getTPS() < tps) {
				return;
			}
			if (!(p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE))) {
				return;
			}
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid)) {
				return;
			}
			// A player's first hit only records its time, so judging starts from the second hit.
			if (lastAttack.containsKey(uuid)) {
				// Hits less than 50 ms after the last judged hit (about one tick) are not judged.
				if (Math.abs((System.currentTimeMillis() - lastAttack.get(uuid))) > 50) {
					lastAttack.put(uuid, System.currentTimeMillis());
					if (lastSwing.containsKey(uuid) && lastSwing.get(uuid) >= 1) {
						if (attack.containsKey(uuid)) {
							attack.remove(uuid);
						}
					} else {
						if (attack.containsKey(uuid)) {
							// Traced: swingless judged hits set the count to 1, 2, 3 and 4 without
							// flagging. The fifth in a row finds 4 > 3 and flags.
							if (attack.get(uuid) > 3) {
								if (vl.containsKey(uuid)) {
									vl.put(uuid, vl.get(uuid) + 1);
								} else {
									vl.put(uuid, 1L);
								}
								PelriNexAPI.getAPI().addVL(p, CheatType.NoSwing);
								Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.NoSwing));
								Log(p, vl.get(uuid));
								Logger.Log(p, "NoSwing", "Arms not swinging when hitting entities", vl.get(uuid));
								if (threshold.containsKey(uuid)) {
									// Traced with cancel 2: flags set this to 1, 2 and 3. The next
									// flag finds 3 > 2 and cancels the damage, unless silent is
									// on.
									if (slient || threshold.get(uuid) <= cancel) {
										threshold.put(uuid, threshold.get(uuid) + 1);
									} else {
										e.setCancelled(true);
									}
								} else {
									threshold.put(uuid, 1);
								}
							} else {
								attack.put(uuid, attack.get(uuid) + 1);
							}
						} else {
							attack.put(uuid, 1);
						}

					}
				}
			} else {
				lastAttack.put(uuid, System.currentTimeMillis());
			}
			// This also runs for hits inside the 50 ms window, so swings before such a hit are not
			// credited to the next judged hit.
			lastSwing.remove(uuid);
		}
	}

	@Override
	public void Log(final Player p, final long vl) {
		String checkname = "NoSwing";
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
				// The key is NoSwing.action.<vl>, so commands run only when a configured level is
				// reached exactly. A string value is one command; otherwise it is read as a list.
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
