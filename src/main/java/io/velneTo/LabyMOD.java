/*
 * Listens on the LABYMOD plugin channel when the client-control flag is on, and for each message
 * from a player runs configured commands as the console, with {player} replaced by that player's
 * name. onEnable and onDisable each re-read the flag from Config.instance, so channels registered
 * while it was true are unregistered only if it is still true at disable.
 */
package io.velneTo;

import io.abstracts.ClientControl;
import io.utils.Core;
import io.utils.configuration.Config;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

import xyz.PelriNex.Bukkit_PelriNex;

public class LabyMOD extends ClientControl implements PluginMessageListener{

	@Override
	public void onEnable(Bukkit_PelriNex instance) {
		if(Config.instance.clientcontrol.labymod.enable) {
            instance.getServer().getMessenger().registerIncomingPluginChannel(instance, "LABYMOD", this);
            instance.getServer().getMessenger().registerOutgoingPluginChannel(instance, "LABYMOD");
		}
	}

	@Override
	public void onDisable(Bukkit_PelriNex instance) {
		if(Config.instance.clientcontrol.labymod.enable) {
            instance.getServer().getMessenger().unregisterIncomingPluginChannel(instance, "LABYMOD");
            instance.getServer().getMessenger().unregisterOutgoingPluginChannel(instance, "LABYMOD");
		}
	}

	@Override
	public void onPluginMessageReceived(String channel, Player p, byte[] message) {
		if(channel.equals("LABYMOD")) {
			// The actions value may be a single string or a list, and isString picks the branch.
			// If the key is absent, isString is false and getStringList returns an empty list, so
			// nothing runs. The message bytes are never read.
			if(!Core.getInstance().clientcontrol.isString("LabyMOD.actions")) {
				for(String action : Core.getInstance().clientcontrol.getStringList("LabyMOD.actions")) {
					action = action.replace("{player}", p.getName());
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), action);
				}
			}else {
				String action = Core.getInstance().clientcontrol.getString("LabyMOD.actions");
				action = action.replace("{player}", p.getName());
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), action);
			}
		}
	}
}
