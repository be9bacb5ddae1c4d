/*
 * Flags inventory actions a vanilla client does not combine: clicking a non-hotbar slot while no
 * inventory is recorded as open, and hitting an entity, chatting or walking while one is. onCheck
 * dispatches on the event type. Each branch drops exempt players and low server TPS, then raises
 * the inherited per-player vl count, reports through the API, a PlayerCheatEvent and the logger,
 * and passes the new count to Log. A second per-player counter, threshold, decides when the action
 * itself is blocked, unless the check is in silent mode. The viewing flag lives in PlayerData;
 * this class sets it on v1_12_R1 clicks and clears it when a move is blocked.
 */
package io.checks;

import events.Dragback;
import events.PacketUseEntityEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.data.PlayerData;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;
import io.utils.utils.Utilities;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class InventoryAction extends Check
{
  /**
   * Counts consecutive qualifying move events per player while an inventory is open. Only the move
   * branch uses it, and it is removed when the player moves with no inventory open or when a move
   * is blocked.
   */
  private HashMap<UUID, Integer> movesOpen = new HashMap<UUID, Integer>();
  // The chat event and the hit packet write it off the main thread.
  private ConcurrentHashMap<UUID, Integer> threshold = new ConcurrentHashMap<UUID, Integer>();
  /**
   * Number of flags tolerated before blocking. With cancel 3, flags one to four raise threshold to
   * 1, 2, 3 and 4, and the fifth finds 4 > 3 and blocks.
   */
  private long cancel;
  /**
   * When true the blocking step is skipped and threshold just keeps growing, so actions are only
   * reported.
   */
  private boolean slient;
  /**
   * Every branch returns early while ServerStatus reports TPS below this value.
   */
  private double tps;
  
  public InventoryAction(Bukkit_PelriNex instance)
  {
    super(CheatType.InventoryAction, Config.instance.check.inventoryaction.enable);
    // The settings are read only when the check is enabled; otherwise they keep their defaults of
    // 0, false and 0.0.
    if (Config.instance.check.inventoryaction.enable) {
      this.cancel = Config.instance.check.inventoryaction.cancel_threshold;
      this.slient = Config.instance.check.inventoryaction.slient;
      this.tps = Config.instance.check.inventoryaction.min_tps;
    }
  }
  
  @Override
  public void onCheck(Event event)
  {
    // Click branch: cancelled clicks, non-player clickers, dead players, game modes other than
    // survival or adventure, and quickbar slots are all ignored.
    if ((event instanceof InventoryClickEvent))
    {
      InventoryClickEvent e = (InventoryClickEvent)event;
      if (e.isCancelled()) {
        return;
      }
      if (!(e.getWhoClicked() instanceof Player)) {
        return;
      }
      Player p = (Player)e.getWhoClicked();
      if (p.hasPermission("pelrinex.bypass.InventoryAction")) {
        return;
      }
      if (p.isDead()) {
        return;
      }
      if (ServerStatus.getTPS() < this.tps) {
        return;
      }
      if ((!p.getGameMode().equals(GameMode.SURVIVAL)) && (!p.getGameMode().equals(GameMode.ADVENTURE))) {
        return;
      }
      if (e.getSlotType() == InventoryType.SlotType.QUICKBAR) {
        return;
      }
      UUID uuid = p.getUniqueId();
      // Players who have no PlayerData yet are skipped before getData is called.
      if (!Bukkit_PelriNex.hasData(uuid)) {
        return;
      }
      PlayerData data = Bukkit_PelriNex.getData(uuid);
      // On v1_12_R1 servers a click only marks the inventory as open instead of being checked
      String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
      // The version token is the fourth dot-separated part of the server class's package name.
      // Dots are swapped for commas first because split takes a regex, where a bare dot would
      // match every character.
      if (version.equalsIgnoreCase("v1_12_R1"))
      {
        data.setViewingInventory(true);
        return;
      }
      // A click with no inventory recorded as open is the flagged case here.
      if (!data.isViewingInventory())
      {
        if (this.vl.containsKey(uuid)) {
          this.vl.put(uuid, Long.valueOf(this.vl.get(uuid).longValue() + 1L));
        } else {
          this.vl.put(uuid, Long.valueOf(1L));
        }
        PelriNexAPI.getAPI().addVL(p, CheatType.InventoryAction);
        
        Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.InventoryAction));
        
        Log(p, this.vl.get(uuid).longValue());
        Logger.Log(p, "InventoryAction", "Click an inventory when no inventory is open", this.vl.get(uuid).longValue());
        // The first flag only seeds threshold at 1. Later flags increment it until it exceeds
        // cancel, after which each flag cancels the click instead of incrementing.
        if (this.threshold.containsKey(uuid)) {
          if ((!this.slient) && (this.threshold.get(uuid).intValue() > this.cancel)) {
            e.setCancelled(true);
          } else {
            this.threshold.put(uuid, Integer.valueOf(this.threshold.get(uuid).intValue() + 1));
          }
        } else {
          this.threshold.put(uuid, Integer.valueOf(1));
        }
      }
    }
    else if ((event instanceof PacketUseEntityEvent))
    {
      // Hit branch: using or attacking an entity while PlayerData says an inventory is open is
      // flagged. There is no dead or game-mode filter on this path.
      PacketUseEntityEvent e = (PacketUseEntityEvent)event;
      if (e.isCancelled()) {
        return;
      }
      Player p = e.getPlayer();
      if (p.hasPermission("pelrinex.bypass.InventoryAction")) {
        return;
      }
      if (ServerStatus.getTPS() < this.tps) {
        return;
      }
      UUID uuid = p.getUniqueId();
      PlayerData data = Bukkit_PelriNex.getData(uuid);
      if (!data.isConnected()) {
        return;
      }
      if (data.isViewingInventory()) {
        if (this.vl.containsKey(uuid)) {
          this.vl.put(uuid, Long.valueOf(this.vl.get(uuid).longValue() + 1L));
        } else {
          this.vl.put(uuid, Long.valueOf(1L));
        }
        PelriNexAPI.getAPI().addVL(p, CheatType.InventoryAction);
        
        Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.InventoryAction));
        
        Log(p, this.vl.get(uuid).longValue());
        Logger.Log(p, "InventoryAction", "Hit an entity when opening a inventory", this.vl.get(uuid).longValue());
        if (this.threshold.containsKey(uuid)) {
          if ((!this.slient) && (this.threshold.get(uuid).intValue() > this.cancel))
          {
            e.setCancelled(true);
            // The inventory is also closed after a hit is cancelled, on the main thread as the
            // hit packet arrives on the network thread.
            Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable()
            {
              @Override
              public void run()
              {
                p.closeInventory();
              }
            });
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
    else if ((event instanceof AsyncPlayerChatEvent))
    {
      // Chat branch: follows the hit branch step for step, flagging a chat message sent while an
      // inventory is recorded as open.
      AsyncPlayerChatEvent e = (AsyncPlayerChatEvent)event;
      if (e.isCancelled()) {
        return;
      }
      Player p = e.getPlayer();
      if (p.hasPermission("pelrinex.bypass.InventoryAction")) {
        return;
      }
      if (ServerStatus.getTPS() < this.tps) {
        return;
      }
      UUID uuid = p.getUniqueId();
      if (!Bukkit_PelriNex.hasData(uuid)) {
        return;
      }
      PlayerData data = Bukkit_PelriNex.getData(uuid);
      if (!data.isConnected()) {
        return;
      }
      if (data.isViewingInventory()) {
        if (this.vl.containsKey(uuid)) {
          this.vl.put(uuid, Long.valueOf(this.vl.get(uuid).longValue() + 1L));
        } else {
          this.vl.put(uuid, Long.valueOf(1L));
        }
        PelriNexAPI.getAPI().addVL(p, CheatType.InventoryAction);
        
        Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.InventoryAction));
        
        Log(p, this.vl.get(uuid).longValue());
        Logger.Log(p, "InventoryAction", "Chat when opening a inventory", this.vl.get(uuid).longValue());
        if (this.threshold.containsKey(uuid)) {
          if ((!this.slient) && (this.threshold.get(uuid).intValue() > this.cancel))
          {
            e.setCancelled(true);
            // The chat message is cancelled and the inventory is closed, on the main thread as
            // the chat event arrives asynchronously.
            Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable()
            {
              @Override
              public void run()
              {
                p.closeInventory();
              }
            });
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
    else if ((event instanceof PlayerMoveEvent))
    {
      // Move branch: it skips players who are dead, flying, riding, outside survival or adventure,
      // on slime or ice, or in water or lava. It also skips moves within 1800 ms of damage or 300
      // ms of a teleport; Math.abs makes a future timestamp count as recent too.
      PlayerMoveEvent e = (PlayerMoveEvent)event;
      if (e.isCancelled()) {
        return;
      }
      Player p = e.getPlayer();
      if (p.hasPermission("pelrinex.bypass.InventoryAction")) {
        return;
      }
      if (ServerStatus.getTPS() < this.tps) {
        return;
      }
      if (p.isDead()) {
        return;
      }
      if (Utilities.getUtils().isFlying(p)) {
        return;
      }
      if (p.isInsideVehicle()) {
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
      if (!data.isConnected()) {
        return;
      }
      if (Math.abs(System.currentTimeMillis() - data.getLastDamage()) < 1800L) {
        return;
      }
      if (Math.abs(System.currentTimeMillis() - data.getLastTeleport()) < 300L) {
        return;
      }
      // When PlayerData.checkInventory returns false the move is not judged at all.
      if (!data.checkInventory()) {
        return;
      }
      if (data.isOnSlime()) {
        return;
      }
      if (Utilities.getUtils().isOnIce(p)) {
        return;
      }
      // A move that only turns the head keeps identical coordinates and is skipped, so looking
      // around with an inventory open never counts.
      if ((e.getFrom().getX() == e.getTo().getX()) && (e.getFrom().getY() == e.getTo().getY()) && (e.getFrom().getZ() == e.getTo().getZ())) {
        return;
      }
      if ((p.getLocation().getBlock().getType().equals(Material.WATER)) || (p.getLocation().getBlock().getType().equals(Material.STATIONARY_WATER)) || (p.getLocation().getBlock().getType().equals(Material.LAVA)) || (p.getLocation().getBlock().getType().equals(Material.STATIONARY_LAVA))) {
        return;
      }
      if (data.isViewingInventory()) {
        // Being pushed by any nearby entity other than a dropped item is not counted
        for (Entity entity : p.getNearbyEntities(0.3D, 0.3D, 0.3D)) {
          if (!entity.getType().equals(EntityType.DROPPED_ITEM)) {
            return;
          }
        }
        // Trace: the first move stores 1, moves two to nine raise it to 9, and the tenth finds 9 >
        // 8 and is flagged. Every later move is flagged too, since the counter is not raised past
        // 9.
        if (!this.movesOpen.containsKey(uuid))
        {
          this.movesOpen.put(uuid, Integer.valueOf(1));
        }
        else if (this.movesOpen.get(uuid).intValue() > 8)
        {
          if (this.vl.containsKey(uuid)) {
            this.vl.put(uuid, Long.valueOf(this.vl.get(uuid).longValue() + 1L));
          } else {
            this.vl.put(uuid, Long.valueOf(1L));
          }
          PelriNexAPI.getAPI().addVL(p, CheatType.InventoryAction);
          
          Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.InventoryAction));
          
          Log(p, this.vl.get(uuid).longValue());
          Logger.Log(p, "InventoryAction", "Move when opening a inventory", this.vl.get(uuid).longValue());
          if (this.threshold.containsKey(uuid))
          {
            // When blocking, the inventory is closed and Dragback.Back is called. The move counter
            // and the viewing flag are both reset, so counting restarts at 1 if an open inventory
            // is seen again.
            if ((!this.slient) && (this.threshold.get(uuid).intValue() > this.cancel))
            {
              p.closeInventory();
              Dragback.Back(p);
              this.movesOpen.remove(uuid);
              data.setViewingInventory(false);
              return;
            }
            // Reached only when this flag does not block, so threshold stops growing once blocking
            // begins.
            this.threshold.put(uuid, Integer.valueOf(this.threshold.get(uuid).intValue() + 1));
          }
          else
          {
            this.threshold.put(uuid, Integer.valueOf(1));
          }
        }
        else
        {
          this.movesOpen.put(uuid, Integer.valueOf(this.movesOpen.get(uuid).intValue() + 1));
        }
      }
      else if (this.movesOpen.containsKey(uuid)) {
        this.movesOpen.remove(uuid);
      }
    }
  }
  
  /**
   * Dispatches through the scheduler onto the main thread, because onCheck also runs for chat and
   * packet events. It looks up InventoryAction.action.<vl> in the check config; at vl 5 the key is
   * InventoryAction.action.5. A list dispatches each entry as console and a plain string
   * dispatches one, with %player% replaced by the name. Counts with no key do nothing.
   */
  @Override
  public void Log(final Player p, final long vl)
  {
    final String checkname = "InventoryAction";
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
