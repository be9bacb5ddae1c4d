/*
 * Operator command that runs a console command after a delay given in seconds, scheduled as a
 * Bukkit task on the server's main thread.
 */
package net.Oblafen;

import io.utils.Core;
import io.utils.utils.Utilities;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

public class Commands_Delay {
    public static boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if(sender.isOp()) {
            // args[1] must be an integer number of seconds, and args[2] onward form the command
            // with a trailing space; an operator who gives bad input gets no reply.
            if (args.length > 1 && Utilities.getUtils().isInteger(args[1])) {
                final StringBuffer sb = new StringBuffer();
                for (int i = 2; i < args.length; ++i) {
                    sb.append(args[i] + " ");
                }
                final int delay = Integer.valueOf(args[1]);
                final String command = sb.toString();
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    }
                }.runTaskLater(Core.getInstance(), delay * 20);
                sender.sendMessage(Core.getInstance().lang.getString("delay"));
                return true;
            }
        }
        else sender.sendMessage(Core.getInstance().lang.getString("no_permission"));
        return true;
    }
}
