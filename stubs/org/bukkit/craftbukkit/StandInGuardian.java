// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.LivingEntity;

public class StandInGuardian extends StandInLivingEntity implements Guardian {

	StandInGuardian(StandInServer server, Location location) {
		super(server, EntityType.GUARDIAN, location, UUID.randomUUID(), 30, 0.425);
	}

	public void setTarget(LivingEntity target) { }
}
