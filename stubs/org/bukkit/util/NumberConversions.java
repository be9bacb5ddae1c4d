// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.util;

public final class NumberConversions {
	private NumberConversions() {
	}

	public static int floor(double num) { int f = (int) num; return num < f ? f - 1 : f; }
	public static int ceil(double num) { int f = (int) num; return num > f ? f + 1 : f; }
	public static double square(double num) { return num * num; }
}
