// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event.vehicle;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Extends Event directly here, while Bukkit's class extends VehicleEvent, so it is not a
 * VehicleEvent.
 */
public class VehicleExitEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final Vehicle vehicle;
	private final LivingEntity exited;
	private boolean cancel;

	public VehicleExitEvent(Vehicle vehicle, LivingEntity exited) {
		this.vehicle = vehicle;
		this.exited = exited;
	}

	public Vehicle getVehicle() { return vehicle; }
	public LivingEntity getExited() { return exited; }
	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
