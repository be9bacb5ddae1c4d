/*
 * Reports an attack packet as a player and the target's raw entity id. The event is cancellable,
 * and after dispatch EventListener reads the cancel flag to decide whether the packet is dropped.
 */
package events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PacketUseEntityEvent extends Event implements Cancellable {

	private static HandlerList handlers = new HandlerList();
	
	private Player p;
	/**
	 * This is the raw id from the packet. Entities.getEntity can resolve it, but returns null when
	 * no loaded entity has that id.
	 */
	private int entityid;
	private boolean cancel;
	
	public PacketUseEntityEvent(Player p, int entityid) {
		this.p = p;
		this.entityid = entityid;
		// Each event starts not cancelled, so the packet goes through unless a handler cancels it.
		this.cancel = false;
	}

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
	
	public Player getPlayer() {
		return p;
	}
	
	public int getEntityID() {
		return entityid;
	}
    
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
