package io.checks;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import xyz.PelriNex.Bukkit_PelriNex;

/**
 * Check that keeps a fake player bot near each tracked player. Entries in the per-player maps are
 * keyed by the watching player's UUID, and the bot is shown only to that player's own connection.
 */
public class KillauraEntity extends Check{
  private boolean invisible;
  private long time;
  private long respawn;
  private boolean tab;
  private boolean skin_enable;
  private List<String> skin_names;
  
  /**
   * Version-bound implementation for v1_8_R2. A player gets bot packets only while entities holds
   * their UUID; every timer below skips players without an entry.
   */
  public class Entity1_8_R2 implements Listener{
    private HashMap<UUID,Long> onFront = new HashMap<>();
    private HashMap<UUID,Long> lastFront = new HashMap<>();
    private HashMap<UUID,Boolean> canSee = new HashMap<>();
    private HashMap<UUID,net.minecraft.server.v1_8_R2.EntityPlayer> entities = new HashMap<>();
    private HashMap<UUID,Long> lastHit = new HashMap<>();
    private HashMap<UUID,Long> lastHitEntity = new HashMap<>();
    public Entity1_8_R2(Bukkit_PelriNex instance) {
      instance.getServer().getPluginManager().registerEvents(this, instance);
      
      // Runs every 20 ticks (one second) after a one second delay.
      instance.getServer().getScheduler().runTaskTimerAsynchronously(instance,new Runnable(){
        @Override
        public void run() {
          for(Player p:Bukkit.getOnlinePlayers()){
            final UUID uuid = p.getUniqueId();
            if(!entities.containsKey(uuid))continue;
            net.minecraft.server.v1_8_R2.EntityPlayer npc = entities.get(uuid);
            net.minecraft.server.v1_8_R2.PlayerConnection connection = (((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer)p).getHandle()).playerConnection;
           // Rebuilt every run from the player's current yaw and pitch, so the bot's head follows
           // the player's facing at one-second granularity.
           byte yaw = (byte) (int)  (p.getLocation().getYaw());
  byte pitch = (byte) (int) (p.getLocation().getPitch());

net.minecraft.server.v1_8_R2.PacketPlayOutEntity.PacketPlayOutEntityLook move = new net.minecraft.server.v1_8_R2.PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true);
       connection.sendPacket(move);
          }
        }
        
      }, 20L, 20L);
      
      // Swing animation while the player has recently been hit
      instance.getServer().getScheduler().runTaskTimerAsynchronously(instance,new Runnable(){
        @Override
        public void run() {
          for(Player p:Bukkit.getOnlinePlayers()){
            UUID uuid = p.getUniqueId();
            if(!entities.containsKey(uuid))continue;
            // Skip unless the player was hit less than time milliseconds ago. For example, time
            // 5000 swings the bot only for five seconds after the last hit.
            if(!lastHit.containsKey(uuid)||!((System.currentTimeMillis()-lastHit.get(uuid)<time))){
              continue;
            }
            net.minecraft.server.v1_8_R2.EntityPlayer npc = entities.get(uuid);
            net.minecraft.server.v1_8_R2.PlayerConnection connection = (((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer)p).getHandle()).playerConnection;
           connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutAnimation(npc, 0));
          }
        }
        
      }, 4L, 4L);
      
      // Hurt status while the player has recently been hit
      instance.getServer().getScheduler().runTaskTimerAsynchronously(instance,new Runnable(){
        @Override
        public void run() {
          for(Player p:Bukkit.getOnlinePlayers()){
            UUID uuid = p.getUniqueId();
            if(!entities.containsKey(uuid))continue;
            if(!lastHit.containsKey(uuid)||!((System.currentTimeMillis()-lastHit.get(uuid)<time))){
              continue;
            }
            net.minecraft.server.v1_8_R2.EntityPlayer npc = entities.get(uuid);
            net.minecraft.server.v1_8_R2.PlayerConnection connection = (((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer)p).getHandle()).playerConnection;
           connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityStatus(npc, Byte.valueOf(String.valueOf(2))));
          }
        }
      }, 20L, 20L);
      
      // Moves the bot around the player while in combat, otherwise parks it above the player
      instance.getServer().getScheduler().runTaskTimerAsynchronously(instance,new Runnable(){
        @Override
        public void run() {
          for(final Player p:Bukkit.getOnlinePlayers()){
            if(p.isDead())continue;
            final UUID uuid = p.getUniqueId();
            if(entities.containsKey(uuid)){
               net.minecraft.server.v1_8_R2.EntityPlayer npc = entities.get(uuid);
              final net.minecraft.server.v1_8_R2.PlayerConnection connection = (((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer)p).getHandle()).playerConnection;
              if(lastHit.containsKey(uuid)){
                if((System.currentTimeMillis()-lastHit.get(uuid)<time)){
                  // For 1500 ms after lastHitEntity is set, the bot is placed using getAroundPos
                  // with 180 and 3 instead of the behind/front logic below.
                  if(lastHitEntity.containsKey(uuid)&&(System.currentTimeMillis()-lastHitEntity.get(uuid)<1500L)){
                    Location loc = Utilities.getUtils().getAroundPos(p, 180, 3);
                    npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                    if(invisible){
                       npc.setInvisible(false);
                       // If the bot was last sent hidden, a plain teleport is not enough. It is
                       // removed, destroyed and fully respawned so the client drops the invisible
                       // copy.
                       if(canSee.get(uuid)){
                         connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));
                       }else{
                      connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                      connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
                      // ADD_PLAYER has to reach the client before the spawn so the profile is
                      // known. The tab entry is only removed after the spawn when tab is off.
                      connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                      connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));
                      if(!tab)connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                      setArmor(npc, connection);
                         }
                       // Marks the bot as shown, so later ticks in the same fight send only
                       // teleports.
                       canSee.put(uuid, true);
                    }else{
                    connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));
                    }
                    continue;
                  }
                  Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);
                  // If the spot behind is closer than 2 blocks, it is shifted by +2 on X and Z.
                  if(loc.distance(p.getLocation())<2){
                    loc.add(2, 0 , 2);
                  }
                  // This only fires when lastFront already has an entry for the player. At most
                  // every 10 s it restamps lastFront and starts a front window.
                  if(lastFront.containsKey(uuid)&&(System.currentTimeMillis()-lastFront.get(uuid)>10000)){
                    lastFront.put(uuid, System.currentTimeMillis());
                    Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
                    loc.setX(front.getX());
                    loc.setY(front.getY()+3);
                    loc.setZ(front.getZ());
                    onFront.put(uuid, System.currentTimeMillis());
                  }
                  // For 1000 ms after onFront is stamped, the bot sits 0.2 blocks in front of the
                  // player and 3 blocks up.
                  if(onFront.containsKey(uuid)&&((System.currentTimeMillis()-onFront.get(uuid)<1000))){
                    Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
                    loc.setX(front.getX());
                    loc.setY(front.getY());
                    loc.setZ(front.getZ());
                    loc.setY(loc.getY()+3);
                  }
                  // Adds 0 to 1.5 blocks to each axis, always in the positive direction. The final
                  // spot is therefore never exactly behind or in front.
                  loc.add(Math.random()*1.5, Math.random()*1.5, Math.random()*1.5);
                  npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                  if(invisible){
                    npc.setInvisible(false);
                    if(canSee.get(uuid)){
                      connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));
                    }else{
                   connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                   connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
                   connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                   connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));
                   if(!tab)connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                   setArmor(npc, connection);
                      }
                    canSee.put(uuid, true);
                  }else{
                  connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));
                  }
                  continue;
                }
                // Out of combat, the bot is parked 8 blocks straight above the player.
                npc.setLocation(p.getLocation().getX(), p.getLocation().getY()+8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
                if(invisible){
                  npc.setInvisible(true);
                // Going from shown to hidden needs the same full respawn, so the client picks up
                // the invisible flag. canSee false then forces a visible respawn on the next
                // combat tick.
                if(canSee.get(uuid)){
                  connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                  connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
                  connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                  connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));
                  if(!tab)connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                }else{
                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));
                }
                  canSee.put(uuid, false);
                }else{
                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));
                }
                continue;
              }
              // Same parking as above, for players that have no lastHit entry at all.
              npc.setLocation(p.getLocation().getX(), p.getLocation().getY()+8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
              if(invisible){
              npc.setInvisible(true);
              if(canSee.get(uuid)){
                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));
                if(!tab)connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
              }else{
              connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));
              }
                canSee.put(uuid, false);
              }else{
              connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));
              }
            }
          }
        }
        
      }, 2L, 2L);
      
      instance.getServer().getScheduler().runTaskTimerAsynchronously(instance,new Runnable(){
        @Override
        public void run() {
          for(Player p:Bukkit.getOnlinePlayers()){
            UUID uuid = p.getUniqueId();
            if(entities.containsKey(uuid)){
            // Every 40 ticks (two seconds), the bot gets a new random ping and its air ticks are
            // reset to 0.
            entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
            entities.get(uuid).setAirTicks(0);
            }
          }
        }
        
      }, 40L, 40L);
      
      // Periodically replaces each bot with a fresh one under a new random profile
      instance.getServer().getScheduler().runTaskTimerAsynchronously(instance,new Runnable(){
        @Override
        public void run() {
          for(Player p:Bukkit.getOnlinePlayers()){
            UUID uuid = p.getUniqueId();
            if(entities.containsKey(uuid)){
              net.minecraft.server.v1_8_R2.EntityPlayer npc = entities.get(uuid);
              net.minecraft.server.v1_8_R2.PlayerConnection connection = (((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer)p).getHandle()).playerConnection;
              // The old bot is removed from the tab list and destroyed before its map entries are
              // dropped. Otherwise the client would keep an entity no map refers to.
              connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
              connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
              entities.remove(uuid);
              canSee.remove(uuid);
            net.minecraft.server.v1_8_R2.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R2.CraftServer) Bukkit.getServer()).getServer();
            net.minecraft.server.v1_8_R2.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R2.CraftWorld) p.getWorld()).getHandle();
            // A UUID string is 36 characters, so substring(30) leaves a 6-character name. This
            // stays within the 16-character profile name limit.
            GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
            // Skins are applied only when skin_enable is set and the server is not in offline
            // mode.
            if((skin_enable)&&!Core.getInstance().offline_mode){
              int size = skin_names.size();
              Random random = new Random();
              // Picks an index in 0 to size-1. The modulo by 2*size leaves the nextInt result
              // unchanged. skin_names needs at least one entry, because nextInt rejects a bound of
              // zero.
              int s = (random.nextInt(size) % (size - 0 + size) + 0 );
              // Texture value and signature are read from the cache under "<name>.value" and
              // "<name>.signature".
              profile.getProperties().put("textures", new Property("textures",Core.getInstance().cache.getString(skin_names.get(s)+".value"),Core.getInstance().cache.getString(skin_names.get(s)+".signature")));
            }
            npc = new net.minecraft.server.v1_8_R2.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_8_R2.PlayerInteractManager(nmsWorld));
            // A new bot starts parked 8 blocks above the player, as it would be out of combat.
            npc.setLocation(p.getLocation().getX(), p.getLocation().getY()+8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
            if(invisible){
            npc.setInvisible(true);
            }
            connection = (((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer)p).getHandle()).playerConnection;
            connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
            // Same rule as the respawn path: the profile is added first and removed from the tab
            // list only when tab is off.
            if(!tab)connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
            connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));
            // Armor is sent only for a bot that starts visible; hidden bots get it when they are
            // respawned visible.
            if(!invisible)setArmor(npc, connection);
            entities.put(uuid, npc);
              // A new bot counts as not shown, so the next combat tick with invisible on does the
              // full respawn.
              canSee.put(uuid, false);
            }
          }
        }
        
      }, (respawn*20), (respawn*20));
      
    }
  }
}
