// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

// A command named in plugin.yml; it runs the executor the plug-in set.
public final class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;

	public PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }

	public Plugin getPlugin() { return owner; }
	public void setExecutor(CommandExecutor executor) { this.executor = executor; }

	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		if (executor == null || !owner.isEnabled()) return false;
		return executor.onCommand(sender, this, commandLabel, args);
	}
}
