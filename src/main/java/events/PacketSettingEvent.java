/*
 * Carries a player together with the raw settings packet that player sent, leaving handlers to
 * read the fields they need.
 */
package events;

import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PacketSettingEvent extends Event {

	/**
	 * This static list is shared by all instances, as Bukkit requires for event registration.
	 */
	private static HandlerList handlers = new HandlerList();
	
	private Player p;
	private PacketContainer packet;
	
	public PacketSettingEvent(Player p, PacketContainer packet) {
		this.p = p;
		this.packet = packet;
	}
	
	public Player getPlayer() {
		return p;
	}
	
	public PacketContainer getPacket() {
		return packet;
	}
    
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
