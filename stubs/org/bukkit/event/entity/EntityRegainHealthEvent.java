// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * RegainReason here lacks some of Bukkit's values, such as ENDER_CRYSTAL and WITHER.
 */
public class EntityRegainHealthEvent extends EntityEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private double amount;
	private final RegainReason regainReason;
	private boolean cancel;

	public EntityRegainHealthEvent(Entity entity, double amount, RegainReason regainReason) {
		super(entity);
		this.amount = amount;
		this.regainReason = regainReason;
	}

	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }
	public RegainReason getRegainReason() { return regainReason; }
	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }

	public enum RegainReason {
		REGEN, SATIATED, EATING, MAGIC, MAGIC_REGEN, CUSTOM
	}
}
