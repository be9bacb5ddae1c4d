// Stand-in of the Minecraft server (NMS, shared by every version) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// A packet keeps what it was built from, the ids of the entities it is about, and, when built from an
// entity, that entity's position and invisibility at that moment.
public abstract class StandInPacket {
	public final Object[] args;
	public final int[] entityIds;
	public final double x;
	public final double y;
	public final double z;
	public final float yaw;
	public final float pitch;
	public final boolean invisible;

	protected StandInPacket(Object... args) {
		this.args = args;
		List<Integer> ids = new ArrayList<Integer>();
		StandInEntity first = null;
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (i == 0 && arg instanceof Integer) {
				ids.add((Integer) arg);
			} else if (arg instanceof int[]) {
				for (int id : (int[]) arg) ids.add(id);
			} else if (arg instanceof StandInEntity) {
				ids.add(((StandInEntity) arg).getId());
				if (first == null) first = (StandInEntity) arg;
			} else if (arg instanceof StandInEntity[]) {
				for (StandInEntity e : (StandInEntity[]) arg) ids.add(e.getId());
			}
		}
		this.entityIds = new int[ids.size()];
		for (int i = 0; i < entityIds.length; i++) entityIds[i] = ids.get(i);
		this.x = first == null ? 0 : first.locX;
		this.y = first == null ? 0 : first.locY;
		this.z = first == null ? 0 : first.locZ;
		this.yaw = first == null ? 0 : first.yaw;
		this.pitch = first == null ? 0 : first.pitch;
		this.invisible = first != null && first.isInvisible();
	}

	public int getEntityId() {
		return entityIds.length == 0 ? -1 : entityIds[0];
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.deepToString(args);
	}
}
