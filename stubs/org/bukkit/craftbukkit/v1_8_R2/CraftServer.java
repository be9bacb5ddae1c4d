// Stand-in of the Minecraft server (CraftBukkit v1_8_R2) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit.v1_8_R2;

import java.util.UUID;

import net.minecraft.server.v1_8_R2.MinecraftServer;

import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer;

public class CraftServer extends StandInServer {
	private final MinecraftServer console = new MinecraftServer(this);

	public MinecraftServer getServer() {
		return console;
	}

	@Override
	protected StandInPlayer createPlayer(String name, UUID id) {
		return new CraftPlayer(this, name, id);
	}

	@Override
	protected StandInWorld createWorld(String name) {
		return new CraftWorld(this, name);
	}
}
