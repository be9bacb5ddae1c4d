// Stand-in of the Minecraft server (NMS v1_12_R1) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_12_R1;

import net.minecraft.server.standin.StandInPacket;

public class PacketPlayOutEntity extends StandInPacket {
	protected PacketPlayOutEntity(Object... args) {
		super(args);
	}

	public static class PacketPlayOutEntityLook extends PacketPlayOutEntity {
		public PacketPlayOutEntityLook(int entityId, byte yaw, byte pitch, boolean onGround) {
			super(entityId, yaw, pitch, onGround);
		}
	}
}
