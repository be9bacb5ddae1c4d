// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.material;

import org.bukkit.Material;

// Data of a trap door: 0x4 open, 0x8 in the upper half of its block.
public class TrapDoor extends MaterialData {
	public TrapDoor(Material type, byte data) { super(type, data); }

	public boolean isOpen() { return (getData() & 0x4) != 0; }
	public boolean isInverted() { return (getData() & 0x8) != 0; }
}
