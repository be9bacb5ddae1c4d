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

public class KillauraEntity extends Check {
	
	/**
	 * One listener per server version, since each is bound to that version's NMS and CraftBukkit
	 * classes. As a non-static inner class it can only be created through a KillauraEntity
	 * instance.
	 */
	public class Entity1_8_R3 implements Listener {
		
		// Sends a random armor set and sword to the given entity, one equipment packet per slot
		private void setArmor(net.minecraft.server.v1_8_R3.EntityPlayer npc,
				net.minecraft.server.v1_8_R3.PlayerConnection connection) {
			// HELMET
			long units = System.nanoTime();
			Random rand = new Random(units);
			int value = rand.nextInt(4);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.LEATHER_HELMET);
				// The packet takes the NMS item type, so the Bukkit stack is converted with
				// asNMSCopy before sending.
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				// Slot 4 is the helmet in this protocol's equipment numbering. Chestplate is 3,
				// leggings 2, boots 1 and the held item 0, matching the section comments below.
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} 
			// CHEST PLATE
			units = System.nanoTime();
			rand = new Random(units);
			value = rand.nextInt(4);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} 
			// LEGGINGS
			units = System.nanoTime();
			rand = new Random(units);
			value = rand.nextInt(4);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} 
			// BOOTS
			units = System.nanoTime();
			rand = new Random(units);
			value = rand.nextInt(4);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			}
			// SWORD
			units = System.nanoTime();
			rand = new Random(units);
			value = rand.nextInt(4);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} 
		}

		/**
		 * Runs the console commands configured for this exact violation level. The key is
		 * "KillauraEntity.action.<vl>", so a level with no entry does nothing.
		 */
		public void Log(final Player p, final long vl) {
			String checkname = "KillauraEntity";
			new BukkitRunnable() {
				// Scheduled with runTask, so the commands dispatch on the main server thread in a
				// later tick, not on the caller's thread.
				public void run() {
					if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
						// The entry may be a single string or a list of strings. Anything that is
						// not a string is read as a list and run in order.
						if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
										string.replace("%player%", p.getName()));
							}
						} else {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check
									.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}
					this.cancel();
				}
			}.runTask(Core.getInstance());
		}
	}
	public class Entity1_9_R1 implements Listener {
		/**
		 * Per-player state for the 1.9 listener, each map keyed by the player's UUID.
		 */
		private HashMap<UUID, Long> onFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		/**
		 * Holds a v1_9_R1 EntityPlayer per player UUID.
		 */
		private HashMap<UUID, net.minecraft.server.v1_9_R1.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_9_R1.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();
	} 
}
