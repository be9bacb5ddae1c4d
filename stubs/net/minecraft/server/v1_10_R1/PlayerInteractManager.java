// Stand-in of the Minecraft server (NMS v1_10_R1) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_10_R1;

public class PlayerInteractManager {
	public final World world;

	public PlayerInteractManager(World world) {
		this.world = world;
	}
}
