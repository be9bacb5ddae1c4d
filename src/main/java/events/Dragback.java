package events;

import io.utils.data.PlayerData;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import xyz.PelriNex.Bukkit_PelriNex;

/**
 * Sets flagged players back. Back sends a player to where they last stood on the ground (kept by
 * PlayerData); while a cheat set with setLastCheat goes on, to where they stood when it began.
 * Down pulls a player down onto the first solid block under them.
 */
public class Dragback {
	
	private static HashMap<UUID, Long> lastCheat = new HashMap<>();
	private static HashMap<UUID, Location> cheatStart = new HashMap<>();
	
	public Dragback(Bukkit_PelriNex instance) {
		lastCheat.clear();
		cheatStart.clear();
	}
	
	/**
	 * A cheat counts as going on while it is set again within 3 s.
	 */
	private static boolean isCheating(UUID uuid) {
		return lastCheat.containsKey(uuid) && System.currentTimeMillis() - lastCheat.get(uuid) < 3000L;
	}
	
	public static void setLastCheat(Player p) {
		UUID uuid = p.getUniqueId();
		if(!isCheating(uuid)) {
			PlayerData data = Bukkit_PelriNex.getData(uuid);
			cheatStart.put(uuid, data != null ? data.getGroundLocation() : p.getLocation());
		}
		lastCheat.put(uuid, System.currentTimeMillis());
	}
	
	public static void Back(Player p) {
		UUID uuid = p.getUniqueId();
		Location back = null;
		if(isCheating(uuid)) {
			back = cheatStart.get(uuid);
		} else if(Bukkit_PelriNex.hasData(uuid)) {
			back = Bukkit_PelriNex.getData(uuid).getGroundLocation();
		}
		if(back == null) return;
		teleport(p, back.clone());
	}
	
	public static void Down(Player p) {
		Location loc = p.getLocation().clone();
		for(int y = loc.getBlockY() - 1; y >= 0; y--) {
			if(loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getType().isSolid()) {
				loc.setY(y + 1);
				teleport(p, loc);
				return;
			}
		}
	}
	
	/**
	 * The player keeps looking where they look now.
	 */
	private static void teleport(Player p, Location loc) {
		loc.setYaw(p.getLocation().getYaw());
		loc.setPitch(p.getLocation().getPitch());
		p.teleport(loc);
	}
}
