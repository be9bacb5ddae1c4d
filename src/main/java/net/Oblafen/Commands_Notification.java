/*
 * Operator command that sends the words from args[1] onward to each online operator, prints them
 * to standard output and confirms to the sender.
 */
package net.Oblafen;

import io.utils.Core;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands_Notification {
    public static boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if (sender.isOp()) {
            //Notification...
            final StringBuffer sb = new StringBuffer();
            // The loop starts at index 1, so args[0] never appears in the message, and each word
            // is followed by a space.
            for (int i = 1; i < args.length; ++i) {
                sb.append(args[i] + " ");
            }
            //Message per all admins...
            for (final Player p : Bukkit.getOnlinePlayers()) {
                if(p.isOp()) p.sendMessage(sb.toString());
            }
            System.out.print(sb.toString());
            //Send...
            sender.sendMessage(Core.getInstance().lang.getString("notification"));
            return true;
        }
        else sender.sendMessage(Core.getInstance().lang.getString("no_permission"));
        return true;
    }
}
