/*
 * Base class for check tests. onlyAt starts the plugin at a server version with every other listed
 * check set to enable=false through check.yml, appends the caller's settings, and records the type
 * of each PlayerCheatEvent in flags. It then joins a player. vl, log and pause let subclasses read
 * the API's violation level, the text of the log files and wait in real time.
 */
package io.checks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import xyz.PelriNex.PluginTest;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PelriNexAPI;
import xyz.PelriNex.api.PlayerCheatEvent;

/** Runs one check alone on the stand-in server and records what it flags. */
abstract class CheckFlagging extends PluginTest {
	/**
	 * Each name here except the one under test becomes a "check.yml:<name>.enable=false" entry, so
	 * a check missing from this array keeps its configured state.
	 */
	private static final String[] CHECKS = {"BadPackets", "Clip", "Criticals", "FastBow", "FastBreak", "FastEat", "FastPlace", "FightSpeed",
			"Fly", "HeadLess", "HealthTags", "Interact", "InventoryAction", "IrregularMovement", "Jesus", "Killaura", "KillauraEntity",
			"MachineLearning", "NoFall", "NoSwing", "NoVelocity", "Phase", "Regen", "SkinDerp", "Speed", "TabCompletion", "Tracer"};
	/**
	 * Copy-on-write, so a cheat event raised on another thread can be appended while the test
	 * thread reads the list.
	 */
	protected final List<CheatType> flags = new CopyOnWriteArrayList<>();

	/** Starts with every other check disabled, hooks PlayerCheatEvent and joins a non-op player "Cheater". */
	protected StandInPlayer only(String check, String... settings) {
		return onlyAt("v1_8_R3", check, settings);
	}

	protected StandInPlayer onlyAt(String version, String check, String... settings) {
		List<String> all = new ArrayList<>();
		for (String c : CHECKS) {
			if (!c.equals(check)) all.add("check.yml:" + c + ".enable=false");
		}
		for (String s : settings) all.add(s);
		start(version, all.toArray(new String[0]));
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onCheat(PlayerCheatEvent e) {
				flags.add(e.getType());
			}
		}, server.plugin);
		return join("Cheater");
	}

	protected long vl(StandInPlayer p, CheatType type) {
		return PelriNexAPI.getAPI().getVL(p, type);
	}

	/** The violation log (plugins/PelriNex/logs/*.log). */
	protected String log() {
		StringBuilder b = new StringBuilder();
		// The logs directory must exist, because listFiles gives null otherwise and the loop
		// fails. The files are joined in whatever order listFiles returns them.
		File[] files = new File(root, "plugins/PelriNex/logs").listFiles();
		try {
			for (File f : files) b.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return b.toString();
	}

	/** PlayerData counts a player as connected only 2 s after the join. */
	protected static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
