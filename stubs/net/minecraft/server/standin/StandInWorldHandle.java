// Stand-in of the Minecraft server (NMS, shared by every version) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.standin;

import org.bukkit.craftbukkit.StandInWorld;

// The server's side of a Bukkit world.
public abstract class StandInWorldHandle {
	private final StandInWorld world;

	protected StandInWorldHandle(StandInWorld world) {
		this.world = world;
	}

	public StandInWorld getWorld() {
		return world;
	}
}
