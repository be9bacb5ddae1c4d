/*
 * Gives static access to the plugin object stored in Bukkit_PelriNex.instance.
 */
package io.utils;

import xyz.PelriNex.Bukkit_PelriNex;

public final class Core {
	
	public static Bukkit_PelriNex getInstance() {
		return Bukkit_PelriNex.instance;
	}
	
}
