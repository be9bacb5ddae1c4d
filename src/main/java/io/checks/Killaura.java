package io.checks;

import events.Entities;
import events.PacketUseEntityEvent;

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
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

/**
 * Flags hits on an entity that lies behind the attacker. A client only hits what its crosshair
 * points at, so the angle between the way the attacker looks and the way to the target stays
 * small; an aura hits all around.
 */
public class Killaura extends Check {

	private HashMap<UUID, Integer> threshold = new HashMap<>();
	private long cancel;
	private boolean slient;
	private double tps;
	
	public Killaura(Bukkit_PelriNex instance) {
		super(CheatType.Killaura, Config.instance.check.killaura.enable);
		if(Config.instance.check.killaura.enable) {
			this.cancel = Config.instance.check.killaura.cancel_threshold;
			this.slient = Config.instance.check.killaura.slient;
			this.tps = Config.instance.check.killaura.min_tps;
		}
	}

	@Override
	public void onCheck(Event event) {
		if (event instanceof PacketUseEntityEvent) {
			PacketUseEntityEvent e = (PacketUseEntityEvent) event;
			if (e.isCancelled())
				return;
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.Killaura"))
				return;
			if(ServerStatus.getTPS() < tps)
				return;
			if (!p.getGameMode().equals(GameMode.SURVIVAL)
					&& !p.getGameMode().equals(GameMode.ADVENTURE))
				return;
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid))
				return;
			Entity target = Entities.getEntity(e.getEntityID());
			if (target == null || target.getWorld() != p.getWorld())
				return;
			Location loc = p.getLocation();
			// Only the horizontal plane is judged, so looking up or down at a target never counts.
			double dx = target.getLocation().getX() - loc.getX();
			double dz = target.getLocation().getZ() - loc.getZ();
			double dist = Math.sqrt(dx * dx + dz * dz);
			// A target standing (nearly) inside the attacker has no clear direction.
			if (dist < 1.0)
				return;
			// Yaw 0 looks to +z and yaw 90 to -x.
			double lookX = -Math.sin(Math.toRadians(loc.getYaw()));
			double lookZ = Math.cos(Math.toRadians(loc.getYaw()));
			double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, (lookX * dx + lookZ * dz) / dist))));
			if (angle > 90.0) {
				if (vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				} else {
					vl.put(uuid, (long) 1);
				}
				PelriNexAPI.getAPI().addVL(p, CheatType.Killaura);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Killaura));
				Log(p, vl.get(uuid));
				Logger.Log(p, "Killaura", "Hitting an entity behind (" + Math.round(angle) + " degrees)", vl.get(uuid));
				// The first flag stores 1 and later ones add 1. Once the count exceeds cancel,
				// flagged hits are cancelled unless slient is set.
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
    	String checkname = "Killaura";
		// Runs on the main thread. "Killaura.action.<vl>" holds one command or a list, with
		// %player% replaced, run as console.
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
