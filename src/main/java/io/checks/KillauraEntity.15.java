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

/**
 * Check that shows each player a fake player entity only they receive and counts every attack on
 * it as a violation.
 */
public class KillauraEntity extends Check {

	private boolean invisible, tab, skin_enable;
	private List<String> skin_names;

	/**
	 * Every NMS and CraftBukkit cast here assumes a v1_9_R2 server; on any other version the casts
	 * throw ClassCastException.
	 */
	public class Entity1_9_R2 implements Listener {

		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		private HashMap<UUID, net.minecraft.server.v1_9_R2.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_9_R2.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Survival always builds a new NPC, while adventure builds one only when none is
			// tracked for this player.
			if (e.getNewGameMode().equals(GameMode.SURVIVAL)
					|| (e.getNewGameMode().equals(GameMode.ADVENTURE) && !entities
							.containsKey(uuid))) {
				net.minecraft.server.v1_9_R2.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_9_R2.CraftServer) Bukkit.getServer())
						.getServer();
				net.minecraft.server.v1_9_R2.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_9_R2.CraftWorld) p.getWorld()).getHandle();
				// The name is the last six characters of a random UUID string, since a UUID string
				// is 36 characters and the substring starts at index 30.
				GameProfile profile = new GameProfile(UUID.randomUUID(),
						UUID.randomUUID().toString().substring(30));
				if (skin_enable && !Core.getInstance().offline_mode) {
					final int size = skin_names.size();
					Random random = new Random();
					// The result stays in 0..size-1; for size 3, nextInt gives 0..2 and the modulo
					// by 6 leaves it unchanged. Random.nextInt(0) throws, so skin_names must not
					// be empty when skins are enabled.
					final int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put(
							"textures",
							new Property("textures", Core.getInstance().cache
									.getString(skin_names.get(s) + ".value"),
									Core.getInstance().cache.getString(skin_names
											.get(s) + ".signature")));
				}
				// fake player placed 8 blocks above the player
				net.minecraft.server.v1_9_R2.EntityPlayer npc = new net.minecraft.server.v1_9_R2.EntityPlayer(
						nmsServer, nmsWorld, profile,
						new net.minecraft.server.v1_9_R2.PlayerInteractManager(
								nmsWorld));
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY()
						+ 8, p.getLocation().getZ(),
						p.getLocation().getYaw(), p.getLocation().getPitch());
				if (invisible) {
					npc.setInvisible(true);
				}
				net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				// The client needs the player info entry before it can spawn a named player
				// entity, so ADD_PLAYER must precede the spawn packet.
				connection
						.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(
								net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
								new net.minecraft.server.v1_9_R2.EntityPlayer[] { npc }));
				connection
						.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
				// Removing the info after the spawn hides the NPC from the tab list while keeping
				// the spawned entity.
				if (!tab) {
					connection
							.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(
									net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
									new net.minecraft.server.v1_9_R2.EntityPlayer[] { npc }));
				}
				if (!invisible) {
					setArmor(npc, connection);
				}
				entities.put(uuid, npc);
				canSee.put(uuid, false);
			} else if ((e.getNewGameMode().equals(GameMode.CREATIVE) || e
					.getNewGameMode().equals(GameMode.SPECTATOR))) {
				// Without a tracked NPC there is nothing to despawn on the client.
				if (!entities.containsKey(uuid))
					return;
				net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
				net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				connection
						.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(
								net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
								new net.minecraft.server.v1_9_R2.EntityPlayer[] { npc }));
				connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc
						.getId() }));
				entities.remove(uuid);
				canSee.remove(uuid);
			}
		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e) {
			// Packets already cancelled by another listener are neither counted nor used to spawn
			// an NPC.
			if (e.isCancelled())
				return;
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity")) {
				return;
			}
			UUID uuid = p.getUniqueId();
			// A player without an NPC gets one lazily on their first use-entity packet, and that
			// packet is never counted as a hit on it.
			if (entities.containsKey(uuid)) {
				net.minecraft.server.v1_9_R2.EntityPlayer npc = entities
						.get(uuid);
				if (npc != null) {
					// Only packets aimed at this player's own NPC id raise the violation count.
					if (e.getEntityID() == npc.getId()) {
						// The first violation stores 1; later ones add 1 to the stored count.
						if (vl.containsKey(uuid)) {
							vl.put(uuid, vl.get(uuid) + 1L);
						} else {
							vl.put(uuid, 1L);
						}
						Log(p, vl.get(uuid));
						Logger.Log(p, "KillauraEntity", "Attacked the NPC",
								vl.get(uuid));
						// Cancelling keeps the server from handling an attack on an entity that
						// exists only on this client.
						e.setCancelled(true);
						lastHitEntity.put(uuid, System.currentTimeMillis());
						PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
						Bukkit.getPluginManager().callEvent(
								new PlayerCheatEvent(p,
										CheatType.KillauraEntity));
					}
				}
			} else {
				net.minecraft.server.v1_9_R2.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_9_R2.CraftServer) Bukkit.getServer())
						.getServer();
				net.minecraft.server.v1_9_R2.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_9_R2.CraftWorld) p
						.getWorld()).getHandle();
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID
						.randomUUID().toString().substring(30));
				if (skin_enable && !Core.getInstance().offline_mode) {
					final int size = skin_names.size();
					Random random = new Random();
					final int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put(
							"textures",
							new Property("textures", Core.getInstance().cache
									.getString(skin_names.get(s) + ".value"),
									Core.getInstance().cache.getString(skin_names
											.get(s) + ".signature")));
				}
				net.minecraft.server.v1_9_R2.EntityPlayer npc = new net.minecraft.server.v1_9_R2.EntityPlayer(
						nmsServer, nmsWorld, profile,
						new net.minecraft.server.v1_9_R2.PlayerInteractManager(nmsWorld));
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY()
						+ 8, p.getLocation().getZ(),
						p.getLocation().getYaw(), p.getLocation().getPitch());
				if (invisible) {
					npc.setInvisible(true);
				}
				net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				connection
						.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(
								net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
								new net.minecraft.server.v1_9_R2.EntityPlayer[] { npc }));
				connection
						.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
				if (!tab) {
					connection
							.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(
									net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
									new net.minecraft.server.v1_9_R2.EntityPlayer[] { npc }));
				}
				if (!invisible) {
					setArmor(npc, connection);
				}
				entities.put(uuid, npc);
				canSee.put(uuid, false);
				// lastFront is set only when the NPC is created here, not when it is created on a
				// game mode change.
				lastFront.put(uuid, System.currentTimeMillis());
			}
			org.bukkit.entity.Entity entity = Entities.getEntity(e.getEntityID());
			// Ids unknown to Entities, such as the NPC's own, end here without updating lastHit.
			if (entity == null)
				return;
			if (entity.getType().equals(EntityType.PLAYER)) {
				// Player targets update lastHit only when PelriNex holds data for them; any other
				// entity type always updates it.
				if (Bukkit_PelriNex.hasData(((Player) entity).getUniqueId())) {
					lastHit.put(uuid, System.currentTimeMillis());
				}
			} else {
				lastHit.put(uuid, System.currentTimeMillis());
			}
		}

	}
}
