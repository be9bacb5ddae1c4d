/*
 * Detects bows shot harder or sooner than the draw time allows. A right click in the air or on a
 * block while holding a bow stores the click time per player. An EntityShootBowEvent from a player
 * in survival or adventure mode then runs two checks against that stored time. Check1 compares the
 * reported force with the force expected from the draw time. Check2 requires at least force × 1000
 * ms of drawing. Each check flags on its own, so one shot can raise VL twice and move the cancel
 * threshold twice.
 */
package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class FastBow extends Check{
	/**
	 * Holds the time of the latest bow right-click per player. It is overwritten on each new click
	 * and never removed, so a shot is always measured from the most recent click. A player with no
	 * entry is never checked.
	 */
	private HashMap<UUID, Long> bowWindUp = new HashMap<>();
	private HashMap<UUID, Integer> threshold = new HashMap<>();
	private long cancel;
	private boolean slient;
	private double tps;
	@SuppressWarnings("static-access")
	public FastBow(Bukkit_PelriNex instance) {
		super(CheatType.FastBow, io.utils.configuration.Config.instance.check.fastbow.enable);
		if(Config.instance.check.fastbow.enable == true) {
			this.cancel = Config.instance.check.fastbow.cancel_threshold;
			this.slient = Config.instance.check.fastbow.slient;
			this.tps = Config.instance.check.fastbow.min_tps;
		}
	}

	@Override
	public void onCheck(Event event) {
		if(event instanceof PlayerInteractEvent) {
			PlayerInteractEvent e = (PlayerInteractEvent)event;
			// The server reports every click in the air as cancelled (no block is used), so that
			// flag only counts for block clicks.
			if(e.isCancelled() == true && e.getAction() != Action.RIGHT_CLICK_AIR) {
				return;
			}
			final Player p = e.getPlayer();
			// The click time is recorded even for players with bypass permission or in other game
			// modes; those gates apply only when the shot happens.
			if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				final Material m = p.getItemInHand().getType();
				if(m == Material.BOW) {
					bowWindUp.put(p.getUniqueId(), System.currentTimeMillis());
				}
			}
		}else if (event instanceof EntityShootBowEvent) {
			EntityShootBowEvent e = (EntityShootBowEvent)event;
			if(e.isCancelled() == true) {
				return;
			}
			if(!(e.getEntity() instanceof Player)){
				return;
			}
			final Player p = (Player)e.getEntity();
			if(p.hasPermission("pelrinex.bypass.FastBow")) {
				return;
			}
			if(p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE)) {
				if(ServerStatus.getTPS() < tps) {
					return;
				}
				final UUID uuid = p.getUniqueId();
				if(Bukkit_PelriNex.hasData(uuid) == false) {
					return;
				}
				
				//check
				Check1(e, p, uuid);
				// Both checks run on every shot. If Check1 cancels the event, Check2 still runs
				// and may flag the same shot.
				Check2(e, p, uuid);
			}
		}
	}
	
	private void Check1(EntityShootBowEvent e, Player p, UUID uuid) {
		final float force = e.getForce();
		if(!bowWindUp.containsKey(uuid)) {
			return;
		}
		// expected bow force from the time the bow was drawn
		int ticks = (int)((System.currentTimeMillis() - bowWindUp.get(uuid)) * 20 / 1000 + 3);
		// Draw time is turned into ticks at 20 per second plus a 3-tick allowance, then fed
		// through the curve (f² + 2f) / 3, capped at 1. For 500 ms: ticks = 10 + 3 = 13, f = 0.65,
		// and the curve gives (0.4225 + 1.3) / 3 ≈ 0.574. A full-force shot of 1.0 differs by
		// about 0.43 and is flagged.
		float f = ticks / 20.0F;
		f = (f*f + f * 2.0F) / 3.0F;
		if(f > 1){
			f = 1.0F;
		}
		// Forces within 0.25 of the expected value pass, whether they are higher or lower.
		if((double)Math.abs(force - f) > 0.25) {
			if(vl.containsKey(uuid)) {
				vl.put(uuid, vl.get(uuid) + 1);
			}else {
				vl.put(uuid, (long) 1);
			}
			PelriNexAPI.getAPI().addVL(p, CheatType.FastBow);
			Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.FastBow));
			Log(p, vl.get(uuid));
			Logger.Log(p, "FastBow Type:1-1", "Shooting bow too fast", vl.get(uuid));
			// Same threshold rule as the other checks: flags count up from 1, and once the count
			// exceeds cancel, each later flag cancels the shot unless silent mode is on.
			if(threshold.containsKey(uuid)) {
				if(slient == false && threshold.get(uuid) > cancel) {
					e.setCancelled(true);
					return;
				}else {
					threshold.put(uuid, threshold.get(uuid) + 1);
				}
			}else {
				threshold.put(uuid, 1);
			}
		}
	}
	
	private void Check2(EntityShootBowEvent e, Player p, UUID uuid) {
		if(!bowWindUp.containsKey(uuid)) {
			return;
		}
		// The required draw time scales with the reported force. A force of 1.0 needs 1000 ms
		// since the last right-click, so a shot 600 ms after the click is flagged. A force of 0.3
		// needs only 300 ms.
		final long limit = (long)(e.getForce() * 1000);
		final long time = System.currentTimeMillis() - bowWindUp.get(uuid);
		
		if(time < limit) {
			if(vl.containsKey(uuid)) {
				vl.put(uuid, vl.get(uuid) + 1);
			}else {
				vl.put(uuid, (long) 1);
			}
			PelriNexAPI.getAPI().addVL(p, CheatType.FastBow);
			Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.FastBow));
			Log(p, vl.get(uuid));
			Logger.Log(p, "FastBow Type:2-1", "Shooting bow too fast", vl.get(uuid));
			if(threshold.containsKey(uuid)) {
				if(slient == false && threshold.get(uuid) > cancel) {
					e.setCancelled(true);
					return;
				}else {
					threshold.put(uuid, threshold.get(uuid) + 1);
				}
			}else {
				threshold.put(uuid, 1);
			}
		}
	}

	@Override
	public void Log(Player p, long vl) {
		final String checkname = "FastBow";
		// Commands run on the main thread through the scheduler. Only a key that exactly matches
		// the new VL under FastBow.action triggers. A string value runs one console command, and a
		// list runs each entry, with %player% replaced.
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable(){
			public void run(){
				if(Core.getInstance().check.contains(checkname + ".action." + vl)){
					if(Core.getInstance().check.isString(checkname + ".action." + vl)) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						return;
					}
					for(String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
					}
				}
			}
		});
		
	}
	
}
