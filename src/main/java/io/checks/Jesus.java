/*
 * Flags players who stay on top of water or move across it too fast, judged on each
 * PlayerMoveEvent. onCheck drops moves that are cancelled, bypassed by permission, under the
 * configured TPS floor, flying, outside survival/adventure, without connected PlayerData, or
 * within 80 ms of a teleport or 1 s of damage. It then runs Check1 (surface standing and jumping)
 * and Check2 (speed and hovering while in or above liquid). Both keep per-UUID counters in the
 * maps below and share the threshold map. Each flag raises vl, notifies PelriNexAPI, fires
 * PlayerCheatEvent, runs Log and Logger.Log, and may call Dragback.Down.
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
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class Jesus extends Check {

    /**
     * Two-step entry gate for Check2: a UUID is added to isInWater on its first liquid move and to
     * isInWaterCache on its second, so speed is scored only from the third liquid move on.
     */
    private ArrayList<UUID>            isInWater      = new ArrayList<UUID>();
    private ArrayList<UUID>            isInWaterCache = new ArrayList<UUID>();
    /**
     * Count of violating liquid moves in Check2; it flags when a fourth violating move finds the
     * count at 3, then drops back to 0.
     */
    private HashMap<UUID, Integer>     waterSpeedViolation     = new HashMap<UUID, Integer>();
    /**
     * Count of moves above liquid where neither block can be stood on; it flags when an eleventh
     * move finds the count at 10, then drops back to 0.
     */
    private HashMap<UUID, Integer>     waterAscensionViolation = new HashMap<UUID, Integer>();
    /**
     * Count of surface moves while not on ground; it is removed when the player is swimming or
     * after it flags.
     */
    private HashMap<UUID, Integer>     playerOnWaterCount       = new HashMap<UUID, Integer>();
    /**
     * Count of upward moves while on the water surface; it is removed when the player is swimming
     * or after it flags.
     */
    private HashMap<UUID, Integer>     playerJumpCount          = new HashMap<UUID, Integer>();
    /**
     * Flags per player, shared by every Type in this check; once the count is above cancel and
     * slient is false, further flags call Dragback.Down instead of counting.
     */
    private HashMap<UUID, Integer>     threshold                = new HashMap<UUID, Integer>();
    /**
     * These keep Java defaults (0, false, 0.0) when the check is disabled, because the constructor
     * loads them only when enabled.
     */
    private long                       cancel;
    private boolean                    slient;
    private double                     tps;
    
	public Jesus(Bukkit_PelriNex instance) {
		super(CheatType.Jesus, Config.instance.check.jesus.enable);
		
		if(Config.instance.check.jesus.enable) {
			cancel = Config.instance.check.jesus.cancel_threshold;
			slient = Config.instance.check.jesus.slient;
			tps = Config.instance.check.jesus.min_tps;
		}
	}
    
    @Override
	public void onCheck(Event event) {    	
    	if(event instanceof PlayerMoveEvent) {
    		
    		PlayerMoveEvent e = (PlayerMoveEvent) event;

        	if (e.isCancelled()) {
    			return;
    		}
    		
            Player p = e.getPlayer();    		
    		
            if(p.hasPermission("pelrinex.bypass.Jesus")) {
            	return;
            }
            
            // Low server TPS makes movement deltas unreliable, so the whole check stands down
            // below the configured floor.
            if(ServerStatus.getTPS() < tps) {
            	return;
            }

            if(Utilities.getUtils().isFlying(p)) {
            	return;
            }
            
            if (!p.getGameMode().equals(GameMode.SURVIVAL) && !p.getGameMode().equals(GameMode.ADVENTURE)) {
                return;
            }

            UUID uuid = p.getUniqueId();

            if(!Bukkit_PelriNex.hasData(uuid)) {
            	return;
            }
            
            PlayerData data = Bukkit_PelriNex.getData(uuid);
            
            if(!data.isConnected()) {
            	return;
            }
            
            // A teleport moves the player without normal motion, so moves within 80 ms of it are
            // skipped. Math.abs also skips moves whose stored time is up to 80 ms ahead.
            if(java.lang.Math.abs(System.currentTimeMillis() - data.getLastTeleport()) < 80L) {
            	return;
            }
            
            // Knockback from damage can push a player across or out of water, so moves within one
            // second of damage are ignored.
            if(java.lang.Math.abs(System.currentTimeMillis() - data.getLastDamage()) < 1000L) {
            	return;
            }

            // Both sub-checks run on the same move and keep separate counters, so one move can
            // raise vl in each.
            Check1(e, p, uuid);
            Check2(e, p, uuid);
    	}	
	}
   
    /**
     * Exits early for vehicles, webs, boats, nearby lily pads and steps, all of which let a player
     * stand at water level. It then counts moves made on the surface while not on ground.
     */
    private void Check1(PlayerMoveEvent e, Player p, UUID uuid) {

        Location from = e.getFrom();
        Location to = e.getTo();

        if(p.isInsideVehicle()) {
        	return;
        }

        if(Utilities.getUtils().isInWeb(from) || Utilities.getUtils().isInWeb(to)) {
        	return;
        }

        if(Utilities.getUtils().isOnEntity(p, EntityType.BOAT)) {
        	return;
        }

        // Lily pads on the block or any of its eight neighbours allow standing on water
        Block fromBlock = from.getBlock();
        ArrayList<Material> around = new ArrayList<Material>();
        around.add(fromBlock.getType());
        around.add(fromBlock.getRelative(1, 0, 0).getType());
        around.add(fromBlock.getRelative(-1, 0, 0).getType());
        around.add(fromBlock.getRelative(0, 0, 1).getType());
        around.add(fromBlock.getRelative(0, 0, -1).getType());
        around.add(fromBlock.getRelative(1, 0, 1).getType());
        around.add(fromBlock.getRelative(-1, 0, -1).getType());
        around.add(fromBlock.getRelative(-1, 0, 1).getType());
        around.add(fromBlock.getRelative(1, 0, -1).getType());

        if(around.contains(Material.WATER_LILY)) {
        	return;
        }

        if(Utilities.getUtils().isOnSteps(p)) {
        	return;
        }

        // Sampling half a block above the feet tells whether the body, not just the feet, is in
        // water.
        Material inType = p.getLocation().add(0, 0.5, 0).getBlock().getType();

        // A swimming player is legitimate, so both surface counters are cleared and the sequence
        // must start over.
        if(inType == Material.WATER || inType == Material.STATIONARY_WATER) {
            playerJumpCount.remove(uuid);
            playerOnWaterCount.remove(uuid);
            return;
        }

        if(Utilities.getUtils().isInBlock(p, Material.STATIONARY_WATER) || Utilities.getUtils().isInBlock(p, Material.WATER)) {
        	return;
        }

        if(Utilities.getUtils().isOnWater(p) && !Utilities.getUtils().isOnGround(p)) {
            // Jump trace: upward moves 1 to 4 store counts 1, 2, 3, 4, and the fifth sees 4 > 3
            // and flags. The return then skips the on-water counter for that move.
            if(from.getY() < to.getY()) {
                if(playerJumpCount.containsKey(uuid)) {
                    if(playerJumpCount.get(uuid) > 3) {
                        if(vl.containsKey(uuid)) {
                            vl.put(uuid, vl.get(uuid) + 1L);
                        }else{
                            vl.put(uuid, 1L);
                        }
                        PelriNexAPI.getAPI().addVL(p, CheatType.Jesus);
                        Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Jesus));
                        Log(p, vl.get(uuid));
                        Logger.Log(p, "Jesus Type:1-1", "Jumping in water", vl.get(uuid));
                        // The first flag only stores 1. Later flags add one while slient or while
                        // the count is at most cancel. With cancel 2 the stored value goes 1, 2,
                        // 3, and the fourth flag finds 3 > 2 and drags the player down.
                        if(threshold.containsKey(uuid)) {
                        	if(slient || !(threshold.get(uuid) > cancel)) {
                        		threshold.put(uuid, threshold.get(uuid) + 1);
                        	}else {
                        		Dragback.Down(p);
                        	}
                        }else {
                        	threshold.put(uuid, 1);
                        }
                        playerJumpCount.remove(uuid);
                        return;
                    }else{
                        int old = playerJumpCount.get(uuid);
                        playerJumpCount.put(uuid, old + 1);
                    }
                }else{
                    playerJumpCount.put(uuid, 1);
                }
            }

            // Every surface move counts, rising or not. Move one stores 1, moves two to nine raise
            // it to 9, and 9 > 8 flags and clears the count.
            if (playerOnWaterCount.containsKey(uuid)) {
                int old = playerOnWaterCount.get(uuid);
                playerOnWaterCount.put(uuid, old + 1);
                if (playerOnWaterCount.get(uuid) > 8) {
                    if (vl.containsKey(uuid)) {
                        vl.put(uuid, vl.get(uuid) + 1L);
                    } else {
                        vl.put(uuid, 1L);
                    }
                    PelriNexAPI.getAPI().addVL(p, CheatType.Jesus);
                    Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Jesus));
                    Log(p, vl.get(uuid));
                    Logger.Log(p, "Jesus Type:1-2", "Walking on water", vl.get(uuid));
                    if (threshold.containsKey(uuid)) {
                    	if (slient || !(threshold.get(uuid) > cancel)) {
                    		threshold.put(uuid, threshold.get(uuid) + 1);
                    	}else {
                    		Dragback.Down(p);
                    	}
                    } else {
                    	threshold.put(uuid, 1);
                    }
                    playerOnWaterCount.remove(uuid);
                }
            } else {
                playerOnWaterCount.put(uuid, 1);
            }
        }
    }
    
    /**
     * Scores horizontal speed while the feet block is liquid, and a hover over liquid that cannot
     * be stood on. The liquid gate lists are cleared only when neither branch returns.
     */
    private void Check2(PlayerMoveEvent e,  Player p, UUID uuid) {
    	
    	Block block = p.getLocation().getBlock();
    	Distance distance = new Distance(e.getFrom(), e.getTo());
    	
		double x = distance.getXDifference();
		double y = distance.getYDifference();
		double z = distance.getZDifference();
		
    	// Vehicles and flight skip the whole check, including the list reset at the end, so the
    	// gate state survives those moves.
    	if (p.getVehicle() == null && !p.isFlying()) {
            if(block.isLiquid()){
            	if (!isInWater.contains(uuid)) {
                    isInWater.add(uuid);
                    return;
                }
            	
                if (!isInWaterCache.contains(uuid)) {
                    isInWaterCache.add(uuid);
                    return;
                }
                
                // Any entity within one block can push the player, so such moves are not scored.
                if (!p.getNearbyEntities(1, 1, 1).isEmpty()) {
                    return;
                }
                
                boolean violating;
                
                // Sprinting gets the higher per-move limit: 0.3 on X or Z against 0.19 when
                // walking.
                if (p.isSprinting()) {
                    violating = x > 0.3 || z > 0.3;
                } else {
                    violating = x > 0.19 || z > 0.19;
                }
                
                // A move within speed limits still counts when the player is not fully submerged,
                // hovers over water and has exactly zero vertical change, which is flat travel on
                // the surface. Lily pads are exempt.
                if (!violating && !Utilities.getUtils().isFullyInWater(p.getLocation()) && Utilities.getUtils().isHoveringOverWater(p.getLocation(), 1)) {
                    if (y == 0.0 && !block.getType().equals(Material.WATER_LILY)) {
                        violating = true;
                    }
                }
                
                if (violating) {
                	// Violation trace: moves one to three store 1, 2, 3, the fourth finds 3 and
                	// flags, and the count restarts at 0.
                	if(waterSpeedViolation.containsKey(uuid)) {
                		int v = waterSpeedViolation.get(uuid);
                		if(v >= 3) {
                			waterSpeedViolation.put(uuid, 0);
                			if(vl.containsKey(uuid)) {
                				vl.put(uuid, vl.get(uuid) + 1L);
                			}else{
                				vl.put(uuid, 1L);
                			}
                			PelriNexAPI.getAPI().addVL(p, CheatType.Jesus);
                			Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Jesus));
                			Log(p, vl.get(uuid));
                			Logger.Log(p, "Jesus Type:2-1", "Moving too fast in water", vl.get(uuid));
                			if(threshold.containsKey(uuid)) {
                            	if(slient || !(threshold.get(uuid) > cancel)) {
                            		threshold.put(uuid, threshold.get(uuid) + 1);
                            	}else {
                            		Dragback.Down(p);
                            	}
                            }else {
                            	threshold.put(uuid, 1);
                            }
                		}else {
                			waterSpeedViolation.put(uuid, v + 1);
                		}
                	}else {
                		waterSpeedViolation.put(uuid, 1);
                	}
                }
                return;
            }
            
            // Feet in air above liquid: when neither block can be stood on, the player is
            // suspended over water.
            if (block.getRelative(BlockFace.DOWN).isLiquid()) {      
                if (Utilities.getUtils().cantStandAt(block) && Utilities.getUtils().cantStandAt(block.getRelative(BlockFace.DOWN))) {
                	// Ascension trace: moves one to ten store 1 to 10, the eleventh finds 10 and
                	// flags, and the counter restarts at 0.
                	if(waterAscensionViolation.containsKey(uuid)) {
                		int v = waterAscensionViolation.get(uuid);
                		if(v >= 10) {
                			waterAscensionViolation.put(uuid, 0);
                			if(vl.containsKey(uuid)) {
                				vl.put(uuid, vl.get(uuid) + 1L);
                			}else{
                				vl.put(uuid, 1L);
                			}
                			PelriNexAPI.getAPI().addVL(p, CheatType.Jesus);
                			Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Jesus));
                			Log(p, vl.get(uuid));
                			Logger.Log(p, "Jesus Type:2-2", "Walking on water", vl.get(uuid));
                			if(threshold.containsKey(uuid)) {
                            	if(slient || !(threshold.get(uuid) > cancel)) {
                            		threshold.put(uuid, threshold.get(uuid) + 1);
                            	}else {
                            		Dragback.Down(p);
                            	}
                            }else {
                            	threshold.put(uuid, 1);
                            }
                		}else {
                			waterAscensionViolation.put(uuid, v + 1);
                		}
                	}else {
                		waterAscensionViolation.put(uuid, 1);
                	}
                    return;
                }
            }
            
            // Reached only when no liquid branch returned, so the player must pass the two-move
            // gate again on next entering liquid.
            isInWater.remove(uuid);
            isInWaterCache.remove(uuid);
    	}
    }

	/**
	 * Runs the console commands configured under "Jesus.action.<vl>" on the main thread. A list
	 * runs each entry and a single string runs once, with %player% replaced by the name. Only a vl
	 * with an exact key triggers anything.
	 */
	@Override
	public void Log(Player p, long vl) {
    	
		final String checkname = "Jesus";
    	
        // Runs the configured action command(s) for this violation level on the main thread
        Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			public void run() {
		        if (Core.getInstance().check.contains(checkname+".action." + vl)){
		            if (!Core.getInstance().check.isString(checkname+".action." + vl)){
		                for (String string : Core.getInstance().check.getStringList(checkname+".action." + vl)){
		                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
		                }
		            }else {
			            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname+".action." + vl).replace("%player%", p.getName()));
		            }
		        }
			}
		});
	}

}
