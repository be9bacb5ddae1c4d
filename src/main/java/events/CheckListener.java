/*
 * Passes each subscribed Bukkit event, and each event raised from packets by EventListener, to
 * every enabled check returned by Setup.getChecks(), in the order that list gives them. Every
 * handler does the same thing: it forwards its event to onCheck. Each check therefore receives all
 * of these event types and must pick out the ones it handles. Building an instance registers it,
 * so no other setup is needed.
 */
package events;

import io.Setup;
import io.abstracts.Check;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;

import xyz.PelriNex.Bukkit_PelriNex;

public class CheckListener implements Listener {

	/**
	 * Registration happens here, so building this listener twice registers it twice, and each
	 * check would then see every event twice.
	 */
	public CheckListener(Bukkit_PelriNex instance) {
		instance.getServer().getPluginManager().registerEvents(this, instance);
	}
 
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onSetting(PacketSettingEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onRegain(EntityRegainHealthEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onVelocity(PlayerVelocityEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onSwing(PlayerAnimationEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onBreak(BlockBreakEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onHit(PacketUseEntityEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		onCheck(e);
	}
	
	/**
	 * Bukkit usually fires this chat event off the main server thread, so checks receive it on
	 * that thread as well.
	 */
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onFoodLevelChange(FoodLevelChangeEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onShootBow(EntityShootBowEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onPosition(PacketMoveEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onTeleport(PlayerTeleportEvent e) {
		onCheck(e);
	}
	
	@EventHandler
	public void onVehicleExit(VehicleExitEvent e) {
		onCheck(e);
	}
	
	/**
	 * The enable flag is read again for each event, so turning a check on or off takes effect from
	 * the next event. No event type is filtered here: a check gets every event type listed above.
	 */
	public void onCheck(Event event) {
		for(Check check : Setup.getChecks()) {
			if(!(check.enable)) continue;
			check.onCheck(event);
		}
	}
}
