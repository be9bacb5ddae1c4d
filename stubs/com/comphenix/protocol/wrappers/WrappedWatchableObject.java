// Stand-in of ProtocolLib for running the plug-in here: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

// One watched value of an entity (health, flags ...) under its data index.
public class WrappedWatchableObject {
	private final int index;
	private Object value;

	public WrappedWatchableObject(int index, Object value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "WrappedWatchableObject[" + index + "=" + value + "]";
	}
}
