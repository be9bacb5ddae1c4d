/*
 * Each test starts a fresh server through PluginTest, joins named players, drives them by look
 * angles or by pings set through reflection, and ticks by hand. It then checks the violation
 * levels read from PelriNexAPI, the events caught by a Cheats listener, the lines in the day's log
 * file or a kick message. The ping test joins through the server directly and counts its own
 * ticks, so the 60-tick delay is exact.
 */
package xyz.PelriNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PelriNexAPI;
import xyz.PelriNex.api.PlayerCheatEvent;

/** What other plug-ins and server owners see of the checks: the API, PlayerCheatEvent, the log, the actions; and the data kept per player. */
public class ApiTest extends PluginTest {
	/**
	 * Records each PlayerCheatEvent as "name type", for example "Bob HeadLess". The copy-on-write
	 * list can be read while another thread adds to it.
	 */
	public static class Cheats implements Listener {
		final List<String> seen = new CopyOnWriteArrayList<String>();

		@EventHandler
		public void onCheat(PlayerCheatEvent e) {
			seen.add(e.getPlayer().getName() + " " + e.getType());
		}
	}

	@Test
	public void apiChangesViolationLevels() {
		start();
		StandInPlayer bob = join("Bob");
		PelriNexAPI api = PelriNexAPI.getAPI();
		assertEquals(0, api.getVL(bob, CheatType.Fly));
		api.addVL(bob, CheatType.Fly);
		api.addVL(bob, CheatType.Fly);
		api.subVL(bob, CheatType.Fly);
		// Fly goes 0, 1, 2 and back to 1. Levels are kept per check, so Speed stays at 0.
		assertEquals(1, api.getVL(bob, CheatType.Fly));
		assertEquals(0, api.getVL(bob, CheatType.Speed));
	}

	@Test
	public void subVLLeavesAPlayerWithNoViolationsAtZero() {
		start();
		StandInPlayer bob = join("Bob");
		// Subtracting from a level of 0 is expected to leave 0, not a negative level.
		PelriNexAPI.getAPI().subVL(bob, CheatType.Speed);
		assertEquals(0, PelriNexAPI.getAPI().getVL(bob, CheatType.Speed));
	}

	@Test
	public void headLessFlagFiresTheEventLogsEvery2sAndRunsActions() throws Exception {
		// Sets the HeadLess action under key 6 to a kick, so a kick shows whether actions run.
		start("v1_8_R3", new String[] {"check.yml:HeadLess.action.6=kick %player%"});
		Cheats cheats = new Cheats();
		server.getPluginManager().registerEvents(cheats, server.plugin);
		StandInPlayer bob = join("Bob");
		StandInPlayer carl = join("Carl");
		bob.look(0, 45);
		assertEquals(0, PelriNexAPI.getAPI().getVL(bob, CheatType.HeadLess));
		// A pitch of 100, like Carl's -100, lies outside the -90..90 a client can send and flags
		// HeadLess. A pitch of 45 lies inside that range.
		bob.look(0, 100);
		Thread.sleep(100);
		bob.look(0, 45);
		carl.look(0, -100);
		server.tick();
		assertEquals(4, PelriNexAPI.getAPI().getVL(bob, CheatType.HeadLess));
		// Bob is expected at level 4 with two events, yet with one log line each. Flags repeated
		// within the log interval are not written again.
		assertEquals(2, cheats.seen.stream().filter("Bob HeadLess"::equals).count());
		assertTrue(cheats.seen.contains("Carl HeadLess"));
		LocalDate today = LocalDate.now();
		// The file name is year-month-day with month and day unpadded, as getMonthValue and
		// getDayOfMonth return them.
		File log = new File(root, "plugins/PelriNex/logs/" + today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + ".log");
		assertEquals(1, lines(log, "Player Bob is detected by HeadLess!"));
		assertEquals(1, lines(log, "Player Carl is detected by HeadLess!"));
		assertNull(bob.kickMessage);

		// After more than 2 seconds the next flag is logged again. Its kick is expected only after
		// the following tick.
		Thread.sleep(2100);
		bob.look(0, 100);
		assertEquals(2, lines(log, "Player Bob is detected by HeadLess!"));
		server.tick();
		assertEquals("Kicked by an operator.", bob.kickMessage);
	}

	private static long lines(File log, String text) throws Exception {
		return Files.readAllLines(log.toPath()).stream().filter(l -> l.contains(text)).count();
	}

	@Test
	public void joinCreatesDataAndFixesABadPing60TicksLater() throws Exception {
		start();
		StandInPlayer[] players = {server.join("Bob"), server.join("Carl"), server.join("Dave")};
		int[] pings = {-1, 5000, 200};
		for (int i = 0; i < players.length; i++) {
			assertTrue(Bukkit_PelriNex.hasData(players[i].getUniqueId()));
			ping(players[i]).setInt(handle(players[i]), pings[i]);
		}
		// Nothing changes during 59 ticks. The 60th tick replaces -1 and 5000 with 50 and keeps
		// 200.
		server.tick(59);
		assertEquals(-1, ping(players[0]).getInt(handle(players[0])));
		server.tick();
		int[] fixed = {50, 50, 200};
		for (int i = 0; i < players.length; i++) {
			assertEquals(fixed[i], ping(players[i]).getInt(handle(players[i])));
		}
	}

	private static Object handle(StandInPlayer p) throws Exception {
		return p.getClass().getMethod("getHandle").invoke(p);
	}

	private static java.lang.reflect.Field ping(StandInPlayer p) throws Exception {
		// getField finds only public fields, so ping must be public on the handle's class or a
		// superclass.
		return handle(p).getClass().getField("ping");
	}
}
