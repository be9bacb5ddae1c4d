// Stand-in of the Minecraft server (NMS, shared by every version) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.standin;

import org.bukkit.craftbukkit.StandInServer;

public abstract class StandInMinecraftServer {
	private final StandInServer server;

	protected StandInMinecraftServer(StandInServer server) {
		this.server = server;
	}

	public StandInServer getServer() {
		return server;
	}
}
