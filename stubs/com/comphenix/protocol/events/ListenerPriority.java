// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol.events;

public enum ListenerPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
