package io.abstracts;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import xyz.PelriNex.api.CheatType;

/**
 * Base for one cheat check. vl maps each player's UUID to their violation count for this check and
 * starts empty.
 */
public abstract class Check {
	public CheatType type;
	public HashMap<UUID, Long> vl;
	public boolean enable;
	public Check(CheatType type, boolean enable) {
		this.type = type;
		this.vl = new HashMap<>();
		this.enable = enable;
	}
	
	public abstract void onCheck(Event event);
	public abstract void Log(Player p, long vl);
}
