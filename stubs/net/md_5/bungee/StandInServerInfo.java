// Stand-in of the BungeeCord proxy for running the plug-in here: a server behind the proxy, known by its name.
package net.md_5.bungee;

import static net.md_5.bungee.BungeeCord.unsupported;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class StandInServerInfo implements ServerInfo
{
	private final String name;

	StandInServerInfo(String name)
	{
		this.name = name;
	}

	@Override public String getName() { return name; }

	/**
	 * Only the name is kept and every other method throws, whereas BungeeCord's server info
	 * answers with the configured address, MOTD and players.
	 */
	@Override public InetSocketAddress getAddress() { throw unsupported(); }
	@Override public SocketAddress getSocketAddress() { throw unsupported(); }
	@Override public Collection<ProxiedPlayer> getPlayers() { throw unsupported(); }
	@Override public String getMotd() { throw unsupported(); }
	@Override public boolean isRestricted() { throw unsupported(); }
	@Override public String getPermission() { throw unsupported(); }
	@Override public boolean canAccess(CommandSender sender) { throw unsupported(); }
	@Override public void sendData(String channel, byte[] data) { throw unsupported(); }
	@Override public boolean sendData(String channel, byte[] data, boolean queue) { throw unsupported(); }
	@Override public void ping(Callback<ServerPing> callback) { throw unsupported(); }
}
