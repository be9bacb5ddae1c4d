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
 * Check with one nested listener per server NMS version; the imports above cover only the 1.10
 * classes.
 */
public class KillauraEntity extends Check {
	
	/**
	 * Per-player state for the 1.10 server. Every map is keyed by the player's UUID, so one
	 * player's state is spread across these maps under a single key.
	 */
	public class Entity1_10_R1 implements Listener {
		private HashMap<UUID, Long> onFront = new HashMap<>();
		private HashMap<UUID, Long> lastFront = new HashMap<>();
		private HashMap<UUID, Boolean> canSee = new HashMap<>();
		/**
		 * Values are NMS EntityPlayer objects of the 1.10 server, not Bukkit players.
		 */
		private HashMap<UUID, net.minecraft.server.v1_10_R1.EntityPlayer> entities = new HashMap<>();
		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<>();
	}
	
	
	 /**
	  * Listener for the 1.9 server. Every NMS and CraftBukkit type here is written fully qualified
	  * so it does not clash with the 1.10 imports at the top of the file.
	  */
	 public class Entity1_9_R2 implements Listener {
		 
		 // Sends a random helmet, chestplate, leggings, boots and sword for the NPC to the given connection.
		 private void setArmor(net.minecraft.server.v1_9_R2.EntityPlayer npc, net.minecraft.server.v1_9_R2.PlayerConnection connection) {
				final long[] seed = new long[1];
				seed[0] = System.nanoTime();
				// Each equipment slot below gets a new Random seeded from the current nanoTime and
				// draws once from it.
				Random rand = new Random(seed[0]);
				int random = rand.nextInt(4);
				if (random == 0) {
					ItemStack item = new ItemStack(Material.LEATHER_HELMET);
					// Equipment packets carry NMS item stacks, so the Bukkit stack is converted
					// with asNMSCopy before it is sent.
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					// The packet goes only to this one connection, so only that viewer sees the
					// item. The NPC's server-side equipment is not changed. The client matches the
					// packet to an entity by npc.getId(), so the NPC should already be spawned for
					// that viewer for the item to show.
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, i));	
				}else if (random == 1) {
					ItemStack item = new ItemStack(Material.IRON_HELMET);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, i));	
				}else if (random == 2) {
					ItemStack item = new ItemStack(Material.CHAINMAIL_HELMET);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, i));	
				}else if (random == 3) {
					ItemStack item = new ItemStack(Material.GOLD_HELMET);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, i));	
				}else if (random == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_HELMET);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, i));	
				}
				
				// Chest slot, drawn the same way as the helmet.
				seed[0] = System.nanoTime();
				rand = new Random(seed[0]);
				random = rand.nextInt(4);
				if (random == 0) {
					ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, i));	
				}else if (random == 1) {
					ItemStack item = new ItemStack(Material.IRON_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, i));	
				}else if (random == 2) {
					ItemStack item = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, i));	
				}else if (random == 3) {
					ItemStack item = new ItemStack(Material.GOLD_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, i));	
				}else if (random == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, i));	
				}
				
				// Leg slot, drawn the same way as the helmet.
				seed[0] = System.nanoTime();
				rand = new Random(seed[0]);
				random = rand.nextInt(4);
				if (random == 0) {
					ItemStack item = new ItemStack(Material.LEATHER_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, i));	
				}else if (random == 1) {
					ItemStack item = new ItemStack(Material.IRON_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, i));	
				}else if (random == 2) {
					ItemStack item = new ItemStack(Material.CHAINMAIL_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, i));	
				}else if (random == 3) {
					ItemStack item = new ItemStack(Material.GOLD_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, i));	
				}else if (random == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, i));	
				}
				
				
				// Feet slot, drawn the same way as the helmet.
				seed[0] = System.nanoTime();
				rand = new Random(seed[0]);
				random = rand.nextInt(4);
				if (random == 0) {
					ItemStack item = new ItemStack(Material.LEATHER_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, i));	
				}else if (random == 1) {
					ItemStack item = new ItemStack(Material.IRON_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, i));	
				}else if (random == 2) {
					ItemStack item = new ItemStack(Material.CHAINMAIL_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, i));	
				}else if (random == 3) {
					ItemStack item = new ItemStack(Material.GOLD_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, i));	
				}else if (random == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, i));	
				}
				
				
				// The sword is sent in MAINHAND, the held-item slot on this version. The off hand
				// is never sent here.
				seed[0] = System.nanoTime();
				rand = new Random(seed[0]);
				random = rand.nextInt(4);
				if (random == 0) {
					ItemStack item = new ItemStack(Material.WOOD_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, i));	
				}else if (random == 1) {
					ItemStack item = new ItemStack(Material.STONE_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, i));	
				}else if (random == 2) {
					ItemStack item = new ItemStack(Material.IRON_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, i));	
				}else if (random == 3) {
					ItemStack item = new ItemStack(Material.GOLD_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, i));	
				}else if (random == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack i = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, i));	
				}
		 }

		/**
		 * Runs the configured commands for one violation level. The config key is built as
		 * "KillauraEntity.action." plus vl and must match exactly. With vl 5 only
		 * "KillauraEntity.action.5" is read, and a level with no key of its own runs nothing.
		 */
		public void Log(Player p, long vl) {
			String checkname = "KillauraEntity";
			// The commands are scheduled with runTask so they run on the main server thread on a
			// later tick. dispatchCommand is a Bukkit call that belongs on that thread, so Log can
			// be called from elsewhere.
			new BukkitRunnable() {
				
				@Override
				public void run() {
					if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
						// A value that is not a single string is read as a string list, and each
						// entry is dispatched in list order. A single string runs exactly one
						// command.
						if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
								// %player% is replaced with the player's name. The commands run as
								// the console sender, so they do not depend on the player's
								// permissions.
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								string.replace("%player%",p.getName()));
							}
						} else {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
							Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%",
							p.getName()));
						}
					}
					cancel();					
				}
			}.runTask(Core.getInstance());
		}
	}

}
