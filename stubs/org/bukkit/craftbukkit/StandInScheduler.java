// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

// Tasks in ticks; sync and async tasks alike run on the ticking thread, in order of due tick and then of scheduling.
final class StandInScheduler implements BukkitScheduler {
	private final StandInServer server;
	private final AtomicInteger ids = new AtomicInteger();
	private final List<Task> tasks = new CopyOnWriteArrayList<Task>();

	StandInScheduler(StandInServer server) {
		this.server = server;
	}

	final class Task implements BukkitTask {
		final int id;
		final Plugin owner;
		final Runnable runnable;
		final long period;
		long next;

		Task(int id, Plugin owner, Runnable runnable, long next, long period) {
			this.id = id; this.owner = owner; this.runnable = runnable; this.next = next; this.period = period;
		}

		public int getTaskId() { return id; }
		public void cancel() { tasks.remove(this); }
	}

	private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
		// Tasks are taken from a plug-in that is not enabled, where Bukkit throws
		// IllegalPluginAccessException.
		if (plugin == null || task == null) throw new IllegalArgumentException("Plugin and task cannot be null");
		Task t = new Task(ids.incrementAndGet(), plugin, task, server.currentTick + Math.max(1L, delay), period == 0L ? 1L : period);
		tasks.add(t);
		return t;
	}

	void mainThreadHeartbeat(long tick) {
		List<Task> due = new ArrayList<Task>();
		for (Task t : tasks) if (t.next <= tick) due.add(t);
		Collections.sort(due, new Comparator<Task>() {
			public int compare(Task a, Task b) { return a.next != b.next ? Long.compare(a.next, b.next) : Integer.compare(a.id, b.id); }
		});
		for (Task t : due) {
			if (!tasks.contains(t)) continue;
			if (t.period > 0) t.next = tick + t.period;
			else tasks.remove(t);
			try {
				t.runnable.run();
			} catch (Throwable e) {
				// Bukkit logs this through the owner's logger at WARNING with the throwable; here
				// the line goes to the console list and the trace to standard output.
				server.log("Task #" + t.id + " for " + t.owner.getName() + " generated an exception");
				e.printStackTrace(System.out);
			}
		}
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0L, -1L); }
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1L); }
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period); }
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0L, -1L); }
	public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1L); }
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period); }

	public void cancelTasks(Plugin plugin) {
		for (Task t : tasks) if (t.owner == plugin) tasks.remove(t);
	}
}
