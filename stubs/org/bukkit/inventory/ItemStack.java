// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

/**
 * No equals or hashCode here, so stacks compare by identity, unlike Bukkit, which compares type,
 * amount and meta.
 */
public class ItemStack {
	private Material type;
	private int amount;
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

	public ItemStack(Material type) { this(type, 1); }
	public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

	public Material getType() { return type; }
	public void setType(Material type) { this.type = type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public Map<Enchantment, Integer> getEnchantments() { return new LinkedHashMap<Enchantment, Integer>(enchantments); }
	public void addUnsafeEnchantment(Enchantment ench, int level) { enchantments.put(ench, level); }
	public int removeEnchantment(Enchantment ench) { Integer level = enchantments.remove(ench); return level == null ? 0 : level; }

	@Override
	public String toString() { return "ItemStack{" + type + " x " + amount + "}"; }
}
