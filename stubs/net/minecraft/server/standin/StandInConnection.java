// Stand-in of the Minecraft server (NMS, shared by every version) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.standin;

import org.bukkit.craftbukkit.StandInPlayer;

// A joined player's connection: every packet sent on it is recorded as received by that player.
public abstract class StandInConnection {
	private final StandInPlayer player;

	protected StandInConnection(StandInPlayer player) {
		this.player = player;
	}

	public void sendPacket(StandInPacket packet) {
		player.received.add(packet);
	}

	public StandInPlayer getPlayer() {
		return player;
	}
}
