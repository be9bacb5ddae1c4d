/*
 * Scores block placements for signs of automated bridging (scaffold) and pillaring (tower), and
 * can cancel placements once a player has been flagged enough. onCheck filters each
 * BlockPlaceEvent, then runs four independent checks in a fixed order on the same event. The
 * checks keep per-player timestamps, angles and counters in UUID-keyed maps, and share the
 * inherited vl map and the threshold map. Every flag raises the violation level, fires a
 * PlayerCheatEvent, logs, and runs any configured console commands for that exact level.
 */
package io.checks;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class Interact extends Check {
	
	/**
	 * Time of the last placement that met Check3's bridging condition. It is written only when
	 * that condition holds.
	 */
	private HashMap<UUID, Long> lastBridgePlace = new HashMap();
    /**
     * Decaying counter for Check2's yaw-snap pattern. It must exceed 1 to flag, so two hits in a
     * row are needed.
     */
    private HashMap<UUID, Integer> verboseB = new HashMap();
    private HashMap<UUID, Integer> verboseC = new HashMap();
    /**
     * Read and written back by Check2 without ever changing.
     */
    private HashMap<UUID, Integer> verboseD = new HashMap();
    private HashMap<UUID, Double> lastScaffoldYaw = new HashMap();
    private HashMap<UUID, Double> lastScaffoldPitch = new HashMap();
    /**
     * Time of the previous placement, read by Check2's second pattern before it is overwritten.
     */
    private HashMap<UUID, Long> lastBlockPlace = new HashMap();
    /**
     * Count of upward pillar steps in Check4. Nothing shown ever lowers it, so once a player has
     * risen three times, every later quick step can flag.
     */
    private HashMap<UUID, Double> upVal = new HashMap();
    /**
     * Block-aligned reference position for Check4. It moves up with each pillar step and resets
     * after a fall of more than one block.
     */
    private HashMap<UUID, Location> startLoc = new HashMap();
    private HashMap<UUID, Long> lastPlace = new HashMap();
	/**
	 * Flags per player that count toward cancelling. The first flag stores 1 and later flags add 1
	 * until the count passes the cancel limit. From then on, placements are cancelled and the
	 * count stops growing. With a limit of 3, the fifth flag and every flag after it cancel. In
	 * silent mode nothing is cancelled and the count keeps rising.
	 */
	private HashMap<UUID, Integer> threshold = new HashMap();
	private long cancel;
	private boolean slient;
	private double tps;

	public Interact(Bukkit_PelriNex instance) {
		super(CheatType.Interact, Config.instance.check.interact.enable);
		
		// When the check is disabled, the limits keep their defaults of 0, false and 0.0.
		if (!Config.instance.check.interact.enable)
			return;

		cancel = Config.instance.check.interact.cancel_threshold;
		slient = Config.instance.check.interact.slient;
		tps = Config.instance.check.interact.min_tps;
	}

	@Override
	public void onCheck(Event event) {
		
		if (event instanceof BlockPlaceEvent) {
			BlockPlaceEvent e = (BlockPlaceEvent) event;
			if (e.isCancelled())
				return;

			Player p = e.getPlayer();
            if (p.hasPermission("pelrinex.bypass.Interact"))
                return;

            if (ServerStatus.getTPS() < tps)
                return;

            // Creative and spectator players are skipped, because they can place freely.
            if (!(p.getGameMode().equals(GameMode.SURVIVAL)) && !(p.getGameMode().equals(GameMode.ADVENTURE)))
                return;

			final UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid))
				return;
			
            // A null item in hand still passes through to the checks. Only a held item that is not
            // a block is skipped.
            if ((p.getItemInHand() != null) && (!p.getItemInHand().getType().isBlock()))
                return;

			Check1(e, p, uuid);
			Check2(e, p, uuid);
			Check3(e, p, uuid);
			Check4(e, p, uuid);
		}
	}

	private void Check1(BlockPlaceEvent e, Player p, UUID uuid) {
		// The bridging condition: the block goes one level below the player's feet block, the
		// player stands on the ground, and the block is attached to the side or bottom of another
		// block rather than on top.
		if ((e.getBlockPlaced().getLocation().clone().getY() == e.getPlayer().getLocation().clone().getBlock().getLocation().clone().getY() - 1)
				&& (p.isOnGround()) && (e.getBlockAgainst().getFace(e.getBlockPlaced()) != BlockFace.UP)) {
	          // With a pitch under 50 degrees the player is looking fairly level. Placing beneath
	          // the feet that way, with fewer than two neighbouring blocks, flags Scaffold-1.
	          if (e.getPlayer().getLocation().clone().getPitch() < 50f && !Utilities.getUtils().are2BlocksNearby(e.getBlockPlaced().getLocation().clone())) {

				if (vl.containsKey(uuid))
					vl.put(uuid, vl.get(uuid) + 1);
				else
					vl.put(uuid, 1L);

				PelriNexAPI.getAPI().addVL(p, CheatType.Interact);

				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Interact));

				Log(p, vl.get(uuid));
				Logger.Log(p, "Interact Type:Scaffold-1", "Scaffold", vl.get(uuid));
				if (threshold.containsKey(uuid)) {
					if (!slient && threshold.get(uuid) > cancel) {
						e.setCancelled(true);
					} else {
						threshold.put(uuid, threshold.get(uuid) + 1);
					}
				} else {
					threshold.put(uuid, 1);
				}
			}
	          // Compares the player's distance to the top-centre of the supporting block with
	          // their distance to the centre of the new block, measured 0.52 up. If the support is
	          // closer, Scaffold-2 flags. This test runs whatever the pitch was.
	          if (e.getPlayer().getLocation().clone().distance(e.getBlockAgainst().getLocation().clone().add(0.5D, 1D, 0.5D)) < e.getPlayer().getLocation().clone().distance(e.getBlockPlaced().getLocation().clone().add(0.5D, 0.52D, 0.5D))) {
					if (vl.containsKey(uuid))
						vl.put(uuid, vl.get(uuid) + 1);
					else
						vl.put(uuid, 1L);
			
					PelriNexAPI.getAPI().addVL(p, CheatType.Interact);
			
					Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Interact));
			
					Log(p, vl.get(uuid));
					Logger.Log(p, "Interact Type:Scaffold-2", "Scaffold", vl.get(uuid));
					if (threshold.containsKey(uuid)) {
						if (!slient && threshold.get(uuid) > cancel) {
							e.setCancelled(true);
						} else {
							threshold.put(uuid, threshold.get(uuid) + 1);
						}
					} else {
						threshold.put(uuid, 1);
					}
				}
		}
	}

	private void Check2(BlockPlaceEvent e, Player p, UUID uuid) {
        double yaw = p.getLocation().getYaw();
        double pitch = p.getLocation().getPitch();
        // Counters are copied into locals, updated, and stored back at the end of the method.
        int verbose = this.verboseB.getOrDefault(uuid, Integer.valueOf(0)).intValue();
        int verboseC = this.verboseC.getOrDefault(uuid, Integer.valueOf(0)).intValue();
        int verboseD = this.verboseD.getOrDefault(uuid, Integer.valueOf(0)).intValue();
        // A player's first placement has no earlier angles to compare against, so it only records
        // state.
        if ((this.lastScaffoldYaw.containsKey(uuid)) && (this.lastScaffoldPitch.containsKey(uuid))) {
            double yawDif = Math.abs(yaw - this.lastScaffoldYaw.get(uuid).doubleValue());
            double pitchDif = Math.abs(pitch - this.lastScaffoldPitch.get(uuid).doubleValue());

            // Scaffold-3 looks for a yaw jump of more than 14 degrees while the pitch barely
            // moves, with the player at least one block above the block being placed. A miss
            // lowers the counter by one but never below zero.
            if ((yawDif > 14.0D) && (pitchDif < 3.2D) && (p.getLocation().getY() - e.getBlockPlaced().getY() >= 1.0D)) {
                verbose++;
            } else {
                verbose = verbose > 0 ? verbose - 1 : 0;
            }
            if (verbose > 1) {
                verbose = 0;
                if (vl.containsKey(uuid))
  					vl.put(uuid, vl.get(uuid) + 1);
  				else
  					vl.put(uuid, 1L);
          
  				PelriNexAPI.getAPI().addVL(p, CheatType.Interact);
          
  				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Interact));
          
  				Log(p, vl.get(uuid));
  				Logger.Log(p, "Interact Type:Scaffold-3", "Scaffold", vl.get(uuid));
  				if (threshold.containsKey(uuid)) {
  					if (!slient && threshold.get(uuid) > cancel) {
  						e.setCancelled(true);
  					} else {
  						threshold.put(uuid, threshold.get(uuid) + 1);
  					}
  				} else {
  					threshold.put(uuid, 1);
  				}
            }
            // Scaffold-4 looks for placements less than 500 ms apart against a solid block, with a
            // pitch under 69 degrees, the player at least one block up, and no solid block two
            // below the feet.
            if ((p.getLocation().getPitch() < 69.0D) && (e.getBlockAgainst().getType().isSolid()) && (this.lastBlockPlace.containsKey(uuid)) && (System.currentTimeMillis() - this.lastBlockPlace.get(uuid).longValue() < 500L)
            		&& (p.getLocation().getY() - e.getBlockPlaced().getY() >= 1.0D) && (!p.getLocation().clone().subtract(0.0D, 2.0D, 0.0D).getBlock().getType().isSolid())) {
                    verboseC++;
                } else {
                    verboseC = verbose > 0 ? verbose - 1 : 0;
                }
            if (verboseC > 1) {
                verboseC = 0;
                if (vl.containsKey(uuid))
  					vl.put(uuid, vl.get(uuid) + 1);
  				else
  					vl.put(uuid, 1L);
          
  				PelriNexAPI.getAPI().addVL(p, CheatType.Interact);
          
  				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Interact));
          
  				Log(p, vl.get(uuid));
  				Logger.Log(p, "Interact Type:Scaffold-4", "Scaffold", vl.get(uuid));
  				if (threshold.containsKey(uuid)) {
  					if (!slient && threshold.get(uuid) > cancel) {
  						e.setCancelled(true);
  					} else {
  						threshold.put(uuid, threshold.get(uuid) + 1);
  					}
  				} else {
  					threshold.put(uuid, 1);
  				}
            }
        }
        // These are updated on every call, after the tests, so the next placement compares against
        // this one.
        this.lastScaffoldYaw.put(uuid, Double.valueOf(yaw));
        this.lastScaffoldPitch.put(uuid, Double.valueOf(pitch));
        this.lastBlockPlace.put(uuid, Long.valueOf(System.currentTimeMillis()));

        this.verboseB.put(uuid, Integer.valueOf(verbose));
        this.verboseC.put(uuid, Integer.valueOf(verboseC));
        this.verboseD.put(uuid, Integer.valueOf(verboseD));
	}

	private void Check3(BlockPlaceEvent e, Player p, UUID uuid) {
		// Uses the same bridging condition as Check1, plus the rule of fewer than two neighbouring
		// blocks.
		if ((e.getBlockPlaced().getLocation().clone().getY() == e.getPlayer().getLocation().clone().getBlock().getLocation().clone().getY() - 1)
				&& (p.isOnGround()) && (e.getBlockAgainst().getFace(e.getBlockPlaced()) != BlockFace.UP) && !Utilities.getUtils().are2BlocksNearby(e.getBlockPlaced().getLocation().clone())) {

			// Two such bridging placements within 300 ms flag Scaffold-5.
			if ((lastBridgePlace.containsKey(uuid))
					&& (System.currentTimeMillis() - lastBridgePlace.get(uuid) < 300L)) {
				if (vl.containsKey(uuid))
					vl.put(uuid, vl.get(uuid) + 1);
				else
					vl.put(uuid, 1L);

				PelriNexAPI.getAPI().addVL(p, CheatType.Interact);

				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Interact));

				Log(p, vl.get(uuid));
				Logger.Log(p, "Interact Type:Scaffold-5", "Scaffold", vl.get(uuid));
				if (threshold.containsKey(uuid)) {
					if (!slient && threshold.get(uuid) > cancel) {
						e.setCancelled(true);
					} else {
						threshold.put(uuid, threshold.get(uuid) + 1);
					}
				} else {
					threshold.put(uuid, 1);
				}
			}
        this.lastBridgePlace.put(uuid, Long.valueOf(System.currentTimeMillis()));
		}
	}

	private void Check4(BlockPlaceEvent e, Player p, UUID uuid) {
        // Seeds the reference position on the player's first checked placement, so the lookup at
        // the end of the method is never null.
        if (!this.startLoc.containsKey(uuid)) {
            this.startLoc.put(uuid, p.getLocation().getBlock().getLocation());
        }
        // A pillar step: the feet block is higher than the reference, and the block was placed on
        // top of its support.
        if ((this.startLoc.containsKey(uuid)) && (((Location) this.startLoc.get(uuid)).getY() < p.getLocation().getBlock().getLocation().getY()) && (e.getBlockAgainst().getFace(e.getBlockPlaced()) == BlockFace.UP)) {
            if (this.upVal.containsKey(uuid)) {
                this.upVal.put(uuid, Double.valueOf(this.upVal.get(uuid).doubleValue() + 1.0D));
            } else {
                this.upVal.put(uuid, Double.valueOf(1.0D));
            }
            this.startLoc.put(uuid, p.getLocation().getBlock().getLocation());
            // Flagging needs more than two steps and less than 300 ms since the previous step. The
            // third step is the first that can flag.
            if (this.upVal.get(uuid).doubleValue() > 2.0D) {
                if ((this.lastPlace.containsKey(uuid)) && (System.currentTimeMillis() - this.lastPlace.get(uuid).longValue() < 300L)) {
                	if (vl.containsKey(uuid))
      					vl.put(uuid, vl.get(uuid) + 1);
      				else
      					vl.put(uuid, 1L);
              
      				PelriNexAPI.getAPI().addVL(p, CheatType.Interact);
              
      				Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Interact));
              
      				Log(p, vl.get(uuid));
      				Logger.Log(p, "Interact Type:Tower-1", "Tower", vl.get(uuid));
      				if (threshold.containsKey(uuid)) {
      					if (!slient && threshold.get(uuid) > cancel) {
      						e.setCancelled(true);
      					} else {
      						threshold.put(uuid, threshold.get(uuid) + 1);
      					}
      				} else {
      					threshold.put(uuid, 1);
      				}
                }
            }
            this.lastPlace.put(uuid, System.currentTimeMillis());

        }
        // Resets the reference after a drop of more than one block. With a reference at Y 64,
        // falling to 62 resets it, while falling to 63 does not.
        if (p.getLocation().getBlock().getY() < ((Location) this.startLoc.get(uuid)).getY() - 1.0D) {
            this.startLoc.put(uuid, p.getLocation().getBlock().getLocation());
        }
    }

	@Override
	public void Log(final Player p, final long vl) {
		final String checkname = "Interact";
		// The commands run on the server's main thread through the scheduler, so it is safe to
		// call Log from any thread.
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
				//execute the punishment command
				if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
					if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
						List<String> commands = Core.getInstance().check.getStringList(checkname + ".action." + vl);
						for (String c : commands) {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), c.replace("%player%", p.getName()));
						}
					} else {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
					}
				}
			}
		});
	}
}
