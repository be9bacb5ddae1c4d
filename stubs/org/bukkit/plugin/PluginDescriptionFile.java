// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

// plugin.yml: name, main, version and the commands.
public final class PluginDescriptionFile {
	private final Map<?, ?> map;

	public PluginDescriptionFile(InputStream stream) {
		Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
		map = root instanceof Map ? (Map<?, ?>) root : new LinkedHashMap<Object, Object>();
	}

	public String getName() { return String.valueOf(map.get("name")); }
	public String getMain() { return String.valueOf(map.get("main")); }
	public String getVersion() { return String.valueOf(map.get("version")); }

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Object commands = map.get("commands");
		return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : new LinkedHashMap<String, Map<String, Object>>();
	}
}
