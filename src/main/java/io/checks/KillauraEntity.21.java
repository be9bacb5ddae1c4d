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

public class KillauraEntity extends Check
{
    public class Entity1_11_R1 implements Listener
    {
        /**
         * Sends this connection one equipment packet per slot, in the order head, chest, legs,
         * feet and main hand. Each piece is drawn independently. The packets change only what this
         * client is told about entity en; the server-side entity's equipment is not touched.
         */
        private void setArmor(net.minecraft.server.v1_11_R1.EntityPlayer en, net.minecraft.server.v1_11_R1.PlayerConnection con)
        {
            // Each slot gets a fresh generator seeded from the current nanoTime. Two calls made
            // within the same nanosecond would get the same seed and draw the same value.
            long time2 = System.nanoTime();
            Random rand2 = new Random(time2);
            // nextInt(4) returns 0 to 3. In that order the values select leather, iron, chainmail
            // and gold.
            int value2 = rand2.nextInt(4);
            if(value2==0)
            {
                ItemStack stack = new ItemStack(Material.LEATHER_HELMET);
                // The class names are written out in full because the imports bind EntityPlayer,
                // EnumItemSlot, PacketPlayOutEntityEquipment and CraftItemStack to v1_10_R1.
                // Mixing the two versions' types would not compile.
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                // en.getId() is the entity id the client already knows. The packet only has an
                // effect if con's client has been told about an entity with that id.
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nms);
                con.sendPacket(packet);
            }
            else if(value2==1)
            {
                ItemStack stack = new ItemStack(Material.IRON_HELMET);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nms);
                con.sendPacket(packet);
            }
            else if(value2==2)
            {
                ItemStack stack = new ItemStack(Material.CHAINMAIL_HELMET);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nms);
                con.sendPacket(packet);
            }
            else if(value2==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_HELMET);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nms);
                con.sendPacket(packet);
            }
            else if(value2==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_HELMET);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nms);
                con.sendPacket(packet);
            }
            long time3 = System.nanoTime();
            Random rand3 = new Random(time3);
            // Drawn the same way as the helmet: 0 to 3 select leather, iron, chainmail and gold
            // chestplates.
            int value3 = rand3.nextInt(4);
            if(value3==0)
            {
                ItemStack stack = new ItemStack(Material.LEATHER_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nms);
                con.sendPacket(packet);
            }
            else if(value3==1)
            {
                ItemStack stack = new ItemStack(Material.IRON_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nms);
                con.sendPacket(packet);
            }
            else if(value3==2)
            {
                ItemStack stack = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nms);
                con.sendPacket(packet);
            }
            else if(value3==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nms);
                con.sendPacket(packet);
            }
            else if(value3==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nms);
                con.sendPacket(packet);
            }

            long time4 = System.nanoTime();
            Random rand4 = new Random(time4);
            // Drawn the same way: 0 to 3 select leather, iron, chainmail and gold leggings.
            int value4 = rand4.nextInt(4);
            if(value4==0)
            {
                ItemStack stack = new ItemStack(Material.LEATHER_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nms);
                con.sendPacket(packet);
            }
            else if(value4==1)
            {
                ItemStack stack = new ItemStack(Material.IRON_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nms);
                con.sendPacket(packet);
            }
            else if(value4==2)
            {
                ItemStack stack = new ItemStack(Material.CHAINMAIL_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nms);
                con.sendPacket(packet);
            }
            else if(value4==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nms);
                con.sendPacket(packet);
            }
            else if(value4==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nms);
                con.sendPacket(packet);
            }

            long time5 = System.nanoTime();
            Random rand5 = new Random(time5);
            // Drawn the same way: 0 to 3 select leather, iron, chainmail and gold boots.
            int value5 = rand5.nextInt(4);
            if(value5==0)
            {
                ItemStack stack = new ItemStack(Material.LEATHER_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nms);
                con.sendPacket(packet);
            }
            else if(value5==1)
            {
                ItemStack stack = new ItemStack(Material.IRON_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nms);
                con.sendPacket(packet);
            }
            else if(value5==2)
            {
                ItemStack stack = new ItemStack(Material.CHAINMAIL_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nms);
                con.sendPacket(packet);
            }
            else if(value5==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nms);
                con.sendPacket(packet);
            }
            else if(value5==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nms);
                con.sendPacket(packet);
            }

            long time6 = System.nanoTime();
            Random rand6 = new Random(time6);
            // Drawn the same way: 0 to 3 select wooden, stone, iron and gold swords for the main
            // hand.
            int value6 = rand6.nextInt(4);
            if(value6==0)
            {
                ItemStack stack = new ItemStack(Material.WOOD_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nms);
                con.sendPacket(packet);
            }
            else if(value6==1)
            {
                ItemStack stack = new ItemStack(Material.STONE_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nms);
                con.sendPacket(packet);
            }
            else if(value6==2)
            {
                ItemStack stack = new ItemStack(Material.IRON_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nms);
                con.sendPacket(packet);
            }
            else if(value6==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nms);
                con.sendPacket(packet);
            }
            else if(value6==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nms = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(en.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nms);
                con.sendPacket(packet);
            }

        }

        /**
         * Runs the configured console commands for this check at violation level vl. The only key
         * looked up is "KillauraEntity.action.<vl>", so a level with no exact key runs nothing.
         * For example, vl 3 reads KillauraEntity.action.3.
         */
        public void Log(Player player, final long vl)
        {
            final String checkname = "KillauraEntity";
            // Bukkit commands must be dispatched on the main server thread. runTask moves the work
            // there on the next tick, so Log may be called from other threads.
            new BukkitRunnable()
            {
                public void run()
                {
                    // A missing key is skipped silently. Because of that, only the levels listed
                    // in the check config cause any action.
                    if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
                        // The value may be either a list of commands or a single command string. A
                        // list runs every entry, in order.
                        if (!(Core.getInstance().check.isString(checkname + ".action." + vl)))
                        {
                            for (String v : Core.getInstance().check.getStringList(checkname + ".action." + vl))
                            {
                                // Every "%player%" in the command is replaced with the player's
                                // name, read when the task runs rather than when Log was called.
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), v.replace("%player%", player.getName()));
                            }
                        }
                        else
                        {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", player.getName()));
                        }
                    }
                    // runTask runs the task once. cancel() ends it after that single run.
                    cancel();
                }
            }.runTask(Core.getInstance());
        }
    }

    public class Entity1_12_R1 implements Listener
    {
        /**
         * Per-player state keyed by UUID. HashMap is not synchronized, so these maps must be read
         * and written from one thread only.
         */
        private HashMap<UUID,Long> onFront = new HashMap<UUID,Long>();
        private HashMap<UUID,Long> lastFront = new HashMap<UUID,Long>();
        private HashMap<UUID,Boolean> canSee = new HashMap<UUID,Boolean>();
        private HashMap<UUID,net.minecraft.server.v1_12_R1.EntityPlayer> entities = new HashMap<UUID,net.minecraft.server.v1_12_R1.EntityPlayer>();
        private HashMap<UUID,Long> lastHit = new HashMap<UUID,Long>();
        private HashMap<UUID,Long> lastHitEntity = new HashMap<UUID,Long>();
    }
}
