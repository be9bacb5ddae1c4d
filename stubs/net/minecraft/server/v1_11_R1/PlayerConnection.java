// Stand-in of the Minecraft server (NMS v1_11_R1) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_11_R1;

import net.minecraft.server.standin.StandInConnection;

import org.bukkit.craftbukkit.StandInPlayer;

public class PlayerConnection extends StandInConnection {
	public PlayerConnection(StandInPlayer player) {
		super(player);
	}
}
