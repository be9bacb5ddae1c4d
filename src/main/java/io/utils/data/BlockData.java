/*
 * Wraps a set of blocks and answers whether any block's material name contains any given
 * substring, as the slime detection uses.
 */
package io.utils.data;

import java.util.Set;

import org.bukkit.block.Block;

public class BlockData {

	private Set<Block> blocks;
	
	public boolean containsString(String... values) {
		for(Block block : blocks) {
			for(String value : values) {
				if(block.getType().name().contains(value)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public BlockData(Set<Block> blocks) {
		this.blocks = blocks;
	}
	
	public Set<Block> getBlocks() {
		return blocks;
	}
	
	
}
