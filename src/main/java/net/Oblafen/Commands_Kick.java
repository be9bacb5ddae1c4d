/*
 * Operator kick command: args[1] must name an online player, and args[2] onward form the reason.
 * Flags in the kick settings decide whether the player is killed, struck by a lightning effect and
 * announced to the server. The player is then kicked with the reason, and the sender is told.
 */
package net.Oblafen;

import io.utils.Core;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands_Kick {
    public static boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if (sender.isOp()) {
            if (args.length > 1 && Bukkit.getPlayer(args[1]) != null) {
                final Player p = Bukkit.getPlayer(args[1]);
                final StringBuffer sb = new StringBuffer();
                // Each word gets a trailing space, so [x, Steve, spam, chat] gives the reason
                // 'spam chat '; with no reason words the reason is empty.
                for (int i = 2; i < args.length; ++i) {
                    sb.append(args[i] + " ");
                }
                //Kill...
                if(Core.getInstance().config.getBoolean("settings.pelrinex_kick.kill")) p.setHealth(0.0);
                //Thunder...
                if(Core.getInstance().config.getBoolean("settings.pelrinex_kick.strike_lightning"))p.getWorld().strikeLightningEffect(p.getLocation());
                //Broadcast...
                if(Core.getInstance().config.getBoolean("settings.pelrinex_kick.broadcast")) {
                    String message = Core.getInstance().config.getString("settings.pelrinex_kick.message");
                    message = message.replace("%player%", p.getName());
                    message = message.replace("%reason%", sb.toString());
                    Bukkit.broadcastMessage(message);
                }
                //Kick...
                p.kickPlayer(sb.toString());
                //Send...
                sender.sendMessage(Core.getInstance().lang.getString("player_kick").replace("%player%", p.getName()));
                return true;
            } else {
                sender.sendMessage(Core.getInstance().lang.getString("player_not_exist"));
            }
            return true;
        } else {
            sender.sendMessage(Core.getInstance().lang.getString("no_permission"));
        }
        return true;
    }
}
