// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

// One @EventHandler method of a listener; it is handed only events of its parameter's type.
public class RegisteredListener {
	private final Listener listener;
	private final Plugin plugin;
	private final Method method;

	public RegisteredListener(Listener listener, Plugin plugin, Method method) {
		this.listener = listener; this.plugin = plugin; this.method = method;
		method.setAccessible(true);
	}

	public Plugin getPlugin() { return plugin; }

	public void callEvent(Event event) {
		if (!method.getParameterTypes()[0].isInstance(event)) return;
		try {
			method.invoke(listener, event);
		} catch (InvocationTargetException e) {
			plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + plugin.getName(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
