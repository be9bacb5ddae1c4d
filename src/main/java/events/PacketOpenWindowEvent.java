/*
 * Bukkit event that carries only the player; both handler getters return the same static list.
 */
package events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Raised when the client says it opens its own inventory.
 */
public class PacketOpenWindowEvent extends Event {

	private static HandlerList handlers = new HandlerList();
	
	private Player p;
	
	public PacketOpenWindowEvent(Player p) {
		this.p = p;
	}
	
	public Player getPlayer() {
		return p;
	}
    
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit finds this static method by reflection when it registers a listener for this event.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
