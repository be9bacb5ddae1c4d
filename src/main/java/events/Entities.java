/*
 * Finds an entity by its numeric id by scanning the entities of every loaded world, and returns
 * null when no entity matches.
 */
package events;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class Entities {
	
	public static Entity getEntity(int entityid) {
		for(World world : Bukkit.getWorlds()) {
			for(Entity e : world.getEntities()) {
				if(e.getEntityId() == entityid) return e;
			}
		}
		return null;
	}
}
