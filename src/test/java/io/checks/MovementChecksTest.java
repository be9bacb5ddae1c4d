/*
 * Runs single checks against one joined player and asserts both the silent and the flagged side:
 * HeadLess on pitch, Fly on rises and its exemptions, and BadPackets on move rate and on enchanted
 * books. Each test first shows that an allowed input leaves the VL at zero. It then repeats the
 * cheating input until the flag count passes the cancel threshold, at which point the input is
 * refused or the player is pulled back. The flags list and log() come from CheckFlagging and are
 * read after the actions.
 */
package io.checks;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import xyz.PelriNex.api.CheatType;

/** BadPackets, Fly and HeadLess through moves and packets of a stand-in player. */
public class MovementChecksTest extends CheckFlagging {
	@Test
	public void headLessFlagsPitchPast90AndCancelsPastThreshold() {
		StandInPlayer p = only("HeadLess");
		// A pitch of exactly 90 or -90 is the allowed limit and must not flag.
		assertTrue(p.look(10, 90));
		assertTrue(p.look(10, -90));
		assertEquals(0, vl(p, CheatType.HeadLess));
		assertTrue(flags.isEmpty());
		for (int i = 0; i < 4; i++) {
			// Four looks at pitch 100 are each flagged but still let through.
			assertTrue(p.look(0, 100), "cancel_threshold 3: flags 1-4 pass");
		}
		assertFalse(p.look(0, 100), "the fifth flag is cancelled");
		assertTrue(vl(p, CheatType.HeadLess) >= 5);
		assertEquals(CheatType.HeadLess, flags.get(0));
		assertTrue(log().contains("Player Cheater is detected by HeadLess! Reason: Invalid head movement"), log());
	}

	@Test
	public void flyFlagsRisingThroughAirAndDragsBackToGround() {
		StandInPlayer p = only("Fly");
		((StandInWorld) p.getWorld()).fill(-5, 63, -5, 5, 63, 5, Material.STONE);
		pause(2100);
		// Eight floor steps of 0.2, taking x from 0.7 to 2.1.
		for (int i = 1; i <= 8; i++) {
			assertTrue(p.move(0.5 + 0.2 * i, 64, 0.5));
		}
		assertEquals(0, vl(p, CheatType.Fly), "walking on the floor");
		double y = 64;
		boolean dragged = false;
		// Rises 0.5 per move, up to 30 moves (y 64.5 to 79), and stops as soon as a move is
		// refused.
		for (int i = 0; i < 30 && !dragged; i++) {
			y += 0.5;
			dragged = !p.move(2.1, y, 0.5);
		}
		assertTrue(dragged);
		assertEquals(64, p.getLocation().getY(), 1e-9, "back on the ground");
		// More than five flags are expected before the drag-back happens.
		assertTrue(vl(p, CheatType.Fly) > 5);
		assertTrue(flags.contains(CheatType.Fly));
		assertTrue(log().contains("Player Cheater is detected by Fly"), log());
	}

	/** The same rise goes unflagged while the player is exempt; once no exemption holds, it flags. */
	@Test
	public void flyExemptions() {
		StandInPlayer p = only("Fly");
		// An array, so the lambda can raise the height; each run continues from where the last one
		// stopped, adding 3 blocks in six moves.
		double[] y = {64};
		Runnable rise = () -> {
			for (int i = 0; i < 6; i++) {
				y[0] += 0.5;
				assertTrue(p.move(0.5, y[0], 0.5));
			}
		};
		rise.run(); // within 2 s of the join
		pause(2100);
		// A bypass permission named after the check.
		p.permissions.add("pelrinex.bypass.Fly");
		rise.run();
		p.permissions.clear();
		p.setAllowFlight(true);
		// Allowed to fly and actually flying.
		p.setFlying(true);
		rise.run();
		p.setAllowFlight(false);
		p.setGameMode(GameMode.CREATIVE);
		rise.run();
		p.setGameMode(GameMode.SURVIVAL);
		p.damage(1.0);
		rise.run(); // within 1.8 s of damage
		pause(1900);
		// Switching flight on and off starts the 1 s window after flying that exempts the next
		// rise.
		p.toggleFlight(true);
		p.toggleFlight(false);
		rise.run(); // within 1 s of flying
		assertEquals(0, vl(p, CheatType.Fly));
		assertTrue(flags.isEmpty());
		// 1100 ms is past that window, and the other exemptions are gone, so this rise must flag.
		pause(1100);
		rise.run();
		assertTrue(vl(p, CheatType.Fly) > 0);
	}

	/** 4-2 to 4-4 judge a player from 1 s after ice: off the ice at once a long step passes, a second later it flags. */
	@Test
	public void flyJudgesLongStepsFromASecondAfterIce() {
		StandInPlayer p = only("Fly");
		((StandInWorld) p.getWorld()).fill(-5, 63, -5, 10, 63, 5, Material.STONE);
		((StandInWorld) p.getWorld()).fill(-1, 63, -1, 1, 63, 1, Material.PACKED_ICE);
		pause(2100);
		assertTrue(p.move(0.7, 64, 0.5));
		for (int i = 1; i <= 10; i++) {
			// Ten steps of 0.2 carry the player off the ice to x 2.7.
			assertTrue(p.move(0.7 + 0.2 * i, 64, 0.5));
		}
		// A 1.0 step taken within a second of leaving the ice.
		assertTrue(p.move(3.7, 64, 0.5));
		assertFalse(log().contains("Fly Type:4-"), "within 1 s of the ice");
		pause(1100);
		// The same 1.0 step after 1100 ms. Its result is not asserted, only the 4-2 log line.
		p.move(4.7, 64, 0.5);
		assertTrue(log().contains("Fly Type:4-2"), log());
	}

	@Test
	public void badPacketsFlagsTooManyMovesAndDragsBack() {
		StandInPlayer p = only("BadPackets");
		pause(2100);
		for (int i = 1; i <= 8; i++) {
			// Eight moves of 0.375 spaced 60 ms apart, ending at x 3.5, stay under the move-rate
			// limit.
			p.move(0.5 + 0.375 * i, 64, 0.5);
			pause(60);
		}
		server.tick(20);
		assertEquals(0, vl(p, CheatType.BadPackets), "8 moves 60 ms apart");
		boolean dragged = false;
		for (int window = 0; window < 6 && !dragged; window++) {
			// Each window sends 30 moves at once before 20 ticks pass. Up to six windows are sent
			// until the player is found back at x 0.5.
			for (int i = 0; i < 30; i++) {
				p.move(3.5, 64, 0.5);
			}
			server.tick(20);
			dragged = p.getLocation().getX() == 0.5;
		}
		assertTrue(dragged, "past cancel_threshold back to the join spot, where the player last stood");
		assertTrue(vl(p, CheatType.BadPackets) > 5);
		assertTrue(flags.contains(CheatType.BadPackets));
		assertTrue(log().contains("Player Cheater is detected by BadPackets!"), log());
		// Standing still for a second: the position is sent again (timing_teleport).
		p.received.clear();
		// Forty ticks with no moves; the test expects an entity teleport packet, matched by class
		// name, among what the player receives.
		server.tick(40);
		assertTrue(p.received.stream().anyMatch(o -> o.getClass().getSimpleName().equals("PacketPlayOutEntityTeleport")));
	}

	@Test
	public void badPacketsFlagsEnchantedBooksAndTakesThemPastThreshold() {
		StandInPlayer p = only("BadPackets");
		p.setItemInHand(new ItemStack(Material.BOOK_AND_QUILL));
		assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
		assertEquals(0, vl(p, CheatType.BadPackets), "a plain book");
		// A server reports a click in the air as cancelled (no block is used); the book is judged all the same.
		p.getItemInHand().addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		PlayerInteractEvent air = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getItemInHand(), null, BlockFace.SELF);
		// The event is cancelled before dispatch, the way a server reports a click in the air.
		// This is the first flagged use.
		air.setCancelled(true);
		server.getPluginManager().callEvent(air);
		assertTrue(p.getItemInHand().getEnchantments().isEmpty(), "stripped");
		// Five more flagged uses bring the count to six, and the enchantment is stripped each
		// time.
		for (int i = 0; i < 5; i++) {
			p.getItemInHand().addUnsafeEnchantment(Enchantment.DURABILITY, 1);
			assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
			assertTrue(p.getItemInHand().getEnchantments().isEmpty(), "stripped");
		}
		p.getItemInHand().addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		// The seventh use is refused and the book itself is taken away.
		assertFalse(p.interact(Action.RIGHT_CLICK_AIR, null), "cancel_threshold 5: the seventh use is cancelled");
		assertNotEquals(Material.BOOK_AND_QUILL, p.getItemInHand().getType());
		assertTrue(log().contains("Book and Quill Exploit"), log());
	}

	/** reduce_vl: the VL is cleared once the last flag is older than reduce_delay (20 ticks: 1 s). */
	@Test
	public void badPacketsVlIsClearedAfterTheReduceDelay() {
		StandInPlayer p = only("BadPackets", "check.yml:BadPackets.reduce_delay=20");
		p.setItemInHand(new ItemStack(Material.BOOK_AND_QUILL));
		p.getItemInHand().addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		// A single enchanted use is enough to give a VL above zero.
		assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
		assertTrue(vl(p, CheatType.BadPackets) > 0);
		server.tick(20);
		assertTrue(vl(p, CheatType.BadPackets) > 0);
		// The real wait, not the ticks alone, is what lets the 1 s reduce_delay pass.
		pause(1100);
		server.tick(20);
		assertEquals(0, vl(p, CheatType.BadPackets));
	}
}
