package io.checks;

import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.packets.WrapperPlayServerBlockChange_v1_8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;

/**
 * Anti-ESP. It raises no violation: on every move it hides from a player what that player cannot
 * see, so an ESP client has nothing to draw. PlayerESP hides other players whose eyes cannot be
 * seen from the player's eyes; ChestESP sends chests out of sight to the player as stone.
 */
public class Tracer extends Check {

	/**
	 * Only players this close are judged; farther ones keep their last state.
	 */
	private static final double PLAYER_RANGE = 64.0;
	/**
	 * Chests are looked for in a cube of this radius around the player.
	 */
	private static final int CHEST_RADIUS = 8;

	private HashMap<UUID, HashSet<Location>> hiddenChests = new HashMap<>();
	private boolean playeresp;
	private boolean chestesp;
	
	public Tracer(Bukkit_PelriNex instance) {
		super(CheatType.Tracer, Config.instance.check.tracer.playeresp_enable || Config.instance.check.tracer.chestesp_enable);
		this.playeresp = Config.instance.check.tracer.playeresp_enable;
		this.chestesp = Config.instance.check.tracer.chestesp_enable;
	}

	@Override
	public void onCheck(Event event) {
		if (event instanceof PlayerMoveEvent) {
			PlayerMoveEvent e = (PlayerMoveEvent) event;
			if (e.isCancelled())
				return;
			Player p = e.getPlayer();
			if (!Bukkit_PelriNex.hasData(p.getUniqueId()))
				return;
			Location to = e.getTo();
			if (playeresp) {
				for (Player other : Bukkit.getOnlinePlayers()) {
					if (other == p || other.getWorld() != to.getWorld())
						continue;
					if (other.getLocation().distance(to) > PLAYER_RANGE)
						continue;
					// The line between both pairs of eyes is the same both ways, so one test
					// serves the mover and the other player.
					Location eyes = to.clone().add(0, p.getEyeHeight(), 0);
					boolean visible = isVisible(eyes, other.getEyeLocation(), null);
					update(p, other, visible);
					update(other, p, visible);
				}
			}
			// Chests are only judged again when the player enters another block.
			if (chestesp && (to.getBlockX() != e.getFrom().getBlockX() || to.getBlockY() != e.getFrom().getBlockY()
					|| to.getBlockZ() != e.getFrom().getBlockZ() || !hiddenChests.containsKey(p.getUniqueId()))) {
				checkChests(p, to);
			}
		}
	}

	/**
	 * Hides target from viewer or shows it again. Players with the bypass permission, or not in
	 * survival or adventure, see everyone.
	 */
	private void update(Player viewer, Player target, boolean visible) {
		if (visible || !canHide(viewer)) {
			if (!viewer.canSee(target)) {
				viewer.showPlayer(target);
			}
		} else if (viewer.canSee(target)) {
			viewer.hidePlayer(target);
		}
	}

	private boolean canHide(Player p) {
		return !p.hasPermission("pelrinex.bypass.Tracer")
				&& (p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE));
	}

	@SuppressWarnings("deprecation")
	private void checkChests(Player p, Location to) {
		UUID uuid = p.getUniqueId();
		HashSet<Location> hidden = hiddenChests.get(uuid);
		if (hidden == null) {
			hidden = new HashSet<>();
			hiddenChests.put(uuid, hidden);
		}
		World world = to.getWorld();
		Location eyes = to.clone().add(0, p.getEyeHeight(), 0);
		boolean hide = canHide(p);
		// The chests around the player, and those hidden before that the player has left behind.
		ArrayList<Block> chests = new ArrayList<>();
		for (int x = to.getBlockX() - CHEST_RADIUS; x <= to.getBlockX() + CHEST_RADIUS; x++) {
			for (int y = Math.max(0, to.getBlockY() - CHEST_RADIUS); y <= Math.min(255, to.getBlockY() + CHEST_RADIUS); y++) {
				for (int z = to.getBlockZ() - CHEST_RADIUS; z <= to.getBlockZ() + CHEST_RADIUS; z++) {
					Block block = world.getBlockAt(x, y, z);
					if (isChest(block.getType()) && !hidden.contains(block.getLocation())) {
						chests.add(block);
					}
				}
			}
		}
		for (Location loc : new ArrayList<>(hidden)) {
			if (loc.getWorld() != world) {
				hidden.remove(loc);
			} else {
				chests.add(loc.getBlock());
			}
		}
		for (Block block : chests) {
			Location loc = block.getLocation();
			Location center = loc.clone().add(0.5, 0.5, 0.5);
			boolean visible = !hide || !isChest(block.getType()) || isVisible(eyes, center, block);
			if (visible && hidden.remove(loc)) {
				// Send the real block again.
				send(p, block, WrappedBlockData.createData(block.getType(), block.getData()));
			} else if (!visible && hidden.add(loc)) {
				send(p, block, WrappedBlockData.createData(Material.STONE));
			}
		}
	}

	private boolean isChest(Material type) {
		return type == Material.CHEST || type == Material.TRAPPED_CHEST;
	}

	private void send(Player p, Block block, WrappedBlockData data) {
		WrapperPlayServerBlockChange_v1_8 wrapper = new WrapperPlayServerBlockChange_v1_8();
		wrapper.setLocation(new BlockPosition(block.getX(), block.getY(), block.getZ()));
		wrapper.setBlockData(data);
		try {
			Core.getInstance().pm.sendServerPacket(p, wrapper.getHandle());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Walks the line from one point to the other in steps of 0.25 block. Any opaque full block on
	 * the way, other than the one looked at, blocks the sight.
	 */
	private boolean isVisible(Location from, Location to, Block target) {
		double dx = to.getX() - from.getX();
		double dy = to.getY() - from.getY();
		double dz = to.getZ() - from.getZ();
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		int steps = (int) Math.ceil(distance / 0.25);
		for (int i = 1; i < steps; i++) {
			double t = (double) i / steps;
			Block block = from.clone().add(dx * t, dy * t, dz * t).getBlock();
			if (target != null && block.getX() == target.getX() && block.getY() == target.getY()
					&& block.getZ() == target.getZ()) {
				continue;
			}
			if (block.getType().isOccluding()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void Log(Player p, long vl) {
    	String checkname = "Tracer";
		// Runs on the main thread. "Tracer.action.<vl>" holds one command or a list, with %player%
		// replaced, run as console.
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {
			@Override
			public void run() {
		    	if(Core.getInstance().check.contains(checkname + ".action." + vl)) {
		    		if(Core.getInstance().check.isString(checkname + ".action." + vl)) {
		    			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
		    		} else {
		    			for(String string:Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
		    				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
		    			}
		    		}
		    	}
			}
		});
	}
}
