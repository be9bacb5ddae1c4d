// Stand-in of the BungeeCord proxy for running the plug-in here: only what the plug-in and the real API call.
package net.md_5.bungee;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;

import org.yaml.snakeyaml.Yaml;

/**
 * The proxy: one per JVM (ProxyServer.setInstance allows one); {@link #start(File)} loads the plug-in named by
 * bungee.yml on the class path with data folder root/plugins/NAME, {@link #stop()} disables it.
 */
public class BungeeCord extends ProxyServer
{
	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager;
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	private ConsoleCommandSender console;
	private File pluginsFolder;
	private Plugin plugin;

	private BungeeCord()
	{
		ProxyServer.setInstance(this);
		pluginManager = new PluginManager(this);
	}

	public static BungeeCord getInstance()
	{
		return (BungeeCord) ProxyServer.getInstance();
	}

	public static BungeeCord start(File root) throws Exception
	{
		BungeeCord proxy = getInstance() != null ? getInstance() : new BungeeCord();
		proxy.console = new ConsoleCommandSender();
		proxy.pluginsFolder = new File(root, "plugins");
		proxy.pluginsFolder.mkdirs();
		proxy.loadPlugin();
		return proxy;
	}

	/*
	 * The real PluginManager.loadPlugins loads a plug-in jar through its own class loader, which the Plugin()
	 * constructor demands; here the plug-in sits on the class path, so the instance is made without that
	 * constructor and given its proxy and description through Plugin.init, as that class loader would.
	 */
	private void loadPlugin() throws Exception
	{
		PluginDescription description;
		try(InputStream in = getClass().getClassLoader().getResourceAsStream("bungee.yml"))
		{
			description = new Yaml().loadAs(in, PluginDescription.class);
		}
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object allocator = unsafe.get(null);
		Class<?> main = Class.forName(description.getMain());
		// allocateInstance runs no constructor at all, so field initializers of the main class are
		// skipped. A plug-in loaded by the real proxy does have its constructor run.
		plugin = (Plugin) allocator.getClass().getMethod("allocateInstance", Class.class).invoke(allocator, main);
		Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
		init.setAccessible(true);
		init.invoke(plugin, this, description);
		plugin.onLoad();
		plugin.onEnable();
		logger.info("Enabled plugin " + description.getName() + " version " + description.getVersion());
	}

	@Override
	public void stop()
	{
		// Disables only this one plug-in and clears the maps. The real proxy's stop disconnects
		// players, disables every plug-in and ends the process.
		if(plugin != null)
		{
			plugin.onDisable();
			pluginManager.unregisterCommands(plugin);
			plugin = null;
		}
		players.clear();
		servers.clear();
	}

	/** A typed console line: a proxy command. */
	public void command(String line)
	{
		if(!pluginManager.dispatchCommand(console, line))
		{
			console.sendMessage("Command not found");
		}
	}

	/** A stand-in player connects to the named server (or moves there). */
	public StandInPlayer join(String name, String server)
	{
		StandInPlayer player = (StandInPlayer) getPlayer(name);
		if(player == null)
		{
			player = new StandInPlayer(name);
			players.put(name.toLowerCase(Locale.ROOT), player);
		}
		ServerInfo info = servers.get(server);
		if(info == null)
		{
			info = new StandInServerInfo(server);
			servers.put(server, info);
		}
		player.connect(info);
		return player;
	}

	/** A chat line of a player: a text starting with / is a command, proxy commands are run here. */
	public void chat(ProxiedPlayer player, String text)
	{
		if(!text.startsWith("/") || !pluginManager.dispatchCommand(player, text.substring(1)))
		{
			// A line that is not run as a proxy command is only logged here. The real proxy
			// forwards such chat to the player's server.
			logger.info("<" + player.getName() + "> " + text + " (to server " + player.getServer().getInfo().getName() + ")");
		}
	}

	@Override public String getName() { return "BungeeCord"; }
	/**
	 * Gives a fixed version string, where the real proxy reports its own build.
	 */
	@Override public String getVersion() { return "stand-in"; }
	/**
	 * Returns the key unchanged and ignores the arguments. The real proxy looks the key up in its
	 * messages and formats it with them.
	 */
	@Override public String getTranslation(String name, Object... args) { return name; }
	@Override public Logger getLogger() { return logger; }
	@Override public Collection<ProxiedPlayer> getPlayers() { return Collections.unmodifiableCollection(new ArrayList<>(players.values())); }
	@Override public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
	@Override public ProxiedPlayer getPlayer(UUID uuid)
	{
		for(ProxiedPlayer player : players.values())
		{
			if(player.getUniqueId().equals(uuid))
			{
				return player;
			}
		}
		return null;
	}
	@Override public Map<String, ServerInfo> getServers() { return Collections.unmodifiableMap(servers); }
	@Override public ServerInfo getServerInfo(String name) { return servers.get(name); }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public CommandSender getConsole() { return console; }
	@Override public File getPluginsFolder() { return pluginsFolder; }
	@Override public int getOnlineCount() { return players.size(); }
	@Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	@Override public ProxyConfig getConfig() { return CONFIG; }

	/**
	 * These methods throw UnsupportedOperationException, where the real proxy implements them. A
	 * plug-in that calls one, such as getScheduler, fails here.
	 */
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
	@Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
	/**
	 * The reason is ignored. The real proxy sends it to the players it disconnects.
	 */
	@Override public void stop(String reason) { stop(); }
	@Override public void registerChannel(String channel) { throw unsupported(); }
	@Override public void unregisterChannel(String channel) { throw unsupported(); }
	@Override public Collection<String> getChannels() { throw unsupported(); }
	@Override public String getGameVersion() { throw unsupported(); }
	@Override public int getProtocolVersion() { throw unsupported(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unsupported(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unsupported(); }
	@Override public TaskScheduler getScheduler() { throw unsupported(); }
	@Override public void broadcast(String message) { throw unsupported(); }
	@Override public void broadcast(BaseComponent... message) { throw unsupported(); }
	@Override public void broadcast(BaseComponent message) { throw unsupported(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw unsupported(); }
	@Override public Title createTitle() { throw unsupported(); }
	@Override public ProxyServer.Unsafe unsafe() { throw unsupported(); }

	public static UnsupportedOperationException unsupported()
	{
		return new UnsupportedOperationException("not in the stand-in proxy");
	}

	/** The proxy's settings as the real PluginManager reads them (log_commands off). */
	private static final ProxyConfig CONFIG = new ProxyConfig()
	{
		@Override public boolean isLogCommands() { return false; }
		@Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
		@Override public int getTimeout() { throw unsupported(); }
		@Override public String getUuid() { throw unsupported(); }
		@Override public Collection<net.md_5.bungee.api.config.ListenerInfo> getListeners() { throw unsupported(); }
		@Override public Map<String, ServerInfo> getServers() { throw unsupported(); }
		@Override public boolean isOnlineMode() { throw unsupported(); }
		@Override public int getRemotePingCache() { throw unsupported(); }
		@Override public int getPlayerLimit() { throw unsupported(); }
		@Override public int getServerConnectTimeout() { throw unsupported(); }
		@Override public int getRemotePingTimeout() { throw unsupported(); }
		@Override public int getThrottle() { throw unsupported(); }
		@Override public boolean isIpForward() { throw unsupported(); }
		@Override public String getFavicon() { throw unsupported(); }
		@Override public net.md_5.bungee.api.Favicon getFaviconObject() { throw unsupported(); }
	};
}
