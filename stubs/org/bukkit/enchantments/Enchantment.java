// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.enchantments;

public class Enchantment {
	public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL");
	public static final Enchantment DURABILITY = new Enchantment("DURABILITY");
	public static final Enchantment DIG_SPEED = new Enchantment("DIG_SPEED");

	private final String name;

	protected Enchantment(String name) { this.name = name; }

	public String getName() { return name; }

	@Override
	public String toString() { return "Enchantment[" + name + "]"; }
}
