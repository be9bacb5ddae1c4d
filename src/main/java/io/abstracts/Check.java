package io.abstracts;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import xyz.PelriNex.api.CheatType;

/**
 * Base for one cheat check. vl maps each player's UUID to their violation count for this check and
 * starts empty. Chat and hit checks write it off the main thread.
 */
public abstract class Check {
	public CheatType type;
	public ConcurrentHashMap<UUID, Long> vl;
	public boolean enable;
	public Check(CheatType type, boolean enable) {
		this.type = type;
		this.vl = new ConcurrentHashMap<>();
		this.enable = enable;
	}
	
	public abstract void onCheck(Event event);
	public abstract void Log(Player p, long vl);
}
