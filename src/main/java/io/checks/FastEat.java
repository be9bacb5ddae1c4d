/*
 * Times how long a player takes to eat: a right-click with a listed food in hand stores a
 * timestamp in startEat, and the next qualifying food-level change for that player uses it up and
 * flags the player if it came less than one second later. Each flag raises the inherited vl count,
 * reports to the API and the event bus, runs configured console actions through Log and writes to
 * the log. It then steps a per-player threshold that decides when the food change itself is
 * cancelled.
 */
package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

/**
 * Flags a player whose food level is raised (or kept full) less than one second after they
 * right-clicked while holding one of the listed foods. A drop from hunger is not eating.
 */
public class FastEat extends Check{

	private ArrayList<Material> FOOD = new ArrayList<Material>();
	/**
	 * Click time per player. The entry is removed when it is read, so one click can time only one
	 * food change.
	 */
	private HashMap<UUID, Long> startEat = new HashMap<>();
	/**
	 * Flag count per player, never reset here. Cancelling starts only once this exceeds cancel.
	 */
	private HashMap<UUID, Integer> threshold = new HashMap<>();
	
	/**
	 * cancel, slient and tps are set only when the check is enabled; otherwise they keep Java's
	 * defaults of 0, false and 0.0.
	 */
	private long cancel;
	private boolean slient;
	private double tps;
	
    public FastEat(Bukkit_PelriNex instance) {
		super(CheatType.FastEat, Config.instance.check.fasteat.enable);
		FOOD.add(Material.COOKED_BEEF);
		FOOD.add(Material.COOKED_CHICKEN);
		FOOD.add(Material.COOKED_FISH);
		FOOD.add(Material.GRILLED_PORK);
		FOOD.add(Material.PORK);
		FOOD.add(Material.MUSHROOM_SOUP);
		FOOD.add(Material.RAW_BEEF);
		FOOD.add(Material.RAW_CHICKEN);
		FOOD.add(Material.RAW_FISH);
		FOOD.add(Material.APPLE);
		FOOD.add(Material.GOLDEN_APPLE);
		FOOD.add(Material.MELON);
		FOOD.add(Material.COOKIE);
		FOOD.add(Material.BREAD);
		FOOD.add(Material.SPIDER_EYE);
		FOOD.add(Material.ROTTEN_FLESH);
		FOOD.add(Material.POTATO_ITEM);
		if(Config.instance.check.fasteat.enable) {
			this.cancel = Config.instance.check.fasteat.cancel_threshold;
			this.slient = Config.instance.check.fasteat.slient;
			this.tps = Config.instance.check.fasteat.min_tps;
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCheck(Event event) {
		if(event instanceof PlayerInteractEvent) {
			PlayerInteractEvent e = (PlayerInteractEvent) event;
			Player p = e.getPlayer();
	        UUID uuid = p.getUniqueId();
	        if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
	            Material m = p.getItemInHand().getType();
	            if(FOOD.contains(m))
	                startEat.put(uuid, System.currentTimeMillis());
	        }
		} else if(event instanceof FoodLevelChangeEvent) {
			FoodLevelChangeEvent e = (FoodLevelChangeEvent) event;
			if(e.isCancelled())
				return;
			if(!(e.getEntity() instanceof Player))
				return;
			Player p = (Player) e.getEntity();
			if (p.hasPermission("pelrinex.bypass.FastEat"))
				return;
			if(ServerStatus.getTPS() < tps)
				return;
			// Equal levels pass, so a click while the bar is already full still uses up the stored
			// time.
			if(e.getFoodLevel() < p.getFoodLevel())
				return;
			UUID uuid = p.getUniqueId();
			// Events that returned above leave startEat as it was, so a later change can still be
			// timed against an old click.
			if(startEat.containsKey(uuid)) {
				long clickTime = startEat.get(uuid);
				startEat.remove(uuid);
				// Example: a click at 10000 ms and a food change at 10400 ms give 400, which is
				// under 1000, so the player is flagged.
				if(System.currentTimeMillis() - clickTime < 1000) {
					if(vl.containsKey(uuid)) {
						vl.put(uuid, vl.get(uuid) + 1);
					} else {
						vl.put(uuid, (long) 1);
					}
		    		PelriNexAPI.getAPI().addVL(p, CheatType.FastEat);
					Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.FastEat));
					Log(p, vl.get(uuid));
					Logger.Log(p, "FastEat", "Eating too fast", vl.get(uuid));
		            // With cancel = 3 the counter reads 1, 2, 3, 4 after the first four flags, and
		            // the fifth flag sees 4 > 3 and cancels. Silent mode never cancels and keeps
		            // counting.
		            if(threshold.containsKey(uuid)) {
		            	if(!slient && threshold.get(uuid) > cancel) {
		                    e.setCancelled(true);
		                } else {
		    	            threshold.put(uuid, threshold.get(uuid) + 1);
		                }
		            } else {
			            threshold.put(uuid, 1);
		            }
				}
			}
		}
	}

	@Override
	public void Log(Player p, long vl) {
    	String checkname = "FastEat";
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
		    	if(Core.getInstance().check.contains(checkname + ".action." + vl)) {
		    		if(Core.getInstance().check.isString(checkname + ".action." + vl)) {
		    			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
		    		} else {
		    			for(String string:Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
		    				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
		    			}
		    		}
		    	}
			}
		});
	}
}
