// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedBlockData;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The packet's fields, in the order its PacketType gives; each typed accessor sees the fields of its kind.
public class PacketContainer {
	private final PacketType type;
	private final Class<?>[] kinds;
	private final Object[] values;

	public PacketContainer(PacketType type) {
		this.type = type;
		this.kinds = type.getFieldTypes();
		this.values = new Object[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			values[i] = StructureModifier.initialValue(kinds[i]);
		}
	}

	public PacketType getType() {
		return type;
	}

	public StructureModifier<Object> getModifier() {
		return fields(Object.class);
	}

	public StructureModifier<Double> getDoubles() {
		return fields(Double.class);
	}

	public StructureModifier<Float> getFloat() {
		return fields(Float.class);
	}

	public StructureModifier<Integer> getIntegers() {
		return fields(Integer.class);
	}

	public StructureModifier<Boolean> getBooleans() {
		return fields(Boolean.class);
	}

	public StructureModifier<String> getStrings() {
		return fields(String.class);
	}

	public StructureModifier<String[]> getStringArrays() {
		return fields(String[].class);
	}

	public StructureModifier<EnumWrappers.EntityUseAction> getEntityUseActions() {
		return fields(EnumWrappers.EntityUseAction.class);
	}

	public StructureModifier<EnumWrappers.ClientCommand> getClientCommands() {
		return fields(EnumWrappers.ClientCommand.class);
	}

	public StructureModifier<BlockPosition> getBlockPositionModifier() {
		return fields(BlockPosition.class);
	}

	public StructureModifier<WrappedBlockData> getBlockData() {
		return fields(WrappedBlockData.class);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public StructureModifier<List<WrappedWatchableObject>> getWatchableCollectionModifier() {
		return (StructureModifier) fields(List.class);
	}

	// A copy that shares nothing changeable with this packet: lists, their watched objects and arrays are copied.
	public PacketContainer deepClone() {
		PacketContainer copy = new PacketContainer(type);
		for (int i = 0; i < values.length; i++) {
			copy.values[i] = copyOf(values[i]);
		}
		return copy;
	}

	/**
	 * Every other value is shared with the source packet, including each watched object's own
	 * value, whereas ProtocolLib's deepClone copies the whole packet structure.
	 */
	private static Object copyOf(Object value) {
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object element : (List<?>) value) {
				list.add(copyOf(element));
			}
			return list;
		}
		if (value instanceof WrappedWatchableObject) {
			WrappedWatchableObject watchable = (WrappedWatchableObject) value;
			return new WrappedWatchableObject(watchable.getIndex(), watchable.getValue());
		}
		if (value instanceof String[]) {
			return ((String[]) value).clone();
		}
		return value;
	}

	/**
	 * A typed view takes only fields declared with exactly that class, with no conversion, and
	 * Object takes every field; ProtocolLib instead matches the game packet's fields through
	 * converters.
	 */
	private <T> StructureModifier<T> fields(Class<T> kind) {
		int count = 0;
		int[] indices = new int[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			if (kind == Object.class || kinds[i] == kind) {
				indices[count++] = i;
			}
		}
		return new StructureModifier<T>(values, kinds, Arrays.copyOf(indices, count));
	}

	@Override
	public String toString() {
		return "PacketContainer[" + type + " " + Arrays.deepToString(values) + "]";
	}
}
