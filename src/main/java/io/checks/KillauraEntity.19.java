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
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.MinecraftServer;
import net.minecraft.server.v1_10_R1.PacketPlayOutAnimation;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntity;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityStatus;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_10_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_10_R1.PlayerConnection;
import net.minecraft.server.v1_10_R1.PlayerInteractManager;
import net.minecraft.server.v1_10_R1.WorldServer;
import net.minecraft.server.v1_8_R1.EnumPlayerInfoAction;
import net.minecraft.server.v1_8_R1.PacketPlayOutEntityLook;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import xyz.PelriNex.Bukkit_PelriNex;

public class KillauraEntity extends Check {

    private long time;
    private long respawn;
    private boolean tab;

    private boolean skin_enable;
    private List<String> skin_names;

    private boolean invisible;

    /**
     * This keeps one fake player entity per online player, keyed by that player's UUID, and sends
     * it only to that player's connection. Several async timers move it, animate it, hide it and
     * replace it.
     */
    public class Entity1_11_R1 implements Listener {
        /**
         * onFront and lastFront hold millisecond timestamps that control when the entity is put in
         * front of the player.
         */
        private HashMap<UUID, Long> onFront, lastFront;

        private HashMap<UUID, Boolean> canSee;

        private HashMap<UUID, net.minecraft.server.v1_11_R1.EntityPlayer> entities;

        /**
         * lastHit and lastHitEntity hold millisecond timestamps. They are compared with time and
         * with 1500 ms to choose where the entity is placed.
         */
        private HashMap<UUID, Long> lastHit;
        private HashMap<UUID, Long> lastHitEntity;

        public Entity1_11_R1(final Bukkit_PelriNex instance) {
            this.onFront = new HashMap<>();
            this.lastFront = new HashMap<>();

            this.canSee = new HashMap<>();

            this.entities = new HashMap<>();

            this.lastHit = new HashMap<>();
            this.lastHitEntity = new HashMap<>();

            instance.getServer().getPluginManager().registerEvents(this, instance);

            // This task runs every 20 ticks, which is once a second. It turns the entity using the
            // player's own yaw and pitch.
            instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        UUID uuid = p.getUniqueId();

                        if (entities.containsKey(uuid)) {
                            net.minecraft.server.v1_11_R1.EntityPlayer npc = entities.get(uuid);

                            net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;

                            byte yaw = (byte) p.getLocation().getYaw();
                            byte pitch = (byte) p.getLocation().getPitch();

                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
                        }
                    }
                }
            }, 20L, 20L);

            // This task runs every 4 ticks, which is 0.2 s.
            instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        UUID uuid = p.getUniqueId();

                        if (entities.containsKey(uuid) && lastHit.containsKey(uuid)) {
                            // time is compared against milliseconds since the player's last hit.
                            // The entity only animates, and only stays near the player, inside
                            // this window.
                            if (System.currentTimeMillis() - lastHit.get(uuid) < time) {
                                net.minecraft.server.v1_11_R1.EntityPlayer npc = entities.get(uuid);
                                net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;

                                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutAnimation(npc, 0));
                            }
                        }
                    }
                }
            }, 4L, 4L);

            instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        UUID uuid = p.getUniqueId();

                        if (entities.containsKey(uuid) && lastHit.containsKey(uuid)) {
                            if (System.currentTimeMillis() - lastHit.get(uuid) < time) {
                                net.minecraft.server.v1_11_R1.EntityPlayer npc = entities.get(uuid);
                                net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;

                                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityStatus(npc, Byte.valueOf(String.valueOf(2))));
                            }
                        }
                    }
                }
            }, 20L, 20L);

            // This positioning task runs every 2 ticks, which is 0.1 s at 20 ticks per second.
            instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // Dead players are skipped, so their entity is neither moved nor resent.
                        if (p.isDead()) continue;

                        UUID uuid = p.getUniqueId();

                        if (!entities.containsKey(uuid)) continue;

                        net.minecraft.server.v1_11_R1.EntityPlayer npc = entities.get(uuid);
                        net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;

                        if (lastHit.containsKey(uuid)) {
                            if (System.currentTimeMillis() - lastHit.get(uuid) < time) {
                                // The player hit recently, and the fake entity itself was hit
                                // within the last 1500 ms. In that case it is placed with
                                // getAroundPos(p, 180.0, 3.0) instead of behind the player.
                                if (lastHitEntity.containsKey(uuid) && System.currentTimeMillis() - lastHitEntity.get(uuid) < 1500) {
                                    Location loc = Utilities.getUtils().getAroundPos(p, 180.0, 3.0);

                                    npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());

                                    // A teleport packet only carries position and rotation. When
                                    // the hidden entity has to become visible, it is destroyed and
                                    // spawned again so the client gets the new invisibility state.
                                    // After that it is only teleported while canSee stays true.
                                    if (invisible) {
                                        npc.setInvisible(false);

                                        // This unboxes canSee without a null check. That relies on
                                        // canSee always getting an entry in the same step that
                                        // entities does.
                                        if (canSee.get(uuid)) {
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(npc));
                                        } else {
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy(npc.getId()));

                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutNamedEntitySpawn(npc));

                                            if (!tab) //still need to remove from tab list
                                                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));

                                            setArmor(npc, connection);
                                        }

                                        canSee.put(uuid, true);
                                    } else {
                                        connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(npc));
                                    }
                                } else {
                                    Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);

                                    // If the point behind the player ends up closer than 2 blocks,
                                    // it is pushed 2 blocks along both X and Z.
                                    if (loc.distance(p.getLocation()) < 2.0)
                                        loc.add(2.0, 0.0, 2.0);

                                    // This only fires for players that already have a lastFront
                                    // entry. It runs at most once every 10 s, moving the entity to
                                    // just in front of the player and 3 blocks up, and it stamps
                                    // onFront.
                                    if (lastFront.containsKey(uuid) && System.currentTimeMillis() - lastFront.get(uuid) > 10 * 1000) {
                                        lastFront.put(uuid, System.currentTimeMillis());

                                        Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);

                                        loc.setX(front.getX());
                                        loc.setY(front.getY() + 3.0);
                                        loc.setZ(front.getZ());

                                        onFront.put(uuid, System.currentTimeMillis());
                                    }

                                    // For 1 s after the onFront stamp, every 2-tick run keeps the
                                    // entity in front and 3 blocks up, instead of letting it go
                                    // back behind.
                                    if (onFront.containsKey(uuid) && System.currentTimeMillis() - onFront.get(uuid) < 1 * 1000) {
                                        Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);

                                        loc.setX(front.getX());
                                        loc.setY(front.getY());
                                        loc.setZ(front.getZ());

                                        loc.setY(loc.getY() + 3.0);
                                    }

                                    // This adds a random offset of 0 to 1.5 blocks on each axis.
                                    // The offset is only ever positive.
                                    loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);

                                    npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());

                                    if (invisible) {
                                        npc.setInvisible(false);

                                        if (canSee.get(uuid)) {
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(npc));
                                        } else {
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy(npc.getId()));

                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutNamedEntitySpawn(npc));

                                            if (!tab) //still need to remove from tab list
                                                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));

                                            setArmor(npc, connection);
                                        }

                                        canSee.put(uuid, true);
                                    } else {
                                        connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(npc));
                                    }
                                }
                            } else {
                                // When there has been no hit within time, the entity is parked 8
                                // blocks above the player.
                                npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());

                                if (invisible) {
                                    npc.setInvisible(true);

                                    // This is the reverse of the reveal. An entity the client can
                                    // see is resent with the invisible flag, and one that is
                                    // already hidden only needs to move.
                                    if (canSee.get(uuid)) {
                                        connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
                                        connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy(npc.getId()));

                                        connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
                                        connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutNamedEntitySpawn(npc));

                                        if (!tab) //still need to remove from tab list
                                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
                                    } else {
                                        connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(npc));
                                    }

                                    // Record that the client now has the hidden entity, so the
                                    // next reveal knows it must spawn it again.
                                    canSee.put(uuid, false);
                                } else {
                                    connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(npc));
                                }
                            }
                        } else {
                            npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());

                            if (invisible) {
                                npc.setInvisible(true);

                                if (canSee.get(uuid)) {
                                    connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
                                    connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy(npc.getId()));

                                    connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
                                    connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutNamedEntitySpawn(npc));

                                    if (!tab) //still need to remove from tab list
                                        connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
                                } else {
                                    connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(npc));
                                }

                                canSee.put(uuid, false);
                            } else {
                                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(npc));
                            }
                        }
                    }
                }
            }, 2L, 2L);

            // Every 40 ticks (2 s) the entity gets a new ping from getRandomPing and its air ticks
            // are reset to 0.
            instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        UUID uuid = p.getUniqueId();

                        if (entities.containsKey(uuid)) {
                            entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
                            entities.get(uuid).setAirTicks(0);
                            entities.get(uuid).getDataWatcher();
                        }
                    }
                }
            }, 40L, 40L);

            // Every respawn seconds (respawn * 20 ticks), the entity is removed from the client
            // and replaced by a new one.
            instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        UUID uuid = p.getUniqueId();

                        if (entities.containsKey(uuid)) {
                            net.minecraft.server.v1_11_R1.EntityPlayer npc = entities.get(uuid);

                            net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;

                            //remove entity
                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy(npc.getId()));

                            // Both map entries are dropped here and put back together at the end
                            // of this block. That keeps canSee present whenever entities is.
                            entities.remove(uuid);
                            canSee.remove(uuid);

                            //respawn entity
                            net.minecraft.server.v1_11_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_11_R1.CraftServer) Bukkit.getServer()).getServer();
                            net.minecraft.server.v1_11_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_11_R1.CraftWorld) p.getWorld()).getHandle();
                            // The name is the last six characters of a random UUID string, which
                            // is 36 characters long, so substring(30) keeps positions 30 to 35.
                            // The profile UUID is also fresh, so every respawn shows the client a
                            // different player.
                            GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));

                            // Skin textures are only attached when the server is not in offline
                            // mode.
                            if (skin_enable && !Core.getInstance().offline_mode) {
                                int size = skin_names.size();
                                Random random = new Random();
                                // With size 4, nextInt(4) gives 0 to 3, and taking the remainder
                                // by 8 leaves it unchanged, so any index in the list can be
                                // picked. An empty skin_names list makes nextInt(0) throw
                                // IllegalArgumentException.
                                int s = random.nextInt(size)%(size-0+size) + 0;

                                // The texture value and signature are read from the cache under
                                // "<skin name>.value" and "<skin name>.signature".
                                profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
                            }

                            // A new EntityPlayer is built here, so the respawned entity has a new
                            // entity id.
                            npc = new net.minecraft.server.v1_11_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_11_R1.PlayerInteractManager(nmsWorld));

                            //update location
                            npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());

                            // The hidden flag is set before spawning, so the new entity arrives
                            // already invisible.
                            if (invisible) {
                                npc.setInvisible(true);
                            }

                            //send to player
                            connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;

                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutNamedEntitySpawn(npc));

                            if (!tab) //still need to remove from tab list
                                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_11_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));

                            // When invisible is on, armor is only sent once the entity is
                            // revealed. The reveal branches call setArmor after spawning.
                            if (!invisible) setArmor(npc, connection);

                            entities.put(uuid, npc);
                            // This starts as not seen by the client. The positioning task reads it
                            // only when invisible is on.
                            canSee.put(uuid, false);
                        }
                    }
                }
            }, respawn * 20L, respawn * 20L);
        }

    }

}
