/*
 * Single-server report command: args[0] names an online player to report, and args[1] is the
 * reason. Each online operator receives the report lines from the language file and a clickable
 * teleport line sent through the Spigot chat API. The reporter then gets a success message.
 */
package net.Oblafen;

import io.utils.Core;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands_Report {
    public static boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if(!(sender instanceof Player)) {
            sender.sendMessage(Core.getInstance().lang.getString("only_player"));
            return true;
        }
        final Player player = (Player) sender;
        if(Bukkit.getPlayer(args[0]) != null) {
            // Only args[1] is used as the reason, so further words are dropped; [Steve, fly, hack]
            // reports 'fly'.
            String reason = args[1];
            List<String> raw = Core.getInstance().lang.getStringList("report.messages");
            List<String> messages = new ArrayList<>();
            for(final String str : raw) {
                // %reported% takes the name as typed, not the online player's exact name.
                messages.add(str.replace("%reporter%", player.getName()).replace("%reported%", args[0]).replace("%reason%", reason));
            }
            for(final Player p : Bukkit.getOnlinePlayers()) {
                if(p.isOp()) {
                    for(final String str : messages) {
                        p.sendMessage(str);
                    }
                    TextComponent message = new TextComponent(Core.getInstance().lang.getString("report.teleport"));
                    // The click command fills %admin% with the receiving operator's name and
                    // %reported% with the typed name.
                    message.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, Core.getInstance().lang.getString("report.cmd.one_server").replace("%admin%", p.getName()).replace("%reported%", args[0])));
                    p.spigot().sendMessage(message);
                }
            }
            sender.sendMessage(Core.getInstance().lang.getString("report.success"));
            return true;
        } else {
            sender.sendMessage(Core.getInstance().lang.getString("player_not_exist"));
        }
        return true;
    }
}
