// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event;

public abstract class Event {

	public Event() { this(false); }
	public Event(boolean isAsync) { }

	public abstract HandlerList getHandlers();

	public String getEventName() { return getClass().getSimpleName(); }
}
