// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ProtocolManager {
	private final List<PacketAdapter> listeners = new CopyOnWriteArrayList<PacketAdapter>();

	ProtocolManager() {
	}

	public void addPacketListener(PacketAdapter listener) {
		listeners.add(listener);
	}

	public void removePacketListeners(Plugin plugin) {
		for (PacketAdapter listener : listeners) {
			if (listener.getPlugin() == plugin) {
				listeners.remove(listener);
			}
		}
	}

	// A client packet from the player: the listeners of its type see it first; false when one cancelled it.
	public boolean receiveClientPacket(Player player, PacketContainer packet) {
		PacketEvent event = new PacketEvent(player, packet);
		for (PacketAdapter listener : listenersOf(packet.getType())) {
			listener.onPacketReceiving(event);
		}
		return !event.isCancelled();
	}

	// A server packet to the player: the listeners of its type see it first; unless cancelled the player receives it.
	public void sendServerPacket(Player player, PacketContainer packet) {
		PacketEvent event = new PacketEvent(player, packet);
		for (PacketAdapter listener : listenersOf(packet.getType())) {
			listener.onPacketSending(event);
		}
		if (!event.isCancelled()) {
			((StandInPlayer) player).received.add(event.getPacket());
		}
	}

	private List<PacketAdapter> listenersOf(PacketType type) {
		List<PacketAdapter> found = new ArrayList<PacketAdapter>();
		for (PacketAdapter listener : listeners) {
			if (listener.getPacketTypes().contains(type)) {
				found.add(listener);
			}
		}
		// stable: listeners of one priority keep the order they were added in
		found.sort(Comparator.comparing(PacketAdapter::getPriority));
		return found;
	}
}
