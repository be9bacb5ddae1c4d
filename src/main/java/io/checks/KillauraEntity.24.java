package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class KillauraEntity extends Check {

	/**
	 * Calls v1_12_R1 server internals directly, so this class works only on a server that has
	 * those classes.
	 */
	public class Entity1_12_R1 implements Listener {

		// Shows the fake player to this connection with a random armour piece per slot and a random sword.
		private void setArmor(net.minecraft.server.v1_12_R1.EntityPlayer npc, net.minecraft.server.v1_12_R1.PlayerConnection con) {
			// Each slot builds its own Random from System.nanoTime(), so the five picks are made
			// independently.
			long seed = System.nanoTime();
			Random rand = new Random(seed);
			// nextInt(5) returns 0 to 4, so exactly one branch below runs and the head slot is
			// always sent.
			int sel = rand.nextInt(5);
			if(sel == 0) {
				ItemStack helm = new ItemStack(Material.LEATHER_HELMET);
				// The packet takes a server-side ItemStack, so the Bukkit stack is converted
				// first.
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				// Sent only on this connection, so only this client sees the equipment and other
				// players see nothing.
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			} else if(sel == 1) {
				ItemStack helm = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			} else if(sel == 2) {
				ItemStack helm = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			} else if(sel == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			} else if(sel == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			}
			// Chest slot uses the same 0 to 4 pick and tier order as the helmet: leather, iron,
			// chainmail, gold, diamond.
			long seed2 = System.nanoTime();
			Random rand1 = new Random(seed2);
			int sel1 = rand1.nextInt(5);
			if(sel1 == 0) {
				ItemStack helm = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			} else if(sel1 == 1) {
				ItemStack helm = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			} else if(sel1 == 2) {
				ItemStack helm = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			} else if(sel1 == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			} else if(sel1 == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			}
			// Legs slot, same pick and tier order.
			long seed3 = System.nanoTime();
			Random rand2 = new Random(seed3);
			int sel2 = rand2.nextInt(5);
			if(sel2 == 0) {
				ItemStack helm = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			} else if(sel2 == 1) {
				ItemStack helm = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			} else if(sel2 == 2) {
				ItemStack helm = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			} else if(sel2 == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			} else if(sel2 == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			}
			// Boots slot, same pick and tier order.
			long seed4 = System.nanoTime();
			Random rand3 = new Random(seed4);
			int sel3 = rand3.nextInt(5);
			if(sel3 == 0) {
				ItemStack helm = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			} else if(sel3 == 1) {
				ItemStack helm = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			} else if(sel3 == 2) {
				ItemStack helm = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			} else if(sel3 == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			} else if(sel3 == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			}
			// Main hand gets one of five swords, from wood (0) to diamond (4), in the same way.
			long seed5 = System.nanoTime();
			Random rand4 = new Random(seed5);
			int sel4 = rand4.nextInt(5);
			if(sel4 == 0) {
				ItemStack helm = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			} else if(sel4 == 1) {
				ItemStack helm = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			} else if(sel4 == 2) {
				ItemStack helm = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			} else if(sel4 == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			} else if(sel4 == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			}
		}

		/**
		 * Runs the console commands configured for this violation level. p and vl are final
		 * because the anonymous task below captures them.
		 */
		public void Log(final Player p, final long vl){
			final String checkname = "KillauraEntity";
			// Scheduled with runTask so the commands are dispatched on the main server thread,
			// where Bukkit expects dispatchCommand to run.
			new BukkitRunnable() {

				@Override
				public void run() {

					// Only an exact match on the level is used. For vl 3 the key is
					// "KillauraEntity.action.3". If that key is absent, nothing is run.
					if(Core.getInstance().check.contains(checkname + ".action."+vl)) {
						// A single string value runs one command. Any other value is read as a
						// string list, and each entry runs in order.
						if(!(Core.getInstance().check.isString(checkname + ".action."+vl))) {
							for(String string : Core.getInstance().check.getStringList(checkname + ".action."+vl)) {
								// Commands run as the console, with every %player% replaced by the
								// player's name.
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
							}
						} else {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action."+vl).replace("%player%", p.getName()));
						}
					}
					// Stops this task once the commands have been dispatched.
					this.cancel();
				}
			}.runTask(Core.getInstance());
		}


	}

}
