/*
 * Each test enables one check through only, plays an allowed pattern that must leave the VL at 0,
 * then the flagged one. Several tests count how many actions pass before the first refusal to pin
 * where cancelling starts. The velocity test sends a raw ProtocolLib packet to another player. The
 * heal-time test starts with no settings at two server versions. The tab-completion test reads the
 * TAB_COMPLETE packets each player received.
 */
package io.checks;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import events.PacketEntityVelocityEvent;
import xyz.PelriNex.api.CheatType;

/** NoSwing, NoVelocity (and the velocity event), Regen, SkinDerp and TabCompletion: hits, knockback, regain and client packets of a non-op player. */
public class HitAndPacketChecksTest extends CheckFlagging {

	@Test
	public void noSwingFlagsHitsWithoutSwingAndCancelsThem() {
		StandInPlayer p = only("NoSwing");
		StandInPlayer victim = join("Victim");
		p.swing();
		assertTrue(p.attack(victim));
		// The four swung hits below have no pause between them, so they fall inside the 50 ms
		// window.
		pause(60);
		for (int i = 0; i < 4; i++) {
			p.swing();
			assertTrue(p.attack(victim));
		}
		assertEquals(0, vl(p, CheatType.NoSwing));

		// Hits less than 50 ms after the last judged one are not judged.
		int hits = 0;
		pause(60);
		// Unswung hits, 60 ms apart so that each one is judged, go on until one is refused or 20
		// pass. The expected count of 10 pins where cancelling starts.
		while (hits < 20 && p.attack(victim)) {
			hits++;
			pause(60);
		}
		assertTrue(vl(p, CheatType.NoSwing) > 0);
		assertTrue(flags.contains(CheatType.NoSwing));
		assertTrue(log().contains("Player Cheater is detected by NoSwing! Reason: Arms not swinging when hitting entities"));
		assertEquals(10, hits);
	}

	@Test
	public void noVelocityFlagsAPlayerNotMovedByTwoHits() {
		StandInPlayer p = only("NoVelocity");
		((StandInWorld) server.getWorld("world")).fill(-20, 63, -20, 20, 63, 20, Material.STONE);
		StandInPlayer hitter = join("Hitter");
		// Each hit is followed by a move 0.4 blocks further along x, which counts as taking the
		// knockback.
		for (int i = 1; i <= 2; i++) {
			assertTrue(hitter.attack(p));
			p.move(0.5 + 0.4 * i, 64, 0.5);
			server.tick(5);
		}
		assertEquals(0, vl(p, CheatType.NoVelocity));

		// Two hits with no move between them leave the player standing still, and this is what
		// gets flagged.
		for (int i = 0; i < 2; i++) {
			assertTrue(hitter.attack(p));
			server.tick(5);
		}
		assertTrue(vl(p, CheatType.NoVelocity) > 0);
		assertTrue(flags.contains(CheatType.NoVelocity));
		assertTrue(log().contains("Player Cheater is detected by NoVelocity Type:1-1! Reason: Knockback distance too close."));
	}

	/** Type 2: up in the air, hit and pushed up, the player must rise 0.3 before the next moves. */
	@Test
	public void noVelocityFlagsIgnoringAnUpwardPush() {
		StandInPlayer p = only("NoVelocity");
		StandInPlayer hitter = join("Hitter");
		p.teleport(new Location(server.getWorld("world"), 0.5, 80, 0.5));
		assertTrue(hitter.attack(p));
		p.setVelocity(new Vector(0, 0.4, 0));
		// The rise from 80 to 80.42 is over the 0.3 needed, so the first push passes.
		assertTrue(p.move(0.5, 80.42, 0.5, false));
		assertEquals(0, vl(p, CheatType.NoVelocity));

		pause(510);
		p.setVelocity(new Vector(0, 0.4, 0));
		// The player is already at 80.42, so this move only shifts x with no rise, and the second
		// push is flagged.
		assertTrue(p.move(0.7, 80.42, 0.5, false));
		assertTrue(vl(p, CheatType.NoVelocity) > 0);
		assertTrue(log().contains("Player Cheater is detected by NoVelocity Type:2-1! Reason: Knockback distance too close."));
	}

	/** An earlier jump does not count as the rise after the push. */
	@Test
	public void noVelocityCountsTheRiseFromThePushOn() {
		StandInPlayer p = only("NoVelocity");
		StandInPlayer hitter = join("Hitter");
		p.teleport(new Location(server.getWorld("world"), 0.5, 80, 0.5));
		// The rise happens before the hit. The move after the push, also at 80.42, therefore has
		// no rise of its own.
		assertTrue(p.move(0.5, 80.42, 0.5, false));
		assertTrue(hitter.attack(p));
		p.setVelocity(new Vector(0, 0.4, 0));
		assertTrue(p.move(0.7, 80.42, 0.5, false));
		assertTrue(vl(p, CheatType.NoVelocity) > 0);
	}

	/** The server sends a player's velocity also to those who watch that player: the event is only the moved player's. */
	@Test
	public void velocityEventIsRaisedOnlyForThePlayerMoved() {
		StandInPlayer p = only("NoVelocity");
		StandInPlayer watcher = join("Watcher");
		List<Player> moved = new CopyOnWriteArrayList<>();
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onVelocity(PacketEntityVelocityEvent e) {
				moved.add(e.getPlayer());
			}
		}, server.plugin);
		p.setVelocity(new Vector(0, 0.4, 0));
		PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_VELOCITY);
		// The fields are entity id, then x, y and z velocity. A y of 3200 is 0.4 blocks per tick
		// in the protocol's 1/8000 units, matching setVelocity. The packet goes to the watcher but
		// names p's id.
		packet.getIntegers().write(0, p.getEntityId()).write(1, 0).write(2, 3200).write(3, 0);
		ProtocolLibrary.getProtocolManager().sendServerPacket(watcher, packet);
		assertEquals(Arrays.asList(p), moved);
	}

	@Test
	public void regenFlagsFastRegainAndCancelsIt() {
		StandInPlayer p = only("Regen");
		// Damage first so there is health to regain. Four MAGIC regains leave the VL at 0.
		p.damage(10);
		for (int i = 0; i < 4; i++) assertTrue(p.regainHealth(1, RegainReason.MAGIC));
		assertEquals(0, vl(p, CheatType.Regen));

		int regains = 0;
		while (regains < 20 && p.regainHealth(0.1, RegainReason.SATIATED)) regains++;
		assertTrue(vl(p, CheatType.Regen) > 0);
		assertTrue(flags.contains(CheatType.Regen));
		assertTrue(log().contains("Player Cheater is detected by Regen Type:1-1! Reason: Regening too fast"));
		assertEquals(7, regains);
	}

	/** Food regain every 500 ms is too fast on 1.8 (one per 80 ticks) but not from 1.9 on (one per 10 ticks). */
	@ParameterizedTest
	@CsvSource({"v1_8_R3, true", "v1_12_R1, false"})
	public void regenHealTimeFollowsTheServerVersion(String version, boolean flagged) {
		start(version, new String[0]);
		StandInPlayer p = join("Eater");
		p.damage(10);
		// Five food regains 500 ms apart. A 500 ms gap is shorter than 80 ticks (4 s) on 1.8, but
		// not shorter than 10 ticks (0.5 s) from 1.9 on.
		for (int i = 0; i < 5; i++) {
			p.regainHealth(0.1, RegainReason.SATIATED);
			pause(500);
		}
		assertEquals(flagged, vl(p, CheatType.Regen) > 0);
	}

	@Test
	public void skinDerpFlagsSkinSwitchesWithin100Ms() {
		StandInPlayer p = only("SkinDerp");
		// Sending the same settings three times is no switch, and a switch 150 ms later passes.
		// The next two sends switch back and forth with no pause and are flagged.
		for (int i = 0; i < 3; i++) assertTrue(p.sendSettings("en_US", 8, true, 127));
		pause(150);
		assertTrue(p.sendSettings("en_US", 8, true, 0));
		assertEquals(0, vl(p, CheatType.SkinDerp));

		assertTrue(p.sendSettings("en_US", 8, true, 127));
		assertTrue(p.sendSettings("en_US", 8, true, 0));
		assertTrue(vl(p, CheatType.SkinDerp) > 0);
		assertTrue(flags.contains(CheatType.SkinDerp));
		assertTrue(log().contains("Player Cheater is detected by SkinDerp! Reason: Illegal skin switch"));
	}

	@Test
	public void tabCompletionSendsSurvivalPlayersNoCompletions() {
		StandInPlayer p = only("TabCompletion");
		StandInPlayer admin = join("Admin");
		admin.setOp(true);
		// The survival player asks to complete commands and a name, and the op asks to complete
		// commands.
		p.tabComplete("/");
		p.tabComplete("Adm");
		admin.tabComplete("/");
		assertArrayEquals(new String[0], completions(p, 0));
		assertArrayEquals(new String[0], completions(p, 1));
		assertTrue(Arrays.asList(completions(admin, 0)).contains("/pelrinex"));
	}

	/**
	 * Picks the n-th TAB_COMPLETE packet the player received, in arrival order, and returns its
	 * first string array. get throws if fewer than n+1 arrived.
	 */
	private static String[] completions(StandInPlayer p, int n) {
		return p.received.stream().filter(o -> o instanceof PacketContainer).map(o -> (PacketContainer) o)
				.filter(c -> c.getType() == PacketType.Play.Server.TAB_COMPLETE).skip(n).findFirst().get().getStringArrays().read(0);
	}
}
