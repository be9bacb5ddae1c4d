// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

// Data of a fence gate: 0x4 open, the facing in 0x3.
public class Gate extends MaterialData implements Directional {
	public Gate(Material type, byte data) { super(type, data); }

	public boolean isOpen() { return (getData() & 0x4) != 0; }
	public BlockFace getFacing() { return new BlockFace[] { BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST }[getData() & 0x3]; }
}
