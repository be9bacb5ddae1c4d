// Stand-in of the Minecraft server (Spigot API) for running the plug-in here: only what the plug-in calls.
package org.spigotmc;

public class AsyncCatcher {
	public static boolean enabled = true;
}
