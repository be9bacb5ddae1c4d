/*
 * Flags players whose food-based health regeneration repeats faster than the heal interval that
 * Utilities supplies. onCheck screens each EntityRegainHealthEvent through guards and passes the
 * rest to Check1. Check1 keeps each player's last regen time, fast streak and flag count in three
 * maps keyed by UUID. Once a player's flags pass the configured threshold, the regen event is
 * cancelled unless silent mode is on. Each flag also raises the inherited vl count, which Log uses
 * to pick console commands from config.
 */
package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityRegainHealthEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class Regen extends Check {

	/**
	 * Consecutive fast regens per player; any slow regen resets it to 0.
	 */
	private HashMap<UUID, Integer> verbose = new HashMap<>();

	private HashMap<UUID, Long> lastRegen = new HashMap<>();

	/**
	 * Flags counted toward cancellation; the count stops growing once cancelling starts.
	 */
	private HashMap<UUID, Integer> threshold = new HashMap<>();
	
	private long cancel;

	private boolean slient;

	private double tps;

	public Regen(Bukkit_PelriNex instance) {
		super(CheatType.Regen, Config.instance.check.regen.enable);

		// When the check is disabled, cancel, slient and tps keep their zero defaults.
		if (!Config.instance.check.regen.enable) {
			return;
		}

		cancel = Config.instance.check.regen.cancel_threshold;
		slient = Config.instance.check.regen.slient;
		tps = Config.instance.check.regen.min_tps;
	}

	@Override
	public void onCheck(Event event) {
		if (event instanceof EntityRegainHealthEvent) {
			EntityRegainHealthEvent e = (EntityRegainHealthEvent) event;

			if (e.isCancelled()) {
				return;
			}

			if (!(e.getEntity() instanceof Player)) {
				return;
			}

			// Only satiated regeneration is timed; every other regain reason passes unchecked.
			if (!(e.getRegainReason().equals(EntityRegainHealthEvent.RegainReason.SATIATED))) {
				return;
			}

			Player p = ((Player) e.getEntity());

			if (p.hasPermission("pelrinex.bypass.Regen")) {
				return;
			}

			if (ServerStatus.getTPS() < tps) {
				return;
			}

			if (!(p.getGameMode().equals(GameMode.SURVIVAL)) && !(p.getGameMode().equals(GameMode.ADVENTURE))) {
				return;
			}

			if (p.getWorld().getDifficulty().equals(Difficulty.PEACEFUL)) {
				return;
			}

			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid)) {
				return;
			}

			Check1(e, p, uuid);
		}
	}

	/**
	 * The first regen per player only records its time. Trace with a heal time above 100 ms:
	 * regens at 0, 100, 200 and 300 ms give streaks 1, 2 and 3, so the fourth event flags. Every
	 * further fast regen flags again until a slow gap resets the streak.
	 */
	private void Check1(EntityRegainHealthEvent e, Player p, UUID uuid) {
		/*
		 * Type:1-1 Desc:Regening too fast
		 */
		if (lastRegen.containsKey(uuid)) {
			int verbose = this.verbose.getOrDefault(uuid, 0);

			if (System.currentTimeMillis() - lastRegen.get(uuid) < Utilities.getUtils().getHealTime()) {
				verbose++;
			} else {
				verbose = 0;
			}

			if (verbose > 2) {
				/*
				 * Flag the player
				 */
				if (vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				} else {
					vl.put(uuid, 1L);
				}
				PelriNexAPI.getAPI().addVL(p, CheatType.Regen);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Regen));
				Log(p, vl.get(uuid));
				Logger.Log(p, "Regen Type:1-1", "Regening too fast", vl.get(uuid));

				// Non-silent example with cancel 2: the first three flags store 1, 2 and 3. The
				// fourth sees 3 > 2 and cancels, leaving the count at 3. Silent mode only counts.
				if (threshold.containsKey(uuid)) {
					if (!slient && threshold.get(uuid) > cancel) {
						e.setCancelled(true);
					} else {
						threshold.put(uuid, threshold.get(uuid) + 1);
					}
				} else {
					threshold.put(uuid, 1);
				}
			}
			this.verbose.put(uuid, verbose);
		}
		// Updated even for cancelled events, so each gap is measured from the previous satiated
		// regen.
		lastRegen.put(uuid, System.currentTimeMillis());
	}

	@Override
	public void Log(Player p, long vl) {
		String checkname = "Regen";
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {

			@Override
			public void run() {
				if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
					if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
						for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
						}
						return;
					}
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
							Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
				}
			}
		});
	}
}
