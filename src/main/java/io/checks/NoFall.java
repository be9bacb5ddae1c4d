/*
 * Flags players whose descent does not match Bukkit's ground and fall-distance state, and players
 * hanging almost still with a large fall distance. onCheck filters cancelled moves, bypass
 * permission, low TPS, flight, non-survival/adventure modes, vehicles, climbables, water, webs,
 * missing data and slime, then runs Check1 and Check2. Check1 adds descent per player and scores
 * moves after three blocks of fall against a timed counter. Once a player's threshold count is
 * above cancel and slient is false, later flags deal damage instead of counting.
 */
package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;
import io.utils.utils.Utilities;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class NoFall extends Check {

	/**
	 * Per player, a pair of the counter window start time and a score that falls on consistent
	 * airborne moves and rises by two on inconsistent ones.
	 */
	private HashMap<UUID, Map.Entry<Long, Integer>> NoFallTicks  = new HashMap<UUID, Map.Entry<Long, Integer>>();
    /**
     * Descent built up over an unbroken run of downward airborne moves. Any other move stores 0.
     */
    private HashMap<UUID, Double>                   FallDistance = new HashMap<UUID, Double>();
    private HashMap<UUID, Integer>                  threshold    = new HashMap<UUID, Integer>();
    private long                             cancel;
    private boolean                          slient;
    private double                           tps;
    
	public NoFall(Bukkit_PelriNex instance) {
		super(CheatType.NoFall, Config.instance.check.nofall.enable);
		
		if(Config.instance.check.nofall.enable) {
			cancel = Config.instance.check.nofall.cancel_threshold;
			slient = Config.instance.check.nofall.slient;
			tps = Config.instance.check.nofall.min_tps;
		}
	}
	
    @Override
    @EventHandler
	public void onCheck(Event event) {    	
    	if(event instanceof PlayerMoveEvent) {
    		
    		PlayerMoveEvent e = (PlayerMoveEvent) event;

        	if (e.isCancelled()) {
    			return;
    		}
    		
            Player p = e.getPlayer();    		
    		
            if(p.hasPermission("pelrinex.bypass.NoFall")) {
            	return;
            }
            
            if(ServerStatus.getTPS() < tps) {
            	return;
            }

            if(Utilities.getUtils().isFlying(p)) {
            	return;
            }
            
            if (!p.getGameMode().equals(GameMode.SURVIVAL) && !p.getGameMode().equals(GameMode.ADVENTURE)) {
                return;
            }

            if (p.getVehicle() != null || Utilities.getUtils().isOnClimbable(p) || Utilities.getUtils().isInWater(p) || Utilities.getUtils().isInWeb(p)) {
            	return;
            }
          
            UUID uuid = p.getUniqueId();

            if(!Bukkit_PelriNex.hasData(uuid)) {
            	return;
            }
            
            if(Bukkit_PelriNex.getData(uuid).isOnSlime()) {
            	return;
            }
            
            Check1(e, p, uuid);
            Check2(e, p, uuid);
    	}   	
    	
	}
    
    /**
     * Example: drops of 1.2, 1.0 and 0.9 make 3.1, so the third move is scored. Any level, rising
     * or grounded move in between resets Falling to 0 first.
     */
    private void Check1(PlayerMoveEvent e, Player p, UUID uuid) {
    	
    	double Falling = 0;

        if (!Utilities.getUtils().isOnGround(p)) {
            if (e.getFrom().getY() > e.getTo().getY()) {
                if (FallDistance.containsKey(uuid)) {
                    Falling = FallDistance.get(uuid);
                }
                Falling += (e.getFrom().getY() - e.getTo().getY());
            }
        }
        FallDistance.put(uuid, Falling);
    	
        if (Falling < 3.0) {
            return;
        }
        
        long Time = System.currentTimeMillis();
        int Count = 0;

        if (NoFallTicks.containsKey(uuid)) {
            Time = NoFallTicks.get(uuid).getKey();
            Count = NoFallTicks.get(uuid).getValue();
        }

        // Counter resets after 10 seconds, before this move is scored
        if (NoFallTicks.containsKey(uuid) && System.currentTimeMillis() - Time > 10000L) {
            Count = 0;
            Time = System.currentTimeMillis();
        }
        
        // Airborne with a nonzero server fall distance is consistent and lowers the score, which
        // can go negative. Otherwise it flags and adds 2.
        if (!p.isOnGround() && p.getFallDistance() != 0.0F) {
            Count--;
        } else {
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            }else{
                vl.put(uuid, 1L);
            }
            PelriNexAPI.getAPI().addVL(p, CheatType.NoFall);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.NoFall));
            Log(p, vl.get(uuid));
            Logger.Log(p, "NoFall Type:1-1", "No damage from falling", vl.get(uuid));
            if(threshold.containsKey(uuid)) {
            	if(slient || !(threshold.get(uuid) > cancel)) {
            		threshold.put(uuid, threshold.get(uuid) + 1);
            	}else {
    				// Penalty damage is three times the height between the stored ground location
    				// and the player. Ground at Y 70 and player at Y 64 gives 18.
    				double damage = 3.0*(Bukkit_PelriNex.getData(uuid).getGroundLocation().getY()-p.getLocation().getY());
    				p.damage(damage);
            	}
            }else {
            	threshold.put(uuid, 1);
            }
            Count += 2;
        }

        // Two inconsistent moves in one window take the score from 0 to 4 and raise a second flag,
        // which also clears the score and fall total.
        if (Count >= 4) {
            Count = 0;
            FallDistance.put(uuid, 0.0);
            if(vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            }else{
                vl.put(uuid, 1L);
            }
            PelriNexAPI.getAPI().addVL(p, CheatType.NoFall);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.NoFall));
            Log(p, vl.get(uuid));
            Logger.Log(p, "NoFall Type:1-2", "No damage from falling", vl.get(uuid));
            if(threshold.containsKey(uuid)) {
            	if(slient || !(threshold.get(uuid) > cancel)) {
            		threshold.put(uuid, threshold.get(uuid) + 1);
            	}else {
    				double damage = 3.0*(Bukkit_PelriNex.getData(uuid).getGroundLocation().getY()-p.getLocation().getY());
    				p.damage(damage);
            	}
            }else {
            	threshold.put(uuid, 1);
            }
        }

        NoFallTicks.put(uuid, new AbstractMap.SimpleEntry<Long, Integer>(Time, Count));
    }
    
    /**
     * A vertical change under 0.185 with a Bukkit fall distance above 9 blocks flags. The API and
     * event report CheatType.Fly, while vl and Log use this NoFall check.
     */
    private void Check2(PlayerMoveEvent e, Player p,  UUID uuid) {
        if (p.isInsideVehicle()) {
            return;
        }
        
		if (Math.abs(e.getFrom().getY() - e.getTo().getY()) < 0.185 && p.getFallDistance() > 9.0f) {
            if (vl.containsKey(uuid)) {
                vl.put(uuid, vl.get(uuid) + 1L);
            }else{
                vl.put(uuid, 1L);
            }
            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
            Log(p, vl.get(uuid));
            Logger.Log(p, "NoFall Type:2-1", "No damage from falling", vl.get(uuid));
            if(threshold.containsKey(uuid)) {
            	if(slient || !(threshold.get(uuid) > cancel)) {
            		threshold.put(uuid, threshold.get(uuid) + 1);
            	}else {
    				double damage = 3.0*(Bukkit_PelriNex.getData(uuid).getGroundLocation().getY()-p.getLocation().getY());
    				p.damage(damage);
            	}
            }else {
            	threshold.put(uuid, 1);
            }
		}
    }

	/**
	 * Runs the console commands configured under "NoFall.action.<vl>" on the main thread, with
	 * %player% replaced. A list runs each entry and a string runs once.
	 */
	@Override
	public void Log(Player p, long vl) {
    	
		final String checkname = "NoFall";
    	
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
