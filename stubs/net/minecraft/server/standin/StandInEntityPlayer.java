// Stand-in of the Minecraft server (NMS, shared by every version) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.standin;

import com.mojang.authlib.GameProfile;

import org.bukkit.craftbukkit.StandInPlayer;

// A player entity: a fake one made by the plug-in, or the handle of a joined player (same id).
public abstract class StandInEntityPlayer extends StandInEntity {
	private final StandInPlayer player;

	protected StandInEntityPlayer(StandInWorldHandle world, GameProfile profile) {
		super(world);
		this.player = null;
	}

	protected StandInEntityPlayer(StandInPlayer player) {
		super(player.getEntityId(), null);
		this.player = player;
	}

	// The joined player this entity is the handle of; null for a fake player.
	public StandInPlayer getPlayer() {
		return player;
	}
}
