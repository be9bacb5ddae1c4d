/*
 * Operator unban command: it looks for a BanList entry with a uuid under the name in args[1]. If
 * one exists, it lifts the ban through Core and confirms; otherwise it tells the sender that the
 * player is not banned.
 */
package net.Oblafen;

import io.utils.Core;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class Commands_Unban {
    public static boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if (sender.isOp()) {
            // The name is matched against the stored key exactly as typed.
            if(Core.getInstance().ban.contains("BanList."+args[1]+".uuid")) {
                //UnBan...
                Core.getInstance().UnBanPlayer(args[1]);
                //Send...
                sender.sendMessage(Core.getInstance().lang.getString("player_unban").replace("%player%", args[1]));
                return true;
            }
            //Error: That player didn't ban
            else sender.sendMessage(Core.getInstance().lang.getString("player_didnt_ban").replace("%player%", args[1]));
        }
        else sender.sendMessage(Core.getInstance().lang.getString("no_permission"));
        return true;
    }
}
