/*
 * Listens for player messages on the WDL|INIT plugin channel when the client-control flag is on,
 * and answers each one by running configured console commands, with {player} replaced by the
 * sender's name. The WDL|CONTROL channel is registered for outgoing use alongside it. Both
 * registrations depend on the flag read from Config.instance at enable and again at disable.
 */
package io.velneTo;

import io.abstracts.ClientControl;
import io.utils.Core;
import io.utils.configuration.Config;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

import xyz.PelriNex.Bukkit_PelriNex;

public class WorldDownLoader extends ClientControl implements PluginMessageListener {

	@Override
	public void onEnable(Bukkit_PelriNex instance) {
		if(Config.instance.clientcontrol.worlddownloader.enable) {
            instance.getServer().getMessenger().registerIncomingPluginChannel(instance, "WDL|INIT", this);
            instance.getServer().getMessenger().registerOutgoingPluginChannel(instance, "WDL|CONTROL");
		}
	}

	@Override
	public void onDisable(Bukkit_PelriNex instance) {
		if(Config.instance.clientcontrol.worlddownloader.enable) {
            instance.getServer().getMessenger().unregisterIncomingPluginChannel(instance, "WDL|INIT");
            instance.getServer().getMessenger().unregisterOutgoingPluginChannel(instance, "WDL|CONTROL");
		}
	}

	@Override
	public void onPluginMessageReceived(String channel, Player p, byte[] message) {
		if(channel.equals("WDL|INIT")) {
			// The commands come from WorldDownLoad.actions, which can be one string or a list;
			// isString picks the branch. If the key is absent, the list branch gets an empty list
			// and runs nothing. Any message on the channel triggers the commands, whatever its
			// bytes.
			if(!Core.getInstance().clientcontrol.isString("WorldDownLoad.actions")) {
				for(String action : Core.getInstance().clientcontrol.getStringList("WorldDownLoad.actions")) {
					action = action.replace("{player}", p.getName());
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), action);
				}
			}else {
				String action = Core.getInstance().clientcontrol.getString("WorldDownLoad.actions");
				action = action.replace("{player}", p.getName());
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), action);
			}
		}
	}
}
