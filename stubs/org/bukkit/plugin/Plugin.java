// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
	File getDataFolder();
	PluginDescriptionFile getDescription();
	Server getServer();
	Logger getLogger();
	String getName();
	boolean isEnabled();
	void onLoad();
	void onEnable();
	void onDisable();
}
