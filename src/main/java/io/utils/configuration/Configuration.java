package io.utils.configuration;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The YAML files of the plug-in (config, check, clientcontrol, ban, lang, cache and the downloaded
 * data).
 */
public class Configuration extends YamlConfiguration {
	
	/**
	 * Loads the file; a file that is missing or cannot be read gives an empty configuration, and
	 * the error is printed.
	 */
	public static Configuration loadConfiguration(File file) {
		Configuration config = new Configuration();
		try {
			config.load(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}
}
