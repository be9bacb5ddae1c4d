package net.Oblafen;

import io.utils.Core;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class Commands_Ban {
    public static boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if (sender.isOp()) {
            if (args.length > 1 && Bukkit.getPlayer(args[1]) != null) {
                final Player p = Bukkit.getPlayer(args[1]);
                //Effect...
                if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.effect")) {

                    //Location..
                    final Location loc1 = p.getLocation().add(new Vector(2, 6, 2));
                    final Location loc2 = p.getLocation().add(new Vector(-2, 6, -2));
                    final Location loc3 = p.getLocation().add(new Vector(2, 6, -2));
                    final Location loc4 = p.getLocation().add(new Vector(-2, 6, 2));
                    //Spawn..
                    final Guardian w1 = (Guardian) p.getWorld().spawn(loc1, Guardian.class);
                    final Guardian w2 = (Guardian) p.getWorld().spawn(loc2, Guardian.class);
                    final Guardian w3 = (Guardian) p.getWorld().spawn(loc3, Guardian.class);
                    final Guardian w4 = (Guardian) p.getWorld().spawn(loc4, Guardian.class);
                    //Targets
                    w1.setTarget(p);
                    w2.setTarget(p);
                    w3.setTarget(p);
                    w4.setTarget(p);

                    //Keep the guardians above the player..
                    final BukkitTask follow = Bukkit.getScheduler().runTaskTimer(Core.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            final Location loc1 = p.getLocation().add(new Vector(1, 6, 1));
                            final Location loc2 = p.getLocation().add(new Vector(-1, 6, -1));
                            final Location loc3 = p.getLocation().add(new Vector(1, 6, -1));
                            final Location loc4 = p.getLocation().add(new Vector(-1, 6, 1));
                            //Teleports
                            w1.teleport(loc1);
                            w2.teleport(loc2);
                            w3.teleport(loc3);
                            w4.teleport(loc4);
                            //Health
                            w1.setHealth(w1.getMaxHealth());
                            w2.setHealth(w2.getMaxHealth());
                            w3.setHealth(w3.getMaxHealth());
                            w4.setHealth(w4.getMaxHealth());
                        }
                    }, 1L, 1L);

                    Bukkit.getScheduler().runTaskLater(Core.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            //Remove
                            follow.cancel();
                            w1.remove();
                            w2.remove();
                            w3.remove();
                            w4.remove();
                            //Reason...
                            final StringBuffer sb = new StringBuffer();
                            for (int i = 2; i < args.length; ++i) {
                                sb.append(args[i] + " ");
                            }
                            //Kill...
                            if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.kill")) p.setHealth(0.0);
                            //Thunder...
                            if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.strike_lightning"))p.getWorld().strikeLightningEffect(p.getLocation());
                            //Broadcast...
                            if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.broadcast")) {
                                String message = Core.getInstance().config.getString("settings.pelrinex_ban.message");
                                message = message.replace("%player%", p.getName());
                                message = message.replace("%reason%", sb.toString());
                                Bukkit.broadcastMessage(message);
                            }
                            //Ban...
                            Core.getInstance().BanPlayer(p, sb.toString());
                            //Kick...
                            p.kickPlayer(sb.toString());
                            //Send...
                            sender.sendMessage(Core.getInstance().lang.getString("player_ban").replace("%player%", p.getName()));
                        }
                    }, 2*50L);
                    return true;
                }
                final StringBuffer sb = new StringBuffer();
                for (int i = 2; i < args.length; ++i) {
                    sb.append(args[i] + " ");
                }
                //Kill...
                if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.kill")) p.setHealth(0.0);
                //Thunder...
                if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.strike_lightning"))p.getWorld().strikeLightningEffect(p.getLocation());
                //Broadcast...
                if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.broadcast")) {
                    String message = Core.getInstance().config.getString("settings.pelrinex_ban.message");
                    message = message.replace("%player%", p.getName());
                    message = message.replace("%reason%", sb.toString());
                    Bukkit.broadcastMessage(message);
                }
                //Ban...
                Core.getInstance().BanPlayer(p, sb.toString());
                //Kick...
                p.kickPlayer(sb.toString());
                //Send...
                sender.sendMessage(Core.getInstance().lang.getString("player_ban").replace("%player%", p.getName()));
                return true;
            }
            else sender.sendMessage(Core.getInstance().lang.getString("player_not_exist"));
        }
        else sender.sendMessage(Core.getInstance().lang.getString("no_permission"));
        return true;
    }
}
