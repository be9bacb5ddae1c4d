// Stand-in of the Minecraft server (NMS, shared by every version) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.standin;

import org.bukkit.craftbukkit.StandInServer;

// An entity of the server's own layer; the plug-in's fake entities take fresh ids from the server's counter.
public abstract class StandInEntity {
	private final int id;
	public StandInWorldHandle world;
	public double locX;
	public double locY;
	public double locZ;
	public float yaw;
	public float pitch;
	private boolean invisible;
	private int airTicks;
	private final DataWatcher dataWatcher = new DataWatcher(this);

	protected StandInEntity(StandInWorldHandle world) {
		this(StandInServer.nextEntityId(), world);
	}

	protected StandInEntity(int id, StandInWorldHandle world) {
		this.id = id;
		this.world = world;
	}

	public int getId() {
		return id;
	}

	public void setLocation(double x, double y, double z, float yaw, float pitch) {
		this.locX = x;
		this.locY = y;
		this.locZ = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public boolean isInvisible() {
		return invisible;
	}

	public void setAirTicks(int airTicks) {
		this.airTicks = airTicks;
	}

	public int getAirTicks() {
		return airTicks;
	}

	public DataWatcher getDataWatcher() {
		return dataWatcher;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "#" + id;
	}
}
