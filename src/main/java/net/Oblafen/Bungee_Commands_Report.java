/*
 * Proxy-wide report command for players. It checks that the reported name is online anywhere on
 * the proxy and confirms to the reporter. It then sends each online name from the info admins list
 * the report lines from the language file, plus a clickable teleport line. Admins are looked up by
 * name on every call, so names added through the wc command are used as soon as they are in
 * memory.
 */
package net.Oblafen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

import xyz.PelriNex.BungeeCord_PelriNex;

public class Bungee_Commands_Report extends Command {
  public Bungee_Commands_Report() {
    super("report");
  }
  public void execute(final CommandSender sender, final String[] args) {
    final Configuration info = BungeeCord_PelriNex.getInstance().info;
    final Configuration lang = BungeeCord_PelriNex.getInstance().lang;
    final Configuration config = BungeeCord_PelriNex.getInstance().config;
    if(!config.getBoolean("settings.bungeecord")) {
      return;
    }
    if(!(sender instanceof ProxiedPlayer)) {
      sender.sendMessage(new TextComponent(lang.getString("only_player")));
      return;
    }
    // A target name and at least one reason word are required; otherwise nothing is sent.
    if(args.length < 2) {
      return;
    }
    ProxiedPlayer reporter = (ProxiedPlayer) sender;
    ProxiedPlayer player = ProxyServer.getInstance().getPlayer(args[0]);
    if(player == null) {
      sender.sendMessage(new TextComponent(lang.getString("player_not_exist")));
      return;
    }
    // Reason words from index 1 on are joined with single spaces, so [Steve, fly, hack] gives 'fly
    // hack' with no trailing space.
    String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
    sender.sendMessage(new TextComponent(lang.getString("report.success")));
    for(final String admin : info.getStringList("admins")) {
      List<String> raw = lang.getStringList("report.messages");
      List<String> messages = new ArrayList<>();
      for(final String str : raw) {
        messages.add(str.replace("%reporter%", reporter.getName()).replace("%reported%", player.getName()).replace("%reason%", reason));
      }
      final ProxiedPlayer mod = BungeeCord.getInstance().getPlayer(admin);
      // Admin is not online
      if(mod == null) {
        // Offline admins are skipped; nothing is queued for them.
        continue;
      }
      for(final String message : messages) {
        mod.sendMessage(new TextComponent(message));
      }
      TextComponent textComponent = new TextComponent(lang.getString("report.teleport"));
      // Clicking runs the bungeecord command template with %server% set to the server the reported
      // player is on when the report is made.
      textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, lang.getString("report.cmd.bungeecord").replace("%server%", player.getServer().getInfo().getName())));
      mod.sendMessage(textComponent);
    }
  }
}
