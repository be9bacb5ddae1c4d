// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

// The server as a program: java org.bukkit.craftbukkit.Main [version] [dir]. It ticks 20 times a second; each line of standard input
// is a console command, or "@NAME ACTION ..." for a stand-in player as its client would act (the words are in the README); "stop" ends it.
public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws Exception {
		String version = args.length > 0 ? args[0] : "v1_8_R3";
		File dir = new File(args.length > 1 ? args[1] : "server");
		dir.mkdirs();
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
					String line;
					while ((line = in.readLine()) != null) lines.add(line);
				} catch (Exception e) {
					e.printStackTrace();
				}
				lines.add("stop");
			}
		}, "console reader");
		reader.setDaemon(true);
		StandInServer server = StandInServer.start(version, dir);
		reader.start();
		long next = System.nanoTime();
		while (true) {
			String line;
			while ((line = lines.poll()) != null) {
				line = line.trim();
				if (line.isEmpty()) continue;
				if (line.equals("stop")) {
					server.stop();
					System.exit(0);
				}
				try {
					if (line.startsWith("@")) player(server, line);
					else server.dispatchCommand(server.getConsoleSender(), line);
				} catch (Exception e) {
					server.log("Cannot do '" + line + "': " + e);
				}
			}
			server.tick();
			next += 50_000_000L;
			long wait = next - System.nanoTime();
			if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
			else next = System.nanoTime();
		}
	}

	private static void player(StandInServer server, String line) throws Exception {
		String[] w = line.substring(1).split(" ");
		String name = w[0];
		String action = w.length > 1 ? w[1].toLowerCase() : "";
		if (action.equals("join")) {
			server.join(name);
			return;
		}
		StandInPlayer p = (StandInPlayer) server.getPlayerExact(name);
		if (p == null) {
			server.log(name + " is not online");
			return;
		}
		// the words after "@NAME ACTION "
		String rest = line.length() > name.length() + action.length() + 3 ? line.substring(name.length() + action.length() + 3) : "";
		boolean on = w.length > 2 && w[2].equalsIgnoreCase("on");
		boolean done = true;
		switch (action + " " + w.length) {
		case "quit 2": server.quit(p); break;
		case "look 4": done = p.look(Float.parseFloat(w[2]), Float.parseFloat(w[3])); break;
		// a last word "ground" or "air" is the client's on-ground flag; without it the client says what lies under its feet
		case "move 5": done = p.move(d(w[2]), d(w[3]), d(w[4])); break;
		case "move 6": done = p.move(d(w[2]), d(w[3]), d(w[4]), ground(w[5])); break;
		case "move 7": done = p.move(d(w[2]), d(w[3]), d(w[4]), Float.parseFloat(w[5]), Float.parseFloat(w[6])); break;
		case "move 8": done = p.move(d(w[2]), d(w[3]), d(w[4]), Float.parseFloat(w[5]), Float.parseFloat(w[6]), ground(w[7])); break;
		case "swing 2": done = p.swing(); break;
		// as a vanilla client: the arm swings, then the hit
		case "attack 3": done = p.swing() & hit(server, p, w[2]); break;
		case "hit 3": done = hit(server, p, w[2]); break;
		case "hold 3": case "hold 4": p.setItemInHand(new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? i(w[3]) : 1)); break;
		// against the block below, or the block named after the material
		case "place 6": done = p.placeBlock(i(w[2]), i(w[3]), i(w[4]), Material.valueOf(w[5].toUpperCase())); break;
		case "place 9": done = p.placeBlock(i(w[2]), i(w[3]), i(w[4]), Material.valueOf(w[5].toUpperCase()), p.getWorld().getBlockAt(i(w[6]), i(w[7]), i(w[8]))); break;
		case "break 5": done = p.breakBlock(i(w[2]), i(w[3]), i(w[4])); break;
		case "interact 3": done = p.interact(Action.valueOf(w[2].toUpperCase()), null); break;
		case "interact 6": done = p.interact(Action.valueOf(w[2].toUpperCase()), p.getWorld().getBlockAt(i(w[3]), i(w[4]), i(w[5]))); break;
		case "open 2": done = p.openInventory(); break;
		case "close 2": done = p.closeWindow(); break;
		case "click 4": done = p.clickInventory(i(w[2]), InventoryType.SlotType.valueOf(w[3].toUpperCase())); break;
		case "bow 3": done = p.shootBow(Float.parseFloat(w[2])); break;
		case "eat 3": done = p.eat(i(w[2])); break;
		case "regen 4": done = p.regainHealth(d(w[2]), EntityRegainHealthEvent.RegainReason.valueOf(w[3].toUpperCase())); break;
		case "settings 6": done = p.sendSettings(w[2], i(w[3]), Boolean.parseBoolean(w[4]), i(w[5])); break;
		case "fly 3": done = p.toggleFlight(on); break;
		case "sneak 3": p.setSneaking(on); break;
		case "sprint 3": p.setSprinting(on); break;
		case "respawn 2": p.respawn(); break;
		// the latency the server measures for this client: set, then shown
		case "ping 2": case "ping 3":
			Object handle = p.getClass().getMethod("getHandle").invoke(p);
			if (w.length > 2) handle.getClass().getField("ping").setInt(handle, i(w[2]));
			server.log(name + "'s ping: " + handle.getClass().getField("ping").getInt(handle) + " ms");
			break;
		default:
			if (action.equals("chat") && w.length > 2) p.chat(rest);
			else if (action.equals("tab") && w.length > 2) p.tabComplete(rest);
			else if (action.equals("message") && w.length > 2) p.sendPluginMessageFromClient(w[2], rest.substring(w[2].length()).trim().getBytes(StandardCharsets.UTF_8));
			else server.log("Unknown player action: " + line);
		}
		if (!done) server.log(name + ": " + action + " was cancelled");
	}

	// A hit on a player by name, or on an entity by id (also one only the client was told of), without the swing.
	private static boolean hit(StandInServer server, StandInPlayer p, String target) {
		Entity entity = server.getPlayerExact(target);
		if (entity == null && target.matches("-?\\d+")) {
			int id = Integer.parseInt(target);
			for (World world : server.getWorlds()) for (Entity e : world.getEntities()) if (e.getEntityId() == id) entity = e;
			if (entity == null) return p.attack(id);
		}
		if (entity != null) return p.attack(entity);
		server.log("No player or entity " + target);
		return true;
	}

	private static boolean ground(String word) {
		if (!word.matches("ground|air")) throw new IllegalArgumentException("ground or air, not " + word);
		return word.equals("ground");
	}

	private static double d(String word) {
		return Double.parseDouble(word);
	}

	private static int i(String word) {
		return Integer.parseInt(word);
	}
}
