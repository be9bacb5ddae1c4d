/*
 * Types /pelrinex subcommands and /report as an op or a plain player on a started server, and
 * checks the chat lines, kick messages, files and VLs they produce. Expected text is built from
 * lang.yml and config.yml, read from the plug-in folder when each assertion runs, with %player%
 * and %reason% filled in. last and the message indexes depend on the order in which lines reach a
 * player. Delayed actions are checked with server.tick, one tick before and at the tick they are
 * due.
 */
package net.Oblafen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.StandInPlayer;
import org.junit.jupiter.api.Test;

import io.Setup;
import xyz.PelriNex.PluginTest;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PelriNexAPI;

/** The /pelrinex (/wc) and /report commands as an op and a player type them. */
public class CommandsTest extends PluginTest {
	private YamlConfiguration file(String name) {
		// Loaded from disk on every call, so it reflects writes the plug-in has just made.
		return YamlConfiguration.loadConfiguration(new File(root, "plugins/PelriNex/" + name));
	}

	private String lang(String key, String player) {
		// Callers pass an empty string for keys whose text needs no player name.
		return file("lang.yml").getString(key).replace("%player%", player);
	}

	private StandInPlayer op(String name) {
		StandInPlayer p = join(name);
		p.setOp(true);
		return p;
	}

	private String last(StandInPlayer p) {
		return p.messages.get(p.messages.size() - 1);
	}

	@Test
	public void noArgumentsGivesTheVersionLine() {
		start();
		StandInPlayer admin = op("Admin");
		// Colour-coded prefix followed by the plug-in version from its description.
		String line = "\u00A7b[\u00A7aPelriNex\u00A7b] \u00A7ePelriNex" + server.plugin.getDescription().getVersion() + " by:PluginDev";
		admin.chat("/pelrinex");
		assertEquals(line, last(admin));
		admin.messages.clear();
		admin.chat("/wc");
		assertEquals(line, last(admin));
	}

	@Test
	public void banWithEffectWaits100TicksThenBansKicksAndBroadcasts() {
		start();
		StandInPlayer admin = op("Admin");
		StandInPlayer bob = join("Bob");
		admin.chat("/pelrinex ban Bob hacking");
		// With the effect on, nothing happens for 99 ticks; the ban, kick and broadcast all come
		// on the 100th.
		server.tick(99);
		assertNull(bob.kickMessage);
		assertFalse(file("ban.yml").contains("BanList.Bob"));
		server.tick();
		assertEquals("hacking", bob.kickMessage.trim());
		assertEquals(bob.getUniqueId().toString(), file("ban.yml").getString("BanList.Bob.uuid"));
		// The reason is followed by a space in the broadcast, so the expected text is "hacking "
		// with the trailing space.
		assertTrue(admin.messages.contains(file("config.yml").getString("settings.pelrinex_ban.message").replace("%player%", "Bob").replace("%reason%", "hacking ")), admin.messages.toString());
		assertEquals(lang("player_ban", "Bob"), last(admin));

		// join returns null when the login is refused, and the refusal text is the ban reason.
		assertNull(server.join("Bob"));
		assertEquals("hacking", server.lastLoginRefusal.trim());
		admin.chat("/pelrinex unban Bob");
		assertEquals(lang("player_unban", "Bob"), last(admin));
		assertFalse(file("ban.yml").contains("BanList.Bob"));
		assertNotNull(join("Bob"));
		admin.chat("/pelrinex unban Nobody");
		assertEquals(lang("player_didnt_ban", "Nobody"), last(admin));
	}

	@Test
	public void banWithoutEffectAndKickActAtOnce() {
		// With the ban effect turned off, the ban acts on the same tick.
		start("v1_8_R3", new String[] {"config.yml:settings.pelrinex_ban.effect=false"});
		StandInPlayer admin = op("Admin");
		StandInPlayer bob = join("Bob");
		StandInPlayer carl = join("Carl");
		admin.chat("/pelrinex ban Bob hacking");
		assertEquals("hacking", bob.kickMessage.trim());
		assertEquals("hacking", file("ban.yml").getString("BanList.Bob.reason").trim());
		assertEquals(lang("player_ban", "Bob"), last(admin));
		assertNull(server.join("Bob"));

		admin.chat("/pelrinex kick Carl spam");
		assertEquals("spam", carl.kickMessage.trim());
		assertFalse(carl.isOnline());
		assertTrue(admin.messages.contains(file("config.yml").getString("settings.pelrinex_kick.message").replace("%player%", "Carl").replace("%reason%", "spam ")));
		assertEquals(lang("player_kick", "Carl"), last(admin));
		admin.chat("/pelrinex kick Nobody spam");
		// Both kick and ban of an unknown name answer with player_not_exist.
		assertEquals(lang("player_not_exist", ""), last(admin));
		admin.chat("/pelrinex ban Nobody spam");
		assertEquals(lang("player_not_exist", ""), last(admin));
		assertNotNull(join("Carl"));
	}

	@Test
	public void delayRunsTheCommandThatManySecondsLater() {
		start();
		StandInPlayer admin = op("Admin");
		// A delay of 2 seconds is 40 ticks; the notification must not appear at tick 39 and must
		// appear at tick 40.
		admin.chat("/pelrinex delay 2 pelrinex notification hello");
		assertEquals(lang("delay", ""), last(admin));
		server.tick(39);
		assertFalse(admin.messages.contains("hello "));
		server.tick();
		assertTrue(admin.messages.contains("hello "));
	}

	@Test
	public void infoListsViolations() {
		start();
		StandInPlayer admin = op("Admin");
		StandInPlayer bob = join("Bob");
		join("Carl");
		PelriNexAPI.getAPI().addVL(bob, CheatType.Speed);
		// Two added Speed flags should show up as "Speed: 2" under the header.
		PelriNexAPI.getAPI().addVL(bob, CheatType.Speed);
		admin.chat("/pelrinex info Bob");
		assertEquals(lang("info_header", "Bob"), admin.messages.get(admin.messages.size() - 2));
		assertEquals("Speed: 2", last(admin));
		admin.chat("/pelrinex info Carl");
		assertEquals(lang("info_non", ""), last(admin));
		admin.chat("/pelrinex info Nobody");
		assertEquals(lang("player_not_exist", ""), last(admin));
	}

	@Test
	public void notificationReachesOpsAndNonOpsGetNoPermission() {
		start();
		StandInPlayer admin = op("Admin");
		StandInPlayer bob = join("Bob");
		admin.chat("/pelrinex notification look at Bob");
		assertTrue(admin.messages.contains("look at Bob "));
		assertEquals(lang("notification", ""), last(admin));
		assertFalse(bob.messages.contains("look at Bob "));
		// Every listed subcommand, reload included, answers a non-op with no_permission.
		for (String command : new String[] {"ban Admin x", "unban Admin", "kick Admin x", "delay 1 stop", "info Admin", "notification x", "reload"}) {
			bob.chat("/pelrinex " + command);
			assertEquals(lang("no_permission", ""), last(bob), command);
		}
		// Admin is still online, so the denied ban and kick had no effect.
		assertTrue(admin.isOnline());
	}

	@Test
	public void reloadKeepsTheLoginBanAndTheChecks() {
		start("v1_8_R3", new String[] {"config.yml:settings.pelrinex_ban.effect=false"});
		StandInPlayer admin = op("Admin");
		join("Bob");
		admin.chat("/pelrinex ban Bob hacking");
		admin.chat("/pelrinex reload");
		assertEquals(lang("reload", ""), last(admin));
		StandInPlayer carl = join("Carl");
		// A World Downloader channel message sent right after the reload is expected to produce no
		// notice to the admin.
		carl.sendPluginMessageFromClient("WDL|INIT", new byte[0]);
		server.tick(20);
		assertFalse(admin.messages.contains("Carl uses World Downloader "));
		assertNull(server.join("Bob"));
		assertEquals("hacking", server.lastLoginRefusal.trim());
		// After the reload 27 checks are registered and the login ban still holds.
		assertEquals(27, Setup.getChecks().size());

		carl.look(0, 100);
		assertTrue(PelriNexAPI.getAPI().getVL(carl, CheatType.HeadLess) > 0);
		carl.sendPluginMessageFromClient("WDL|INIT", new byte[0]);
		// The second WDL message produces exactly one notice.
		assertEquals(1, admin.messages.stream().filter("Carl uses World Downloader "::equals).count());
	}

	@Test
	public void reportReachesEveryOpWithAClickToTeleport() {
		start();
		StandInPlayer admin = op("Admin");
		StandInPlayer admin2 = op("Admin2");
		StandInPlayer bob = join("Bob");
		StandInPlayer carl = join("Carl");
		bob.chat("/report Carl flying");
		YamlConfiguration lang = file("lang.yml");
		assertEquals(lang.getString("report.success"), last(bob));
		for (StandInPlayer op : new StandInPlayer[] {admin, admin2}) {
			for (String line : lang.getStringList("report.messages")) {
				assertTrue(op.messages.contains(line.replace("%reporter%", "Bob").replace("%reported%", "Carl").replace("%reason%", "flying")), line);
			}
			// Each op gets exactly one clickable component, the teleport line.
			assertEquals(1, op.components.size());
			assertEquals(lang.getString("report.teleport"), op.components.get(0).toPlainText());
			ClickEvent click = op.components.get(0).getClickEvent();
			assertEquals(ClickEvent.Action.RUN_COMMAND, click.getAction());
			// The click teleports that op to the reported player, for example "/tp Admin2 Carl".
			assertEquals("/tp " + op.getName() + " Carl", click.getValue());
		}
		// Neither the reporter nor the reported player, both non-ops, gets the clickable line.
		assertTrue(carl.components.isEmpty() && bob.components.isEmpty());
	}
}
