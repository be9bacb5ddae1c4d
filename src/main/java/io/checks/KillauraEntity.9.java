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
	
	//NPC Settings
	private boolean invisible, tab, skin_enable;
	private List<String> skin_names;
	
	 /**
	  * Per-player fake-NPC check: each watched player gets a player entity that only their own
	  * client is sent, and any attack on its entity id is counted as a violation.
	  */
	 public class Entity1_8_R3 implements Listener {
			/**
			 * All maps are keyed by the real player's UUID, never by the NPC's.
			 */
			private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
			private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
			private HashMap<UUID, net.minecraft.server.v1_8_R3.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_8_R3.EntityPlayer>();
			private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
			private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();
	    	
			@EventHandler
		    public void onGameModeChange(PlayerGameModeChangeEvent e) {
				Player p = e.getPlayer();
				UUID uuid = p.getUniqueId();
				// A switch to survival spawns an NPC even if one exists, and the map then keeps
				// only the newest; adventure spawns only when none is tracked.
				if (e.getNewGameMode().equals(GameMode.SURVIVAL) || (e.getNewGameMode().equals(GameMode.ADVENTURE) && !entities.containsKey(uuid))) {
					// Spawn a fake player 8 blocks above the player, visible only to them
					net.minecraft.server.v1_8_R3.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R3.CraftServer) Bukkit.getServer()).getServer();
					net.minecraft.server.v1_8_R3.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R3.CraftWorld) p.getWorld()).getHandle();
					// The name is the last 6 characters of a fresh 36-character UUID string, e.g.
					// "3f9a1c".
					GameProfile profile = new GameProfile(UUID.randomUUID(),  UUID.randomUUID().toString().substring(30));
					if(skin_enable && !Core.getInstance().offline_mode)  {
						int size = skin_names.size();
						Random random = new Random();
						// The modulo by 2*size never changes a value from nextInt(size), so s is
						// in 0..size-1; with size 3 it is 0, 1 or 2. An empty skin list makes
						// nextInt throw.
						int s = random.nextInt(size) % (size - 0 + size) + 0;
						profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
					}
					
					net.minecraft.server.v1_8_R3.EntityPlayer npc = new net.minecraft.server.v1_8_R3.EntityPlayer(nmsServer, nmsWorld, profile,
							new net.minecraft.server.v1_8_R3.PlayerInteractManager(nmsWorld));
					 npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(),
				              p.getLocation().getYaw(), p.getLocation().getPitch());
					 if(invisible) npc.setInvisible(true);
					 net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
					 // The ADD_PLAYER info has to come before the spawn packet, or the client has
					 // no profile to draw the named entity with.
					 connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] { npc }));
					 connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn(npc));
					 if(!tab) {
						 // Removing the info after spawning keeps the NPC in the world but out of
						 // the tab list.
						 connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] { npc }));
					 }
					 if(!invisible) setArmor(npc, connection);
					entities.put(uuid, npc);
					canSee.put(uuid, false);
				} else if (e.getNewGameMode().equals(GameMode.CREATIVE) || e.getNewGameMode().equals(GameMode.SPECTATOR)) {
					// Nothing was spawned for this player, so there is nothing to remove.
					if(!entities.containsKey(uuid)) return;
					net.minecraft.server.v1_8_R3.EntityPlayer npc = entities.get(uuid);
					net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;

	                // The tab entry and the entity are removed separately, matching the two
	                // packets that created them.
	                connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] { npc }));
	                connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
	                entities.remove(uuid);
	                canSee.remove(uuid);
				}
		    }
	
			@EventHandler
			public void onDamage(PacketUseEntityEvent e) {
				// Interactions another listener already cancelled are not counted.
				if(e.isCancelled()) return;
			    Player p = e.getPlayer();
			    if(p.hasPermission("pelrinex.bypass.KillauraEntity")) return;
			    UUID uuid = p.getUniqueId();
			    // The first interaction with no NPC tracked only spawns one and is not checked.
			    if(entities.containsKey(uuid)) {
			    	net.minecraft.server.v1_8_R3.EntityPlayer npc = entities.get(uuid);
			    	if(npc != null) {
			    	if(e.getEntityID() == npc.getId()) {
			    		// Violation count starts at 1 on the first hit of the NPC.
			    		if(vl.containsKey(uuid)) vl.put(uuid, vl.get(uuid)+1L);
			    		else vl.put(uuid, 1L);
					    Log(p, vl.get(uuid));
					    Logger.Log(p, "KillauraEntity", "Attacked the NPC", vl.get(uuid));
					    // The hit is cancelled so it goes no further than this check.
					    e.setCancelled(true);
					    lastHitEntity.put(uuid, System.currentTimeMillis());
					    PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
				    	Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
			    	}
			    	}
			    } else {
			    	net.minecraft.server.v1_8_R3.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R3.CraftServer) Bukkit.getServer()).getServer();
					net.minecraft.server.v1_8_R3.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R3.CraftWorld) p.getWorld()).getHandle();
					GameProfile profile = new GameProfile(UUID.randomUUID(),  UUID.randomUUID().toString().substring(30));
					if(skin_enable && !Core.getInstance().offline_mode)  {
						int size = skin_names.size();
						Random random = new Random();
						int s = random.nextInt(size) % (size - 0 + size) + 0;
						profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
					}
					
					net.minecraft.server.v1_8_R3.EntityPlayer npc = new net.minecraft.server.v1_8_R3.EntityPlayer(nmsServer, nmsWorld, profile,
							new net.minecraft.server.v1_8_R3.PlayerInteractManager(nmsWorld));
					 npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(),
				              p.getLocation().getYaw(), p.getLocation().getPitch());
					 if(invisible) npc.setInvisible(true);
					 net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
					 connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] { npc }));
					 connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn(npc));
					 if(!tab) {
						 connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] { npc }));
					 }
					 if(!invisible) setArmor(npc, connection);
					entities.put(uuid, npc);
					canSee.put(uuid, false);
					lastFront.put(uuid, System.currentTimeMillis());
			    }
			    // This runs for every interaction, hit on the NPC or not; an id that resolves to
			    // nothing ends here.
			    Entity entity = Entities.getEntity(e.getEntityID());
				if(entity == null) return;
				if(entity.getType().equals(EntityType.PLAYER)) {
					// Hits on players only count when the target has PelriNex data; hits on any
					// other entity always count.
					if(Bukkit_PelriNex.hasData(((Player) entity).getUniqueId())) lastHit.put(uuid, System.currentTimeMillis());
				} else {
					lastHit.put(uuid, System.currentTimeMillis());
				}
			}
		 }
	}
