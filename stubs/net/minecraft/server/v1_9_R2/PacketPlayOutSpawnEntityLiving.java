// Stand-in of the Minecraft server (NMS v1_9_R2) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_9_R2;

import net.minecraft.server.standin.StandInEntity;
import net.minecraft.server.standin.StandInPacket;

public class PacketPlayOutSpawnEntityLiving extends StandInPacket {
	public PacketPlayOutSpawnEntityLiving(StandInEntity entity) {
		super(entity);
	}
}
