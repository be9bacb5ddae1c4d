// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol.reflect;

import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

// A view of some of a packet's fields: index i is the i-th field of this view's kind.
public class StructureModifier<T> {
	private final Object[] values;
	private final Class<?>[] kinds;
	private final int[] indices;

	public StructureModifier(Object[] values, Class<?>[] kinds, int[] indices) {
		this.values = values;
		this.kinds = kinds;
		this.indices = indices;
	}

	@SuppressWarnings("unchecked")
	public T read(int index) {
		return (T) values[field(index)];
	}

	public StructureModifier<T> write(int index, T value) {
		values[field(index)] = value;
		return this;
	}

	public List<T> getValues() {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < indices.length; i++) {
			list.add(read(i));
		}
		return list;
	}

	public int size() {
		return indices.length;
	}

	public StructureModifier<T> writeDefaults() {
		for (int index : indices) {
			values[index] = defaultValue(kinds[index]);
		}
		return this;
	}

	private int field(int index) {
		if (index < 0 || index >= indices.length) {
			throw new IndexOutOfBoundsException("No field with index " + index + " (" + indices.length + " fields)");
		}
		return indices[index];
	}

	// What a new packet holds: zero for numbers and false, null for objects.
	public static Object initialValue(Class<?> kind) {
		if (kind == Double.class) return 0.0D;
		if (kind == Float.class) return 0.0F;
		if (kind == Integer.class) return 0;
		if (kind == Boolean.class) return false;
		return null;
	}

	public static Object defaultValue(Class<?> kind) {
		if (kind == String.class) return "";
		if (kind == String[].class) return new String[0];
		if (kind.isEnum()) return kind.getEnumConstants()[0];
		if (kind == BlockPosition.class) return new BlockPosition(0, 0, 0);
		if (kind == WrappedBlockData.class) return WrappedBlockData.createData(Material.AIR);
		return initialValue(kind);
	}
}
