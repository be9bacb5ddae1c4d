// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.entity.Boat;
import org.bukkit.entity.EntityType;

public class StandInBoat extends StandInEntity implements Boat {
	StandInBoat(StandInServer server, Location location) {
		super(server, EntityType.BOAT, location);
	}
}
