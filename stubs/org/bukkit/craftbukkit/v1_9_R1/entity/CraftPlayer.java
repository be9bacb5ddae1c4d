// Stand-in of the Minecraft server (CraftBukkit v1_9_R1) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit.v1_9_R1.entity;

import java.util.UUID;

import net.minecraft.server.v1_9_R1.EntityPlayer;

import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInServer;

public class CraftPlayer extends StandInPlayer {
	private final EntityPlayer handle;

	public CraftPlayer(StandInServer server, String name, UUID id) {
		super(server, name, id);
		handle = new EntityPlayer(this);
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
