/*
 * Carries a flagged player and cheat category as a cancellable Bukkit event, which starts
 * uncancelled and can be cancelled by listeners.
 */
package xyz.PelriNex.api;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerCheatEvent
extends Event
implements Cancellable
{
	/**
	 * Bukkit needs both getHandlers and the static getHandlerList, so both return this one shared
	 * list.
	 */
	private static HandlerList handlers = new HandlerList();
	
	private Player p;
	private CheatType type;
	private boolean cancel;
	
	public PlayerCheatEvent(Player p, CheatType type)
	{
		this.p = p;
		this.type = type;
		this.cancel = false;
	}
	
	public Player getPlayer()
	{
		return p;
	}
	
	public CheatType getType()
	{
		return type;
	}
	
	public boolean isCancelled()
	{
		return cancel;
	}
	
	public void setCancelled(boolean b)
	{
		cancel = b;
	}
	
	public HandlerList getHandlers()
	{
		return handlers;
	}
	
	public static HandlerList getHandlerList()
	{
		return handlers;
	}
}
