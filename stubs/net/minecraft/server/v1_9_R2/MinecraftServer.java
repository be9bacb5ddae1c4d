// Stand-in of the Minecraft server (NMS v1_9_R2) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_9_R2;

import net.minecraft.server.standin.StandInMinecraftServer;

import org.bukkit.craftbukkit.StandInServer;

public class MinecraftServer extends StandInMinecraftServer {
	public MinecraftServer(StandInServer server) {
		super(server);
	}
}
