// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

// The listeners of one event class, in the order they were registered.
public class HandlerList {
	private static final List<HandlerList> allLists = new CopyOnWriteArrayList<HandlerList>();
	private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<RegisteredListener>();

	public HandlerList() { allLists.add(this); }

	public void register(RegisteredListener listener) { handlers.add(listener); }
	public void unregister(Plugin plugin) { for (RegisteredListener r : handlers) if (r.getPlugin() == plugin) handlers.remove(r); }
	public RegisteredListener[] getRegisteredListeners() { return handlers.toArray(new RegisteredListener[0]); }

	public static void unregisterAll(Plugin plugin) { for (HandlerList h : allLists) h.unregister(plugin); }
}
