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

	private boolean invisible;

	private boolean tab;

	private boolean skin_enable;

	private List<String> skin_names;

	/**
	 * Per player, keeps one fake player that exists only on that player's client. Any attack on it
	 * is flagged as KillauraEntity.
	 */
	public class Entity1_9_R1 implements Listener {

		private HashMap<UUID, Long> lastFront = new HashMap<>();

		private HashMap<UUID, Boolean> canSee = new HashMap<>();

		private HashMap<UUID, net.minecraft.server.v1_9_R1.EntityPlayer> entities = new HashMap<>();

		private HashMap<UUID, Long> lastHit = new HashMap<>();

		private HashMap<UUID, Long> lastHitEntity = new HashMap<>();

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {

			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Survival always builds a new NPC. Adventure builds one only if the player has none
			// yet.
			if(e.getNewGameMode().equals(GameMode.SURVIVAL) || (e.getNewGameMode().equals(GameMode.ADVENTURE) && !entities.containsKey(uuid))) { // 生存或冒险建立NPC
				net.minecraft.server.v1_9_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_9_R1.CraftServer) Bukkit.getServer()).getServer();
				net.minecraft.server.v1_9_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_9_R1.CraftWorld) p.getWorld()).getHandle();
				// A UUID string is 36 chars, so substring(30) leaves its last 6 chars as the name,
				// for example "3f9a1c".
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));

				if(skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
					Random random = new Random();
					// The result is in 0..size-1. skin_names must not be empty while skins are
					// enabled, because nextInt(0) throws.
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
				}

				net.minecraft.server.v1_9_R1.EntityPlayer npc = new net.minecraft.server.v1_9_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_9_R1.PlayerInteractManager(nmsWorld));

				// The NPC is placed 8 blocks above the player and faces the same way.
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), 
						p.getLocation().getYaw(), p.getLocation().getPitch());

				if(invisible) npc.setInvisible(true);

				net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p).getHandle().playerConnection;
				// ADD_PLAYER must go before the spawn packet, or the client has no profile to
				// render the named entity.
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(npc));

				// With the tab option off, the entry is removed right after spawning, so the NPC
				// stays in the world but not in the player list.
				if(!tab) {
					connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
				}

				if(!invisible) setArmor(npc, connection);

				// canSee starts false for every new NPC.
				entities.put(uuid, npc);
				canSee.put(uuid, false);
			} else if(e.getNewGameMode().equals(GameMode.CREATIVE) || e.getNewGameMode().equals(GameMode.SPECTATOR)) { // 创造或旁观移除NPC
				// If no NPC was created, there is nothing to send or remove.
				if(!entities.containsKey(uuid)) return;
				net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);

				net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p).getHandle().playerConnection;
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(npc.getId()));

				entities.remove(uuid);
				canSee.remove(uuid);
			}
		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e) {
			if(e.isCancelled()) return;

			Player p = e.getPlayer();

			if(p.hasPermission("pelrinex.bypass.KillauraEntity")) return;

			UUID uuid = p.getUniqueId();

			// If the player has no NPC yet, their first use-entity packet creates one. That packet
			// is not counted as a hit on the NPC.
			if(entities.containsKey(uuid)) {
				net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
				// Only hits on this player's own NPC id count.
				if(npc != null && e.getEntityID() == npc.getId()) {
					if(vl.containsKey(uuid)) {
						vl.put(uuid, vl.get(uuid) + 1);
					} else {
						vl.put(uuid, 1L);
					}
					Log(p, vl.get(uuid));

					Logger.Log(p, "KillauraEntity", "Attacked the NPC", vl.get(uuid));

					// Cancelled so the hit on the fake entity goes no further, and the event is
					// ignored by this listener's early return if it fires again.
					e.setCancelled(true);

					lastHitEntity.put(uuid, System.currentTimeMillis());

					PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
					Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
				}
			} else {
				net.minecraft.server.v1_9_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_9_R1.CraftServer) Bukkit.getServer()).getServer();
				net.minecraft.server.v1_9_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_9_R1.CraftWorld) p.getWorld()).getHandle();
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));

				if(skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
					Random random = new Random();
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
				}

				net.minecraft.server.v1_9_R1.EntityPlayer npc = new net.minecraft.server.v1_9_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_9_R1.PlayerInteractManager(nmsWorld));

				npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), 
						p.getLocation().getYaw(), p.getLocation().getPitch());

				if(invisible) npc.setInvisible(true);

				net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p).getHandle().playerConnection;
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(npc));

				if(!tab) {
					connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
				}

				if(!invisible) setArmor(npc, connection);

				entities.put(uuid, npc);
				canSee.put(uuid, false);
				// lastFront is only set when the NPC is created here, not in the game-mode path.
				lastFront.put(uuid, System.currentTimeMillis());
			}

			// lastHit records hits on real entities. Players count only when the plugin tracks
			// data for them.
			Entity entity = Entities.getEntity(e.getEntityID());
			if(entity == null) return;

			if(entity.getType().equals(EntityType.PLAYER)) {
				if(Bukkit_PelriNex.hasData(((Player) entity).getUniqueId())) {
					lastHit.put(uuid, System.currentTimeMillis());
				}
			} else {
				lastHit.put(uuid, System.currentTimeMillis());
			}

		}

	}

}
