/*
 * Routes the plugin's three commands to handlers. The constructor makes this object the executor
 * for pelrinex, wc and report. onCommand then picks a static Commands_* handler from the command
 * name and the first argument. report is passed on only when the config flag settings.bungeecord
 * is false and exactly two arguments are given.
 */
package net.Oblafen;

import io.utils.Core;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import xyz.PelriNex.Bukkit_PelriNex;

public class Executor implements CommandExecutor
{
    public Executor(Bukkit_PelriNex instance)
    {
        // Each name must be declared in the plugin descriptor, or getPluginCommand returns null
        // and this constructor throws a NullPointerException.
        instance.getServer().getPluginCommand("pelrinex").setExecutor(this);
        instance.getServer().getPluginCommand("wc").setExecutor(this);
        instance.getServer().getPluginCommand("report").setExecutor(this);
    }
    
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
	    // pelrinex and wc share one branch, so wc acts as an alias. A first argument that matches
	    // none of the subcommands falls through and the sender gets no reply.
	    if(cmd.getName().equalsIgnoreCase("pelrinex") || cmd.getName().equalsIgnoreCase("wc"))
	    {
	    	if(args.length == 0)
	    	{
	    		// With no arguments the sender gets a single line that includes the version string
	    		// from the descriptor.
	    		String version = Core.getInstance().getDescription().getVersion();
	    		sender.sendMessage("\u00A7b[\u00A7aPelriNex\u00A7b] \u00A7ePelriNex" + version + " by:PluginDev");
	    	}
	    	else if(args.length > 0)
	    	{
	    		// Matching ignores case, and each handler receives the full args array, so the
	    		// subcommand word is still at index 0.
	    		if(args[0].equalsIgnoreCase("ban"))
	    		{
	    			Commands_Ban.onCommand(sender, cmd, label, args);
	    		}
	    		else if(args[0].equalsIgnoreCase("delay"))
	    		{
	    			Commands_Delay.onCommand(sender, cmd, label, args);
	    		}
	    		else if(args[0].equalsIgnoreCase("info"))
	    		{
	    			Commands_Info.onCommand(sender, cmd, label, args);
	    		}
	    		else if(args[0].equalsIgnoreCase("kick"))
	    		{
	    			Commands_Kick.onCommand(sender, cmd, label, args);
	    		}
	    		else if(args[0].equalsIgnoreCase("notification"))
	    		{
	    			Commands_Notification.onCommand(sender, cmd, label, args);
	    		}
	    		else if(args[0].equalsIgnoreCase("reload"))
	    		{
	    			Commands_Reload.onCommand(sender, cmd, label, args);
	    		}
	    		else if(args[0].equalsIgnoreCase("unban"))
	    		{
	    			Commands_Unban.onCommand(sender, cmd, label, args);
	    		}
	    	}
	    }
	    else if(cmd.getName().equalsIgnoreCase("report"))
	    {
	    	// When the bungeecord flag is true, or the argument count is not exactly 2, report
	    	// does nothing here.
	    	if(!Core.getInstance().config.getBoolean("settings.bungeecord"))
	    	{
	    		if(args.length == 2)
	    		{
	    			Commands_Report.onCommand(sender, cmd, label, args);
	    		}
	    	}
	    }
		// Always returns true, so Bukkit never prints the command's usage text.
		return true;
	}
}
