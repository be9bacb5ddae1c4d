// Stand-in of the Minecraft server (CraftBukkit v1_9_R1) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R1.inventory;

import net.minecraft.server.v1_9_R1.ItemStack;

public final class CraftItemStack {
	private CraftItemStack() {
	}

	public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
		return new ItemStack(item);
	}
}
