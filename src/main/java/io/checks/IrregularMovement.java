/*
 * Flags vertical movement that departs from fixed jump and fall steps. onCheck filters each
 * PlayerMoveEvent down to survival or adventure players not recently teleported, flying, damaged
 * or on slime. Check1 then compares the height change to exact values for the first two ticks of a
 * rise and the first tick of a fall, and caps a single rise at 0.6. Every flag raises the
 * inherited vl count, stamps lastVL, reports CheatType.Fly and calls Log, while threshold decides
 * when Dragback is applied. With reduce_vl enabled, a repeating task clears vl and threshold for
 * players who have gone long enough without a flag.
 */
package io.checks;

import events.Dragback;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.data.PlayerData;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class IrregularMovement extends Check
{
  /**
   * Per-player flag count compared to cancel. Reduce clears it; a pull-back does not.
   */
  private HashMap<UUID, Integer> threshold = new HashMap<UUID, Integer>();
  /**
   * Millisecond time of each player's latest flag. Reduce compares against it but never removes
   * entries.
   */
  private HashMap<UUID, Long> lastVL = new HashMap<UUID, Long>();
  private long cancel;
  private boolean slient;
  private double tps;
  /**
   * Delay in server ticks, used both as the timer period and, converted to milliseconds, as the
   * idle time before clearing.
   */
  private long reduce_delay;
  
  public IrregularMovement(Bukkit_PelriNex instance)
  {
    super(CheatType.IrregularMovement, Config.instance.check.irregularmovement.enable);
    if (Config.instance.check.irregularmovement.enable)
    {
      this.cancel = Config.instance.check.irregularmovement.cancel_threshold;
      this.slient = Config.instance.check.irregularmovement.slient;
      this.tps = Config.instance.check.irregularmovement.min_tps;
      this.reduce_delay = Config.instance.check.irregularmovement.reduce_delay;
      if (Config.instance.check.irregularmovement.reduce_vl) {
        Reduce(instance);
      }
    }
  }
  
  private void Reduce(Bukkit_PelriNex instance)
  {
    // Periodically clears violations of players whose last violation is older than the delay
    instance.getServer().getScheduler().runTaskTimer(instance, new Runnable()
    {
      @Override
      public void run()
      {
        for (Player p : Bukkit.getOnlinePlayers())
        {
          UUID uuid = p.getUniqueId();
          // reduce_delay / 20 * 1000 converts ticks to milliseconds, dividing first in integer
          // math. 600 ticks gives 30000 ms, but 30 ticks gives 1000 ms and anything under 20 gives
          // 0.
          if ((IrregularMovement.this.lastVL.containsKey(uuid)) && (Math.abs(System.currentTimeMillis() - ((Long)IrregularMovement.this.lastVL.get(uuid)).longValue()) > IrregularMovement.this.reduce_delay / 20L * 1000L))
          {
            // Only online players are visited, so entries of offline players stay until they
            // return and go idle again.
            IrregularMovement.this.vl.remove(uuid);
            IrregularMovement.this.threshold.remove(uuid);
          }
        }
      }
    }, this.reduce_delay, this.reduce_delay);
  }
  
  /**
   * Only move events are handled. The time windows use Math.abs, so a timestamp in the future also
   * counts as recent.
   */
  @Override
  public void onCheck(Event event)
  {
    if ((event instanceof PlayerMoveEvent))
    {
      PlayerMoveEvent e = (PlayerMoveEvent)event;
      if (e.isCancelled()) {
        return;
      }
      Player p = e.getPlayer();
      if (p.hasPermission("pelrinex.bypass.IrregularMovement")) {
        return;
      }
      if (p.isDead()) {
        return;
      }
      if (Utilities.getUtils().isFlying(p)) {
        return;
      }
      if (ServerStatus.getTPS() < this.tps) {
        return;
      }
      if ((!p.getGameMode().equals(GameMode.SURVIVAL)) && (!p.getGameMode().equals(GameMode.ADVENTURE))) {
        return;
      }
      UUID uuid = p.getUniqueId();
      if (!Bukkit_PelriNex.hasData(uuid)) {
        return;
      }
      PlayerData data = Bukkit_PelriNex.getData(uuid);
      // Moves within 80 ms of a teleport, 1000 ms of getLastFlying or 1800 ms of damage are
      // skipped.
      if (Math.abs(System.currentTimeMillis() - data.getLastTeleport()) < 80L) {
        return;
      }
      if (Math.abs(System.currentTimeMillis() - data.getLastFlying()) < 1000L) {
        return;
      }
      if (Math.abs(System.currentTimeMillis() - data.getLastDamage()) < 1800L) {
        return;
      }
      if (!data.isConnected()) {
        return;
      }
      // Slime is caught two ways: the block one below the player and PlayerData.isOnSlime.
      if (p.getLocation().clone().subtract(0.0D, 1.0D, 0.0D).getBlock().getType().equals(Material.SLIME_BLOCK)) {
        return;
      }
      if (data.isOnSlime()) {
        return;
      }
      Check1(e, p, uuid);
    }
  }
  
  /**
   * Every sub-check needs a height change and groundAround true at the player's location. The
   * tests use exact double equality, so any other rise or drop, however close, is flagged.
   */
  private void Check1(PlayerMoveEvent e, Player p, UUID uuid)
  {
    Location to = e.getTo();
    Location from = e.getFrom();
    
    PlayerData data = Bukkit_PelriNex.getData(uuid);
    
    boolean groundAround = Utilities.getUtils().groundAround(p.getLocation());
    if ((to.getY() != from.getY()) && (groundAround)) {
      if ((to.getY() - from.getY() > 0.0D) && (!Utilities.getUtils().isUnderBlock(p)) && (!Utilities.getUtils().isSlabOrStair8(p.getLocation())) && (!Utilities.getUtils().isOnWater(p)) && (!Utilities.getUtils().isInWeb(p.getLocation())) && (!Utilities.getUtils().isTrapDoor(p.getLocation().getBlock())) && (!Utilities.getUtils().isTrapDoor(e.getTo().getBlock())) && (!p.getLocation().getBlock().getType().equals(Material.SNOW)) && (!e.getTo().getBlock().getType().equals(Material.SNOW)) && (!Utilities.getUtils().isOnClimbable(p))) {
        // The first two ticks of a jump must rise by exactly the vanilla amounts
        if (data.getTicksUp() == 1)
        {
          // ticksUp comes from PlayerData. Only ticks 1 and 2 are tested, so later ticks of a rise
          // reach only Type 1-4.
          if (to.getY() - from.getY() != 0.41999998688697815D)
          {
            if (this.vl.containsKey(uuid)) {
              this.vl.put(uuid, Long.valueOf(this.vl.get(uuid).longValue() + 1L));
            } else {
              this.vl.put(uuid, Long.valueOf(1L));
            }
            // lastVL is stamped on every flag, so Reduce waits a full delay after the most recent
            // one.
            this.lastVL.put(uuid, Long.valueOf(System.currentTimeMillis()));
            // Flags are reported under CheatType.Fly, while Log and the logger use the
            // IrregularMovement name.
            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
            
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
            
            Log(p, this.vl.get(uuid).longValue());
            Logger.Log(p, "IrregularMovement Type:1-1", "Illegal rise", this.vl.get(uuid).longValue());
            if (this.threshold.containsKey(uuid))
            {
              // With cancel 2, the first three flags set threshold to 1, 2 and 3, and the fourth
              // pulls the player back. The count then stays at 3 and every later flag pulls back
              // until Reduce clears it.
              if ((!this.slient) && (this.threshold.get(uuid).intValue() > this.cancel))
              {
                Dragback.setLastCheat(p);
                Dragback.Back(p);
              }
              else
              {
                this.threshold.put(uuid, Integer.valueOf(this.threshold.get(uuid).intValue() + 1));
              }
            }
            else {
              this.threshold.put(uuid, Integer.valueOf(1));
            }
          }
        }
        else if (data.getTicksUp() == 2) {
          if (to.getY() - from.getY() != 0.33319999363422426D)
          {
            if (this.vl.containsKey(uuid)) {
              this.vl.put(uuid, Long.valueOf(this.vl.get(uuid).longValue() + 1L));
            } else {
              this.vl.put(uuid, Long.valueOf(1L));
            }
            this.lastVL.put(uuid, Long.valueOf(System.currentTimeMillis()));
            PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
            
            Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
            
            Log(p, this.vl.get(uuid).longValue());
            Logger.Log(p, "IrregularMovement Type:1-2", "Illegal rise", this.vl.get(uuid).longValue());
            if (this.threshold.containsKey(uuid))
            {
              if ((!this.slient) && (this.threshold.get(uuid).intValue() > this.cancel))
              {
                Dragback.setLastCheat(p);
                Dragback.Back(p);
              }
              else
              {
                this.threshold.put(uuid, Integer.valueOf(this.threshold.get(uuid).intValue() + 1));
              }
            }
            else {
              this.threshold.put(uuid, Integer.valueOf(1));
            }
          }
        }
      }
      // The first tick of a fall must drop by exactly the vanilla amount
      if ((from.getY() - to.getY() > 0.0D) && (data.getTicksDown() == 1) && (from.getY() - to.getY() != 0.07840000152587834D) && (!Utilities.getUtils().isUnderBlock(p)) && (!Utilities.getUtils().isSlabOrStair8(p.getLocation())) && (!Utilities.getUtils().isInWeb(p.getLocation())) && (!Utilities.getUtils().isTrapDoor(p.getLocation().getBlock())) && (!Utilities.getUtils().isTrapDoor(e.getTo().getBlock())) && (!p.getLocation().getBlock().getType().equals(Material.SNOW)) && (!e.getTo().getBlock().getType().equals(Material.SNOW)) && (!Utilities.getUtils().isOnClimbable(p)))
      {
        // Type 1-3 shares the block exemptions of Types 1-1 and 1-2 but has no water exemption.
        if (this.vl.containsKey(uuid)) {
          this.vl.put(uuid, Long.valueOf(this.vl.get(uuid).longValue() + 1L));
        } else {
          this.vl.put(uuid, Long.valueOf(1L));
        }
        this.lastVL.put(uuid, Long.valueOf(System.currentTimeMillis()));
        PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
        
        Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
        
        Log(p, this.vl.get(uuid).longValue());
        Logger.Log(p, "IrregularMovement Type:1-3", "Illegal rise", this.vl.get(uuid).longValue());
        if (this.threshold.containsKey(uuid))
        {
          if ((!this.slient) && (this.threshold.get(uuid).intValue() > this.cancel))
          {
            Dragback.setLastCheat(p);
            Dragback.Back(p);
          }
          else
          {
            this.threshold.put(uuid, Integer.valueOf(this.threshold.get(uuid).intValue() + 1));
          }
        }
        else {
          this.threshold.put(uuid, Integer.valueOf(1));
        }
      }
      // Type 1-4 ignores the tick counters and is waived by a jump potion. A rise of 0.7 on the
      // first tick fails Type 1-1 and also exceeds 0.6 here, so one move adds 2 to vl.
      if ((to.getY() - from.getY() > 0.6D) && (!p.isFlying()) && (groundAround) && (!p.hasPotionEffect(PotionEffectType.JUMP)))
      {
        if (this.vl.containsKey(uuid)) {
          this.vl.put(uuid, Long.valueOf(this.vl.get(uuid).longValue() + 1L));
        } else {
          this.vl.put(uuid, Long.valueOf(1L));
        }
        this.lastVL.put(uuid, Long.valueOf(System.currentTimeMillis()));
        PelriNexAPI.getAPI().addVL(p, CheatType.Fly);
        
        Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.Fly));
        
        Log(p, this.vl.get(uuid).longValue());
        Logger.Log(p, "IrregularMovement Type:1-4", "Illegal rise", this.vl.get(uuid).longValue());
        if (this.threshold.containsKey(uuid))
        {
          if ((!this.slient) && (this.threshold.get(uuid).intValue() > this.cancel))
          {
            Dragback.setLastCheat(p);
            Dragback.Back(p);
          }
          else
          {
            this.threshold.put(uuid, Integer.valueOf(this.threshold.get(uuid).intValue() + 1));
          }
        }
        else {
          this.threshold.put(uuid, Integer.valueOf(1));
        }
      }
    }
  }
  
  /**
   * Works like the other checks' Log, keyed IrregularMovement.action.<vl>. On the main thread, the
   * exact vl value selects a configured command or list of commands, with %player% replaced by the
   * player's name.
   */
  @Override
  public void Log(final Player p, final long vl)
  {
    final String checkname = "IrregularMovement";
    Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable()
    {
      @Override
      public void run()
      {
        if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
          if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
            for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
              Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
            }
          } else {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
          }
        }
      }
    });
  }
}
