/*
 * Flags attacks sent while the player's state looks like a faked critical hit. Each
 * PacketUseEntityEvent passes several gates: not cancelled, no bypass permission, TPS not below
 * the configured minimum, survival or adventure mode, and player data present. The attack is then
 * flagged when the player claims not to be on the ground, is not flying, sits at a whole-number Y
 * over a solid non-liquid block, and has no liquid overhead. A flag raises this check's vl map,
 * the API's VL and a PlayerCheatEvent, then runs the configured actions. Once the per-player
 * threshold passes cancel_threshold, later flagged attacks are cancelled unless silent mode is on.
 */
package io.checks;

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
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class Criticals extends Check{
	/**
	 * Counts flags per player and is used only to decide cancelling. Unlike vl it is a plain
	 * HashMap that is never reset.
	 */
	private HashMap<UUID, Integer> threshold = new HashMap<>();
	private long cancel;
	private boolean slient;
	private double tps;
	@SuppressWarnings("static-access")
	public Criticals(Bukkit_PelriNex instance) {
		// cancel, slient and tps are read only when the check is enabled. Otherwise they keep Java
		// defaults, so a min TPS of 0 never blocks a check.
		super(CheatType.Criticals, io.utils.configuration.Config.instance.check.criticals.enable);
		if(Config.instance.check.criticals.enable == true) {
			this.cancel = Config.instance.check.criticals.cancel_threshold;
			this.slient = Config.instance.check.criticals.slient;
			this.tps = Config.instance.check.criticals.min_tps;
		}
	}
	
	@Override
	public void onCheck(Event event) {
		if(event instanceof PacketUseEntityEvent) {
			PacketUseEntityEvent e = (PacketUseEntityEvent)event;
			if(e.isCancelled() == true) {
				return;
			}
			final Player p = e.getPlayer();
			if(p.hasPermission("pelrinex.bypass.Criticals")) {
				return;
			}
			// Checks are skipped while the server runs below the configured min TPS, so lag does
			// not produce flags.
			if(ServerStatus.getTPS() < tps) {
				return;
			}
			if(p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE)) {
				final UUID uuid = p.getUniqueId();
				if(Bukkit_PelriNex.hasData(uuid) == false) {
					return;
				}
				//check
				if(p.getLocation().getBlock().getRelative(BlockFace.DOWN).isLiquid() || p.getLocation().getBlock().getRelative(BlockFace.UP).isLiquid() ||
						p.isOnGround() || p.isFlying() || p.getLocation().getY() % 1 != 0 || 
						p.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().isSolid() == false) {
					return;
				}
				// Reaching here means the player is airborne by their own report while standing at
				// an exact block height on solid ground, which this check treats as an incorrect
				// jump.
				if(vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				}else {
					vl.put(uuid, (long) 1);
				}
				PelriNexAPI.getAPI().addVL(p, CheatType.Criticals);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Criticals));
				Log(p, vl.get(uuid));
				Logger.Log(p, "Criticals", "Incorrect jump", vl.get(uuid));
				// The first flag stores 1 and does not cancel. With cancel = 3 the count goes 1,
				// 2, 3, 4, so the fifth flag sees 4 > 3 and cancels. From then on the count stops
				// growing, and every later flag cancels. In silent mode the count keeps rising and
				// nothing is cancelled.
				if(threshold.containsKey(uuid)) {
					if(slient == false && threshold.get(uuid) > cancel) {
						e.setCancelled(true);
						return;
					}else {
						threshold.put(uuid, threshold.get(uuid) + 1);
					}
				}else {
					threshold.put(uuid, 1);
				}
			}
		}
	}

	@Override
	public void Log(Player p, long vl) {
		final String checkname = "Criticals";
		// The action lookup and dispatch are moved onto the main server thread because this check
		// can be reached off it. Only a config key equal to the exact new VL, such as
		// Criticals.action.5, fires. A string value runs one console command, and a list runs each
		// entry, with %player% replaced by the name.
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
