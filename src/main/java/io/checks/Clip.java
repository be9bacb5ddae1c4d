package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.data.PlayerData;
import io.utils.server.Logger;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

/**
 * Flags a single move whose path from the old to the new location runs through a full solid
 * block, as a client does that skips through floors or walls in one step.
 */
public class Clip extends Check {

	private HashMap<UUID, Integer> threshold = new HashMap<>();
	private long cancel;
	private boolean slient;
	
	public Clip(Bukkit_PelriNex instance) {
		super(CheatType.Clip, Config.instance.check.clip.enable);
		if(Config.instance.check.clip.enable) {
			this.cancel = Config.instance.check.clip.cancel_threshold;
			this.slient = Config.instance.check.clip.slient;
		}
	}

	@Override
	public void onCheck(Event event) {
		// A teleport is also a move event, but it may legally pass through anything.
		if (event instanceof PlayerMoveEvent && !(event instanceof PlayerTeleportEvent)) {
			PlayerMoveEvent e = (PlayerMoveEvent) event;
			if (e.isCancelled())
				return;
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.Clip"))
				return;
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid))
				return;
			if (!p.getGameMode().equals(GameMode.SURVIVAL)
					&& !p.getGameMode().equals(GameMode.ADVENTURE))
				return;
			if (p.isInsideVehicle())
				return;
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			if (Math.abs(System.currentTimeMillis() - data.getLastTeleport()) < 80L)
				return;
			Location from = e.getFrom();
			Location to = e.getTo();
			if (from.getWorld() != to.getWorld())
				return;
			double dx = to.getX() - from.getX();
			double dy = to.getY() - from.getY();
			double dz = to.getZ() - from.getZ();
			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// Moves under 0.1 block are left to Phase.
			if (distance < 0.1)
				return;
			// The body is probed at 0.5 and 1.5 above the feet, so the block stood on and partial
			// blocks the feet stand in are never reached. Blocks the body already filled at the
			// start (sand fallen on the player) do not count.
			Block fromBody = from.clone().add(0, 0.5, 0).getBlock();
			Block fromHead = from.clone().add(0, 1.5, 0).getBlock();
			// Steps of at most 0.2 block along the move, ending at the new location.
			int steps = (int) Math.ceil(distance / 0.2);
			boolean clipped = false;
			for (int i = 1; i <= steps && !clipped; i++) {
				double t = (double) i / steps;
				Location point = from.clone().add(dx * t, dy * t, dz * t);
				Block body = point.clone().add(0, 0.5, 0).getBlock();
				Block head = point.clone().add(0, 1.5, 0).getBlock();
				if ((isFull(body) && !isSame(body, fromBody) && !isSame(body, fromHead))
						|| (isFull(head) && !isSame(head, fromBody) && !isSame(head, fromHead))) {
					clipped = true;
				}
			}
			if (clipped) {
				if (vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				} else {
					vl.put(uuid, (long) 1);
				}
				PelriNexAPI.getAPI().addVL(p, CheatType.Clip);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Clip));
				Log(p, vl.get(uuid));
				Logger.Log(p, "Clip", "Passing through solid blocks", vl.get(uuid));
				// The first flag stores 1 and later ones add 1. Once the count exceeds cancel,
				// flagged moves are cancelled unless slient is set.
				if (threshold.containsKey(uuid)) {
					if(!slient && threshold.get(uuid) > cancel) {
						// A cancelled move event leaves the player at the from location.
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

	/**
	 * Only solid full cubes count; slabs, stairs, doors, panes, plates and the like are not
	 * occluding and a player may stand in them.
	 */
	private boolean isFull(Block block) {
		Material type = block.getType();
		return type.isSolid() && type.isOccluding();
	}

	private boolean isSame(Block a, Block b) {
		return a.getX() == b.getX() && a.getY() == b.getY() && a.getZ() == b.getZ();
	}

	@Override
	public void Log(Player p, long vl) {
    	String checkname = "Clip";
		// Runs on the main thread. "Clip.action.<vl>" holds one command or a list, with %player%
		// replaced, run as console.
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
