/*
 * Flags a player in survival or adventure whenever a move event has a start or end pitch outside
 * -90 to 90 degrees, the range the normal view can reach. Each such move raises the inherited vl,
 * notifies the API and the event bus, runs the configured actions through Log and writes to the
 * log. The per-player threshold then decides when the move itself is cancelled. Cancelled moves,
 * players with the bypass permission or without data, and server TPS below the configured minimum
 * are all skipped.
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
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class HeadLess extends Check{

	/**
	 * Flag count per player. Once it exceeds cancel, every further bad move is cancelled unless
	 * slient is set.
	 */
	private HashMap<UUID, Integer> threshold = new HashMap<>();
	private long cancel;
	private boolean slient;
	private double tps;
	
	public HeadLess(Bukkit_PelriNex instance) {
		super(CheatType.HeadLess, Config.instance.check.headless.enable);
		if(Config.instance.check.headless.enable) {
			this.cancel = Config.instance.check.headless.cancel_threshold;
			this.slient = Config.instance.check.headless.slient;
			this.tps = Config.instance.check.headless.min_tps;
		}
	}

	@Override
	public void onCheck(Event event) {
		if (event instanceof PlayerMoveEvent) {
			PlayerMoveEvent e = (PlayerMoveEvent) event;
			if (e.isCancelled())
				return;
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.HeadLess"))
				return;
			if(ServerStatus.getTPS() < tps)
				return;
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid))
				return;
			if (!p.getGameMode().equals(GameMode.SURVIVAL)
					&& !p.getGameMode().equals(GameMode.ADVENTURE))
				return;
			Location from = e.getFrom();
			Location to = e.getTo();
			// Exactly 90 or -90 is allowed, while a pitch of 90.5 on either location flags.
			if (from.getPitch() > 90 || from.getPitch() < -90 || to.getPitch() > 90
					|| to.getPitch() < -90) {
				if (vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				} else {
					vl.put(uuid, (long) 1);
				}
				PelriNexAPI.getAPI().addVL(p, CheatType.HeadLess);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.HeadLess));
				Log(p, vl.get(uuid));
				Logger.Log(p, "HeadLess", "Invalid head movement", vl.get(uuid));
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
		}
	}

	@Override
	public void Log(Player p, long vl) {
    	String checkname = "HeadLess";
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
