package io.utils.server;

import io.utils.Core;

import org.bukkit.entity.Player;

import xyz.PelriNex.Bukkit_PelriNex;

/**
 * Server health as the checks see it. The ticks per second are measured by a task that runs on
 * every server tick, started on the first getTPS call of each plug-in instance.
 */
public class ServerStatus {
	
	/**
	 * Gaps in microseconds between the last 20 ticks. A gap counts at most one second, so a server that was
	 * idle, rather than slow, reads well again within a second.
	 */
	private static long[] gaps = new long[20];
	private static int measured;
	private static long lastTick;
	private static volatile double tps = 20.0D;
	private static Bukkit_PelriNex plugin;
	
	/**
	 * 20 until ticks have been measured. Above 20 when ticks come faster than real time.
	 */
	public static double getTPS() {
		start();
		return tps;
	}
	
	private static synchronized void start() {
		final Bukkit_PelriNex instance = Core.getInstance();
		if(instance == null || instance == plugin) return;
		plugin = instance;
		measured = 0;
		lastTick = 0L;
		tps = 20.0D;
		instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
			@Override
			public void run() {
				tick(instance);
			}
		}, 1L, 1L);
	}
	
	private static synchronized void tick(Bukkit_PelriNex instance) {
		if(instance != plugin) return;
		long now = System.nanoTime() / 1000L;
		if(lastTick != 0L) {
			gaps[measured % gaps.length] = Math.min(now - lastTick, 1000000L);
			measured++;
			long sum = 0L;
			int count = Math.min(measured, gaps.length);
			for(int i = 0; i < count; i++) {
				sum += gaps[i];
			}
			if(sum > 0L) {
				tps = count * 1000000.0D / sum;
			}
		}
		lastTick = now;
	}
	
	/**
	 * The ping the server keeps for the player, read from the NMS player's ping field.
	 */
	public static int getPing(Player p) throws Exception {
		Object handle = p.getClass().getMethod("getHandle").invoke(p);
		return handle.getClass().getField("ping").getInt(handle);
	}
}
