// Stand-in of the Minecraft server (NMS v1_8_R3) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_8_R3;

import net.minecraft.server.standin.StandInEntity;
import net.minecraft.server.standin.StandInPacket;

public class PacketPlayOutEntityTeleport extends StandInPacket {
	public PacketPlayOutEntityTeleport(StandInEntity entity) {
		super(entity);
	}
}
