// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {
	void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);
	void unregisterIncomingPluginChannel(Plugin plugin, String channel);
	void unregisterIncomingPluginChannel(Plugin plugin);
	void registerOutgoingPluginChannel(Plugin plugin, String channel);
	void unregisterOutgoingPluginChannel(Plugin plugin, String channel);
	void unregisterOutgoingPluginChannel(Plugin plugin);
	boolean isIncomingChannelRegistered(Plugin plugin, String channel);
	boolean isOutgoingChannelRegistered(Plugin plugin, String channel);
}
