// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final Block placed;
	private final Block against;
	private final ItemStack itemInHand;
	private final Player player;
	private boolean canBuild;
	private boolean cancel;

	public BlockPlaceEvent(Block placed, Block against, ItemStack itemInHand, Player player, boolean canBuild) {
		this.placed = placed;
		this.against = against;
		this.itemInHand = itemInHand;
		this.player = player;
		this.canBuild = canBuild;
	}

	public Block getBlockPlaced() { return placed; }
	public Block getBlockAgainst() { return against; }
	public ItemStack getItemInHand() { return itemInHand; }
	public Player getPlayer() { return player; }
	/**
	 * This stub offers no way to change the flag after construction, unlike Bukkit, whose setBuild
	 * sets it.
	 */
	public boolean canBuild() { return canBuild; }
	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
	public Block getBlock() { return placed; }
}
