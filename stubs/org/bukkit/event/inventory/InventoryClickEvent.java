// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;

/**
 * The slot number is dropped, so unlike Bukkit there is no getSlot or inventory view.
 */
public class InventoryClickEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final HumanEntity whoClicked;
	private final SlotType slotType;
	private boolean cancel;

	public InventoryClickEvent(HumanEntity whoClicked, SlotType slotType, int slot) {
		this.whoClicked = whoClicked;
		this.slotType = slotType;
	}

	public HumanEntity getWhoClicked() { return whoClicked; }
	public SlotType getSlotType() { return slotType; }
	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
