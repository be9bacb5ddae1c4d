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

	/*
	 * Spawns a fake player above each player for 1.8 R2 servers; a hit on that
	 * fake player is flagged as killaura.
	 */
	public class Entity1_8_R2 implements Listener {

		/**
		 * Timestamps here and in lastHit and lastHitEntity are System.currentTimeMillis() values,
		 * keyed by the attacking player's UUID.
		 */
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		/**
		 * At most one fake player per real player; an entry here means a spawn was already sent to
		 * that player's client.
		 */
		private HashMap<UUID, net.minecraft.server.v1_8_R2.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_8_R2.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			if (e.getNewGameMode().equals(GameMode.SURVIVAL)
					|| e.getNewGameMode().equals(GameMode.ADVENTURE)
					&& !entities.containsKey(uuid)) {
				net.minecraft.server.v1_8_R2.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R2.CraftServer) Bukkit
						.getServer()).getServer();
				net.minecraft.server.v1_8_R2.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R2.CraftWorld) p
						.getWorld()).getHandle();
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID
						.randomUUID().toString().substring(30));
				if (skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
					Random random = new Random();
					// nextInt(size) is already below size, so the modulo and "+ 0" leave it
					// unchanged: size 3 gives 0, 1 or 2. skin_names must not be empty, since
					// nextInt(0) throws.
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put(
							"textures",
							new Property("textures", Core.getInstance().cache.getString(skin_names
									.get(s) + ".value"), Core.getInstance().cache
									.getString(skin_names.get(s)
											+ ".signature")));
				}
				net.minecraft.server.v1_8_R2.EntityPlayer npc = new net.minecraft.server.v1_8_R2.EntityPlayer(
						nmsServer, nmsWorld, profile,
						new net.minecraft.server.v1_8_R2.PlayerInteractManager(
								nmsWorld));
				npc.setLocation(p.getLocation().getX(),
						p.getLocation().getY() + 8, p.getLocation().getZ(), p
								.getLocation().getYaw(), p.getLocation()
								.getPitch());
				if (invisible) {
					npc.setInvisible(true);
				}

				net.minecraft.server.v1_8_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				// ADD_PLAYER has to reach the client before the named spawn packet, because the
				// client looks up the spawned player's profile in its player list.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(
						net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
						new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));

				// When tab is off the entry is removed again, so the fake player does not show in
				// the tab list.
				if (!tab) {
					connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(
							net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
							new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
				}

				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));
				if (!invisible) {
					setArmor(npc, connection);
				}

				entities.put(uuid, npc);
				canSee.put(uuid, false);
			} else if (e.getNewGameMode().equals(GameMode.CREATIVE)
					|| e.getNewGameMode().equals(GameMode.SPECTATOR)) {
				// Nothing was spawned for this player, so there is nothing to remove.
				if (!entities.containsKey(uuid)) {
					return;
				}

				net.minecraft.server.v1_8_R2.EntityPlayer npc = (net.minecraft.server.v1_8_R2.EntityPlayer) entities
						.get(uuid);
				net.minecraft.server.v1_8_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				// Teardown mirrors the spawn: player-list entry first, then the entity by its ID,
				// then the map entries, so a later switch back can spawn a fresh one.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(
						net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
						new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy(
						new int[] { npc.getId() }));
				entities.remove(uuid);
				canSee.remove(uuid);
			}
		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e) {
			// Events cancelled by an earlier handler are neither checked nor timed.
			if (e.isCancelled()) {
				return;
			}

			Player p = e.getPlayer();

			if (p.hasPermission("pelrinex.bypass.KillauraEntity")) {
				return;
			}

			UUID uuid = p.getUniqueId();
			// The first attack by a player with no fake player only spawns one; that attack is
			// never compared against it.
			if (!entities.containsKey(uuid)) {
				net.minecraft.server.v1_8_R2.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R2.CraftServer) Bukkit
						.getServer()).getServer();
				net.minecraft.server.v1_8_R2.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R2.CraftWorld) p
						.getWorld()).getHandle();
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID
						.randomUUID().toString().substring(30));
				if (skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
					Random random = new Random();
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put(
							"textures",
							new Property("textures", Core.getInstance().cache.getString(skin_names
									.get(s) + ".value"), Core.getInstance().cache
									.getString(skin_names.get(s)
											+ ".signature")));
				}
				net.minecraft.server.v1_8_R2.EntityPlayer npc = new net.minecraft.server.v1_8_R2.EntityPlayer(
						nmsServer, nmsWorld, profile,
						new net.minecraft.server.v1_8_R2.PlayerInteractManager(
								nmsWorld));
				npc.setLocation(p.getLocation().getX(),
						p.getLocation().getY() + 8, p.getLocation().getZ(), p
								.getLocation().getYaw(), p.getLocation()
								.getPitch());
				if (invisible) {
					npc.setInvisible(true);
				}

				net.minecraft.server.v1_8_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(
						net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
						new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));

				if (!tab) {
					connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(
							net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
							new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
				}
				if (!invisible) {
					setArmor(npc, connection);
				}

				entities.put(uuid, npc);
				canSee.put(uuid, false);
				lastFront.put(uuid, System.currentTimeMillis());
			} else {
				net.minecraft.server.v1_8_R2.EntityPlayer npc = this.entities
						.get(uuid);

				// Only a hit on this player's own fake player counts; the first such hit sets the
				// count to 1.
				if (npc != null && e.getEntityID() == npc.getId()) {
					if (vl.containsKey(uuid)) {
						vl.put(uuid, vl.get(uuid) + 1);
					} else {
						vl.put(uuid, 1L);
					}

					Log(p, vl.get(uuid));

					Logger.Log(p, "KillauraEntity", "Attacked the NPC",
							vl.get(uuid));
					// Cancelled so the hit on the fake player goes no further.
					e.setCancelled(true);
					this.lastHitEntity.put(uuid, System.currentTimeMillis());
					PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
					Bukkit.getPluginManager().callEvent(
							new PlayerCheatEvent(p, CheatType.KillauraEntity));
				}
			}

			// Every resolved attack updates lastHit, whether or not it was flagged above.
			org.bukkit.entity.Entity entity = Entities.getEntity(e
					.getEntityID());

			if (entity == null) {
				return;
			}

			if (entity.getType().equals(EntityType.PLAYER)) {
				// Player targets only count when the plugin holds data for them; any other entity
				// type always counts.
				if (Bukkit_PelriNex.hasData(((Player) entity).getUniqueId())) {
					this.lastHit.put(uuid, System.currentTimeMillis());
				}
			} else {
				this.lastHit.put(uuid, System.currentTimeMillis());
			}
		}

	}

	/**
	 * These settings are read by Entity1_8_R2 each time it spawns a fake player.
	 */
	private boolean invisible;
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;

}
