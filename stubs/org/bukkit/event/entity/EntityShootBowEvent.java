// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Ignores the bow and projectile given; unlike Bukkit, it offers no getBow or getProjectile.
 */
public class EntityShootBowEvent extends EntityEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final float force;
	private boolean cancel;

	public EntityShootBowEvent(LivingEntity entity, ItemStack bow, Entity projectile, float force) {
		super(entity);
		this.force = force;
	}

	public float getForce() { return force; }
	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
	@Override
	public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
}
