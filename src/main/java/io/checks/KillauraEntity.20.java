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
 * Check that flags players who attack a fake player placed where a legitimate player would not
 * aim.
 */
public class KillauraEntity extends Check{

	//Global Config
	private boolean invisible;
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;
	
	// Fake player NPCs for 1.11 servers, spawned above each player; attacking one flags the attacker.
	public class Entity1_11_R1 implements Listener{
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		private HashMap<UUID, net.minecraft.server.v1_11_R1.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_11_R1.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();
		
		/**
		 * Spawns the fake player when switching to SURVIVAL, or to ADVENTURE when none exists yet,
		 * and removes it when switching to CREATIVE or SPECTATOR. Any other change, such as
		 * ADVENTURE with one already present, does nothing.
		 */
		@EventHandler
        public void onGameModeChange(final PlayerGameModeChangeEvent e) {
            final Player p = e.getPlayer();
            final UUID uuid = p.getUniqueId();
            if (!e.getNewGameMode().equals(GameMode.SURVIVAL) && !(e.getNewGameMode().equals(GameMode.ADVENTURE) && !this.entities.containsKey(uuid))) {
                if (!e.getNewGameMode().equals(GameMode.CREATIVE) && !e.getNewGameMode().equals(GameMode.SPECTATOR)) {
                    return;
                }
                if (!this.entities.containsKey(uuid)) {
                    return;
                }
                final net.minecraft.server.v1_11_R1.EntityPlayer npc = this.entities.get(uuid);
                // Removal takes both packets: one drops the profile entry, the other deletes the
                // entity from the client.
                final net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;
                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
                // Clearing the entries lets a later switch back to SURVIVAL or ADVENTURE spawn a
                // fresh fake player.
                this.entities.remove(uuid);
                this.canSee.remove(uuid);
            }
            else {
                final net.minecraft.server.v1_11_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_11_R1.CraftServer)Bukkit.getServer()).getServer();
                final net.minecraft.server.v1_11_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_11_R1.CraftWorld)p.getWorld()).getHandle();
                // The name is the last six characters of a random 36-character UUID string, which
                // keeps it inside the sixteen-character name limit.
                final GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
        		if(skin_enable && Core.getInstance().offline_mode == false){
        			// nextInt throws when skin_names is empty, so the list must be non-empty
        			// whenever skin_enable is on.
        			int size = skin_names.size();
        			Random random = new Random();
        			int s = (random.nextInt( size ) % (size - 0 + size)) + 0;
        			profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
        		}
                final net.minecraft.server.v1_11_R1.EntityPlayer npc = new net.minecraft.server.v1_11_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_11_R1.PlayerInteractManager(nmsWorld));
                // Placed eight blocks above the player with the player's own yaw and pitch.
                npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8.0, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
                if(this.invisible){
                	npc.setInvisible(true);
                }
                final net.minecraft.server.v1_11_R1.PlayerConnection connection2 = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;
                // The client needs the profile entry before the spawn packet, or it cannot render
                // a named player entity.
                connection2.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
                connection2.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutNamedEntitySpawn(npc));
                // Dropping the entry after spawning hides it from the tab list while the entity
                // stays in the world.
                if(!tab){
                	connection2.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
            	}
                if(!invisible){
                 	setArmor(npc, connection2);
                }
                this.entities.put(uuid, npc);
                // Visibility starts false for every newly spawned fake player.
                this.canSee.put(uuid, false);
            }
        }
		

		/**
		 * Counts hits on this player's fake entity. If the player has no fake entity yet, one is
		 * created here instead.
		 */
		@EventHandler
        public void onDamage(final PacketUseEntityEvent e) {
            if (e.isCancelled()) {
                return;
            }
            final Player p = e.getPlayer();
            if(p.hasPermission("pelrinex.bypass.KillauraEntity")){
            	return;
            }
            final UUID uuid = p.getUniqueId();
            // On the packet that creates the fake entity, the target cannot match it yet, so that
            // first packet is never flagged.
            if (this.entities.containsKey(uuid)) {
            	final net.minecraft.server.v1_11_R1.EntityPlayer npc = this.entities.get(uuid);
                if (npc != null && e.getEntityID() == npc.getId()) {
                	if (vl.containsKey(uuid)) {
    		            // The violation count starts at 1 on the first hit and rises by one per
    		            // hit.
    		            vl.put(uuid, vl.get(uuid) + 1L);
    		        }else{
    		            vl.put(uuid, 1L);
    		        }
                	Log(p, vl.get(uuid));
                	Logger.Log(p, "KillauraEntity", "Attacked the NPC", vl.get(uuid));
                    // Cancelling stops the hit on the fake entity from being handled any further.
                    e.setCancelled(true);
                    lastHitEntity.put(uuid, System.currentTimeMillis());
                    PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
                    Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
                }
            }
            else {
                final net.minecraft.server.v1_11_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_11_R1.CraftServer)Bukkit.getServer()).getServer();
                final net.minecraft.server.v1_11_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_11_R1.CraftWorld)p.getWorld()).getHandle();
                final GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
                if(skin_enable && !Core.getInstance().offline_mode){
        			int size = skin_names.size();
        			Random random = new Random();
        			int s = (random.nextInt( size ) % (size - 0 + size)) + 0;
        			profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
        		}
                final net.minecraft.server.v1_11_R1.EntityPlayer npc = new net.minecraft.server.v1_11_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_11_R1.PlayerInteractManager(nmsWorld));
                npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
                if(invisible){
                	npc.setInvisible(true);
                }
                final net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;
                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutNamedEntitySpawn(npc));
                if(!tab){
                	connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
            	}
                if(!invisible){
                	setArmor(npc, connection);
                }
                this.entities.put(uuid, npc);
                this.canSee.put(uuid, false);
                this.lastFront.put(uuid, System.currentTimeMillis());
            }
            final org.bukkit.entity.Entity entity = Entities.getEntity(e.getEntityID());
            if (entity == null) {
                return;
            }
            // Player targets only update lastHit when the plugin holds data for them. Every other
            // entity type always updates it.
            if (entity.getType().equals(EntityType.PLAYER)) {
            	if(Bukkit_PelriNex.hasData(((Player)entity).getUniqueId())){
            		this.lastHit.put(uuid, System.currentTimeMillis()); 
            	}
            }else{
            	this.lastHit.put(uuid, System.currentTimeMillis());
            }
        }
	
	}
}
