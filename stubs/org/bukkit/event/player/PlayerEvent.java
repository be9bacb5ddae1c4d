// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
	private final Player player;

	public PlayerEvent(Player player) {
		this(player, false);
	}

	PlayerEvent(Player player, boolean async) {
		super(async);
		this.player = player;
	}

	public Player getPlayer() { return player; }
}
