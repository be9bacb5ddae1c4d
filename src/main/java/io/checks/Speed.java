/*
 * Detects movement that is faster than, or out of line with, the player's state by running eleven
 * independent rule sets on each accepted PlayerMoveEvent. onCheck first filters out moves that
 * should not be judged: cancelled moves, the bypass permission, low TPS, modes other than survival
 * and adventure, vehicles, flying, a recent teleport, flight or damage, and missing or
 * disconnected data. It then calls Check1 through Check11 in order. Every rule that trips follows
 * the same sequence: bump the per-player vl count, stamp lastVL, report to the API and fire a
 * PlayerCheatEvent, run configured commands through Log, write a log line, and advance the
 * threshold counter that eventually drags the player back. Per-player state lives in UUID-keyed
 * maps, and an optional repeating task clears vl and threshold once a player has gone quiet long
 * enough.
 */
package io.checks;

import events.Dragback;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.data.PlayerData;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;
import io.utils.utils.Distance;
import io.utils.utils.Utilities;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

/**
 * A single instance serves every player, so each piece of per-player state sits in a UUID-keyed
 * map that carries values from one move event to the next.
 */
public class Speed extends Check {
    /**
     * Check10's run length of consecutive moves spent sprinting backwards.
     */
    final private HashMap<UUID, Integer> sprintViolation = new HashMap<>();
    /**
     * Check6's run length of consecutive moves whose X or Z step exceeded the allowed maximum.
     */
    final private HashMap<UUID, Integer> speedVioLvL = new HashMap<>();
    /**
     * Check9's counter of fast horizontal moves on soul sand or in webs; both branches share this
     * one counter.
     */
    final private HashMap<UUID, Integer> soulVerbose = new HashMap<>();
    /**
     * Epoch milliseconds of the most recent move during which Check1 found the player on ice.
     */
    final private HashMap<UUID, Long> wasIce = new HashMap<>();
    /**
     * Check4's outer counter: the key is how many 4-1 flags have occurred in the current window,
     * and the value is the window start in milliseconds. The window restarts after 30 seconds.
     */
    private HashMap<UUID, Map.Entry<Integer, Long>> speedTicks;
    /**
     * Check4's inner counter: the key is the running fast-move score, and the value is the time of
     * the move that stored it. This time is used to require consecutive moves no more than 150 ms
     * apart.
     */
    private HashMap<UUID, Map.Entry<Integer, Long>> tooFastTicks;
    /**
     * Per-player count of flags since the last reset. Once it exceeds cancel and slient is off,
     * every further flag drags the player back instead of counting up. The Reduce task clears it.
     */
    private HashMap<UUID, Integer> threshold;

    /**
     * Y coordinate at which Check3 first saw the player on a climbable block. It is removed as
     * soon as they leave one, so the next climb starts from a fresh baseline.
     */
    private HashMap<UUID, Double> playerOnLadderY;

    /**
     * Check8's count of move events since tracking began, seeded with 0.
     */
    private HashMap<UUID, Double> movement;
    /**
     * Check8's tracking start time in milliseconds, stored as a double. The value -1.0 is treated
     * as unset and replaced with the current time.
     */
    private HashMap<UUID, Double> time;
    /**
     * Check8's run of consecutive rate samples below 1.15.
     */
    private HashMap<UUID, Double> under;

    /**
     * Last X and Z that Check8 recorded on a stepping move.
     */
    private HashMap<UUID, Double> x, z;
    /**
     * Time in milliseconds of each player's most recent flag. Reduce compares it with the clock to
     * decide whether to clear vl and threshold.
     */
    private HashMap<UUID, Long> lastVL = new HashMap<>();

    /**
     * Threshold value above which a flag triggers a drag-back. It is read from config only when
     * the check is enabled; otherwise it stays 0.
     */
    private long cancel;
    /**
     * When true, flags keep counting up the threshold but never drag the player back.
     */
    private boolean slient;
    /**
     * Minimum server TPS; when ServerStatus reports less, onCheck judges nothing.
     */
    private double tps;

    /**
     * Period of the Reduce task in server ticks. It is also converted into the quiet time, in
     * milliseconds, that must pass before counters are cleared.
     */
    private long reduce_delay;

    /**
     * Allocates the maps. Only if the speed check is enabled in config does it copy the settings
     * into fields and optionally start the Reduce task. When disabled, cancel, slient, tps and
     * reduce_delay keep their zero or false defaults.
     */
    public Speed(Bukkit_PelriNex instance) {
        super(CheatType.Speed, Config.instance.check.speed.enable);

        movement = new HashMap<>();
        time = new HashMap<>();
        under = new HashMap<>();
        x = new HashMap<>();
        z = new HashMap<>();

        speedTicks = new HashMap<>();
        tooFastTicks = new HashMap<>();

        playerOnLadderY = new HashMap<>();

        threshold = new HashMap<>();

        if (Config.instance.check.speed.enable) {
            this.cancel = Config.instance.check.speed.cancel_threshold;
            this.slient = Config.instance.check.speed.slient;
            this.tps = Config.instance.check.speed.min_tps;
            this.reduce_delay = Config.instance.check.speed.reduce_delay;

            // The decay task is only scheduled here, during construction.
            if (Config.instance.check.speed.reduce_vl) {
                Reduce(instance);
            }
        }
    }

    /**
     * Schedules a repeating task on the main server thread that forgives players who have stopped
     * flagging. It runs first after reduce_delay ticks and then every reduce_delay ticks.
     */
    private void Reduce(Bukkit_PelriNex instance) {
        instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
            @Override
            public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    UUID uuid = p.getUniqueId();

                    if (lastVL.containsKey(uuid)) {
                        // reduce_delay is converted from ticks to milliseconds at 20 ticks a
                        // second using integer division. For example, 1200 gives 60 * 1000 = 60000
                        // ms, while 30 gives 1 * 1000 = 1000 ms because 30 / 20 truncates to 1.
                        // Math.abs makes a clock that moved backwards count as elapsed time too.
                        if (Math.abs(System.currentTimeMillis() - lastVL.get(uuid)) > ((reduce_delay / 20L) * 1000L)) {
                            // Only vl and threshold are cleared. lastVL stays, so the player keeps
                            // matching this condition on every later run until they flag again.
                            // Counters kept by individual checks, such as speedVioLvL or
                            // soulVerbose, are left as they are.
                            vl.remove(uuid);
                            threshold.remove(uuid);
                        }
                    }
                }
            }
        }, reduce_delay, reduce_delay);
    }

    /**
     * Entry point for every event routed to this check; only PlayerMoveEvents that are not
     * cancelled get past the first tests. Each guard returns early, so any one of them exempts the
     * move from all eleven rules at once.
     */
    @Override
    public void onCheck(Event event) {
        if (!(event instanceof PlayerMoveEvent)) {
            return;
        }
        PlayerMoveEvent e = (PlayerMoveEvent) event;

        // A move that another handler already cancelled is not judged.
        if (e.isCancelled()) {
            return;
        }

        Player p = e.getPlayer();
        if (p.hasPermission("pelrinex.bypass.Speed")) {
            return;
        }

        if (p.isDead()) {
            return;
        }

        if (ServerStatus.getTPS() < tps) {
            return;
        }

        // Only survival and adventure are judged; creative and spectator players are skipped
        // entirely.
        if (!p.getGameMode().equals(GameMode.SURVIVAL)
                && !p.getGameMode().equals(GameMode.ADVENTURE)) {
            return;
        }

        if (p.isInsideVehicle()) {
            return;
        }

        if (Utilities.getUtils().isFlying(p)) {
            return;
        }

        UUID uuid = p.getUniqueId();

        // The check methods call getData again without this test, so they rely on it having passed
        // here.
        if (!Bukkit_PelriNex.hasData(uuid)) {
            return;
        }

        PlayerData data = Bukkit_PelriNex.getData(uuid);

        // Grace windows in milliseconds after the last teleport (80), last flight (1000) and last
        // damage (1800). Each one skips the move while the player is still inside the window.
        if (Math.abs(System.currentTimeMillis() - data.getLastTeleport()) < 80L) {
            return;
        }

        if (Math.abs(System.currentTimeMillis() - data.getLastFlying()) < 1000L) {
            return;
        }

        if (Math.abs(System.currentTimeMillis() - data.getLastDamage()) < 1800L) {
            return;
        }

        if (!data.isConnected()) {
            return;
        }

        // All eleven rules run on every accepted move and do not stop one another. A single move
        // can therefore raise vl several times and advance threshold once per tripped rule.
        Check1(e, p, uuid);
        Check2(e, p, uuid);
        Check3(e, p, uuid);
        Check4(e, p, uuid);
        Check5(e, p, uuid);
        Check6(e, p, uuid);
        Check7(e, p, uuid);
        Check8(e, p, uuid);
        Check9(e, p, uuid);
        Check10(e, p, uuid);
        Check11(e, p, uuid);
    }

    /**
     * Applies four independent heuristics to the same move: fast ladder climbing, fast flat-ground
     * movement, a short drop with a small sideways change, and any fast move inside a web. hozDist
     * is the total distance minus the absolute Y change, and vertDist comes back out as that
     * absolute Y change.
     */
    private void Check1(PlayerMoveEvent e, Player p, UUID uuid) {
        Material below = p.getWorld().getBlockAt(p.getLocation().subtract(0.0D, 1.0D, 0.0D)).getType();
        Location from = e.getFrom(), to = e.getTo();

        double dist = from.distance(to);
        // Example of a rising move: dist 0.3 with Y going from 64.0 to 64.2 gives hozDist 0.3 -
        // 0.2 = 0.1, and vertDist below becomes |0.3 - 0.1| = 0.2.
        Double hozDist = dist - (to.getY() - from.getY());
        float fallDist = p.getFallDistance();

        // When falling, the sign is flipped so that hozDist is always dist minus the magnitude of
        // the Y change.
        if (to.getY() < from.getY()) {
            hozDist = dist - (from.getY() - to.getY());
        }

        double vertDist = Math.abs(dist - hozDist);

        boolean groundAround = Utilities.getUtils().groundAround(p.getLocation());

        if (Utilities.getUtils().isOnIce(p)) {
            wasIce.put(uuid, System.currentTimeMillis());
        }

        // Climbing a ladder
        if (to.getY() != from.getY()) {
            if (groundAround) {
                if (!p.isFlying()) {
                    // Rule 1-1 flags only when all of these hold: the block below and the block at
                    // the feet are both ladders, the player is rising, distToBlock is at least 3,
                    // Y rises by more than 0.118 this move, and the player is not sneaking.
                    if (below == Material.LADDER) {
                        if (p.getWorld().getBlockAt(p.getLocation()).getType() == Material.LADDER) {
                            if (from.getY() < to.getY()) {
                                if (Utilities.getUtils().distToBlock(p.getLocation()) >= 3) {
                                    if (vertDist > 0.118D) {
                                        if (!p.isSneaking()) {

                                            // Shared flag sequence used by every rule in this
                                            // class: increment vl starting at 1, record the flag
                                            // time for Reduce, notify the API and listeners, run
                                            // config commands for the new vl, then log the rule id
                                            // and the measured value.
                                            if (vl.containsKey(uuid)) {
                                                vl.put(uuid, vl.get(uuid) + 1L);
                                            } else {
                                                vl.put(uuid, 1L);
                                            }

                                            lastVL.put(uuid, System.currentTimeMillis());
                                            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                                            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                                            Log(p, vl.get(uuid));

                                            Logger.Log(p, "Speed Type:" + "1-1", "Moving too fast. " + hozDist + " blocks/tick", vl.get(uuid));

                                            // Shared threshold step: the first flag stores 1, and
                                            // later flags add 1 until the stored value exceeds
                                            // cancel. With cancel 3, the values go 1, 2, 3, 4 over
                                            // four flags and the fifth flag calls Dragback.Back;
                                            // from then on each flag drags back without
                                            // incrementing. With slient set, the else branch
                                            // always runs, so the count only grows.
                                            if (threshold.containsKey(uuid)) {
                                                if (!slient && threshold.get(uuid) > cancel)
                                                    Dragback.Back(p);
                                                else
                                                    threshold.put(uuid, threshold.get(uuid) + 1);
                                            } else {
                                                threshold.put(uuid, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // On ground, same Y
        if (from.getY() == to.getY()) {
            if (groundAround) {
                if (p.isOnGround()) {
                    // Rule 1-2 covers a Y-stable step on ground. Here hozDist equals the full
                    // distance, and the rule requires it to exceed 0.6 while the player is off
                    // ice, without Speed and not flying.
                    if (hozDist > 0.6D) {
                        if (!Utilities.getUtils().isOnIce(p)) {
                            if (!p.hasPotionEffect(PotionEffectType.SPEED)) {
                                if (!p.isFlying()) {
                                    if (vl.containsKey(uuid)) {
                                        vl.put(uuid, vl.get(uuid) + 1L);
                                    } else {
                                        vl.put(uuid, 1L);
                                    }

                                    lastVL.put(uuid, System.currentTimeMillis());
                                    PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                                    Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                                    Log(p, vl.get(uuid));

                                    Logger.Log(p, "Speed Type:" + "1-2", "Moving too fast. " + hozDist + " blocks/tick", vl.get(uuid));

                                    if (threshold.containsKey(uuid)) {
                                        if (!slient && threshold.get(uuid) > cancel)
                                            Dragback.Back(p);
                                        else
                                            threshold.put(uuid, threshold.get(uuid) + 1);
                                    } else {
                                        threshold.put(uuid, 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Descending
        if (to.getY() != from.getY()) {
            // Rule 1-3 covers a drop of more than 0.3 in one move while fall distance is still at
            // most 0.4, outside water. The two groundAround tests together pass only when ground
            // is around and hozDist is below 0.1. The next test narrows this to a hozDist between
            // 0.05 and 0.1.
            if (from.getY() - to.getY() > 0.3D) {
                if (fallDist <= 0.4D) {
                    if (below != Material.STATIONARY_WATER) {
                        if (!p.getLocation().getBlock().isLiquid()) {
                            if (hozDist < 0.1D || !groundAround) {
                                if (groundAround) {
                                    if (hozDist > 0.05D) {
                                        if (!p.isInsideVehicle() || (p.isInsideVehicle() && p.getVehicle().getType() != EntityType.HORSE)) {
                                            if (vl.containsKey(uuid)) {
                                                vl.put(uuid, vl.get(uuid) + 1L);
                                            } else {
                                                vl.put(uuid, 1L);
                                            }

                                            lastVL.put(uuid, System.currentTimeMillis());
                                            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                                            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                                            Log(p, vl.get(uuid));

                                            Logger.Log(p, "Speed Type:" + "1-3", "Moving too fast. " + hozDist + " blocks/tick", vl.get(uuid));

                                            if (threshold.containsKey(uuid)) {
                                                if (!slient && threshold.get(uuid) > cancel)
                                                    Dragback.Back(p);
                                                else
                                                    threshold.put(uuid, threshold.get(uuid) + 1);
                                            } else {
                                                threshold.put(uuid, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // WEBS
        if (p.getWorld().getBlockAt(p.getLocation()).getType() == Material.WEB) {
            // Rule 1-4 compares the full 3D distance against 0.2, while its log line still reports
            // hozDist.
            if (dist > 0.2D) {
                if (!p.isFlying()) {
                    if (!p.hasPotionEffect(PotionEffectType.SPEED)) {
                        if (vl.containsKey(uuid)) {
                            vl.put(uuid, vl.get(uuid) + 1L);
                        } else {
                            vl.put(uuid, 1L);
                        }

                        lastVL.put(uuid, System.currentTimeMillis());
                        PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                        Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                        Log(p, vl.get(uuid));

                        Logger.Log(p, "Speed Type:" + "1-4", "Moving too fast. " + hozDist + " blocks/tick", vl.get(uuid));

                        if (threshold.containsKey(uuid)) {
                            if (!slient && threshold.get(uuid) > cancel)
                                Dragback.Back(p);
                            else
                                threshold.put(uuid, threshold.get(uuid) + 1);
                        } else {
                            threshold.put(uuid, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares horizontal speed against three limits, chosen by where the player stands: on ground
     * (2-1), in the air over a solid non-ice block (2-2), and on ice (2-3). All three tests are
     * evaluated, so one move can flag more than once.
     */
    private void Check2(PlayerMoveEvent e, Player p, UUID uuid) {
        Location from = e.getFrom().clone();
        Location to = e.getTo().clone();

        // Block coordinates of the feet, used to sample the blocks below, at the feet, at head
        // height, two above, and diagonally above. Rules 2-1 and 2-2 require both the y + 2 blocks
        // to be air, so any block there exempts the move.
        Location l = p.getLocation();
        int x = l.getBlockX();
        int y = l.getBlockY();
        int z = l.getBlockZ();

        Location blockLoc = new Location(p.getWorld(), x, y - 1, z);
        Location feetLoc = new Location(p.getWorld(), x, y, z);
        Location headLoc = new Location(p.getWorld(), x, y + 1, z);
        Location above = new Location(p.getWorld(), x, y + 2, z);
        Location aboveDiagonal = new Location(p.getWorld(), x - 1, y + 2, z - 1);

        PlayerData data = Bukkit_PelriNex.getData(uuid);
        long lastHitDiff = Math.abs(System.currentTimeMillis() - data.getLastDamage());

        // A move that changes no coordinate, such as a pure head turn, is ignored.
        if (e.getTo().getX() == e.getFrom().getX() && e.getTo().getZ() == e.getFrom().getZ() && e.getTo().getY() == e.getFrom().getY())
            return;

        if (lastHitDiff < 1500L)
            return;

        // Skips the move while the player still has damage invulnerability ticks left.
        if (p.getNoDamageTicks() != 0)
            return;

        double Airmaxspeed = 0.62;
        double maxSpeed = 0.42D;

        double newmaxspeed = 0.75D;
        if (Utilities.getUtils().isOnIce(p))
            newmaxspeed = 1.0D;

        // speed is the distance between the horizontal vectors of to and from.
        double speed = Utilities.getUtils().offset(Utilities.getUtils().getHV(to.toVector()), Utilities.getUtils().getHV(from.toVector()));

        if (p.hasPotionEffect(PotionEffectType.SPEED)) {
            int level = Utilities.getUtils().getPotionEffectLevel(p, PotionEffectType.SPEED);
            if (level > 0) {
                // Each Speed level adds 22 percent. Level 1 turns 0.42 into 0.5124, 0.62 into
                // 0.7564 and 0.75 into 0.915; level 2 multiplies each by 1.44.
                newmaxspeed = newmaxspeed * (1 + (level * 20) * 0.011D);
                Airmaxspeed = Airmaxspeed * (1 + (level * 20) * 0.011D);
                maxSpeed = maxSpeed * (1 + (level * 20) * 0.011D);
            }
        }

        // A walk speed above 0.2, the platform default, adds 0.8 times the walk speed, so 0.3 adds
        // 0.24. The ice limit newmaxspeed gets no such bonus.
        Airmaxspeed += (p.getWalkSpeed() > 0.2D) ? p.getWalkSpeed() * 0.8 : 0;
        maxSpeed += (p.getWalkSpeed() > 0.2D) ? p.getWalkSpeed() * 0.8 : 0;

        // The ground rule needs all of these: both isReallyOnGround and isOnGround, no Y change, a
        // fall distance under 0.15, no ice or packed ice below, no trapdoor at head height, and
        // open air above.
        if (Utilities.getUtils().isReallyOnGround(p) && to.getY() == from.getY() && speed >= maxSpeed && p.isOnGround() && p.getFallDistance() < 0.15D && blockLoc.getBlock().getType() != Material.ICE && blockLoc.getBlock().getType() != Material.PACKED_ICE && headLoc.getBlock().getType() != Material.TRAP_DOOR && above.getBlock().getType() == Material.AIR && aboveDiagonal.getBlock().getType() == Material.AIR) {
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "2-1", "Moving too fast. " + speed + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }

        // The air rule requires the player to be off the ground by isReallyOnGround and off ice.
        // It also needs no liquid below or at the feet, and a non-air block directly below.
        if (!Utilities.getUtils().isReallyOnGround(p) && speed >= Airmaxspeed && !Utilities.getUtils().isOnIce(p) && blockLoc.getBlock().getType() != Material.ICE && !blockLoc.getBlock().isLiquid() && !feetLoc.getBlock().isLiquid() && blockLoc.getBlock().getType() != Material.PACKED_ICE && above.getBlock().getType() == Material.AIR && aboveDiagonal.getBlock().getType() == Material.AIR && blockLoc.getBlock().getType() != Material.AIR) {
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "2-2", "Moving too fast. " + speed + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }

        // The ice rule uses newmaxspeed, which is 1.0 on ice before potion scaling. It also
        // requires air at head height and two blocks up.
        if (speed >= newmaxspeed && Utilities.getUtils().isOnIce(p) && p.getFallDistance() < 0.6D && headLoc.getBlock().getType() != Material.TRAP_DOOR && above.getBlock().getType() == Material.AIR && headLoc.getBlock().getType() == Material.AIR) {
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "2-3", "Moving too fast. " + speed + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }
    }

    /**
     * Tracks a climb from the Y where it began and flags once the player is more than 1.5 above
     * that point and still rising faster than 0.13 per move. The first move on a climbable block
     * only records the baseline and returns.
     */
    private void Check3(PlayerMoveEvent e, Player p, UUID uuid) {
        if (Utilities.getUtils().isOnClimbable(p.getLocation())) {
            if (!playerOnLadderY.containsKey(uuid) || playerOnLadderY.get(uuid) == null) {
                playerOnLadderY.put(uuid, e.getFrom().getY());
                return;
            }

            // Downward moves are not judged, but they do not reset the baseline either.
            double diffY = Utilities.getUtils().getYDiff(e);

            if (diffY < 0) {
                return;
            }

            // Example: with a baseline of 70.0, to.Y of 71.6 and diffY of 0.2, the rise is 1.6 >
            // 1.5 and 0.2 > 0.13, so the move flags. A climb of 1.5 or less above the start is
            // never flagged here, however fast.
            if (e.getTo().getY() - playerOnLadderY.get(uuid) > 1.5D && diffY > 0.13D) {
                if (vl.containsKey(uuid)) {
                    vl.put(uuid, vl.get(uuid) + 1L);
                } else {
                    vl.put(uuid, 1L);
                }

                lastVL.put(uuid, System.currentTimeMillis());
                PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                Log(p, vl.get(uuid));

                Logger.Log(p, "Speed Type:" + "3-1", "Climbing too fast. " + diffY + " blocks/tick", vl.get(uuid));

                if (threshold.containsKey(uuid)) {
                    if (!slient && threshold.get(uuid) > cancel)
                        Dragback.Back(p);
                    else
                        threshold.put(uuid, threshold.get(uuid) + 1);
                } else {
                    threshold.put(uuid, 1);
                }
            }
        } else {
            if (playerOnLadderY.containsKey(uuid))
                playerOnLadderY.remove(uuid);
        }
    }

    /**
     * Scores consecutive over-limit horizontal moves. Each one arriving within 150 ms of the
     * previously stored move adds 3 to a running score, and a score of 12 flags 4-1 and adds one
     * strike to a windowed count. Three strikes inside one 30-second window flag 4-2. Both
     * counters are written back at the end of every move that gets past the early returns.
     */
    private void Check4(PlayerMoveEvent e, Player p, UUID uuid) {
        if ((e.getFrom().getX() == e.getTo().getX()) && (e.getFrom().getY() == e.getTo().getY()) && (e.getFrom().getZ() == e.getTo().getZ())) {
            return;
        }

        // Players allowed to fly are skipped here even when they are not flying.
        if (p.getAllowFlight()) {
            return;
        }

        if (p.getVehicle() != null) {
            return;
        }

        PlayerData data = Bukkit_PelriNex.getData(uuid);

        // Within 600 ms of damage, the move is skipped unless the player is burning or has poison
        // or wither.
        if ((Math.abs(System.currentTimeMillis() - data.getLastDamage()) < 600L) && (!p.hasPotionEffect(PotionEffectType.POISON)) && (!p.hasPotionEffect(PotionEffectType.WITHER))) {
            if (p.getFireTicks() == 0) {
                return;
            }
        }

        if (Utilities.getUtils().isTrapDoor(p.getLocation().getBlock())) {
            return;
        }

        long lastHitDiff = Math.abs(System.currentTimeMillis() - data.getLastDamage());

        // When no outer record exists, Count and Time default to a fresh window starting now.
        int Count = 0;

        long Time = System.currentTimeMillis();

        if (speedTicks.containsKey(uuid)) {
            Count = speedTicks.get(uuid).getKey();
            Time = speedTicks.get(uuid).getValue();
        }

        int TooFastCount = 0;
        double OffsetXZ = Utilities.getUtils().offset(Utilities.getUtils().getHorizontalVector(e.getFrom().toVector()), Utilities.getUtils().getHorizontalVector(e.getTo().toVector()));

        // On the first move that reaches this point, no inner record exists, so the score stays 0
        // and is only stored.
        if (tooFastTicks.containsKey(uuid)) {
            double LimitXZ = 0;

            if ((Utilities.getUtils().isOnGround(p)) && (p.getVehicle() == null)) {
                LimitXZ = 0.35D;
            } else {
                LimitXZ = 0.42D;
            }

            // Recent damage widens the limit: +1.0 under 800 ms, +0.4 under 1600 ms, and +0.1
            // under 2000 ms since the last hit.
            if (lastHitDiff < 800L) {
                LimitXZ += 1.d;
            } else if (lastHitDiff < 1600L) {
                LimitXZ += 0.4D;
            } else if (lastHitDiff < 2000L) {
                LimitXZ += 0.1D;
            }

            if (Utilities.getUtils().slabsNear(p.getLocation())) {
                LimitXZ += 0.05D;
            }

            Location aboveEyes = p.getEyeLocation();
            aboveEyes.add(0.0D, 1.0D, 0.0D);
            // A solid block above the eyes replaces the limit with 0.69, discarding the ground or
            // air base and the damage and slab bonuses. The stair bonus below is still added
            // afterwards.
            if ((aboveEyes.getBlock().getType() != Material.AIR) && (!Utilities.getUtils().canStandWithin(aboveEyes.getBlock()))) {
                LimitXZ = 0.69D;
            }
            Location below = p.getLocation().clone().add(0.0D, -1.0D, 0.0D);
            if (Utilities.getUtils().isStair(below.getBlock())) {
                LimitXZ += 0.6D;
            }
            // Ice overrides everything computed so far, including the stair bonus: the limit
            // becomes 1.0 under a solid ceiling and 0.75 otherwise.
            if (Utilities.getUtils().isOnIce(p)) {
                if ((aboveEyes.getBlock().getType() != Material.AIR) && (!Utilities.getUtils().canStandWithin(aboveEyes.getBlock()))) {
                    LimitXZ = 1.0D;
                } else {
                    LimitXZ = 0.75D;
                }
            }
            float speed = p.getWalkSpeed();
            // A walk speed above 0.2 adds 3.3 times that speed, so 0.3 adds about 0.99.
            LimitXZ += (speed > 0.2F ? speed * 10.0F * 0.33F : 0.0F);

            for (PotionEffect effect : p.getActivePotionEffects()) {
                if (effect.getType().equals(PotionEffectType.SPEED)) {
                    if (p.isOnGround()) {
                        // Speed effects add an amount per level: 0.061 on ground or 0.031 in the
                        // air. For example, amplifier 1 (Speed II) on ground adds 0.122.
                        LimitXZ += 0.061D * (effect.getAmplifier() + 1);
                    } else {
                        LimitXZ += 0.031D * (effect.getAmplifier() + 1);
                    }
                }
            }

            // Only a fast move arriving no more than 150 ms after the previously stored move
            // continues the run. Four such moves in a row score 3, 6, 9 and 12, so the fourth one
            // flags.
            if ((OffsetXZ > LimitXZ) && (System.currentTimeMillis() - tooFastTicks.get(uuid).getValue() <= 150L)) {
                TooFastCount = tooFastTicks.get(uuid).getKey() + 3;
            } else {
                // TooFastCount is still 0 here, and the post-decrement yields that 0, so 0 is
                // stored and the run starts over.
                TooFastCount = TooFastCount > -150 ? TooFastCount-- : -150;
            }
        }

        // Reaching 12 resets the score and counts one strike toward rule 4-2; the score is then
        // stored as 0.
        if (TooFastCount >= 12) {
            TooFastCount = 0;
            Count++;

            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "4-1", "Moving too fast. " + OffsetXZ + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }

        // The window restarts once 30 seconds have passed since it began. This discards all
        // strikes, including one added on this same move.
        if ((speedTicks.containsKey(uuid)) && (System.currentTimeMillis() - Time > 30000L)) {
            Count = 0;
            Time = System.currentTimeMillis();
        }

        // Three strikes in one window flag 4-2 and reset the strike count, while keeping the
        // window start.
        if (Count >= 3) {
            Count = 0;

            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "4-2", "Moving too fast. " + OffsetXZ + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }
        // Both records are rewritten here. The inner record is stamped with the current time, so
        // the next move's 150 ms gap is measured from this move.
        tooFastTicks.put(uuid, new AbstractMap.SimpleEntry<Integer, Long>(Integer.valueOf(TooFastCount), Long.valueOf(System.currentTimeMillis())));
        speedTicks.put(uuid, new AbstractMap.SimpleEntry<Integer, Long>(Integer.valueOf(Count), Long.valueOf(Time)));
    }

    /**
     * Flags every move made while sprinting with food below 6, while blocking, or while sneaking.
     * There is no counter, so each such move flags on its own.
     */
    private void Check5(PlayerMoveEvent e, Player p, UUID uuid) {
        // Sprinting when this state
        if ((p.getFoodLevel() < 6 && p.isSprinting()) || (p.isBlocking() && p.isSprinting()) || (p.isSneaking() && p.isSprinting())) {
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "5-1", "Sprinting when sneaking/blocking/food level < 6." , vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }
    }

    /**
     * Caps the per-axis step reported by Distance for X and Z separately, with the cap chosen by
     * soul sand, Speed and sprinting. It flags only after a run of over-cap moves.
     */
    private void Check6(PlayerMoveEvent e, Player p, UUID uuid) {
        Distance distance = new Distance(e.getFrom(), e.getTo());
        final double xDiff = distance.getXDifference();
        final double zDiff = distance.getZDifference();
        double max = 0.25D;

        // Soul sand takes priority over everything else: the cap is 0.2 when sprinting, 0.16 with
        // Speed, and 0.13 otherwise. Off soul sand, the cap is 0.95 or 0.7 with Speed depending on
        // sprinting, 0.65 when sprinting, and 0.25 otherwise.
        if (p.getLocation().getBlock().getType() == Material.SOUL_SAND) {
            if (p.isSprinting()) {
                max = 0.2D;
            } else if (p.hasPotionEffect(PotionEffectType.SPEED)) {
                max = 0.16D;
            } else {
                max = 0.13D;
            }
        } else if (p.hasPotionEffect(PotionEffectType.SPEED)) {
            if (p.isSprinting()) {
                max = 0.95D;
            } else {
                max = 0.7D;
            }
        } else if (p.isSprinting()) {
            max = 0.65D;
        }

        float speed = p.getWalkSpeed();
        // Adds the walk speed minus the 0.2 default whenever walk speed is positive. So 0.3 raises
        // each cap by about 0.1, and values below 0.2 lower it; a zero or negative walk speed
        // leaves the cap unchanged.
        max += (speed > 0.0f ? p.getWalkSpeed() - 0.2f : 0.0f);

        // The run counts consecutive over-cap moves. Starting from no entry or from 0, the first
        // four moves bring the counter to 4 and the fifth flags, as does every further over-cap
        // move, because a flag does not increment the counter. X is tested first, so Z only
        // matters when X is within the cap.
        if (xDiff > max) {
            if (speedVioLvL.containsKey(uuid)) {
                if (speedVioLvL.get(uuid) > 3) {
                    if (vl.containsKey(uuid)) {
                        vl.put(uuid, vl.get(uuid) + 1L);
                    } else {
                        vl.put(uuid, 1L);
                    }

                    lastVL.put(uuid, System.currentTimeMillis());
                    PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                    Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                    Log(p, vl.get(uuid));

                    Logger.Log(p, "Speed Type:" + "6-1", "Moving too fast. " + xDiff + " blocks/tick", vl.get(uuid));

                    if (threshold.containsKey(uuid)) {
                        if (!slient && threshold.get(uuid) > cancel)
                            Dragback.Back(p);
                        else
                            threshold.put(uuid, threshold.get(uuid) + 1);
                    } else {
                        threshold.put(uuid, 1);
                    }
                } else {
                    speedVioLvL.put(uuid, speedVioLvL.get(uuid) + 1);
                }
            } else {
                speedVioLvL.put(uuid, 1);
            }
        } else if (zDiff > max) {
            if (speedVioLvL.containsKey(uuid)) {
                if (speedVioLvL.get(uuid) > 3) {
                    if (vl.containsKey(uuid)) {
                        vl.put(uuid, vl.get(uuid) + 1L);
                    } else {
                        vl.put(uuid, 1L);
                    }

                    lastVL.put(uuid, System.currentTimeMillis());
                    PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                    Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                    Log(p, vl.get(uuid));

                    Logger.Log(p, "Speed Type:" + "6-1", "Moving too fast. " + zDiff  + " blocks/tick", vl.get(uuid));

                    if (threshold.containsKey(uuid)) {
                        if (!slient && threshold.get(uuid) > cancel)
                            Dragback.Back(p);
                        else
                            threshold.put(uuid, threshold.get(uuid) + 1);
                    } else {
                        threshold.put(uuid, 1);
                    }
                } else {
                    speedVioLvL.put(uuid, speedVioLvL.get(uuid) + 1);
                }
            } else {
                speedVioLvL.put(uuid, 1);
            }
        } else {
            // Any move within both caps ends the run.
            speedVioLvL.put(uuid, 0);
        }
    }

    /**
     * Applies two rules while the feet block is a web. Rule 7-1 flags rising more than 0.021 in a
     * move or a PlayerData getTicksUp above 1. Rule 7-2 flags a horizontal step over 0.2. Both can
     * flag on the same move.
     */
    private void Check7(PlayerMoveEvent e, Player p, UUID uuid) {
        if ((e.getTo().getX() == e.getFrom().getX()) && (e.getFrom().getY() == e.getTo().getY()) && (e.getTo().getZ() == e.getFrom().getZ())) {
            return;
        }

        double OffsetXZ = Utilities.getUtils().offset(Utilities.getUtils().getHorizontalVector(e.getFrom().toVector()), Utilities.getUtils().getHorizontalVector(e.getTo().toVector()));

        if (!p.getLocation().getBlock().getType().equals(Material.WEB)) {
            return;
        }

        if ((e.getTo().getY() - e.getFrom().getY() > 0.021D) || ((p.getLocation().getBlock().getType() == Material.WEB) && (Bukkit_PelriNex.getData(uuid).getTicksUp() > 1))) {

            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "7-1", "Moving too fast in webs. " + OffsetXZ + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }

        if (OffsetXZ > 0.2D) {

            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "7-2", "Moving too fast in webs. " + OffsetXZ  + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }
    }

    /**
     * Keeps a rate sample of move events per second, then applies three flag rules to the actual
     * step. Stepping moves only store the position and skip the rules.
     */
    private void Check8(PlayerMoveEvent e, Player p, UUID uuid) {
        Distance distance = new Distance(e.getFrom(), e.getTo());

        // The first call seeds movement with 0 and time with now. Later calls divide the events
        // counted so far by the elapsed seconds and by 20. For example, 25 events over 1000 ms
        // give 25 / 1.0 / 20 = 1.25, which resets under to 0, while 20 events over 1000 ms give
        // 1.0 and extend the run.
        if (this.movement.containsKey(uuid) && time.containsKey(uuid)) {
            if (this.time.get(uuid) != -1.0) {
                double difference = System.currentTimeMillis() - this.time.get(uuid);
                double move = movement.get(uuid) / (difference / 1000.0D) / 20.0D;
                // If no time has passed, the division yields NaN or infinity, both of which fail
                // the < 1.15 test and reset under. under only grows once it exists, so the first
                // sample always stores 0.
                if (move < 1.15D && under.containsKey(uuid)) {
                    under.put(uuid, under.get(uuid) + 1.0D);
                } else {
                    under.put(uuid, 0.0D);
                }
            } else {
                time.put(uuid, (double) System.currentTimeMillis());
            }
            movement.put(uuid, movement.get(uuid) + 1.0D);
        } else {
            registermove(uuid, 0);
            time.put(uuid, (double) System.currentTimeMillis());
        }

        // A stepping move updates the last recorded X and Z and skips all three rules.
        if (Utilities.getUtils().getMovementUtil().isStepping(p.getLocation())) {
            x(uuid, distance.getTo().getX());
            z(uuid, distance.getTo().getZ());
            return;
        }

        // m is the block at the feet, which rule 8-1 tests against still and flowing water and
        // lava.
        Material m = p.getLocation().getBlock().getType();

        // Moving on ground with a small non-zero fall distance, outside liquids
        if (Utilities.getUtils().getMovementUtil().isOnGround(p.getLocation()) && (distance.getXDifference() > 0.0 || distance.getZDifference() > 0.0) && p.getFallDistance() < 0.05F && p.getFallDistance() != 0.0F && m != Material.STATIONARY_WATER && m != Material.WATER && m != Material.STATIONARY_LAVA && m != Material.LAVA && p.getLocation().getBlock().getRelative(BlockFace.DOWN).getType() != Material.WATER && !Utilities.getUtils().getMovementUtil().shouldNotFlag(p.getLocation())) {
            // Rule 8-1 is reached on any horizontal movement while on ground with a fall distance
            // strictly between 0 and 0.05. It also requires the player to be outside water and
            // lava, not above flowing water, and not matched by shouldNotFlag.
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "8-1", "Moving too fast. " + Math.max(distance.getXDifference(), distance.getZDifference()) + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }

        // Horizontal speed while falling
        if (p.getFallDistance() > 0.3 && (distance.getXDifference() > 0.62 || distance.getZDifference() > 0.62) && !p.hasPotionEffect(PotionEffectType.SPEED)) {
            // Rule 8-2 flags a step over 0.62 on either axis once fall distance exceeds 0.3,
            // unless the player has Speed.
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "8-2", "Moving too fast. " + Math.max(distance.getXDifference(), distance.getZDifference()) + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }

        // Ground speed above an ice block
        double groundSpeed = 0.42D;
        // When isUnderBlock holds, the 8-3 limit rises from 0.42 to 1.0.
        if (Utilities.getUtils().isUnderBlock(p)) {
            groundSpeed = 1.0D;
        }
        // Rule 8-3 needs the block below to be ICE while isOnIce reports false. It also needs a Y
        // change under 0.1, no Speed, and no trapdoor at the feet.
        if (distance.getYDifference() < 0.1
                && (distance.getXDifference() > groundSpeed || distance.getZDifference() > groundSpeed)
                && !p.hasPotionEffect(PotionEffectType.SPEED)
                && !Utilities.getUtils().isOnIce(p) && !Utilities.getUtils().isTrapDoor(p.getLocation().getBlock())
                && p.getLocation().clone().subtract(0.0, 1.0, 0.0).getBlock().getType().equals(Material.ICE)) {
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            } else {
                vl.put(uuid, 1L);
            }

            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

            Log(p, vl.get(uuid));

            Logger.Log(p, "Speed Type:" + "8-3", "Moving too fast. " + Math.max(distance.getXDifference(), distance.getZDifference()) + " blocks/tick", vl.get(uuid));

            if (threshold.containsKey(uuid)) {
                if (!slient && threshold.get(uuid) > cancel)
                    Dragback.Back(p);
                else
                    threshold.put(uuid, threshold.get(uuid) + 1);
            } else {
                threshold.put(uuid, 1);
            }
        }

    }

    /**
     * Counts consecutive fast horizontal moves in one of two cases: PlayerData reports more than 8
     * soul sand ticks with the player on ground, or, failing that, more than 10 web ticks. The
     * soul sand rule takes precedence, and both share one counter.
     */
    private void Check9(PlayerMoveEvent e, Player p, UUID uuid) {
        if ((e.getFrom().getX() == e.getTo().getX()) && (e.getFrom().getY() == e.getTo().getY()) && (e.getFrom().getZ() == e.getTo().getZ())) {
            return;
        }

        PlayerData data = Bukkit_PelriNex.getData(uuid);
        long soulTicks = data.getSoulSandTicks();
        long webTicks = data.getWebTicks();
        int verbose = this.soulVerbose.getOrDefault(uuid, 0);

        if (soulTicks > 8L && Utilities.getUtils().isOnGroundFP(p)) {
            // Horizontal distance of this move; a value above 0.141 extends the run, and anything
            // slower resets it to 0.
            double horizontal = Math.sqrt(Math.pow(e.getTo().getX() - e.getFrom().getX(), 2) + Math.pow(e.getTo().getZ() - e.getFrom().getZ(), 2));

            if (horizontal > 0.141D) {
                ++verbose;
            } else {
                verbose = 0;
            }

            // The eighth consecutive fast move flags. The counter then drops to 4, so after the
            // first flag another one follows every fourth fast move (5, 6, 7, 8).
            if (verbose > 7) {
                if (vl.containsKey(uuid)) {
                    vl.put(uuid, vl.get(uuid) + 1L);
                } else {
                    vl.put(uuid, 1L);
                }

                lastVL.put(uuid, System.currentTimeMillis());
                PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                Log(p, vl.get(uuid));

                Logger.Log(p, "Speed Type:" + "9-1", "Moving too fast in the soulsand. " + horizontal + " blocks/tick", vl.get(uuid));

                if (threshold.containsKey(uuid)) {
                    if (!slient && threshold.get(uuid) > cancel)
                        Dragback.Back(p);
                    else
                        threshold.put(uuid, threshold.get(uuid) + 1);
                } else {
                    threshold.put(uuid, 1);
                }

                verbose = 4;

            }
        } else if (webTicks > 10L) {
            double horizontal = Math.sqrt(Math.pow(e.getTo().getX() - e.getFrom().getX(), 2) + Math.pow(e.getTo().getZ() - e.getFrom().getZ(), 2));

            if (horizontal > 0.141D) {
                ++verbose;
            } else {
                verbose = 0;
            }

            // In webs, the eleventh consecutive fast move flags and the counter drops to 6. Later
            // flags then come every fifth fast move (7 to 11).
            if (verbose > 10) {
                verbose = 6;

                if (vl.containsKey(uuid)) {
                    vl.put(uuid, vl.get(uuid) + 1L);
                } else {
                    vl.put(uuid, 1L);
                }

                lastVL.put(uuid, System.currentTimeMillis());
                PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                Log(p, vl.get(uuid));

                Logger.Log(p, "Speed Type:" + "9-2", "Moving too fast in the web. " + horizontal + " blocks/tick", vl.get(uuid));

                if (threshold.containsKey(uuid)) {
                    if (!slient && threshold.get(uuid) > cancel)
                        Dragback.Back(p);
                    else
                        threshold.put(uuid, threshold.get(uuid) + 1);
                } else {
                    threshold.put(uuid, 1);
                }
            }
        } else if (verbose > 0 && soulTicks <= 8L) {
            verbose = 0;
        }

        // The counter is stored on every move that gets past the early return, even when
        // unchanged.
        this.soulVerbose.put(uuid, verbose);
    }

    /**
     * Flags sprinting while isMovingBackwards reports backward motion, once the run of such moves
     * is long enough.
     */
    private void Check10(PlayerMoveEvent e, Player p, UUID uuid) {
        // Sprint
        Distance distance = new Distance(e.getFrom(), e.getTo());

        if (Utilities.getUtils().isMovingBackwards(p, distance) && p.isSprinting()) {
            // The first backward sprinting move ends up at 1 whether or not an entry existed,
            // because an entry at 0 also counts up to 1.
            if (sprintViolation.containsKey(uuid)) {
                // Flags from the eighth consecutive counted move on, and every later one in the
                // same run flags too.
                if (sprintViolation.get(uuid) > 6) {
                    if (vl.containsKey(uuid)) {
                        vl.put(uuid, vl.get(uuid) + 1L);
                    } else {
                        vl.put(uuid, 1L);
                    }

                    lastVL.put(uuid, System.currentTimeMillis());
                    PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                    Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                    Log(p, vl.get(uuid));

                    Logger.Log(p, "Speed Type:" + "10-1", "Sprinting backwards", vl.get(uuid));

                    if (threshold.containsKey(uuid)) {
                        if (!slient && threshold.get(uuid) > cancel)
                            Dragback.Back(p);
                        else
                            threshold.put(uuid, threshold.get(uuid) + 1);
                    } else {
                        threshold.put(uuid, 1);
                    }
                } else {
                    sprintViolation.put(uuid, sprintViolation.get(uuid) + 1);
                }
            } else {
                sprintViolation.put(uuid, 1);
            }
        } else {
            // Any other move clears the count.
            sprintViolation.put(uuid, 0);
        }
    }

    /**
     * Flags every move made while sneaking whose X or Z step, as reported by Distance, exceeds
     * 0.15. There is no counter.
     */
    private void Check11(PlayerMoveEvent e, Player p, UUID uuid) {
        Distance distance = new Distance(e.getFrom(), e.getTo());
        double x = distance.getXDifference();
        double z = distance.getZDifference();
        if (p.isSneaking() && !Utilities.getUtils().isFlying(p) && !p.isInsideVehicle()) {
            // over holds the first axis step above 0.15, checking X before Z, or -1 when neither
            // qualifies; only the -1 comparison uses it.
            double over = x > 0.15 ? x : z > 0.15 ? z : -1;
            if (over != -1) {
                if (vl.containsKey(uuid)) {
                    vl.put(uuid, vl.get(uuid) + 1L);
                } else {
                    vl.put(uuid, 1L);
                }

                lastVL.put(uuid, System.currentTimeMillis());
                PelriNexAPI.getAPI().addVL(p, CheatType.Speed);
                Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Speed));

                Log(p, vl.get(uuid));

                Logger.Log(p, "Speed Type:" + "11-1", "Sneaking too fast", vl.get(uuid));

                if (threshold.containsKey(uuid)) {
                    if (!slient && threshold.get(uuid) > cancel)
                        Dragback.Back(p);
                    else
                        threshold.put(uuid, threshold.get(uuid) + 1);
                } else {
                    threshold.put(uuid, 1);
                }
            }
        }
    }

    /**
     * Overwrites the movement count; Check8 calls it with 0 to start tracking.
     */
    private void registermove(UUID uuid, double moves) {
        this.movement.put(uuid, moves);
    }

    /**
     * Stores the latest X for Check8's stepping case.
     */
    private void x(UUID uuid, double posX) {
        this.x.put(uuid, posX);
    }

    /**
     * Stores the latest Z for Check8's stepping case.
     */
    private void z(UUID uuid, double posZ) {
        this.z.put(uuid, posZ);
    }

    /**
     * Runs the configured commands for the exact vl just reached. It looks up Speed.action.<vl> in
     * Core's check configuration, treating a string list as several commands and a plain string as
     * one. Each command has %player% replaced with the player's name and is dispatched from the
     * console. With no entry for this vl nothing happens, so vl 5 uses only Speed.action.5.
     */
    @Override
    public void Log(Player p, long vl) {
        String checkname = "Speed";
        // The lookup runs through runTask, on the main server thread on a later tick. vl is the
        // value captured at flag time, while the player name is read when the task runs.
        Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
            public void run() {
                if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
                    if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
                        for (String s : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replace("%player%", p.getName()));
                        }
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
                    }
                }
            }
        });
    }
}
