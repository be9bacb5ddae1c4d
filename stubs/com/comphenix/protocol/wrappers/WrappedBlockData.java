// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

import org.bukkit.Material;

public class WrappedBlockData {
	private final Material type;
	private final int data;

	private WrappedBlockData(Material type, int data) {
		this.type = type;
		this.data = data;
	}

	/**
	 * Only the material and data value are kept here; ProtocolLib's WrappedBlockData wraps the
	 * game's own block state object.
	 */
	public static WrappedBlockData createData(Material type) {
		return new WrappedBlockData(type, 0);
	}

	public static WrappedBlockData createData(Material type, int data) {
		return new WrappedBlockData(type, data);
	}

	public Material getType() {
		return type;
	}

	public int getData() {
		return data;
	}

	@Override
	public String toString() {
		return "WrappedBlockData[" + type + ":" + data + "]";
	}
}
