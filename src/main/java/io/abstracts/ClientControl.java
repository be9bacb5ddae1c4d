/*
 * Base for a client control that Setup starts and stops with the plugin, which also receives
 * plugin-channel messages from players.
 */
package io.abstracts;

import org.bukkit.entity.Player;

import xyz.PelriNex.Bukkit_PelriNex;

public abstract class ClientControl {
	public abstract void onPluginMessageReceived(String channel, Player player, byte[] message);
	public abstract void onEnable(Bukkit_PelriNex instance);
	public abstract void onDisable(Bukkit_PelriNex instance);
}
