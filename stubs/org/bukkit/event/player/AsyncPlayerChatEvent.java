// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit, there is no setMessage, setFormat or getRecipients; message and format stay as
 * given.
 */
public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private String message;
	private String format;
	private boolean cancel;

	public AsyncPlayerChatEvent(boolean async, Player who, String message, String format) {
		super(who, async);
		this.message = message;
		this.format = format;
	}

	public String getMessage() { return message; }
	public String getFormat() { return format; }
	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
