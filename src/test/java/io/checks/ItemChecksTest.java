/*
 * Each test enables one check through only and gives the player an item. It shows a paced use
 * passing at VL 0, then repeats the use with no wait until the plugin refuses it. Each failing
 * test checks the VL floor, the recorded flag and the log reason. FastBreak also sets a kick
 * action and reads the kick message after a tick. The second FastBow test raises a cancelled air
 * click itself to time a draw.
 */
package io.checks;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import xyz.PelriNex.api.CheatType;

/** FastBow, FastEat, FastBreak, FastPlace and Interact through a stand-in player's item use and blocks. */
public class ItemChecksTest extends CheckFlagging {
	@Test
	public void fastBowFlagsFullForceRightAfterDrawAndCancelsPastThreshold() {
		StandInPlayer p = only("FastBow");
		p.setItemInHand(new ItemStack(Material.BOW));
		// A right click in the air starts the draw. After 1050 ms, a full-force shot is within
		// limits.
		assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
		pause(1050);
		assertTrue(p.shootBow(1.0F), "drawn for a second");
		assertEquals(0, vl(p, CheatType.FastBow));
		// Each instant full-force shot fails both the force and the time rule: cancel_threshold 3 cancels the third.
		for (int i = 0; i < 2; i++) {
			assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
			assertTrue(p.shootBow(1.0F));
		}
		assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
		assertFalse(p.shootBow(1.0F));
		assertTrue(vl(p, CheatType.FastBow) >= 5);
		assertEquals(CheatType.FastBow, flags.get(0));
		assertTrue(log().contains("Player Cheater is detected by FastBow Type:1-1! Reason: Shooting bow too fast"), log());
	}

	/** The server reports a click in the air as cancelled, as no block is used; the bow is still drawn. */
	@Test
	public void fastBowTimesAShotFromTheDrawInTheAir() {
		StandInPlayer p = only("FastBow");
		p.setItemInHand(new ItemStack(Material.BOW));
		// The block click starts a first draw. The later cancelled air click restarts the timer,
		// so the 0.35-force shot is timed at 400 ms from it.
		assertTrue(p.interact(Action.RIGHT_CLICK_BLOCK, p.getWorld().getBlockAt(0, 63, 0)));
		pause(1050);
		PlayerInteractEvent draw = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getItemInHand(), null, BlockFace.SELF);
		draw.setCancelled(true);
		server.getPluginManager().callEvent(draw);
		pause(400);
		assertTrue(p.shootBow(0.35F), "drawn for 400 ms");
		assertEquals(0, vl(p, CheatType.FastBow));
	}

	@Test
	public void fastEatFlagsFoodWithinASecondOfTheClickAndCancelsPastThreshold() {
		StandInPlayer p = only("FastEat");
		p.setItemInHand(new ItemStack(Material.COOKED_BEEF));
		assertTrue(p.eat(15), "hunger without a click on food");
		assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
		assertTrue(p.eat(14), "hunger right after the click");
		pause(1050);
		assertTrue(p.eat(20), "eaten after a second");
		assertEquals(0, vl(p, CheatType.FastEat));
		// Each click followed at once by eating is flagged. Four pass and the fifth is refused.
		for (int i = 0; i < 4; i++) {
			assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
			assertTrue(p.eat(20));
		}
		assertTrue(p.interact(Action.RIGHT_CLICK_AIR, null));
		assertFalse(p.eat(20), "cancel_threshold 3: the fifth is cancelled");
		assertTrue(vl(p, CheatType.FastEat) >= 5);
		assertTrue(flags.contains(CheatType.FastEat));
		assertTrue(log().contains("Player Cheater is detected by FastEat! Reason: Eating too fast"), log());
	}

	@Test
	public void fastBreakFlagsBreaksFasterThanTheToolAllowsAndCancels() {
		// The extra setting makes action 2 a kick command, so the flag's action can be seen in
		// kickMessage.
		StandInPlayer p = only("FastBreak", "check.yml:FastBreak.action.2=kick %player%");
		StandInWorld w = (StandInWorld) p.getWorld();
		w.fill(0, 60, 0, 40, 60, 0, Material.STONE);
		p.setItemInHand(new ItemStack(Material.GOLD_PICKAXE)); // 200 ms for stone
		// Breaks 230 ms apart stay above the 200 ms the gold pickaxe needs for stone.
		for (int x = 0; x < 5; x++) {
			assertTrue(p.breakBlock(x, 60, 0));
			pause(230);
		}
		assertEquals(0, vl(p, CheatType.FastBreak));
		boolean cancelled = false;
		// With 3 ms gaps, breaking goes on until one break is refused or x passes 40.
		for (int x = 5; x <= 40 && !cancelled; x++) {
			pause(3);
			cancelled = !p.breakBlock(x, 60, 0);
		}
		assertTrue(cancelled);
		assertTrue(vl(p, CheatType.FastBreak) > 3);
		assertTrue(flags.contains(CheatType.FastBreak));
		// The first flag (Type 1-2, VL 2 with the API's count) is logged and runs its action, though not cancelled.
		assertTrue(log().contains("Player Cheater is detected by FastBreak Type:1-2! Reason: Breaking block too fast VL:2"), log());
		// One tick lets the queued kick run before kickMessage is read.
		server.tick();
		assertEquals("Kicked by an operator.", p.kickMessage);
	}

	@Test
	public void fastPlaceFlagsPlacesUnder50msApartAndCancelsUntilAPause() {
		StandInPlayer p = only("FastPlace");
		p.setItemInHand(new ItemStack(Material.STONE));
		// Places 60 ms apart are over the 50 ms limit and pass.
		for (int x = 0; x < 3; x++) {
			assertTrue(p.placeBlock(x, 70, 0, Material.STONE));
			pause(60);
		}
		assertEquals(0, vl(p, CheatType.FastPlace));
		// cancel_threshold 5: the seventh flag is cancelled, then places less than 100 ms apart until a pause.
		for (int x = 3; x < 10; x++) {
			assertTrue(p.placeBlock(x, 70, 0, Material.STONE), "place " + x);
		}
		assertFalse(p.placeBlock(10, 70, 0, Material.STONE));
		// A refused place leaves the spot as air.
		assertEquals(Material.AIR, p.getWorld().getBlockAt(10, 70, 0).getType());
		p.placeBlock(11, 70, 0, Material.STONE); // starts the 100 ms timer
		// Coming within 100 ms of the place at x 11, this one is refused. After 120 ms the next
		// place passes.
		assertFalse(p.placeBlock(12, 70, 0, Material.STONE));
		pause(120);
		assertTrue(p.placeBlock(13, 70, 0, Material.STONE));
		assertTrue(vl(p, CheatType.FastPlace) >= 7);
		assertTrue(flags.contains(CheatType.FastPlace));
		assertTrue(log().contains("Player Cheater is detected by FastPlace Type:1-1! Reason: Two placement intervals less than 50 milliseconds"), log());
	}

	/** Towering: blocks placed under oneself while rising, less than 300 ms apart. */
	@Test
	public void interactFlagsFastTowerAndCancelsPastThreshold() {
		StandInPlayer p = only("Interact");
		p.setItemInHand(new ItemStack(Material.STONE));
		((StandInWorld) p.getWorld()).setType(0, 62, 0, Material.STONE);
		assertTrue(p.placeBlock(0, 63, 0, Material.STONE));
		// Each step rises one block and places under the feet. Gaps of 320 ms, over 300, do not
		// count as towering.
		for (int y = 65; y <= 68; y++) {
			pause(320);
			assertTrue(p.move(0.5, y, 0.5));
			assertTrue(p.placeBlock(0, y - 1, 0, Material.STONE));
		}
		assertEquals(0, vl(p, CheatType.Interact), "a block each 320 ms");
		boolean cancelled = false;
		// With no pauses now, towering goes on until a place is refused or y reaches 80.
		for (int y = 69; y < 80 && !cancelled; y++) {
			assertTrue(p.move(0.5, y, 0.5));
			cancelled = !p.placeBlock(0, y - 1, 0, Material.STONE);
		}
		assertTrue(cancelled);
		assertTrue(vl(p, CheatType.Interact) >= 7);
		assertTrue(flags.contains(CheatType.Interact));
		assertTrue(log().contains("Player Cheater is detected by Interact Type:Tower-1! Reason: Tower"), log());
	}
}
