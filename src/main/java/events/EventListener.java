/*
 * Turns packets seen through the ProtocolLib manager instance.pm into custom Bukkit events fired
 * through the plugin manager. CheckListener then hands those events to the checks. Incoming
 * position and look packets become PacketMoveEvent. An incoming attack becomes a
 * PacketUseEntityEvent that listeners can cancel. Other incoming packets, covering a client
 * command, window close and settings, raise their own events. Outgoing velocity packets aimed at
 * the receiving player raise PacketEntityVelocityEvent.
 */
package events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import xyz.PelriNex.Bukkit_PelriNex;

public class EventListener {
	
	public EventListener(final Bukkit_PelriNex instance) {
		// A position-only packet carries coordinates but no rotation, so yaw and pitch are copied
		// from the current location. As a result the to location differs from the from location
		// only in position.
		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL, PacketType.Play.Client.POSITION) {
			public void onPacketReceiving(PacketEvent e) {
				Player p = e.getPlayer();
				// A packet with no player attached raises no event.
				if(p != null) {
					// This is the location the server holds before it handles the packet, so the
					// pair from and to gives the movement the client claims.
					Location from = p.getLocation();
					
					double x = e.getPacket().getDoubles().getValues().get(0);
					double y = e.getPacket().getDoubles().getValues().get(1);
					double z = e.getPacket().getDoubles().getValues().get(2);
					float yaw = from.getYaw();
					float pitch = from.getPitch();
					
					Location to = new Location(p.getWorld(), x, y, z, yaw, pitch);
					PacketMoveEvent event = new PacketMoveEvent(p, from, to);
					Bukkit.getPluginManager().callEvent(event);
				}
			}
		});

		// A look packet carries only rotation, so x, y and z are copied from the current location.
		// The two locations then differ only in yaw and pitch.
		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL, PacketType.Play.Client.LOOK) {
			public void onPacketReceiving(PacketEvent e) {
				Player p = e.getPlayer();
				if(p != null) {
					Location from = p.getLocation();
					
					double x = from.getX();
					double y = from.getY();
					double z = from.getZ();
					float yaw = e.getPacket().getFloat().getValues().get(0);
					float pitch = e.getPacket().getFloat().getValues().get(1);
					
					Location to = new Location(p.getWorld(), x, y, z, yaw, pitch);
					PacketMoveEvent event = new PacketMoveEvent(p, from, to);
					Bukkit.getPluginManager().callEvent(event);
				}
			}
		});
			
		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL, PacketType.Play.Client.POSITION_LOOK) {
			public void onPacketReceiving(PacketEvent e) {
				Player p = e.getPlayer();
				if(p != null) {
					Location from = p.getLocation();
					
					double x = e.getPacket().getDoubles().getValues().get(0);
					double y = e.getPacket().getDoubles().getValues().get(1);
					double z = e.getPacket().getDoubles().getValues().get(2);
					float yaw = e.getPacket().getFloat().getValues().get(0);
					float pitch = e.getPacket().getFloat().getValues().get(1);
					
					Location to = new Location(p.getWorld(), x, y, z, yaw, pitch);
					PacketMoveEvent event = new PacketMoveEvent(p, from, to);
					Bukkit.getPluginManager().callEvent(event);
				}
			}
		});
		
		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL, PacketType.Play.Client.USE_ENTITY) {
			public void onPacketReceiving(PacketEvent e) {
				Player p = e.getPlayer();
				if(p != null) {
					PacketContainer packet = e.getPacket();
					// Only ATTACK actions raise an event; every other use-entity action passes
					// through untouched.
					if(packet.getEntityUseActions().getValues().get(0).equals(EnumWrappers.EntityUseAction.ATTACK)) {
						int entityid = e.getPacket().getIntegers().getValues().get(0);

						PacketUseEntityEvent event = new PacketUseEntityEvent(p, entityid);
						Bukkit.getPluginManager().callEvent(event);
						
						// The event is read after every listener has run, and cancelling it
						// cancels the packet itself, so the server never processes that attack.
						if(event.isCancelled()) {
							e.setCancelled(true);
						}
					}
				}
			}
		});		
		
		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL, PacketType.Play.Client.CLIENT_COMMAND) {
			public void onPacketReceiving(PacketEvent e) {
				Player p = e.getPlayer();
				if(p != null) {
					// Only this one client command raises an event; other commands are ignored
					// here.
					if(e.getPacket().getClientCommands().getValues().get(0).equals(EnumWrappers.ClientCommand.OPEN_INVENTORY_ACHIEVEMENT)) {
						PacketOpenWindowEvent event = new PacketOpenWindowEvent(p);
						Bukkit.getPluginManager().callEvent(event);
					}
				}
			}
		});
		
		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL, PacketType.Play.Client.CLOSE_WINDOW) {
			public void onPacketReceiving(PacketEvent e) {
				Player p = e.getPlayer();
				if(p != null) {
					PacketCloseWindowEvent event = new PacketCloseWindowEvent(p);
					Bukkit.getPluginManager().callEvent(event);
				}
			}
		});
		
		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL, PacketType.Play.Client.SETTINGS) {
			public void onPacketReceiving(PacketEvent e) {
				Player p = e.getPlayer();
				if(p != null) {
					// The raw packet container is passed along, so handlers read the settings
					// fields themselves.
					PacketSettingEvent event = new PacketSettingEvent(p, e.getPacket());
					Bukkit.getPluginManager().callEvent(event);
				}
			}
		});
		
		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_VELOCITY) {
			public void onPacketSending(PacketEvent e) {
				Player p = e.getPlayer();
				if(p != null) {
					PacketContainer packet = e.getPacket();
					
					// This lookup scans every entity in every world each time a velocity packet is
					// sent.
					Entity entity = Entities.getEntity(packet.getIntegers().getValues().get(0));
					// Velocity for unknown entity ids, or for an entity other than the receiving
					// player (sent to players who watch it), raises no event.
					if(entity instanceof Player && entity.equals(p)) {
						// The integers at indexes 1 to 3 are the raw velocity components.
						// PacketEntityVelocityEvent scales them down.
						int x = packet.getIntegers().getValues().get(1);
						int y = packet.getIntegers().getValues().get(2);
						int z = packet.getIntegers().getValues().get(3);
						PacketEntityVelocityEvent event = new PacketEntityVelocityEvent(p, x, y, z);
						Bukkit.getPluginManager().callEvent(event);
					}
				}
			}
		});
	}
}
