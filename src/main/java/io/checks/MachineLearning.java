package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

/**
 * Gathers each player's moves and, every delay ticks, compares their averages with the loaded
 * samples (legit play) and patterns (cheating). The features, in this order, are the mean
 * horizontal distance per move, the mean yaw change and the mean pitch change in degrees. Every
 * list entry of the samples or patterns file with three numbers is one such vector; other entries
 * (like "version") are skipped. A player is flagged when the nearest pattern lies closer than the
 * nearest sample. Without both files (offline mode), or without a vector in either, nothing is
 * flagged.
 */
public class MachineLearning extends Check {

	/**
	 * Windows with fewer moves than this are not judged.
	 */
	private static final int MIN_MOVES = 10;

	/**
	 * Per player: moves, then the sums of the three features.
	 */
	private HashMap<UUID, double[]> features = new HashMap<>();
	
	public MachineLearning(Bukkit_PelriNex instance) {
		super(CheatType.MachineLearning, Config.instance.check.machinelearning.enable);
		if(Config.instance.check.machinelearning.enable) {
			long delay = Math.max(1L, Config.instance.check.machinelearning.delay);
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					Compare();
				}
			}, delay, delay);
		}
	}

	@Override
	public void onCheck(Event event) {
		if (event instanceof PlayerMoveEvent && !(event instanceof PlayerTeleportEvent)) {
			PlayerMoveEvent e = (PlayerMoveEvent) event;
			if (e.isCancelled())
				return;
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.MachineLearning"))
				return;
			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid))
				return;
			if (!p.getGameMode().equals(GameMode.SURVIVAL)
					&& !p.getGameMode().equals(GameMode.ADVENTURE))
				return;
			Location from = e.getFrom();
			Location to = e.getTo();
			if (from.getWorld() != to.getWorld())
				return;
			double dx = to.getX() - from.getX();
			double dz = to.getZ() - from.getZ();
			// The yaw change is taken the short way round, 0 to 180.
			double yaw = Math.abs(to.getYaw() - from.getYaw()) % 360.0;
			if (yaw > 180.0) {
				yaw = 360.0 - yaw;
			}
			double[] sums = features.get(uuid);
			if (sums == null) {
				sums = new double[4];
				features.put(uuid, sums);
			}
			sums[0] += 1;
			sums[1] += Math.sqrt(dx * dx + dz * dz);
			sums[2] += yaw;
			sums[3] += Math.abs(to.getPitch() - from.getPitch());
		}
	}

	private void Compare() {
		FileConfiguration samples = Core.getInstance().samples;
		FileConfiguration patterns = Core.getInstance().patterns;
		for (Player p : Bukkit.getOnlinePlayers()) {
			UUID uuid = p.getUniqueId();
			double[] sums = features.get(uuid);
			if (sums == null || sums[0] < MIN_MOVES || samples == null || patterns == null)
				continue;
			double[] vector = new double[] { sums[1] / sums[0], sums[2] / sums[0], sums[3] / sums[0] };
			double legit = Nearest(samples, vector);
			double cheat = Nearest(patterns, vector);
			if (legit != Double.MAX_VALUE && cheat < legit) {
				if (vl.containsKey(uuid)) {
					vl.put(uuid, vl.get(uuid) + 1);
				} else {
					vl.put(uuid, (long) 1);
				}
				PelriNexAPI.getAPI().addVL(p, CheatType.MachineLearning);
				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.MachineLearning));
				Log(p, vl.get(uuid));
				Logger.Log(p, "MachineLearning", "Movement matches a cheat pattern", vl.get(uuid));
			}
		}
		// Each window starts empty, and players who left are dropped.
		features.clear();
	}

	/**
	 * Distance from the vector to the closest three-number list entry of the file, or the largest
	 * double when there is none.
	 */
	private double Nearest(FileConfiguration file, double[] vector) {
		double nearest = Double.MAX_VALUE;
		for (String key : file.getKeys(false)) {
			List<Double> entry = file.getDoubleList(key);
			if (entry.size() != vector.length)
				continue;
			double sum = 0;
			for (int i = 0; i < vector.length; i++) {
				sum += (entry.get(i) - vector[i]) * (entry.get(i) - vector[i]);
			}
			nearest = Math.min(nearest, Math.sqrt(sum));
		}
		return nearest;
	}

	@Override
	public void Log(Player p, long vl) {
    	String checkname = "MachineLearning";
		// Runs on the main thread. "MachineLearning.action.<vl>" holds one command or a list, with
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
