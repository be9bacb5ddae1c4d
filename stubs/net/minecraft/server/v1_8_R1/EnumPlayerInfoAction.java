// Stand-in of the Minecraft server (NMS v1_8_R1) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_8_R1;

public enum EnumPlayerInfoAction {
	ADD_PLAYER, REMOVE_PLAYER
}
