package io.checks;

import io.abstracts.Check;
import io.utils.Core;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_10_R1.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds one listener per server version; each inner class names that version's internal classes
 * directly and can only be used on a server that provides them.
 */
public class KillauraEntity extends Check {

	/**
	 * The inner classes are not static, so each instance needs an enclosing KillauraEntity.
	 */
	@SuppressWarnings("static-access")
	public class Entity1_8_R2 implements Listener {
		
		// Sends a random armour set and sword to the viewer for the fake entity, one roll per slot
		private void setArmor(net.minecraft.server.v1_8_R2.EntityPlayer npc,
				net.minecraft.server.v1_8_R2.PlayerConnection connection) {
			// Each slot builds its own Random seeded from System.nanoTime(); if two reads return
			// the same value, those slots roll the same index.
			long seedValue1 = System.nanoTime();
			Random r1 = new Random(seedValue1);
			// nextInt(5) returns 0 to 4, so exactly one branch runs and one packet is sent per
			// slot; adding a material means raising the bound too.
			int i1 = r1.nextInt(5);
			if (i1 == 0) {
				ItemStack itemstack = new ItemStack(Material.LEATHER_HELMET);
				// asNMSCopy turns the Bukkit stack into the internal stack type the packet
				// constructor takes.
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Helmets always go to slot 4. The packet is sent only on this connection, so only
				// that one viewer sees the equipment.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			} else if (i1 == 1) {
				ItemStack itemstack = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			} else if (i1 == 2) {
				ItemStack itemstack = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			} else if (i1 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			} else if (i1 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			}
			long seedValue2 = System.nanoTime();
			Random r2 = new Random(seedValue2);
			int i2 = r2.nextInt(5);
			if (i2 == 0) {
				ItemStack itemstack = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Chestplates always use slot 3; the slot number must stay matched to the item
				// type.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			} else if (i2 == 1) {
				ItemStack itemstack = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			} else if (i2 == 2) {
				ItemStack itemstack = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			} else if (i2 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			} else if (i2 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			}
			long seedValue3 = System.nanoTime();
			Random r3 = new Random(seedValue3);
			int i3 = r3.nextInt(5);
			if (i3 == 0) {
				ItemStack itemstack = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Leggings always use slot 2.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			} else if (i3 == 1) {
				ItemStack itemstack = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			} else if (i3 == 2) {
				ItemStack itemstack = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			} else if (i3 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			} else if (i3 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			}
			long seedValue4 = System.nanoTime();
			Random r4 = new Random(seedValue4);
			int i4 = r4.nextInt(5);
			if (i4 == 0) {
				ItemStack itemstack = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Boots always use slot 1.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			} else if (i4 == 1) {
				ItemStack itemstack = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			} else if (i4 == 2) {
				ItemStack itemstack = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			} else if (i4 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			} else if (i4 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			}
			long seedValue5 = System.nanoTime();
			Random r5 = new Random(seedValue5);
			int i5 = r5.nextInt(5);
			if (i5 == 0) {
				ItemStack itemstack = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Swords use slot 0, the held-item slot, so the entity appears to hold the sword.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			} else if (i5 == 1) {
				ItemStack itemstack = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			} else if (i5 == 2) {
				ItemStack itemstack = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			} else if (i5 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			} else if (i5 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			}
		}

		/**
		 * Runs the console commands configured for this exact violation level. For example, vl 3
		 * reads the key "KillauraEntity.action.3". A level with no key does nothing, and levels
		 * are never rounded to a nearby key.
		 */
		public void Log(final Player player, final long vl) {
			final String checkname = "KillauraEntity";
			// runTask defers the work to the main server thread on a later tick, so commands are
			// dispatched there even when Log is called from another thread.
			new BukkitRunnable() {
				public void run() {
					if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
						// The action key may hold either a list or a single string. Each list
						// entry is dispatched in order, with every "%player%" replaced by the
						// player's name.
						if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl))
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", player.getName()));
						} else {
							// A single-string action is handled the same way, as one command.
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", player.getName()));
						}
					}
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	@SuppressWarnings("static-access")
	public class Entity1_8_R3 implements Listener {
		/**
		 * These are plain HashMaps keyed by UUID and are not thread-safe, so they should only be
		 * touched from one thread.
		 */
		private HashMap<UUID, Long> onFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		private HashMap<UUID, net.minecraft.server.v1_8_R3.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_8_R3.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();
	}
}
