/*
 * Detects hits on entities that are spaced too evenly. Intervals between a player's hits that fall
 * between 5 and 500 ms are gathered ten at a time in Clicks. When ten are stored, the spread
 * between the longest and shortest is compared with the configured max_speed. LastMS holds the
 * previous hit time, ClickTicks carries a pending count and its time from one event to the next,
 * and threshold decides when a flagged hit packet is cancelled. Flags go through the same vl, API,
 * event, Log and logger steps as the other checks.
 */
package io.checks;

import events.PacketUseEntityEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class FightSpeed extends Check {

	private HashMap<UUID, Long> LastMS = new HashMap<UUID, Long>();
	private HashMap<UUID, ArrayList<Long>> Clicks = new HashMap<UUID, ArrayList<Long>>();
	/**
	 * Pending flag count and the time it was last set, stored after every hit that gets past the
	 * interval filter.
	 */
	private HashMap<UUID, Map.Entry<Integer, Long>> ClickTicks = new HashMap<UUID, Map.Entry<Integer, Long>>();
	private HashMap<UUID, Integer> threshold = new HashMap<>();
	
	private long cancel;
	private boolean slient;
	private double tps;
	/**
	 * Spread limit in milliseconds: a window whose intervals differ by less than this counts as
	 * too regular.
	 */
	private long speed;
	
	public FightSpeed(Bukkit_PelriNex instance) {
		super(CheatType.FightSpeed, Config.instance.check.fightspeed.enable);
		if(Config.instance.check.fightspeed.enable) {
			this.cancel = Config.instance.check.fightspeed.cancel_threshold;
			this.slient = Config.instance.check.fightspeed.slient;
			this.tps = Config.instance.check.fightspeed.min_tps;
			this.speed = Config.instance.check.fightspeed.max_speed;
		}
	}

	@Override
	public void onCheck(Event event) {
		if (event instanceof PacketUseEntityEvent) {
			PacketUseEntityEvent e = (PacketUseEntityEvent) event;
			if (e.isCancelled())
				return;
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.FightSpeed"))
				return;
			if(ServerStatus.getTPS() < tps)
				return;
			if (!p.getGameMode().equals(GameMode.SURVIVAL)
					&& !p.getGameMode().equals(GameMode.ADVENTURE))
				return;
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid))
				return;
			int IMCount = 0;
			// With no stored pair, the count starts at 0 and the time at now.
			long IMTime = System.currentTimeMillis();
			if (ClickTicks.containsKey(uuid)) {
				IMCount = ClickTicks.get(uuid).getKey();
				IMTime = ClickTicks.get(uuid).getValue();
			}
			if (LastMS.containsKey(uuid)) {
				long Diff = (System.currentTimeMillis() - LastMS.get(uuid));
				// Ignore intervals over 500ms or under 5ms
				if (Diff > 500 || Diff < 5L) {
					LastMS.put(uuid, System.currentTimeMillis());
					// An out-of-range interval only restarts the timing. It is not added, and
					// ClickTicks stays as it was.
					return;
				}
				if (Clicks.containsKey(uuid)) {
					ArrayList<Long> Clicks_ = Clicks.get(uuid);
					// The hit that finds ten stored intervals evaluates them and drops its own
					// interval, and the next hit starts a new list. So a window is judged once
					// every eleven in-range hits.
					if (Clicks_.size() == 10) {
						Clicks.remove(uuid);
						Collections.sort(Clicks_);
						// Spread between the longest and shortest of the last 10 intervals
						if (Clicks_.get(Clicks_.size() - 1) - Clicks_.get(0) < speed) {
							IMCount += 1;
							IMTime = System.currentTimeMillis();
						}
					} else {
						Clicks_.add(Diff);
						Clicks.put(uuid, Clicks_);
					}
				} else {
					ArrayList<Long> Clicks_ = new ArrayList<>();
					Clicks_.add(Diff);
					Clicks.put(uuid, Clicks_);
				}
			}
			// Drop the count after 5 seconds
			if (ClickTicks.containsKey(uuid)) {
				if (System.currentTimeMillis() - IMTime > 5000) {
					IMCount = 0;
					IMTime = System.currentTimeMillis();
				}
			}
			// The count is cleared before it is stored, so ClickTicks normally holds zero and each
			// full window can flag at most once.
			if (IMCount > 0) {
				IMCount = 0;
				if (vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				} else {
					vl.put(uuid, (long) 1);
				}
	        	PelriNexAPI.getAPI().addVL(p, CheatType.FightSpeed);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.FightSpeed));
				Log(p, vl.get(uuid));
				Logger.Log(p, "FightSpeed", "Hitting too fast", vl.get(uuid));
				if (threshold.containsKey(uuid)) {
					if(!slient && threshold.get(uuid) > cancel) {
						e.setCancelled(true);
					} else {
			            threshold.put(uuid, threshold.get(uuid) + 1);
		            }
				} else {
		            threshold.put(uuid, 1);
		        }
			}
			// Remember this hit
			LastMS.put(uuid, System.currentTimeMillis());
			ClickTicks.put(uuid, new AbstractMap.SimpleEntry<Integer, Long>(IMCount,
					IMTime));
		}
	}

	@Override
	public void Log(Player p, long vl) {
    	String checkname = "FightSpeed";
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
		    	if(Core.getInstance().check.contains(checkname + ".action." + vl)) {
		    		if(Core.getInstance().check.isString(checkname + ".action." + vl)) {
		    			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
		    		} else {
		    			for(String string:Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
		    				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
		    			}
		    		}
		    	}
			}
		});
	}
}
