package io.utils.wrapped;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * A player's box: width wide around the feet position and length high from it.
 */
public class WrappedAxisAlignedBB {

    private World world;
    private float minX, minY, minZ, maxX, maxY, maxZ;

    public WrappedAxisAlignedBB(World world, float x, float y, float z, float width, float length) {
        this(world, x - width / 2.0F, y, z - width / 2.0F, x + width / 2.0F, y + length, z + width / 2.0F);
    }

    private WrappedAxisAlignedBB(World world, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.world = world;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * A new box with the first three values added to the lower corner and the last three to the
     * upper one.
     */
    public WrappedAxisAlignedBB offset(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        return new WrappedAxisAlignedBB(world, this.minX + minX, this.minY + minY, this.minZ + minZ, this.maxX + maxX, this.maxY + maxY, this.maxZ + maxZ);
    }

    /**
     * Every solid block the box reaches into; a block it only touches on a face is left out.
     */
    public Set<Block> getSolidBlocks() {
        Set<Block> blocks = new HashSet<Block>();
        for (int x = (int) Math.floor(minX); x < (int) Math.ceil(maxX); x++) {
            for (int y = (int) Math.floor(minY); y < (int) Math.ceil(maxY); y++) {
                for (int z = (int) Math.floor(minZ); z < (int) Math.ceil(maxZ); z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType().isSolid()) {
                        blocks.add(block);
                    }
                }
            }
        }
        return blocks;
    }
}
