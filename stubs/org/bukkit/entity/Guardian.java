// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.entity;

public interface Guardian extends LivingEntity {
	void setTarget(LivingEntity target);
}
