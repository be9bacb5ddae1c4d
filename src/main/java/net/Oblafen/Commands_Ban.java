/*
 * Operator ban command with an optional staged effect. When the effect flag is on, four guardians
 * spawn in a square above the target. A repeating task keeps them hovering overhead at full
 * health, and a one-shot task five seconds later removes them and carries out the ban. Otherwise
 * the same punishment runs at once: optional kill, lightning and broadcast, each set by its own
 * config flag, then the ban record, the kick and a confirmation to the sender. Every path returns
 * true.
 */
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
            // args[1] must name an online player, and the words from args[2] on form the reason;
            // args[0] is not read here. With fewer than two arguments, or an offline name, the
            // sender is told the player does not exist.
            if (args.length > 1 && Bukkit.getPlayer(args[1]) != null) {
                final Player p = Bukkit.getPlayer(args[1]);
                //Effect...
                if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.effect")) {

                    //Location..
                    final Location southEastSpot = p.getLocation().add(new Vector(2, 6, 2));
                    // The spawn points form a square 2 blocks out on both horizontal axes and 6
                    // blocks up; a player at (10, 64, 10) gets guardians at (12, 70, 12), (8, 70,
                    // 8), (12, 70, 8) and (8, 70, 12).
                    final Location northWestSpot = p.getLocation().add(new Vector(-2, 6, -2));
                    final Location northEastSpot = p.getLocation().add(new Vector(2, 6, -2));
                    final Location southWestSpot = p.getLocation().add(new Vector(-2, 6, 2));
                    //Spawn..
                    final Guardian southEastGuardian = p.getWorld().spawn(southEastSpot, Guardian.class);
                    final Guardian northWestGuardian = p.getWorld().spawn(northWestSpot, Guardian.class);
                    final Guardian northEastGuardian = p.getWorld().spawn(northEastSpot, Guardian.class);
                    final Guardian southWestGuardian = p.getWorld().spawn(southWestSpot, Guardian.class);
                    //Targets
                    southEastGuardian.setTarget(p);
                    northWestGuardian.setTarget(p);
                    northEastGuardian.setTarget(p);
                    southWestGuardian.setTarget(p);

                    //Keep the guardians above the player..
                    final BukkitTask follow = Bukkit.getScheduler().runTaskTimer(Core.getInstance(), new Runnable() {
                        // Runs every tick, starting one tick after scheduling, and pulls the
                        // guardians into a tighter square 1 block out, still 6 above the player as
                        // the player moves; setting health to the maximum each tick undoes any
                        // damage they have taken.
                        @Override
                        public void run() {
                            final Location southEastSpot = p.getLocation().add(new Vector(1, 6, 1));
                            final Location northWestSpot = p.getLocation().add(new Vector(-1, 6, -1));
                            final Location northEastSpot = p.getLocation().add(new Vector(1, 6, -1));
                            final Location southWestSpot = p.getLocation().add(new Vector(-1, 6, 1));
                            //Teleports
                            southEastGuardian.teleport(southEastSpot);
                            northWestGuardian.teleport(northWestSpot);
                            northEastGuardian.teleport(northEastSpot);
                            southWestGuardian.teleport(southWestSpot);
                            //Health
                            southEastGuardian.setHealth(southEastGuardian.getMaxHealth());
                            northWestGuardian.setHealth(northWestGuardian.getMaxHealth());
                            northEastGuardian.setHealth(northEastGuardian.getMaxHealth());
                            southWestGuardian.setHealth(southWestGuardian.getMaxHealth());
                        }
                    }, 1L, 1L);

                    // Fires once after 2*50 = 100 ticks, about five seconds at the nominal 20
                    // ticks per second; the follow task is cancelled first, so the per-tick
                    // teleports stop before the guardians are removed.
                    Bukkit.getScheduler().runTaskLater(Core.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            //Remove
                            follow.cancel();
                            southEastGuardian.remove();
                            northWestGuardian.remove();
                            northEastGuardian.remove();
                            southWestGuardian.remove();
                            //Reason...
                            final StringBuffer sb = new StringBuffer();
                            // Each reason word is followed by a space, so the arguments [x, Steve,
                            // cheating, fly] give 'cheating fly ' and no reason words give an
                            // empty string; this one string feeds the broadcast, the ban record
                            // and the kick message.
                            for (int i = 2; i < args.length; ++i) {
                                sb.append(args[i] + " ");
                            }
                            //Kill...
                            if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.kill")) p.setHealth(0.0);
                            //Thunder...
                            if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.strike_lightning"))p.getWorld().strikeLightningEffect(p.getLocation());
                            //Broadcast...
                            if(Core.getInstance().config.getBoolean("settings.pelrinex_ban.broadcast")) {
                                // The steps keep a fixed order: kill, lightning effect, broadcast,
                                // then the ban record is written before the player is kicked and
                                // the sender is told.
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
                    // Returning here skips the immediate path below, so the ban and the sender's
                    // confirmation only happen when the delayed task runs.
                    return true;
                }
                // Without the effect flag, the steps of the delayed task run at once and no
                // guardians are spawned.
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
