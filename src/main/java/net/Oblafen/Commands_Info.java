/*
 * Operator command that lists an online player's violation counts. It scans every check from Setup
 * and keeps each one whose vl map holds a positive count for the player's UUID. It prints a header
 * and then one 'name: count' line per check type, or the no-violations message when no check
 * qualifies.
 */
package net.Oblafen;

import io.Setup;
import io.abstracts.Check;
import io.utils.Core;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands_Info {
    public static boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if (sender.isOp()) {
            if (args.length > 1 && Bukkit.getPlayer(args[1]) != null) {
                final Player p = Bukkit.getPlayer(args[1]);
                final UUID uuid = p.getUniqueId();
                final HashMap<String, Long> vl = new HashMap<String, Long>();
                for (final Check check : Setup.getChecks()) {
                    // Zero and missing counts are left out; if two checks share a type name, the
                    // later check's count replaces the earlier one.
                    if (check.vl.containsKey(uuid) && check.vl.get(uuid) > 0L) {
                        vl.put(check.type.name(), check.vl.get(uuid));
                    }
                }
                sender.sendMessage(Core.getInstance().lang.getString("info_header").replace("%player%", p.getName()));
                if (!vl.isEmpty()) {
                    // HashMap iteration has no fixed order, so the lines can appear in any order.
                    for (final String checkName : vl.keySet()) {
                        sender.sendMessage(checkName + ": " + vl.get(checkName));
                    }
                    return true;
                } else {
                    sender.sendMessage(Core.getInstance().lang.getString("info_non"));
                    return true;
                }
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
