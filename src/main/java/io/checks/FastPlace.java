/*
 * Flags a player in survival or adventure whose block placements come less than 50 ms apart. Once
 * the per-player threshold passes cancel, it puts the player into a cancel mode that blocks
 * further fast placements. onCheck applies the guards, then either handles cancel mode or hands
 * the event to Check1, which compares against lastBlockPlace and records the new time. Flags
 * update the inherited vl, the API, the event bus, the commands configured for Log and the log.
 */
package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class FastPlace extends Check {

	/**
	 * Players in cancel mode. They enter only from Check1 and leave after a gap of more than 100
	 * ms.
	 */
	private ArrayList<UUID> setCancel = new ArrayList<>();
	/**
	 * Time of the last placement seen in cancel mode, used only while the player is in setCancel.
	 */
	private HashMap<UUID, Long> cancelTime = new HashMap<>();
	private HashMap<UUID, Long> lastBlockPlace = new HashMap<>();
	private HashMap<UUID, Integer> threshold = new HashMap<>();
	
	private long cancel;
	private boolean slient;
	private double tps;

	public FastPlace(Bukkit_PelriNex instance) {
		super(CheatType.FastPlace, Config.instance.check.fastplace.enable);
		if(Config.instance.check.fastplace.enable) {
			this.cancel = Config.instance.check.fastplace.cancel_threshold;
			this.slient = Config.instance.check.fastplace.slient;
			this.tps = Config.instance.check.fastplace.min_tps;
		}
	}

	@Override
	public void onCheck(Event event) {
		if (event instanceof BlockPlaceEvent) {
			BlockPlaceEvent e = (BlockPlaceEvent) event;
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.FastPlace"))
				return;
			if (!p.getGameMode().equals(GameMode.SURVIVAL)
					&& !p.getGameMode().equals(GameMode.ADVENTURE))
				return;
			if(ServerStatus.getTPS() < tps)
				return;
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid))
				return;
			// Placements here store their time and return before Check1, so they are neither timed
			// nor flagged. One within 100 ms of the stored time is cancelled. A longer gap takes
			// the player out of setCancel and clears the time.
			if (setCancel.contains(uuid)) {
				if (cancelTime.containsKey(uuid)) {
					if (System.currentTimeMillis() - cancelTime.get(uuid) > 100) {
						setCancel.remove(uuid);
						cancelTime.remove(uuid);
						return;
					} else {
						e.setCancelled(true);
					}
				}
				cancelTime.put(uuid, System.currentTimeMillis());
				return;
			}
			// Cancelled or unbuildable placements return before Check1, so they do not update
			// lastBlockPlace.
			if (e.isCancelled() || !e.canBuild())
				return;
			Check1(e, p, uuid);
		}
	}

	@SuppressWarnings("deprecation")
	private void Check1(BlockPlaceEvent e, Player p, UUID uuid) {
		// Two placement intervals less than 50 milliseconds
		if (lastBlockPlace.containsKey(uuid)) {
			// Example: placements at 1000 ms and 1030 ms give 30 < 50 and flag; placements at 1000
			// ms and 1060 ms do not.
			if (System.currentTimeMillis() - lastBlockPlace.get(uuid) < 50L) {
				if (vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				} else {
					vl.put(uuid, (long) 1);
				}
		    	PelriNexAPI.getAPI().addVL(p, CheatType.FastPlace);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.FastPlace));
				Log(p, vl.get(uuid));
				Logger.Log(p, "FastPlace Type:1-1", "Two placement intervals less than 50 milliseconds", vl.get(uuid));
				if (threshold.containsKey(uuid)) {
					// The placement that first crosses the threshold is cancelled, and it also
					// switches the player into setCancel for the placements that follow.
					if(!slient && threshold.get(uuid) > cancel) {
						e.setCancelled(true);
						setCancel.add(uuid);
					} else {
			            threshold.put(uuid, threshold.get(uuid) + 1);
		            }
				} else {
		            threshold.put(uuid, 1);
		        }
			}
		}
		// Stored on every timed placement, flagged or not, so each interval is measured from the
		// placement just before it.
		lastBlockPlace.put(uuid, System.currentTimeMillis());
	}

	@Override
	public void Log(Player p, long vl) {
    	String checkname = "FastPlace";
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
