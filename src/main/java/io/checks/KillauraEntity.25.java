package io.checks;

import events.Entities;
import events.PacketUseEntityEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.server.v1_10_R1.EntityArmorStand;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_10_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_10_R1.PlayerConnection;
import net.minecraft.server.v1_10_R1.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

/**
 * Holds one listener class per 1.8 server revision. They share min_distance, but each keeps its
 * own per-player maps.
 */
public class KillauraEntity extends Check {

    // Attacks on entities closer than this are ignored.
    private double min_distance;


    // Keeps an invisible armor stand near attacking players on 1.8 R1 servers and counts hits on it.
    public class FrontEntity1_8_R1 implements Listener {

        /**
         * Attacks counted since the last evaluation. Checked and cleared once the count has
         * reached 10.
         */
        private HashMap<UUID, Integer> hits = new HashMap<UUID, Integer>();
        /**
         * Attacks that targeted this player's own armor stand. Only the cleanup task clears it, so
         * the count carries over between evaluations while the stand lives.
         */
        private HashMap<UUID, Integer> entityHit = new HashMap<UUID, Integer>();
        /**
         * Half the player-to-target distance when the stand was spawned. The stand is kept this
         * far in front of the player.
         */
        private HashMap<UUID, Double> distance = new HashMap<UUID, Double>();
        /**
         * Time of the last counted attack in milliseconds. It is never removed, so it outlives the
         * stand.
         */
        private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
        /**
         * The stand shown to each player. With no entry, the next counted attack spawns a new one.
         */
        private HashMap<UUID, net.minecraft.server.v1_8_R1.EntityArmorStand> entities = new HashMap<UUID, net.minecraft.server.v1_8_R1.EntityArmorStand>();

        public FrontEntity1_8_R1(Bukkit_PelriNex instance) {
            // With frontentity off, neither the task nor the listener is set up, so this class
            // does nothing.
            if (Config.instance.check.killauraentity.frontentity) {
                // First runs after 2 ticks and then every 2 ticks, off the main thread.
                instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                    @Override
                    public void run() {
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            UUID uuid = p.getUniqueId();
                            // Both entries are put together on spawn and removed together on
                            // cleanup.
                            if (entities.containsKey(uuid) && distance.containsKey(uuid)) {
                                net.minecraft.server.v1_8_R1.EntityArmorStand npc = entities.get(uuid);
                                net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;

                                // Moved on every run so the stand follows the player's facing as
                                // they turn.
                                Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
                                npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                                connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));

                                // One second with no counted attack ends the round. The stand is
                                // destroyed on the client and its counters are reset, so the next
                                // attack spawns a fresh stand.
                                if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) > 1000L) {
                                    connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[]{npc.getId()}));
                                    entities.remove(uuid);
                                    distance.remove(uuid);
                                    hits.remove(uuid);
                                    entityHit.remove(uuid);
                                }
                            }
                        }

                    }
                }, 2L, 2L);

                instance.getServer().getPluginManager().registerEvents(this, instance);
            }
        }

        @EventHandler
        public void onDamage(PacketUseEntityEvent e) {
            Player p = e.getPlayer();
            // Attacks that return here, or at the two checks below, are not counted and do not
            // refresh lastHit.
            if (p.hasPermission("pelrinex.bypass.KillauraEntity")) {
                return;
            }
            UUID uuid = p.getUniqueId();
            Entity entity = Entities.getEntity(e.getEntityID());
            if (entity == null)
                return;
            if (p.getLocation().distance(entity.getLocation()) < min_distance) {
                return;
            }
            // The first counted attack only spawns the stand; counting starts with the next one.
            if (!entities.containsKey(uuid)) {
                net.minecraft.server.v1_8_R1.World nmsWorld = ((org.bukkit.craftbukkit.v1_8_R1.CraftWorld) p.getWorld()).getHandle();
                // A target 6 blocks away gives a stand distance of 3.
                double dist = (p.getLocation().distance(entity.getLocation()) / 2);
                // Mirrors the target through the player: player x 10 and target x 14 give 6,
                // behind the player. The timer moves the stand to the front on its next run.
                double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
                double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
                double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();
                Location loc = new Location(p.getWorld(), x, y, z);
                net.minecraft.server.v1_8_R1.EntityArmorStand npc = new net.minecraft.server.v1_8_R1.EntityArmorStand(nmsWorld, loc.getX(), loc.getY(), loc.getZ());
                // Sent as a packet to this player only, so no other client is shown the stand.
                npc.setInvisible(true);
                net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
                connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutSpawnEntityLiving(npc));
                entities.put(uuid, npc);
                distance.put(uuid, dist);
            } else {
                if (e.getEntityID() == entities.get(uuid).getId()) {
                    if (entityHit.containsKey(uuid)) {
                        entityHit.put(uuid, entityHit.get(uuid) + 1);
                    } else {
                        entityHit.put(uuid, 1);
                    }
                }
                if (hits.containsKey(uuid)) {
                    // Counting from the attack that spawned the stand, attacks 2 to 11 bring hits
                    // to 10 and attack 12 is evaluated. After that, every 11th attack is
                    // evaluated.
                    if (hits.get(uuid) == 10) {
                        // Flags when fewer than 2 attacks hit the stand; a missing entry counts as
                        // none.
                        if (entityHit.containsKey(uuid) && entityHit.get(uuid) < 2 || !entityHit.containsKey(uuid)) {
                            if (vl.containsKey(uuid)) {
                                vl.put(uuid, vl.get(uuid) + 1L);
                            } else {
                                vl.put(uuid, 1L);
                            }
                            Log(p, vl.get(uuid));
                            Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
                            // Only the attack that triggered the flag is cancelled.
                            e.setCancelled(true);
                            PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
                            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
                        }
                        // Cleared whether or not the player was flagged; entityHit is left as it
                        // is.
                        hits.remove(uuid);
                    } else {
                        hits.put(uuid, hits.get(uuid) + 1);
                    }
                } else {
                    hits.put(uuid, 1);
                }
            }
            // Set for every counted attack, including the one that spawns the stand. This keeps
            // the one-second cleanup from firing while the player keeps attacking.
            lastHit.put(uuid, System.currentTimeMillis());
        }

        /**
         * Runs the configured actions for this violation level on the main thread. The key
         * "KillauraEntity.action.<vl>" may hold one command or a list, and %player% becomes the
         * player's name. With no key for the level, nothing runs.
         */
        public void Log(Player p, long vl) {
            String checkname = "KillauraEntity";
            new BukkitRunnable() {
                public void run() {
                    if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
                        if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
                            for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
                            }
                        } else {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
                        }
                    }
                    this.cancel();
                }
            }.runTask(Core.getInstance());
        }

    }

    // Keeps an invisible armor stand near attacking players on 1.8 R2 servers and counts hits on it.
    public class FrontEntity1_8_R2 implements Listener {

        private HashMap<UUID, Integer> hits = new HashMap<UUID, Integer>();
        /**
         * As in the 1.8 R1 listener, only the cleanup task clears this, so it carries over between
         * evaluations.
         */
        private HashMap<UUID, Integer> entityHit = new HashMap<UUID, Integer>();
        private HashMap<UUID, Double> distance = new HashMap<UUID, Double>();
        private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
        private HashMap<UUID, net.minecraft.server.v1_8_R2.EntityArmorStand> entities = new HashMap<UUID, net.minecraft.server.v1_8_R2.EntityArmorStand>();

        public FrontEntity1_8_R2(Bukkit_PelriNex instance) {
            // With frontentity off, neither the task nor the listener is set up.
            if (Config.instance.check.killauraentity.frontentity) {
                instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                    @Override
                    public void run() {
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            UUID uuid = p.getUniqueId();

                            if (entities.containsKey(uuid) && distance.containsKey(uuid)) {
                                net.minecraft.server.v1_8_R2.EntityArmorStand npc = entities.get(uuid);
                                net.minecraft.server.v1_8_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p).getHandle().playerConnection;

                                Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
                                npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));

                                // One second with no counted attack destroys the stand and resets
                                // its counters.
                                if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) > 1000L) {
                                    connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy(new int[]{npc.getId()}));
                                    entities.remove(uuid);
                                    distance.remove(uuid);
                                    hits.remove(uuid);
                                    entityHit.remove(uuid);
                                }
                            }
                        }

                    }
                }, 2L, 2L);

                instance.getServer().getPluginManager().registerEvents(this, instance);
            }
        }

        @EventHandler
        public void onDamage(PacketUseEntityEvent e) {
            Player p = e.getPlayer();
            if (p.hasPermission("pelrinex.bypass.KillauraEntity")) {
                return;
            }
            UUID uuid = p.getUniqueId();
            Entity entity = Entities.getEntity(e.getEntityID());
            if (entity == null)
                return;
            if (p.getLocation().distance(entity.getLocation()) < min_distance) {
                return;
            }
            // The first counted attack only spawns the stand; counting starts with the next one.
            if (!entities.containsKey(uuid)) {
                net.minecraft.server.v1_8_R2.World nmsWorld = ((org.bukkit.craftbukkit.v1_8_R2.CraftWorld) p.getWorld()).getHandle();
                double dist = (p.getLocation().distance(entity.getLocation()) / 2);
                // Mirrors the target through the player, e.g. player x 10 and target x 14 give 6.
                // The timer moves the stand to the front.
                double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
                double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
                double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();
                Location loc = new Location(p.getWorld(), x, y, z);
                net.minecraft.server.v1_8_R2.EntityArmorStand npc = new net.minecraft.server.v1_8_R2.EntityArmorStand(nmsWorld, loc.getX(), loc.getY(), loc.getZ());
                npc.setInvisible(true);
                net.minecraft.server.v1_8_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p).getHandle().playerConnection;
                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutSpawnEntityLiving(npc));
                entities.put(uuid, npc);
                distance.put(uuid, dist);
            } else {
                if (e.getEntityID() == entities.get(uuid).getId()) {
                    if (entityHit.containsKey(uuid)) {
                        entityHit.put(uuid, entityHit.get(uuid) + 1);
                    } else {
                        entityHit.put(uuid, 1);
                    }
                }
                if (hits.containsKey(uuid)) {
                    // Attack 12 after the spawn is evaluated first, then every 11th attack.
                    if (hits.get(uuid) == 10) {
                        // Flags when fewer than 2 attacks hit the stand; a missing entry counts as
                        // none.
                        if (entityHit.containsKey(uuid) && entityHit.get(uuid) < 2 || !entityHit.containsKey(uuid)) {
                            if (vl.containsKey(uuid)) {
                                vl.put(uuid, vl.get(uuid) + 1L);
                            } else {
                                vl.put(uuid, 1L);
                            }
                            Log(p, vl.get(uuid));
                            Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
                            e.setCancelled(true);
                            PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
                            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
                        }
                        hits.remove(uuid);
                    } else {
                        hits.put(uuid, hits.get(uuid) + 1);
                    }
                } else {
                    hits.put(uuid, 1);
                }
            }
            // Refreshed only by counted attacks, which keeps the cleanup from firing mid-fight.
            lastHit.put(uuid, System.currentTimeMillis());
        }

        /**
         * Same action lookup as the 1.8 R1 listener: a string or a list under the level's key, run
         * from the console on the main thread.
         */
        public void Log(Player p, long vl) {
            String checkname = "KillauraEntity";
            new BukkitRunnable() {
                public void run() {
                    if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
                        if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
                            for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
                            }
                        } else {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
                        }
                    }
                    this.cancel();
                }
            }.runTask(Core.getInstance());
        }

    }

    // Keeps an invisible armor stand near attacking players on 1.8 R3 servers and counts hits on it.
    public class FrontEntity1_8_R3 implements Listener {

        private HashMap<UUID, Integer> hits = new HashMap<UUID, Integer>();
        /**
         * Only the cleanup task clears this, so it carries over between evaluations.
         */
        private HashMap<UUID, Integer> entityHit = new HashMap<UUID, Integer>();
        private HashMap<UUID, Double> distance = new HashMap<UUID, Double>();
        private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
        private HashMap<UUID, net.minecraft.server.v1_8_R3.EntityArmorStand> entities = new HashMap<UUID, net.minecraft.server.v1_8_R3.EntityArmorStand>();

        public FrontEntity1_8_R3(Bukkit_PelriNex instance) {
            // With frontentity off, neither the task nor the listener is set up.
            if (Config.instance.check.killauraentity.frontentity) {
                instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                    @Override
                    public void run() {
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            UUID uuid = p.getUniqueId();

                            if (entities.containsKey(uuid) && distance.containsKey(uuid)) {
                                net.minecraft.server.v1_8_R3.EntityArmorStand npc = entities.get(uuid);
                                net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;

                                Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
                                npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                                connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));

                                // One second with no counted attack destroys the stand and resets
                                // its counters.
                                if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) > 1000L) {
                                    connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy(new int[]{npc.getId()}));
                                    entities.remove(uuid);
                                    distance.remove(uuid);
                                    hits.remove(uuid);
                                    entityHit.remove(uuid);
                                }
                            }
                        }

                    }
                }, 2L, 2L);

                instance.getServer().getPluginManager().registerEvents(this, instance);
            }
        }

        @EventHandler
        public void onDamage(PacketUseEntityEvent e) {
            Player p = e.getPlayer();
            if (p.hasPermission("pelrinex.bypass.KillauraEntity")) {
                return;
            }
            UUID uuid = p.getUniqueId();
            Entity entity = Entities.getEntity(e.getEntityID());
            if (entity == null)
                return;
            if (p.getLocation().distance(entity.getLocation()) < min_distance) {
                return;
            }
            // The first counted attack only spawns the stand; counting starts with the next one.
            if (!entities.containsKey(uuid)) {
                net.minecraft.server.v1_8_R3.World nmsWorld = ((org.bukkit.craftbukkit.v1_8_R3.CraftWorld) p.getWorld()).getHandle();
                double dist = (p.getLocation().distance(entity.getLocation()) / 2);
                // Mirrors the target through the player, e.g. player x 10 and target x 14 give 6.
                // The timer moves the stand to the front.
                double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
                double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
                double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();
                Location loc = new Location(p.getWorld(), x, y, z);
                net.minecraft.server.v1_8_R3.EntityArmorStand npc = new net.minecraft.server.v1_8_R3.EntityArmorStand(nmsWorld, loc.getX(), loc.getY(), loc.getZ());
                npc.setInvisible(true);
                net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
                connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntityLiving(npc));
                entities.put(uuid, npc);
                distance.put(uuid, dist);
            } else {
                if (e.getEntityID() == entities.get(uuid).getId()) {
                    if (entityHit.containsKey(uuid)) {
                        entityHit.put(uuid, entityHit.get(uuid) + 1);
                    } else {
                        entityHit.put(uuid, 1);
                    }
                }
                if (hits.containsKey(uuid)) {
                    // Attack 12 after the spawn is evaluated first, then every 11th attack.
                    if (hits.get(uuid) == 10) {
                        // Flags when fewer than 2 attacks hit the stand; a missing entry counts as
                        // none.
                        if (entityHit.containsKey(uuid) && entityHit.get(uuid) < 2 || !entityHit.containsKey(uuid)) {
                            if (vl.containsKey(uuid)) {
                                vl.put(uuid, vl.get(uuid) + 1L);
                            } else {
                                vl.put(uuid, 1L);
                            }
                            Log(p, vl.get(uuid));
                            Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
                            e.setCancelled(true);
                            PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
                            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
                        }
                        hits.remove(uuid);
                    } else {
                        hits.put(uuid, hits.get(uuid) + 1);
                    }
                } else {
                    hits.put(uuid, 1);
                }
            }
            // Refreshed only by counted attacks, which keeps the cleanup from firing mid-fight.
            lastHit.put(uuid, System.currentTimeMillis());
        }

        /**
         * Same action lookup as the 1.8 R1 listener: a string or a list under the level's key, run
         * from the console on the main thread.
         */
        public void Log(Player p, long vl) {
            String checkname = "KillauraEntity";
            new BukkitRunnable() {
                public void run() {
                    if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
                        if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
                            for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
                            }
                        } else {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
                        }
                    }
                    this.cancel();
                }
            }.runTask(Core.getInstance());
        }

    }
}
