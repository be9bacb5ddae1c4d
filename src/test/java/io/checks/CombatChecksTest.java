/*
 * Each test enables a single check. It first plays actions that must leave the VL at 0, then
 * repeats the offending action until the plugin refuses one. Finally it checks the VL, the
 * recorded flags and the log reason. The 1.12 tests pause 2100 ms after the join so the player
 * counts as connected before chat is judged.
 */
package io.checks;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.junit.jupiter.api.Test;

import xyz.PelriNex.api.CheatType;

/** Criticals, FightSpeed and InventoryAction through a stand-in player's hits, clicks, chat and moves. */
public class CombatChecksTest extends CheckFlagging {
	@Test
	public void criticalsFlagsHitsOffGroundOnABlockAndCancelsPastThreshold() {
		StandInPlayer p = only("Criticals");
		StandInPlayer victim = join("Victim");
		((StandInWorld) p.getWorld()).fill(-2, 63, -2, 2, 63, 2, Material.STONE);
		assertTrue(p.move(0.5, 64, 0.5, true));
		assertTrue(p.attack(victim), "standing");
		assertTrue(p.move(0.5, 65.1, 0.5, false));
		assertTrue(p.attack(victim), "falling from a jump");
		assertTrue(p.move(0.5, 64, 0.5, false));
		p.getWorld().getBlockAt(0, 63, 0).setType(Material.AIR);
		assertTrue(p.attack(victim), "nothing solid below");
		assertEquals(0, vl(p, CheatType.Criticals));
		// With the block back, off-ground hits at y 64 are flagged. Six still pass, the seventh is
		// refused, and by then the VL is at least 7.
		p.getWorld().getBlockAt(0, 63, 0).setType(Material.STONE);
		for (int i = 0; i < 6; i++) {
			assertTrue(p.attack(victim), "hit " + i);
		}
		assertFalse(p.attack(victim), "cancel_threshold 5: the seventh is cancelled");
		assertTrue(vl(p, CheatType.Criticals) >= 7);
		assertTrue(flags.contains(CheatType.Criticals));
		assertTrue(log().contains("Player Cheater is detected by Criticals! Reason: Incorrect jump"), log());
	}

	@Test
	public void fightSpeedFlagsEvenlyTimedHitsAndCancelsPastThreshold() {
		StandInPlayer p = only("FightSpeed");
		StandInPlayer victim = join("Victim");
		// Irregular gaps between 60 and 150 ms must not look evenly timed.
		long[] uneven = {60, 120, 80, 150, 95, 70, 130, 100, 85, 140, 75, 110};
		for (long gap : uneven) {
			assertTrue(p.attack(victim));
			pause(gap);
		}
		assertEquals(0, vl(p, CheatType.FightSpeed));
		boolean cancelled = false;
		// Spinning on nanoTime gives much tighter 20 ms gaps than sleep. Since next moves by a
		// fixed step, one late hit does not shift the hits after it.
		long next = System.nanoTime();
		for (int i = 0; i < 200 && !cancelled; i++) { // 11 hits a flag; a late hit (JIT, GC) may spoil one
			next += 20_000_000L;
			while (System.nanoTime() < next) {
				// even gaps
			}
			cancelled = !p.attack(victim);
		}
		assertTrue(cancelled, "cancel_threshold 3: the fifth flag is cancelled");
		assertTrue(vl(p, CheatType.FightSpeed) >= 5);
		assertTrue(flags.contains(CheatType.FightSpeed));
		assertTrue(log().contains("Player Cheater is detected by FightSpeed! Reason: Hitting too fast"), log());
	}

	@Test
	public void inventoryActionFlagsClicksWithNoInventoryOpen() {
		StandInPlayer p = only("InventoryAction");
		// A click with nothing open and a click inside an opened inventory both pass. After
		// closeWindow, the same container click counts as a click with none open.
		assertTrue(p.clickInventory(0, SlotType.QUICKBAR));
		assertTrue(p.openInventory());
		assertTrue(p.clickInventory(9, SlotType.CONTAINER));
		assertTrue(p.closeWindow());
		assertEquals(0, vl(p, CheatType.InventoryAction));
		for (int i = 0; i < 6; i++) {
			assertTrue(p.clickInventory(9, SlotType.CONTAINER));
		}
		assertFalse(p.clickInventory(9, SlotType.CONTAINER), "cancel_threshold 5: the seventh is cancelled");
		assertTrue(flags.contains(CheatType.InventoryAction));
		assertTrue(log().contains("Player Cheater is detected by InventoryAction! Reason: Click an inventory when no inventory is open"), log());
	}

	/** On 1.12 a click marks the inventory open; chat, hits and moves while open flag, and past the threshold it is closed. */
	@Test
	public void inventoryActionFlagsChatHitsAndMovesWhileOpen() {
		StandInPlayer p = onlyAt("v1_12_R1", "InventoryAction");
		StandInPlayer victim = join("Victim");
		assertTrue(p.clickInventory(9, SlotType.CONTAINER));
		assertEquals(0, vl(p, CheatType.InventoryAction));
		// Waits past the 2 s after the join, so PlayerData counts the player as connected and the
		// chat is judged.
		pause(2100);
		p.chat("hi");
		assertTrue(vl(p, CheatType.InventoryAction) > 0);
		assertTrue(log().contains("Reason: Chat when opening a inventory"), log());
		long chat = vl(p, CheatType.InventoryAction);
		assertTrue(p.attack(victim));
		assertTrue(vl(p, CheatType.InventoryAction) > chat);
		boolean dragged = false;
		// Steps 0.2 blocks further along x each time until a move is refused, with at most 20
		// tries.
		for (int i = 1; i <= 20 && !dragged; i++) {
			dragged = !p.move(0.5 + 0.2 * i, 64, 0.5);
		}
		assertTrue(dragged);
		// The refused move leaves the player where the 1.12 click left them, at x 0.5.
		assertEquals(0.5, p.getLocation().getX(), 1e-9);
		long closed = vl(p, CheatType.InventoryAction);
		p.chat("hi");
		// Once the threshold has closed the inventory, chat no longer raises the VL.
		assertEquals(closed, vl(p, CheatType.InventoryAction), "the inventory was closed");
	}

	/** Chat arrives off the main thread; the chat past the threshold has the inventory closed on the main thread. */
	@Test
	public void inventoryActionClosesOnTheMainThreadForChat() throws Exception {
		StandInPlayer p = onlyAt("v1_12_R1", "InventoryAction");
		// Records the thread that raised each InventoryCloseEvent.
		List<Thread> closedOn = new CopyOnWriteArrayList<>();
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onClose(InventoryCloseEvent e) {
				closedOn.add(Thread.currentThread());
			}
		}, server.plugin);
		assertTrue(p.clickInventory(9, SlotType.CONTAINER));
		pause(2100);
		for (int i = 0; i < 7; i++) {
			// Each chat runs on its own thread and is joined before the next, so the seven chats
			// arrive in order and off the main thread.
			Thread chat = new Thread(() -> p.chat("hi"), "chat");
			chat.start();
			chat.join();
		}
		assertTrue(log().contains("Reason: Chat when opening a inventory"), log());
		// One tick runs work queued for the main thread, which is the test thread here. The close
		// must come from it, exactly once.
		server.tick(1);
		assertEquals(Collections.singletonList(Thread.currentThread()), closedOn);
	}
}
