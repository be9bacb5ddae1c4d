// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
	Material getType();
	void setType(Material type);
	byte getData();
	void setData(byte data);
	int getX();
	int getY();
	int getZ();
	World getWorld();
	Location getLocation();
	Block getRelative(int modX, int modY, int modZ);
	Block getRelative(BlockFace face);
	BlockFace getFace(Block block);
	boolean isLiquid();
}
