// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// The 36 slots of a player's inventory; slots 0-8 are the hot bar.
public final class StandInInventory implements PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];
	private int held;

	public synchronized ItemStack getItem(int index) { return slots[index]; }
	public synchronized void setItem(int index, ItemStack item) { slots[index] = item == null || item.getType() == Material.AIR ? null : item; }

	// Takes away, from the slots holding the same type, as many as each stack counts.
	public synchronized HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int toRemove = items[i].getAmount();
			for (int s = 0; s < slots.length && toRemove > 0; s++) {
				if (slots[s] == null || slots[s].getType() != items[i].getType()) continue;
				int take = Math.min(toRemove, slots[s].getAmount());
				toRemove -= take;
				if (take == slots[s].getAmount()) slots[s] = null;
				else slots[s].setAmount(slots[s].getAmount() - take);
			}
			if (toRemove > 0) left.put(i, new ItemStack(items[i].getType(), toRemove));
		}
		return left;
	}

	public synchronized ItemStack getItemInHand() { return slots[held] == null ? new ItemStack(Material.AIR, 0) : slots[held]; }
	public synchronized void setItemInHand(ItemStack stack) { setItem(held, stack); }
}
