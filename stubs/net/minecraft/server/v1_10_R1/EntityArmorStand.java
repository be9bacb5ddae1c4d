// Stand-in of the Minecraft server (NMS v1_10_R1) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_10_R1;

import net.minecraft.server.standin.StandInEntity;

public class EntityArmorStand extends StandInEntity {

	public EntityArmorStand(World world, double x, double y, double z) {
		super(world);
		setLocation(x, y, z, 0.0F, 0.0F);
	}

	public void setMarker(boolean marker) {
	}
}
