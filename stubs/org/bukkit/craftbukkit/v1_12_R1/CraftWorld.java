// Stand-in of the Minecraft server (CraftBukkit v1_12_R1) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit.v1_12_R1;

import net.minecraft.server.v1_12_R1.WorldServer;

import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.craftbukkit.StandInWorld;

public class CraftWorld extends StandInWorld {
	private final WorldServer handle = new WorldServer(this);

	public CraftWorld(StandInServer server, String name) {
		super(server, name);
	}

	public WorldServer getHandle() {
		return handle;
	}
}
