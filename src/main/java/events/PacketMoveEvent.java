package events;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Raised for every position or look packet, before the server applies it. from is where the
 * server has the player, to is where the packet puts them.
 */
public class PacketMoveEvent extends Event {

	private static HandlerList handlers = new HandlerList();
	
	private Player p;
	private Location from;
	private Location to;
	
	public PacketMoveEvent(Player p, Location from, Location to) {
		this.p = p;
		this.from = from;
		this.to = to;
	}

	public Player getPlayer() {
		return p;
	}
	
	public Location getFrom() {
		return from;
	}
	
	public Location getTo() {
		return to;
	}
    
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
