/*
 * Operator command that restarts the plugin's runtime parts in place. It first unregisters all its
 * event handlers, runs Setup's disable step and removes its packet listeners. It then builds the
 * event listener and data updater again, registers the plugin as a listener again and restarts its
 * checks.
 */
package net.Oblafen;

import events.EventListener;

import io.Setup;
import io.utils.Core;
import io.utils.data.DataUpdater;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;

public class Commands_Reload {
    public static boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if (sender.isOp()) {
            sender.sendMessage("Disabling PelriNex...");
            //Disable...
            HandlerList.unregisterAll(Core.getInstance());
            Setup.onDisable(Core.getInstance());
            Core.getInstance().pm.removePacketListeners(Core.getInstance());
            //Enable...
            sender.sendMessage("Enabling PelriNex...");
            new EventListener(Core.getInstance());
            new DataUpdater(Core.getInstance());
            Core.getInstance().getServer().getPluginManager().registerEvents(Core.getInstance(), Core.getInstance());
            Core.getInstance().RunCheck();
            //Send...
            sender.sendMessage(Core.getInstance().lang.getString("reload"));
            return true;
        }
        else sender.sendMessage(Core.getInstance().lang.getString("no_permission"));
        return true;
    }
}
