// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
	protected Plugin plugin;
	private final ListenerPriority priority;
	private final List<PacketType> types;

	public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
		this.plugin = plugin;
		this.priority = priority;
		this.types = Collections.unmodifiableList(Arrays.asList(types));
	}

	/**
	 * Both hooks do nothing unless overridden, whereas ProtocolLib's PacketAdapter throws
	 * IllegalStateException from each.
	 */
	public void onPacketReceiving(PacketEvent event) {
	}

	public void onPacketSending(PacketEvent event) {
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public ListenerPriority getPriority() {
		return priority;
	}

	public List<PacketType> getPacketTypes() {
		return types;
	}
}
