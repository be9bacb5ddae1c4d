// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

// Plug-in channels; a message a client sends on a channel goes to every listener registered for it.
public final class StandInMessenger implements Messenger {
	private static final class Registration {
		final Plugin plugin;
		final String channel;
		final PluginMessageListener listener;

		Registration(Plugin plugin, String channel, PluginMessageListener listener) {
			this.plugin = plugin; this.channel = channel; this.listener = listener;
		}
	}

	private final List<Registration> incoming = new CopyOnWriteArrayList<Registration>();
	private final List<Registration> outgoing = new CopyOnWriteArrayList<Registration>();

	public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
		// Unlike Bukkit's StandardMessenger, this stub checks no channel name and throws on no
		// duplicate registration, so registering twice adds a second entry that receives each
		// message.
		incoming.add(new Registration(plugin, channel, listener));
	}

	public void unregisterIncomingPluginChannel(Plugin plugin, String channel) {
		for (Registration r : incoming) if (r.plugin == plugin && r.channel.equals(channel)) incoming.remove(r);
	}

	public void unregisterIncomingPluginChannel(Plugin plugin) {
		for (Registration r : incoming) if (r.plugin == plugin) incoming.remove(r);
	}

	public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
		if (!isOutgoingChannelRegistered(plugin, channel)) outgoing.add(new Registration(plugin, channel, null));
	}

	public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
		for (Registration r : outgoing) if (r.plugin == plugin && r.channel.equals(channel)) outgoing.remove(r);
	}

	public void unregisterOutgoingPluginChannel(Plugin plugin) {
		for (Registration r : outgoing) if (r.plugin == plugin) outgoing.remove(r);
	}

	public boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
		for (Registration r : incoming) if (r.plugin == plugin && r.channel.equals(channel)) return true;
		return false;
	}

	public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
		for (Registration r : outgoing) if (r.plugin == plugin && r.channel.equals(channel)) return true;
		return false;
	}

	void deliver(Player player, String channel, byte[] message) {
		// Bukkit catches and logs a listener's exception, but this stub lets it escape, which
		// skips the remaining listeners.
		for (Registration r : incoming) if (r.channel.equals(channel)) r.listener.onPluginMessageReceived(channel, player, message);
	}
}
