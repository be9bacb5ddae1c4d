// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

public class EnumWrappers {
	public enum EntityUseAction {
		INTERACT, ATTACK, INTERACT_AT
	}

	public enum ClientCommand {
		PERFORM_RESPAWN, REQUEST_STATS, OPEN_INVENTORY_ACHIEVEMENT
	}
}
