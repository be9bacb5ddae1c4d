// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.World;
import org.bukkit.entity.Entity;

// The server as a program: java org.bukkit.craftbukkit.Main [version] [dir]. It ticks 20 times a second; each line of standard input
// is a console command, or "@NAME join|quit|move X Y Z [YAW PITCH]|attack TARGET|chat TEXT" for a stand-in player; "stop" ends it.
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

	private static void player(StandInServer server, String line) {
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
		if (action.equals("quit")) {
			server.quit(p);
		} else if (action.equals("move") && w.length == 5) {
			p.move(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
		} else if (action.equals("move") && w.length == 7) {
			p.move(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Float.parseFloat(w[5]), Float.parseFloat(w[6]));
		} else if (action.equals("attack") && w.length == 3) {
			// as a vanilla client: the arm swings, then the hit
			p.swing();
			Entity target = server.getPlayerExact(w[2]);
			if (target == null && w[2].matches("-?\\d+")) {
				int id = Integer.parseInt(w[2]);
				for (World world : server.getWorlds()) for (Entity e : world.getEntities()) if (e.getEntityId() == id) target = e;
				if (target == null) {
					p.attack(id);
					return;
				}
			}
			if (target == null) server.log("No player or entity " + w[2]);
			else p.attack(target);
		} else if (action.equals("chat") && w.length > 2) {
			p.chat(line.substring(line.indexOf(" chat ") + 6));
		} else {
			server.log("Unknown player action: " + line);
		}
	}
}
