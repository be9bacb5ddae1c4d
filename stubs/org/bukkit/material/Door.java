// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

// Data of a door block: 0x8 the upper half; the lower half holds 0x4 open and the facing in 0x3.
public class Door extends MaterialData implements Directional {
	public Door(Material type, byte data) { super(type, data); }

	public boolean isTopHalf() { return (getData() & 0x8) != 0; }
	public boolean isOpen() { return (getData() & 0x4) != 0; }
	public BlockFace getFacing() { return new BlockFace[] { BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH }[getData() & 0x3]; }
}
