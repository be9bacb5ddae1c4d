// Stand-in of the Minecraft server (NMS v1_9_R2) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_9_R2;

import org.bukkit.craftbukkit.StandInWorld;

public class WorldServer extends World {
	public WorldServer(StandInWorld world) {
		super(world);
	}
}
