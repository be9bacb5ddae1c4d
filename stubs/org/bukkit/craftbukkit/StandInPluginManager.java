// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

// Each @EventHandler method goes into the HandlerList of its event class (the nearest class that declares getHandlerList).
final class StandInPluginManager implements PluginManager {
	private final StandInServer server;

	StandInPluginManager(StandInServer server) {
		this.server = server;
	}

	/**
	 * Registers even for a plug-in that is not enabled, where Bukkit throws
	 * IllegalPluginAccessException.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		Set<Method> methods = new LinkedHashSet<Method>(Arrays.asList(listener.getClass().getMethods()));
		methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
		for (Method method : methods) {
			if (method.getAnnotation(EventHandler.class) == null || method.isBridge() || method.isSynthetic()) continue;
			Class<?>[] params = method.getParameterTypes();
			if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
				// Throws, where Bukkit logs the invalid handler and skips that method.
				throw new IllegalArgumentException(plugin.getName() + " tried to register an invalid event handler " + method);
			}
			handlerList(params[0]).register(new RegisteredListener(listener, plugin, method));
		}
	}

	private static HandlerList handlerList(Class<?> eventClass) {
		for (Class<?> c = eventClass; c != null && c != Event.class; c = c.getSuperclass()) {
			try {
				Method getter = c.getDeclaredMethod("getHandlerList");
				getter.setAccessible(true);
				return (HandlerList) getter.invoke(null);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("Unable to find handler list for event " + eventClass.getName() + ". Static getHandlerList method required!");
	}

	public void callEvent(Event event) {
		// No check of the event's async flag against the calling thread, which Bukkit makes.
		for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
			listener.callEvent(event);
		}
	}

	public void disablePlugin(Plugin plugin) {
		server.disablePlugin(plugin);
	}
}
