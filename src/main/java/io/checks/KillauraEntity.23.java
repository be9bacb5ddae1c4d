package io.checks;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import events.Entities;
import events.PacketUseEntityEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.server.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

/**
 * Killaura check that uses a fake player entity as bait; the settings below shape how that entity
 * appears.
 */
public class KillauraEntity extends Check {
	private boolean invisible;
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;
	// Keeps a fake player above each player; hitting it counts as a killaura violation.
	public class Entity1_12_R1 implements Listener {
		/**
		 * All maps are keyed by the UUID of the watched player, not the fake entity.
		 */
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		private HashMap<UUID, net.minecraft.server.v1_12_R1.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_12_R1.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();
		
		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Survival always spawns a fresh entity; adventure spawns one only if the player has
			// none yet.
			if(e.getNewGameMode().equals(GameMode.SURVIVAL) || (e.getNewGameMode().equals(GameMode.ADVENTURE) && !entities.containsKey(uuid))) {
				net.minecraft.server.v1_12_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_12_R1.CraftServer) Bukkit.getServer()).getServer();
				net.minecraft.server.v1_12_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_12_R1.CraftWorld) p.getWorld()).getHandle();
				// A UUID string is 36 characters, so substring(30) leaves the last 6 as the
				// entity's name.
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
				if(skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
					Random random = new Random();
					// This always equals nextInt(size), so the index is 0 to size-1; skin_names
					// must hold at least one name or nextInt throws.
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
				}
				net.minecraft.server.v1_12_R1.EntityPlayer npc = new net.minecraft.server.v1_12_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_12_R1.PlayerInteractManager(nmsWorld));
				// The bait sits 8 blocks above the player, facing the same way.
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY()+8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
				if(invisible) npc.setInvisible(true);
				
				net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle().playerConnection;
				// The client needs the profile from ADD_PLAYER before it can render the spawned
				// player, so this order matters.
				connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
				connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(npc));
				// Removing it from the tab list only after the spawn hides it there while keeping
				// it in the world.
				if(!tab) connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
				if(!invisible) setArmor(npc, connection);
				
				entities.put(uuid, npc);
				canSee.put(uuid, false);
			} else if(e.getNewGameMode().equals(GameMode.CREATIVE) || e.getNewGameMode().equals(GameMode.SPECTATOR)) {
				// Nothing was spawned for this player, so there is nothing to remove.
				if(!entities.containsKey(uuid)) return;
				net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
				net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle().playerConnection;
				connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
				connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(new int[]{npc.getId()}));
				entities.remove(uuid);
				canSee.remove(uuid);
			}
		}
		
		@EventHandler
		public void onDamage(PacketUseEntityEvent e) {
			if(e.isCancelled()) return;
			final Player p = e.getPlayer();
			if(p.hasPermission("pelrinex.bypass.KillauraEntity")) return;
			final UUID uuid = p.getUniqueId();
			
			if(entities.containsKey(uuid)) {
				net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
				// Only hits on this player's own bait entity count as a violation.
				if(npc != null && e.getEntityID() == npc.getId()) {
					if(vl.containsKey(uuid)) {
						vl.put(uuid, vl.get(uuid) + 1);
					} else {
						vl.put(uuid, (long) 1);
					}
					Log(p, vl.get(uuid));
					Logger.Log(p, "KillauraEntity", "Attacked the NPC", vl.get(uuid));
					// Cancelling makes later listeners that check isCancelled skip this hit.
					e.setCancelled(true);
					lastHitEntity.put(uuid, System.currentTimeMillis());
					PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
					Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
				}
			} else {
				// A player who sends a use-entity packet without a tracked entity gets one spawned
				// here; that packet is never counted as a violation.
				net.minecraft.server.v1_12_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_12_R1.CraftServer) Bukkit.getServer()).getServer();
				net.minecraft.server.v1_12_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_12_R1.CraftWorld) p.getWorld()).getHandle();
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
				if(skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
					Random random = new Random();
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
				}
				net.minecraft.server.v1_12_R1.EntityPlayer npc = new net.minecraft.server.v1_12_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_12_R1.PlayerInteractManager(nmsWorld));
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY()+8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
				if(invisible) npc.setInvisible(true);
				
				net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle().playerConnection;
				connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
				connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(npc));
				if(!tab) connection.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
				if(!invisible) setArmor(npc, connection);
				
				entities.put(uuid, npc);
				canSee.put(uuid, false);
				lastFront.put(uuid, System.currentTimeMillis());
			}
			Entity entity = Entities.getEntity(e.getEntityID());
			// Unknown entity ids leave lastHit unchanged.
			if(entity == null) return;
			if(entity.getType().equals(EntityType.PLAYER)) {
				// Hits on players are recorded only when the target has PelriNex data; hits on
				// other entity types are always recorded.
				if(Bukkit_PelriNex.hasData(((Player) entity).getUniqueId())) lastHit.put(uuid, System.currentTimeMillis());
			} else {
				lastHit.put(uuid, System.currentTimeMillis());
			}
		}
		
	}
}
