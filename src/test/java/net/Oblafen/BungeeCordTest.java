/*
 * Tests the proxy plug-in on a proxy rooted in a JUnit temp folder. The tests cover the files and
 * commands created on first start, the console-only wc addadmin and the admin list it saves to
 * info.yml, and how /report reaches admins with a clickable line. start(boolean) runs the proxy
 * once to write config.yml, edits settings.bungeecord and starts the proxy again. It stores the
 * running instance in proxy, so stop() can shut it down after each test. Expected messages are
 * read from lang.yml on disk, so the tests follow whatever wording the written defaults contain.
 */
package net.Oblafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.StandInPlayer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The BungeeCord plug-in as the stand-in proxy loads it: start, wc addadmin, report. */
class BungeeCordTest
{
	private static final ConfigurationProvider YAML = ConfigurationProvider.getProvider(YamlConfiguration.class);

	/**
	 * A fresh folder for each test, so each test starts with no plug-in files.
	 */
	@TempDir
	File root;
	private BungeeCord proxy;

	@AfterEach
	void stop()
	{
		// Every test assigns proxy before it ends, so this call always has an instance to stop.
		proxy.stop();
	}

	/** Starts once to write the default files, sets settings.bungeecord in config.yml and starts again. */
	private BungeeCord start(boolean bungeecord) throws Exception
	{
		// The first start only writes the default files; it is stopped straight away so config.yml
		// can be edited.
		BungeeCord.start(root).stop();
		Configuration config = YAML.load(file("config.yml"));
		config.set("settings.bungeecord", bungeecord);
		YAML.save(config, file("config.yml"));
		return proxy = BungeeCord.start(root);
	}

	private File file(String name)
	{
		return new File(root, "plugins/PelriNex/" + name);
	}

	private List<String> console()
	{
		// The cast exposes the messages the console has collected.
		return ((ConsoleCommandSender) proxy.getConsole()).messages;
	}

	private static List<String> text(StandInPlayer player)
	{
		List<String> lines = new ArrayList<>();
		for(BaseComponent message : player.messages)
		{
			// Plain text drops formatting so lines can be compared with lang.yml strings.
			lines.add(message.toPlainText());
		}
		return lines;
	}

	@Test
	void start() throws Exception
	{
		proxy = BungeeCord.start(root);
		assertTrue(file("config.yml").isFile() && file("lang.yml").isFile() && file("info.yml").isFile());
		List<String> commands = new ArrayList<>();
		// Collects the name of each registered command.
		proxy.getPluginManager().getCommands().forEach(e -> commands.add(e.getKey()));
		assertTrue(commands.containsAll(Arrays.asList("wc", "report")), commands.toString());
	}

	@Test
	void wcAddAdmin() throws Exception
	{
		start(true);
		Configuration lang = YAML.load(file("lang.yml"));
		proxy.command("wc addadmin Steve");
		assertEquals(Arrays.asList("Steve"), YAML.load(file("info.yml")).getStringList("admins"));
		// A second add of the same name is expected to produce is_admin on the console and leave
		// one Steve entry in info.yml.
		proxy.command("wc addadmin Steve");
		assertEquals(Arrays.asList(lang.getString("bungeecord.added"), lang.getString("bungeecord.is_admin")), console());
		StandInPlayer alex = proxy.join("Alex", "hub");
		proxy.chat(alex, "/wc addadmin Alex");
		// A player typing the command gets only_console, and Alex is not added.
		assertEquals(Arrays.asList(lang.getString("bungeecord.only_console")), text(alex));

		proxy.stop();
		// The restart keeps the same root, so info.yml with Steve carries over, now with
		// bungeecord off.
		start(false);
		proxy.command("wc addadmin Alex");
		// With bungeecord off the command gives no console output and leaves the admin list
		// unchanged.
		assertTrue(console().isEmpty());
		assertEquals(Arrays.asList("Steve"), YAML.load(file("info.yml")).getStringList("admins"));
	}

	@Test
	void report() throws Exception
	{
		start(true);
		Configuration lang = YAML.load(file("lang.yml"));
		proxy.command("wc addadmin Steve");
		StandInPlayer steve = proxy.join("Steve", "hub");
		StandInPlayer alex = proxy.join("Alex", "hub");
		// Bob is on another server, pvp, which the click command must name.
		proxy.join("Bob", "pvp");
		proxy.chat(alex, "/report Bob flying too fast");
		assertEquals(Arrays.asList(lang.getString("report.success")), text(alex));
		List<String> expected = new ArrayList<>();
		for(String line : lang.getStringList("report.messages"))
		{
			expected.add(line.replace("%reporter%", "Alex").replace("%reported%", "Bob").replace("%reason%", "flying too fast"));
		}
		expected.add(lang.getString("report.teleport"));
		// Steve, the only admin, receives each report line with the placeholders filled, followed
		// by the teleport line.
		assertEquals(expected, text(steve));
		ClickEvent click = steve.messages.get(steve.messages.size() - 1).getClickEvent();
		assertEquals(ClickEvent.Action.RUN_COMMAND, click.getAction());
		// The click runs report.cmd.bungeecord with %server% replaced by Bob's server.
		assertEquals(lang.getString("report.cmd.bungeecord").replace("%server%", "pvp"), click.getValue());
		assertTrue(click.getValue().contains("pvp"), click.getValue());
		assertNull(steve.messages.get(0).getClickEvent());

		proxy.chat(alex, "/report Carl flying");
		// Index 1 because index 0 is the success line from the first report.
		assertEquals(lang.getString("player_not_exist"), text(alex).get(1));
		proxy.command("report Bob flying");
		// The console first saw "added" from the addadmin call above, then only_player for
		// /report.
		assertEquals(Arrays.asList(lang.getString("bungeecord.added"), lang.getString("only_player")), console());
	}
}
