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

public class KillauraEntity extends Check
{


	private boolean invisible;
	private long time;
	
	private long respawn;
	
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;

	/**
	 * Keeps one fake player per online player, keyed by that player's UUID, and shows it only to
	 * that player by sending packets on their own connection. The server's world never gets the
	 * entity.
	 */
	public class Entity1_8_R3 implements Listener
	{

		private HashMap<UUID, Long> onFront = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastFront = new HashMap<UUID, Long>();
		/**
		 * Has an entry whenever entities does, because both are put together when the fake player
		 * is respawned. The unboxing canSee.get(uuid) calls below depend on that.
		 */
		private HashMap<UUID, Boolean> canSee = new HashMap<UUID, Boolean>();
		private HashMap<UUID, net.minecraft.server.v1_8_R3.EntityPlayer> entities = new HashMap<UUID, net.minecraft.server.v1_8_R3.EntityPlayer>();
		private HashMap<UUID, Long> lastHit = new HashMap<UUID, Long>();
		private HashMap<UUID, Long> lastHitEntity = new HashMap<UUID, Long>();
		
		/**
		 * Timer periods are in server ticks. At the standard 20 ticks per second, 20 is one second
		 * and 2 is a tenth of a second.
		 */
		public Entity1_8_R3(Bukkit_PelriNex instance)
		{
			instance.getServer().getPluginManager().registerEvents(this, instance);
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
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
							// The angle in degrees is truncated to an int, then only its low 8
							// bits are kept. For example, 200.0 becomes 200 and then -56.
							byte yaw = (byte) (int) p.getLocation().getYaw();
							byte pitch = (byte) (int) p.getLocation().getPitch();
							connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntity.PacketPlayOutEntityLook(npc.getId(), yaw, pitch, true));
						}
					}
				}
			}, 20, 20);
			
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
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
			
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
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
									connection.sendPacket(new net.minecraft.server.v1_8_R3.PacketPlayOutEntityStatus(npc, Byte.valueOf(String.valueOf(2))));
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
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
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
			
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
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
			instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, new Runnable()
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
		
		
	}
	
}
