// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
	Player getPlayer();
	boolean isOnline();
	void kickPlayer(String message);
	boolean getAllowFlight();
	void setAllowFlight(boolean flight);
	boolean isFlying();
	void setFlying(boolean value);
	boolean isSneaking();
	void setSneaking(boolean sneak);
	boolean isSprinting();
	void setSprinting(boolean sprinting);
	float getWalkSpeed();
	int getFoodLevel();
	void hidePlayer(Player player);
	void showPlayer(Player player);
	boolean canSee(Player player);
	Spigot spigot();

	class Spigot {
		public void sendMessage(net.md_5.bungee.api.chat.BaseComponent component) {
			throw new UnsupportedOperationException();
		}
	}
}
