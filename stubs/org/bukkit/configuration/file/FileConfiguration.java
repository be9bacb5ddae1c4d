// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;

// Values in nested maps; a path names the keys from the top, joined by '.'.
public abstract class FileConfiguration {
	protected Map<String, Object> map = new LinkedHashMap<String, Object>();

	/**
	 * An empty path reads the key "" here; Bukkit returns the whole configuration for it.
	 */
	public Object get(String path) {
		Object node = map;
		for (String key : path.split("\\.", -1)) {
			if (!(node instanceof Map)) return null;
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		// An empty path writes the key "" here; Bukkit throws IllegalArgumentException.
		String[] keys = path.split("\\.", -1);
		Map<String, Object> node = map;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = node.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null) return;
				next = new LinkedHashMap<String, Object>();
				node.put(keys[i], next);
			}
			node = (Map<String, Object>) next;
		}
		if (value == null) node.remove(keys[keys.length - 1]);
		else node.put(keys[keys.length - 1], value);
	}

	public boolean contains(String path) { return get(path) != null; }
	public boolean isString(String path) { return get(path) instanceof String; }
	public String getString(String path) { Object v = get(path); return v == null ? null : v.toString(); }
	public boolean getBoolean(String path) { Object v = get(path); return v instanceof Boolean && (Boolean) v; }
	public int getInt(String path) { Object v = get(path); return v instanceof Number ? ((Number) v).intValue() : 0; }
	public long getLong(String path) { Object v = get(path); return v instanceof Number ? ((Number) v).longValue() : 0L; }
	public double getDouble(String path) { Object v = get(path); return v instanceof Number ? ((Number) v).doubleValue() : 0D; }

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object v = get(path);
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				// Any non-null element, maps and lists too, is added as its toString; Bukkit keeps
				// only strings and primitive wrappers.
				if (o != null) list.add(o.toString());
			}
		}
		return list;
	}

	public List<Double> getDoubleList(String path) {
		List<Double> list = new ArrayList<Double>();
		Object v = get(path);
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				// A non-numeric string throws NumberFormatException here; Bukkit skips it.
				if (o instanceof Number) list.add(((Number) o).doubleValue());
				else if (o instanceof String) list.add(Double.valueOf((String) o));
			}
		}
		return list;
	}

	// The top keys, or with deep every path below them too.
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		keys(map, "", deep, keys);
		return keys;
	}

	private static void keys(Map<?, ?> node, String prefix, boolean deep, Set<String> keys) {
		for (Map.Entry<?, ?> e : node.entrySet()) {
			keys.add(prefix + e.getKey());
			if (deep && e.getValue() instanceof Map) keys((Map<?, ?>) e.getValue(), prefix + e.getKey() + ".", true, keys);
		}
	}

	public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
		if (!file.exists()) throw new FileNotFoundException(file.getPath());
		loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public void save(File file) throws IOException {
		if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public abstract void loadFromString(String contents) throws InvalidConfigurationException;

	public abstract String saveToString();
}
