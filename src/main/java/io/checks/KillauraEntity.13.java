package io.checks;

import io.abstracts.Check;
import io.utils.Core;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.EnumItemSlot;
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
 * Detection built around a fake player entity. Each nested listener is tied to one server package
 * revision, such as v1_9_R1 or v1_9_R2, because it uses that revision's internal classes directly.
 */
public class KillauraEntity extends Check {
	
	public class Entity1_9_R1 implements Listener {
		
		/**
		 * Dresses the fake player for a single viewer. Each packet goes only to the given
		 * connection, so only that client sees the gear and the npc's server-side state stays the
		 * same. Head, chest, legs, feet and main hand each get their own independent draw, so a
		 * mixed set such as an iron helmet with leather boots is expected.
		 */
		private void setArmor(net.minecraft.server.v1_9_R1.EntityPlayer npc, net.minecraft.server.v1_9_R1.PlayerConnection connection) {
			Random generator1 = null;
			int randomNum1;	
			// A new generator is seeded from the clock for each slot rather than reusing one
			// across all five.
			generator1 = new Random(System.nanoTime());
	        randomNum1 = generator1.nextInt(4);
	        if (randomNum1 == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_HELMET);
				// The packet needs the server-internal item type, so the Bukkit stack is converted
				// to its server-side copy first.
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				// Sends an equipment update for the npc's entity id to this connection only.
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}else if (randomNum1 == 1) {
				ItemStack item = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}else if (randomNum1 == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}else if (randomNum1 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}else if (randomNum1 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}
	        Random generator2 = null;
			int randomNum2;	
			generator2 = new Random(System.nanoTime());
	        randomNum2 = generator2.nextInt(4);
	        if (randomNum2 == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}else if (randomNum2 == 1) {
				ItemStack item = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}else if (randomNum2 == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}else if (randomNum2 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}else if (randomNum2 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}
	        Random generator3 = null;
			int randomNum3;	
			generator3 = new Random(System.nanoTime());
	        randomNum3 = generator3.nextInt(4);
	        if (randomNum3 == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}else if (randomNum3 == 1) {
				ItemStack item = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}else if (randomNum3 == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}else if (randomNum3 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}else if (randomNum3 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}
	        Random generator4 = null;
			int randomNum4;	
			generator4 = new Random(System.nanoTime());
	        randomNum4 = generator4.nextInt(4);
	        if (randomNum4 == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}else if (randomNum4 == 1) {
				ItemStack item = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}else if (randomNum4 == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}else if (randomNum4 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}else if (randomNum4 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}
	        Random generator5 = null;
			int randomNum5;	
			generator5 = new Random(System.nanoTime());
	        randomNum5 = generator5.nextInt(4);
	        if (randomNum5 == 0) {
				ItemStack item = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}else if (randomNum5 == 1) {
				ItemStack item = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}else if (randomNum5 == 2) {
				ItemStack item = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}else if (randomNum5 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}else if (randomNum5 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}
		}
		
		/**
		 * Runs the configured punishment commands for a player who has reached violation level vl.
		 * Nothing is returned, and the commands run later, after this call has finished.
		 */
		public void Log(Player p, long vl) {
			String checkname = "KillauraEntity";
			// Commands go through the console on the next server tick, not directly here, because
			// Bukkit's command dispatch must run on the main thread and this may be called from
			// elsewhere.
			new BukkitRunnable() {
				@Override
				public void run() {
					// Actions are looked up under "KillauraEntity.action.<vl>" and fire only when
					// vl equals a configured key exactly. A vl of 7 with keys for 5 and 10 runs
					// nothing, and a missing key is silently ignored.
					if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
						// A key may hold one command string or a list of them. Anything that is
						// not a plain string is read as a list, and each entry is dispatched in
						// order.
						if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check
									.getStringList(checkname + ".action." + vl)) {
								// Every occurrence of "%player%" is replaced with the player's
								// name before the command is run as the console sender.
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
										string.replace("%player%", p.getName()));
							}
						} else {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check
									.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}
					// Stops this task once it has run, so the dispatch happens only once per call.
					this.cancel();
				}
			}.runTask(Core.getInstance());
		}

	}
	
	/**
	 * All per-player state here is keyed by the player's UUID, so entries outlive name changes.
	 * Each map is an ordinary HashMap and holds at most one value per player.
	 */
	public class Entity1_9_R2 implements Listener {
		
		private HashMap<UUID, Long> onFront = new HashMap<>();
		private HashMap<UUID, Long> lastFront = new HashMap<>();
		private HashMap<UUID, Boolean> canSee = new HashMap<>();
		/**
		 * Holds the fake player entity created for each watched player, keyed by that player's
		 * UUID.
		 */
		private HashMap<UUID, net.minecraft.server.v1_9_R2.EntityPlayer> entities = new HashMap<>();
		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<>();
		
	}

}
