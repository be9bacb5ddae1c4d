package io.checks;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import events.Entities;
import events.PacketUseEntityEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.v1_10_R1.EntityArmorStand;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.EnumItemSlot;
import net.minecraft.server.v1_10_R1.MinecraftServer;
import net.minecraft.server.v1_10_R1.PacketPlayOutAnimation;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntity;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityStatus;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_10_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_10_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_10_R1.PlayerConnection;
import net.minecraft.server.v1_10_R1.PlayerInteractManager;
import net.minecraft.server.v1_10_R1.World;
import net.minecraft.server.v1_10_R1.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PelriNexAPI;
import xyz.PelriNex.api.PlayerCheatEvent;

/*
 * Holds a nested listener that keeps fake player entities in step with online players,
 * using repeating scheduler tasks to move, animate, refresh and respawn them.
 */
/**
 * Check that shows each player a private fake player and moves it with repeating tasks, tuned by
 * the fields below.
 *
 * Anti-cheat check that holds version-specific listeners for a fake-player killaura test, one
 * nested class per server version.
 *
 * Check that keeps a fake player bot near each tracked player. Entries in the per-player maps are
 * keyed by the watching player's UUID, and the bot is shown only to that player's own connection.
 *
 * Holds one listener per server version; each inner class names that version's internal classes
 * directly and can only be used on a server that provides them.
 *
 * Detection built around a fake player entity. Each nested listener is tied to one server package
 * revision, such as v1_9_R1 or v1_9_R2, because it uses that revision's internal classes directly.
 *
 * Check that keeps one fake player per real player, shown only to that player through packets. The
 * fields set how it is hidden, timed, respawned, listed in tab and skinned.
 *
 * Check that shows each player a fake player entity only they receive and counts every attack on
 * it as a violation.
 *
 * Check with one nested listener per server NMS version; the imports above cover only the 1.10
 * classes.
 *
 * Check that flags players who attack a fake player placed where a legitimate player would not
 * aim.
 *
 * Runs a fake player entity per online player, known only to that player's client, and moves it
 * near them while they are fighting.
 *
 * Killaura check that uses a fake player entity as bait; the settings below shape how that entity
 * appears.
 *
 * Holds one listener class per 1.8 server revision. They share min_distance, but each keeps its
 * own per-player maps.
 *
 * Holds one listener per server revision; each one places an invisible armor stand near an
 * attacking player and watches how often the player's attacks land on it. All three read
 * min_distance from this outer check.
 */
public class KillauraEntity extends Check {
	//Global Config
	/**
	 * When set, the fake player is respawned on each hidden/shown switch so the client gets the
	 * new invisibility flag.
	 *
	 * When set, the NPC is spawned invisible and gets no armor.
	 *
	 * These settings are read by Entity1_8_R2 each time it spawns a fake player.
	 *
	 * When true, the entity is hidden and parked above the player until a recent hit, then fully
	 * spawned again on the next position tick.
	 *
	 * When true, the entity is only made visible while the player is inside the hit window.
	 */
	private boolean invisible;
	/**
	 * Window in milliseconds after the last lastHit stamp during which the fake player is shown,
	 * swings and plays the hurt effect.
	 *
	 * Window in milliseconds after the player's last hit during which the entity is swung, moved
	 * near the player and shown.
	 *
	 * Length in milliseconds of the window after lastHit during which the entity is shown and
	 * animated.
	 */
	private long time;
	/**
	 * Respawn period in seconds; it is multiplied by 20 because scheduler periods count server
	 * ticks.
	 *
	 * Interval in seconds between respawns, turned into ticks below; for example 30 gives a period
	 * of 600 ticks.
	 *
	 * Period in seconds between full replacements of each fake entity.
	 */
	private long respawn;
	/**
	 * When false, the tab-list entry is removed again right after each spawn.
	 *
	 * When unset, the NPC is removed from the tab list right after spawning.
	 *
	 * When false, each spawn ends with a REMOVE_PLAYER info packet so the entity stays out of the
	 * tab list.
	 *
	 * When false, every ADD_PLAYER is followed by REMOVE_PLAYER, so the entity spawns but stays
	 * off the tab list.
	 */
	private boolean tab;
	//NPC Settings
	private boolean skin_enable;
	private List<String> skin_names;
	// Attacks on entities closer than this are ignored.
	/**
	 * Attacks on targets closer than this are ignored entirely. They touch no counter and do not
	 * refresh lastHit.
	 */
	private double min_distance;

	public KillauraEntity(Bukkit_PelriNex instance) {
		super(CheatType.KillauraEntity, false);
		// When disabled, the fields keep their Java defaults (false, 0, null) and no listeners are
		// created.
		if(Config.instance.check.killauraentity.enable) {
			invisible = Config.instance.check.killauraentity.invisible;
			time = Config.instance.check.killauraentity.npc_time;
			respawn = Config.instance.check.killauraentity.respawn_time;
			tab = Config.instance.check.killauraentity.visible_in_tab_list;
			skin_enable = Config.instance.check.killauraentity.skin_enable;
			skin_names = Config.instance.check.killauraentity.skin_names;
			min_distance = Config.instance.check.killauraentity.min_distance;
			
			// Register the listeners matching the server's NMS package version
			String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
			// The name is the fourth dot-separated part of the server package, e.g.
			// "org.bukkit.craftbukkit.v1_12_R1" gives "v1_12_R1". A version with no case creates
			// no listeners, so the check does nothing.
			switch(version) {
			case "v1_8_R1":
				new Entity1_8_R1(instance);
				new FrontEntity1_8_R1(instance);
				break;
			case "v1_8_R2":
				new Entity1_8_R2(instance);
				new FrontEntity1_8_R2(instance);
				break;
			case "v1_8_R3":
				new Entity1_8_R3(instance);
				new FrontEntity1_8_R3(instance);
				break;
			case "v1_9_R1":
				new Entity1_9_R1(instance);
				new FrontEntity1_9_R1(instance);
				break;
			case "v1_9_R2":
				new Entity1_9_R2(instance);
				new FrontEntity1_9_R2(instance);
				break;
			case "v1_10_R1":
				new Entity1_10_R1(instance);
				new FrontEntity1_10_R1(instance);
				break;
			case "v1_11_R1":
				new Entity1_11_R1(instance);
				new FrontEntity1_11_R1(instance);
				break;
			case "v1_12_R1":
				new Entity1_12_R1(instance);
				new FrontEntity1_12_R1(instance);
				break;
			}
		}
	}

	@Override
	public void onCheck(Event event) {

	}

	/**
	 * Runs the actions configured for the reached level on the main thread, because console
	 * commands have to be dispatched there.
	 */
	@Override
	public void Log(Player player, long vl) {
		final String checkname = "KillauraEntity";
		new BukkitRunnable() {
			public void run() {

				// The key is "KillauraEntity.action." followed by the level. With no such key
				// nothing runs.
				if (Core.getInstance().check
						.contains(checkname + ".action." + vl)) {

					// The value may be one command or a list of them. In each, %player% is
					// replaced by the player's name.
					if (!Core.getInstance().check
							.isString(checkname + ".action." + vl))
						for (String command : Core.getInstance().check
								.getStringList(checkname + ".action." + vl))
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
									command.replace("%player%",
											player.getName()));
					else
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core
								.getInstance().check
								.getString(checkname + ".action." + vl)
								.replace("%player%", player.getName()));
				}
				cancel();
			}
		}.runTask(Core.getInstance());
	}

	/*
	 * Listener for 1.8 R1 servers: spawns a fake player 8 blocks above each player
	 * and flags every attack aimed at it.
	 */
	/**
	 * A non-static inner class, so it can read the outer check's settings. Every map is keyed by
	 * player UUID.
	 *
	 * Holds one fake player per online player, keyed by that player's UUID, plus millisecond
	 * timestamps compared against System.currentTimeMillis().
	 *
	 * Listener for the v1_8_R1 server internals. It dresses the fake player and runs the
	 * configured punishment commands.
	 */
	public class Entity1_8_R1 implements Listener {
		private ConcurrentHashMap<UUID,Long> onFront = new ConcurrentHashMap<UUID,Long>();
		/**
		 * Every map is keyed by the UUID of the watched player, not of the NPC.
		 */
		private ConcurrentHashMap<UUID,Long> lastFront = new ConcurrentHashMap<UUID,Long>();
		/**
		 * True while the client has been sent the visible copy of the fake player; a teleport
		 * alone is only sent when this state does not change.
		 */
		private ConcurrentHashMap<UUID,Boolean> canSee = new ConcurrentHashMap<UUID,Boolean>();
		/**
		 * Fully qualified because the imported EntityPlayer belongs to v1_10_R1, and each version
		 * class must use its own NMS package.
		 *
		 * At most one NPC per player; it is dropped on a switch to creative or spectator and when
		 * the player leaves.
		 */
		private ConcurrentHashMap<UUID,net.minecraft.server.v1_8_R1.EntityPlayer> entities = new ConcurrentHashMap<UUID,net.minecraft.server.v1_8_R1.EntityPlayer>();
		private ConcurrentHashMap<UUID,Long> lastHit = new ConcurrentHashMap<UUID,Long>();
		private ConcurrentHashMap<UUID,Long> lastHitEntity = new ConcurrentHashMap<UUID,Long>();

		/**
		 * Registers this listener and starts six repeating tasks on the main thread; periods are
		 * in ticks, so 20 is one second and 2 is a tenth of a second.
		 */
		public Entity1_8_R1(final Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);
			
			// Turn the fake player the same way the player looks
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid)) {
							net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
							// The packet carries angles in 256ths of a turn, so degrees are scaled
							// by 256/360 before the cast to byte.
							byte yaw = (byte)(int)(p.getLocation().getYaw() * 256.0F / 360.0F);
						    byte pitch = (byte)(int)(p.getLocation().getPitch() * 256.0F / 360.0F);
						    connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
						}
					}
				}
			}, 20, 20);
			
			// Swing the arm while the player was active recently
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid) && lastHit.containsKey(uuid)) {
							if(System.currentTimeMillis() - lastHit.get(uuid) < time) {
								net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
								net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
								connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutAnimation(npc, 0));
							}
						}
					}
				}
			}, 4, 4);
			
			// Play the hurt effect while the player was active recently
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid) && lastHit.containsKey(uuid)) {
							if(System.currentTimeMillis() - lastHit.get(uuid) < time) {
								net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
								net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
								connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityStatus(npc, (byte) 2));
							}
						}
					}
				}
			}, 20, 20);
			
			// Place the fake player near the player while active, otherwise hide it above the player
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						if(p.isDead()) {
							continue;
						}
						UUID uuid = p.getUniqueId();
						if(!entities.containsKey(uuid)) {
							continue;
						}
						net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
						net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
						
						if(lastHit.containsKey(uuid)) {
							if(System.currentTimeMillis() - lastHit.get(uuid) < time) {
								// A lastHitEntity stamp younger than 1.5 s overrides the
								// behind-the-player placement with getAroundPos(p, 180, 3).
								if(lastHitEntity.containsKey(uuid) && System.currentTimeMillis() - lastHitEntity.get(uuid) < 1500) {
									Location loc = Utilities.getUtils().getAroundPos(p, 180, 3);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if(invisible) {
										npc.setInvisible(false);
										if(canSee.get(uuid)) {
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
										}else {
											// Info-remove, destroy, info-add, then spawn: the
											// spawn packet carries the entity metadata, so this
											// re-sends the fake player with the invisibility flag
											// just cleared. The info entry is added before the
											// spawn because a named player spawn needs it.
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
							    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
							    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
						    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
						    				// Removing the info entry only after the spawn keeps
						    				// the entity rendered but leaves it out of the tab
						    				// list.
						    				if(!tab) {
												connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
											}
						    				// Equipment is sent after the spawn, since the fresh
						    				// spawn replaces what the client showed before.
						    				setArmor(npc, connection);
						    			}
										canSee.put(uuid, true);
									}else {
										connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
									}
								}else {
									Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);
									// A point closer than 2 blocks is shifted 2 blocks on both X
									// and Z, so it lands at least about that far away.
									if(loc.distance(p.getLocation()) < 2) {
										loc.add(2, 0, 2);
									}
									// At most once every 10 s, start a front phase; lastFront only
									// advances here, so players without an entry never enter it.
									if(lastFront.containsKey(uuid) && System.currentTimeMillis() - lastFront.get(uuid) > 10000) {
										lastFront.put(uuid, System.currentTimeMillis());
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
										loc.setX(front.getX());
										loc.setY(front.getY() + 3);
										loc.setZ(front.getZ());
										onFront.put(uuid, System.currentTimeMillis());
									}
									// For 1 s after the front phase starts, the fake player is put
									// 0.2 blocks in front and 3 blocks above the player.
									if(onFront.containsKey(uuid) && System.currentTimeMillis() - onFront.get(uuid) < 1000) {
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
										loc.setX(front.getX());
										loc.setY(front.getY());
										loc.setZ(front.getZ());
										loc.setY(loc.getY() + 3);
									}
									// Each axis gets 0 to 1.5 blocks of jitter, so the final point
									// lies in a 1.5-block cube above the base point.
									loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if(invisible) {
										npc.setInvisible(false);
										if(canSee.get(uuid)) {
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
										}else {
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
							    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
							    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
						    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
						    				if(!tab) {
												connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
											}
						    				setArmor(npc, connection);
						    			}
										canSee.put(uuid, true);
									}else {
										connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
									}
								}
							}else {
								// Outside the active window, the fake player is parked 8 blocks
								// above the player.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if(invisible) {
									npc.setInvisible(true);
									// Only when the visible copy is out is it respawned with the
									// invisible flag; otherwise a teleport is enough.
									if(canSee.get(uuid)) {
										connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
						    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
						    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
					    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
					    				if(!tab) {
											connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
										}
					    			}else {
					    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
					    			}
									canSee.put(uuid, false);
								}else {
									connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
								}
							}
						} else {
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if(invisible) {
								npc.setInvisible(true);
								if(canSee.get(uuid)) {
									connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
					    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
					    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
				    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
				    				if(!tab) {
										connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
									}
				    			}else {
				    				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
				    			}
								canSee.put(uuid, false);
							}else {
								connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));
							}
						}
					}
				}
			}, 2, 2);
			
			// Give the fake player a changing ping
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid)) {
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			}, 40, 40);
			
			// Replace the fake player with a new one under a new profile
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(entities.containsKey(uuid)) {
							net.minecraft.server.v1_8_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc}));
			    			connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
			    			// Entries are dropped before the new fake player is built, so the
			    			// other tasks skip this player until the put below.
			    			entities.remove(uuid);
			    			canSee.remove(uuid);
			    			net.minecraft.server.v1_8_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R1.CraftServer) Bukkit.getServer()).getServer();
			    			net.minecraft.server.v1_8_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R1.CraftWorld) p.getWorld()).getHandle();
			    			// A UUID string has 36 characters, so substring(30) leaves the last 6
			    			// hex characters as the name.
			    			GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
			    			if(skin_enable && !Core.getInstance().offline_mode) {
			    				int size = skin_names.size();
							    Random random = new Random();
			    				// nextInt(size) is already below size, and the modulo by 2*size
			    				// leaves it unchanged, so s runs from 0 to size-1. An empty
			    				// skin_names makes nextInt throw.
			    				int s = ((random.nextInt(size))%(size-(0)+(size)) + (0));
			    				profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), 
								Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
			    			}
			    			net.minecraft.server.v1_8_R1.EntityPlayer npc1 = new net.minecraft.server.v1_8_R1.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_8_R1.PlayerInteractManager(nmsWorld));
			    			npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
			    			if(invisible) {
			    				npc1.setInvisible(true);
			    			}
			    			net.minecraft.server.v1_8_R1.PlayerConnection connection1 = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
			    			connection1.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc1}));
			    			connection1.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc1));
			    			if(!tab) {
								connection1.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R1.EntityPlayer[] {npc1}));
							}
			    			// Invisible fake players get armor later, when the placement task
			    			// first shows them.
			    			if(!invisible) {
			    				setArmor(npc1, connection1);
			    			}
			    			entities.put(uuid, npc1);
			    			// False matches the new fake player, which was just spawned invisible
			    			// or parked above the player.
			    			canSee.put(uuid, false);
						}
					}
				}
			}, respawn * 20, respawn * 20);
		}

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e){
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Survival or adventure spawns an NPC only when the player has none yet.
			if((e.getNewGameMode().equals(GameMode.SURVIVAL) ||
					e.getNewGameMode().equals(GameMode.ADVENTURE)) && !entities.containsKey(uuid)){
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
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.ADD_PLAYER, npc));
	            connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
	            // Removing the info entry right after the spawn keeps the NPC out of the tab list
	            // while it stays in the world.
	            if(!tab)
	            	connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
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
	            connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
	            connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(npc.getId()));
	            entities.remove(uuid);
	            canSee.remove(uuid);
			}
		}

		// A player who leaves takes the client that had the fake player; a rejoin gets a new one.
		@EventHandler
		public void onQuit(PlayerQuitEvent e) {
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			canSee.remove(uuid);
			lastHit.remove(uuid);
			lastHitEntity.remove(uuid);
			lastFront.remove(uuid);
			onFront.remove(uuid);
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
			}else if(p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR){
				// The first attack from a player without an NPC only spawns one and is never
				// flagged; flagging starts from the next hit. Creative and spectator players get
				// none, as on a game mode change.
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
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.ADD_PLAYER, npc));
	            connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutNamedEntitySpawn(npc));
	            if(!tab)
	            	connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R1.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
	            if(!invisible)
		            setArmor(npc, connection);
	            // canSee first: the timers unbox it as soon as entities holds the entry.
	            canSee.put(uuid, false);
	            entities.put(uuid, npc);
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

		// Sends a random helmet, chestplate, leggings, boots and sword for the fake player
		// (equipment slots 4 to 0) to the given connection.
		private void setArmor(net.minecraft.server.v1_8_R1.EntityPlayer npc,
				net.minecraft.server.v1_8_R1.PlayerConnection connection) {
			// Each piece gets its own generator, seeded from the clock at that moment, so the five
			// pieces are chosen independently.
			long helmetSeed = System.nanoTime();

			Random helmet = new Random(helmetSeed);
			// nextInt(5) returns 0 to 4, so exactly one of the five branches below always runs and
			// a helmet is always sent.
			int randomNum = helmet.nextInt(5);

			if (randomNum == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_HELMET);
				// The packet carries a server item stack, so the Bukkit stack is converted first.
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				// The packet goes only to this connection, so only that viewer sees the gear. Slot
				// 4 is the head.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			} else if (randomNum == 1) {
				ItemStack item = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			} else if (randomNum == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			} else if (randomNum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			} else if (randomNum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 4,stack));
			}

			long chestplateSeed = System.nanoTime();

			Random chestplate = new Random(chestplateSeed);
			int chestnum = chestplate.nextInt(5);

			if (chestnum == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				// Slot 3 is the chest.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			} else if (chestnum == 1) {
				ItemStack item = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			} else if (chestnum == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			} else if (chestnum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			} else if (chestnum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 3,stack));
			}

			long leggingsSeed = System.nanoTime();

			Random legging = new Random(leggingsSeed);
			int legnum = legging.nextInt(5);

			if (legnum == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				// Slot 2 is the legs.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			} else if (legnum == 1) {
				ItemStack item = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			} else if (legnum == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			} else if (legnum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			} else if (legnum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 2,stack));
			}

			long bootsSeed = System.nanoTime();

			Random boot = new Random(bootsSeed);
			int bootnum = boot.nextInt(5);

			if (bootnum == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				// Slot 1 is the feet.
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			} else if (bootnum == 1) {
				ItemStack item = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			} else if (bootnum == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			} else if (bootnum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			} else if (bootnum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 1,stack));
			}

			long swordSeed = System.nanoTime();

			Random hands = new Random(swordSeed);
			int handsnum = hands.nextInt(5);

			// Unlike the armour, the held item is a sword, from wood (0) to diamond (4), sent to
			// slot 0.
			if (handsnum == 0) {
				ItemStack item = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			} else if (handsnum == 1) {
				ItemStack item = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			} else if (handsnum == 2) {
				ItemStack item = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			} else if (handsnum == 3) {
				ItemStack item = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			} else if (handsnum == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_8_R1.ItemStack stack = org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityEquipment(npc.getId(), 0,stack));
			}

		}

		/**
		 * Runs the commands set for this check at violation level vl. For example, vl 3 reads the
		 * key "KillauraEntity.action.3".
		 */
		public void Log(final Player p, final long vl) {
			// This prefix must match the check's section name in the config, or no actions are
			// found.
			String checkname = "KillauraEntity";
			// The commands are queued with runTask so that they run on the main server thread,
			// because Bukkit calls such as dispatchCommand are meant to run there.
			new BukkitRunnable() {

				@Override
				public void run() {

					// If this level has no entry, nothing runs, so only the levels listed in the
					// config trigger actions.
					if (Core.getInstance().check
							.contains(checkname + ".action." + vl)) {
						// A value that is not a single string is read as a list of commands, and
						// they run in the order listed.
						if (!Core.getInstance().check
								.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check
									.getStringList(checkname + ".action."
											+ vl)) {
								// Every occurrence of %player% is replaced with the player's name,
								// and the command runs as the console.
								Bukkit.dispatchCommand(
										Bukkit.getConsoleSender(),
										string.replace("%player%", p.getName()));
							}
						} else {
							// A single string entry runs as one console command, with the same
							// %player% replacement.
							Bukkit.dispatchCommand(
									Bukkit.getConsoleSender(),
									Core.getInstance().check
											.getString(checkname + ".action."
													+ vl)
											.replace("%player%", p.getName()));
						}
					}
					cancel();
				}

			}.runTask(Core.getInstance());

		}
	}

	/*
	 * Spawns a fake player above each player for 1.8 R2 servers; a hit on that
	 * fake player is flagged as killaura.
	 */
	/**
	 * Listener for the v1_8_R2 server internals. Every map is keyed by UUID, so each UUID holds at
	 * most one entry per map.
	 *
	 * Version-bound implementation for v1_8_R2. A player gets bot packets only while entities holds
	 * their UUID; every timer below skips players without an entry.
	 *
	 * The inner classes are not static, so each instance needs an enclosing KillauraEntity.
	 */
	@SuppressWarnings("static-access")
	public class Entity1_8_R2 implements Listener {
    private ConcurrentHashMap<UUID,Long> onFront = new ConcurrentHashMap<>();
    /**
     * Timestamps here and in lastHit and lastHitEntity are System.currentTimeMillis() values,
     * keyed by the attacking player's UUID.
     */
    private ConcurrentHashMap<UUID,Long> lastFront = new ConcurrentHashMap<>();
    private ConcurrentHashMap<UUID,Boolean> canSee = new ConcurrentHashMap<>();
    /**
     * Stores the v1_8_R2 fake player per UUID. The package name must match the running server
     * or these classes will not load.
     *
     * At most one fake player per real player; an entry here means a spawn was already sent to
     * that player's client.
     */
    private ConcurrentHashMap<UUID,net.minecraft.server.v1_8_R2.EntityPlayer> entities = new ConcurrentHashMap<>();
    /**
     * Times are stored as longs, so the clock they are compared against must use the same
     * unit.
     */
    private ConcurrentHashMap<UUID,Long> lastHit = new ConcurrentHashMap<>();
    private ConcurrentHashMap<UUID,Long> lastHitEntity = new ConcurrentHashMap<>();

    public Entity1_8_R2(Bukkit_PelriNex instance) {
      instance.getServer().getPluginManager().registerEvents(this, instance);
      
      // Runs every 20 ticks (one second) after a one second delay.
      instance.getServer().getScheduler().runTaskTimer(instance,new Runnable(){
        @Override
        public void run() {
          for(Player p:Bukkit.getOnlinePlayers()){
            final UUID uuid = p.getUniqueId();
            if(!entities.containsKey(uuid))continue;
            net.minecraft.server.v1_8_R2.EntityPlayer npc = entities.get(uuid);
            net.minecraft.server.v1_8_R2.PlayerConnection connection = (((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer)p).getHandle()).playerConnection;
           // Rebuilt every run from the player's current yaw and pitch, so the bot's head follows
           // the player's facing at one-second granularity.
           byte yaw = (byte) (int)  (p.getLocation().getYaw() * 256.0F / 360.0F);
  byte pitch = (byte) (int) (p.getLocation().getPitch() * 256.0F / 360.0F);

net.minecraft.server.v1_8_R2.PacketPlayOutEntity.PacketPlayOutEntityLook lookPacket = new net.minecraft.server.v1_8_R2.PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true);
       connection.sendPacket(lookPacket);
          }
        }
        
      }, 20L, 20L);
      
      // Swing animation while the player has recently been hit
      instance.getServer().getScheduler().runTaskTimer(instance,new Runnable(){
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
      instance.getServer().getScheduler().runTaskTimer(instance,new Runnable(){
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
           connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityStatus(npc, (byte) 2));
          }
        }
      }, 20L, 20L);
      
      // Moves the bot around the player while in combat, otherwise parks it above the player
      instance.getServer().getScheduler().runTaskTimer(instance,new Runnable(){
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
      
      instance.getServer().getScheduler().runTaskTimer(instance,new Runnable(){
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
      instance.getServer().getScheduler().runTaskTimer(instance,new Runnable(){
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
            connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));
            // Same rule as the respawn path: the profile is added before the spawn and removed
            // from the tab list after it only when tab is off.
            if(!tab)connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R2.EntityPlayer[] { npc }));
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

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			if ((e.getNewGameMode().equals(GameMode.SURVIVAL)
					|| e.getNewGameMode().equals(GameMode.ADVENTURE))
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
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutNamedEntitySpawn(npc));

				// When tab is off the entry is removed again after the spawn, so the fake player
				// does not show in the tab list.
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
			} else if (e.getNewGameMode().equals(GameMode.CREATIVE)
					|| e.getNewGameMode().equals(GameMode.SPECTATOR)) {
				// Nothing was spawned for this player, so there is nothing to remove.
				if (!entities.containsKey(uuid)) {
					return;
				}

				net.minecraft.server.v1_8_R2.EntityPlayer npc = entities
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

		// A player who leaves takes the client that had the fake player; a rejoin gets a new one.
		@EventHandler
		public void onQuit(PlayerQuitEvent e) {
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			canSee.remove(uuid);
			lastHit.remove(uuid);
			lastHitEntity.remove(uuid);
			lastFront.remove(uuid);
			onFront.remove(uuid);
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
			// The first attack by a player with no fake player only spawns one (not in creative
			// or spectator); that attack is never compared against it.
			if (!entities.containsKey(uuid) && p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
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

				// canSee first: the timers unbox it as soon as entities holds the entry.
				canSee.put(uuid, false);
				entities.put(uuid, npc);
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

		// Sends a random armour set and sword to the viewer for the fake entity, one roll per slot
		private void setArmor(net.minecraft.server.v1_8_R2.EntityPlayer npc,
				net.minecraft.server.v1_8_R2.PlayerConnection connection) {
			// Each slot builds its own Random seeded from System.nanoTime(); if two reads return
			// the same value, those slots roll the same index.
			long helmetSeed = System.nanoTime();
			Random r1 = new Random(helmetSeed);
			// nextInt(5) returns 0 to 4, so exactly one branch runs and one packet is sent per
			// slot; adding a material means raising the bound too.
			int i1 = r1.nextInt(5);
			if (i1 == 0) {
				ItemStack itemstack = new ItemStack(Material.LEATHER_HELMET);
				// asNMSCopy turns the Bukkit stack into the internal stack type the packet
				// constructor takes.
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Helmets always go to slot 4. The packet is sent only on this connection, so only
				// that one viewer sees the equipment.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			} else if (i1 == 1) {
				ItemStack itemstack = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			} else if (i1 == 2) {
				ItemStack itemstack = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			} else if (i1 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			} else if (i1 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 4, stack));
			}
			long chestplateSeed = System.nanoTime();
			Random r2 = new Random(chestplateSeed);
			int i2 = r2.nextInt(5);
			if (i2 == 0) {
				ItemStack itemstack = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Chestplates always use slot 3; the slot number must stay matched to the item
				// type.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			} else if (i2 == 1) {
				ItemStack itemstack = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			} else if (i2 == 2) {
				ItemStack itemstack = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			} else if (i2 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			} else if (i2 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 3, stack));
			}
			long leggingsSeed = System.nanoTime();
			Random r3 = new Random(leggingsSeed);
			int i3 = r3.nextInt(5);
			if (i3 == 0) {
				ItemStack itemstack = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Leggings always use slot 2.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			} else if (i3 == 1) {
				ItemStack itemstack = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			} else if (i3 == 2) {
				ItemStack itemstack = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			} else if (i3 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			} else if (i3 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 2, stack));
			}
			long bootsSeed = System.nanoTime();
			Random r4 = new Random(bootsSeed);
			int i4 = r4.nextInt(5);
			if (i4 == 0) {
				ItemStack itemstack = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Boots always use slot 1.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			} else if (i4 == 1) {
				ItemStack itemstack = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			} else if (i4 == 2) {
				ItemStack itemstack = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			} else if (i4 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			} else if (i4 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 1, stack));
			}
			long swordSeed = System.nanoTime();
			Random r5 = new Random(swordSeed);
			int i5 = r5.nextInt(5);
			if (i5 == 0) {
				ItemStack itemstack = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				// Swords use slot 0, the held-item slot, so the entity appears to hold the sword.
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			} else if (i5 == 1) {
				ItemStack itemstack = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			} else if (i5 == 2) {
				ItemStack itemstack = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			} else if (i5 == 3) {
				ItemStack itemstack = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			} else if (i5 == 4) {
				ItemStack itemstack = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_8_R2.ItemStack stack = org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack.asNMSCopy(itemstack);
				connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityEquipment(npc.getId(), 0, stack));
			}
		}

		/**
		 * Runs the console commands configured for this exact violation level. For example, vl 3
		 * reads the key "KillauraEntity.action.3". A level with no key does nothing, and levels
		 * are never rounded to a nearby key.
		 */
		public void Log(final Player player, final long vl) {
			final String checkname = "KillauraEntity";
			// runTask defers the work to the main server thread on a later tick, so commands are
			// dispatched there even when Log is called from another thread.
			new BukkitRunnable() {
				public void run() {
					if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
						// The action key may hold either a list or a single string. Each list
						// entry is dispatched in order, with every "%player%" replaced by the
						// player's name.
						if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl))
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", player.getName()));
						} else {
							// A single-string action is handled the same way, as one command.
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", player.getName()));
						}
					}
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	/**
	 * Keeps one fake player per online player, keyed by that player's UUID, and shows it only to
	 * that player by sending packets on their own connection. The server's world never gets the
	 * entity.
	 *
	 * Per-player fake-NPC check: each watched player gets a player entity that only their own
	 * client is sent, and any attack on its entity id is counted as a violation.
	 *
	 * One listener per server version, since each is bound to that version's NMS and CraftBukkit
	 * classes. As a non-static inner class it can only be created through a KillauraEntity
	 * instance.
	 */
	@SuppressWarnings("static-access")
	public class Entity1_8_R3 implements Listener {
		/**
		 * These are concurrent maps keyed by UUID, because attacks are handled on the packet
		 * thread while the timers run on the main thread.
		 */
		private ConcurrentHashMap<UUID, Long> onFront = new ConcurrentHashMap<UUID, Long>();
		/**
		 * All maps are keyed by the real player's UUID, never by the NPC's.
		 */
		private ConcurrentHashMap<UUID, Long> lastFront = new ConcurrentHashMap<UUID, Long>();
		/**
		 * Has an entry whenever entities does, because both are put together when the fake player
		 * is respawned. The unboxing canSee.get(uuid) calls below depend on that.
		 */
		private ConcurrentHashMap<UUID, Boolean> canSee = new ConcurrentHashMap<UUID, Boolean>();
		private ConcurrentHashMap<UUID, net.minecraft.server.v1_8_R3.EntityPlayer> entities = new ConcurrentHashMap<UUID, net.minecraft.server.v1_8_R3.EntityPlayer>();
		private ConcurrentHashMap<UUID, Long> lastHit = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Long> lastHitEntity = new ConcurrentHashMap<UUID, Long>();

		/**
		 * Timer periods are in server ticks. At the standard 20 ticks per second, 20 is one second
		 * and 2 is a tenth of a second.
		 */
		public Entity1_8_R3(Bukkit_PelriNex instance)
		{
			instance.getServer().getPluginManager().registerEvents(this, instance);
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable()
			{
				public void run()
				{
					for (Player p : Bukkit.getOnlinePlayers())
					{
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid))
						{
							net.minecraft.server.v1_8_R3.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
							// The packet carries angles in 256ths of a turn. For example, 180.0
							// degrees becomes 128 and then (byte) -128.
							byte yaw = (byte) (int) (p.getLocation().getYaw() * 256.0F / 360.0F);
							byte pitch = (byte) (int) (p.getLocation().getPitch() * 256.0F / 360.0F);
							connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
						}
					}
				}
			}, 20, 20);
			
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable()
			{
				public void run()
				{
					for (Player p : Bukkit.getOnlinePlayers())
					{
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid))
						{
							if (lastHit.containsKey(uuid))
							{
								// time is in milliseconds, since it is compared against a
								// System.currentTimeMillis() difference.
								if (System.currentTimeMillis() - lastHit.get(uuid) < time)
								{
									net.minecraft.server.v1_8_R3.EntityPlayer npc = entities.get(uuid);
									net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
									// Animation 0 is sent every 4 ticks, but only while the player
									// was hit within the last time milliseconds.
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutAnimation(npc, 0));
								}
							}
						}
					}
				}
			}, 4, 4);
			
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable()
			{
				public void run()
				{
					for (Player p : Bukkit.getOnlinePlayers())
					{
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid))
						{
							if (lastHit.containsKey(uuid))
							{
								if (System.currentTimeMillis() - lastHit.get(uuid) < time)
								{
									net.minecraft.server.v1_8_R3.EntityPlayer npc = entities.get(uuid);
									net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityStatus(npc, (byte) 2));
								}
							}
						}
					}
				}
			}, 20, 20);
			
			// Places the fake player every 2 ticks. If the player was hit within time ms and hit
			// the fake entity within 1500 ms, it goes to getAroundPos(p, 180, 3). If only the
			// first holds, it goes behind or in front with jitter. If neither holds, it is parked
			// 8 blocks above the player.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable()
			{
				public void run()
				{
					for (Player p : Bukkit.getOnlinePlayers())
					{
						if (p.isDead())
							continue;
						
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid))
							continue;
						
						net.minecraft.server.v1_8_R3.EntityPlayer npc = entities.get(uuid);
						net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
						if (lastHit.containsKey(uuid))
						{
							if (System.currentTimeMillis() - lastHit.get(uuid) < time)
							{
								if (lastHitEntity.containsKey(uuid) && System.currentTimeMillis() - lastHitEntity.get(uuid) < 1500)
								{
									Location loc = Utilities.getUtils().getAroundPos(p, 180, 3);
									
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible)
									{
										npc.setInvisible(false);
										// When the fake player was last hidden, it is removed and
										// spawned again rather than teleported. The info entry
										// goes in before the named spawn so the client has its
										// profile. If tab is off, the entry is removed afterwards,
										// which keeps the fake player out of the tab list.
										if (canSee.get(uuid))
										{
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));
										}
										else
										{
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn(npc));
											if (!tab)
												connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
											setArmor(npc, connection);
										}
										// Marks the fake player as shown, so later ticks in this
										// state only send a teleport.
										canSee.put(uuid, true);
									}
									else
									{
										connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));
									}
								}
								else
								{
									Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);
									// A spot closer than 2 blocks is pushed out by 2 on both X and
									// Z.
									if (loc.distance(p.getLocation()) < 2)
										loc.add(2, 0, 2);
									
									// Only a player who already has a lastFront entry gets the
									// in-front placement. Refreshing the entry here limits it to
									// once every 10 s, and onFront keeps it in front for the
									// following 1000 ms.
									if (lastFront.containsKey(uuid) && System.currentTimeMillis() - lastFront.get(uuid) > 10000)
									{
										lastFront.put(uuid, System.currentTimeMillis());
										
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
								    	loc.setX(front.getX());
								    	// 3 blocks above the point 0.2 in front of the player.
								    	loc.setY(front.getY() + 3);
								    	loc.setZ(front.getZ());
								    	
								    	onFront.put(uuid, System.currentTimeMillis());
									}
									if (onFront.containsKey(uuid) && System.currentTimeMillis() - onFront.get(uuid) < 1000)
									{
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
								    	loc.setX(front.getX());
								    	loc.setY(front.getY());
								    	loc.setZ(front.getZ());
								    	loc.setY(loc.getY() + 3);
									}
									// Adds a positive-only jitter of 0 to 1.5 blocks on each axis.
									loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
									
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible)
									{
										npc.setInvisible(false);
										if (canSee.get(uuid))
										{
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));
										}
										else
										{
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn(npc));
											if (!tab)
												connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
											setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									}
									else
									{
										connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));
									}
								}
							}
							else
							{
								// Not hit recently, so the fake player is parked 8 blocks above
								// the player.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if (invisible)
								{
									npc.setInvisible(true);
									// Going from shown to hidden also goes through the full remove
									// and respawn sequence, not a plain teleport. No armor is sent
									// in this case.
									if (canSee.get(uuid))
									{										
										connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
										connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
										connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
										connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn(npc));
										if (!tab)
											connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
									}
									else
									{
										connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));
									}
									// False means the next time it is shown has to use the respawn
									// sequence.
									canSee.put(uuid, false);
								}
								else
								{
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));
								}
							}
						}
						else
						{
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible)
							{
								npc.setInvisible(true);
								if (canSee.get(uuid))
								{
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn(npc));
									if (!tab)
										connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
								}
								else
								{
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));
								}
								canSee.put(uuid, false);
							}
							else
							{
								connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));
							}
						}
					}
				}
			}, 2, 2);
			
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable()
			{
				public void run()
				{
					for (Player p : Bukkit.getOnlinePlayers())
					{
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid))
						{
							// Every 2 s the fake player gets a fresh random ping and its air ticks
							// are reset.
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			}, 40, 40);
			
			// Every respawn seconds (respawn * 20 ticks), each fake player is destroyed on the
			// client and replaced by a new one. The replacement has a new random UUID and name.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable()
			{
				public void run()
				{
					for (Player p : Bukkit.getOnlinePlayers())
					{
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid))
						{
							net.minecraft.server.v1_8_R3.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
							
							connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {npc}));
							connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
							
							// Both maps are cleared together and refilled together at the end of
							// this block, which keeps the canSee invariant.
							entities.remove(uuid);
							canSee.remove(uuid);
							
							net.minecraft.server.v1_8_R3.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_8_R3.CraftServer)Bukkit.getServer()).getServer();
							net.minecraft.server.v1_8_R3.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_8_R3.CraftWorld)p.getWorld()).getHandle();
							// A UUID string has 36 characters, so substring(30) leaves a
							// 6-character name.
							GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
							// Textures are taken from the cache entries "<name>.value" and
							// "<name>.signature", and only when not in offline mode.
							if (KillauraEntity.this.skin_enable && !Core.getInstance().offline_mode)
							{
								int size = KillauraEntity.this.skin_names.size();
								Random random = new Random();
								// nextInt(size) is already in 0..size-1, and the modulo by 2 *
								// size leaves it unchanged. An empty skin_names makes nextInt(0)
								// throw IllegalArgumentException.
								int index = random.nextInt(size) % (size - 0 + size) + 0;
								profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(KillauraEntity.this.skin_names.get(index) + ".value"), Core.getInstance().cache.getString(KillauraEntity.this.skin_names.get(index) + ".signature")));
							}
							net.minecraft.server.v1_8_R3.EntityPlayer fakeNpc = new net.minecraft.server.v1_8_R3.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_8_R3.PlayerInteractManager(nmsWorld));
							fakeNpc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (KillauraEntity.this.invisible)
								fakeNpc.setInvisible(true);
							// This is the same connection object as the one for the player p.
							net.minecraft.server.v1_8_R3.PlayerConnection fakeConnection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
							fakeConnection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {fakeNpc}));
							fakeConnection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn(fakeNpc));
							if (!tab)
								fakeConnection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo(net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new net.minecraft.server.v1_8_R3.EntityPlayer[] {fakeNpc}));
							// Armor is only sent when the fake player is not invisible.
							if (!KillauraEntity.this.invisible)
								setArmor(fakeNpc, fakeConnection);
							
							entities.put(uuid, fakeNpc);
							// The new fake player starts in the hidden state, so the first time it
							// is shown uses the respawn sequence.
							canSee.put(uuid, false);
						}
					}
				}
			}, respawn * 20, respawn * 20);
		}

		    @EventHandler
		    public void onGameModeChange(PlayerGameModeChangeEvent e) {
				Player p = e.getPlayer();
				UUID uuid = p.getUniqueId();
				// A switch to survival or adventure spawns an NPC only when none is tracked.
				if ((e.getNewGameMode().equals(GameMode.SURVIVAL) || e.getNewGameMode().equals(GameMode.ADVENTURE)) && !entities.containsKey(uuid)) {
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

			// A player who leaves takes the client that had the fake player; a rejoin gets a new one.
			@EventHandler
			public void onQuit(PlayerQuitEvent e) {
				UUID uuid = e.getPlayer().getUniqueId();
				entities.remove(uuid);
				canSee.remove(uuid);
				lastHit.remove(uuid);
				lastHitEntity.remove(uuid);
				lastFront.remove(uuid);
				onFront.remove(uuid);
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
			    } else if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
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
					// canSee first: the timers unbox it as soon as entities holds the entry.
					canSee.put(uuid, false);
					entities.put(uuid, npc);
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

		// Sends a random armor set and sword to the given entity, one equipment packet per slot
		private void setArmor(net.minecraft.server.v1_8_R3.EntityPlayer npc,
				net.minecraft.server.v1_8_R3.PlayerConnection connection) {
			// HELMET
			long seed = System.nanoTime();
			Random rand = new Random(seed);
			int value = rand.nextInt(5);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.LEATHER_HELMET);
				// The packet takes the NMS item type, so the Bukkit stack is converted with
				// asNMSCopy before sending.
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				// Slot 4 is the helmet in this protocol's equipment numbering. Chestplate is 3,
				// leggings 2, boots 1 and the held item 0, matching the section comments below.
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),4, nmsItem));
			} 
			// CHEST PLATE
			seed = System.nanoTime();
			rand = new Random(seed);
			value = rand.nextInt(5);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),3, nmsItem));
			} 
			// LEGGINGS
			seed = System.nanoTime();
			rand = new Random(seed);
			value = rand.nextInt(5);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),2, nmsItem));
			} 
			// BOOTS
			seed = System.nanoTime();
			rand = new Random(seed);
			value = rand.nextInt(5);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),1, nmsItem));
			}
			// SWORD
			seed = System.nanoTime();
			rand = new Random(seed);
			value = rand.nextInt(5);
			if(value==0) {
				ItemStack bs = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} else if(value==1) {
				ItemStack bs = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} else if(value==2) {
				ItemStack bs = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} else if(value==3) {
				ItemStack bs = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} else if(value==4) {
				ItemStack bs = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment(npc.getId(),0, nmsItem));
			} 
		}

		/**
		 * Runs the console commands configured for this exact violation level. The key is
		 * "KillauraEntity.action.<vl>", so a level with no entry does nothing.
		 */
		public void Log(final Player p, final long vl) {
			String checkname = "KillauraEntity";
			new BukkitRunnable() {
				// Scheduled with runTask, so the commands dispatch on the main server thread in a
				// later tick, not on the caller's thread.
				public void run() {
					if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
						// The entry may be a single string or a list of strings. Anything that is
						// not a string is read as a list and run in order.
						if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
										string.replace("%player%", p.getName()));
							}
						} else {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check
									.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}
					this.cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	/**
	 * One fake entity per online player, keyed by that player's UUID and sent only to that
	 * player's connection.
	 *
	 * Per player, keeps one fake player that exists only on that player's client. Any attack on it
	 * is flagged as KillauraEntity.
	 */
	public class Entity1_9_R1 implements Listener {
		/**
		 * Per-player state for the 1.9 listener, each map keyed by the player's UUID.
		 */
		private ConcurrentHashMap<UUID, Long> onFront = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Long> lastFront = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Boolean> canSee = new ConcurrentHashMap<UUID, Boolean>();
		/**
		 * Holds a v1_9_R1 EntityPlayer per player UUID.
		 */
		private ConcurrentHashMap<UUID, net.minecraft.server.v1_9_R1.EntityPlayer> entities = new ConcurrentHashMap<UUID, net.minecraft.server.v1_9_R1.EntityPlayer>();
		private ConcurrentHashMap<UUID, Long> lastHit = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Long> lastHitEntity = new ConcurrentHashMap<UUID, Long>();

		public Entity1_9_R1(final Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);
			// Entity Head Move

			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							// Degrees are scaled to 256ths of a turn, cut to an int and wrapped to
							// a byte; for example a yaw of 180.0 becomes 128 and then -128.
							byte yaw = (byte) (int) (p.getLocation().getYaw() * 256.0F / 360.0F);
							byte pitch = (byte) (int) (p.getLocation().getPitch() * 256.0F / 360.0F);
							connection.sendPacket(
									new net.minecraft.server.v1_9_R1.PacketPlayOutEntity.PacketPlayOutEntityLook(
											npc.getId(), yaw, pitch, true));
						}
					}
				}
			}, 20l, 20l);
			// Animation Swing
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						// The entity swings only while the last hit is younger than the configured
						// window.
						if (entities.containsKey(uuid) && lastHit.containsKey(uuid)
								&& System.currentTimeMillis() - lastHit.get(uuid) < time) {
							net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutAnimation(npc, 0));
						}
					}
				}
			}, 4l, 4l);
			// Entity Hit/Dead Animation
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid) && lastHit.containsKey(uuid)
								&& System.currentTimeMillis() - lastHit.get(uuid) < time) {
							net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityStatus(npc,
									(byte) 2));
						}
					}
				}
			}, 20l, 20l);
			// Position Move

			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				// Runs every 2 ticks, so the entity is repositioned about ten times a second at 20
				// ticks per second.
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.isDead())
							continue;
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid))
							continue;
						net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
						net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
								.getHandle().playerConnection;
						if (lastHit.containsKey(uuid)) {
							if (System.currentTimeMillis() - lastHit.get(uuid)
									< time) {
								// A hit on the entity itself within the last 1500 ms places it at
								// getAroundPos with 180.0 and 3.0 instead of behind the player.
								if (lastHitEntity.containsKey(uuid)
										&& System.currentTimeMillis()
												- lastHitEntity.get(uuid)
												< 1_500) {
									Location loc = Utilities.getUtils().getAroundPos(p, 180.0, 3.0);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										// canSee records whether this client currently has the
										// entity spawned as visible. A false value forces the full
										// respawn sequence below instead of a bare teleport.
										if (canSee.get(uuid)) {
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(npc));
										} else {
											// The order matters: drop the old profile and entity,
											// re-add the profile, then spawn. The client needs the
											// ADD_PLAYER info before it can render a named player
											// entity.
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
															new int[] { npc.getId() }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(
															npc));
											// Removing the info only after the spawn packet keeps
											// the entity rendered but absent from the tab list.
											if (!tab)
												connection.sendPacket(
														new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
																net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
																new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											setArmor(npc, connection);
									
										}
										canSee.put(uuid, true);
									} else {
										connection
												.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
														npc));
									}
								} else {
									Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);
									// A point behind the player closer than 2 blocks is pushed 2
									// blocks along both X and Z.
									if (loc.distance(p.getLocation()) < 2.0D)
										loc.add(2.0D, 0.0D, 2.0D);
									// Front placement triggers only when lastFront already holds a
									// time more than 10 seconds old. It then restarts that timer
									// and opens a 1-second front window.
									if (lastFront.containsKey(uuid)
											&& System.currentTimeMillis() - lastFront.get(uuid) > 10_000) {
										lastFront.put(uuid, System.currentTimeMillis());
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2D);
										loc.setX(front.getX()); // X
										loc.setY(front.getY() + 3.0D); // Y
										loc.setZ(front.getZ()); // Z
										onFront.put(uuid, System.currentTimeMillis());
									}
									// Within that 1-second window, every tick keeps the entity 0.2
									// in front of the player and 3 blocks above it.
									if (onFront.containsKey(uuid)
											&& System.currentTimeMillis() - onFront.get(uuid) < 1_000) {
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2D);
										loc.setX(front.getX()); // X
										loc.setY(front.getY());
										loc.setZ(front.getZ()); // Z
										loc.setY(loc.getY() + 3.0D);
									}
									// Each axis gets a random offset in [0, 1.5), so the position
									// changes on every tick.
									loc.add(Math.random() * 1.5D, Math.random() * 1.5D, Math.random() * 1.5D);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										if (canSee.get(uuid)) {
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(npc));
										} else {
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
															new int[] { npc.getId() }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(
															npc));
											if (!tab)
												connection.sendPacket(
														new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
																net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
																new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
											setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									} else {
										connection
												.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
														npc));
									}
								}
							} else {
								// Outside the hit window the entity is parked 8 blocks above the
								// player. In invisible mode it is respawned hidden once, and
								// canSee is set to false.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8,
										p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if (invisible) {
									npc.setInvisible(true);
									if (canSee.get(uuid)) {
										connection.sendPacket(
												new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
														new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
										connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
												new int[] { npc.getId() }));
										connection.sendPacket(
												new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
														new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
										connection.sendPacket(
												new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(npc));
										if (!tab)
											connection.sendPacket(
													new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
															new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
									} else {
										connection.sendPacket(
												new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(npc));
									}
									canSee.put(uuid, false);
								} else {
									connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
											npc));
								}
							}
						} else {
							// With no hit recorded at all, the entity is parked the same way as
							// when the hit window has expired.
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(),
									p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc.setInvisible(true);
								if (canSee.get(uuid)) {
									connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
											net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
											new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
									connection.sendPacket(
											new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
													new int[] { npc.getId() }));
									connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
											net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
											new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
									connection.sendPacket(
											new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(npc));
									if (!tab)
										connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
												net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
												new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
								} else {
									connection
											.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
													npc));
								}
								canSee.put(uuid, false);
							} else {
								connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(
										npc));
							}
						}
					}
				}
			}, 2l, 2l);

			// Random latency and air ticks
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							// Every 40 ticks the entity gets a new random ping and its air ticks
							// are reset.
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing(); // Latency
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			}, 40l, 40l);

			// Respawn the entity with a new profile
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				// Each period replaces every tracked entity with a fresh one under a new random
				// UUID and name. Any entity id the client tracked before is destroyed first.
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_9_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
									net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
									new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc }));
							connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(
									new int[] { npc.getId() }));
							// canSee is cleared here and set to false again once the new entity is
							// stored. In invisible mode the next shown placement therefore sends
							// the full spawn sequence.
							entities.remove(uuid);
							canSee.remove(uuid);
							net.minecraft.server.v1_9_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_9_R1.CraftServer) Bukkit
									.getServer()).getServer();
							net.minecraft.server.v1_9_R1.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_9_R1.CraftWorld) p
									.getWorld()).getHandle();
							GameProfile profile = new GameProfile(UUID.randomUUID(),
									UUID.randomUUID().toString().substring(30));
							if (skin_enable && Core.getInstance().offline_mode == false) {
								int size = skin_names.size();
								Random random = new Random();
								// The modulus is 2*size, which is never below nextInt(size), so s
								// is always in 0..size-1. An empty skin_names makes nextInt throw.
								int s = random.nextInt(size) % (size - 0 + size) + 0;
								// The skin value and signature are read from the cache under
								// "<name>.value" and "<name>.signature".
								profile.getProperties().put("textures", new Property("textures",
										Core.getInstance().cache.getString(skin_names.get(s) + ".value"),
										Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
							}
							net.minecraft.server.v1_9_R1.EntityPlayer npc1 = new net.minecraft.server.v1_9_R1.EntityPlayer(
									nmsServer, nmsWorld, profile,
									new net.minecraft.server.v1_9_R1.PlayerInteractManager(nmsWorld));
							// The new entity starts 8 blocks above the player, matching the parked
							// position.
							npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(),
									p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible)
								npc1.setInvisible(true);
							net.minecraft.server.v1_9_R1.PlayerConnection connection2 = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;
							connection2.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
									net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
									new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc1 }));
							connection2.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutNamedEntitySpawn(npc1));
							if (!tab)
								connection2.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo(
										net.minecraft.server.v1_9_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
										new net.minecraft.server.v1_9_R1.EntityPlayer[] { npc1 }));
							// Armor is sent only when the entity is not in invisible mode.
							if (!invisible)
								setArmor(npc1, connection2);
							entities.put(uuid, npc1);
							canSee.put(uuid, false);
						}
					}
				}
			}, respawn * 20l, respawn * 20l);
		}

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {

			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Survival or adventure builds an NPC only if the player has none yet.
			if((e.getNewGameMode().equals(GameMode.SURVIVAL) || e.getNewGameMode().equals(GameMode.ADVENTURE)) && !entities.containsKey(uuid)) { // 生存或冒险建立NPC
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

		// A player who leaves takes the client that had the fake player; a rejoin gets a new one.
		@EventHandler
		public void onQuit(PlayerQuitEvent e) {
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			canSee.remove(uuid);
			lastHit.remove(uuid);
			lastHitEntity.remove(uuid);
			lastFront.remove(uuid);
			onFront.remove(uuid);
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
			} else if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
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

				// canSee first: the timers unbox it as soon as entities holds the entry.
				canSee.put(uuid, false);
				entities.put(uuid, npc);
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

		/**
		 * Dresses the fake player for a single viewer. Each packet goes only to the given
		 * connection, so only that client sees the gear and the npc's server-side state stays the
		 * same. Head, chest, legs, feet and main hand each get their own independent draw, so a
		 * mixed set such as an iron helmet with leather boots is expected.
		 */
		private void setArmor(net.minecraft.server.v1_9_R1.EntityPlayer npc, net.minecraft.server.v1_9_R1.PlayerConnection connection) {
			Random helmetRandom = null;
			int randomNum1;	
			// A new generator is seeded from the clock for each slot rather than reusing one
			// across all five.
			helmetRandom = new Random(System.nanoTime());
	        randomNum1 = helmetRandom.nextInt(5);
	        if (randomNum1 == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_HELMET);
				// The packet needs the server-internal item type, so the Bukkit stack is converted
				// to its server-side copy first.
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				// Sends an equipment update for the npc's entity id to this connection only.
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}else if (randomNum1 == 1) {
				ItemStack item = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}else if (randomNum1 == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}else if (randomNum1 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}else if (randomNum1 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.HEAD, nmsItem));
			}
	        Random chestplateRandom = null;
			int randomNum2;	
			chestplateRandom = new Random(System.nanoTime());
	        randomNum2 = chestplateRandom.nextInt(5);
	        if (randomNum2 == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}else if (randomNum2 == 1) {
				ItemStack item = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}else if (randomNum2 == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}else if (randomNum2 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}else if (randomNum2 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.CHEST, nmsItem));
			}
	        Random leggingsRandom = null;
			int randomNum3;	
			leggingsRandom = new Random(System.nanoTime());
	        randomNum3 = leggingsRandom.nextInt(5);
	        if (randomNum3 == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}else if (randomNum3 == 1) {
				ItemStack item = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}else if (randomNum3 == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}else if (randomNum3 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}else if (randomNum3 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.LEGS, nmsItem));
			}
	        Random bootsRandom = null;
			int randomNum4;	
			bootsRandom = new Random(System.nanoTime());
	        randomNum4 = bootsRandom.nextInt(5);
	        if (randomNum4 == 0) {
				ItemStack item = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}else if (randomNum4 == 1) {
				ItemStack item = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}else if (randomNum4 == 2) {
				ItemStack item = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}else if (randomNum4 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}else if (randomNum4 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.FEET, nmsItem));
			}
	        Random swordRandom = null;
			int randomNum5;	
			swordRandom = new Random(System.nanoTime());
	        randomNum5 = swordRandom.nextInt(5);
	        if (randomNum5 == 0) {
				ItemStack item = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}else if (randomNum5 == 1) {
				ItemStack item = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}else if (randomNum5 == 2) {
				ItemStack item = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}else if (randomNum5 == 3) {
				ItemStack item = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}else if (randomNum5 == 4) {
				ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_9_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack.asNMSCopy(item);
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityEquipment(
						npc.getId(), net.minecraft.server.v1_9_R1.EnumItemSlot.MAINHAND, nmsItem));
			}
		}

		/**
		 * Runs the configured punishment commands for a player who has reached violation level vl.
		 * Nothing is returned, and the commands run later, after this call has finished.
		 */
		public void Log(Player p, long vl) {
			String checkname = "KillauraEntity";
			// Commands go through the console on the next server tick, not directly here, because
			// Bukkit's command dispatch must run on the main thread and this may be called from
			// elsewhere.
			new BukkitRunnable() {
				@Override
				public void run() {
					// Actions are looked up under "KillauraEntity.action.<vl>" and fire only when
					// vl equals a configured key exactly. A vl of 7 with keys for 5 and 10 runs
					// nothing, and a missing key is silently ignored.
					if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
						// A key may hold one command string or a list of them. Anything that is
						// not a plain string is read as a list, and each entry is dispatched in
						// order.
						if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check
									.getStringList(checkname + ".action." + vl)) {
								// Every occurrence of "%player%" is replaced with the player's
								// name before the command is run as the console sender.
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
										string.replace("%player%", p.getName()));
							}
						} else {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check
									.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}
					// Stops this task once it has run, so the dispatch happens only once per call.
					this.cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	// SPAWN AN ENTITY
	/**
	 * All per-player state here is keyed by the player's UUID, so entries outlive name changes.
	 * Each map is a concurrent map and holds at most one value per player.
	 *
	 * Every NMS and CraftBukkit cast here assumes a v1_9_R2 server; on any other version the casts
	 * throw ClassCastException.
	 *
	 * Listener for the 1.9 server. Every NMS and CraftBukkit type here is written fully qualified
	 * so it does not clash with the 1.10 imports at the top of the file.
	 */
	public class Entity1_9_R2 implements Listener {
		private ConcurrentHashMap<UUID, Long> onFront = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Long> lastFront = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Boolean> canSee = new ConcurrentHashMap<UUID, Boolean>();
		/**
		 * Holds the fake player entity created for each watched player, keyed by that player's
		 * UUID.
		 */
		private ConcurrentHashMap<UUID, net.minecraft.server.v1_9_R2.EntityPlayer> entities = new ConcurrentHashMap<UUID, net.minecraft.server.v1_9_R2.EntityPlayer>();
		private ConcurrentHashMap<UUID, Long> lastHit = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Long> lastHitEntity = new ConcurrentHashMap<UUID, Long>();

		public Entity1_9_R2(Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);
			// Runs every 20 ticks. It copies the owner's yaw and pitch onto the NPC's head, and
			// only the owner gets the packet.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
							// Degrees are scaled to 256ths of a turn, then cut to an int and a byte.
							// For example, yaw 90.0 becomes 64, and yaw 180.0 becomes 128 and then
							// -128 once it wraps.
							byte yaw = (byte) (int) (p.getLocation().getYaw() * 256.0F / 360.0F);
							byte pitch = (byte) (int) (p.getLocation().getPitch() * 256.0F / 360.0F);
							connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
						}
					}
				}
			} , 20L, 20L);

			// Runs every 4 ticks. While the owner's last hit is younger than time milliseconds,
			// the NPC plays animation 0 as seen by the owner.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) < time) {
								net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
								net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
								connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutAnimation(npc, 0));
							}
						}
					}
				}
			} , 4L, 4L);

			// Runs every 20 ticks in the same hit window and sends entity status 2 for the NPC.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) < time) {
								net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
								net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
								connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityStatus(npc, (byte) 2));
							}
						}
					}
				}
			} , 20L, 20L);

			// Runs every 2 ticks and places the NPC. If the owner hit the NPC within 1500 ms, it
			// goes to getAroundPos(p, 180.0, 3.0). After any other recent hit it goes near the
			// block behind the owner. With no recent hit it is parked 8 blocks above the owner.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.isDead())
							continue;
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid))
							continue;
						net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
						net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
						if (lastHit.containsKey(uuid)) {
							if (System.currentTimeMillis() - lastHit.get(uuid) < time) {
								if (lastHitEntity.containsKey(uuid) && System.currentTimeMillis() - lastHitEntity.get(uuid) < 1500) {
									Location loc = Utilities.getUtils().getAroundPos(p, 180.0, 3.0);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										// This value is unboxed, so every UUID in entities needs a
										// canSee entry. The respawn task always puts one right
										// after putting the NPC.
										if (canSee.get(uuid)) {
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
										} else {
											// Hidden to shown: remove, destroy, add, spawn.
											// ADD_PLAYER must come before the spawn, since the
											// spawn packet refers to that profile. With tab off,
											// the entry is removed again after the spawn, so it
											// never stays in the list.
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
											if (!tab)
												connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
											setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									} else
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
								} else {
									Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5D);
									// If the spot behind is under 2 blocks from the owner, it
									// moves 2 blocks along both x and z.
									if (loc.distance(p.getLocation()) < 2) {
										loc.add(2.0D, 0.0D, 2.0D);
									}
									// Only applies once lastFront already holds this UUID. At most
									// every 10000 ms, it restarts a 1000 ms window in which the
									// NPC stays in front of the owner and 3 blocks up.
									if (lastFront.containsKey(uuid) && System.currentTimeMillis() - lastFront.get(uuid) > 10000) {
										lastFront.put(uuid, System.currentTimeMillis());
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2D);
										loc.setX(front.getX());
										loc.setY(front.getY() + 3.0);
										loc.setZ(front.getZ());
										onFront.put(uuid, System.currentTimeMillis());
									}
									if (onFront.containsKey(uuid) && System.currentTimeMillis() - onFront.get(uuid) < 1000) {
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2D);
										loc.setX(front.getX());
										loc.setY(front.getY());
										loc.setZ(front.getZ());
										loc.setY(loc.getY() + 3.0D);
									}
									// Adds jitter of 0 to under 1.5 blocks on each axis, so two
									// runs rarely send the same spot.
									loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										if (canSee.get(uuid)) {
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
										} else {
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
											if (!tab)
												connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
											setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									} else
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
								}
							} else {
								// Outside the hit window, the NPC is parked 8 blocks above the
								// owner. If it was shown, it is re-sent with the invisible flag
								// and canSee turns false.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8.0, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if (invisible) {
									npc.setInvisible(true);
									if (canSee.get(uuid)) {
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
										if (!tab)
											connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
									} else
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
									canSee.put(uuid, false);
								} else
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
							}
						} else {
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8.0, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc.setInvisible(true);
								if (canSee.get(uuid)) {
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc));
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc));
									if (!tab)
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								} else {
									connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
								}
								canSee.put(uuid, false);
							} else
								connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));
						}
					}
				}
			} , 2L, 2L);
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			} , 40L, 40L);
			// Respawn period is respawn * 20 ticks, so respawn = 30 gives 600 ticks, or 30 s at 20
			// ticks per second. It is read once, here.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_9_R2.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
							connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc));
							connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
							// Only entities and canSee are reset. The hit and front timestamps
							// survive the respawn.
							entities.remove(uuid);
							canSee.remove(uuid);
							net.minecraft.server.v1_9_R2.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_9_R2.CraftServer) Bukkit.getServer()).getServer();
							net.minecraft.server.v1_9_R2.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_9_R2.CraftWorld) p.getWorld()).getHandle();
							// New random UUID. The name is the last 6 of its 36 characters.
							GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
							// Skins are only applied in online mode. The texture value and
							// signature come from the cache keys "<name>.value" and
							// "<name>.signature".
							if (skin_enable && !Core.getInstance().offline_mode) {
								int size = skin_names.size();
								Random random = new Random();
								// nextInt(size) is already below size, so the modulo by 2 * size
								// and the + 0 change nothing. An empty skin_names list makes
								// nextInt throw.
								int s = random.nextInt(size) % (size - 0 + size) + 0;
								profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
							}
							net.minecraft.server.v1_9_R2.EntityPlayer npc1 = new net.minecraft.server.v1_9_R2.EntityPlayer(nmsServer, nmsWorld, profile, new net.minecraft.server.v1_9_R2.PlayerInteractManager(nmsWorld));
							npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8.0, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc1.setInvisible(true);
							}
							net.minecraft.server.v1_9_R2.PlayerConnection connection1 = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p).getHandle().playerConnection;
							connection1.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, npc1));
							connection1.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn(npc1));
							if (!tab)
								connection1.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo(net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc1));
							// Armor is sent only to a visible NPC. An invisible one gets it when
							// it is revealed.
							if (!invisible) {
								setArmor(npc1, connection1);
							}
							entities.put(uuid, npc1);
							canSee.put(uuid, false);
						}
					}
				}
			} , respawn * 20, respawn * 20);
		}

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Survival or adventure builds an NPC only when none is tracked for this player.
			if ((e.getNewGameMode().equals(GameMode.SURVIVAL)
					|| e.getNewGameMode().equals(GameMode.ADVENTURE)) && !entities
							.containsKey(uuid)) {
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

		// A player who leaves takes the client that had the fake player; a rejoin gets a new one.
		@EventHandler
		public void onQuit(PlayerQuitEvent e) {
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			canSee.remove(uuid);
			lastHit.remove(uuid);
			lastHitEntity.remove(uuid);
			lastFront.remove(uuid);
			onFront.remove(uuid);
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
			} else if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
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
				// canSee first: the timers unbox it as soon as entities holds the entry.
				canSee.put(uuid, false);
				entities.put(uuid, npc);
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

		 // Sends a random helmet, chestplate, leggings, boots and sword for the NPC to the given connection.
		 private void setArmor(net.minecraft.server.v1_9_R2.EntityPlayer npc, net.minecraft.server.v1_9_R2.PlayerConnection connection) {
				final long[] seed = new long[1];
				seed[0] = System.nanoTime();
				// Each equipment slot below gets a new Random seeded from the current nanoTime and
				// draws once from it.
				Random rand = new Random(seed[0]);
				int randomNum = rand.nextInt(5);
				if (randomNum == 0) {
					ItemStack item = new ItemStack(Material.LEATHER_HELMET);
					// Equipment packets carry NMS item stacks, so the Bukkit stack is converted
					// with asNMSCopy before it is sent.
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					// The packet goes only to this one connection, so only that viewer sees the
					// item. The NPC's server-side equipment is not changed. The client matches the
					// packet to an entity by npc.getId(), so the NPC should already be spawned for
					// that viewer for the item to show.
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, nmsItem));	
				}else if (randomNum == 1) {
					ItemStack item = new ItemStack(Material.IRON_HELMET);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, nmsItem));	
				}else if (randomNum == 2) {
					ItemStack item = new ItemStack(Material.CHAINMAIL_HELMET);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, nmsItem));	
				}else if (randomNum == 3) {
					ItemStack item = new ItemStack(Material.GOLD_HELMET);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, nmsItem));	
				}else if (randomNum == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_HELMET);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.HEAD, nmsItem));	
				}
				
				// Chest slot, drawn the same way as the helmet.
				seed[0] = System.nanoTime();
				rand = new Random(seed[0]);
				randomNum = rand.nextInt(5);
				if (randomNum == 0) {
					ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, nmsItem));	
				}else if (randomNum == 1) {
					ItemStack item = new ItemStack(Material.IRON_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, nmsItem));	
				}else if (randomNum == 2) {
					ItemStack item = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, nmsItem));	
				}else if (randomNum == 3) {
					ItemStack item = new ItemStack(Material.GOLD_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, nmsItem));	
				}else if (randomNum == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_CHESTPLATE);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.CHEST, nmsItem));	
				}
				
				// Leg slot, drawn the same way as the helmet.
				seed[0] = System.nanoTime();
				rand = new Random(seed[0]);
				randomNum = rand.nextInt(5);
				if (randomNum == 0) {
					ItemStack item = new ItemStack(Material.LEATHER_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, nmsItem));	
				}else if (randomNum == 1) {
					ItemStack item = new ItemStack(Material.IRON_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, nmsItem));	
				}else if (randomNum == 2) {
					ItemStack item = new ItemStack(Material.CHAINMAIL_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, nmsItem));	
				}else if (randomNum == 3) {
					ItemStack item = new ItemStack(Material.GOLD_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, nmsItem));	
				}else if (randomNum == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_LEGGINGS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.LEGS, nmsItem));	
				}
				
				
				// Feet slot, drawn the same way as the helmet.
				seed[0] = System.nanoTime();
				rand = new Random(seed[0]);
				randomNum = rand.nextInt(5);
				if (randomNum == 0) {
					ItemStack item = new ItemStack(Material.LEATHER_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, nmsItem));	
				}else if (randomNum == 1) {
					ItemStack item = new ItemStack(Material.IRON_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, nmsItem));	
				}else if (randomNum == 2) {
					ItemStack item = new ItemStack(Material.CHAINMAIL_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, nmsItem));	
				}else if (randomNum == 3) {
					ItemStack item = new ItemStack(Material.GOLD_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, nmsItem));	
				}else if (randomNum == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_BOOTS);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.FEET, nmsItem));	
				}
				
				
				// The sword is sent in MAINHAND, the held-item slot on this version. The off hand
				// is never sent here.
				seed[0] = System.nanoTime();
				rand = new Random(seed[0]);
				randomNum = rand.nextInt(5);
				if (randomNum == 0) {
					ItemStack item = new ItemStack(Material.WOOD_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, nmsItem));	
				}else if (randomNum == 1) {
					ItemStack item = new ItemStack(Material.STONE_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, nmsItem));	
				}else if (randomNum == 2) {
					ItemStack item = new ItemStack(Material.IRON_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, nmsItem));	
				}else if (randomNum == 3) {
					ItemStack item = new ItemStack(Material.GOLD_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, nmsItem));	
				}else if (randomNum == 4) {
					ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
					net.minecraft.server.v1_9_R2.ItemStack nmsItem = org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack.asNMSCopy(item);
					connection.sendPacket(
							new net.minecraft.server.v1_9_R2.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_9_R2.EnumItemSlot.MAINHAND, nmsItem));	
				}
		 }

		/**
		 * Runs the configured commands for one violation level. The config key is built as
		 * "KillauraEntity.action." plus vl and must match exactly. With vl 5 only
		 * "KillauraEntity.action.5" is read, and a level with no key of its own runs nothing.
		 */
		public void Log(Player p, long vl) {
			String checkname = "KillauraEntity";
			// The commands are scheduled with runTask so they run on the main server thread on a
			// later tick. dispatchCommand is a Bukkit call that belongs on that thread, so Log can
			// be called from elsewhere.
			new BukkitRunnable() {
				
				@Override
				public void run() {
					if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
						// A value that is not a single string is read as a string list, and each
						// entry is dispatched in list order. A single string runs exactly one
						// command.
						if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
								// %player% is replaced with the player's name. The commands run as
								// the console sender, so they do not depend on the player's
								// permissions.
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								string.replace("%player%",p.getName()));
							}
						} else {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
							Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%",
							p.getName()));
						}
					}
					cancel();					
				}
			}.runTask(Core.getInstance());
		}
	}

	/*
	 * Fake player entity handling for the 1.10 server version: position updates,
	 * hit animations, visibility toggling, respawning and game mode reactions.
	 */
	/**
	 * Per-player state for the 1.10 server. Every map is keyed by the player's UUID, so one
	 * player's state is spread across these maps under a single key.
	 */
	public class Entity1_10_R1 implements Listener {
		/*
		 * Maps to store various information about players and their entities
		 */
		private ConcurrentHashMap<UUID, Long> onFront = new ConcurrentHashMap<>();
		private ConcurrentHashMap<UUID, Long> lastFront = new ConcurrentHashMap<>();
		private ConcurrentHashMap<UUID, Boolean> canSee = new ConcurrentHashMap<>();
		/**
		 * Values are NMS EntityPlayer objects of the 1.10 server, not Bukkit players.
		 */
		private ConcurrentHashMap<UUID, EntityPlayer> entities = new ConcurrentHashMap<>();
		private ConcurrentHashMap<UUID, Long> lastHit = new ConcurrentHashMap<>();
		private ConcurrentHashMap<UUID, Long> lastHitEntity = new ConcurrentHashMap<>();

		public Entity1_10_R1(Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);

			// All timers take delays and periods in ticks, 20 per second, and run on the main
			// thread. This one resends the entity's look every second using the player's own yaw
			// and pitch.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable () {

				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid)) {
							continue;
						}
						EntityPlayer npc = entities.get(uuid);
						PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
						// Degrees are scaled to 256ths of a turn before the casts. For example, a
						// yaw of 180.0 becomes 128, then (byte) -128.
						byte yaw = (byte) ((int) (p.getLocation().getYaw() * 256.0F / 360.0F));
				        byte pitch = (byte) ((int) (p.getLocation().getPitch() * 256.0F / 360.0F));
						connection.sendPacket(new PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
					}
				}
				
			}, 1 * 20, 1 * 20);

			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable () {

				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid)) {
							continue;
						}
						if (!lastHit.containsKey(uuid)) {
							continue;
						}
						// The arm swing is repeated every 4 ticks only while less than time ms
						// have passed since lastHit.
						if (System.currentTimeMillis() - lastHit.get(uuid) >= time) {
							continue;
						}
						EntityPlayer npc = entities.get(uuid);
						PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
				        connection.sendPacket(new PacketPlayOutAnimation(npc, 0));
					}
				}
				
			}, 1 * 4, 1 * 4);

			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable () {

				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid)) {
							continue;
						}
						if (!lastHit.containsKey(uuid)) {
							continue;
						}
						if (System.currentTimeMillis() - lastHit.get(uuid) >= time) {
							continue;
						}
						EntityPlayer npc = entities.get(uuid);
						PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
						// The byte parsed from "2" is sent once per second during the same window
						// as the swing.
						connection.sendPacket(new PacketPlayOutEntityStatus(npc, (byte) 2));
					}
				}
				
			}, 20 * 1, 20 * 1);

			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable () {

				// Runs every 2 ticks. There are three states, judged against lastHit. Within 1500
				// ms of lastHitEntity the entity is placed by getAroundPos. Within time ms of
				// lastHit it follows the player from behind. Otherwise it is parked 8 blocks above
				// the player.
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						if (p.isDead()) {
							continue;
						}
						UUID uuid = p.getUniqueId();
						if (!entities.containsKey(uuid)) {
							continue;
						}
						EntityPlayer npc = entities.get(uuid);
						PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
						if (lastHit.containsKey(uuid)) {
							if (System.currentTimeMillis() - lastHit.get(uuid) < time) {
								// Recently hit the fake entity: keep it circling around the player
								if (lastHitEntity.containsKey(uuid) && System.currentTimeMillis() - lastHitEntity.get(uuid) < 1500) {
									Location loc = Utilities.getUtils().getAroundPos(p, 180, 3);
									npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
									if (invisible) {
										npc.setInvisible(false);
										// Unboxing here relies on canSee always getting an entry
										// whenever entities does, and losing it whenever entities
										// does. Every put and remove in this class keeps the two
										// maps in step.
										if (canSee.get(uuid)) {
											connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
										} else {
											// The client only applies the changed invisible flag
											// on a fresh spawn. So the entity is removed and
											// destroyed, then re-added to the player list before
											// the spawn packet, since a named entity needs a
											// player-info entry to appear. The last REMOVE_PLAYER
											// only takes it off the tab list.
											connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
													EnumPlayerInfoAction.REMOVE_PLAYER, npc));
									        connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
											connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
													EnumPlayerInfoAction.ADD_PLAYER, npc));
									        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
									        if (!tab) {
									        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
									    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
									        }
									        setArmor(npc, connection);
										}
										canSee.put(uuid, true);
									} else {
										connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
									}
									continue;
								}
								Location loc = Utilities.getUtils().getBlockBehindOfEntity(p, 3.5);
								// If the point behind the player lands within 2 blocks of them, it
								// is shifted by 2 on X and Z.
								if (loc.distance(p.getLocation()) < 2) {
									loc = loc.add(2, 0, 2);
								}
								if (lastFront.containsKey(uuid)) {
									// At most once every 10 s, the entity jumps to just in front
									// of the player and 3 blocks up. onFront then holds it there
									// for the next 1000 ms.
									if (System.currentTimeMillis() - lastFront.get(uuid) > (10 * 1000)) {
										lastFront.put(uuid, System.currentTimeMillis());
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
										loc.setX(front.getX());
										loc.setY(front.getY() + 3);
										loc.setZ(front.getZ());
										onFront.put(uuid, System.currentTimeMillis());
									}
								}
								if (onFront.containsKey(uuid)) {
									if (System.currentTimeMillis() - onFront.get(uuid) < 1000) {
										Location front = Utilities.getUtils().getBlockFrontOfEntity(p, 0.2);
										loc.setX(front.getX());
										loc.setY(front.getY());
										loc.setZ(front.getZ());
										loc.setY(loc.getY() + 3);
									}
								}
								// Random jitter of 0 to 1.5 on each axis, always in the positive
								// direction.
								loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
								npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
								if (invisible) {
									npc.setInvisible(false);
									if (canSee.get(uuid)) {
										connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
									} else {
										connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
												EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								        connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
										connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
												EnumPlayerInfoAction.ADD_PLAYER, npc));
								        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
								        if (!tab) {
								        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
								    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								        }
								        setArmor(npc, connection);
									}
									canSee.put(uuid, true);
								} else {
									connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
								}
							} else {
								// Outside the hit window, the entity is parked 8 blocks above the
								// player's current position.
								npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
								if (invisible) {
									npc.setInvisible(true);
									if (canSee.get(uuid)) {
										// Same respawn sequence as above, now with the invisible
										// flag set. It runs only on the first tick after the
										// entity was visible. Later ticks just teleport it.
										connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
												EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								        connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
										connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
												EnumPlayerInfoAction.ADD_PLAYER, npc));
								        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
								        if (!tab) {
								        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
								    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
								        }
									} else {
										connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
									}
									canSee.put(uuid, false);
								} else {
									connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
								}
							}
						} else {
							npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc.setInvisible(true);
								if (canSee.get(uuid)) {
									connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
											EnumPlayerInfoAction.REMOVE_PLAYER, npc));
							        connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
									connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
											EnumPlayerInfoAction.ADD_PLAYER, npc));
							        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
							        if (!tab) {
							        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
							    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
							        }
								} else {
									connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
								}
								canSee.put(uuid, false);
							} else {
								connection.sendPacket(new PacketPlayOutEntityTeleport(npc));
							}
						}
					}
				}
				
			}, 2, 2);

			// Every 2 s, a new random ping is set from getRandomPing, and the air ticks are reset
			// to 0.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable () {
		
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
				
			}, 40 * 1, 40 * 1);

			// Every respawn seconds, the entity is replaced with a new one that has a fresh random
			// identity. For example, respawn = 5 gives a period of 100 ticks.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable () {

				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							EntityPlayer npc = entities.get(uuid);
							PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
							connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
									EnumPlayerInfoAction.REMOVE_PLAYER, npc));
							connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
							// The old entity is destroyed on the client and dropped from both maps
							// before its replacement is built.
							entities.remove(uuid);
							canSee.remove(uuid);
							MinecraftServer nmsServer = ((CraftServer)Bukkit.getServer()).getServer();
							WorldServer nmsWorld = ((CraftWorld)p.getWorld()).getHandle();
							// A random UUID string is 36 characters long, so substring(30) gives a
							// 6-character name.
							GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
							if (skin_enable && !Core.getInstance().offline_mode) {
								int size = skin_names.size();
						        Random random = new Random();
					            // With skins enabled, skin_names must not be empty, because
					            // nextInt(0) throws. The result of nextInt(size) is already below
					            // size, so the modulo by 2 * size and the + 0 leave it unchanged.
					            // For example, size 4 gives an index from 0 to 3.
					            int s = random.nextInt(size)%(size-0+size) + 0;
								profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
							}
							EntityPlayer npc1 = new EntityPlayer(nmsServer, nmsWorld, profile, new PlayerInteractManager(nmsWorld));
							npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible) {
								npc1.setInvisible(true);
							}
							PlayerConnection connection1 = ((CraftPlayer)p).getHandle().playerConnection;
					        connection1.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
									EnumPlayerInfoAction.ADD_PLAYER, npc1));
					        connection1.sendPacket(new PacketPlayOutNamedEntitySpawn(npc1));
					        if (!tab) {
					        	connection1.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
						        		EnumPlayerInfoAction.REMOVE_PLAYER, npc1));
					        }
					        // Armour is only sent when the entity is not spawned invisible. The
					        // movement task sends it later, when the entity turns visible.
					        if (!invisible) {
					        	setArmor(npc1, connection1);
					        }
					        entities.put(uuid, npc1);
							// A new entity always starts out marked as not seen, so the movement
							// task does a full respawn the first time it shows it.
							canSee.put(uuid, false);
						}
					}
				}
				
			}, 1 * respawn * 20, 1 * respawn * 20);

		}

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Switching to SURVIVAL or ADVENTURE builds an entity only when the player has none
			// yet.
			if ((e.getNewGameMode().equals(GameMode.SURVIVAL) || e.getNewGameMode().equals(GameMode.ADVENTURE)) && !entities.containsKey(uuid)) {
				MinecraftServer nmsServer = ((CraftServer)Bukkit.getServer()).getServer();
				WorldServer nmsWorld = ((CraftWorld)p.getWorld()).getHandle();
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));
				if (skin_enable && !Core.getInstance().offline_mode) {
					int size = skin_names.size();
			        Random random = new Random();
		            int s = random.nextInt(size)%(size-0+size) + 0;
					profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(skin_names.get(s) + ".value"), Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
				}
				EntityPlayer npc = new EntityPlayer(nmsServer, nmsWorld, profile, new PlayerInteractManager(nmsWorld));
				// Like the respawn task, the new entity starts 8 blocks above the player and out
				// of sight.
				npc.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8, p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
				if (invisible) {
					npc.setInvisible(true);
				}
				PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
		        connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
						EnumPlayerInfoAction.ADD_PLAYER, npc));
		        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
		        if (!tab) {
		        	connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
							EnumPlayerInfoAction.REMOVE_PLAYER, npc));
		        }
		        if (!invisible) {
		        	setArmor(npc, connection);
		        }
		        entities.put(uuid, npc);
				canSee.put(uuid, false);
			} else if (e.getNewGameMode().equals(GameMode.CREATIVE) || e.getNewGameMode().equals(GameMode.SPECTATOR)) {
				if (!entities.containsKey(uuid)) {
					return;
				}
				EntityPlayer npc = entities.get(uuid);
				PlayerConnection connection = ((CraftPlayer)p).getHandle().playerConnection;
				connection.sendPacket(new PacketPlayOutPlayerInfo(net.minecraft.server.v1_10_R1.PacketPlayOutPlayerInfo.
	    				EnumPlayerInfoAction.REMOVE_PLAYER, npc));
				connection.sendPacket(new PacketPlayOutEntityDestroy(new int[] {npc.getId()}));
				entities.remove(uuid);
				canSee.remove(uuid);
			}
		}

		// A player who leaves takes the client that had the fake player; a rejoin gets a new one.
		@EventHandler
		public void onQuit(PlayerQuitEvent e)
		{
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			canSee.remove(uuid);
			lastHit.remove(uuid);
			lastHitEntity.remove(uuid);
			lastFront.remove(uuid);
			onFront.remove(uuid);
		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e)
		{
			// An already cancelled packet event is ignored, so it neither spawns nor counts.
			if(e.isCancelled())
				return;
			
			
			Player p = e.getPlayer();
			
			// Players with this permission are skipped entirely and never get a bait NPC.
			if(p.hasPermission("pelrinex.bypass.KillauraEntity"))
				return;
			
			
			UUID uuid = p.getUniqueId();
			
			// Once a player has an NPC entry, the spawn branch never runs for them again. The
			// first hit that reaches this listener only spawns the bait and is never counted as a
			// violation.
			if(entities.containsKey(uuid))
			{
				EntityPlayer npc = entities.get(uuid);
				
				// Only a hit whose packet entity ID matches this player's own bait NPC counts
				// toward the violation level. Hits on anything else fall through to the lastHit
				// bookkeeping below.
				if(npc != null && e.getEntityID() == npc.getId())
				{
					// vl is the per-player counter kept by Check. It starts at 1 on the first
					// counted hit and grows by one on each later one.
					if(vl.containsKey(uuid))
						vl.put(uuid, vl.get(uuid) + 1L);
					else
						vl.put(uuid, 1L);
					
					
					Log(p, vl.get(uuid));
					Logger.Log(p, "KillauraEntity", "Attacked the NPC", vl.get(uuid));
					// Cancelling keeps the hit on an entity that exists only on this client from
					// being processed any further.
					e.setCancelled(true);
					
					lastHitEntity.put(uuid, System.currentTimeMillis());
					
					PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
		    		Bukkit.getPluginManager().callEvent(
							new PlayerCheatEvent(p,CheatType.KillauraEntity));
				}
			}
			else if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR)
			{
				// First hit: spawn a bait NPC above the player, visible only to that player
				MinecraftServer nmsServer = ((CraftServer) Bukkit.getServer()).getServer();
				WorldServer nmsWorld = ((CraftWorld)p.getWorld()).getHandle();
				// A UUID string is 36 characters, so substring(30) leaves its last 6 characters as
				// the NPC name, for example "1a2b3c".
				GameProfile profile = new GameProfile(UUID.randomUUID(), UUID.randomUUID().toString().substring(30));

				// Skins are applied only when enabled and the server is not in offline mode.
				// Otherwise the NPC keeps the default look for its profile.
				if(KillauraEntity.this.skin_enable && !Core.getInstance().offline_mode) {
					int size = KillauraEntity.this.skin_names.size();
					Random random = new Random();
					// nextInt(size) is already in [0, size), so the modulo by 2*size leaves it
					// unchanged. With 3 names, a draw of 2 gives 2 % 6 = 2. nextInt throws when
					// skin_names is empty, so the list must hold at least one name when skins are
					// enabled.
					int s = random.nextInt(size) % (size - 0 + size) + 0;
					// The texture value and signature are read from the cache under "<name>.value"
					// and "<name>.signature" for the same drawn name.
					profile.getProperties().put("textures", new Property("textures", Core.getInstance().cache.getString(KillauraEntity.this.skin_names.get(s) + ".value"), Core.getInstance().cache.getString(KillauraEntity.this.skin_names.get(s) + ".signature")));
				}
				EntityPlayer npc = new EntityPlayer(nmsServer, nmsWorld, profile, new PlayerInteractManager(nmsWorld));
				
				// The bait sits 8 blocks straight above the player and copies the player's yaw and
				// pitch.
				npc.setLocation(p.getLocation().getX(),
						p.getLocation().getY() + 8,
						p.getLocation().getZ(),
						p.getLocation().getYaw(),
						p.getLocation().getPitch());
				
				if(KillauraEntity.this.invisible)
					npc.setInvisible(true);
				
				PlayerConnection connection = ((CraftPlayer) p).getHandle().playerConnection;
				// The player-info ADD_PLAYER packet goes before the named-entity spawn because the
				// client needs the profile before it can show a player entity with that UUID. The
				// optional REMOVE_PLAYER afterwards drops the NPC from the tab list while the
				// spawned entity stays.
				connection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[]{npc}));
				connection.sendPacket(new PacketPlayOutNamedEntitySpawn(npc));
				
				if(!KillauraEntity.this.tab)
					connection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new EntityPlayer[]{npc}));
				// Equipment is only sent when the NPC is visible. An invisible NPC gets no armor
				// or sword packets.
				if(!KillauraEntity.this.invisible)
					setArmor(npc, connection);
				// These entries give the player's NPC, a canSee of false and the spawn time as the
				// starting state.
				// canSee first: the timers unbox it as soon as entities holds the entry.
				canSee.put(uuid, false);
				entities.put(uuid, npc);
				lastFront.put(uuid, System.currentTimeMillis());
			}

			
			Entity entity = Entities.getEntity(e.getEntityID());
			
			// A packet whose entity ID Entities cannot resolve leaves lastHit untouched.
			if(entity == null)
				return;

            // Player targets update lastHit only when Bukkit_PelriNex.hasData is true for them,
            // while every other entity type always updates it.
            if (entity.getType().equals(EntityType.PLAYER)) {
				if (Bukkit_PelriNex.hasData(((Player) entity).getUniqueId())) {
					lastHit.put(uuid, System.currentTimeMillis());
				}
			} else {
				lastHit.put(uuid, System.currentTimeMillis());
			}
		}

		/**
		 * Gives the NPC a random helmet, chestplate, leggings, boots and sword. Equipment packets
		 * go only to this one connection, so no other player sees these items. Each slot draws
		 * nextInt(5), a value from 0 to 4.
		 */
		private void setArmor(EntityPlayer npc, PlayerConnection connection) {
			long seed1 = System.nanoTime();
			Random r1 = new Random(seed1);
			int i1 = r1.nextInt(5);
			if (i1 == 0) {
				ItemStack bs = new ItemStack(Material.LEATHER_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}else if(i1 == 1){
				ItemStack bs = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}else if(i1 == 2){
				ItemStack bs = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}else if(i1 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}else if(i1 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.HEAD, nmsItem));
			}
			long seed2 = System.nanoTime();
			Random r2 = new Random(seed2);
			int i2 = r2.nextInt(5);
			if (i2 == 0) {
				ItemStack bs = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}else if(i2 == 1){
				ItemStack bs = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}else if(i2 == 2){
				ItemStack bs = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}else if(i2 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}else if(i2 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.CHEST, nmsItem));
			}
			long seed3 = System.nanoTime();
			Random r3 = new Random(seed3);
			int i3 = r3.nextInt(5);
			if (i3 == 0) {
				ItemStack bs = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}else if(i3 == 1){
				ItemStack bs = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}else if(i3 == 2){
				ItemStack bs = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}else if(i3 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}else if(i3 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.LEGS, nmsItem));
			}
			long seed4 = System.nanoTime();
			Random r4 = new Random(seed4);
			int i4 = r4.nextInt(5);
			if (i4 == 0) {
				ItemStack bs = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}else if(i4 == 1){
				ItemStack bs = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}else if(i4 == 2){
				ItemStack bs = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}else if(i4 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}else if(i4 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.FEET, nmsItem));
			}
			long seed5 = System.nanoTime();
			Random r5 = new Random(seed5);
			int i5 = r5.nextInt(5);
			if (i5 == 0) {
				ItemStack bs = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}else if(i5 == 1){
				ItemStack bs = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}else if(i5 == 2){
				ItemStack bs = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}else if(i5 == 3){
				ItemStack bs = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}else if(i5 == 4){
				ItemStack bs = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_10_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(bs);
				connection.sendPacket(new PacketPlayOutEntityEquipment(npc.getId(), EnumItemSlot.MAINHAND, nmsItem));
			}
		}

		/**
		 * Runs the configured commands for the reached violation level. For vl 3 the key is
		 * "KillauraEntity.action.3". The key may hold a list of commands or a single string, and
		 * %player% is replaced with the player's name.
		 */
		public void Log(Player p, long vl) {
			String checkname = "KillauraEntity";
			
			
			// runTask moves command dispatch onto the main server thread, which Bukkit command
			// dispatch requires.
			new BukkitRunnable()
			{
				@Override
				public void run()
				{
					if(Core.getInstance().check.contains(checkname + ".action." + vl))
					{
						
						if(!Core.getInstance().check.isString(checkname + ".action." + vl))
						{
							for(String string : Core.getInstance().check.getStringList(checkname + ".action." + vl))
							{
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
							}
						}
						else
						{
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
									Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}
					
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

    // Fake player NPCs for 1.11 servers, spawned above each player; attacking one flags the attacker.
    /**
     * This keeps one fake player entity per online player, keyed by that player's UUID, and sends
     * it only to that player's connection. Several timers on the main thread move it, animate it,
     * hide it and replace it.
     */
    public class Entity1_11_R1 implements Listener {
        /**
         * onFront and lastFront hold millisecond timestamps that control when the entity is put in
         * front of the player.
         */
        private ConcurrentHashMap<UUID, Long> onFront, lastFront;
        private ConcurrentHashMap<UUID, Boolean> canSee;
        private ConcurrentHashMap<UUID, net.minecraft.server.v1_11_R1.EntityPlayer> entities;
        /**
         * lastHit and lastHitEntity hold millisecond timestamps. They are compared with time and
         * with 1500 ms to choose where the entity is placed.
         */
        private ConcurrentHashMap<UUID, Long> lastHit;
        private ConcurrentHashMap<UUID, Long> lastHitEntity;

        public Entity1_11_R1(final Bukkit_PelriNex instance) {
            this.onFront = new ConcurrentHashMap<>();
            this.lastFront = new ConcurrentHashMap<>();

            this.canSee = new ConcurrentHashMap<>();

            this.entities = new ConcurrentHashMap<>();

            this.lastHit = new ConcurrentHashMap<>();
            this.lastHitEntity = new ConcurrentHashMap<>();

            instance.getServer().getPluginManager().registerEvents(this, instance);

            // This task runs every 20 ticks, which is once a second. It turns the entity using the
            // player's own yaw and pitch.
            instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        UUID uuid = p.getUniqueId();

                        if (entities.containsKey(uuid)) {
                            net.minecraft.server.v1_11_R1.EntityPlayer npc = entities.get(uuid);

                            net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;

                            byte yaw = (byte) (p.getLocation().getYaw() * 256.0F / 360.0F);
                            byte pitch = (byte) (p.getLocation().getPitch() * 256.0F / 360.0F);

                            connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
                        }
                    }
                }
            }, 20L, 20L);

            // This task runs every 4 ticks, which is 0.2 s.
            instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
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

            instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        UUID uuid = p.getUniqueId();

                        if (entities.containsKey(uuid) && lastHit.containsKey(uuid)) {
                            if (System.currentTimeMillis() - lastHit.get(uuid) < time) {
                                net.minecraft.server.v1_11_R1.EntityPlayer npc = entities.get(uuid);
                                net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer)p).getHandle().playerConnection;

                                connection.sendPacket(new net.minecraft.server.v1_11_R1.PacketPlayOutEntityStatus(npc, (byte) 2));
                            }
                        }
                    }
                }
            }, 20L, 20L);

            // This positioning task runs every 2 ticks, which is 0.1 s at 20 ticks per second.
            instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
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
            instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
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
            instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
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

        /**
         * Spawns the fake player when switching to SURVIVAL or ADVENTURE when none exists yet,
         * and removes it when switching to CREATIVE or SPECTATOR. Any other change, such as
         * SURVIVAL or ADVENTURE with one already present, does nothing.
         */
        @EventHandler
        public void onGameModeChange(final PlayerGameModeChangeEvent e) {
            final Player p = e.getPlayer();
            final UUID uuid = p.getUniqueId();
            if (!((e.getNewGameMode().equals(GameMode.SURVIVAL) || e.getNewGameMode().equals(GameMode.ADVENTURE)) && !this.entities.containsKey(uuid))) {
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
                if(invisible){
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

        // A player who leaves takes the client that had the fake player; a rejoin gets a new one.
        @EventHandler
        public void onQuit(PlayerQuitEvent e) {
            UUID uuid = e.getPlayer().getUniqueId();
            entities.remove(uuid);
            canSee.remove(uuid);
            lastHit.remove(uuid);
            lastHitEntity.remove(uuid);
            lastFront.remove(uuid);
            onFront.remove(uuid);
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
            else if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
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
                // canSee first: the timers unbox it as soon as entities holds the entry.
                this.canSee.put(uuid, false);
                this.entities.put(uuid, npc);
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

        /**
         * Sends this connection one equipment packet per slot, in the order head, chest, legs,
         * feet and main hand. Each piece is drawn independently. The packets change only what this
         * client is told about entity npc; the server-side entity's equipment is not touched.
         */
        private void setArmor(net.minecraft.server.v1_11_R1.EntityPlayer npc, net.minecraft.server.v1_11_R1.PlayerConnection con)
        {
            // Each slot gets a fresh generator seeded from the current nanoTime. Two calls made
            // within the same nanosecond would get the same seed and draw the same value.
            long helmetSeed = System.nanoTime();
            Random rand2 = new Random(helmetSeed);
            // nextInt(5) returns 0 to 4. In that order the values select leather, iron, chainmail,
            // gold and diamond.
            int value2 = rand2.nextInt(5);
            if(value2==0)
            {
                ItemStack stack = new ItemStack(Material.LEATHER_HELMET);
                // The class names are written out in full because the imports bind EntityPlayer,
                // EnumItemSlot, PacketPlayOutEntityEquipment and CraftItemStack to v1_10_R1.
                // Mixing the two versions' types would not compile.
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                // npc.getId() is the entity id the client already knows. The packet only has an
                // effect if con's client has been told about an entity with that id.
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nmsItem);
                con.sendPacket(packet);
            }
            else if(value2==1)
            {
                ItemStack stack = new ItemStack(Material.IRON_HELMET);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nmsItem);
                con.sendPacket(packet);
            }
            else if(value2==2)
            {
                ItemStack stack = new ItemStack(Material.CHAINMAIL_HELMET);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nmsItem);
                con.sendPacket(packet);
            }
            else if(value2==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_HELMET);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nmsItem);
                con.sendPacket(packet);
            }
            else if(value2==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_HELMET);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.HEAD, nmsItem);
                con.sendPacket(packet);
            }
            long chestplateSeed = System.nanoTime();
            Random rand3 = new Random(chestplateSeed);
            // Drawn the same way as the helmet: 0 to 4 select leather, iron, chainmail, gold and
            // diamond chestplates.
            int value3 = rand3.nextInt(5);
            if(value3==0)
            {
                ItemStack stack = new ItemStack(Material.LEATHER_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nmsItem);
                con.sendPacket(packet);
            }
            else if(value3==1)
            {
                ItemStack stack = new ItemStack(Material.IRON_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nmsItem);
                con.sendPacket(packet);
            }
            else if(value3==2)
            {
                ItemStack stack = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nmsItem);
                con.sendPacket(packet);
            }
            else if(value3==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nmsItem);
                con.sendPacket(packet);
            }
            else if(value3==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_CHESTPLATE);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.CHEST, nmsItem);
                con.sendPacket(packet);
            }

            long leggingsSeed = System.nanoTime();
            Random rand4 = new Random(leggingsSeed);
            // Drawn the same way: 0 to 4 select leather, iron, chainmail, gold and diamond leggings.
            int value4 = rand4.nextInt(5);
            if(value4==0)
            {
                ItemStack stack = new ItemStack(Material.LEATHER_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nmsItem);
                con.sendPacket(packet);
            }
            else if(value4==1)
            {
                ItemStack stack = new ItemStack(Material.IRON_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nmsItem);
                con.sendPacket(packet);
            }
            else if(value4==2)
            {
                ItemStack stack = new ItemStack(Material.CHAINMAIL_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nmsItem);
                con.sendPacket(packet);
            }
            else if(value4==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nmsItem);
                con.sendPacket(packet);
            }
            else if(value4==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_LEGGINGS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.LEGS, nmsItem);
                con.sendPacket(packet);
            }

            long bootsSeed = System.nanoTime();
            Random rand5 = new Random(bootsSeed);
            // Drawn the same way: 0 to 4 select leather, iron, chainmail, gold and diamond boots.
            int value5 = rand5.nextInt(5);
            if(value5==0)
            {
                ItemStack stack = new ItemStack(Material.LEATHER_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nmsItem);
                con.sendPacket(packet);
            }
            else if(value5==1)
            {
                ItemStack stack = new ItemStack(Material.IRON_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nmsItem);
                con.sendPacket(packet);
            }
            else if(value5==2)
            {
                ItemStack stack = new ItemStack(Material.CHAINMAIL_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nmsItem);
                con.sendPacket(packet);
            }
            else if(value5==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nmsItem);
                con.sendPacket(packet);
            }
            else if(value5==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_BOOTS);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.FEET, nmsItem);
                con.sendPacket(packet);
            }

            long swordSeed = System.nanoTime();
            Random rand6 = new Random(swordSeed);
            // Drawn the same way: 0 to 4 select wooden, stone, iron, gold and diamond swords for the
            // main hand.
            int value6 = rand6.nextInt(5);
            if(value6==0)
            {
                ItemStack stack = new ItemStack(Material.WOOD_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nmsItem);
                con.sendPacket(packet);
            }
            else if(value6==1)
            {
                ItemStack stack = new ItemStack(Material.STONE_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nmsItem);
                con.sendPacket(packet);
            }
            else if(value6==2)
            {
                ItemStack stack = new ItemStack(Material.IRON_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nmsItem);
                con.sendPacket(packet);
            }
            else if(value6==3)
            {
                ItemStack stack = new ItemStack(Material.GOLD_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nmsItem);
                con.sendPacket(packet);
            }
            else if(value6==4)
            {
                ItemStack stack = new ItemStack(Material.DIAMOND_SWORD);
                net.minecraft.server.v1_11_R1.ItemStack nmsItem = org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack.asNMSCopy(stack);
                net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment packet = new net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_11_R1.EnumItemSlot.MAINHAND, nmsItem);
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

	// Keeps a fake player above each player; hitting it counts as a killaura violation.
	/**
	 * Every map is keyed by the watching player's UUID; entities holds that player's current fake
	 * entity, and canSee records whether the client has it spawned visible.
	 *
	 * Calls v1_12_R1 server internals directly, so this class works only on a server that has
	 * those classes.
	 */
	public class Entity1_12_R1 implements Listener {
		/**
		 * Per-player state keyed by UUID. Attacks are handled on the packet thread and the timers
		 * on the main thread, so these are concurrent maps.
		 */
		private ConcurrentHashMap<UUID, Long> onFront = new ConcurrentHashMap<UUID, Long>();
		/**
		 * All maps are keyed by the UUID of the watched player, not the fake entity.
		 */
		private ConcurrentHashMap<UUID, Long> lastFront = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Boolean> canSee = new ConcurrentHashMap<UUID, Boolean>();
		private ConcurrentHashMap<UUID, net.minecraft.server.v1_12_R1.EntityPlayer> entities = new ConcurrentHashMap<UUID, net.minecraft.server.v1_12_R1.EntityPlayer>();
		private ConcurrentHashMap<UUID, Long> lastHit = new ConcurrentHashMap<UUID, Long>();
		private ConcurrentHashMap<UUID, Long> lastHitEntity = new ConcurrentHashMap<UUID, Long>();

		public Entity1_12_R1(Bukkit_PelriNex instance) {
			instance.getServer().getPluginManager().registerEvents(this, instance);

			// Every 20 ticks (one second), turns the fake entity's head to the player's current
			// yaw and pitch.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {

							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;

							byte yaw = ((byte) (int) (p.getLocation().getYaw() * 256.0F / 360.0F));
							byte pitch = ((byte) (int) (p.getLocation().getPitch() * 256.0F / 360.0F));

							net.minecraft.server.v1_12_R1.PacketPlayOutEntity.PacketPlayOutEntityLook lookPacket = new net.minecraft.server.v1_12_R1.PacketPlayOutEntity.PacketPlayOutEntityLook(
									npc.getId(), yaw, pitch, true);

							connection.sendPacket(lookPacket);

						}
					}
				}
			}, 20, 20);

			// Every 4 ticks, while the player hit within the last time milliseconds, sends
			// animation 0, which clients show as an arm swing.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)
								&& lastHit.containsKey(uuid)
								&& (System.currentTimeMillis() - lastHit
										.get(uuid)) < time) {

							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;

							net.minecraft.server.v1_12_R1.PacketPlayOutAnimation animation = new net.minecraft.server.v1_12_R1.PacketPlayOutAnimation(
									npc, 0);

							connection.sendPacket(animation);

						}
					}
				}
			}, 4, 4);

			// Every 20 ticks in the same hit window, sends entity status 2, which clients play as
			// the hurt effect.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)
								&& lastHit.containsKey(uuid)
								&& (System.currentTimeMillis() - lastHit
										.get(uuid)) < time) {

							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;

							net.minecraft.server.v1_12_R1.PacketPlayOutEntityStatus damage = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityStatus(
									npc, (byte) 2);

							connection.sendPacket(damage);

						}
					}
				}
			}, 20, 20);

			// Every 2 ticks, places the fake entity for each living player and sends it to that
			// player only.
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.isDead()) 
							continue;

						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
									.getHandle().playerConnection;

							// With no recent hit (or none yet), the entity is parked 8 blocks
							// above the player.
							if (lastHit.containsKey(uuid)) {
								if (System.currentTimeMillis()
										- lastHit.get(uuid) < time) {
									// The entity was itself hit within 1500 ms, so it stays within
									// 3 blocks around the player rather than behind.
									if (lastHitEntity.containsKey(uuid)
											&& System.currentTimeMillis()
													- lastHitEntity.get(uuid) < 1500) {
										Location loc = Utilities.getUtils()
												.getAroundPos(p, 180, 3.0);

										npc.setLocation(loc.getX(),
												loc.getY(), loc.getZ(),
												loc.getYaw(), loc.getPitch());
										// Only the first visible tick after being hidden sends a
										// full respawn; later ticks send a teleport.
										if (invisible) {
											npc.setInvisible(false);
													if (canSee.get(uuid)) {
											net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
													npc);
											connection.sendPacket(tele);
										} else {
											// A client picks up a changed invisible flag only with
											// a fresh spawn, so the entity is destroyed and
											// spawned again.
											net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
													npc);
											connection.sendPacket(info);
											net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy destroy = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
													new int[] { npc.getId() });
											connection.sendPacket(destroy);
											// ADD_PLAYER has to come before the spawn packet,
											// because the client takes the spawned player's
											// profile from its player list.
											info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
													npc);
											connection.sendPacket(info);
											net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn spawn = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(
													npc);
											connection.sendPacket(spawn);
											// Taken off the player list right after spawning, so
											// it stays in the world but not in the tab list; with
											// tab set it stays listed.
											if (!tab) {
												info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
														npc);
												connection.sendPacket(info);
											}
											setArmor(npc, connection);
										}
											canSee.put(uuid, true);
										}
										else {
												net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
															npc);
												connection.sendPacket(tele);
										}
									} else {

										// Normally 3.5 blocks behind the player; if that lands
										// under 2 blocks away, it is pushed 2 blocks on both X and
										// Z.
										Location loc = Utilities.getUtils()
												.getBlockBehindOfEntity(p, 3.5);
										if (loc.distance(p.getLocation()) < 2) {
											loc.add(2, 0, 2);
										}
										// At most once every 10 seconds, and only once lastFront
										// has an entry, the entity is moved 3 blocks above the
										// spot just in front of the player.
										if (lastFront.containsKey(uuid)
												&& System.currentTimeMillis()
														- lastFront
																.get(uuid) > 10000) {
											lastFront.put(uuid, System
													.currentTimeMillis());
											Location front = Utilities
													.getUtils()
													.getBlockFrontOfEntity(p,
															0.2);
											loc.setX(front.getX());
											loc.setY(front.getY() + 3);
											loc.setZ(front.getZ());
											onFront.put(uuid,
													System.currentTimeMillis());

										}
										// The in-front spot is kept for 1000 ms from when it
										// began.
										if (onFront.containsKey(uuid)
												&& System.currentTimeMillis()
														- onFront.get(uuid) < 1000) {
											Location front = Utilities
													.getUtils()
													.getBlockFrontOfEntity(p,
															0.2);
											loc.setX(front.getX());
											loc.setY(front.getY());
											loc.setZ(front.getZ());
											loc.setY(loc.getY() + 3);
										}
										// Jitters each axis by 0 to 1.5 blocks, so the spot moves
										// on every tick.
										loc.add(Math.random() * 1.5, Math.random() * 1.5, Math.random() * 1.5);
										npc.setLocation(loc.getX(),
												loc.getY(), loc.getZ(),
												loc.getYaw(), loc.getPitch());

										if (invisible) {
											npc.setInvisible(false);
											if (canSee.get(uuid)) {
												net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
														npc);
												connection.sendPacket(tele);
											} else {
												net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
														npc);
												connection.sendPacket(info);
												net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy destroy = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
														new int[] { npc.getId() });
												connection.sendPacket(destroy);
												info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
														npc);
												connection.sendPacket(info);
												net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn spawn = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(
														npc);
												connection.sendPacket(spawn);
												if (!tab) {
													info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
															net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
															npc);
													connection.sendPacket(info);
												}
												setArmor(npc, connection);
											}
											canSee.put(uuid, true);
										} else {
												net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
														npc);
												connection.sendPacket(tele);
										}
									}
								} else {
									npc.setLocation(p.getLocation().getX(),
											p.getLocation().getY() + 8,
											p.getLocation().getZ(),
											p.getLocation().getYaw(),
											p.getLocation().getPitch());
									// Going hidden: it is respawned only if the client has it
									// visible, and canSee is cleared afterwards.
									if (invisible) {
										npc.setInvisible(true);
										if (canSee.get(uuid)) {
											net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
													npc);
											connection.sendPacket(info);
											net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy destroy = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
													new int[] { npc.getId() });
											connection.sendPacket(destroy);
											info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
													npc);
											connection.sendPacket(info);
											net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn spawn = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(
													npc);
											connection.sendPacket(spawn);
											if (!tab) {
												info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
														net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
														npc);
												connection.sendPacket(info);
											}
										} else {
											net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
													npc);
											connection.sendPacket(tele);
										}
										canSee.put(uuid, false);
									} else {
										net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
												npc);
										connection.sendPacket(tele);
									}
								}
							} else {
								npc.setLocation(p.getLocation().getX(),
										p.getLocation().getY() + 8, p
												.getLocation().getZ(), p
												.getLocation().getYaw(), p
												.getLocation().getPitch());
								if (invisible) {
									npc.setInvisible(true);
									if (canSee.get(uuid)) {
										net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
												net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
												npc);
										connection.sendPacket(info);

										net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy destroy = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
												new int[] { npc.getId() });
										connection.sendPacket(destroy);
										info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
												net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
												npc);
										connection.sendPacket(info);
										net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn spawn = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(
												npc);
										connection.sendPacket(spawn);
										if (!tab) {
											info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
													net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
													npc);
											connection.sendPacket(info);
										}
									} else {
										net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
												npc);
										connection.sendPacket(tele);
									}
									canSee.put(uuid, false);
								} else {
									net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport tele = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
											npc);
									connection.sendPacket(tele);
								}
							}
						}
					}

				}
			}, 2, 2);
			/*
			 * PING
			 */
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					// Every 40 ticks, sets a new random ping on each fake entity and resets its
					// air ticks to 0.
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							entities.get(uuid).ping = Utilities.getUtils().getRandomPing();
							entities.get(uuid).setAirTicks(0);
						}
					}
				}
			}, 40, 40);
			/*
			 * RESET NPC
			 */
			instance.getServer().getScheduler().runTaskTimer(instance, new Runnable() {

				// Every respawn * 20 ticks, which is respawn seconds (respawn 30 gives 600 ticks),
				// replaces each fake entity with a new one.
				@Override
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if (entities.containsKey(uuid)) {
							net.minecraft.server.v1_12_R1.EntityPlayer npc = entities.get(uuid);
							net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle().playerConnection;

							net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER,
									npc);
							connection.sendPacket(info);
							net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy destroy = new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() });
							connection.sendPacket(destroy);

							// The old entity is dropped from the client and from both maps before
							// the new one is made, so at no time are two fake entities kept for
							// one player.
							entities.remove(uuid);
							canSee.remove(uuid);

							net.minecraft.server.v1_12_R1.MinecraftServer nmsServer = ((org.bukkit.craftbukkit.v1_12_R1.CraftServer) Bukkit.getServer()).getServer();
							net.minecraft.server.v1_12_R1.WorldServer world = ((org.bukkit.craftbukkit.v1_12_R1.CraftWorld) p.getWorld()).getHandle();
							// Fresh random UUID each time; the name is the last 6 characters of
							// another UUID's 36-character string.
							GameProfile profile = new GameProfile(UUID.randomUUID(),
									UUID.randomUUID().toString().substring(30));
							
							// skin_names must hold at least one name, because nextInt(0) throws;
							// the value and signature are read from the cache under name +
							// ".value" and name + ".signature".
							if (skin_enable && !Core.getInstance().offline_mode) {
								int size = skin_names.size();
								Random random = new Random();
								// The modulo never changes the result: nextInt(size) is already
								// below 2 * size, so for size 3 the index stays 0 to 2.
								int s = random.nextInt(size) % (size - 0 + size) + 0;
								profile.getProperties()
										.put("textures",
												new Property("textures",
														Core.getInstance().cache.getString(skin_names.get(s) + ".value"),
														Core.getInstance().cache.getString(skin_names.get(s) + ".signature")));
							}
							

							net.minecraft.server.v1_12_R1.EntityPlayer npc1 = new net.minecraft.server.v1_12_R1.EntityPlayer(nmsServer, world, profile,
									new net.minecraft.server.v1_12_R1.PlayerInteractManager(world));

							// A new entity starts hidden 8 blocks above the player, matching the
							// idle state of the placement task.
							npc1.setLocation(p.getLocation().getX(), p.getLocation().getY() + 8,
									p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
							if (invisible)
								npc1.setInvisible(true);
							connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p).getHandle().playerConnection;
							info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER,
									npc1);
							connection.sendPacket(info);

							net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn spawn = new net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn(npc1);
							connection.sendPacket(spawn);
							if (!tab) {
								info = new net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo(
										net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, npc1);
								connection.sendPacket(info);
							}

							// Armor is sent only when the entity is spawned visible; with
							// invisible set, the placement task sends it when the entity is first
							// shown.
							if (!invisible)
								setArmor(npc1, connection);

							entities.put(uuid, npc1);
							// canSee is false so that the next visible tick does a full respawn
							// instead of a plain teleport.
							canSee.put(uuid, false);
						}
					}
				}

			}, respawn * 20, respawn * 20);
		}

		@EventHandler
		public void onGameModeChange(PlayerGameModeChangeEvent e) {
			Player p = e.getPlayer();
			UUID uuid = p.getUniqueId();
			// Survival or adventure spawns an entity only if the player has none yet.
			if((e.getNewGameMode().equals(GameMode.SURVIVAL) || e.getNewGameMode().equals(GameMode.ADVENTURE)) && !entities.containsKey(uuid)) {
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

		// A player who leaves takes the client that had the fake player; a rejoin gets a new one.
		@EventHandler
		public void onQuit(PlayerQuitEvent e) {
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			canSee.remove(uuid);
			lastHit.remove(uuid);
			lastHitEntity.remove(uuid);
			lastFront.remove(uuid);
			onFront.remove(uuid);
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
			} else if(p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
				// A player outside creative and spectator who sends a use-entity packet without a
				// tracked entity gets one spawned here; that packet is never counted as a violation.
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
				
				// canSee first: the timers unbox it as soon as entities holds the entry.
				canSee.put(uuid, false);
				entities.put(uuid, npc);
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

		// Shows the fake player to this connection with a random armour piece per slot and a random sword.
		private void setArmor(net.minecraft.server.v1_12_R1.EntityPlayer npc, net.minecraft.server.v1_12_R1.PlayerConnection con) {
			// Each slot builds its own Random from System.nanoTime(), so the five picks are made
			// independently.
			long seed = System.nanoTime();
			Random rand = new Random(seed);
			// nextInt(5) returns 0 to 4, so exactly one branch below runs and the head slot is
			// always sent.
			int sel = rand.nextInt(5);
			if(sel == 0) {
				ItemStack helm = new ItemStack(Material.LEATHER_HELMET);
				// The packet takes a server-side ItemStack, so the Bukkit stack is converted
				// first.
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				// Sent only on this connection, so only this client sees the equipment and other
				// players see nothing.
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			} else if(sel == 1) {
				ItemStack helm = new ItemStack(Material.IRON_HELMET);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			} else if(sel == 2) {
				ItemStack helm = new ItemStack(Material.CHAINMAIL_HELMET);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			} else if(sel == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_HELMET);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			} else if(sel == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_HELMET);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.HEAD, nhelm));
			}
			// Chest slot uses the same 0 to 4 pick and tier order as the helmet: leather, iron,
			// chainmail, gold, diamond.
			long seed2 = System.nanoTime();
			Random rand1 = new Random(seed2);
			int sel1 = rand1.nextInt(5);
			if(sel1 == 0) {
				ItemStack helm = new ItemStack(Material.LEATHER_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			} else if(sel1 == 1) {
				ItemStack helm = new ItemStack(Material.IRON_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			} else if(sel1 == 2) {
				ItemStack helm = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			} else if(sel1 == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			} else if(sel1 == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_CHESTPLATE);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.CHEST, nhelm));
			}
			// Legs slot, same pick and tier order.
			long seed3 = System.nanoTime();
			Random rand2 = new Random(seed3);
			int sel2 = rand2.nextInt(5);
			if(sel2 == 0) {
				ItemStack helm = new ItemStack(Material.LEATHER_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			} else if(sel2 == 1) {
				ItemStack helm = new ItemStack(Material.IRON_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			} else if(sel2 == 2) {
				ItemStack helm = new ItemStack(Material.CHAINMAIL_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			} else if(sel2 == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			} else if(sel2 == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_LEGGINGS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.LEGS, nhelm));
			}
			// Boots slot, same pick and tier order.
			long seed4 = System.nanoTime();
			Random rand3 = new Random(seed4);
			int sel3 = rand3.nextInt(5);
			if(sel3 == 0) {
				ItemStack helm = new ItemStack(Material.LEATHER_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			} else if(sel3 == 1) {
				ItemStack helm = new ItemStack(Material.IRON_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			} else if(sel3 == 2) {
				ItemStack helm = new ItemStack(Material.CHAINMAIL_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			} else if(sel3 == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			} else if(sel3 == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_BOOTS);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.FEET, nhelm));
			}
			// Main hand gets one of five swords, from wood (0) to diamond (4), in the same way.
			long seed5 = System.nanoTime();
			Random rand4 = new Random(seed5);
			int sel4 = rand4.nextInt(5);
			if(sel4 == 0) {
				ItemStack helm = new ItemStack(Material.WOOD_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			} else if(sel4 == 1) {
				ItemStack helm = new ItemStack(Material.STONE_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			} else if(sel4 == 2) {
				ItemStack helm = new ItemStack(Material.IRON_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			} else if(sel4 == 3) {
				ItemStack helm = new ItemStack(Material.GOLD_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			} else if(sel4 == 4) {
				ItemStack helm = new ItemStack(Material.DIAMOND_SWORD);
				net.minecraft.server.v1_12_R1.ItemStack nhelm = org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack.asNMSCopy(helm);
				con.sendPacket(new net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment(npc.getId(), net.minecraft.server.v1_12_R1.EnumItemSlot.MAINHAND, nhelm));
			}
		}

		/**
		 * Runs the console commands configured for this violation level. p and vl are final
		 * because the anonymous task below captures them.
		 */
		public void Log(final Player p, final long vl){
			final String checkname = "KillauraEntity";
			// Scheduled with runTask so the commands are dispatched on the main server thread,
			// where Bukkit expects dispatchCommand to run.
			new BukkitRunnable() {

				@Override
				public void run() {

					// Only an exact match on the level is used. For vl 3 the key is
					// "KillauraEntity.action.3". If that key is absent, nothing is run.
					if(Core.getInstance().check.contains(checkname + ".action."+vl)) {
						// A single string value runs one command. Any other value is read as a
						// string list, and each entry runs in order.
						if(!(Core.getInstance().check.isString(checkname + ".action."+vl))) {
							for(String string : Core.getInstance().check.getStringList(checkname + ".action."+vl)) {
								// Commands run as the console, with every %player% replaced by the
								// player's name.
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
							}
						} else {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action."+vl).replace("%player%", p.getName()));
						}
					}
					// Stops this task once the commands have been dispatched.
					this.cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

    // Keeps an invisible armor stand near attacking players on 1.8 R1 servers and counts hits on it.
    public class FrontEntity1_8_R1 implements Listener {
        /**
         * Attacks counted since the last evaluation. Checked and cleared once the count has
         * reached 10.
         */
        private HashMap<UUID, Integer> hits = new HashMap<UUID, Integer>();
        /**
         * Attacks that targeted this player's own armor stand. Only the cleanup task and a quit
         * clear it, so the count carries over between evaluations while the stand lives.
         */
        private HashMap<UUID, Integer> entityHit = new HashMap<UUID, Integer>();
        /**
         * Half the player-to-target distance when the stand was spawned. The stand is kept this
         * far in front of the player.
         */
        private HashMap<UUID, Double> distance = new HashMap<UUID, Double>();
        /**
         * Time of the last counted attack in milliseconds. It is removed only when the player
         * leaves, so it outlives the stand.
         */
        private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
        /**
         * The stand shown to each player. With no entry, the next counted attack spawns a new one.
         */
        private HashMap<UUID, net.minecraft.server.v1_8_R1.EntityArmorStand> entities = new HashMap<UUID, net.minecraft.server.v1_8_R1.EntityArmorStand>();

        public FrontEntity1_8_R1(Bukkit_PelriNex instance) {
            // With frontentity off, neither the task nor the listener is set up, so this class
            // does nothing.
            if (Config.instance.check.killauraentity.frontentity) {
                // First runs after 2 ticks and then every 2 ticks, off the main thread.
                instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                    @Override
                    public void run() {
                        // Locks this listener, as onDamage does on the packet thread.
                        synchronized (FrontEntity1_8_R1.this) {
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                UUID uuid = p.getUniqueId();
                                // Both entries are put together on spawn and removed together on
                                // cleanup.
                                if (entities.containsKey(uuid) && distance.containsKey(uuid)) {
                                    net.minecraft.server.v1_8_R1.EntityArmorStand npc = entities.get(uuid);
                                    net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;

                                    // Moved on every run so the stand follows the player's facing as
                                    // they turn.
                                    Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
                                    npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                                    connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityTeleport(npc));

                                    // One second with no counted attack ends the round. The stand is
                                    // destroyed on the client and its counters are reset, so the next
                                    // attack spawns a fresh stand.
                                    if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) > 1000L) {
                                        connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutEntityDestroy(new int[]{npc.getId()}));
                                        entities.remove(uuid);
                                        distance.remove(uuid);
                                        hits.remove(uuid);
                                        entityHit.remove(uuid);
                                    }
                                }
                            }
                        }
                    }
                }, 2L, 2L);

                instance.getServer().getPluginManager().registerEvents(this, instance);
            }
        }

        // A player who leaves takes the stand and its counts along.
        @EventHandler
        public synchronized void onQuit(PlayerQuitEvent e) {
            UUID uuid = e.getPlayer().getUniqueId();
            entities.remove(uuid);
            distance.remove(uuid);
            hits.remove(uuid);
            entityHit.remove(uuid);
            lastHit.remove(uuid);
        }

        @EventHandler
        public synchronized void onDamage(PacketUseEntityEvent e) {
            Player p = e.getPlayer();
            // Attacks that return here, or at the two checks below, are not counted and do not
            // refresh lastHit.
            if (p.hasPermission("pelrinex.bypass.KillauraEntity")) {
                return;
            }
            UUID uuid = p.getUniqueId();
            Entity entity = Entities.getEntity(e.getEntityID());
            if (entity == null && !(entities.containsKey(uuid) && e.getEntityID() == entities.get(uuid).getId()))
                return;
            if (entity != null && p.getLocation().distance(entity.getLocation()) < min_distance) {
                return;
            }
            // The first counted attack only spawns the stand; counting starts with the next one.
            if (!entities.containsKey(uuid)) {
                net.minecraft.server.v1_8_R1.World nmsWorld = ((org.bukkit.craftbukkit.v1_8_R1.CraftWorld) p.getWorld()).getHandle();
                // A target 6 blocks away gives a stand distance of 3.
                double dist = (p.getLocation().distance(entity.getLocation()) / 2);
                // Mirrors the target through the player: player x 10 and target x 14 give 6,
                // behind the player. The timer moves the stand to the front on its next run.
                double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
                double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
                double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();
                Location loc = new Location(p.getWorld(), x, y, z);
                net.minecraft.server.v1_8_R1.EntityArmorStand npc = new net.minecraft.server.v1_8_R1.EntityArmorStand(nmsWorld, loc.getX(), loc.getY(), loc.getZ());
                // Sent as a packet to this player only, so no other client is shown the stand.
                npc.setInvisible(true);
                net.minecraft.server.v1_8_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer) p).getHandle().playerConnection;
                connection.sendPacket(new net.minecraft.server.v1_8_R1.PacketPlayOutSpawnEntityLiving(npc));
                entities.put(uuid, npc);
                distance.put(uuid, dist);
            } else {
                if (e.getEntityID() == entities.get(uuid).getId()) {
                    if (entityHit.containsKey(uuid)) {
                        entityHit.put(uuid, entityHit.get(uuid) + 1);
                    } else {
                        entityHit.put(uuid, 1);
                    }
                }
                if (hits.containsKey(uuid)) {
                    // Counting from the attack that spawned the stand, attacks 2 to 11 bring hits
                    // to 10 and attack 12 is evaluated. After that, every 11th attack is
                    // evaluated.
                    if (hits.get(uuid) == 10) {
                        // Flags when fewer than 2 attacks hit the stand; a missing entry counts as
                        // none.
                        if (entityHit.containsKey(uuid) && entityHit.get(uuid) < 2 || !entityHit.containsKey(uuid)) {
                            if (vl.containsKey(uuid)) {
                                vl.put(uuid, vl.get(uuid) + 1L);
                            } else {
                                vl.put(uuid, 1L);
                            }
                            Log(p, vl.get(uuid));
                            Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
                            // Only the attack that triggered the flag is cancelled.
                            e.setCancelled(true);
                            PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
                            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
                        }
                        // Cleared whether or not the player was flagged; entityHit is left as it
                        // is.
                        hits.remove(uuid);
                    } else {
                        hits.put(uuid, hits.get(uuid) + 1);
                    }
                } else {
                    hits.put(uuid, 1);
                }
            }
            // Set for every counted attack, including the one that spawns the stand. This keeps
            // the one-second cleanup from firing while the player keeps attacking.
            lastHit.put(uuid, System.currentTimeMillis());
        }

        /**
         * Runs the configured actions for this violation level on the main thread. The key
         * "KillauraEntity.action.<vl>" may hold one command or a list, and %player% becomes the
         * player's name. With no key for the level, nothing runs.
         */
        public void Log(Player p, long vl) {
            String checkname = "KillauraEntity";
            new BukkitRunnable() {
                public void run() {
                    if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
                        if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
                            for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
                            }
                        } else {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
                        }
                    }
                    this.cancel();
                }
            }.runTask(Core.getInstance());
        }
    }

    // Keeps an invisible armor stand near attacking players on 1.8 R2 servers and counts hits on it.
    public class FrontEntity1_8_R2 implements Listener {
        private HashMap<UUID, Integer> hits = new HashMap<UUID, Integer>();
        /**
         * As in the 1.8 R1 listener, only the cleanup task and a quit clear this, so it carries
         * over between evaluations.
         */
        private HashMap<UUID, Integer> entityHit = new HashMap<UUID, Integer>();
        private HashMap<UUID, Double> distance = new HashMap<UUID, Double>();
        private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
        private HashMap<UUID, net.minecraft.server.v1_8_R2.EntityArmorStand> entities = new HashMap<UUID, net.minecraft.server.v1_8_R2.EntityArmorStand>();

        public FrontEntity1_8_R2(Bukkit_PelriNex instance) {
            // With frontentity off, neither the task nor the listener is set up.
            if (Config.instance.check.killauraentity.frontentity) {
                instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                    @Override
                    public void run() {
                        // Locks this listener, as onDamage does on the packet thread.
                        synchronized (FrontEntity1_8_R2.this) {
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                UUID uuid = p.getUniqueId();

                                if (entities.containsKey(uuid) && distance.containsKey(uuid)) {
                                    net.minecraft.server.v1_8_R2.EntityArmorStand npc = entities.get(uuid);
                                    net.minecraft.server.v1_8_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p).getHandle().playerConnection;

                                    Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
                                    npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                                    connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityTeleport(npc));

                                    // One second with no counted attack destroys the stand and resets
                                    // its counters.
                                    if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) > 1000L) {
                                        connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutEntityDestroy(new int[]{npc.getId()}));
                                        entities.remove(uuid);
                                        distance.remove(uuid);
                                        hits.remove(uuid);
                                        entityHit.remove(uuid);
                                    }
                                }
                            }
                        }
                    }
                }, 2L, 2L);

                instance.getServer().getPluginManager().registerEvents(this, instance);
            }
        }

        // A player who leaves takes the stand and its counts along.
        @EventHandler
        public synchronized void onQuit(PlayerQuitEvent e) {
            UUID uuid = e.getPlayer().getUniqueId();
            entities.remove(uuid);
            distance.remove(uuid);
            hits.remove(uuid);
            entityHit.remove(uuid);
            lastHit.remove(uuid);
        }

        @EventHandler
        public synchronized void onDamage(PacketUseEntityEvent e) {
            Player p = e.getPlayer();
            if (p.hasPermission("pelrinex.bypass.KillauraEntity")) {
                return;
            }
            UUID uuid = p.getUniqueId();
            Entity entity = Entities.getEntity(e.getEntityID());
            if (entity == null && !(entities.containsKey(uuid) && e.getEntityID() == entities.get(uuid).getId()))
                return;
            if (entity != null && p.getLocation().distance(entity.getLocation()) < min_distance) {
                return;
            }
            // The first counted attack only spawns the stand; counting starts with the next one.
            if (!entities.containsKey(uuid)) {
                net.minecraft.server.v1_8_R2.World nmsWorld = ((org.bukkit.craftbukkit.v1_8_R2.CraftWorld) p.getWorld()).getHandle();
                double dist = (p.getLocation().distance(entity.getLocation()) / 2);
                // Mirrors the target through the player, e.g. player x 10 and target x 14 give 6.
                // The timer moves the stand to the front.
                double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
                double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
                double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();
                Location loc = new Location(p.getWorld(), x, y, z);
                net.minecraft.server.v1_8_R2.EntityArmorStand npc = new net.minecraft.server.v1_8_R2.EntityArmorStand(nmsWorld, loc.getX(), loc.getY(), loc.getZ());
                npc.setInvisible(true);
                net.minecraft.server.v1_8_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer) p).getHandle().playerConnection;
                connection.sendPacket(new net.minecraft.server.v1_8_R2.PacketPlayOutSpawnEntityLiving(npc));
                entities.put(uuid, npc);
                distance.put(uuid, dist);
            } else {
                if (e.getEntityID() == entities.get(uuid).getId()) {
                    if (entityHit.containsKey(uuid)) {
                        entityHit.put(uuid, entityHit.get(uuid) + 1);
                    } else {
                        entityHit.put(uuid, 1);
                    }
                }
                if (hits.containsKey(uuid)) {
                    // Attack 12 after the spawn is evaluated first, then every 11th attack.
                    if (hits.get(uuid) == 10) {
                        // Flags when fewer than 2 attacks hit the stand; a missing entry counts as
                        // none.
                        if (entityHit.containsKey(uuid) && entityHit.get(uuid) < 2 || !entityHit.containsKey(uuid)) {
                            if (vl.containsKey(uuid)) {
                                vl.put(uuid, vl.get(uuid) + 1L);
                            } else {
                                vl.put(uuid, 1L);
                            }
                            Log(p, vl.get(uuid));
                            Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
                            e.setCancelled(true);
                            PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
                            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
                        }
                        hits.remove(uuid);
                    } else {
                        hits.put(uuid, hits.get(uuid) + 1);
                    }
                } else {
                    hits.put(uuid, 1);
                }
            }
            // Refreshed only by counted attacks, which keeps the cleanup from firing mid-fight.
            lastHit.put(uuid, System.currentTimeMillis());
        }

        /**
         * Same action lookup as the 1.8 R1 listener: a string or a list under the level's key, run
         * from the console on the main thread.
         */
        public void Log(Player p, long vl) {
            String checkname = "KillauraEntity";
            new BukkitRunnable() {
                public void run() {
                    if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
                        if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
                            for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
                            }
                        } else {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
                        }
                    }
                    this.cancel();
                }
            }.runTask(Core.getInstance());
        }
    }

    // Keeps an invisible armor stand near attacking players on 1.8 R3 servers and counts hits on it.
    public class FrontEntity1_8_R3 implements Listener {
        private HashMap<UUID, Integer> hits = new HashMap<UUID, Integer>();
        /**
         * Only the cleanup task and a quit clear this, so it carries over between evaluations.
         */
        private HashMap<UUID, Integer> entityHit = new HashMap<UUID, Integer>();
        private HashMap<UUID, Double> distance = new HashMap<UUID, Double>();
        private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
        private HashMap<UUID, net.minecraft.server.v1_8_R3.EntityArmorStand> entities = new HashMap<UUID, net.minecraft.server.v1_8_R3.EntityArmorStand>();

        public FrontEntity1_8_R3(Bukkit_PelriNex instance) {
            // With frontentity off, neither the task nor the listener is set up.
            if (Config.instance.check.killauraentity.frontentity) {
                instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable() {
                    @Override
                    public void run() {
                        // Locks this listener, as onDamage does on the packet thread.
                        synchronized (FrontEntity1_8_R3.this) {
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                UUID uuid = p.getUniqueId();

                                if (entities.containsKey(uuid) && distance.containsKey(uuid)) {
                                    net.minecraft.server.v1_8_R3.EntityArmorStand npc = entities.get(uuid);
                                    net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;

                                    Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
                                    npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                                    connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport(npc));

                                    // One second with no counted attack destroys the stand and resets
                                    // its counters.
                                    if (lastHit.containsKey(uuid) && System.currentTimeMillis() - lastHit.get(uuid) > 1000L) {
                                        connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy(new int[]{npc.getId()}));
                                        entities.remove(uuid);
                                        distance.remove(uuid);
                                        hits.remove(uuid);
                                        entityHit.remove(uuid);
                                    }
                                }
                            }
                        }
                    }
                }, 2L, 2L);

                instance.getServer().getPluginManager().registerEvents(this, instance);
            }
        }

        // A player who leaves takes the stand and its counts along.
        @EventHandler
        public synchronized void onQuit(PlayerQuitEvent e) {
            UUID uuid = e.getPlayer().getUniqueId();
            entities.remove(uuid);
            distance.remove(uuid);
            hits.remove(uuid);
            entityHit.remove(uuid);
            lastHit.remove(uuid);
        }

        @EventHandler
        public synchronized void onDamage(PacketUseEntityEvent e) {
            Player p = e.getPlayer();
            if (p.hasPermission("pelrinex.bypass.KillauraEntity")) {
                return;
            }
            UUID uuid = p.getUniqueId();
            Entity entity = Entities.getEntity(e.getEntityID());
            if (entity == null && !(entities.containsKey(uuid) && e.getEntityID() == entities.get(uuid).getId()))
                return;
            if (entity != null && p.getLocation().distance(entity.getLocation()) < min_distance) {
                return;
            }
            // The first counted attack only spawns the stand; counting starts with the next one.
            if (!entities.containsKey(uuid)) {
                net.minecraft.server.v1_8_R3.World nmsWorld = ((org.bukkit.craftbukkit.v1_8_R3.CraftWorld) p.getWorld()).getHandle();
                double dist = (p.getLocation().distance(entity.getLocation()) / 2);
                // Mirrors the target through the player, e.g. player x 10 and target x 14 give 6.
                // The timer moves the stand to the front.
                double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
                double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
                double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();
                Location loc = new Location(p.getWorld(), x, y, z);
                net.minecraft.server.v1_8_R3.EntityArmorStand npc = new net.minecraft.server.v1_8_R3.EntityArmorStand(nmsWorld, loc.getX(), loc.getY(), loc.getZ());
                npc.setInvisible(true);
                net.minecraft.server.v1_8_R3.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection;
                connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntityLiving(npc));
                entities.put(uuid, npc);
                distance.put(uuid, dist);
            } else {
                if (e.getEntityID() == entities.get(uuid).getId()) {
                    if (entityHit.containsKey(uuid)) {
                        entityHit.put(uuid, entityHit.get(uuid) + 1);
                    } else {
                        entityHit.put(uuid, 1);
                    }
                }
                if (hits.containsKey(uuid)) {
                    // Attack 12 after the spawn is evaluated first, then every 11th attack.
                    if (hits.get(uuid) == 10) {
                        // Flags when fewer than 2 attacks hit the stand; a missing entry counts as
                        // none.
                        if (entityHit.containsKey(uuid) && entityHit.get(uuid) < 2 || !entityHit.containsKey(uuid)) {
                            if (vl.containsKey(uuid)) {
                                vl.put(uuid, vl.get(uuid) + 1L);
                            } else {
                                vl.put(uuid, 1L);
                            }
                            Log(p, vl.get(uuid));
                            Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
                            e.setCancelled(true);
                            PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
                            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
                        }
                        hits.remove(uuid);
                    } else {
                        hits.put(uuid, hits.get(uuid) + 1);
                    }
                } else {
                    hits.put(uuid, 1);
                }
            }
            // Refreshed only by counted attacks, which keeps the cleanup from firing mid-fight.
            lastHit.put(uuid, System.currentTimeMillis());
        }

        /**
         * Same action lookup as the 1.8 R1 listener: a string or a list under the level's key, run
         * from the console on the main thread.
         */
        public void Log(Player p, long vl) {
            String checkname = "KillauraEntity";
            new BukkitRunnable() {
                public void run() {
                    if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
                        if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
                            for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
                            }
                        } else {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
                        }
                    }
                    this.cancel();
                }
            }.runTask(Core.getInstance());
        }
    }

	/**
	 * Works against the v1_9_R1 server classes. All maps are keyed by the attacking player's UUID.
	 */
	public class FrontEntity1_9_R1 implements Listener
	{
		private HashMap<UUID, Integer> hits;
		/**
		 * Counts attacks that landed on this player's own stand. It is cleared only when the stand
		 * is destroyed or the player leaves, not at the end of each window, so two stand hits keep
		 * later windows from flagging until then.
		 */
		private HashMap<UUID, Integer> entityHit;
		private HashMap<UUID, Double> distance;
		/**
		 * Time of the last attack that passed the distance filter. The timer destroys the stand
		 * once this is more than 1000 ms old.
		 */
		private HashMap<UUID, Long> lastHit;
		private HashMap<UUID, net.minecraft.server.v1_9_R1.EntityArmorStand> entities;

		public FrontEntity1_9_R1(final Bukkit_PelriNex instance)
		{

			this.hits = new HashMap<UUID, Integer>();
			this.entityHit = new HashMap<UUID, Integer>();
			this.distance = new HashMap<UUID, Double>();
			this.lastHit = new HashMap<UUID, Long>();
			this.entities = new HashMap<UUID, net.minecraft.server.v1_9_R1.EntityArmorStand>();

			if (Config.instance.check.killauraentity.frontentity)
			{

				// Runs every 2 ticks off the main thread. It moves each player's stand to the
				// point getBlockFrontOfEntity gives at the stored distance, and sends the teleport
				// only to that player.
				instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
				{

					@Override
					public void run()
					{
						// Locks this listener, as onDamage does on the packet thread.
						synchronized (FrontEntity1_9_R1.this)
						{
							for (Player p : org.bukkit.Bukkit.getOnlinePlayers())
							{
								UUID uuid = p.getUniqueId();

								if (entities.containsKey(uuid))
								{
									if (distance.containsKey(uuid))
									{
										net.minecraft.server.v1_9_R1.EntityArmorStand npc = entities.get(uuid);
										net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
												.getHandle().playerConnection;

										Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
										npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
										connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityTeleport(npc));

										if (lastHit.containsKey(uuid))
										{
											// After more than one second without a counted attack, the
											// stand is removed from the client and the window state is
											// cleared. The next attack spawns a fresh stand. lastHit
											// is left in place because that next attack overwrites it.
											if (System.currentTimeMillis() - lastHit.get(uuid) > 1000L)
											{
												connection
														.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
												entities.remove(uuid);
												distance.remove(uuid);
												hits.remove(uuid);
												entityHit.remove(uuid);
											}

										}
									}
								}
							}
						}
					}
				}, 2L, 2L);

				instance.getServer().getPluginManager().registerEvents(this, instance);
			}
		}

		// A player who leaves takes the stand and its counts along.
		@EventHandler
		public synchronized void onQuit(PlayerQuitEvent e)
		{
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			distance.remove(uuid);
			hits.remove(uuid);
			entityHit.remove(uuid);
			lastHit.remove(uuid);
		}

		@EventHandler
		public synchronized void onDamage(PacketUseEntityEvent e)
		{
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
			{
				return;
			}

			UUID uuid = p.getUniqueId();

			Entity entity = Entities.getEntity(e.getEntityID());
			if (entity == null && !(entities.containsKey(uuid) && e.getEntityID() == entities.get(uuid).getId()))
			{
				return;
			}
			// This filter runs before any bookkeeping. Close-range attacks therefore never spawn a
			// stand and never count toward a window.
			if (entity != null && p.getLocation().distance(entity.getLocation()) < min_distance)
			{
				return;
			}

			// The first counted attack only spawns the stand and records a distance; it does not
			// add to hits.
			if (!entities.containsKey(uuid))
			{

				net.minecraft.server.v1_9_R1.World nmsWorld = ((org.bukkit.craftbukkit.v1_9_R1.CraftWorld) p.getWorld())
						.getHandle();

				// The stand tracks at half the player-to-target distance. For example, a target 6
				// blocks away gives 3.0.
				double dist = p.getLocation().distance(entity.getLocation()) / 2.0D;

				// Each coordinate is the target reflected through the player, 2*p - e, so the
				// stand first appears on the far side of the player from the target. For example,
				// player x = 10 and target x = 14 gives x = 6.
				double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
				double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
				double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();

				Location loc = new Location(p.getWorld(), x, y, z);

				net.minecraft.server.v1_9_R1.EntityArmorStand npc = new net.minecraft.server.v1_9_R1.EntityArmorStand(
						nmsWorld, loc.getX(), loc.getY(), loc.getZ());
				// The stand is invisible but not a marker, so it keeps a hitbox that attacks can
				// land on.
				npc.setMarker(false);
				npc.setInvisible(true);

				net.minecraft.server.v1_9_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				// The spawn packet goes only to this player's connection.
				connection.sendPacket(new net.minecraft.server.v1_9_R1.PacketPlayOutSpawnEntityLiving(npc));

				entities.put(uuid, npc);
				distance.put(uuid, dist);
			}
			else
			{
				// The stand-hit count is bumped before the window check. An attack on the stand
				// during the checking attack still counts.
				if (e.getEntityID() == entities.get(uuid).getId())
				{
					if (entityHit.containsKey(uuid))
					{
						entityHit.put(uuid, entityHit.get(uuid) + 1);
					}
					else
					{
						entityHit.put(uuid, 1);
					}
				}

				if (hits.containsKey(uuid))
				{

					// Windows are counted like this: the attack after the spawn sets hits to 1,
					// and the tenth one after that reaches 10. The attack that finds 10 runs the
					// check and resets the window, so a check happens every eleventh counted
					// attack.
					if (hits.get(uuid) == 10)
					{
						// A violation is flagged when the stand was hit fewer than two times,
						// counting a missing entry as zero.
						if ((entityHit.containsKey(uuid) && entityHit.get(uuid) < 2) || (!entityHit.containsKey(uuid)))
						{

							if (vl.containsKey(uuid))
							{
								vl.put(uuid, vl.get(uuid) + 1l);
							}
							else
							{
								vl.put(uuid, 1l);
							}

							// The running violation count picks which configured action runs, so
							// actions fire only at exact counts that have an entry.
							FrontEntity1_9_R1.this.Log(p, vl.get(uuid));

							Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));

							// Violation
							e.setCancelled(true);

							PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
							Bukkit.getPluginManager()
									.callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
						}

						// The window restarts whether or not a violation was found.
						hits.remove(uuid);
					}
					else
					{
						hits.put(uuid, hits.get(uuid) + 1);
					}
				}
				else
				{
					hits.put(uuid, 1);
				}
			}

			lastHit.put(uuid, System.currentTimeMillis());
		}

		/**
		 * Looks up "KillauraEntity.action.<vl>" in the check configuration. The value may be a
		 * single command or a list of commands, and %player% in each is replaced with the player's
		 * name. Nothing runs when the key is absent.
		 */
		public void Log(Player p, long vl)
		{
			final String checkname = "KillauraEntity";
			// runTask moves the command dispatch onto the main server thread. The caller may come
			// from packet handling.
			new BukkitRunnable()
			{
				public void run()
				{
					if (Core.getInstance().check.contains(checkname + ".action." + vl))
					{
						if (!Core.getInstance().check.isString(checkname + ".action." + vl))
						{
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl))
							{
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
										string.replace("%player%", p.getName()));
							}
						}
						else
						{
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check
									.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	/**
	 * Same detection as FrontEntity1_9_R1, built against the v1_9_R2 server classes.
	 */
	public class FrontEntity1_9_R2 implements Listener
	{
		private HashMap<UUID, Integer> hits;
		private HashMap<UUID, Integer> entityHit;
		private HashMap<UUID, Double> distance;
		private HashMap<UUID, Long> lastHit;
		private HashMap<UUID, net.minecraft.server.v1_9_R2.EntityArmorStand> entities;

		public FrontEntity1_9_R2(final Bukkit_PelriNex instance)
		{

			this.hits = new HashMap<UUID, Integer>();
			this.entityHit = new HashMap<UUID, Integer>();
			this.distance = new HashMap<UUID, Double>();
			this.lastHit = new HashMap<UUID, Long>();
			this.entities = new HashMap<UUID, net.minecraft.server.v1_9_R2.EntityArmorStand>();

			if (Config.instance.check.killauraentity.frontentity)
			{
				// Every 2 ticks the stand follows the player. After more than 1000 ms with no
				// counted attack, the stand is destroyed and the window state is cleared.
				instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
				{

					@Override
					public void run()
					{
						// Locks this listener, as onDamage does on the packet thread.
						synchronized (FrontEntity1_9_R2.this)
						{
							for (Player p : org.bukkit.Bukkit.getOnlinePlayers())
							{
								UUID uuid = p.getUniqueId();

								if (entities.containsKey(uuid))
								{
									if (distance.containsKey(uuid))
									{
										net.minecraft.server.v1_9_R2.EntityArmorStand npc = entities.get(uuid);
										net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p)
												.getHandle().playerConnection;

										Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
										npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
										connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport(npc));

										if (lastHit.containsKey(uuid))
										{
											if (System.currentTimeMillis() - lastHit.get(uuid) > 1000L)
											{
												connection
														.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
												entities.remove(uuid);
												distance.remove(uuid);
												hits.remove(uuid);
												entityHit.remove(uuid);
											}
										}

									}
								}

							}
						}
					}
				}, 2L, 2L);

				instance.getServer().getPluginManager().registerEvents(this, instance);
			}

		}

		// A player who leaves takes the stand and its counts along.
		@EventHandler
		public synchronized void onQuit(PlayerQuitEvent e)
		{
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			distance.remove(uuid);
			hits.remove(uuid);
			entityHit.remove(uuid);
			lastHit.remove(uuid);
		}

		@EventHandler
		public synchronized void onDamage(PacketUseEntityEvent e)
		{
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
			{
				return;
			}

			UUID uuid = p.getUniqueId();

			Entity entity = Entities.getEntity(e.getEntityID());
			if (entity == null && !(entities.containsKey(uuid) && e.getEntityID() == entities.get(uuid).getId()))
			{
				return;
			}

			if (entity != null && p.getLocation().distance(entity.getLocation()) < min_distance)
			{
				return;
			}

			if (!entities.containsKey(uuid))
			{
				net.minecraft.server.v1_9_R2.World nmsWorld = ((org.bukkit.craftbukkit.v1_9_R2.CraftWorld) p.getWorld())
						.getHandle();

				double dist = p.getLocation().distance(entity.getLocation()) / 2.0D;

				// Spawns the stand at the target reflected through the player, 2*p - e, per axis.
				double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
				double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
				double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();
				Location loc = new Location(p.getWorld(), x, y, z);

				net.minecraft.server.v1_9_R2.EntityArmorStand npc = new net.minecraft.server.v1_9_R2.EntityArmorStand(
						nmsWorld, loc.getX(), loc.getY(), loc.getZ());
				npc.setMarker(false);
				npc.setInvisible(true);

				net.minecraft.server.v1_9_R2.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				connection.sendPacket(new net.minecraft.server.v1_9_R2.PacketPlayOutSpawnEntityLiving(npc));

				entities.put(uuid, npc);
				distance.put(uuid, dist);
			}
			else
			{
				if (e.getEntityID() == entities.get(uuid).getId())
				{
					if (entityHit.containsKey(uuid))
					{
						entityHit.put(uuid, entityHit.get(uuid) + 1);
					}
					else
					{
						entityHit.put(uuid, 1);
					}
				}

				if (hits.containsKey(uuid))
				{

					// Checks every eleventh counted attack; fewer than two stand hits flags a
					// violation.
					if (hits.get(uuid) == 10)
					{

						if ((entityHit.containsKey(uuid) && entityHit.get(uuid) < 2) || (!entityHit.containsKey(uuid)))
						{

							if (vl.containsKey(uuid))
							{
								vl.put(uuid, vl.get(uuid) + 1l);
							}
							else
							{
								vl.put(uuid, 1l);
							}

							FrontEntity1_9_R2.this.Log(p, vl.get(uuid));

							Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));

							// Violation
							e.setCancelled(true);

							PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
							Bukkit.getPluginManager()
									.callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
						}

						hits.remove(uuid);
					}
					else
					{
						hits.put(uuid, hits.get(uuid) + 1);
					}
				}
				else
				{
					hits.put(uuid, 1);
				}
			}

			lastHit.put(uuid, System.currentTimeMillis());
		}

		public void Log(Player p, long vl)
		{

			final String checkname = "KillauraEntity";

			new BukkitRunnable()
			{

				public void run()
				{
					if (Core.getInstance().check.contains(checkname + ".action." + vl))
					{
						if (!Core.getInstance().check.isString(checkname + ".action." + vl))
						{
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl))
							{
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
							}
						}
						else
						{
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}

					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	/**
	 * Same detection as FrontEntity1_9_R1, built against the v1_10_R1 server classes imported at
	 * the top of the file.
	 */
	public class FrontEntity1_10_R1 implements Listener
	{
		private HashMap<UUID, Integer> hits;
		private HashMap<UUID, Integer> entityHit;
		private HashMap<UUID, Double> distance;
		private HashMap<UUID, Long> lastHit;
		private HashMap<UUID, EntityArmorStand> entities;

		public FrontEntity1_10_R1(final Bukkit_PelriNex instance)
		{

			this.hits = new HashMap<UUID, Integer>();
			this.entityHit = new HashMap<UUID, Integer>();
			this.distance = new HashMap<UUID, Double>();
			this.lastHit = new HashMap<UUID, Long>();
			this.entities = new HashMap<UUID, EntityArmorStand>();

			if (Config.instance.check.killauraentity.frontentity)
			{
				// Every 2 ticks the stand follows the player. After more than 1000 ms with no
				// counted attack, the stand is destroyed and the window state is cleared.
				instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
				{

					@Override
					public void run()
					{
						// Locks this listener, as onDamage does on the packet thread.
						synchronized (FrontEntity1_10_R1.this)
						{
							for (Player p : org.bukkit.Bukkit.getOnlinePlayers())
							{
								UUID uuid = p.getUniqueId();

								if (entities.containsKey(uuid))
								{
									if (distance.containsKey(uuid))
									{
										EntityArmorStand npc = entities.get(uuid);
										PlayerConnection connection = ((CraftPlayer) p)
												.getHandle().playerConnection;

										Location loc = Utilities.getUtils().getBlockFrontOfEntity(p, distance.get(uuid));
										npc.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
										connection.sendPacket(new PacketPlayOutEntityTeleport(npc));

										if (lastHit.containsKey(uuid))
										{
											if (System.currentTimeMillis() - lastHit.get(uuid) > 1000L)
											{
												connection
														.sendPacket(new PacketPlayOutEntityDestroy(new int[] { npc.getId() }));
												entities.remove(uuid);
												distance.remove(uuid);
												hits.remove(uuid);
												entityHit.remove(uuid);
											}

										}
									}
								}
							}
						}
					}
				}, 2L, 2L);

				instance.getServer().getPluginManager().registerEvents(this, instance);
			}
		}

		// A player who leaves takes the stand and its counts along.
		@EventHandler
		public synchronized void onQuit(PlayerQuitEvent e)
		{
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			distance.remove(uuid);
			hits.remove(uuid);
			entityHit.remove(uuid);
			lastHit.remove(uuid);
		}

		@EventHandler
		public synchronized void onDamage(PacketUseEntityEvent e)
		{
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
			{
				return;
			}

			UUID uuid = p.getUniqueId();

			Entity entity = Entities.getEntity(e.getEntityID());
			if (entity == null && !(entities.containsKey(uuid) && e.getEntityID() == entities.get(uuid).getId()))
			{
				return;
			}
			if (entity != null && p.getLocation().distance(entity.getLocation()) < min_distance)
			{
				return;
			}

			if (!entities.containsKey(uuid))
			{

				World nmsWorld = ((CraftWorld) p.getWorld())
						.getHandle();

				double dist = p.getLocation().distance(entity.getLocation()) / 2.0D;

				// Spawns the stand at the target reflected through the player, 2*p - e, per axis.
				double x = p.getLocation().getX() + p.getLocation().getX() - entity.getLocation().getX();
				double y = p.getLocation().getY() + p.getLocation().getY() - entity.getLocation().getY();
				double z = p.getLocation().getZ() + p.getLocation().getZ() - entity.getLocation().getZ();

				Location loc = new Location(p.getWorld(), x, y, z);

				EntityArmorStand npc = new EntityArmorStand(
						nmsWorld, loc.getX(), loc.getY(), loc.getZ());
				npc.setMarker(false);
				npc.setInvisible(true);

				PlayerConnection connection = ((CraftPlayer) p)
						.getHandle().playerConnection;
				connection.sendPacket(new PacketPlayOutSpawnEntityLiving(npc));

				entities.put(uuid, npc);
				distance.put(uuid, dist);
			}
			else
			{
				if (e.getEntityID() == entities.get(uuid).getId())
				{
					if (entityHit.containsKey(uuid))
					{
						entityHit.put(uuid, entityHit.get(uuid) + 1);
					}
					else
					{
						entityHit.put(uuid, 1);
					}
				}

				if (hits.containsKey(uuid))
				{

					// Checks every eleventh counted attack; fewer than two stand hits flags a
					// violation.
					if (hits.get(uuid) == 10)
					{
						if ((entityHit.containsKey(uuid) && entityHit.get(uuid) < 2) || (!entityHit.containsKey(uuid)))
						{

							if (vl.containsKey(uuid))
							{
								vl.put(uuid, vl.get(uuid) + 1l);
							}
							else
							{
								vl.put(uuid, 1l);
							}

							FrontEntity1_10_R1.this.Log(p, vl.get(uuid));

							Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));

							// Violation
							e.setCancelled(true);

							PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
							Bukkit.getPluginManager()
									.callEvent(new PlayerCheatEvent(p, CheatType.KillauraEntity));
						}

						hits.remove(uuid);
					}
					else
					{
						hits.put(uuid, hits.get(uuid) + 1);
					}
				}
				else
				{
					hits.put(uuid, 1);
				}
			}

			lastHit.put(uuid, System.currentTimeMillis());
		}

		public void Log(Player p, long vl)
		{
			final String checkname = "KillauraEntity";
			new BukkitRunnable()
			{
				public void run()
				{
					if (Core.getInstance().check.contains(checkname + ".action." + vl))
					{
						if (!Core.getInstance().check.isString(checkname + ".action." + vl))
						{
							for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl))
							{
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
										string.replace("%player%", p.getName()));
							}
						}
						else
						{
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check
									.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
						}
					}
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	/**
	 * Check logic bound to the v1_11_R1 server internals. FrontEntity1_12_R1 holds the same logic
	 * and the two must be changed together.
	 */
	public class FrontEntity1_11_R1 implements Listener {
		private HashMap<UUID, Integer> hits = new HashMap<>();
		private HashMap<UUID, Integer> entityHit = new HashMap<>();
		private HashMap<UUID, Double> distance = new HashMap<>();
		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, net.minecraft.server.v1_11_R1.EntityArmorStand> entities = new HashMap<>();

		public FrontEntity1_11_R1(Bukkit_PelriNex instance) {
			// With frontentity off, neither the timer nor the listener is registered, so this
			// check does nothing.
			if (Config.instance.check.killauraentity.frontentity) {
				// Keeps each player's armor stand in front of them and
				// removes it once the player has not hit for a second
				instance.getServer().getScheduler()
						.runTaskTimerAsynchronously(instance, new Runnable() {
							@Override
							public void run() {
								// Locks this listener, as onDamage does on the packet thread.
								synchronized (FrontEntity1_11_R1.this) {
									// Runs every 2 ticks off the main thread. Only players with both a
									// stand and a stored distance are handled.
									for (Player p : Bukkit.getOnlinePlayers()) {
										UUID uuid = p.getUniqueId();
										if (entities.containsKey(uuid)
												&& distance.containsKey(uuid)) {
											net.minecraft.server.v1_11_R1.EntityArmorStand npc = entities
													.get(uuid);
											net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer) p)
													.getHandle().playerConnection;
											// Placed again on every run so the stand follows the
											// player's turning.
											Location loc = Utilities.getUtils()
													.getBlockFrontOfEntity(p,
															distance.get(uuid));
											npc.setLocation(loc.getX(), loc.getY(),
													loc.getZ(), loc.getYaw(),
													loc.getPitch());
											connection.sendPacket(
													new net.minecraft.server.v1_11_R1.PacketPlayOutEntityTeleport(
															npc));
											if (lastHit.containsKey(uuid)) {
												// More than 1000 ms since the last counted hit removes
												// the stand from the client and drops its counts.
												if (System.currentTimeMillis()
														- lastHit.get(uuid) > 1000) {
													connection.sendPacket(
															new net.minecraft.server.v1_11_R1.PacketPlayOutEntityDestroy(
																	npc.getId()));
													entities.remove(uuid);
													distance.remove(uuid);
													hits.remove(uuid);
													entityHit.remove(uuid);
												}
											}
										}
									}
								}
							}
						}, 2L, 2L);
				instance.getServer().getPluginManager().registerEvents(this,
						instance);
			}
		}

		// A player who leaves takes the stand and its counts along.
		@EventHandler
		public synchronized void onQuit(PlayerQuitEvent e) {
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			distance.remove(uuid);
			hits.remove(uuid);
			entityHit.remove(uuid);
			lastHit.remove(uuid);
		}

		@EventHandler
		public synchronized void onDamage(PacketUseEntityEvent e) {
			Player p = e.getPlayer();
			// Players with this permission get no stand and no counts.
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
				return;
			UUID uuid = p.getUniqueId();
			org.bukkit.entity.Entity entity = Entities.getEntity(e
					.getEntityID());
			if (entity == null && !(entities.containsKey(uuid) && e.getEntityID() == entities.get(uuid).getId()))
				return;
			// Hits on targets nearer than min_distance are ignored and do not refresh the timeout.
			if (entity != null && p.getLocation().distance(entity.getLocation()) < min_distance)
				return;
			// The first hit that gets past the checks above only places the invisible stand.
			// Counting starts with the hits after it.
			if (!entities.containsKey(uuid)) {
				net.minecraft.server.v1_11_R1.World nmsWorld = ((org.bukkit.craftbukkit.v1_11_R1.CraftWorld) p
						.getWorld()).getHandle();
				// Half the distance to the target becomes how far in front the timer keeps the
				// stand. A target 4 blocks away keeps it 2 blocks ahead.
				double dist = p.getLocation().distance(entity.getLocation())
						/ 2D;
				// Position mirrored from the target through the player
				double x = p.getLocation().getX() + p.getLocation().getX()
						- entity.getLocation().getX();
				double y = p.getLocation().getY() + p.getLocation().getY()
						- entity.getLocation().getY();
				double z = p.getLocation().getZ() + p.getLocation().getZ()
						- entity.getLocation().getZ();
				// Twice the player's position minus the target's: player at x 10 and target at x
				// 13 puts the stand at x 7, behind the player, until the timer moves it to the
				// front.
				Location loc = new Location(p.getWorld(), x, y, z);
				net.minecraft.server.v1_11_R1.EntityArmorStand npc = new net.minecraft.server.v1_11_R1.EntityArmorStand(
						nmsWorld, loc.getX(), loc.getY(), loc.getZ());
				// A non-marker stand keeps its full hitbox, so although invisible it can still be
				// struck.
				npc.setMarker(false);
				npc.setInvisible(true);
				net.minecraft.server.v1_11_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				// The stand is only sent to this player's connection and is never added to the
				// world, so no other player sees it.
				connection.sendPacket(
						new net.minecraft.server.v1_11_R1.PacketPlayOutSpawnEntityLiving(
								npc));
				entities.put(uuid, npc);
				distance.put(uuid, dist);
			} else {
				// Hits on the stand are counted apart from all hits. This count lasts until the
				// stand times out, not just one window.
				if (e.getEntityID() == entities.get(uuid).getId())
					if (entityHit.containsKey(uuid))
						entityHit.put(uuid, entityHit.get(uuid) + 1);
					else
						entityHit.put(uuid, 1);
				// hits goes 1 to 10 over the next ten hits. The eleventh finds 10, evaluates and
				// clears it, so a window is eleven hits long.
				if (hits.containsKey(uuid)) {
					if (hits.get(uuid) == 10) {
						// The player is flagged when the stand has been hit fewer than two times,
						// or never, since it was spawned.
						if ((entityHit.containsKey(uuid)
								&& entityHit.get(uuid) < 2) || !entityHit.containsKey(uuid)) {
							if (vl.containsKey(uuid)) {
								vl.put(uuid, vl.get(uuid) + 1L);
							} else {
								vl.put(uuid, 1L);
							}
							Log(p, vl.get(uuid));
							Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
							// Only this hit packet is dropped; earlier hits in the window went
							// through.
							e.setCancelled(true);
							PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
							Bukkit.getPluginManager().callEvent(
									new PlayerCheatEvent(p, CheatType.KillauraEntity));
						}
						// Cleared whether or not the player was flagged, so the next window starts
						// from nothing.
						hits.remove(uuid);
					} else {
						hits.put(uuid, (hits.get(uuid) + 1));
					}
				} else {
					hits.put(uuid, 1);
				}
			}
			// Every hit past the early returns, including the one that spawned the stand, pushes
			// back the one-second timeout.
			lastHit.put(uuid, System.currentTimeMillis());
		}

		/**
		 * Same as the outer Log; onDamage calls this copy.
		 */
		public void Log(Player player, long vl) {
			final String checkname = "KillauraEntity";
			new BukkitRunnable() {
				public void run() {

					if (Core.getInstance().check
							.contains(checkname + ".action." + vl)) {

						if (!Core.getInstance().check
								.isString(checkname + ".action." + vl))
							for (String command : Core.getInstance().check
									.getStringList(checkname + ".action." + vl))
								Bukkit.dispatchCommand(
										Bukkit.getConsoleSender(), command
												.replace("%player%",
														player.getName()));
						else
							Bukkit.dispatchCommand(
									Bukkit.getConsoleSender(),
									Core.getInstance().check
											.getString(checkname + ".action."
													+ vl)
											.replace("%player%",
													player.getName()));
					}
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

	/**
	 * The same check as FrontEntity1_11_R1, bound to the v1_12_R1 internals.
	 */
	public class FrontEntity1_12_R1 implements Listener {
		private HashMap<UUID, Integer> hits = new HashMap<>();
		private HashMap<UUID, Integer> entityHit = new HashMap<>();
		private HashMap<UUID, Double> distance = new HashMap<>();
		private HashMap<UUID, Long> lastHit = new HashMap<>();
		private HashMap<UUID, net.minecraft.server.v1_12_R1.EntityArmorStand> entities = new HashMap<>();

		public FrontEntity1_12_R1(Bukkit_PelriNex instance) {
			if (Config.instance.check.killauraentity.frontentity) {
				// Keeps each player's armor stand in front of them and
				// removes it once the player has not hit for a second
				instance.getServer().getScheduler()
						.runTaskTimerAsynchronously(instance, new Runnable() {
							@Override
							public void run() {
								// Locks this listener, as onDamage does on the packet thread.
								synchronized (FrontEntity1_12_R1.this) {
									for (Player p : Bukkit.getOnlinePlayers()) {
										UUID uuid = p.getUniqueId();
										if (entities.containsKey(uuid)
												&& distance.containsKey(uuid)) {
											net.minecraft.server.v1_12_R1.EntityArmorStand npc = entities
													.get(uuid);
											net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
													.getHandle().playerConnection;
											Location loc = Utilities.getUtils()
													.getBlockFrontOfEntity(p,
															distance.get(uuid));
											npc.setLocation(loc.getX(), loc.getY(),
													loc.getZ(), loc.getYaw(),
													loc.getPitch());
											connection.sendPacket(
													new net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport(
															npc));
											if (lastHit.containsKey(uuid)) {
												if (System.currentTimeMillis()
														- lastHit.get(uuid) > 1000) {
													connection.sendPacket(
															new net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy(
																	npc.getId()));
													entities.remove(uuid);
													distance.remove(uuid);
													hits.remove(uuid);
													entityHit.remove(uuid);
												}
											}
										}
									}
								}
							}
						}, 2L, 2L);
				instance.getServer().getPluginManager().registerEvents(this,
						instance);
			}
		}

		// A player who leaves takes the stand and its counts along.
		@EventHandler
		public synchronized void onQuit(PlayerQuitEvent e) {
			UUID uuid = e.getPlayer().getUniqueId();
			entities.remove(uuid);
			distance.remove(uuid);
			hits.remove(uuid);
			entityHit.remove(uuid);
			lastHit.remove(uuid);
		}

		@EventHandler
		public synchronized void onDamage(PacketUseEntityEvent e) {
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
				return;
			UUID uuid = p.getUniqueId();
			org.bukkit.entity.Entity entity = Entities.getEntity(e
					.getEntityID());
			if (entity == null && !(entities.containsKey(uuid) && e.getEntityID() == entities.get(uuid).getId()))
				return;
			if (entity != null && p.getLocation().distance(entity.getLocation()) < min_distance)
				return;
			if (!entities.containsKey(uuid)) {
				net.minecraft.server.v1_12_R1.World nmsWorld = ((org.bukkit.craftbukkit.v1_12_R1.CraftWorld) p
						.getWorld()).getHandle();
				// Half the target distance, kept as the stand's distance in front.
				double dist = p.getLocation().distance(entity.getLocation())
						/ 2D;
				// Position mirrored from the target through the player
				double x = p.getLocation().getX() + p.getLocation().getX()
						- entity.getLocation().getX();
				double y = p.getLocation().getY() + p.getLocation().getY()
						- entity.getLocation().getY();
				double z = p.getLocation().getZ() + p.getLocation().getZ()
						- entity.getLocation().getZ();
				Location loc = new Location(p.getWorld(), x, y, z);
				net.minecraft.server.v1_12_R1.EntityArmorStand npc = new net.minecraft.server.v1_12_R1.EntityArmorStand(
						nmsWorld, loc.getX(), loc.getY(), loc.getZ());
				npc.setMarker(false);
				npc.setInvisible(true);
				net.minecraft.server.v1_12_R1.PlayerConnection connection = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) p)
						.getHandle().playerConnection;
				connection.sendPacket(
						new net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityLiving(
								npc));
				entities.put(uuid, npc);
				distance.put(uuid, dist);
			} else {
				if (e.getEntityID() == entities.get(uuid).getId())
					if (entityHit.containsKey(uuid))
						entityHit.put(uuid, entityHit.get(uuid) + 1);
					else
						entityHit.put(uuid, 1);
				// Eleven-hit window, as in FrontEntity1_11_R1.
				if (hits.containsKey(uuid)) {
					if (hits.get(uuid) == 10) {
						if ((entityHit.containsKey(uuid)
								&& entityHit.get(uuid) < 2) || !entityHit.containsKey(uuid)) {
							if (vl.containsKey(uuid)) {
								vl.put(uuid, vl.get(uuid) + 1L);
							} else {
								vl.put(uuid, 1L);
							}
							Log(p, vl.get(uuid));
							Logger.Log(p, "KillauraEntity", "RayTracer", vl.get(uuid));
							e.setCancelled(true);
							PelriNexAPI.getAPI().addVL(p, CheatType.KillauraEntity);
							Bukkit.getPluginManager().callEvent(
									new PlayerCheatEvent(p, CheatType.KillauraEntity));
						}
						hits.remove(uuid);
					} else {
						hits.put(uuid, (hits.get(uuid) + 1));
					}
				} else {
					hits.put(uuid, 1);
				}
			}
			lastHit.put(uuid, System.currentTimeMillis());
		}

		public void Log(Player player, long vl) {
			final String checkname = "KillauraEntity";
			new BukkitRunnable() {
				public void run() {

					if (Core.getInstance().check
							.contains(checkname + ".action." + vl)) {

						if (!Core.getInstance().check
								.isString(checkname + ".action." + vl))
							for (String command : Core.getInstance().check
									.getStringList(checkname + ".action." + vl))
								Bukkit.dispatchCommand(
										Bukkit.getConsoleSender(), command
												.replace("%player%",
														player.getName()));
						else
							Bukkit.dispatchCommand(
									Bukkit.getConsoleSender(),
									Core.getInstance().check
											.getString(checkname + ".action."
													+ vl)
											.replace("%player%",
													player.getName()));
					}
					cancel();
				}
			}.runTask(Core.getInstance());
		}
	}

}
