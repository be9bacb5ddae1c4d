// Stand-in of the BungeeCord proxy for running the plug-in here: a player connected to the proxy, on a named server.
package net.md_5.bungee;

import static net.md_5.bungee.BungeeCord.unsupported;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.ServerLink;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.score.Scoreboard;

/** Every message sent to the player is kept in {@link #messages} (one component a line) and printed. */
public class StandInPlayer implements ProxiedPlayer
{
	public final List<BaseComponent> messages = new CopyOnWriteArrayList<>();
	private final String name;
	private final UUID uniqueId;
	private Server server;

	StandInPlayer(String name)
	{
		this.name = name;
		// Always the offline-mode UUID derived from the name, whereas the real proxy in online
		// mode uses the account's UUID from login.
		this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override public String getName() { return name; }
	@Override public UUID getUniqueId() { return uniqueId; }
	@Override public String getUUID() { return uniqueId.toString(); }
	@Override public Server getServer() { return server; }

	@Override
	public void connect(final ServerInfo target)
	{
		// Sets the server at once, with no ServerConnectEvent and no real connection, unlike
		// BungeeCord, which connects asynchronously and changes getServer only once the switch
		// succeeds.
		server = new Server()
		{
			@Override public ServerInfo getInfo() { return target; }
			@Override public void sendData(String channel, byte[] data) { throw unsupported(); }
			@Override public InetSocketAddress getAddress() { throw unsupported(); }
			@Override public SocketAddress getSocketAddress() { throw unsupported(); }
			@Override public void disconnect(String reason) { throw unsupported(); }
			@Override public void disconnect(BaseComponent... reason) { throw unsupported(); }
			@Override public void disconnect(BaseComponent reason) { throw unsupported(); }
			@Override public boolean isConnected() { return true; }
			@Override public Unsafe unsafe() { throw unsupported(); }
		};
	}

	@Override
	public void sendMessage(BaseComponent message)
	{
		// Records and prints the message instead of sending it to a client.
		messages.add(message);
		System.out.println("[to " + name + "] " + message.toPlainText()
			+ (message.getClickEvent() == null ? "" : "  [click: " + message.getClickEvent().getValue() + "]"));
	}

	@Override public void sendMessage(BaseComponent... message) { sendMessage(new TextComponent(message)); }
	@Override public void sendMessage(String message) { sendMessage(new TextComponent(message)); }
	@Override public void sendMessages(String... messages) { for(String message : messages) sendMessage(message); }
	/**
	 * Always false here, whereas BungeeCord answers from the permissions given to the player.
	 */
	@Override public boolean hasPermission(String permission) { return false; }

	/**
	 * From here on the methods throw instead of doing what BungeeCord does; isConnected is the
	 * only exception.
	 */
	@Override public String getDisplayName() { throw unsupported(); }
	@Override public void setDisplayName(String name) { throw unsupported(); }
	@Override public void sendMessage(ChatMessageType position, BaseComponent... message) { throw unsupported(); }
	@Override public void sendMessage(ChatMessageType position, BaseComponent message) { throw unsupported(); }
	@Override public void sendMessage(UUID sender, BaseComponent... message) { throw unsupported(); }
	@Override public void sendMessage(UUID sender, BaseComponent message) { throw unsupported(); }
	@Override public void connect(ServerInfo target, ServerConnectEvent.Reason reason) { throw unsupported(); }
	@Override public void connect(ServerInfo target, Callback<Boolean> callback) { throw unsupported(); }
	@Override public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) { throw unsupported(); }
	@Override public void connect(ServerConnectRequest request) { throw unsupported(); }
	@Override public int getPing() { throw unsupported(); }
	@Override public void sendData(String channel, byte[] data) { throw unsupported(); }
	@Override public PendingConnection getPendingConnection() { throw unsupported(); }
	@Override public void chat(String message) { throw unsupported(); }
	@Override public ServerInfo getReconnectServer() { throw unsupported(); }
	@Override public void setReconnectServer(ServerInfo server) { throw unsupported(); }
	@Override public Locale getLocale() { throw unsupported(); }
	@Override public byte getViewDistance() { throw unsupported(); }
	@Override public ChatMode getChatMode() { throw unsupported(); }
	@Override public boolean hasChatColors() { throw unsupported(); }
	@Override public SkinConfiguration getSkinParts() { throw unsupported(); }
	@Override public MainHand getMainHand() { throw unsupported(); }
	@Override public void setTabHeader(BaseComponent header, BaseComponent footer) { throw unsupported(); }
	@Override public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) { throw unsupported(); }
	@Override public void resetTabHeader() { throw unsupported(); }
	@Override public void sendTitle(Title title) { throw unsupported(); }
	@Override public boolean isForgeUser() { throw unsupported(); }
	@Override public Map<String, String> getModList() { throw unsupported(); }
	@Override public Scoreboard getScoreboard() { throw unsupported(); }
	@Override public CompletableFuture<byte[]> retrieveCookie(String cookie) { throw unsupported(); }
	@Override public void storeCookie(String cookie, byte[] data) { throw unsupported(); }
	@Override public void transfer(String host, int port) { throw unsupported(); }
	@Override public String getClientBrand() { throw unsupported(); }
	@Override public void clearDialog() { throw unsupported(); }
	@Override public void showDialog(Dialog dialog) { throw unsupported(); }
	@Override public void sendServerLinks(List<ServerLink> links) { throw unsupported(); }
	@Override public InetSocketAddress getAddress() { throw unsupported(); }
	@Override public SocketAddress getSocketAddress() { throw unsupported(); }
	@Override public void disconnect(String reason) { throw unsupported(); }
	@Override public void disconnect(BaseComponent... reason) { throw unsupported(); }
	@Override public void disconnect(BaseComponent reason) { throw unsupported(); }
	/**
	 * Always true, where BungeeCord reports false once the player has disconnected.
	 */
	@Override public boolean isConnected() { return true; }
	@Override public Unsafe unsafe() { throw unsupported(); }
	@Override public Collection<String> getGroups() { throw unsupported(); }
	@Override public void addGroups(String... groups) { throw unsupported(); }
	@Override public void removeGroups(String... groups) { throw unsupported(); }
	@Override public void setPermission(String permission, boolean value) { throw unsupported(); }
	@Override public Collection<String> getPermissions() { throw unsupported(); }
}
