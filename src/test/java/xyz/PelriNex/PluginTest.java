package xyz.PelriNex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the plug-in's tests: the stand-in server loads the plug-in from plugin.yml as the program does, and ticks
 * by hand until the plug-in has finished loading (its RunCheck task waits 20 ticks).
 */
public abstract class PluginTest {
	@TempDir
	protected File root;
	protected StandInServer server;

	/** Starts at a version; each "file:path=value" setting is written into the data folder's file first. */
	protected StandInServer start(String version, String... settings) {
		try {
			File data = new File(root, "plugins/PelriNex");
			data.mkdirs();
			for (String setting : settings) {
				String file = setting.substring(0, setting.indexOf(':'));
				String path = setting.substring(file.length() + 1, setting.indexOf('='));
				String value = setting.substring(setting.indexOf('=') + 1);
				File f = new File(data, file);
				if (!f.exists()) {
					Files.copy(getClass().getResourceAsStream("/" + file), f.toPath());
				}
				YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
				yaml.set(path, value.matches("true|false") ? Boolean.valueOf(value) : value.matches("-?[0-9]+") ? (Object) Integer.valueOf(value) : value);
				yaml.save(f);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server = StandInServer.start(version, root);
		server.tick(21);
		return server;
	}

	protected StandInServer start(String... settings) {
		return start("v1_8_R3", settings);
	}

	protected StandInPlayer join(String name) {
		StandInPlayer p = server.join(name);
		server.tick();
		return p;
	}

	protected String console() {
		return String.join("\n", server.console);
	}

	@AfterEach
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}
}
