// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit;

public interface Chunk {
	int getX();
	int getZ();
	World getWorld();
	boolean isLoaded();
}
