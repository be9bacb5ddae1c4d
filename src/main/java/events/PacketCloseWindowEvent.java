/*
 * Bukkit event that carries only the player, with one static handler list shared by every
 * instance.
 */
package events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Raised when the client closes a window.
 */
public class PacketCloseWindowEvent extends Event {

	private static HandlerList handlers = new HandlerList();
	
	private Player p;
	
	public PacketCloseWindowEvent(Player p) {
		this.p = p;
	}
	
	public Player getPlayer() {
		return p;
	}
    
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit looks up this static method by name when a listener registers for the event.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
