// Stand-in of the Minecraft server (NMS v1_9_R2) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_9_R2;

import net.minecraft.server.standin.StandInPacket;

public class PacketPlayOutPlayerInfo extends StandInPacket {
	public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer... players) {
		super(action, players);
	}

	public enum EnumPlayerInfoAction {
		ADD_PLAYER, REMOVE_PLAYER
	}
}
