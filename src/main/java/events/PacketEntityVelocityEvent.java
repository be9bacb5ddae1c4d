/*
 * Carries the velocity the server sends to a player, scaled from raw packet integers into floats
 * when the event is built.
 */
package events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PacketEntityVelocityEvent extends Event {

	/**
	 * One static handler list serves every instance. Bukkit reads it through both getHandlers and
	 * getHandlerList.
	 */
	private static HandlerList handlers = new HandlerList();
	
	private Player p;
	private float x;
	private float y;
	private float z;
	
	public PacketEntityVelocityEvent(Player p, int x, int y, int z) {
		this.p = p;
		// The division is done in float, so nothing is truncated. For example, a raw value of 4000
		// becomes 0.5F and a raw value of -800 becomes -0.1F.
		this.x = x/8000.0F;
		this.y = y/8000.0F;
		this.z = z/8000.0F;
	}
	
	public Player getPlayer() {
		return p;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public float getZ() {
		return z;
	}
    
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
