// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

// An entity: where it is and what it rides; it moves only when told to.
public class StandInEntity implements Entity {
	protected final StandInServer server;
	private final int id = StandInServer.nextEntityId();
	private final UUID uuid;
	private final EntityType type;
	protected Location location;
	protected Vector velocity = new Vector(0, 0, 0);
	protected boolean onGround;
	protected float fallDistance;
	protected int fireTicks;
	protected Entity vehicle;
	protected boolean dead;

	public StandInEntity(StandInServer server, EntityType type, Location location) {
		this(server, type, location, UUID.randomUUID());
	}

	protected StandInEntity(StandInServer server, EntityType type, Location location, UUID uuid) {
		this.server = server; this.type = type; this.location = location.clone(); this.uuid = uuid;
	}

	public int getEntityId() { return id; }
	public UUID getUniqueId() { return uuid; }
	public EntityType getType() { return type; }
	public Location getLocation() { return location.clone(); }
	public World getWorld() { return location.getWorld(); }
	public boolean teleport(Location to) { return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }

	public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
		// This stub only moves the entity and ignores the cause. CraftBukkit refuses to teleport a
		// dead entity or one carrying a passenger, and dismounts a riding entity first; here it
		// always succeeds and stays in its vehicle.
		location = to.clone();
		return true;
	}

	public Vector getVelocity() { return velocity.clone(); }
	public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
	public boolean isOnGround() { return onGround; }
	public float getFallDistance() { return fallDistance; }
	public int getFireTicks() { return fireTicks; }

	// The entities of the world whose position lies within x, y and z of this one's.
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		// Only entity positions are compared here, whereas Bukkit widens this entity's bounding
		// box and tests it against other entities' boxes.
		List<Entity> list = new ArrayList<Entity>();
		for (Entity e : getWorld().getEntities()) {
			if (e == this) continue;
			Location l = e.getLocation();
			if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z) list.add(e);
		}
		return list;
	}

	public boolean isInsideVehicle() { return vehicle != null; }
	public Entity getVehicle() { return vehicle; }

	public boolean leaveVehicle() {
		if (vehicle == null) return false;
		vehicle = null;
		return true;
	}

	public void remove() {
		dead = true;
		((StandInWorld) getWorld()).removeEntity(this);
	}

	public boolean isDead() { return dead; }
	public boolean isValid() { return !dead; }

	@Override
	public String toString() { return getClass().getSimpleName() + "{id=" + id + "," + type + "}"; }
}
