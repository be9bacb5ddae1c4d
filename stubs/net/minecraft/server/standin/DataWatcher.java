// Stand-in of the Minecraft server (NMS, shared by every version) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.standin;

// The watched state of an entity (what a spawn packet carries): here the entity itself holds it.
public class DataWatcher {
	private final StandInEntity entity;

	DataWatcher(StandInEntity entity) {
		this.entity = entity;
	}

	public StandInEntity getEntity() {
		return entity;
	}
}
