package io.utils.data;

/**
 * A position as three floats, as PlayerData keeps it.
 */
public class Vec3Data {
	private float x;
	private float y;
	private float z;
	
	public Vec3Data(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public float getZ() {
		return z;
	}
}
