// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Only disallow changes the result here; unlike Bukkit, there is no allow or setLoginResult to
 * restore ALLOWED.
 */
public class AsyncPlayerPreLoginEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final String name;
	private final InetAddress ipAddress;
	private final UUID uniqueId;
	private Result result = Result.ALLOWED;
	private String message = "";

	public AsyncPlayerPreLoginEvent(String name, InetAddress ipAddress, UUID uniqueId) {
		super(true);
		this.name = name; this.ipAddress = ipAddress; this.uniqueId = uniqueId;
	}

	public String getName() { return name; }
	public InetAddress getAddress() { return ipAddress; }
	public UUID getUniqueId() { return uniqueId; }
	public Result getLoginResult() { return result; }
	public String getKickMessage() { return message; }
	public void disallow(Result result, String message) { this.result = result; this.message = message; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }

	public enum Result {
		ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER
	}
}
