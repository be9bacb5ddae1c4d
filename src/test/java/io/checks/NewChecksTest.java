/*
 * Starts a fresh server for a given protocol version, lays a stone floor and registers a listener
 * that records each PlayerCheatEvent type in cheats, then joins players and drives moves, attacks,
 * health changes and block changes. Assertions read three outputs: VLs through PelriNexAPI, text
 * from the files under plugins/PelriNex/logs, and packets in each player's received list, read
 * with ProtocolLib's PacketContainer. health and blockChanges turn those packets into short lists,
 * so a test can compare them with exactly the entries it expects.
 */
package io.checks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import io.utils.Core;
import xyz.PelriNex.PluginTest;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PelriNexAPI;
import xyz.PelriNex.api.PlayerCheatEvent;

/** Clip, HealthTags, Killaura, MachineLearning and Tracer as the stand-in server runs them; Phase's events. */
public class NewChecksTest extends PluginTest {
	/**
	 * Filled by the listener in firing order; tests only check whether a type is present.
	 */
	private final List<CheatType> cheats = new ArrayList<>();
	private StandInWorld world;

	/** Starts the server with a stone floor under y 64 and records every PlayerCheatEvent. */
	private void startOnFloor(String version, String... settings) {
		start(version, settings);
		world = (StandInWorld) server.getWorld("world");
		world.fill(-20, 63, -20, 20, 63, 20, Material.STONE);
		// The listener is registered under server.plugin, so it hears every PlayerCheatEvent fired
		// after the start.
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onCheat(PlayerCheatEvent e) {
				cheats.add(e.getType());
			}
		}, server.plugin);
	}

	/** Joins and waits out the 80 ms after the join that counts as a teleport. */
	private StandInPlayer joinAt(String name, double x, double z) throws Exception {
		StandInPlayer p = join(name);
		// 100 ms outlasts the 80 ms after the join that counts as a teleport, so the first move is
		// judged as a normal move.
		Thread.sleep(100);
		p.move(x, 64, z, 0f, 0f);
		return p;
	}

	private long vl(StandInPlayer p, CheatType type) {
		return PelriNexAPI.getAPI().getVL(p, type);
	}

	private String log() throws Exception {
		StringBuilder text = new StringBuilder();
		// Concatenates every file in the log folder; callers only use contains, so the listing
		// order does not matter.
		for (File f : new File(root, "plugins/PelriNex/logs").listFiles()) {
			text.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		}
		return text.toString();
	}

	@Test
	public void clipFlagsAMoveThroughAWallAndCancelsPastThreshold() throws Exception {
		// Phase would drag the player back through the wall as well.
		startOnFloor("v1_8_R3", "check.yml:Clip.cancel_threshold=0", "check.yml:Phase.enable=false");
		StandInPlayer p = joinAt("Clipper", 0.5, 0.5);
		// Steps of 0.25 from 0.75 reach exactly 2.5 before the loop ends.
		for (double x = 0.75; x <= 2.6; x += 0.25) {
			assertTrue(p.move(x, 64, 0.5));
		}
		assertEquals(0, vl(p, CheatType.Clip));
		// The wall is placed only after the walk, so it stands between x 2.5 and the 4.5 target.
		world.fill(3, 64, -2, 3, 65, 2, Material.STONE);
		// The first flag is counted but the move still passes.
		assertTrue(p.move(4.5, 64, 0.5));
		long flagged = vl(p, CheatType.Clip);
		assertTrue(flagged > 0);
		assertTrue(cheats.contains(CheatType.Clip));
		assertTrue(log().contains("Player Clipper is detected by Clip!"), log());
		// Past cancel_threshold the move is cancelled: the player stays where it was.
		assertFalse(p.move(2.5, 64, 0.5));
		assertTrue(vl(p, CheatType.Clip) > flagged);
		assertEquals(4.5, p.getLocation().getX(), 1e-9);
	}

	@Test
	public void killauraFlagsHitsBehindAndDropsThemPastThreshold() throws Exception {
		startOnFloor("v1_8_R3", "check.yml:Killaura.cancel_threshold=0");
		// The target stands 2 blocks ahead in +z of where Aura joins.
		StandInPlayer target = joinAt("Target", 0.5, 2.5);
		StandInPlayer p = joinAt("Aura", 0.5, 0.5);
		// Yaw 0 looks towards +z, at the target.
		assertTrue(p.attack(target));
		assertEquals(0, vl(p, CheatType.Killaura));
		p.look(180f, 0f);
		// After turning to yaw 180 the target is behind; this hit flags but still lands.
		assertTrue(p.attack(target));
		assertTrue(vl(p, CheatType.Killaura) > 0);
		assertTrue(cheats.contains(CheatType.Killaura));
		assertTrue(log().contains("Player Aura is detected by Killaura!"), log());
		double health = target.getHealth();
		// The second hit from behind is dropped, so the target's health is unchanged.
		assertFalse(p.attack(target));
		assertEquals(health, target.getHealth(), 1e-9);
	}

	/** The health entry is 6 up to 1.9 and 7 from 1.10 on. */
	@ParameterizedTest
	@ValueSource(strings = {"v1_8_R3", "v1_12_R1"})
	public void healthTagsHidesOthersHealthOnly(String version) throws Exception {
		startOnFloor(version);
		StandInPlayer viewer = joinAt("Viewer", 0.5, 0.5);
		StandInPlayer hurt = joinAt("Hurt", 0.5, 3.5);
		viewer.received.clear();
		hurt.received.clear();
		// At 13 health, others are expected to see 1.0, while the hurt player sees its own 13.0.
		hurt.setHealth(13.0);
		assertEquals(Arrays.asList(1.0F), health(viewer));
		assertEquals(Arrays.asList(13.0F), health(hurt));
		// A health of 0 still goes out, so the client sees the death.
		viewer.received.clear();
		hurt.setHealth(0.0);
		assertEquals(Arrays.asList(0.0F), health(viewer));
	}

	private List<Float> health(StandInPlayer p) {
		List<Float> values = new ArrayList<>();
		for (Object o : p.received) {
			// Reads every watched value in every ENTITY_METADATA packet as a Float. Because the
			// lists are compared whole, exactly one health entry per update is expected.
			if (o instanceof PacketContainer && ((PacketContainer) o).getType() == PacketType.Play.Server.ENTITY_METADATA) {
				for (WrappedWatchableObject w : ((PacketContainer) o).getWatchableCollectionModifier().read(0)) {
					values.add((Float) w.getValue());
				}
			}
		}
		return values;
	}

	@Test
	public void machineLearningFlagsOnlyWithLoadedDataNearAPattern() throws Exception {
		startOnFloor("v1_8_R3");
		StandInPlayer p = joinAt("Learner", 0.5, 0.5);
		// Offline (no samples or patterns) nothing is flagged.
		assertNull(Core.getInstance().samples);
		spin(p, 0.1, 37f, 0f);
		assertEquals(0, vl(p, CheatType.MachineLearning));
		// Vectors: distance per move, yaw change, pitch change.
		YamlConfiguration samples = new YamlConfiguration();
		samples.set("version", "1");
		samples.set("walk", Arrays.asList(0.2, 2.0, 0.5));
		YamlConfiguration patterns = new YamlConfiguration();
		patterns.set("aura", Arrays.asList(0.1, 37.0, 0.0));
		Core.getInstance().samples = samples;
		Core.getInstance().patterns = patterns;
		// Movement that matches the sample and not the pattern must not flag.
		spin(p, 0.2, 2f, 0.5f);
		assertEquals(0, vl(p, CheatType.MachineLearning));
		spin(p, 0.1, 37f, 0f);
		assertTrue(vl(p, CheatType.MachineLearning) > 0);
		assertTrue(cheats.contains(CheatType.MachineLearning));
		assertTrue(log().contains("Player Learner is detected by MachineLearning!"), log());
	}

	/** 40 moves back and forth by step, turning by yaw and pitch on each, then one comparison window (delay 100). */
	private void spin(StandInPlayer p, double step, float yaw, float pitch) {
		for (int i = 1; i <= 40; i++) {
			// Odd moves step out to 0.5 + step and even moves step back to 0.5. The yaw grows by
			// yaw on every move, while pitch alternates between pitch and 0.
			p.move(0.5 + (i % 2) * step, 64, 0.5, p.getLocation().getYaw() + yaw, (i % 2) * pitch);
		}
		// 100 ticks, enough for one comparison window to run.
		server.tick(100);
	}

	@Test
	public void tracerHidesPlayersBehindAWallBothWays() throws Exception {
		startOnFloor("v1_8_R3");
		StandInPlayer a = joinAt("Seer", 0.5, 0.5);
		// Six blocks apart along z, with nothing in between.
		StandInPlayer b = joinAt("Seen", 0.5, 6.5);
		assertTrue(a.canSee(b) && b.canSee(a));
		// A wall at z 3, from y 64 to 66 and x -3..3, fully between them.
		world.fill(-3, 64, 3, 3, 66, 3, Material.STONE);
		// A move makes the plug-in re-evaluate sight; both directions are expected to be hidden.
		a.move(0.6, 64, 0.5);
		assertFalse(a.canSee(b));
		assertFalse(b.canSee(a));
		world.fill(-3, 64, 3, 3, 66, 3, Material.AIR);
		a.move(0.5, 64, 0.5);
		assertTrue(a.canSee(b) && b.canSee(a));
	}

	@Test
	public void tracerSendsChestsOutOfSightAsStoneAndBackInSight() throws Exception {
		startOnFloor("v1_8_R3");
		// One chest under the floor at y 62 and one in the open on top of the floor.
		world.setType(5, 62, 5, Material.CHEST);
		world.setType(-4, 64, 0, Material.CHEST);
		StandInPlayer p = join("Looter");
		// Waits out the join teleport without joinAt's first move, so received is cleared right
		// before the move under test.
		Thread.sleep(100);
		p.received.clear();
		p.move(1.5, 64, 1.5);
		// Only the chest under the floor is hidden.
		assertEquals(Arrays.asList("5,62,5=STONE"), blockChanges(p));
		world.setType(5, 63, 5, Material.AIR);
		p.received.clear();
		// With the floor block above it removed and the player standing nearby, the buried chest
		// is sent as a chest again.
		p.move(5.5, 64, 4.5);
		assertEquals(Arrays.asList("5,62,5=CHEST"), blockChanges(p));
	}

	private List<String> blockChanges(StandInPlayer p) {
		List<String> changes = new ArrayList<>();
		for (Object o : p.received) {
			if (o instanceof PacketContainer && ((PacketContainer) o).getType() == PacketType.Play.Server.BLOCK_CHANGE) {
				PacketContainer packet = (PacketContainer) o;
				// Formats each BLOCK_CHANGE packet as "x,y,z=TYPE", for example "5,62,5=STONE".
				changes.add(packet.getBlockPositionModifier().read(0).getX() + "," + packet.getBlockPositionModifier().read(0).getY() + ","
						+ packet.getBlockPositionModifier().read(0).getZ() + "=" + packet.getBlockData().read(0).getType());
			}
		}
		return changes;
	}

	/** Phase flags a jump of over 10 blocks unless told of a teleport or respawn (a teleport of cause UNKNOWN is not counted). */
	@Test
	public void teleportAndRespawnReachPhase() throws Exception {
		startOnFloor("v1_8_R3");
		StandInPlayer p = joinAt("Jumper", 0.5, 0.5);
		p.move(0.5, 64, 1.0);
		p.teleport(new Location(world, 15.5, 64, 0.5));
		// The 15-block jump came from a teleport, so these moves at the new spot leave the Phase
		// VL at zero.
		p.move(15.5, 64, 1.0);
		p.move(15.5, 64, 1.5);
		assertEquals(0, vl(p, CheatType.Phase));
		p.respawn();
		// A respawn brings the player back 15 blocks without a flag.
		p.move(0.5, 64, 1.0);
		p.move(0.5, 64, 1.5);
		assertEquals(0, vl(p, CheatType.Phase));
		p.teleport(new Location(world, 15.5, 64, 0.5), TeleportCause.UNKNOWN);
		// A teleport with cause UNKNOWN is not counted, so the move is judged as a jump of over 10
		// blocks.
		p.move(15.5, 64, 1.0);
		assertTrue(vl(p, CheatType.Phase) > 0);
	}
}
