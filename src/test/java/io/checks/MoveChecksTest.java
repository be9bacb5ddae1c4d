/*
 * Drives one joined player through scripted moves and checks each movement check the same way: a
 * legal path leaves the VL at zero, and an illegal one raises it, records a flag, writes a log
 * line and sets the player back. ready lays a stone floor and waits out the time after the join,
 * storing the world in the shared world field that later fills and teleports use. walk gives the
 * player ground steps before the illegal part. Inside each test the clean phase must come first,
 * because the same player then carries on into the cheating phase.
 */
package io.checks;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.junit.jupiter.api.Test;

import xyz.PelriNex.api.CheatType;

/** IrregularMovement, Jesus, NoFall, Phase and Speed: moves of a non-op player through the plug-in. */
public class MoveChecksTest extends CheckFlagging {
	/**
	 * Assigned by ready, or directly in the Jesus test; any fill or teleport must come after that
	 * assignment.
	 */
	private StandInWorld world;

	/** The check alone, a stone floor at y 63, and the 2 s after the join in which PlayerData is not yet connected. */
	private StandInPlayer ready(String check) {
		StandInPlayer p = only(check);
		world = (StandInWorld) server.getWorld("world");
		// The floor spans x -20..40 and z -20..20 at y 63, so a player standing on it is at y 64,
		// the height nearly every move below uses.
		world.fill(-20, 63, -20, 40, 63, 20, Material.STONE);
		// 2100 ms covers the 2 s window with 100 ms to spare.
		settle(2100);
		return p;
	}

	/** Waits, then ticks so that the plug-in's measured TPS is back near 20. */
	private void settle(long ms) {
		pause(ms);
		server.tick(20);
	}

	/** Five steps on the ground, so PlayerData keeps a ground location to drag back to. */
	private static void walk(StandInPlayer p, double x, double y) {
		// move returns false when the plug-in refuses the move or sets the player back, so each of
		// these steps must be accepted; from x 0.5 they land at 0.55, 0.60, up to 0.75.
		for (int i = 1; i <= 5; i++) assertTrue(p.move(x + 0.05 * i, y, 0.5));
	}

	@Test
	public void irregularMovementFlagsAnIllegalRiseAndDragsBack() {
		StandInPlayer p = ready("IrregularMovement");
		walk(p, 0.5, 64);
		// Works out to about 64.7532, the highest point of the legal arc traced by the next four
		// moves.
		double peak = 64 + 0.41999998688697815 + 0.33319999363422426;
		assertTrue(p.move(0.75, 64 + 0.41999998688697815, 0.5));
		assertTrue(p.move(0.75, peak, 0.5));
		assertTrue(p.move(0.75, peak - 0.07840000152587834, 0.5));
		// The arc ends back at y 64, so the up-and-down path finishes on the floor and is expected
		// to leave the VL at zero.
		assertTrue(p.move(0.75, 64, 0.5));
		walk(p, 0.75, 64);
		assertEquals(0, vl(p, CheatType.IrregularMovement));

		boolean dragged = false;
		for (int i = 0; i < 6 && !dragged; i++) {
			// The fourth argument is the on-ground claim: a one-block rise sent as airborne, then
			// a landing sent as on the ground. Short-circuit evaluation skips the landing once the
			// rise is refused, and the loop stops at the first refusal or after 6 tries.
			dragged = !p.move(0.8, 65, 0.5, false) || !p.move(0.8, 64, 0.5, true);
		}
		assertTrue(vl(p, CheatType.IrregularMovement) > 0);
		// The recorded event type is Fly, while the VL that rises is IrregularMovement.
		assertTrue(flags.contains(CheatType.Fly));
		assertTrue(log().contains("Player Cheater is detected by IrregularMovement Type:1-1! Reason: Illegal rise"));
		assertTrue(dragged);
		// A delta of 0.0 requires the setback to land exactly on the floor height.
		assertEquals(64, p.getLocation().getY(), 0.0);
	}

	@Test
	public void jesusFlagsWalkingOnWaterAndPullsDown() {
		StandInPlayer p = only("Jesus");
		world = (StandInWorld) server.getWorld("world");
		// Stone at y 59 with water filling y 60..63 above it, so y 61 is inside the water and y 64
		// is on its surface.
		world.fill(-5, 59, -5, 40, 59, 5, Material.STONE);
		world.fill(-5, 60, -5, 40, 63, 5, Material.STATIONARY_WATER);
		p.teleport(new Location(world, 0.5, 61, 0.5));
		settle(2100);
		// Fifteen airborne swimming moves of 0.1 each, taking x from 0.6 to 2.0.
		for (int i = 1; i <= 15; i++) assertTrue(p.move(0.5 + 0.1 * i, 61, 0.5, false));
		p.setSprinting(true);
		// Sprinting raises the step to 0.25, taking x from 2.25 to 5.75, still inside the water.
		for (int i = 1; i <= 15; i++) assertTrue(p.move(2.0 + 0.25 * i, 61, 0.5, false), "sprint-swimming");
		p.setSprinting(false);
		assertEquals(0, vl(p, CheatType.Jesus));

		p.teleport(new Location(world, 0.5, 64, 0.5));
		settle(100);
		boolean pulled = false;
		// Up to 120 surface steps of 0.2, stopping at the first refused move.
		for (int i = 1; i <= 120 && !pulled; i++) pulled = !p.move(0.5 + 0.2 * i, 64, 0.5, false);
		assertTrue(vl(p, CheatType.Jesus) > 0);
		assertTrue(flags.contains(CheatType.Jesus));
		assertTrue(log().contains("Player Cheater is detected by Jesus Type:1-2! Reason: Walking on water"));
		assertTrue(pulled);
		// The player is pulled down to y 60, the lowest water layer above the stone.
		assertEquals(60, p.getLocation().getY(), 0.0);
	}

	@Test
	public void noFallFlagsAFallClaimedOnGroundAndDamages() {
		StandInPlayer p = ready("NoFall");
		// A single block at (0, 83, 0), so the teleport to y 84 leaves the player standing on it.
		world.setType(0, 83, 0, Material.STONE);
		p.teleport(new Location(world, 0.5, 84, 0.5));
		// At x 1.5 the player is off that block. Forty airborne moves from y 84 down to 64.5 make
		// an honest fall.
		for (double y = 84; y > 64; y -= 0.5) assertTrue(p.move(1.5, y, 0.5, false));
		assertTrue(p.move(1.5, 64, 0.5, true));
		walk(p, 1.5, 64);
		assertEquals(0, vl(p, CheatType.NoFall));

		p.teleport(new Location(world, 0.5, 84, 0.5));
		walk(p, 0.5, 84);
		// Same height but claimed on the ground at every step: twenty moves from 84 to 74.5. The
		// results are not asserted because a setback may refuse some of them.
		for (double y = 84; y > 74; y -= 0.5) p.move(1.5, y, 0.5, true);
		assertTrue(vl(p, CheatType.NoFall) > 0);
		assertTrue(flags.contains(CheatType.NoFall));
		assertTrue(log().contains("Player Cheater is detected by NoFall Type:1-1! Reason: No damage from falling"));
		// Health below the full 20 shows that fall damage was applied.
		assertTrue(p.getHealth() < 20);
	}

	@Test
	public void phaseFlagsWalkingThroughAWallAndSetsBack() {
		StandInPlayer p = ready("Phase");
		// A two-high wall at x 3, spanning z -2..2, across the path along z 0.5.
		world.fill(3, 64, -2, 3, 65, 2, Material.STONE);
		for (double x = 0.7; x <= 2.5; x += 0.3) assertTrue(p.move(x, 64, 0.5));
		assertEquals(0, vl(p, CheatType.Phase));

		// The move that skips over the wall is still accepted; the test expects the following
		// move, to 4.8, to be the refused one.
		assertTrue(p.move(4.5, 64, 0.5));
		assertFalse(p.move(4.8, 64, 0.5));
		assertTrue(vl(p, CheatType.Phase) > 0);
		assertTrue(flags.contains(CheatType.Phase));
		assertTrue(log().contains("Player Cheater is detected by Phase Type:1-1! Reason: Walking through the wall"));
		// The setback puts the player back on the near side of the wall.
		assertTrue(p.getLocation().getX() < 3);
	}

	/** Within 600 ms of getting off a horse a move through the wall goes unjudged; after that it flags. */
	@Test
	public void phaseJudgesAgainOnceTheHorseExitGraceIsOver() {
		StandInPlayer p = ready("Phase");
		world.fill(3, 64, -2, 3, 65, 2, Material.STONE);
		for (double x = 0.7; x <= 2.5; x += 0.3) assertTrue(p.move(x, 64, 0.5));
		Entity horse = world.spawnEntity(new Location(world, 2.5, 64, 0.5), EntityType.HORSE);
		// The exit event is fired straight through the plugin manager, so the plug-in sees a
		// dismount without the player ever riding.
		server.getPluginManager().callEvent(new VehicleExitEvent((Vehicle) horse, p));
		assertTrue(p.move(4.5, 64, 0.5));
		assertTrue(p.move(4.8, 64, 0.5));
		assertEquals(0, vl(p, CheatType.Phase));

		// 700 ms is past the 600 ms grace, so the next move past the wall is judged again.
		pause(700);
		assertFalse(p.move(5.1, 64, 0.5));
		assertTrue(vl(p, CheatType.Phase) > 0);
		assertTrue(p.getLocation().getX() < 3);
	}

	@Test
	public void speedFlagsRunningTooFastAndDragsBack() {
		StandInPlayer p = ready("Speed");
		// Eight steps of 0.2, taking x from 0.7 to 2.1.
		for (int i = 1; i <= 8; i++) assertTrue(p.move(0.5 + 0.2 * i, 64, 0.5));
		assertEquals(0, vl(p, CheatType.Speed));

		double tried = 0;
		// The loop has an empty body: each condition sends a 1.0 step (x 3.1, 4.1, ...) and
		// records it in tried, stopping at the first refused move or after 10 steps.
		for (int i = 1; i <= 10 && p.move(tried = 2.1 + i, 64, 0.5); i++) ;
		assertTrue(vl(p, CheatType.Speed) > 0);
		assertTrue(flags.contains(CheatType.Speed));
		assertTrue(log().contains("Player Cheater is detected by Speed Type:1-2! Reason: Moving too fast."));
		// After the setback the player stands short of the last x it tried.
		assertTrue(p.getLocation().getX() < tried);
	}

	/** reduce_vl: the VL is cleared once the last flag is older than reduce_delay (20 ticks: 1 s). */
	@Test
	public void speedVlIsClearedAfterTheReduceDelay() {
		// Arguments of the form file:key=value override a setting, here the Speed reduce_delay.
		StandInPlayer p = only("Speed", "check.yml:Speed.reduce_delay=20");
		((StandInWorld) server.getWorld("world")).fill(-20, 63, -20, 20, 63, 20, Material.STONE);
		settle(2100);
		assertTrue(p.move(0.6, 64, 0.5));
		// A 0.9 step from 0.6 is enough to flag at once.
		assertTrue(p.move(1.5, 64, 0.5));
		assertTrue(vl(p, CheatType.Speed) > 0);
		// Twenty ticks with almost no real time passing leave the VL in place. It is cleared only
		// after more than a second of real waiting plus further ticks, so the test expects the
		// delay to be measured in elapsed time.
		server.tick(20);
		assertTrue(vl(p, CheatType.Speed) > 0);
		settle(1100);
		assertEquals(0, vl(p, CheatType.Speed));
	}

	/** No flag in creative, on ice, or within 1.8 s of damage; the same step on stone flags once the damage is older. */
	@Test
	public void speedExemptsCreativeIceAndRecentDamage() {
		StandInPlayer p = ready("Speed");
		// A packed-ice strip at x 10..20, apart from the stone where the player stands.
		world.fill(10, 63, -2, 20, 63, 2, Material.PACKED_ICE);
		assertTrue(p.move(0.7, 64, 0.5));
		p.setGameMode(GameMode.CREATIVE);
		// A 0.7 step while in creative.
		assertTrue(p.move(1.4, 64, 0.5));
		p.setGameMode(GameMode.SURVIVAL);
		assertTrue(p.move(1.5, 64, 0.5));
		p.damage(1.0, DamageCause.CONTACT);
		// The same 0.7 step, made right after contact damage.
		assertTrue(p.move(2.2, 64, 0.5));
		p.teleport(new Location(world, 11.5, 64, 0.5));
		// 1900 ms is past the 1.8 s damage window, so the 0.7 step at 188 is spared only by the
		// ice.
		settle(1900);
		assertTrue(p.move(11.6, 64, 0.5));
		assertTrue(p.move(12.3, 64, 0.5));
		assertEquals(0, vl(p, CheatType.Speed));

		assertTrue(p.move(12.4, 64, 0.5));
		p.teleport(new Location(world, 5.5, 64, 0.5));
		settle(100);
		assertTrue(p.move(5.6, 64, 0.5));
		// The same 0.7 step on stone, now with the damage old. Its result is not asserted because
		// the move may be refused.
		p.move(6.3, 64, 0.5);
		assertTrue(vl(p, CheatType.Speed) > 0);
	}
}
