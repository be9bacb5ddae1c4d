// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

// One position of a stand-in world; its type and data live in the world.
public final class StandInBlock implements Block {
	private final StandInWorld world;
	private final int x, y, z;

	StandInBlock(StandInWorld world, int x, int y, int z) {
		this.world = world; this.x = x; this.y = y; this.z = z;
	}

	public Material getType() { return world.getType(x, y, z); }
	public void setType(Material type) { world.setType(x, y, z, type); }
	public byte getData() { return world.getData(x, y, z); }
	public void setData(byte data) { world.setData(x, y, z, data); }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public World getWorld() { return world; }
	public Location getLocation() { return new Location(world, x, y, z); }
	public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }
	public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

	public BlockFace getFace(Block block) {
		// Unlike CraftBukkit, which also tests SELF and so gives SELF for the same block, this
		// stub skips SELF, so a block compared with itself gives null.
		for (BlockFace face : BlockFace.values()) if (face != BlockFace.SELF && getRelative(face).equals(block)) return face;
		return null;
	}

	public boolean isLiquid() {
		Material t = getType();
		return t == Material.WATER || t == Material.STATIONARY_WATER || t == Material.LAVA || t == Material.STATIONARY_LAVA;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StandInBlock && ((StandInBlock) o).world == world && ((StandInBlock) o).x == x && ((StandInBlock) o).y == y && ((StandInBlock) o).z == z;
	}

	@Override
	public int hashCode() { return ((y * 31 + x) * 31 + z) * 31 + world.hashCode(); }

	@Override
	public String toString() { return "StandInBlock{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}"; }
}
