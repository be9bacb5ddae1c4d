// Stand-in of the Minecraft server (NMS, shared by every version) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.standin;

import org.bukkit.Material;

// The server's copy of a Bukkit item stack.
public abstract class StandInItemStack {
	private final Material type;
	private final int amount;

	protected StandInItemStack(org.bukkit.inventory.ItemStack item) {
		this.type = item == null ? Material.AIR : item.getType();
		this.amount = item == null ? 0 : item.getAmount();
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return amount + " " + type;
	}
}
