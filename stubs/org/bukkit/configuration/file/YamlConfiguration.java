// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

// FileConfiguration read and written as YAML (SnakeYAML).
public class YamlConfiguration extends FileConfiguration {
	public YamlConfiguration() {
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (java.io.FileNotFoundException e) {
			// a missing file gives an empty configuration
		} catch (Exception e) {
			System.out.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object root;
		try {
			root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
		} catch (RuntimeException e) {
			throw new InvalidConfigurationException("Invalid YAML", e);
		}
		if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("Top level is not a map", null);
		map = root == null ? new LinkedHashMap<String, Object>() : keysAsStrings((Map<?, ?>) root);
	}

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		String out = new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options).dump(map);
		return out.equals("{}\n") ? "" : out;
	}

	// Keys such as "3" in "Check.action.3" come from YAML as numbers; paths name them as text.
	private static Map<String, Object> keysAsStrings(Map<?, ?> in) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : in.entrySet()) {
			Object v = e.getValue();
			out.put(String.valueOf(e.getKey()), v instanceof Map ? keysAsStrings((Map<?, ?>) v) : v);
		}
		return out;
	}
}
