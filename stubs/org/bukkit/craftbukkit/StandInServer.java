// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

// The server: one world, the plug-in named by plugin.yml, players who join by name; ticks advance by hand or from Main.
public abstract class StandInServer implements Server {
	private static final AtomicInteger entityIds = new AtomicInteger();

	public final List<String> console = new CopyOnWriteArrayList<String>();
	public volatile String lastLoginRefusal;
	public File root;
	public JavaPlugin plugin;
	public volatile long currentTick;

	private final StandInPluginManager pluginManager = new StandInPluginManager(this);
	private final StandInScheduler scheduler = new StandInScheduler(this);
	private final StandInMessenger messenger = new StandInMessenger();
	private final List<World> worlds = new CopyOnWriteArrayList<World>();
	private final List<StandInPlayer> online = new CopyOnWriteArrayList<StandInPlayer>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
	/**
	 * Every permission is granted, where the server's console lacks those whose default is false.
	 */
	private final ConsoleCommandSender consoleSender = new ConsoleCommandSender() {
		public void sendMessage(String message) { log(message); }
		public String getName() { return "CONSOLE"; }
		public boolean isOp() { return true; }
		public boolean hasPermission(String name) { return true; }
	};

	protected abstract StandInPlayer createPlayer(String name, UUID id);

	protected abstract StandInWorld createWorld(String name);

	public static int nextEntityId() {
		return entityIds.incrementAndGet();
	}

	// Makes the server of that version (org.bukkit.craftbukkit.<version>.CraftServer), world "world", and loads and enables the plug-in.
	public static StandInServer start(String version, File root) {
		StandInServer server;
		try {
			server = (StandInServer) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer").getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No stand-in server for version " + version, e);
		}
		server.root = root;
		Bukkit.setServer(server);
		server.log("Starting stand-in server " + version + " in " + root.getAbsolutePath());
		server.worlds.add(server.createWorld("world"));
		server.loadPlugin();
		return server;
	}

	private void loadPlugin() {
		PluginDescriptionFile description;
		try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			if (in == null) {
				log("No plugin.yml on the classpath: no plug-in loaded");
				return;
			}
			description = new PluginDescriptionFile(in);
			plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			log("Could not load the plug-in: " + e);
			e.printStackTrace(System.out);
			return;
		}
		File file;
		try {
			file = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			file = new File(root, "plugins/" + description.getName() + ".jar");
		}
		plugin.init(this, description, new File(new File(root, "plugins"), description.getName()), file, pluginLogger(description.getName()));
		for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
			PluginCommand command = new PluginCommand(entry.getKey(), plugin);
			// Only the name and aliases are registered, without the plug-in-name-prefixed labels
			// the server also adds.
			commands.put(entry.getKey().toLowerCase(), command);
			Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
			if (aliases instanceof List) {
				for (Object alias : (List<?>) aliases) commands.put(String.valueOf(alias).toLowerCase(), command);
			} else if (aliases != null) {
				commands.put(String.valueOf(aliases).toLowerCase(), command);
			}
		}
		String full = description.getName() + " v" + description.getVersion();
		log("[" + description.getName() + "] Loading " + full);
		try {
			plugin.onLoad();
			log("[" + description.getName() + "] Enabling " + full);
			// No PluginEnableEvent is fired, unlike Bukkit.
			plugin.setEnabled(true);
		} catch (Throwable e) {
			log("Error occurred while enabling " + full);
			e.printStackTrace(System.out);
			disablePlugin(plugin);
		}
	}

	private Logger pluginLogger(final String name) {
		Logger logger = new Logger(name, null) {
		};
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				log("[" + name + "] " + record.getMessage());
				if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
			}
			public void flush() { }
			public void close() { }
		});
		return logger;
	}

	// One console line: kept in console and printed.
	public void log(String line) {
		console.add(line);
		print(line);
	}

	// Printed without colour codes, as the console shows it.
	void print(String line) {
		System.out.println(line.replaceAll("\u00A7.", ""));
	}

	/**
	 * No PluginDisableEvent is fired here, unlike Bukkit, which fires it; ProtocolLib's packet
	 * listeners are removed directly instead.
	 */
	public void disablePlugin(Plugin p) {
		if (!p.isEnabled()) return;
		log("[" + p.getName() + "] Disabling " + p.getName() + " v" + p.getDescription().getVersion());
		try {
			((JavaPlugin) p).setEnabled(false);
		} catch (Throwable e) {
			log("Error occurred while disabling " + p.getName());
			e.printStackTrace(System.out);
		}
		scheduler.cancelTasks(p);
		HandlerList.unregisterAll(p);
		messenger.unregisterIncomingPluginChannel(p);
		messenger.unregisterOutgoingPluginChannel(p);
		ProtocolLibrary.getProtocolManager().removePacketListeners(p);
	}

	// One tick: due tasks run, sync and async alike, on the calling thread.
	public void tick() {
		currentTick++;
		scheduler.mainThreadHeartbeat(currentTick);
	}

	public void tick(int n) {
		for (int i = 0; i < n; i++) tick();
	}

	public void stop() {
		log("Stopping server");
		if (plugin != null) disablePlugin(plugin);
		for (StandInPlayer p : online) {
			p.online = false;
			p.kickMessage = "Server closed";
		}
		online.clear();
	}

	// A login as the server takes it: AsyncPlayerPreLoginEvent, then the player is made, put online and PlayerJoinEvent fires.
	public StandInPlayer join(String name) {
		// The UUID an offline-mode server derives from the name; there is no online-mode lookup.
		UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		// Fired on the calling thread, where the server fires it off the main thread; no
		// PlayerLoginEvent follows before the join, unlike Bukkit.
		AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(name, InetAddress.getLoopbackAddress(), id);
		pluginManager.callEvent(pre);
		if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
			lastLoginRefusal = pre.getKickMessage();
			log(name + " was refused: " + pre.getKickMessage());
			return null;
		}
		lastLoginRefusal = null;
		StandInPlayer old = (StandInPlayer) getPlayerExact(name);
		if (old != null) old.kickPlayer("You logged in from another location");
		StandInPlayer p = createPlayer(name, id);
		online.add(p);
		log(name + "[/127.0.0.1] logged in with entity id " + p.getEntityId() + " at " + p.getLocation());
		PlayerJoinEvent event = new PlayerJoinEvent(p, "\u00A7e" + name + " joined the game");
		pluginManager.callEvent(event);
		if (event.getJoinMessage() != null) broadcastMessage(event.getJoinMessage());
		return p;
	}

	// The player leaves: PlayerQuitEvent, then they are no longer online.
	public void quit(Player player) {
		StandInPlayer p = (StandInPlayer) player;
		if (!online.contains(p)) return;
		PlayerQuitEvent event = new PlayerQuitEvent(p, "\u00A7e" + p.getName() + " left the game");
		pluginManager.callEvent(event);
		online.remove(p);
		p.online = false;
		if (event.getQuitMessage() != null) broadcastMessage(event.getQuitMessage());
	}

	// ENTITY_METADATA with the entity's health (data index 6, from 1.10 on 7) to the players in its world.
	void sendHealth(StandInLivingEntity entity) {
		String version = getClass().getPackage().getName().substring("org.bukkit.craftbukkit.".length());
		int index = Integer.parseInt(version.split("_")[1]) >= 10 ? 7 : 6;
		PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
		packet.getIntegers().write(0, entity.getEntityId());
		List<WrappedWatchableObject> watchables = new ArrayList<WrappedWatchableObject>();
		watchables.add(new WrappedWatchableObject(index, (float) entity.getHealth()));
		packet.getWatchableCollectionModifier().write(0, watchables);
		for (StandInPlayer p : online) if (p.getWorld() == entity.getWorld()) ProtocolLibrary.getProtocolManager().sendServerPacket(p, packet);
	}

	/**
	 * A snapshot copy, where CraftBukkit returns a live unmodifiable view.
	 */
	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableList(new ArrayList<StandInPlayer>(online));
	}

	public Player getPlayerExact(String name) {
		for (StandInPlayer p : online) if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	// The player of that name, else the one whose name starts with it (the closest in length).
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) return found;
		int delta = Integer.MAX_VALUE;
		for (StandInPlayer p : online) {
			if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && p.getName().length() - name.length() < delta) {
				found = p;
				delta = p.getName().length() - name.length();
			}
		}
		return found;
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public Messenger getMessenger() { return messenger; }
	public ConsoleCommandSender getConsoleSender() { return consoleSender; }
	/**
	 * Fixed here; the server reads it from bukkit.yml, where it defaults to this.
	 */
	public String getUpdateFolder() { return "update"; }
	public List<World> getWorlds() { return new ArrayList<World>(worlds); }

	public World getWorld(String name) {
		for (World w : worlds) if (w.getName().equals(name)) return w;
		return null;
	}

	public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

	/**
	 * Sent to every online player with no permission check, where Bukkit sends only to holders of
	 * bukkit.broadcast.user.
	 */
	public int broadcastMessage(String message) {
		for (StandInPlayer p : online) p.sendMessage(message);
		log(message);
		return online.size();
	}

	// A command line as the server runs it: a plug-in command goes to its executor; kick, op, deop, gamemode, setblock and fill are the server's own.
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = commandLine.trim().split(" ");
		String label = parts[0].toLowerCase();
		String[] args = new String[parts.length - 1];
		System.arraycopy(parts, 1, args, 0, args.length);
		PluginCommand command = commands.get(label);
		try {
			if (command != null) return command.execute(sender, label, args);
			// These built-in commands check no permission of the sender, unlike the server's,
			// which need operator status.
			if (label.equals("kick") && args.length >= 1) return kickCommand(sender, args);
			if ((label.equals("op") || label.equals("deop")) && args.length == 1) return opCommand(sender, args[0], label.equals("op"));
			// The player argument is required here, where the vanilla command defaults to the
			// sender.
			if (label.equals("gamemode") && args.length == 2) return gameModeCommand(sender, args[0], args[1]);
			if (label.equals("setblock") && args.length == 4) return fill(sender, args[0], args[1], args[2], args[0], args[1], args[2], args[3]);
			// Coordinates must be plain integers (no ~ forms) and there is no block limit, where
			// vanilla fill refuses more than 32768 blocks.
			if (label.equals("fill") && args.length == 7) return fill(sender, args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
		} catch (Throwable e) {
			log("An internal error occurred while attempting to perform the command '" + commandLine + "'");
			e.printStackTrace(System.out);
			return false;
		}
		sender.sendMessage("Unknown command: " + label);
		return false;
	}

	// The online player of that name; else the sender is told and it is null.
	private StandInPlayer target(CommandSender sender, String name) {
		StandInPlayer p = (StandInPlayer) getPlayerExact(name);
		if (p == null) sender.sendMessage("Player " + name + " is not online");
		return p;
	}

	private boolean kickCommand(CommandSender sender, String[] args) {
		Player p = target(sender, args[0]);
		if (p == null) return false;
		StringBuilder reason = new StringBuilder();
		for (int i = 1; i < args.length; i++) reason.append(i > 1 ? " " : "").append(args[i]);
		p.kickPlayer(reason.length() == 0 ? "Kicked by an operator." : reason.toString());
		sender.sendMessage("Kicked " + p.getName());
		return true;
	}

	/**
	 * Only online players can be made operators here, unlike the server, which also takes offline
	 * ones.
	 */
	private boolean opCommand(CommandSender sender, String name, boolean op) {
		StandInPlayer p = target(sender, name);
		if (p == null) return false;
		p.setOp(op);
		sender.sendMessage("Made " + p.getName() + (op ? " a server operator" : " no longer a server operator"));
		return true;
	}

	private boolean gameModeCommand(CommandSender sender, String mode, String name) {
		StandInPlayer p = target(sender, name);
		if (p == null) return false;
		p.setGameMode(GameMode.valueOf(mode.toUpperCase()));
		sender.sendMessage("Set " + p.getName() + "'s game mode to " + p.getGameMode());
		return true;
	}

	private boolean fill(CommandSender sender, String x1, String y1, String z1, String x2, String y2, String z2, String material) {
		Material type = Material.valueOf(material.toUpperCase());
		StandInWorld world = (StandInWorld) worlds.get(0);
		int ax = Integer.parseInt(x1), ay = Integer.parseInt(y1), az = Integer.parseInt(z1), bx = Integer.parseInt(x2), by = Integer.parseInt(y2), bz = Integer.parseInt(z2);
		world.fill(ax, ay, az, bx, by, bz, type);
		sender.sendMessage("Set " + ((Math.abs(bx - ax) + 1) * (Math.abs(by - ay) + 1) * (Math.abs(bz - az) + 1)) + " blocks to " + type);
		return true;
	}
}
