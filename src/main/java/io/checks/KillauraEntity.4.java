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
 * Anti-cheat check that holds version-specific listeners for a fake-player killaura test, one
 * nested class per server version.
 */
public class KillauraEntity extends Check {

	/**
	 * Listener for the v1_8_R2 server internals. Every map is keyed by UUID, so each UUID holds at
	 * most one entry per map.
	 */
	public class Entity1_8_R2 implements Listener {

		private HashMap<UUID, Long> onFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();

		/**
		 * Stores the v1_8_R2 fake player per UUID. The package name must match the running server
		 * or these classes will not load.
		 */
		private HashMap<UUID, net.minecraft.server.v1_8_R2.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_8_R2.EntityPlayer>();

		/**
		 * Times are stored as longs, so the clock they are compared against must use the same
		 * unit.
		 */
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();


	}

	/**
	 * Listener for the v1_8_R1 server internals. It dresses the fake player and runs the
	 * configured punishment commands.
	 */
	public class Entity1_8_R1 implements Listener {

		// Sends a random helmet, chestplate, leggings, boots and sword for the fake player
		// (equipment slots 4 to 0) to the given connection.
		private void setArmor(net.minecraft.server.v1_8_R1.EntityPlayer npc,
				net.minecraft.server.v1_8_R1.PlayerConnection connection) {
			// Each piece gets its own generator, seeded from the clock at that moment, so the five
			// pieces are chosen independently.
			long arghelmet = System.nanoTime();

			Random helmet = new Random(arghelmet);
			// nextInt(5) returns 0 to 4, so exactly one of the five branches below always runs and
			// a helmet is always sent.
			int randomNum = helmet.nextInt(5);

			if (randomNum == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_HELMET);
				// The packet carries a server item stack, so the Bukkit stack is converted first.
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				// The packet goes only to this connection, so only that viewer sees the gear. Slot
				// 4 is the head.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			} else if (randomNum == 1) {
				ItemStack item = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			} else if (randomNum == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			} else if (randomNum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			} else if (randomNum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			}

			long argchestplate = System.nanoTime();

			Random chestplate = new Random(argchestplate);
			int chestnum = chestplate.nextInt(5);

			if (chestnum == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				// Slot 3 is the chest.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			} else if (chestnum == 1) {
				ItemStack item = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			} else if (chestnum == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			} else if (chestnum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			} else if (chestnum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			}

			long arglegging = System.nanoTime();

			Random legging = new Random(arglegging);
			int legnum = legging.nextInt(5);

			if (legnum == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				// Slot 2 is the legs.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			} else if (legnum == 1) {
				ItemStack item = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			} else if (legnum == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			} else if (legnum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			} else if (legnum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			}

			long argboot = System.nanoTime();

			Random boot = new Random(argboot);
			int bootnum = boot.nextInt(5);

			if (bootnum == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				// Slot 1 is the feet.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			} else if (bootnum == 1) {
				ItemStack item = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			} else if (bootnum == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			} else if (bootnum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			} else if (bootnum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			}

			long arghands = System.nanoTime();

			Random hands = new Random(arghands);
			int handsnum = hands.nextInt(5);

			// Unlike the armour, the held item is a sword, from wood (0) to diamond (4), sent to
			// slot 0.
			if (handsnum == 0) {
				ItemStack item = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			} else if (handsnum == 1) {
				ItemStack item = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			} else if (handsnum == 2) {
				ItemStack item = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			} else if (handsnum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			} else if (handsnum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			}

		}

		/**
		 * Runs the commands set for this check at violation level vl. For example, vl 3 reads the
		 * key "KillauraEntity.action.3".
		 */
		public void Log(final Player p, final long vl) {
			// This prefix must match the check's section name in the config, or no actions are
			// found.
			String checkname = "KillauraEntity";
			// The commands are queued with runTask so that they run on the main server thread,
			// because Bukkit calls such as dispatchCommand are meant to run there.
			new BukkitRunnable() {

				@Override
				public void run() {

					// If this level has no entry, nothing runs, so only the levels listed in the
					// config trigger actions.
					if (Core.getInstance().check
							.contains(checkname + ".action." + vl)) {
						// A value that is not a single string is read as a list of commands, and
						// they run in the order listed.
						if (!Core.getInstance().check
								.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check
									.getStringList(checkname + ".action."
											+ vl)) {
								// Every occurrence of %player% is replaced with the player's name,
								// and the command runs as the console.
								Bukkit.dispatchCommand(
										Bukkit.getConsoleSender(),
										string.replace("%player%", p.getName()));
							}
						} else {
							// A single string entry runs as one console command, with the same
							// %player% replacement.
							Bukkit.dispatchCommand(
									Bukkit.getConsoleSender(),
									Core.getInstance().check
											.getString(checkname + ".action."
													+ vl)
											.replace("%player%", p.getName()));
						}
					}
					cancel();
				}

			}.runTask(Core.getInstance());

		}

	}


}
