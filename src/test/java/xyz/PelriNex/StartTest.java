/*
 * Starts a server and checks what loading and unloading visibly do: files in the data folder,
 * console messages, the number of registered checks and logins refused while loading. It also
 * checks the client-control channels, which message ops or kick until the plug-in stops.
 */
package xyz.PelriNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

import io.Setup;

public class StartTest extends PluginTest {
	@Test
	public void startWritesFilesGoesOfflineAndRegistersEveryCheck() {
		// The server is started directly rather than through start, so a join can be tried before
		// the 21 loading ticks. That join is refused with a message.
		server = StandInServer.start("v1_8_R3", root);
		assertNull(server.join("Early"));
		assertEquals("Server is still starting...", server.lastLoginRefusal);
		server.tick(21);
		for (String f : new String[] {"config.yml", "check.yml", "clientcontrol.yml", "ban.yml", "lang.yml", "logs"}) {
			assertTrue(new File(root, "plugins/PelriNex/" + f).exists(), f);
		}
		assertTrue(console().contains("PelriNex will enable offline mode!"));
		assertTrue(console().contains("PelriNex loaded successfully!"));
		assertEquals(27, Setup.getChecks().size());
		assertNotNull(join("Steve"));
	}

	@Test
	public void clientControlsRunTheirActionsUntilStop() {
		start("v1_8_R3", new String[] {"clientcontrol.yml:WorldDownLoad.actions=kick {player}"});
		StandInPlayer admin = join("Admin");
		admin.setOp(true);
		StandInPlayer bob = join("Bob");
		// LABYMOD only informs ops, while WDL|INIT runs the configured kick.
		bob.sendPluginMessageFromClient("LABYMOD", new byte[0]);
		assertTrue(admin.messages.contains("Bob uses LabyMod "), admin.messages.toString());
		bob.sendPluginMessageFromClient("WDL|INIT", new byte[0]);
		assertEquals("Kicked by an operator.", bob.kickMessage);

		// After stop the channels are unregistered, so the same messages add no console line.
		server.stop();
		assertTrue(console().contains("PelriNex stopped successfully!"));
		assertFalse(server.getMessenger().isIncomingChannelRegistered(server.plugin, "WDL|INIT"));
		assertFalse(server.getMessenger().isIncomingChannelRegistered(server.plugin, "LABYMOD"));
		int lines = server.console.size();
		admin.sendPluginMessageFromClient("WDL|INIT", new byte[0]);
		admin.sendPluginMessageFromClient("LABYMOD", new byte[0]);
		assertEquals(lines, server.console.size());
	}
}
