// Stand-in of the Minecraft server (NMS v1_8_R1) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_8_R1;

import net.minecraft.server.standin.StandInPacket;

public class PacketPlayOutEntityDestroy extends StandInPacket {
	public PacketPlayOutEntityDestroy(int... entityIds) {
		super(entityIds);
	}
}
