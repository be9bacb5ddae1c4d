/*
 * Keeps each player's PlayerData current by listening to server and packet events. Handlers look
 * up the player's data by UUID through Bukkit_PelriNex.hasData/getData and skip players without an
 * entry, then stamp times or update counters. onMove does most of the work: it updates the
 * up/down, soul sand, web, air, ground, ice and water counters and the fall distance. It then
 * rebuilds the player's bounding box, the blocks just below it and the slime flag. Join creates
 * the entry and schedules a ping correction; quit and kick remove the entry and clear the UUID
 * from every check.
 */
package io.utils.data;

import events.PacketCloseWindowEvent;
import events.PacketOpenWindowEvent;

import io.Setup;
import io.abstracts.Check;
import io.utils.Core;
import io.utils.server.ServerStatus;
import io.utils.utils.Utilities;
import io.utils.wrapped.WrappedAxisAlignedBB;

import java.lang.reflect.Field;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import xyz.PelriNex.Bukkit_PelriNex;

public class DataUpdater implements Listener {
	
	/**
	 * Registration happens here, so building the object is enough to start receiving events.
	 */
	public DataUpdater(Bukkit_PelriNex instance) {
		instance.getServer().getPluginManager().registerEvents(this, instance);
	}
	
	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		// Refused or cancelled placements do not count, so lastBlockPlace only records placements
		// that went through.
		if(!e.canBuild() || e.isCancelled()) return;
		
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if(Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			data.setLastBlockPlace(System.currentTimeMillis());
		}
	}
	
	@EventHandler
	public void onDamage(EntityDamageEvent e) {
		if(e.isCancelled()) return;
		
		if(!(e.getEntity() instanceof Player)) return;
		Player p = (Player) e.getEntity();
		
		UUID uuid = p.getUniqueId();
		
		if(Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			data.setLastDamage(System.currentTimeMillis());
		}
	}
	
	@EventHandler
	public void onVelocityEvent(PlayerVelocityEvent e) {
		if(e.isCancelled()) return;
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if(Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			
			data.setLastVelocity(e.getVelocity());
			
			// Only when poisoned or hit within the last 100 ms is a scaled copy stored, e.g.
			// velocity (0.4, -0.2, 0.3) becomes (4.0, 1.0, 3.0); the absolute values drop the
			// direction.
			if(Utilities.getUtils().hasPotionEffect(p, PotionEffectType.POISON) || Math.abs(System.currentTimeMillis() - data.getLastDamage())< 100L) {
				Vector vector = new Vector(
						Math.abs(e.getVelocity().getX()) * 10.0D, 
						Math.abs(e.getVelocity().getY()) * 5.0D,
						Math.abs(e.getVelocity().getZ()) * 10.0D);
				data.setVelocityEvent(vector);
			}
		}
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		if(e.isCancelled()) return;
		
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if(Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			
			// Equal heights count as a downward tick, so standing still resets ticksUp and grows
			// ticksDown.
			if(e.getTo().getY() > e.getFrom().getY()) {
				data.setTicksUp(data.getTicksUp() + 1);
				data.setTicksDown(0);
			} else {
				data.setTicksDown(data.getTicksDown() + 1);
				data.setTicksUp(0);
			}
			
			// Soul sand and web counters count consecutive moves inside the block and drop to 0 as
			// soon as the player leaves it.
			if(p.getLocation().getBlock().getType().equals(Material.SOUL_SAND)) {
				data.setSoulSandTicks(data.getSoulSandTicks() + 1);	
            } else {
                data.setSoulSandTicks(0L);
            }
			
			if(p.getLocation().getBlock().getType().equals(Material.WEB)) {
				data.setWebTicks(data.getWebTicks() + 1);	
            } else {
                data.setWebTicks(0L);
            }
			
			// This only ever sets the flag; clearing it happens in the inventory-open handlers
			// when the player is airborne.
			if(Utilities.getUtils().isOnGround(p)) {
				data.setCheckInventory(true);
            }
			
			// Airborne moves decay blockTicks by 1 down to 0, and grounded moves add 2 while it is
			// below 40. For example, 40 after 5 air moves is 35, then ground moves give 37, 39, 41
			// and then it stops, so the value stays in 0..41.
			if(!Utilities.getUtils().isOnGround(p)) {
            	data.setAirTicks(data.getAirTicks() + 1L);
                data.setGroundTicks(0L);
                data.setBlockTicks(data.getBlockTicks() > 0L ? data.getBlockTicks() - 1L : 0L);            
            } else {
                data.setGroundTicks(data.getGroundTicks() + 1L);
                data.setAirTicks(0L);
                
                // The ground location is saved only from the fifth consecutive grounded move on,
                // once groundTicks exceeds 4 after its increment.
                if(data.getGroundTicks() > 4L){
                	data.setGroundLocation(p.getLocation());
                }
                
                if(data.getBlockTicks() < 40L) {
                	data.setBlockTicks(data.getBlockTicks() + 2L);
                }
            }
			
			if(Utilities.getUtils().isOnIce(p)) {
				data.setIceTicks(data.getIceTicks() + 1L);
			} else {
				data.setIceTicks(0L);	
			}
			
			if(Utilities.getUtils().isOnWater(p)) {
				data.setWaterTicks(data.getWaterTicks() + 1L);	
			} else {
				data.setWaterTicks(0L);	
			}
			
			if(p.getLocation().getBlock().getType().equals(Material.SNOW)) {
				data.setLastOnSnow(System.currentTimeMillis());
			}
			
			//FLIGHT
			if(!Utilities.getUtils().isOnGround(p) && e.getFrom().getY() > e.getTo().getY()) {
				double distance = Utilities.getUtils().getVerticalDistance(e.getFrom(), e.getTo());
				data.setRealFallDistance(data.getRealFallDistance() + distance);
			}
			
			//BLOCKS
			data.setLocation(new Vec3Data((float) e.getTo().getX(), (float)e.getTo().getY(), (float)e.getTo().getZ()));
			data.setAxisAlignedBB(new WrappedAxisAlignedBB(p.getWorld(), data.getLocation().getX(), data.getLocation().getY(), data.getLocation().getZ(), data.getWrappedEntity().getWidth(),data.getWrappedEntity().getLength()));
			// Lowering the box by 0.001 makes it overlap the blocks directly under the feet, so
			// getSolidBlocks finds what the player stands on.
			WrappedAxisAlignedBB offset = data.getAxisAlignedBB().offset(0.0F, -0.001F, 0.0F, 0.0F, 0.0F, 0.0F);
			data.setSolidBlocks(new BlockData(offset.getSolidBlocks()));
			// With nothing solid below, the method returns early, and groundBlocks and the slime
			// flag keep their values from the last move that found blocks.
			if(data.getSolidBlocks().getBlocks().size() == 0)return;
			
			data.setGroundBlocks(data.getSolidBlocks());
			
			//IF PLAYER IS ON SLIME
			boolean carpetOnSlime = false;
			
			// A carpet counts as slime ground when the block half a block below its corner
			// location is a slime block, i.e. the block directly beneath it.
			for(Block b : data.getGroundBlocks().getBlocks()) {
				if(b.getType().equals(Material.CARPET)) {
					if(b.getLocation().clone().subtract(0D, 0.5D, 0D).getBlock().getType().equals(Material.SLIME_BLOCK)) {
						carpetOnSlime = true;
					}
				}
			}
			
			// The substring "SLIME" matches any material whose name contains it, such as
			// SLIME_BLOCK.
			data.setOnSlime(((data.getGroundBlocks().containsString("SLIME")) || carpetOnSlime));
		}
	}
	
	@EventHandler
	public void onFly(PlayerToggleFlightEvent e) {
		if (e.isCancelled()) return;
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if(Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			
			data.setLastFlying(System.currentTimeMillis());
		}
	}
	
	@EventHandler
	public void onTeleport(PlayerTeleportEvent e) {
		if (e.isCancelled()) return;
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if (Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			data.setLastTeleport(System.currentTimeMillis());
		}
	}
	
	/**
	 * Opening a window marks the inventory as viewed and allows checking only if the player is on
	 * the ground at that moment.
	 */
	@EventHandler
	public void onOpenInventory(PacketOpenWindowEvent e) {
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if (Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			data.setViewingInventory(true);
			if (Utilities.getUtils().isOnGround(p)) {
				data.setCheckInventory(true);	
			} else {
				data.setCheckInventory(false);
			}
		}
	}
	
	/**
	 * Mirrors the packet handler for inventories opened through the server event, ignoring
	 * non-player viewers.
	 */
	@EventHandler
	public void onOpenOther(InventoryOpenEvent e) {
		if (e.isCancelled()) return;
		
		if (!(e.getPlayer() instanceof Player)) return;
		Player p = (Player) e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if (Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			data.setViewingInventory(true);
			if (Utilities.getUtils().isOnGround(p)) {
				data.setCheckInventory(true);	
			} else {
				data.setCheckInventory(false);
			}
		}
	}
	
	/**
	 * Both close handlers and the respawn handler clear the viewing flag.
	 */
	@EventHandler
	public void onCloseInventory(PacketCloseWindowEvent e) {
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if (Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			data.setViewingInventory(false);
		}
	}
	
	@EventHandler
	public void onCloseOther(InventoryCloseEvent e) {
		if (!(e.getPlayer() instanceof Player)) return;
		Player p = (Player) e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if (Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			data.setViewingInventory(false);
		}
	}
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent e) {
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		
		if (Bukkit_PelriNex.hasData(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			data.setViewingInventory(false);	
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		final Player p = e.getPlayer();		
		// The data entry is created before anything else, so the other handlers find it from the
		// first event after join.
		Bukkit_PelriNex.addData(p);
		
		// The delay is 12*5 = 60 ticks, and the online check stops a player who already left from
		// being touched.
		Bukkit.getServer().getScheduler().runTaskLater(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
				if (!p.isOnline()) return;
				
				fixPing(p);
			}
		}, 12*5);
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		// Removing the entry stops further updates for this player, and vl.remove is then called
		// with the UUID on every check from Setup.getChecks().
		Bukkit_PelriNex.removeData(p);
		
		for (Check check : Setup.getChecks()) {
			check.vl.remove(uuid);
		}
	}
	
	@EventHandler
	public void onKick(PlayerKickEvent e) {
		Player p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		// A kick does the same cleanup as a quit.
		Bukkit_PelriNex.removeData(p);
		
		for (Check check : Setup.getChecks()) {
			check.vl.remove(uuid);
		}
	}
	
	/**
	 * A ping above 1000 or below 0 is replaced, e.g. 1500 or -1 triggers setPing(player, 50) while
	 * 300 is left alone; exceptions are printed, not rethrown.
	 */
	private void fixPing(Player player) {
		try {
			if(!player.isValid()) return;
        	int ping = ServerStatus.getPing(player);
        	if (ping > 1000 || ping < 0) {
        		setPing(player, 50);
        	}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
	
	private void setPing(Player player, int ping) {
        try {
            // The server class's package name with its first 23 characters
            // ("org.bukkit.craftbukkit.") removed is the version segment used to locate the
            // CraftPlayer class.
            Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + Bukkit.getServer().getClass().getPackage().getName().substring(23) + ".entity.CraftPlayer");
            Object handle = craftPlayerClass.getMethod("getHandle").invoke(craftPlayerClass.cast(player));
            // The server player's "ping" field is written directly; any reflective failure is
            // swallowed and the ping stays unchanged.
            Field pingField = handle.getClass().getDeclaredField("ping");
            pingField.set(handle, 50);
        } catch (Exception ex) {
        	return;
        }
	}
}
