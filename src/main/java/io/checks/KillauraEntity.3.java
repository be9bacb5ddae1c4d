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
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.MinecraftServer;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_10_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_10_R1.PlayerConnection;
import net.minecraft.server.v1_10_R1.PlayerInteractManager;
import net.minecraft.server.v1_10_R1.WorldServer;
import net.minecraft.server.v1_8_R1.EnumPlayerInfoAction;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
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

public class KillauraEntity extends Check {

	/**
	 * When set, the NPC is spawned invisible and gets no armor.
	 */
	private boolean invisible;
	/**
	 * When unset, the NPC is removed from the tab list right after spawning.
	 */
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;
	
	/*
	 * Listener for 1.8 R1 servers: spawns a fake player 8 blocks above each player
	 * and flags every attack aimed at it.
	 */
	public class Entity1_8_R1 implements Listener{
		
		/**
		 * Every map is keyed by the UUID of the watched player, not of the NPC.
		 */
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		/**
		 * At most one NPC per player; it is dropped on a switch to creative or spectator.
		 */
		private HashMap<UUID, net.minecraft.server.v1_8_R1.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_8_R1.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();
		
		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e){
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Survival always spawns a new NPC and replaces the map entry; adventure spawns one
			// only when the player has none yet.
			if(e.getNewGameMode().equals(GameMode.SURVIVAL) ||
					(e.getNewGameMode().equals(GameMode.ADVENTURE) && !entities.containsKey(uuid))){
				net.minecraft.server.v1_8_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R1.CraftServer) Bukkit.getServer()).getServer();
				net.minecraft.server.v1_8_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R1.CraftWorld) p.getWorld()).getHandle();
				// The name is the last six characters of a random UUID string, e.g. "3f9a1c" from
				// a 36-character UUID, so each NPC gets a fresh short name.
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
				if(skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
					Random random = new Random();
					// Equivalent to random.nextInt(size), giving an index from 0 to size - 1;
					// skin_names must not be empty while skins are enabled, or nextInt throws.
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put("textures", new Property("textures", 
							Core.getInstance().cache.getString(skin_names.get(s)+".value"),
							Core.getInstance().cache.getString(skin_names.get(s)+".signature")));
				}
				net.minecraft.server.v1_8_R1.EntityPlayer npc = new net.minecraft.server.v1_8_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_8_R1.PlayerInteractManager(nmsWorld));
				// Placed 8 blocks above the player, with the player's yaw and pitch.
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY()+8, p.getLocation().getZ(), 
						p.getLocation().getYaw(), p.getLocation().getPitch());
				if(invisible)
					npc.setInvisible(true);
				net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
				// ADD_PLAYER must go before the spawn packet, since the client needs the profile
				// to render a named player entity.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, npc));
	            connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
	            // Removing the info entry right after the spawn keeps the NPC out of the tab list
	            // while it stays in the world.
	            if(!tab)
	            	connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
	            // Armor is sent only to visible NPCs.
	            if(!invisible)
		            setArmor(npc, connection);
	            entities.put(uuid, npc);
	            canSee.put(uuid, false);
			}else if(e.getNewGameMode().equals(GameMode.CREATIVE) ||
					e.getNewGameMode().equals(GameMode.SPECTATOR)){
				if(!entities.containsKey(uuid))
					return;
				net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
				net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
	            connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
	            connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(npc.getId()));
	            entities.remove(uuid);
	            canSee.remove(uuid);
			}
		}
		
		@EventHandler
		public void onDamage(PacketUseEntityEvent e){
			// Hits already cancelled elsewhere are neither flagged nor recorded.
			if(e.isCancelled())
				return;
			Player p = e.getPlayer();
			if(p.hasPermission("pelrinex.bypass.KillauraEntity"))
				return;
			UUID uuid = p.getUniqueId();
			if(entities.containsKey(uuid)){
				net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
				// Only hits aimed at this player's own NPC count.
				if(npc != null && e.getEntityID()==npc.getId()){
					if(vl.containsKey(uuid))
						vl.put(uuid, vl.get(uuid)+1);
					else
						vl.put(uuid, 1L);
					Log(p, vl.get(uuid));
					Logger.Log(p, "KillauraEntity", "Attacked the NPC", vl.get(uuid));
					// Cancelling stops the hit on the NPC from going through.
					e.setCancelled(true);
					lastHitEntity.put(uuid, System.currentTimeMillis());
					PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
					Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
				}
			}else{
				// The first attack from a player without an NPC only spawns one and is never
				// flagged; flagging starts from the next hit.
				net.minecraft.server.v1_8_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R1.CraftServer) Bukkit.getServer()).getServer();
				net.minecraft.server.v1_8_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R1.CraftWorld) p.getWorld()).getHandle();
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
				if(skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
					Random random = new Random();
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put("textures", new Property("textures", 
							Core.getInstance().cache.getString(skin_names.get(s)+".value"),
							Core.getInstance().cache.getString(skin_names.get(s)+".signature")));
				}
				net.minecraft.server.v1_8_R1.EntityPlayer npc = new net.minecraft.server.v1_8_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_8_R1.PlayerInteractManager(nmsWorld));
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY()+8, p.getLocation().getZ(), 
						p.getLocation().getYaw(), p.getLocation().getPitch());
				if(invisible)
					npc.setInvisible(true);
				net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.ADD_PLAYER, npc));
	            connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
	            if(!tab)
	            	connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER, npc));
	            if(!invisible)
		            setArmor(npc, connection);
	            entities.put(uuid, npc);
	            canSee.put(uuid, false);
	            // lastFront is set only when the NPC is spawned from an attack, not on a game mode
	            // change.
	            lastFront.put(uuid, System.currentTimeMillis());
			}
			Entity entity = Entities.getEntity(e.getEntityID());
			if(entity == null)
				return;
			// Hits on players are recorded only when those players have PelriNex data; hits on any
			// other entity type are always recorded.
			if(entity.getType().equals(EntityType.PLAYER)){
				if(Bukkit_PelriNex.hasData(((Player) entity).getUniqueId())){
					lastHit.put(uuid, System.currentTimeMillis());
				}
			}else
				lastHit.put(uuid, System.currentTimeMillis());
		}
		
	}
	
}
