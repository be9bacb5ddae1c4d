/*
 * Detects players breaking blocks faster than the time limit that Utilities gives for the held
 * item and block type. Each BlockBreakEvent that passes the cancel, permission, TPS and game-mode
 * gates goes through two stages sharing per-player maps. The second stage counts breaks that come
 * sooner than the limit after the previous one. Every second such break turns into one pending
 * violation and a Type 1-2 flag. The first stage runs earlier, on the next break: more than one
 * pending violation within 10 s of the last break gives a Type 1-1 flag and clears them. At the
 * end of every break, the last-break time is refreshed.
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
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class FastBreak extends Check {
	/**
	 * Pending violations per player. Stage two adds to it, stage one turns it into a flag once it
	 * exceeds 1, and it is zeroed after more than 10 s idle.
	 */
	private HashMap<UUID, Integer> fastBreakViolation = new HashMap<>();
	private HashMap<UUID, Long> lastBlockBroken = new HashMap<>();
	/**
	 * Current streak of fast breaks that has not yet turned into a pending violation.
	 */
	private HashMap<UUID, Integer> fastBreaks = new HashMap<>();
	/**
	 * Alternation flag for slow breaks while a streak or pending violations exist. Every second
	 * such break lowers both counters by one.
	 */
	private HashMap<UUID, Boolean> blockBreakHolder = new HashMap<>();
	private HashMap<UUID, Integer> threshold = new HashMap<>();
	private long cancel;
	private boolean slient;
	private double tps;
	@SuppressWarnings("static-access")
	public FastBreak(Bukkit_PelriNex instance) {
		super(CheatType.FastBreak, Config.instance.check.fastbreak.enable);
		if(Config.instance.check.fastbreak.enable == true) {
			this.cancel = Config.instance.check.fastbreak.cancel_threshold;
			this.slient = Config.instance.check.fastbreak.slient;
			this.tps = Config.instance.check.fastbreak.min_tps;
		}
	}

	@Override
	public void onCheck(Event event) {
		if(event instanceof BlockBreakEvent) {
			BlockBreakEvent e = (BlockBreakEvent)event;
			if(e.isCancelled() == true) {
				return;
			}
			final Player p = e.getPlayer();
			if(p.hasPermission("pelrinex.bypass.FastBreak")) {
				return;
			}
			if(ServerStatus.getTPS() < tps) {
				return;
			}
			if(p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE)) {
				final UUID uuid = p.getUniqueId();
				final Block block = e.getBlock();
				//check1 start
				final int violations = 1;
				// Expected break time in ms for this tool and block. A value of 0 disables stage
				// two for this break.
				long timemax = Utilities.getUtils().calcSurvivalFastBreak(p.getItemInHand(), block.getType());
				// A player's first break only seeds the pending count at 0. lastBlockBroken is set
				// at the end of every break, so it exists whenever this else branch runs.
				if(!fastBreakViolation.containsKey(uuid)) {
					fastBreakViolation.put(uuid, 0);
				}else {
					Long math = System.currentTimeMillis() - lastBlockBroken.get(uuid);
					int i = fastBreakViolation.get(uuid).intValue();
					// More than 1 pending violation, with the previous break under 10 s ago, flags
					// Type 1-1. It also resets the timestamp to now, so stage two below measures
					// almost no time for this same break.
					if(i > violations && math < 10000l) {
						lastBlockBroken.put(uuid, System.currentTimeMillis());
						fastBreakViolation.put(uuid, 0);
						if(vl.containsKey(uuid)) {
							vl.put(uuid, vl.get(uuid) + 1);
						}else {
							vl.put(uuid, (long) 1);
						}
						PelriNexAPI.getAPI().addVL(p, CheatType.FastBreak);
						Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.FastBreak));
						Log(p, vl.get(uuid));
						Logger.Log(p, "FastBreak Type:1-1", "Breaking block too fast", vl.get(uuid));
						if(threshold.containsKey(uuid)) {
							if(slient == false && threshold.get(uuid) > cancel) {
								e.setCancelled(true);
							}else {
								threshold.put(uuid, threshold.get(uuid) + 1);
							}
						}else {
							threshold.put(uuid, 1);
						}
					}else if(fastBreakViolation.get(uuid).intValue() > 0 && math > 10000l) {
						// After more than 10 s without a break, pending violations are dropped.
						fastBreakViolation.put(uuid, 0);
					}
				}
				//check2 start
				if(fastBreaks.containsKey(uuid) && lastBlockBroken.containsKey(uuid)) {
					Long math = System.currentTimeMillis() - lastBlockBroken.get(uuid);
					// math is 0 when stage one just reset the timestamp in the same millisecond,
					// and timemax 0 means no limit; in either case this stage is skipped.
					if(math != 0 && timemax != 0) {
						// A fast break grows pending violations if some already exist, otherwise
						// the streak. Example with timemax 300 ms and breaks at 0, 100, 200, 300
						// and 400 ms: at 100 the streak becomes 1; at 200 it becomes 2, which
						// flags Type 1-2 and leaves pending at 1; at 300 pending becomes 2; at 400
						// stage one flags Type 1-1.
						if(math < timemax) {
							if(fastBreakViolation.containsKey(uuid) && fastBreakViolation.get(uuid) > 0) {
								fastBreakViolation.put(uuid, fastBreakViolation.get(uuid) + 1);
							}else {
								fastBreaks.put(uuid, fastBreaks.get(uuid) + 1);
							}
							blockBreakHolder.put(uuid, false);
						}
						// A streak of 2 fast breaks resets the streak and adds one pending
						// violation.
						if(fastBreaks.get(uuid) >= 2 && math < timemax) {
							fastBreaks.put(uuid, 0);
							fastBreakViolation.put(uuid, fastBreakViolation.get(uuid) + 1);
							if(vl.containsKey(uuid)) {
								vl.put(uuid, vl.get(uuid) + 1);
							}else {
								vl.put(uuid, (long) 1);
							}
							PelriNexAPI.getAPI().addVL(p, CheatType.FastBreak);
							Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.FastBreak));
							Log(p, vl.get(uuid));
							Logger.Log(p, "FastBreak Type:1-2", "Breaking block too fast", vl.get(uuid));
							if(threshold.containsKey(uuid)) {
								if(slient == false && threshold.get(uuid) > cancel) {
									e.setCancelled(true);
								}else {
									threshold.put(uuid, threshold.get(uuid) + 1);
								}
							}else {
								threshold.put(uuid, 1);
							}
						}else if(fastBreaks.get(uuid).intValue() >= 2 || fastBreakViolation.get(uuid).intValue() > 0) {
							// On a break that does not flag, with a streak of 2 or more or pending
							// violations above 0, the first such break only sets the holder. The
							// next one lowers the streak by one and pending by one if above zero,
							// then clears the holder.
							if(blockBreakHolder.containsKey(uuid) && blockBreakHolder.get(uuid)) {
								fastBreaks.put(uuid, fastBreaks.get(uuid) - 1);
								if(fastBreakViolation.get(uuid) > 0) {
									fastBreakViolation.put(uuid, fastBreakViolation.get(uuid) - 1);
								}
								blockBreakHolder.put(uuid, false);
							}else {
								blockBreakHolder.put(uuid, true);
							}
						}
					}
				}else {
					if(!lastBlockBroken.containsKey(uuid)) {
						lastBlockBroken.put(uuid, System.currentTimeMillis());
					}
					if(!fastBreaks.containsKey(uuid)) {
						fastBreaks.put(uuid, 0);
					}
				}
				// Every break that reaches this point, flagged or not, becomes the new reference
				// time for the next break's timing.
				lastBlockBroken.put(uuid, System.currentTimeMillis());
			}
		}
	}

	@Override
	public void Log(Player p, long vl) {
		final String checkname = "FastBreak";
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable(){
			public void run(){
				if(Core.getInstance().check.contains(checkname + ".action." + vl)){
					if(Core.getInstance().check.isString(checkname + ".action." + vl)) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						return;
					}
					for(String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
					}
				}
			}
		});
	}
	
}
