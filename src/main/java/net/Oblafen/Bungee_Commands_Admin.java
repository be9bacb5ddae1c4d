/*
 * Proxy console command that appends a name to the admins list in the info configuration and
 * writes that configuration back to info.yml in the plugin's data folder. This is the same admins
 * list that Bungee_Commands_Report reads when it decides whom to notify.
 */
package net.Oblafen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import xyz.PelriNex.BungeeCord_PelriNex;

public class Bungee_Commands_Admin extends Command {
  public Bungee_Commands_Admin() {
    super("wc");
  }
  public void execute(final CommandSender sender, final String[] args) {
    final Configuration info = BungeeCord_PelriNex.getInstance().info;
    final Configuration lang = BungeeCord_PelriNex.getInstance().lang;
    final Configuration config = BungeeCord_PelriNex.getInstance().config;
    // The command does nothing, with no reply, unless the bungeecord setting is true.
    if(!config.getBoolean("settings.bungeecord")) {
      return;
    }
    if (!(sender instanceof ConsoleCommandSender)) {
      sender.sendMessage(new TextComponent(lang.getString("bungeecord.only_console")));
      return;
    }
    // Usage is 'wc addadmin <name>'; shorter input and any other first word are ignored without a
    // reply.
    if(args.length < 2) {
      return;
    }
    if(args[0].equalsIgnoreCase("addadmin")) {
      String name = args[1];
      if(info.contains("admins")) {
        // A name that is already listed is refused, and the file is not saved.
        if(info.getStringList("admins").contains(name)) {
          sender.sendMessage(new TextComponent(lang.getString("bungeecord.is_admin")));
          return;
        }
        List<String> admins = info.getStringList("admins");
        admins.add(name);
        info.set("admins", admins);
      } else {
        List<String> admins = new ArrayList<>();
        admins.add(name);
        info.set("admins", admins);
      }
      // A failed save is only printed; the sender still gets the added message, and the new entry
      // stays in the in-memory configuration.
      try {
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(info, new File(BungeeCord_PelriNex.getInstance().getDataFolder(), "info.yml"));
      }catch (Exception e) {
        e.printStackTrace();
      }
      sender.sendMessage(new TextComponent(lang.getString("bungeecord.added")));
    }
  }
}
