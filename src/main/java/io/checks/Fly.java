/*
 * Detects illegal flight from Bukkit move events by running a series of independent movement tests
 * on every accepted PlayerMoveEvent. onCheck filters out moves that should not be judged, then
 * calls the slime-jump test and Check1 through Check9 in order, so one move can raise several
 * flags. Each test keeps its own per-player state in UUID-keyed maps, and all of them share the
 * inherited vl counter plus the threshold and lastVL maps. A flag raises vl, notifies the API and
 * listeners, runs configured commands through Log, and past the cancel threshold calls
 * Dragback.Back unless silent mode is on. An optional repeating task clears vl and threshold for
 * players with no recent flag.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Boat;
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

public class Fly extends Check {
	/**
	 * Check9 state: the baseline height and the time it was taken; each rise is measured against
	 * this pair until the pair is retaken.
	 */
	private HashMap<UUID, Double> lastYcoord = new HashMap<UUID, Double>();
	private HashMap<UUID, Long> lastYtime = new HashMap<UUID,Long>();
	/**
	 * Check9 violation count and its last stamp; the count only feeds 9-1, which needs more than
	 * one earlier hit within 5.5 s.
	 */
	private HashMap<UUID, Integer> yAxisViolations = new HashMap<UUID, Integer>();
	private HashMap<UUID, Long> yAxisLastViolation = new HashMap<UUID, Long>();
	/**
	 * Check8 state: the previous vertical difference and fall distance, compared with each new
	 * move.
	 */
	private HashMap<UUID, Double> lastDiff = new HashMap<UUID, Double>();
	private HashMap<UUID, Float> lastFallDistance = new HashMap<UUID, Float>();
	/**
	 * Check8 match counter, removed when it reaches ten and a flag is raised; a move that fails to
	 * match leaves it unchanged.
	 */
	private HashMap<UUID,Integer> violations = new HashMap<UUID, Integer>();
	/**
	 * CheckSlimeJump: time of the last move more than 4 blocks above the ground location while on
	 * slime.
	 */
	private HashMap<UUID,Long> lastSlime = new HashMap<UUID,Long>();
	/**
	 * Check7 running total of upward movement since the player was last on ground.
	 */
	private HashMap<UUID, Double> verbose = new HashMap<>();
	/**
	 * Check6 score for slow descent, kept between -10 and 1 from one move to the next.
	 */
	private HashMap<UUID, Double> glideVerbose = new HashMap<>();
	/**
	 * Time of the latest flag from any test; the reduce task clears counters only once this is
	 * older than the delay.
	 */
	private HashMap<UUID,Long> lastVL = new HashMap<UUID,Long>();
	/**
	 * Threshold count above which a flag calls Dragback.Back; this and the three fields below keep
	 * their zero defaults when the check is disabled in config.
	 */
	private long cancel;
	/**
	 * When true, flags are still counted but Dragback.Back is never called.
	 */
	private boolean slient;
	/**
	 * Minimum server TPS; moves are not judged while TPS is below it.
	 */
	private double tps;
	/**
	 * Reduce task period in server ticks, also turned into milliseconds for the idle test.
	 */
	private long reduce_delay;
	/**
	 * Reads settings only when the check is enabled, and starts the reduce task only if reduce_vl
	 * is also set; the enable flag is passed to the superclass as well.
	 */
	public Fly(Bukkit_PelriNex instance)  {
		super(CheatType.Fly,Config.instance.check.fly.enable);
		if(Config.instance.check.fly.enable) {
			this.cancel = Config.instance.check.fly.cancel_threshold;
			this.slient = Config.instance.check.fly.slient;
			this.tps = Config.instance.check.fly.min_tps;
			this.reduce_delay = Config.instance.check.fly.reduce_delay;
			if(Config.instance.check.fly.reduce_vl) {
				this.Reduce(instance);
			}
		}
	}

	/**
	 * Schedules a repeating main-thread task whose first delay and period both equal reduce_delay
	 * ticks. For each online player whose last flag is older than reduce_delay/20*1000 ms, it
	 * removes that player's vl and threshold entries, so counting and drag-back start fresh. The
	 * division is on longs, so 30 ticks becomes 1000 ms rather than 1500, and 100 ticks becomes
	 * 5000 ms. lastVL is left in place, so the entries are removed again on each later run until a
	 * new flag arrives.
	 */
	private void Reduce(Bukkit_PelriNex instance) {
		instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
			@Override
			public void run() {
				for(Player p : Bukkit.getOnlinePlayers()) {
					UUID uuid = p.getUniqueId();
					if(lastVL.containsKey(uuid) && Math.abs(System.currentTimeMillis() - lastVL.get(uuid)) > reduce_delay/20*1000) {
						vl.remove(uuid);
						threshold.remove(uuid);
					}
				}
			}
		}, reduce_delay, reduce_delay);
		
	}

	@Override
	public void onCheck(Event event) {
		// Only move events are judged; any other event is ignored.
		if(event instanceof PlayerMoveEvent) {
			PlayerMoveEvent e = (PlayerMoveEvent) event;
			// Cancelled moves, the bypass permission, dead players, flying per Utilities, low TPS
			// and modes other than survival or adventure all stop here, before any stored state is
			// read.
			if(e.isCancelled()) {
				return;
			}
			Player p = e.getPlayer();
			if(p.hasPermission("pelrinex.bypass.Fly")) {
				return;
			}
			if(p.isDead()) {
				return;
			}
			if(Utilities.getUtils().isFlying(p)) {
				return;
			}
			if(ServerStatus.getTPS() < this.tps) {
				return;
			}
			if(!p.getGameMode().equals(GameMode.SURVIVAL) && !p.getGameMode().equals(GameMode.ADVENTURE)) {
				return;
			}
			UUID uuid = p.getUniqueId();
			// Players without loaded PlayerData are skipped, because every later step reads that
			// data.
			if(!Bukkit_PelriNex.hasData(uuid)) {
				return;
			}
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			// Grace windows after a teleport (80 ms), flight (1 s) and damage (1.8 s); Math.abs
			// makes a stamp slightly ahead of the clock count as recent too.
			if(Math.abs(System.currentTimeMillis() - data.getLastTeleport()) < 80) {
				return;
			}
			if(Math.abs(System.currentTimeMillis() - data.getLastFlying()) < 1000) {
				return;
			}
			if(Math.abs(System.currentTimeMillis() - data.getLastDamage()) < 1800) {
				return;
			}
			if(!data.isConnected()) {
				return;
			}
			// The slime-jump test runs before the two slime guards below, because it needs exactly
			// the on-slime moves that those guards then keep away from Check1 to Check9.
			this.CheckSlimeJump(e,p,uuid);
			// Slime one block under the feet, or PlayerData's on-slime flag, skips all nine tests
			// for this move.
			if(p.getLocation().clone().subtract(0,1,0).getBlock().getType().equals(Material.SLIME_BLOCK)) {
				return;
			}
			if(data.isOnSlime()) {
				return;
			}
			// All nine tests see the same move in this order, and none stops the others, so a
			// single move can add several vl points.
			Check1(e,p,uuid);
			Check2(e,p,uuid);
			Check3(e,p,uuid);
			Check4(e,p,uuid);
			Check5(e,p,uuid);
			Check6(e,p,uuid);
			Check7(e,p,uuid);
			Check8(e,p,uuid);
			Check9(e,p,uuid);
		}
	}

	/**
	 * Flags a slime bounce that lifts the player more than 4 blocks above the stored ground
	 * location twice within 500 ms. The first such move only stamps lastSlime; stamps at t=0 and
	 * t=300 give a flag on the second move, while t=0 and t=700 give none. The stamp is refreshed
	 * on every qualifying move, whether it flags or not.
	 */
	private void CheckSlimeJump(PlayerMoveEvent e, Player p, UUID uuid) {
		PlayerData data = Bukkit_PelriNex.getData(uuid);
		if(data.isOnSlime()) {
			if(p.getLocation().getY() > data.getGroundLocation().getY()) {
				if(p.getLocation().getY() - data.getGroundLocation().getY() > 4) {
					if(lastSlime.containsKey(uuid) && System.currentTimeMillis() - lastSlime.get(uuid) < 500) {
						// Flag sequence shared by every test: add one to vl, stamp lastVL, report
						// to the API, fire PlayerCheatEvent, run the configured commands for the
						// new vl, and log the type.
						if(vl.containsKey(uuid)) {
			                 vl.put(uuid, vl.get(uuid) + 1);
			             } else {
			                 vl.put(uuid, 1L);
			             }
			             lastVL.put(uuid, System.currentTimeMillis());
			             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
			             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
			             Log(p,vl.get(uuid));
			             Logger.Log(p, "Fly Type:SlimeJump-1", "SlimeJump", vl.get(uuid));
			             // Drag-back rule used by every flag: the first flag sets threshold to 1,
			             // later flags add one until the count exceeds cancel, and from then on
			             // each flag calls Dragback.Back instead of counting. With cancel 3, the
			             // fifth flag, seen at count 4, is the first to drag back. In silent mode
			             // the count keeps rising and no drag-back happens.
			             if(threshold.containsKey(uuid)) {
			                 if(!slient && threshold.get(uuid) > cancel) {
			                    Dragback.setLastCheat(p);
			                    Dragback.Back(p);
			                }   else {
			                     threshold.put(uuid, threshold.get(uuid) + 1);
			                 }
			             } else {
			                 threshold.put(uuid, 1);
			             }
					}
					lastSlime.put(uuid, System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Check1 count of boat moves off water that did not drop faster than 0.12 blocks.
	 */
	private HashMap<UUID,Integer> playerOffGroundMoves = new HashMap<UUID,Integer>();
	/**
	 * Flags a player whose boat is off water and not sinking; a yDiff above -0.12 covers level and
	 * rising moves. The count starts at 0 on the first such move and the integer is compared with
	 * 0.12, so the second such move, at count 1, is the first to flag, and every later one flags
	 * too. Only a move outside a boat resets the count; boat moves that fail the test leave it as
	 * it is.
	 */
	private void Check1(PlayerMoveEvent e, Player p, UUID uuid) {
		if(p.isInsideVehicle() && p.getVehicle() instanceof Boat) {
			double yDiff = e.getTo().getY() - e.getFrom().getY();
			Boat boat = (Boat)p.getVehicle();
			if ((yDiff > -0.12) && Utilities.getUtils().isOffWater(boat)) {
				if (playerOffGroundMoves.containsKey(p.getUniqueId()))
					playerOffGroundMoves.put(p.getUniqueId(), (playerOffGroundMoves.get(p.getUniqueId())) + 1);
				else
					playerOffGroundMoves.put(p.getUniqueId(), 0);
				if ((playerOffGroundMoves.get(p.getUniqueId())) > 0.12) {
					if(vl.containsKey(uuid)) {
		                 vl.put(uuid, vl.get(uuid) + 1);
		             } else {
		                 vl.put(uuid, 1L);
		             }
		             lastVL.put(uuid, System.currentTimeMillis());
		             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
		             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
		             Log(p,vl.get(uuid));
		             Logger.Log(p, "Fly Type:1-1", "Use vehicle to move incorrectly", vl.get(uuid));
		             if(threshold.containsKey(uuid)) {
		                 // Past the threshold this test ejects the player from the vehicle before
		                 // calling Dragback.Back, and it does not call setLastCheat as the other
		                 // tests do.
		                 if(!slient && threshold.get(uuid) > cancel) {
		                    p.leaveVehicle();
		                    Dragback.Back(p);
		                }   else {
		                     threshold.put(uuid, threshold.get(uuid) + 1);
		                 }
		             } else {
		                 threshold.put(uuid, 1);
		             }
				}
			}
		}else {
			playerOffGroundMoves.put(p.getUniqueId(), 0);
		}
	}

	/**
	 * Check2 state: saveLoc is the last location where the player was not over open air, highLoc
	 * the previous airborne location, glideAmount the slow-descent count, and glideHigh the
	 * previous height used by GlideImpulse.
	 */
	private HashMap<UUID,Location> saveLoc;
	private HashMap<UUID,Location> highLoc;
	private HashMap<UUID,Byte> glideAmount;
	/**
	 * Drag-back counter per player, shared by every test; the reduce task clears it together with
	 * vl.
	 */
	private HashMap<UUID,Integer> threshold;
	private HashMap<UUID,Double>glideHigh;
	{
		this.saveLoc = new HashMap<UUID,Location>();
		this.PlayersY = new HashMap<UUID,Double>();
		this.highLoc = new HashMap<UUID,Location>();
		this.goUpBefore = new HashMap<UUID,Boolean>();
		this.glideHigh = new HashMap<UUID,Double>();
		this.glideAmount = new HashMap<UUID,Byte>();
		this.playerOffGroundMoves = new HashMap<UUID,Integer>();
		this.threshold = new HashMap<UUID,Integer>();
	}
	private HashMap<UUID,Double> PlayersY;
	/**
	 * Measures how far the player rises above the last supported location and tracks slow descent.
	 * While the blocks at the feet, at the head and above the head are all outside ignoreBl, it
	 * branches on checkFly: over open air it compares height with saveLoc and otherwise hands off
	 * to flyImpulse; when not over open air it refreshes saveLoc and clears the glide state. If
	 * any of the three blocks is in ignoreBl, saveLoc, highLoc, glideHigh and goUpBefore are reset
	 * instead.
	 */
	private void Check2(PlayerMoveEvent e, Player p, UUID uuid) {
		if(p.isInsideVehicle()) { return;}
		// Probe just under the feet; anything outside the air list there clears the glide count
		// used by calcGlide.
		Location sensor = p.getLocation().add(0, -0.49, 0);
		if (!Utilities.getUtils().air().contains(sensor.getBlock().getType())) {
			glideAmount.remove(uuid);
		}
	  this.PlayersY.put(uuid, p.getLocation().getY());
	  // Vanilla flight drops the stored heights, so flight is never measured against a location
	  // from before it.
	  if (p.isFlying()) {
	     saveLoc.remove(uuid);
	     glideHigh.remove(uuid);
	     highLoc.remove(uuid);
	     return;
	   }
	  if(p.isDead()) {
	     return;
	   }
	  // The three blocks in the player's column, at the feet, at the head and one above the head.
	  Material atFeet = p.getLocation().getBlock().getType();
	  Material atHead = new Location(p.getWorld(), p.getLocation().getX(),p.getLocation().getY() + 1, p.getLocation().getZ()).getBlock().getType();
	  Material aboveHead = new Location(p.getWorld(), p.getLocation().getX(),p.getLocation().getY() + 2, p.getLocation().getZ()).getBlock().getType();
	  if (!Utilities.getUtils().ignoreBl().contains(atFeet) && !Utilities.getUtils().ignoreBl().contains(atHead) && !Utilities.getUtils().ignoreBl().contains(aboveHead)) {
	    // saveLoc is seeded with the current location only when absent, so a player first seen in
	    // the air is measured from that point.
	    if (!saveLoc.containsKey(uuid)) {
	      saveLoc.put(uuid, p.getLocation());
	     }
	    if (checkFly(p,uuid)) {
	       // The allowed rise is 1.354 blocks plus 0.7 per Jump level for each Jump effect; Jump
	       // II (amplifier 1) gives 1.354 + 1.4 = 2.754.
	       double high = p.getLocation().getY() - saveLoc.get(uuid).getY();
	       double allowedHigh = 1.354;
	       for (PotionEffect pe : p.getActivePotionEffects()) {
	         if (pe.getType().equals(PotionEffectType.JUMP)) {
	           allowedHigh += (0.7D * (pe.getAmplifier() + 1));
	         }
	        }
	       // Standing in a snow block exempts the move.
	       if (high >= allowedHigh && !p.getLocation().getBlock().getType().equals(Material.SNOW)) {
	    	   if(vl.containsKey(uuid)) {
	                 vl.put(uuid, vl.get(uuid) + 1);
	             } else {
	                 vl.put(uuid, 1L);
	             }
	             lastVL.put(uuid, System.currentTimeMillis());
	             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	             Log(p,vl.get(uuid));
	             Logger.Log(p, "Fly Type:2-1", "Far from the ground", vl.get(uuid));
	             if(threshold.containsKey(uuid)) {
	                 if(!slient && threshold.get(uuid) > cancel) {
	                    Dragback.setLastCheat(p);
	                    Dragback.Back(p);
	                }   else {
	                     threshold.put(uuid, threshold.get(uuid) + 1);
	                 }
	             } else {
	                 threshold.put(uuid, 1);
	             }
	         // After a flag the method returns without calling flyImpulse, so glide tracking skips
	         // that move.
	         return;
	          }
	        flyImpulse(p,uuid);
	        return;
	     }
	    // Not over open air: this move becomes the new reference and bodyImpulse clears all glide
	    // state.
	    saveLoc.put(uuid, p.getLocation());
	    bodyImpulse(p,uuid);
	    return;
	   }
	   saveLoc.put(uuid, p.getLocation());
	   highLoc.put(uuid, p.getLocation());
	   glideHigh.remove(uuid);
	   goUpBefore.remove(uuid);
	}
	/**
	 * Counts one slow-descent step and flags 2-2 once the count passes 10. It samples four corners
	 * half a block out, 0.5 above the feet, and returns without counting if any corner is in
	 * ignoreBl. Snow in the player's block, or snow within the last 600 ms per PlayerData, blocks
	 * the flag but not the counting.
	 */
	private void calcGlide(Player p, UUID uuid) {
	    Location l = p.getLocation();
	    double tr = 0.5D;
	    Location l2 = new Location(p.getWorld(), l.getX() + tr, l.getY() + 0.5D, l.getZ() + tr);
	    Location l3 = new Location(p.getWorld(), l.getX() + tr, l.getY() + 0.5D, l.getZ() - tr);
	    Location l4 = new Location(p.getWorld(), l.getX() - tr, l.getY() + 0.5D, l.getZ() + tr);
	    Location l5 = new Location(p.getWorld(), l.getX() - tr, l.getY() + 0.5D, l.getZ() - tr);
	    if (Utilities.getUtils().ignoreBl().contains(l2.getBlock().getType())) {
	    	return;
	    }
	    if (Utilities.getUtils().ignoreBl().contains(l3.getBlock().getType())) {
	    	return;
	    }
	    if (Utilities.getUtils().ignoreBl().contains(l4.getBlock().getType())) {
	    	return;
	    }
	    if (Utilities.getUtils().ignoreBl().contains(l5.getBlock().getType())) {
	    	return;
	    }
	    // The count is a byte that stops at 127. It only grows while all four corners are outside
	    // ignoreBl, and it is cleared elsewhere when the player touches ground or stops gliding.
	    if (!glideAmount.containsKey(uuid)) {
	    	glideAmount.put(uuid, (byte) 0);
	    }
	    glideAmount.put(uuid, (byte) Math.min(glideAmount.get(uuid) + 1, Byte.MAX_VALUE));
	    // Past 10, every further counted step flags again, because nothing in this method lowers
	    // the count.
	    if ((glideAmount.get(uuid) > 10) && !p.getLocation().getBlock().getType().equals(Material.SNOW) && (System.currentTimeMillis() - Bukkit_PelriNex.getData(uuid).getLastOnSnow() > 600)) {
	    	if(vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1);
            } else {
                vl.put(uuid, 1L);
            }
            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
            Log(p,vl.get(uuid));
            Logger.Log(p, "Fly Type:2-2", "Falling too slowly", vl.get(uuid));
            if(threshold.containsKey(uuid)) {
                if(!slient && threshold.get(uuid) > cancel) {
                   Dragback.setLastCheat(p);
                   Dragback.Back(p);
               }   else {
                    threshold.put(uuid, threshold.get(uuid) + 1);
                }
            } else {
                threshold.put(uuid, 1);
            }
	    }
	}
	/**
	 * Check2 state: true once the airborne player has stopped rising, which switches flyImpulse
	 * over to GlideImpulse.
	 */
	private HashMap<UUID,Boolean> goUpBefore;
	/**
	 * Check3 reference height per player, set only through registerFly.
	 */
	private HashMap<UUID,Double>fly;
	{
	  this.fly = new HashMap<UUID,Double>();
	}

	/**
	 * Three tests that read the block one below the feet, which must be air for the first two. 3-1
	 * looks for level movement at exactly the reference height, 3-2 for moves that do not go down
	 * while vertical velocity is below -0.6, and 3-3 for a strong downward velocity with a small Y
	 * change after falling, with no ticks up. Between these tests the reference is re-registered
	 * at the current height whenever the player is over a non-air block, descending, flying, dead
	 * or on ground.
	 */
	private void Check3(PlayerMoveEvent e, Player p, UUID uuid) {
		// Distance is built from the event's from and to, so its Y values are the endpoints of
		// this move.
		Distance distance = new Distance(e.getFrom(), e.getTo());
		PlayerData data = Bukkit_PelriNex.getData(uuid);
		if(p.isInsideVehicle()) { return;}
		// The reference is seeded on first sight, and the next step replaces it whenever the block
		// under the feet is not air.
		if(!fly.containsKey(uuid)) {
			registerFly(uuid,p.getLocation().getY());
		}
		Location loc = p.getLocation().clone().subtract(0, 1, 0);
		Block b = loc.getBlock();
		if((fly.containsKey(uuid)) && (b.getType() != Material.AIR)) {
			fly.remove(uuid);
			registerFly(uuid,p.getLocation().getY());
		}
		// 3-1 needs a level move over air while the current Y equals the stored reference exactly.
		if((distance.getFrom().getY() == distance.getTo().getY()) && (b.getType() == Material.AIR)) {
			if ((p.getLocation().getY() - fly.get(uuid)) == 0) {
				if (((distance.getTo().getZ() - distance.getTo().getBlockZ() <= -1) || (distance.getTo().getBlockZ() - distance.getTo().getZ() <= -1))){
					// After a 3-1 flag the reference drops by 2 blocks, so that height no longer
					// matches on the next level move.
					registerFly(uuid,p.getLocation().getY() - 2);
					if(vl.containsKey(uuid)) {
		                 vl.put(uuid, vl.get(uuid) + 1);
		             } else {
		                 vl.put(uuid, 1L);
		             }
		             lastVL.put(uuid, System.currentTimeMillis());
		             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
		             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
		             Log(p,vl.get(uuid));
		             Logger.Log(p, "Fly Type:3-1", "Illegal rise", vl.get(uuid));
		             if(threshold.containsKey(uuid)) {
		                 if(!slient && threshold.get(uuid) > cancel) {
		                    Dragback.setLastCheat(p);
		                    Dragback.Back(p);
		                }   else {
		                     threshold.put(uuid, threshold.get(uuid) + 1);
		                 }
		             } else {
		                 threshold.put(uuid, 1);
		             }
				}
			}
		}
		// 3-2 covers level and rising moves over air.
		if(((distance.getTo().getY() - distance.getFrom().getY() >= 0))&& ((b.getType() == Material.AIR))) {
			double v = p.getVelocity().getY();
			if(v < -0.6) {
				// These two exact velocity values pass without a flag; any other value below -0.6
				// flags 3-2.
				if(v == -0.16908838438394014) {
				 }  else if(v == -0.10210999849590507) {
				 }  else {
					 if(vl.containsKey(uuid)) {
		                 vl.put(uuid, vl.get(uuid) + 1);
		             } else {
		                 vl.put(uuid, 1L);
		             }
		             lastVL.put(uuid, System.currentTimeMillis());
		             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
		             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
		             Log(p,vl.get(uuid));
		             Logger.Log(p, "Fly Type:3-2", "Illegal rise", vl.get(uuid));
		             if(threshold.containsKey(uuid)) {
		                 if(!slient && threshold.get(uuid) > cancel) {
		                    Dragback.setLastCheat(p);
		                    Dragback.Back(p);
		                }   else {
		                     threshold.put(uuid, threshold.get(uuid) + 1);
		                 }
		             } else {
		                 threshold.put(uuid, 1);
		             }
				 }
			}
		}
		// A descending move over air moves the reference to the current height.
		if((fly.containsKey(uuid))&& ((b.getType() == Material.AIR)) && (distance.getTo().getY() - distance.getFrom().getY()  < 0)) {
			fly.remove(uuid);
			registerFly(uuid,p.getLocation().getY());
		}
		if((fly.containsKey(uuid)) && (p.isFlying())) {
			fly.remove(uuid);
			registerFly(uuid,p.getLocation().getY());
		}
		if((p.isDead()) && (fly.containsKey(uuid))) {
			fly.remove(uuid);
			// A dead player's reference is placed 10000 blocks higher, so the exact-height match
			// in 3-1 cannot hold.
			registerFly(uuid,p.getLocation().getY() + 10000);
		}
		if((p.isOnGround()) && (fly.containsKey(uuid)) && (b.getType() != Material.AIR)) {
			fly.remove(uuid);
			registerFly(uuid,p.getLocation().getY());
		}
		// 3-3 applies over any block and reads ticks up from PlayerData; all four conditions must
		// hold on the same move.
		if ((p.getVelocity().getY() < -1.32) && (distance.getYDifference() < 0.41995) && (p.getFallDistance() > 0.51) && (data.getTicksUp() == 0)) {
			if(vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1);
            } else {
                vl.put(uuid, 1L);
            }
            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
            Log(p,vl.get(uuid));
            Logger.Log(p, "Fly Type:3-3", "Illegal rise", vl.get(uuid));
            if(threshold.containsKey(uuid)) {
                if(!slient && threshold.get(uuid) > cancel) {
                   Dragback.setLastCheat(p);
                   Dragback.Back(p);
               }   else {
                    threshold.put(uuid, threshold.get(uuid) + 1);
                }
            } else {
                threshold.put(uuid, 1);
            }
		}
	}
	/**
	 * Check4: time the player was last above ice, stamped whenever the first solid block below has
	 * ICE in its name.
	 */
	private HashMap<UUID,Long> wasIce = new HashMap<UUID, Long>();
	/**
	 * Speed and vertical tests on one move. It derives hozDist and finds the first solid block
	 * below, then checks a vehicle rise (4-1), three speed limits that apply only once the player
	 * has been above ice and 1 s has passed (4-2 to 4-4), vertical speed and fall-rate windows
	 * when Y changes (4-5 to 4-8), and a large rise next to ground (4-9).
	 */
	private void Check4(PlayerMoveEvent e, Player p, UUID uuid) {
		// below is the block directly under the feet, while bottom, found by the loop further
		// down, is the first solid block below.
		Material below = p.getWorld().getBlockAt(p.getLocation().clone().subtract(0, 1, 0)).getType();
	    Material bottom = null;
	    Location from = e.getFrom();
	    Location to = e.getTo();
	    
	    // hozDist is the straight-line length of the move minus its vertical change, not its
	    // horizontal component: from (0,64,0) to (0.3,64.4,0) the length is 0.5 and hozDist is
	    // 0.1.
	    Double dist = from.distance(to);
	    Double hozDist = dist - (to.getY() - from.getY());
	    if (to.getY() < from.getY()) {
	    	hozDist = dist - (from.getY() - to.getY());
	    }
	    boolean groundAround = Utilities.getUtils().groundAround(p.getLocation());
	    int depth = 0;
	    boolean ice = false;
	    // walk down to the first solid block, at most 20 blocks
	    for (; (!p.getLocation().getWorld().getBlockAt(p.getLocation().clone().subtract(0, depth, 0)).getType().isSolid()) && (depth < 20); depth++) {
	 
	    }
	    // bottom is the first solid block within 20 blocks under the player, or the block 20 down
	    // if there is none. Ice there stamps wasIce; 4-2 to 4-4 judge only from 1 s after it.
	    bottom = p.getLocation().getWorld().getBlockAt(p.getLocation().clone().subtract(0, depth, 0)).getType();
	    ice = bottom.name().contains("ICE");
	    if (ice) {
	      wasIce.put(uuid, Long.valueOf(System.currentTimeMillis()));
	    }
	    // 4-1: a rising or level move in a vehicle with no ground around; horses are exempt
	    // through the empty branch.
	    if (p.isInsideVehicle() && !groundAround && from.getY() <= to.getY()) {
	      if ((p.isInsideVehicle()) && (p.getVehicle().getType() == EntityType.HORSE)) {
	      }
	      else {
		      if(vl.containsKey(uuid)) {
	                 vl.put(uuid, vl.get(uuid) + 1);
	             } else {
	                 vl.put(uuid, 1L);
	             }
	             lastVL.put(uuid, System.currentTimeMillis());
	             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	             Log(p,vl.get(uuid));
	             Logger.Log(p, "Fly Type:4-1", "Illegal rise", vl.get(uuid));
	             if(threshold.containsKey(uuid)) {
	                 if(!slient && threshold.get(uuid) > cancel) {
	                    Dragback.setLastCheat(p);
	                    Dragback.Back(p);
	                }   else {
	                     threshold.put(uuid, threshold.get(uuid) + 1);
	                 }
	             } else {
	                 threshold.put(uuid, 1);
	             }
	            }
	          }
		 // Speed limit for 4-2: 0.4209 by default, 0.1729 while blocking, 0.50602 with a solid
		 // block above the eyes, and 2.787 in a boat, with each later rule overriding the earlier
		 // ones.
		 Double maxSpd = 0.4209;
		    
		    Material aboveEyes = null;
		    if (p.isBlocking()) {
		      maxSpd = 0.1729;
		    }
		    // dx and dz take only -1 and 0, so four columns are scanned; break leaves only the
		    // inner loop, and later columns can only set the same value again.
		    for (int dx = -1; dx < 1; dx++) {
		      for (int dz = -1; dz < 1; dz++) {
		        aboveEyes = from.getWorld().getBlockAt(from.getBlockX() + dx, p.getEyeLocation().getBlockY() + 1, from.getBlockZ() + dz).getType();
		        if (aboveEyes.isSolid()) {
		          maxSpd = 0.50602;
		          break;
		        }
		      }
		    }
		    if ((p.isInsideVehicle()) && (p.getVehicle().getType().equals(EntityType.BOAT))) {
		      maxSpd = 2.787;
		    }
		    // 4-2 needs a wasIce entry at least 1 s old, so a player never seen over ice is never
		    // judged here, and each move over ice refreshes the stamp.
		    if ((hozDist > maxSpd) && 
		      (!p.isFlying()) && 
		      (!p.hasPotionEffect(PotionEffectType.SPEED)) && 
		      (this.wasIce.containsKey(uuid)) && 
		      (System.currentTimeMillis() - this.wasIce.get(uuid) >= 1000.0D)) {
		      if(vl.containsKey(uuid)) {
	                 vl.put(uuid, vl.get(uuid) + 1);
	             } else {
	                 vl.put(uuid, 1L);
	             }
	             lastVL.put(uuid, System.currentTimeMillis());
	             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	             Log(p,vl.get(uuid));
	             Logger.Log(p, "Fly Type:4-2", "Illegal rise", vl.get(uuid));
	             if(threshold.containsKey(uuid)) {
	                 if(!slient && threshold.get(uuid) > cancel) {
	                    Dragback.setLastCheat(p);
	                    Dragback.Back(p);
	                }   else {
	                     threshold.put(uuid, threshold.get(uuid) + 1);
	                 }
	             } else {
	                 threshold.put(uuid, 1);
	             }
		      }
		    
		    // 4-3: a level move longer than 0.35 with no ground around, under the same ice timing.
		    if ((to.getY() == from.getY()) && !groundAround && (hozDist > 0.35D) && (this.wasIce.containsKey(uuid)) && (System.currentTimeMillis() - this.wasIce.get(uuid) >= 1000.0D) && !p.isFlying()) {
		      if(vl.containsKey(uuid)) {
	                 vl.put(uuid, vl.get(uuid) + 1);
	             } else {
	                 vl.put(uuid, 1L);
	             }
	             lastVL.put(uuid, System.currentTimeMillis());
	             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	             Log(p,vl.get(uuid));
	             Logger.Log(p, "Fly Type:4-3", "Illegal rise", vl.get(uuid));
	             if(threshold.containsKey(uuid)) {
	                 if(!slient && threshold.get(uuid) > cancel) {
	                    Dragback.setLastCheat(p);
	                    Dragback.Back(p);
	                }   else {
	                     threshold.put(uuid, threshold.get(uuid) + 1);
	                 }
	             } else {
	                 threshold.put(uuid, 1);
	             }
		    }
		    // 4-4: within 0.5 of the top block of the column or on ground, moving more than 0.6
		    // without Speed, under the same ice timing.
		    if (((p.getWorld().getHighestBlockAt(p.getLocation()).getLocation().distance(p.getLocation()) <= 0.5D) || (p.isOnGround())) && 
		      (hozDist > 0.6D) && 
		      (!p.hasPotionEffect(PotionEffectType.SPEED)) && 
		      (!p.isFlying()) && 
		      (this.wasIce.containsKey(uuid)) && 
		      (System.currentTimeMillis() - this.wasIce.get(uuid) >= 1000.0D)) {
		      if(vl.containsKey(uuid)) {
	                 vl.put(uuid, vl.get(uuid) + 1);
	             } else {
	                 vl.put(uuid, 1L);
	             }
	             lastVL.put(uuid, System.currentTimeMillis());
	             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	             Log(p,vl.get(uuid));
	             Logger.Log(p, "Fly Type:4-4", "Illegal rise", vl.get(uuid));
	             if(threshold.containsKey(uuid)) {
	                 if(!slient && threshold.get(uuid) > cancel) {
	                    Dragback.setLastCheat(p);
	                    Dragback.Back(p);
	                }   else {
	                     threshold.put(uuid, threshold.get(uuid) + 1);
	                 }
	             } else {
	                 threshold.put(uuid, 1);
	             }
		      }
		    // For vertical moves the limit switches to the full move length: 1.52 when rising and
		    // 10 when falling.
		    if (to.getY() != from.getY())
		    {
		      if (from.getY() < to.getY()) {
		        maxSpd = 1.52;
		      } else {
		        maxSpd = 10.0;
		      }
		      if ((!groundAround) && (!p.isFlying()))
		      {
		        // 4-5 skips players with Jump and moves whose first solid block below is slime.
		        if ((dist > maxSpd) && (!p.hasPotionEffect(PotionEffectType.JUMP)) && (!p.isFlying()) && (bottom != Material.SLIME_BLOCK))
		        {
				      if(vl.containsKey(uuid)) {
		                 vl.put(uuid, vl.get(uuid) + 1);
		             } else {
		                 vl.put(uuid, 1L);
		             }
		             lastVL.put(uuid, System.currentTimeMillis());
		             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
		             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
		             Log(p,vl.get(uuid));
		             Logger.Log(p, "Fly Type:4-5", "Illegal rise", vl.get(uuid));
		             if(threshold.containsKey(uuid)) {
		                 if(!slient && threshold.get(uuid) > cancel) {
		                    Dragback.setLastCheat(p);
		                    Dragback.Back(p);
		                }   else {
		                     threshold.put(uuid, threshold.get(uuid) + 1);
		                 }
		             } else {
		                 threshold.put(uuid, 1);
		             }
		            }
		        if (from.getY() >= to.getY())
		        {
		          // vel is this move's downward distance; 4-6 to 4-8 flag narrow windows and one
		          // exact value of it, all only while no ground is around.
		          double vel = from.getY() - to.getY();
		          if ((((vel > 0.0799D) && (vel < 0.08D)) || ((vel > 0.0100D) && (vel < 0.02D)) || ((vel > 0.5490D) && (vel < 0.55D))) && (!p.isFlying())) {
		        	  if(vl.containsKey(uuid)) {
		                 vl.put(uuid, vl.get(uuid) + 1);
		             } else {
		                 vl.put(uuid, 1L);
		             }
		             lastVL.put(uuid, System.currentTimeMillis());
		             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
		             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
		             Log(p,vl.get(uuid));
		             Logger.Log(p, "Fly Type:4-6", "Illegal rise", vl.get(uuid));
		             if(threshold.containsKey(uuid)) {
		                 if(!slient && threshold.get(uuid) > cancel) {
		                    Dragback.setLastCheat(p);
		                    Dragback.Back(p);
		                }   else {
		                     threshold.put(uuid, threshold.get(uuid) + 1);
		                 }
		             } else {
		                 threshold.put(uuid, 1);
		             }
		            }
		          if ((vel > 0.0999D) && (vel < 0.1000D)) {
		        	  if(vl.containsKey(uuid)) {
		                 vl.put(uuid, vl.get(uuid) + 1);
		             } else {
		                 vl.put(uuid, 1L);
		             }
		             lastVL.put(uuid, System.currentTimeMillis());
		             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
		             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
		             Log(p,vl.get(uuid));
		             Logger.Log(p, "Fly Type:4-7", "Illegal rise", vl.get(uuid));
		             if(threshold.containsKey(uuid)) {
		                 if(!slient && threshold.get(uuid) > cancel) {
		                    Dragback.setLastCheat(p);
		                    Dragback.Back(p);
		                }   else {
		                     threshold.put(uuid, threshold.get(uuid) + 1);
		                 }
		             } else {
		                 threshold.put(uuid, 1);
		             }
		            }
		          if (vel == 0.125D) {
		        	  if(vl.containsKey(uuid)) {
			                 vl.put(uuid, vl.get(uuid) + 1);
			             } else {
			                 vl.put(uuid, 1L);
			             }
			             lastVL.put(uuid, System.currentTimeMillis());
			             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
			             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
			             Log(p,vl.get(uuid));
			             Logger.Log(p, "Fly Type:4-8", "Illegal rise", vl.get(uuid));
			             if(threshold.containsKey(uuid)) {
			                 if(!slient && threshold.get(uuid) > cancel) {
			                    Dragback.setLastCheat(p);
			                    Dragback.Back(p);
			                }   else {
			                     threshold.put(uuid, threshold.get(uuid) + 1);
			                 }
			             } else {
			                 threshold.put(uuid, 1);
			             }
		            }
		        }
		      }
		      // 4-9: a rise of more than one block within the same block column over air while
		      // ground is around, at least 5 from a block per distToBlock, with a solid block
		      // above the target block within 2, and no slime below.
		      if ((below == Material.AIR) && (groundAround) && (!p.isFlying()) && (to.getY() > from.getY()) && (from.getBlockX() == to.getBlockX()) && (from.getBlockZ() == to.getBlockZ()) && (from.getY() < to.getY() - 1.0D) && (Utilities.getUtils().distToBlock(p.getLocation()).intValue() >= 5) && (p.getWorld().getBlockAt(p.getTargetBlock(null, 2).getLocation().add(0.0D, 1.0D, 0.0D)).getType().isSolid()) && (bottom != Material.SLIME_BLOCK)) {
		    	  if(vl.containsKey(uuid)) {
		                 vl.put(uuid, vl.get(uuid) + 1);
		             } else {
		                 vl.put(uuid, 1L);
		             }
		             lastVL.put(uuid, System.currentTimeMillis());
		             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
		             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
		             Log(p,vl.get(uuid));
		             Logger.Log(p, "Fly Type:4-9", "Illegal rise", vl.get(uuid));
		             if(threshold.containsKey(uuid)) {
		                 if(!slient && threshold.get(uuid) > cancel) {
		                    Dragback.setLastCheat(p);
		                    Dragback.Back(p);
		                }   else {
		                     threshold.put(uuid, threshold.get(uuid) + 1);
		                 }
		             } else {
		                 threshold.put(uuid, 1);
		             }
		      }
		    }
	}

	/**
	 * Step tests for moves that Utilities counts as on ground, skipped when flight is allowed,
	 * with Jump, on climbables, near slabs, in water, or on any downward move. A rise of more than
	 * 0.95 in one move flags 5-1. Otherwise YSpeed is tested against fixed windows for 5-2, and
	 * then against [0.321, 0.322) next to solid blocks for 5-3.
	 */
	private void Check5(PlayerMoveEvent e, Player p, UUID uuid) {
		if(Utilities.getUtils().isOnGround(p)) {
			if ((!p.getAllowFlight()) && (!p.hasPotionEffect(PotionEffectType.JUMP)) && (!Utilities.getUtils().isOnClimbable(p, 0)) && (!Utilities.getUtils().slabsNear(p.getLocation()))){
			      if ((p.getLocation().getBlock().getType().equals(Material.WATER)) || (p.getLocation().getBlock().getType().equals(Material.STATIONARY_WATER))) {
			    	  return;
			        }
			      double yDist = e.getTo().getY() - e.getFrom().getY();
			      if (yDist < 0.0D) {
			    	  return;
			        }
			      // YSpeed is the offset between the vertical vectors of from and to, as Utilities
			      // computes them.
			      double YSpeed = Utilities.getUtils().offset(Utilities.getUtils().getVerticalVector(e.getFrom().toVector()), Utilities.getUtils().getVerticalVector(e.getTo().toVector()));
			      if (yDist > 0.95D) {
			    	  if(vl.containsKey(uuid)) {
			                 vl.put(uuid, vl.get(uuid) + 1);
			             } else {
			                 vl.put(uuid, 1L);
			             }
			             lastVL.put(uuid, System.currentTimeMillis());
			             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
			             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
			             Log(p,vl.get(uuid));
			             Logger.Log(p, "Fly Type:5-1", "Illegal rise (Step)", vl.get(uuid));
			             if(threshold.containsKey(uuid)) {
			                 if(!slient && threshold.get(uuid) > cancel) {
			                    Dragback.setLastCheat(p);
			                    Dragback.Back(p);
			                }   else {
			                     threshold.put(uuid, threshold.get(uuid) + 1);
			                 }
			             } else {
			                 threshold.put(uuid, 1);
			             }
			         }
			      else {
			    	  // 5-2 windows: YSpeed of 0.25 or in [0.58, 0.581) on a rise, or in (0.2457,
			    	  // 0.24582) or (0.329, 0.33) on any move; snow 0.1 below the destination
			    	  // blocks the flag. When a window matches, the method returns, so 5-3 is
			    	  // skipped.
			    	  if (((((YSpeed == 0.25D) || ((YSpeed >= 0.58D) && (YSpeed < 0.581D))) && (yDist > 0.0D)) || ((YSpeed > 0.2457D) && (YSpeed < 0.24582D))) || ((YSpeed > 0.329D) && (YSpeed < 0.33D))) {
			    		  if (!e.getTo().clone().subtract(0.0D, 0.1D, 0.0D).getBlock().getType().equals(Material.SNOW)) {
			    			  if(vl.containsKey(uuid)) {
					                 vl.put(uuid, vl.get(uuid) + 1);
					             } else {
					                 vl.put(uuid, 1L);
					             }
					             lastVL.put(uuid, System.currentTimeMillis());
					             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
					             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
					             Log(p,vl.get(uuid));
					             Logger.Log(p, "Fly Type:5-2", "Illegal rise (Step)", vl.get(uuid));
					             if(threshold.containsKey(uuid)) {
					                 if(!slient && threshold.get(uuid) > cancel) {
					                    Dragback.setLastCheat(p);
					                    Dragback.Back(p);
					                }   else {
					                     threshold.put(uuid, threshold.get(uuid) + 1);
					                 }
					             } else {
					                 threshold.put(uuid, 1);
					             }
					            }
			    		  return;
			    	  }
			    	  // 5-3 flags once for every solid block returned while YSpeed is in the
			    	  // window, so one move can add several vl points.
			    	  ArrayList<Block> blocks = Utilities.getUtils().getBlocksAroundCenter(p.getLocation(), 1);
			    	  for (Block block : blocks) {
			    	      if (block.getType().isSolid() && (YSpeed >= 0.321) && (YSpeed < 0.322)) {
			    	    	  if(vl.containsKey(uuid)) {
					                 vl.put(uuid, vl.get(uuid) + 1);
					             } else {
					                 vl.put(uuid, 1L);
					             }
					             lastVL.put(uuid, System.currentTimeMillis());
					             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
					             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
					             Log(p,vl.get(uuid));
					             Logger.Log(p, "Fly Type:5-3", "Illegal rise (Step)", vl.get(uuid));
					             if(threshold.containsKey(uuid)) {
					                 if(!slient && threshold.get(uuid) > cancel) {
					                    Dragback.setLastCheat(p);
					                    Dragback.Back(p);
					                }   else {
					                     threshold.put(uuid, threshold.get(uuid) + 1);
					                 }
					             } else {
					                 threshold.put(uuid, 1);
					             }
			    	      	     }
			   		        }
			    	  return;
			      	  }
			        }
		     }
	}
	/**
	 * Slow-fall and hover tests. The first part keeps a score that rises by one on each qualifying
	 * airborne descent and falls by one otherwise, floored at -10; a score above 1 flags 6-1 and
	 * resets it to 0. From 0, two qualifying moves in a row flag; from -10 it takes twelve. The
	 * second part flags 6-2 or 6-3, never both, for near-level movement far from ground after more
	 * than 15 or 60 air ticks.
	 */
	private void Check6(PlayerMoveEvent e, Player p, UUID uuid) {
	    PlayerData data = Bukkit_PelriNex.getData(uuid);
	    double YSpeed = Utilities.getUtils().offset(Utilities.getUtils().getVerticalVector(e.getFrom()), Utilities.getUtils().getVerticalVector(e.getTo()));
	    // Local copy of the stored score; it shadows the field and is written back after the flag
	    // test.
	    double glideVerbose = this.glideVerbose.getOrDefault(uuid, 0.0D).doubleValue();
	    // The ground term uses the non-short-circuit &, so both of its ground probes are always
	    // evaluated.
	    if ((!Utilities.getUtils().isInWeb(p)) && 
	      (Utilities.getUtils().isAir(p)) && 
	      (!(Utilities.getUtils().isOnGround(p.getLocation()) && ((!Utilities.getUtils().isFence(p.getLocation().clone().subtract(0.0D, 1.2D, 0.0D).getBlock())) || !Utilities.getUtils().isOnGround(p.getLocation().clone().subtract(0.0D, 0.5D, 0.0D).getBlock().getLocation())))
	        & !Utilities.getUtils().isOnGround(p.getLocation(), -1.2D)) && 
	      (data.getAirTicks() > 8L) && 
	      (e.getFrom().getY() - e.getTo().getY() > 0.0D) && 
	      (YSpeed < 1.0D) && 
	      (!Utilities.getUtils().hasBlocksNear(p))) {
	        glideVerbose += 1.0D;
	    } else if (glideVerbose > -10.0D) glideVerbose -= 1.0D; else {
	      glideVerbose = -10.0D;
	    }
	    if (glideVerbose > 1.0D) {
	      glideVerbose = 0.0D;
		  if(vl.containsKey(uuid)) {
	                 vl.put(uuid, vl.get(uuid) + 1);
	             } else {
	                 vl.put(uuid, 1L);
	             }
	             lastVL.put(uuid, System.currentTimeMillis());
	             PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	             Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	             Log(p,vl.get(uuid));
	             Logger.Log(p, "Fly Type:6-1", "Falling too slowly", vl.get(uuid));
	             if(threshold.containsKey(uuid)) {
	                 if(!slient && threshold.get(uuid) > cancel) {
	                    Dragback.setLastCheat(p);
	                    Dragback.Back(p);
	                }   else {
	                     threshold.put(uuid, threshold.get(uuid) + 1);
	                 }
	             } else {
	                 threshold.put(uuid, 1);
	             }
		      }
	    this.glideVerbose.put(uuid, glideVerbose);

	    // 6-2: every listed ground probe negative, more than 15 air ticks, under 0.069 vertical
	    // change, no Jump, no water ticks and not on a lily pad.
	    if (((!Utilities.getUtils().isOnGroundFP(p)) && (!Utilities.getUtils().isOnGround(p.getLocation(), 0.4D, -0.6D)) && (!Utilities.getUtils().isOnGround(p.getLocation(), 0.4D, -1.5D)) && (!Utilities.getUtils().isOnGround(p.getLocation().subtract(0.0D, 1.0D, 0.0D))) && (!Utilities.getUtils().isOnGroundVanilla(p))) && 
	      (data.getAirTicks() > 15L) && 
	      (Math.abs(e.getFrom().getY() - e.getTo().getY()) < 0.069D) && 
	      (!p.hasPotionEffect(PotionEffectType.JUMP)) && 
	      (data.getWaterTicks() == 0L) && (!Utilities.getUtils().isOnLilyPad(p))) {
	      if(vl.containsKey(uuid)) {
              vl.put(uuid, vl.get(uuid) + 1);
          } else {
              vl.put(uuid, 1L);
          }
          lastVL.put(uuid, System.currentTimeMillis());
          PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
          Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
          Log(p,vl.get(uuid));
          Logger.Log(p, "Fly Type:6-2", "Moving unexpectedly", vl.get(uuid));
          if(threshold.containsKey(uuid)) {
              if(!slient && threshold.get(uuid) > cancel) {
                 Dragback.setLastCheat(p);
                 Dragback.Back(p);
             }   else {
                  threshold.put(uuid, threshold.get(uuid) + 1);
              }
          } else {
              threshold.put(uuid, 1);
          }
      } else if (((!Utilities.getUtils().isOnGroundFP(p)) && (!Utilities.getUtils().isOnGround(p.getLocation())) && (!Utilities.getUtils().isOnGround(p.getLocation(), 0.4D, -0.6D)) && (!Utilities.getUtils().isOnGroundVanilla(p))) && 
	      (Math.abs(e.getFrom().getY() - e.getTo().getY()) < 0.05D) && 
	      (data.getAirTicks() > 60L) && 
	      (data.getWaterTicks() == 0L) && (!Utilities.getUtils().isOnLilyPad(p)))
    	  {
    	      if(vl.containsKey(uuid)) {
                  vl.put(uuid, vl.get(uuid) + 1);
              } else {
                  vl.put(uuid, 1L);
              }
              lastVL.put(uuid, System.currentTimeMillis());
              PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
              Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
              Log(p,vl.get(uuid));
              Logger.Log(p, "Fly Type:6-3", "Moving unexpectedly", vl.get(uuid));
              if(threshold.containsKey(uuid)) {
                  if(!slient && threshold.get(uuid) > cancel) {
                     Dragback.setLastCheat(p);
                     Dragback.Back(p);
                 }   else {
                      threshold.put(uuid, threshold.get(uuid) + 1);
                  }
              } else {
                  threshold.put(uuid, 1);
              }
    	  }
	}
	/**
	 * Adds each upward offset to a stored total and flags 7-1 when the total passes the limit.
	 * Descending moves return before any change, so the total is held through a fall. A positive
	 * last velocity from PlayerData is subtracted from a positive total, which can take it below
	 * zero; any ground probe, zero air ticks or more than 2 water ticks resets it to 0. The total
	 * is not reset after a flag, so further rises keep flagging until the player lands.
	 */
	private void Check7(PlayerMoveEvent e, Player p, UUID uuid) {
		if (e.getFrom().getY() > e.getTo().getY()) return;
		double TotalBlocks = this.verbose.getOrDefault(uuid, 0.0D).doubleValue();
		
		double OffsetY = Utilities.getUtils().offset(Utilities.getUtils().getVerticalVector(e.getFrom()), Utilities.getUtils().getVerticalVector(e.getTo()));
		if (OffsetY > 0.0D)
			TotalBlocks += OffsetY;
		double Limit = 2.45D;

		PlayerData data = Bukkit_PelriNex.getData(uuid);

		if (data.getLastVelocity().getY() > 0.0D) {
			TotalBlocks = TotalBlocks > 0.0D ? TotalBlocks - data.getLastVelocity().getY() : 0.0D;
		}
		if ((Utilities.getUtils().isOnGroundFP(p)) || (Utilities.getUtils().isOnGroundVanilla(p)) || (Utilities.getUtils().isReallyOnGround(p)) || (Utilities.getUtils().isOnGroundFP2(p)) || (data.getAirTicks() == 0L) || (data.getWaterTicks() > 2L)) {
			TotalBlocks = 0.0D;
		}
		if (p.hasPotionEffect(PotionEffectType.JUMP)) {
			for (PotionEffect effect : p.getActivePotionEffects()) {
				if (effect.getType().equals(PotionEffectType.JUMP)) {
					int level = effect.getAmplifier() + 1;
					Limit += Math.pow(level + 4.2D, 2.0D) / 16.0D + 0.4;
					break;
				}
			}
		}
		if (TotalBlocks > Limit) {
			if(vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1);
            } else {
                vl.put(uuid, 1L);
            }
            lastVL.put(uuid, System.currentTimeMillis());
            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
            Log(p,vl.get(uuid));
            Logger.Log(p, "Fly Type:7-1", "Far from the ground", vl.get(uuid));
            if(threshold.containsKey(uuid)) {
                if(!slient && threshold.get(uuid) > cancel) {
                   Dragback.setLastCheat(p);
                   Dragback.Back(p);
               }   else {
                    threshold.put(uuid, threshold.get(uuid) + 1);
                }
            } else {
                threshold.put(uuid, 1);
            }
        }
		this.verbose.put(uuid, TotalBlocks);
	}
	/**
	 * Flags 8-1 after ten moves where the vertical difference repeats exactly while fall distance
	 * grows. The first move only seeds lastDiff and the second only seeds lastFallDistance, so
	 * judging starts on the third. Matches need not be consecutive, since a mismatch leaves the
	 * count alone: matches one to nine raise it to nine, and the tenth flags and removes the
	 * entry.
	 */
	private void Check8(PlayerMoveEvent e, Player p, UUID uuid) {	    
	    Distance distance = new Distance(e.getFrom(), e.getTo());	    
	    if (!this.lastDiff.containsKey(uuid)) {
	      this.lastDiff.put(uuid, Double.valueOf(distance.getYDifference()));
	      return;
	    }	    
	    if (!this.lastFallDistance.containsKey(uuid)) {
	      this.lastFallDistance.put(uuid, Float.valueOf(p.getFallDistance()));
	      return;
	    }	    
	    double yDiff = distance.getYDifference();
	    float fallDistance = p.getFallDistance();	    
	    if ((yDiff == this.lastDiff.get(uuid)) && (fallDistance > this.lastFallDistance.get(uuid))) {
	      if (!this.violations.containsKey(uuid)) {
	        this.violations.put(uuid, Integer.valueOf(1));
	      } else if (this.violations.get(uuid).intValue() + 1 >= 10) {
	        this.violations.remove(uuid);
			 if(vl.containsKey(uuid)) {
	                vl.put(uuid, vl.get(uuid)  + 1);
	            } else {
	                vl.put(uuid, 1L);
	            }
	            lastVL.put(uuid, System.currentTimeMillis());
	            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	            Log(p,vl.get(uuid));
	            Logger.Log(p, "Fly Type:8-1", "Falling too slowly", vl.get(uuid));
	            if(threshold.containsKey(uuid)) {
	                if(!slient && threshold.get(uuid) > cancel) {
	                   Dragback.setLastCheat(p);
	                   Dragback.Back(p);
	               }   else {
	                    threshold.put(uuid, threshold.get(uuid) + 1);
	                }
	            } else {
	                threshold.put(uuid, 1);
	            }
	      } else {
	        this.violations.put(uuid, Integer.valueOf(this.violations.get(uuid).intValue() + 1));
	      }
	    }	    
	    // Both values are saved after every judged move, whether it matched or not.
	    this.lastDiff.put(uuid, Double.valueOf(distance.getYDifference()));
	    this.lastFallDistance.put(uuid, Float.valueOf(p.getFallDistance()));
	}
	/**
	 * Compares the current height with a baseline taken at most about 800 ms earlier. 9-2 flags a
	 * rise of more than 5 blocks, or 5.5 over a stair, within 800 ms. 9-1 flags any rise above the
	 * baseline while more than one violation is counted and the last was under 5.5 s ago; as the
	 * count starts at 0, 9-1 can only fire after two 9-2 hits. Climbables, vehicles, water, Jump
	 * and blocks that move players up skip the test entirely.
	 */
	private void Check9(PlayerMoveEvent e, Player p, UUID uuid) {
	    	if (!Utilities.getUtils().isClimbableBlock(p.getLocation().getBlock())  && !Utilities.getUtils().isClimbableBlock(p.getLocation().clone().add(0D, -1.0D, 0D).getBlock()) && 
	    		        !p.isInsideVehicle() && !Utilities.getUtils().isInWater(p) && !Utilities.getUtils().hasJumpPotion(p) && !Utilities.getUtils().isMoveUpBlock(p.getLocation().clone().add(0D, -1D, 0D).getBlock()) && !Utilities.getUtils().isMoveUpBlock(p.getLocation().clone().add(0D, -1.5D, 0D).getBlock())) {
	    		      double y = p.getLocation().getY();	      
	    		      // The first judged move only seeds the baseline, the time and a zero count.
	    		      if (lastYcoord.containsKey(uuid) && lastYtime.containsKey(uuid) && yAxisLastViolation.containsKey(uuid)) {
	    		        if ((y > lastYcoord.get(uuid)) && (yAxisViolations.get(uuid) > 1) && (System.currentTimeMillis() - yAxisLastViolation.get(uuid) < 5500L)) {
	    		          yAxisViolations.put(uuid, Integer.valueOf(yAxisViolations.get(uuid) + 1));
	    		          yAxisLastViolation.put(uuid, System.currentTimeMillis());
	    				  if(vl.containsKey(uuid)) {
	    		                vl.put(uuid, vl.get(uuid)  + 1);
	    		            } else {
	    		                vl.put(uuid, 1L);
	    		            }
	    		            lastVL.put(uuid, System.currentTimeMillis());
	    		            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	    		            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	    		            Log(p,vl.get(uuid));
	    		            Logger.Log(p, "Fly Type:9-1", "Moving unexpectedly", vl.get(uuid));
	    		            if(threshold.containsKey(uuid)) {
	    		                if(!slient && threshold.get(uuid) > cancel) {
	    		                   Dragback.setLastCheat(p);
	    		                   Dragback.Back(p);
	    		               }   else {
	    		                    threshold.put(uuid, threshold.get(uuid) + 1);
	    		                }
	    		            } else {
	    		                threshold.put(uuid, 1);
	    		            }
	    		        } else if ((yAxisViolations.get(uuid) > 1) && (System.currentTimeMillis() - yAxisLastViolation.get(uuid) > 5500L)) {
	    		          // A count whose last hit is more than 5.5 s old is reset to zero, so 9-1
	    		          // needs two fresh 9-2 hits again.
	    		          yAxisViolations.put(uuid, 0);
	    		          yAxisLastViolation.put(uuid, 0L);
	    		        }	    		        long elapsed = System.currentTimeMillis() - lastYtime.get(uuid);
	    		        double maxRise = 5.0D + (Utilities.getUtils().isStair(p.getLocation().add(0.0D, -1.0D, 0.0D).getBlock()) ? 0.5D : 0.0D);
	    		        if ((y - lastYcoord.get(uuid) > maxRise) && (elapsed < 800L)) {
	    		          yAxisViolations.put(uuid, Integer.valueOf(yAxisViolations.get(uuid) + 1));
	    		          yAxisLastViolation.put(uuid, System.currentTimeMillis());
	    		          if(vl.containsKey(uuid)) {
	  		                vl.put(uuid, vl.get(uuid)  + 1);
	  		            } else {
	  		                vl.put(uuid, 1L);
	  		            }
	  		            lastVL.put(uuid, System.currentTimeMillis());
	  		            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
	  		            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
	  		            Log(p,vl.get(uuid));
	  		            Logger.Log(p, "Fly Type:9-2", "Moving unexpectedly", vl.get(uuid));
	  		            if(threshold.containsKey(uuid)) {
	  		                if(!slient && threshold.get(uuid) > cancel) {
	  		                   Dragback.setLastCheat(p);
	  		                   Dragback.Back(p);
	  		               }   else {
	  		                    threshold.put(uuid, threshold.get(uuid) + 1);
	  		                }
	  		            } else {
	  		                threshold.put(uuid, 1);
	  		            }
	    		        } else if ((y - lastYcoord.get(uuid) > 6.0D) || (System.currentTimeMillis() - lastYtime.get(uuid) > 800L)) {
	    		          // The baseline is retaken when it is older than 800 ms or the rise
	    		          // exceeds 6; after a 9-2 flag it is kept, so another rise in the same
	    		          // window can flag again.
	    		          lastYtime.put(uuid, System.currentTimeMillis());
	    		          lastYcoord.put(uuid, y);
	    		        }
	    		      }else {
	    		        lastYcoord.put(uuid, y);
	    		        yAxisViolations.put(uuid, 0);
	    		        yAxisLastViolation.put(uuid, 0L);
	    		        lastYtime.put(uuid, System.currentTimeMillis());
	    		      }
	    		    }
	  }

	/**
	 * Sets Check3's reference height, replacing any earlier value.
	 */
	private void registerFly(UUID uuid, double posY) {
		this.fly.put(uuid, posY);
	}
	
	/**
	 * Calls calcGlide when the player has dropped less than 0.155232 blocks since the previous
	 * call, or has risen. The first call seeds glideHigh 99 blocks higher, so it never counts, and
	 * every call then stores the current height. A fall from 70.0 to 69.9 counts because 69.9 +
	 * 0.155232 exceeds 70.0, while a drop to 69.8 does not.
	 */
	private void GlideImpulse(Player p, UUID uuid) {
	    if (!glideHigh.containsKey(uuid)) {
	      glideHigh.put(uuid, p.getLocation().getY() + 99);
	    }
	    if (p.getLocation().getY() + 0.155232D > glideHigh.get(uuid)) {
	      calcGlide(p, uuid);
	    }
	    glideHigh.put(uuid, p.getLocation().getY());
	  }
	/**
	 * Until goUpBefore is true, it records each airborne location in highLoc and sets goUpBefore
	 * once the height is at or below the previous one, which marks the end of the rise. highLoc is
	 * first seeded one block lower, so the first airborne move never sets the flag. After that
	 * every call goes to GlideImpulse until Check2 clears the state.
	 */
	private void flyImpulse(Player p, UUID uuid) {
	  if ((!goUpBefore.containsKey(uuid)) || 
	    (!goUpBefore.get(uuid)))
	  {
	    if (!highLoc.containsKey(uuid)) {
	      highLoc.put(uuid, p.getLocation().add(0.0D, -1.0D, 0.0D));
	    }
	    if (!goUpBefore.containsKey(uuid)) {
	      goUpBefore.put(uuid, false);
	    }
	    if (p.getLocation().getY() <= highLoc.get(uuid).getY()) {
	      goUpBefore.put(uuid, true);
	    }
	    highLoc.put(uuid, p.getLocation());
	    return;
	  }
	  GlideImpulse(p, uuid);
	}
	/**
	 * Clears all glide tracking, so the next airborne phase starts again with a rise.
	 */
	private void bodyImpulse(Player p, UUID uuid) {
	  highLoc.remove(uuid);
	  goUpBefore.remove(uuid);
	  glideAmount.remove(uuid);
	  glideHigh.remove(uuid);
	}
	/**
	 * Returns true only when the player is over passable blocks at all four corners and
	 * checkSlabFly agrees. Chests, ender chests, webs and soul sand return false.
	 */
	private boolean checkFly(Player p, UUID uuid) {
	  // A chest or ender chest in the player's block returns false, and Check2 then treats the
	  // move as supported and refreshes saveLoc.
	  if (p.getLocation().getBlock().getType() == Material.CHEST) {
	    return false;
	   }
	  if ((p.getLocation().getBlock().getType() != Material.SOUL_SAND) && (p.getLocation().add(0.0D, -0.5D, 0.0D).getBlock().getType() != Material.SOUL_SAND)) {
	    if (p.getLocation().getBlock().getType() != Material.WEB)
	    {
	      if (p.getLocation().getBlock().getType() == Material.ENDER_CHEST) {
	        return false;
	       }
	      Location l = p.getLocation();double tr = 0.5D;
	      Location l2 = new Location(p.getWorld(), l.getX() + tr, l.getY(), l.getZ() + tr);
	      Location l3 = new Location(p.getWorld(), l.getX() + tr, l.getY(), l.getZ() - tr);
	      Location l4 = new Location(p.getWorld(), l.getX() - tr, l.getY(), l.getZ() + tr);
	      Location l5 = new Location(p.getWorld(), l.getX() - tr, l.getY(), l.getZ() - tr);
	      // passable is the air list plus every fence type, used both for the corner blocks and
	      // for the blocks 0.1 below them.
	      ArrayList<Material> passable = Utilities.getUtils().air();
	      for (Material fence : Utilities.getUtils().fences()) {
	    	  passable.add(fence);
	      }	      
	      // corners standing in a solid block are moved far below the world
	      if (!passable.contains(l2.getBlock().getType())) {
	        l2 = l2.add(0.0D, -Integer.MAX_VALUE, 0.0D);
	      }
	      if (!passable.contains(l3.getBlock().getType())) {
	        l3 = l3.add(0.0D, -Integer.MAX_VALUE, 0.0D);
	      }
	      if (!passable.contains(l4.getBlock().getType())) {
	        l4 = l4.add(0.0D, -Integer.MAX_VALUE, 0.0D);
	      }
	      if (!passable.contains(l5.getBlock().getType())) {
	        l5 = l5.add(0.0D, -Integer.MAX_VALUE, 0.0D);
	      }
	      // All four corners must be outside ignoreBl and over a passable block 0.1 lower, and
	      // checkSlabFly must agree as well; add changes each corner Location in place, so the
	      // same four objects carry the offset.
	      if (!Utilities.getUtils().ignoreBl().contains(l2.getBlock().getType()) && 
	        (!Utilities.getUtils().ignoreBl().contains(l3.getBlock().getType())) && 
	        (!Utilities.getUtils().ignoreBl().contains(l4.getBlock().getType())) && 
	        (!Utilities.getUtils().ignoreBl().contains(l5.getBlock().getType())) && 
	        (passable.contains(l2.add(0.0D, -0.1D, 0.0D).getBlock().getType())) && 
	        (passable.contains(l3.add(0.0D, -0.1D, 0.0D).getBlock().getType())) && 
	        (passable.contains(l4.add(0.0D, -0.1D, 0.0D).getBlock().getType())) && 
	        (passable.contains(l5.add(0.0D, -0.1D, 0.0D).getBlock().getType()))) {
	        if (Utilities.getUtils().checkSlabFly(p)) {
	          return true;
	         }
	       }
	      return false;
	    }
	    return false;
	  }
	  saveLoc.put(uuid, p.getLocation().add(0.0D, 0.2D, 0.0D));
	  return false;
	}

	/**
	 * Runs on the main thread in a later tick through runTask and looks up Fly.action.<vl> in the
	 * check configuration. A string list dispatches each entry from the console, and a single
	 * string dispatches once, both with %player% replaced by the player's name. With no entry for
	 * this exact count nothing runs, so commands fire only at configured vl values such as 5 or
	 * 10. The vl parameter shadows the inherited map.
	 */
	@Override
	  public void Log(Player p, long vl) {
	    final String checkname = "Fly";
	    Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
	      public void run() {
	        if (Core.getInstance().check.contains(checkname + ".action." + vl))
	          if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
	            for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
	              Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
	            }
	          } else
	            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
	      }
	    });
	  }

}
