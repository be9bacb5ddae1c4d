package io.checks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Guardian;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import net.minecraft.server.standin.StandInPacket;
import xyz.PelriNex.PluginTest;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PelriNexAPI;
import xyz.PelriNex.api.PlayerCheatEvent;

public class KillauraEntityTest extends PluginTest {
	private final AtomicInteger cheatEvents = new AtomicInteger();

	/** Starts at a version with a stone floor, an op who gets the notifications, and a listener counting PlayerCheatEvents. */
	private StandInPlayer begin(String version, String... settings) {
		start(version, settings);
		((StandInWorld) server.getWorld("world")).fill(-20, 63, -20, 20, 63, 20, Material.STONE);
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onCheat(PlayerCheatEvent e) {
				if (e.getType() == CheatType.KillauraEntity) cheatEvents.incrementAndGet();
			}
		}, server.plugin);
		join("Admin").setOp(true);
		StandInPlayer p = join("Steve");
		p.move(0.5, 64, 0.5);
		return p;
	}

	/** The NMS packets of the given kind sent to the player, in order. */
	private static List<StandInPacket> sent(StandInPlayer p, String kind) {
		List<StandInPacket> list = new ArrayList<>();
		for (Object o : p.received) {
			if (o instanceof StandInPacket && o.getClass().getSimpleName().equals(kind)) list.add((StandInPacket) o);
		}
		return list;
	}

	private static List<StandInPacket> sent(StandInPlayer p, String kind, int id) {
		List<StandInPacket> list = sent(p, kind);
		list.removeIf(packet -> packet.getEntityId() != id);
		return list;
	}

	/** The profile entries (ADD_PLAYER, REMOVE_PLAYER) and spawns (SPAWN) of that fake player the player was sent, in order. */
	private static List<String> profileAndSpawns(StandInPlayer p, int id) {
		List<String> steps = new ArrayList<>();
		for (Object o : p.received) {
			if (!(o instanceof StandInPacket) || ((StandInPacket) o).getEntityId() != id) continue;
			String kind = o.getClass().getSimpleName();
			if (kind.equals("PacketPlayOutPlayerInfo")) steps.add(((StandInPacket) o).args[0].toString());
			if (kind.equals("PacketPlayOutNamedEntitySpawn")) steps.add("SPAWN");
		}
		return steps;
	}

	private static StandInPacket last(List<StandInPacket> list) {
		return list.get(list.size() - 1);
	}

	/** A hit as a vanilla client sends it: swing, then the attack (on an entity or on an id only the client knows). */
	private static boolean hit(StandInPlayer p, Object target) {
		p.swing();
		return target instanceof Entity ? p.attack((Entity) target) : p.attack((int) target);
	}

	private long vl(StandInPlayer p) {
		return PelriNexAPI.getAPI().getVL(p, CheatType.KillauraEntity);
	}

	private String log() throws Exception {
		File[] logs = new File(root, "plugins/PelriNex/logs").listFiles();
		return logs.length == 0 ? "" : new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
	}

	private Guardian guardian(double x, double z) {
		World world = server.getWorld("world");
		return world.spawn(new Location(world, x, 64, z), Guardian.class);
	}

	@ParameterizedTest
	@CsvSource({"v1_8_R1,true,false", "v1_8_R2,false,true", "v1_8_R3,true,true", "v1_9_R1,false,false",
			"v1_9_R2,true,false", "v1_10_R1,false,true", "v1_11_R1,true,true", "v1_12_R1,false,false"})
	public void fakePlayerIsShownFollowsIsFlaggedWhenHitAndGoesInCreative(String version, boolean invisible, boolean tab) throws Exception {
		StandInPlayer p = begin(version, "check.yml:KillauraEntity.invisible=" + invisible, "check.yml:KillauraEntity.visible_in_tab_list=" + tab,
				"check.yml:KillauraEntity.action.5=pelrinex notification %player% hit the NPC");
		// A fight (a hit on a real mob, too near for the front entity) spawns the fake player for this player only.
		assertTrue(hit(p, guardian(0.5, 1.5)));
		StandInPacket spawn = last(sent(p, "PacketPlayOutNamedEntitySpawn"));
		int npc = spawn.getEntityId();
		assertEquals(invisible, spawn.invisible);
		assertEquals(72, spawn.y, 0.001);
		assertEquals("ADD_PLAYER", sent(p, "PacketPlayOutPlayerInfo", npc).get(0).args[0].toString());
		assertEquals(tab ? 1 : 2, sent(p, "PacketPlayOutPlayerInfo", npc).size());
		assertEquals(invisible ? 0 : 5, sent(p, "PacketPlayOutEntityEquipment", npc).size());
		assertEquals(0, vl(p));
		// It follows the player: shown behind them while fighting, turned like them (in 256ths of a turn) and swinging.
		p.teleport(new Location(p.getWorld(), 10.5, 64, 10.5));
		p.move(10.5, 64, 10.5, 180, 45);
		server.tick(20);
		StandInPacket tp = last(sent(p, "PacketPlayOutEntityTeleport", npc));
		assertTrue(Math.hypot(tp.x - 10.5, tp.z - 10.5) < 6.5, tp.toString());
		assertFalse(last(sent(p, "PacketPlayOutNamedEntitySpawn", npc)).invisible);
		StandInPacket look = last(sent(p, "PacketPlayOutEntityLook", npc));
		assertEquals((byte) -128, look.args[1]);
		assertEquals((byte) 32, look.args[2]);
		assertFalse(sent(p, "PacketPlayOutAnimation", npc).isEmpty());
		StandInPlayer other = join("Alex");
		server.tick(4);
		assertTrue(other.received.stream().noneMatch(o -> o instanceof StandInPacket));
		// Every hit on it is flagged and dropped (the VL counts twice per flag, as in every check, and the
		// action runs at the count before addVL).
		for (int i = 0; i < 3; i++) {
			assertFalse(hit(p, npc));
		}
		server.tick(2);
		// Just hit, it is kept 3 blocks around the player.
		tp = last(sent(p, "PacketPlayOutEntityTeleport", npc));
		assertEquals(3, Math.hypot(tp.x - 10.5, tp.z - 10.5), 1e-6);
		assertEquals(6, vl(p));
		assertEquals(3, cheatEvents.get());
		assertTrue(log().contains("Player Steve is detected by KillauraEntity! Reason: Attacked the NPC VL:1"), log());
		assertTrue(((StandInPlayer) server.getPlayerExact("Admin")).messages.contains("Steve hit the NPC "));
		// In creative it is destroyed and no longer moved; back in survival a new one comes.
		p.setGameMode(GameMode.CREATIVE);
		assertEquals(1, sent(p, "PacketPlayOutEntityDestroy", npc).size() - (invisible ? 1 : 0));
		int before = sent(p, "PacketPlayOutEntityTeleport", npc).size();
		server.tick(10);
		assertEquals(before, sent(p, "PacketPlayOutEntityTeleport", npc).size());
		p.setGameMode(GameMode.SURVIVAL);
		assertNotEquals(npc, last(sent(p, "PacketPlayOutNamedEntitySpawn")).getEntityId());
	}

	@ParameterizedTest
	@ValueSource(strings = {"v1_8_R1", "v1_8_R2", "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_10_R1", "v1_11_R1", "v1_12_R1"})
	public void frontEntityStandsBeforeThePlayerAndHitsPastItAreFlagged(String version) throws Exception {
		StandInPlayer p = begin(version);
		// Targets nearer than min_distance (2) are left alone: no stand, no flag, however often hit.
		Guardian near = guardian(0.5, 1.5);
		for (int i = 0; i < 12; i++) {
			assertTrue(hit(p, near));
		}
		assertTrue(sent(p, "PacketPlayOutSpawnEntityLiving").isEmpty());
		// A target 4 blocks ahead: an invisible stand is spawned for this player, then kept 2 blocks before them.
		Guardian far = guardian(0.5, 4.5);
		assertTrue(hit(p, far));
		StandInPacket stand = last(sent(p, "PacketPlayOutSpawnEntityLiving"));
		assertTrue(stand.invisible);
		server.tick(2);
		StandInPacket tp = last(sent(p, "PacketPlayOutEntityTeleport", stand.getEntityId()));
		assertEquals(0.5, tp.x, 1e-9);
		assertEquals(64, tp.y, 1e-9);
		assertEquals(2.5, tp.z, 1e-9);
		// The 12th hit in a row that goes past the stand is flagged and dropped.
		for (int i = 0; i < 10; i++) {
			assertTrue(hit(p, far));
		}
		assertEquals(0, vl(p));
		assertFalse(hit(p, far));
		assertEquals(2, vl(p));
		assertEquals(1, cheatEvents.get());
		assertTrue(log().contains("Player Steve is detected by KillauraEntity! Reason: RayTracer VL:1"), log());
		// A client whose aim meets the stand before the target (two hits on it) is not flagged for the 11 hits past it.
		assertTrue(hit(p, stand.getEntityId()));
		assertTrue(hit(p, stand.getEntityId()));
		for (int i = 0; i < 11; i++) {
			assertTrue(hit(p, far));
		}
		assertEquals(2, vl(p));
	}

	@ParameterizedTest
	@ValueSource(strings = {"v1_8_R1", "v1_8_R2", "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_10_R1", "v1_11_R1", "v1_12_R1"})
	public void fakePlayerWaitsAboveAndIsReplacedEveryRespawnTime(String version) {
		StandInPlayer p = begin(version, "check.yml:KillauraEntity.respawn_time=1", "check.yml:KillauraEntity.invisible=false",
				"check.yml:KillauraEntity.npc_time=0");
		assertTrue(hit(p, guardian(0.5, 1.5)));
		int npc = last(sent(p, "PacketPlayOutNamedEntitySpawn")).getEntityId();
		// Outside the npc_time window after a hit it is kept 8 blocks above the player.
		p.move(1.5, 64, 0.5);
		server.tick(2);
		StandInPacket tp = last(sent(p, "PacketPlayOutEntityTeleport", npc));
		assertEquals(1.5, tp.x, 1e-9);
		assertEquals(72, tp.y, 1e-9);
		int ticks = 0;
		while (sent(p, "PacketPlayOutEntityDestroy", npc).isEmpty() && ticks++ < 20) {
			server.tick();
		}
		StandInPacket next = last(sent(p, "PacketPlayOutNamedEntitySpawn"));
		assertNotEquals(npc, next.getEntityId());
		assertEquals(72, next.y, 1e-9);
		assertEquals(Arrays.asList("ADD_PLAYER", "SPAWN", "REMOVE_PLAYER"), profileAndSpawns(p, next.getEntityId()));
		// respawn_time 1 s = every 20 ticks; hits count on the new one only.
		server.tick(19);
		assertTrue(sent(p, "PacketPlayOutEntityDestroy", next.getEntityId()).isEmpty());
		server.tick();
		assertEquals(1, sent(p, "PacketPlayOutEntityDestroy", next.getEntityId()).size());
		assertTrue(hit(p, npc));
		assertFalse(hit(p, last(sent(p, "PacketPlayOutNamedEntitySpawn")).getEntityId()));
		assertEquals(2, vl(p));
	}

	@ParameterizedTest
	@ValueSource(strings = {"v1_8_R1", "v1_8_R2", "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_10_R1", "v1_11_R1", "v1_12_R1"})
	public void gameModeBypassAndRejoinDecideWhoGetsAFakePlayer(String version) {
		StandInPlayer p = begin(version);
		StandInPlayer staff = join("Staff");
		staff.permissions.add("pelrinex.bypass.KillauraEntity");
		assertTrue(hit(staff, guardian(0.5, 4.5)));
		assertTrue(staff.received.stream().noneMatch(o -> o instanceof StandInPacket));
		// None in creative, not even after a fight.
		p.setGameMode(GameMode.CREATIVE);
		assertTrue(hit(p, guardian(0.5, 1.5)));
		assertTrue(sent(p, "PacketPlayOutNamedEntitySpawn").isEmpty());
		// Adventure or survival brings one only when there is none (profile before the spawn, off the tab list after it);
		// spectator takes it away.
		p.setGameMode(GameMode.ADVENTURE);
		p.setGameMode(GameMode.SURVIVAL);
		p.setGameMode(GameMode.ADVENTURE);
		List<StandInPacket> spawns = sent(p, "PacketPlayOutNamedEntitySpawn");
		assertEquals(1, spawns.size());
		assertEquals(Arrays.asList("ADD_PLAYER", "SPAWN", "REMOVE_PLAYER"), profileAndSpawns(p, spawns.get(0).getEntityId()));
		p.setGameMode(GameMode.SPECTATOR);
		assertEquals(1, sent(p, "PacketPlayOutEntityDestroy", last(spawns).getEntityId()).size());
		assertEquals(0, vl(p));
		// A player who had one and comes back gets a new one at the first fight.
		p.setGameMode(GameMode.SURVIVAL);
		server.quit(p);
		StandInPlayer back = join("Steve");
		back.move(0.5, 64, 0.5);
		assertTrue(hit(back, guardian(0.5, 1.5)));
		assertEquals(1, sent(back, "PacketPlayOutNamedEntitySpawn").size());
	}

	@Test
	public void afterAQuietSpellTheFakePlayerHidesAgainAndTheFrontEntityGoes() throws Exception {
		StandInPlayer p = begin("v1_9_R2", "check.yml:KillauraEntity.npc_time=1000");
		Guardian far = guardian(0.5, 4.5);
		assertTrue(hit(p, far));
		int npc = last(sent(p, "PacketPlayOutNamedEntitySpawn")).getEntityId();
		int stand = last(sent(p, "PacketPlayOutSpawnEntityLiving")).getEntityId();
		server.tick(2);
		assertFalse(last(sent(p, "PacketPlayOutNamedEntitySpawn", npc)).invisible);
		Thread.sleep(1100);
		server.tick(2);
		StandInPacket hidden = last(sent(p, "PacketPlayOutNamedEntitySpawn", npc));
		assertTrue(hidden.invisible);
		assertEquals(72, hidden.y, 1e-9);
		assertEquals(1, sent(p, "PacketPlayOutEntityDestroy", stand).size());
		// The next hit starts over with a new stand.
		assertTrue(hit(p, far));
		assertNotEquals(stand, last(sent(p, "PacketPlayOutSpawnEntityLiving")).getEntityId());
	}
}
