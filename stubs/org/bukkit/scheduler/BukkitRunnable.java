// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Keeps the task returned when it first schedules itself through Bukkit's scheduler; scheduling
 * again, or cancelling or reading the id before scheduling, throws IllegalStateException.
 */
public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	public synchronized void cancel() { checkScheduled(); task.cancel(); }
	public synchronized int getTaskId() { checkScheduled(); return task.getTaskId(); }

	public synchronized BukkitTask runTask(Plugin plugin) { checkNotYet(); return task = Bukkit.getScheduler().runTask(plugin, this); }
	public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { checkNotYet(); return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay); }
	public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { checkNotYet(); return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period); }
	public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) { checkNotYet(); return task = Bukkit.getScheduler().runTaskAsynchronously(plugin, this); }
	public synchronized BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) { checkNotYet(); return task = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, this, delay); }
	public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) { checkNotYet(); return task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period); }

	private void checkScheduled() { if (task == null) throw new IllegalStateException("Not scheduled yet"); }
	private void checkNotYet() { if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId()); }
}
