package io.checks;

import events.Entities;
import events.PacketUseEntityEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.server.v1_10_R1.EntityArmorStand;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_10_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_10_R1.PlayerConnection;
import net.minecraft.server.v1_10_R1.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

/**
 * Holds one listener per server revision; each one places an invisible armor stand near an
 * attacking player and watches how often the player's attacks land on it. All three read
 * min_distance from this outer check.
 */
public class KillauraEntity extends Check
{

	/**
	 * Attacks on targets closer than this are ignored entirely. They touch no counter and do not
	 * refresh lastHit.
	 */
	private double min_distance;

	/**
	 * Works against the v1_9_R1 server classes. All maps are keyed by the attacking player's UUID.
	 */
	public class FrontEntity1_9_R1 implements Listener
	{

		private HashMap<UUID, Integer> hits;
		/**
		 * Counts attacks that landed on this player's own stand. It is cleared only when the stand
		 * is destroyed, not at the end of each window, so two stand hits keep later windows from
		 * flagging until then.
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
				}, 2L, 2L);

				instance.getServer().getPluginManager().registerEvents(this, instance);
			}
		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e)
		{
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
			{
				return;
			}

			UUID uuid = p.getUniqueId();

			Entity entity = Entities.getEntity(e.getEntityID());
			if (entity == null)
			{
				return;
			}
			// This filter runs before any bookkeeping. Close-range attacks therefore never spawn a
			// stand and never count toward a window.
			if (p.getLocation().distance(entity.getLocation()) < min_distance)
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
				}, 2L, 2L);

				instance.getServer().getPluginManager().registerEvents(this, instance);
			}

		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e)
		{
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
			{
				return;
			}

			UUID uuid = p.getUniqueId();

			Entity entity = Entities.getEntity(e.getEntityID());
			if (entity == null)
			{
				return;
			}

			if (p.getLocation().distance(entity.getLocation()) < min_distance)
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
				}, 2L, 2L);

				instance.getServer().getPluginManager().registerEvents(this, instance);
			}
		}

		@EventHandler
		public void onDamage(PacketUseEntityEvent e)
		{
			Player p = e.getPlayer();
			if (p.hasPermission("pelrinex.bypass.KillauraEntity"))
			{
				return;
			}

			UUID uuid = p.getUniqueId();

			Entity entity = Entities.getEntity(e.getEntityID());
			if (entity == null)
			{
				return;
			}
			if (p.getLocation().distance(entity.getLocation()) < min_distance)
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

}
