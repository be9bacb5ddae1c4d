// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public interface World {
	String getName();
	Block getBlockAt(int x, int y, int z);
	Block getBlockAt(Location location);
	Block getHighestBlockAt(Location location);
	Chunk getChunkAt(Location location);
	List<Entity> getEntities();
	List<Player> getPlayers();
	<T extends Entity> T spawn(Location location, Class<T> clazz);
	Entity spawnEntity(Location location, EntityType type);
	void strikeLightningEffect(Location location);
	Difficulty getDifficulty();
}
