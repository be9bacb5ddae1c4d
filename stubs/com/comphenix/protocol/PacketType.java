// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol;

import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.List;

public class PacketType {
	private final String name;
	private final boolean client;
	private final Class<?>[] fields;

	private PacketType(String name, boolean client, Class<?>... fields) {
		this.name = name;
		this.client = client;
		this.fields = fields;
	}

	public String name() {
		return name;
	}

	// The kinds of the packet's fields in order; PacketContainer's typed accessors index into them.
	public Class<?>[] getFieldTypes() {
		return fields.clone();
	}

	@Override
	public String toString() {
		return (client ? "Play.Client." : "Play.Server.") + name;
	}

	public static class Play {
		public static class Client {
			public static final PacketType POSITION = new PacketType("POSITION", true, Double.class, Double.class, Double.class, Boolean.class);
			public static final PacketType LOOK = new PacketType("LOOK", true, Float.class, Float.class, Boolean.class);
			public static final PacketType POSITION_LOOK = new PacketType("POSITION_LOOK", true, Double.class, Double.class, Double.class, Float.class, Float.class, Boolean.class);
			public static final PacketType FLYING = new PacketType("FLYING", true, Boolean.class);
			public static final PacketType USE_ENTITY = new PacketType("USE_ENTITY", true, Integer.class, EnumWrappers.EntityUseAction.class);
			public static final PacketType CLIENT_COMMAND = new PacketType("CLIENT_COMMAND", true, EnumWrappers.ClientCommand.class);
			public static final PacketType CLOSE_WINDOW = new PacketType("CLOSE_WINDOW", true, Integer.class);
			public static final PacketType ARM_ANIMATION = new PacketType("ARM_ANIMATION", true);
			// locale, view distance, chat colours, displayed skin parts
			public static final PacketType SETTINGS = new PacketType("SETTINGS", true, String.class, Integer.class, Boolean.class, Integer.class);
		}

		public static class Server {
			// entity id, velocity x, y, z (blocks per tick * 8000)
			public static final PacketType ENTITY_VELOCITY = new PacketType("ENTITY_VELOCITY", false, Integer.class, Integer.class, Integer.class, Integer.class);
			public static final PacketType TAB_COMPLETE = new PacketType("TAB_COMPLETE", false, String[].class);
			public static final PacketType BLOCK_CHANGE = new PacketType("BLOCK_CHANGE", false, BlockPosition.class, WrappedBlockData.class);
			// entity id, the watched values (a list of WrappedWatchableObject)
			public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA", false, Integer.class, List.class);
		}
	}
}
