// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Vehicle;

public class StandInHorse extends StandInLivingEntity implements Vehicle {
	StandInHorse(StandInServer server, Location location) {
		super(server, EntityType.HORSE, location, UUID.randomUUID(), 20, 1.52);
	}
}
