// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;

// A world of the blocks that were set (air elsewhere) and of the entities spawned in it; its players are the online ones standing in it.
public abstract class StandInWorld implements World {
	protected final StandInServer server;
	private final String name;
	private final Map<String, Material> types = new HashMap<String, Material>();
	private final Map<String, Byte> data = new HashMap<String, Byte>();
	private final List<Entity> entities = new CopyOnWriteArrayList<Entity>();
	private Difficulty difficulty = Difficulty.EASY;
	public Location spawn;

	protected StandInWorld(StandInServer server, String name) {
		this.server = server;
		this.name = name;
		this.spawn = new Location(this, 0.5, 64, 0.5);
	}

	public String getName() { return name; }
	public Difficulty getDifficulty() { return difficulty; }

	private static String key(int x, int y, int z) { return x + "," + y + "," + z; }

	public synchronized Material getType(int x, int y, int z) {
		Material type = types.get(key(x, y, z));
		return type == null ? Material.AIR : type;
	}

	public synchronized byte getData(int x, int y, int z) {
		Byte b = data.get(key(x, y, z));
		return b == null ? 0 : b;
	}

	// Sets the block (its data to 0); AIR clears it.
	public synchronized void setType(int x, int y, int z, Material type) {
		data.remove(key(x, y, z));
		if (type == Material.AIR) types.remove(key(x, y, z));
		else types.put(key(x, y, z), type);
	}

	public synchronized void setData(int x, int y, int z, byte value) {
		data.put(key(x, y, z), value);
	}

	public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material type) {
		for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
			for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
				for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) setType(x, y, z, type);
	}

	public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
	public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

	// The air block above the highest block set at that x and z (y 0 when there is none).
	public synchronized Block getHighestBlockAt(Location location) {
		int x = location.getBlockX(), z = location.getBlockZ(), y = -1;
		for (String position : types.keySet()) {
			String[] coordinates = position.split(",");
			if (Integer.parseInt(coordinates[0]) == x && Integer.parseInt(coordinates[2]) == z) y = Math.max(y, Integer.parseInt(coordinates[1]));
		}
		return getBlockAt(x, y + 1, z);
	}

	// Every chunk of a stand-in world is loaded.
	public Chunk getChunkAt(final Location location) {
		return new Chunk() {
			public int getX() { return location.getBlockX() >> 4; }
			public int getZ() { return location.getBlockZ() >> 4; }
			public World getWorld() { return StandInWorld.this; }
			public boolean isLoaded() { return true; }
		};
	}

	public List<Player> getPlayers() {
		List<Player> list = new ArrayList<Player>();
		for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
		return list;
	}

	public List<Entity> getEntities() {
		List<Entity> list = new ArrayList<Entity>(getPlayers());
		list.addAll(entities);
		return list;
	}

	void removeEntity(Entity entity) { entities.remove(entity); }

	@SuppressWarnings("unchecked")
	public <T extends Entity> T spawn(Location location, Class<T> clazz) {
		// Only the Guardian and Boat classes can be spawned; any other throws, where the server
		// spawns most entity classes.
		if (clazz == Guardian.class) return (T) spawnEntity(location, EntityType.GUARDIAN);
		if (clazz == Boat.class) return (T) spawnEntity(location, EntityType.BOAT);
		throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
	}

	public Entity spawnEntity(Location location, EntityType type) {
		Location at = location.clone();
		at.setWorld(this);
		StandInEntity entity;
		if (type == EntityType.GUARDIAN) entity = new StandInGuardian(server, at);
		else if (type == EntityType.BOAT) entity = new StandInBoat(server, at);
		else if (type == EntityType.HORSE) entity = new StandInHorse(server, at);
		else if (type == EntityType.PLAYER) throw new IllegalArgumentException("Players join, they are not spawned");
		else entity = new StandInEntity(server, type, at);
		entities.add(entity);
		return entity;
	}

	// The flash only: nothing is struck.
	public void strikeLightningEffect(Location location) {
	}
}
