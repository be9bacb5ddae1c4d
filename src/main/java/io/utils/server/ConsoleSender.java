/*
 * Sends console messages behind the plugin's coloured tag, where the colour after the tag marks
 * normal, warning or success text, while sendPluginMessage goes through the plugin's own logger at
 * a chosen level.
 */
package io.utils.server;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class ConsoleSender {
	public void sendDefaultMessage(String s){
		Bukkit.getServer().getConsoleSender().sendMessage("§b[§aPelriNex§b] §e" + s);
	}
	public void sendWarnMessage(String s){
		Bukkit.getServer().getConsoleSender().sendMessage("§b[§aPelriNex§b] §c" + s);
	}
	public void sendFineMessage(String s){
		Bukkit.getServer().getConsoleSender().sendMessage("§b[§aPelriNex§b] §a" + s);
	}
	public void sendRawMessage(String s){
		Bukkit.getServer().getConsoleSender().sendMessage(s);
	}
	public void sendPluginMessage(Level level, Plugin pl, String s) {
		pl.getLogger().log(level, s);
	}
}
