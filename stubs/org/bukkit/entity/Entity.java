// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public interface Entity {
	int getEntityId();
	UUID getUniqueId();
	EntityType getType();
	Location getLocation();
	World getWorld();
	boolean teleport(Location location);
	boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);
	Vector getVelocity();
	void setVelocity(Vector velocity);
	boolean isOnGround();
	float getFallDistance();
	int getFireTicks();
	List<Entity> getNearbyEntities(double x, double y, double z);
	boolean isInsideVehicle();
	Entity getVehicle();
	boolean leaveVehicle();
	void remove();
	boolean isDead();
	boolean isValid();
}
