/*
 * Exposes per-player violation counts held in each registered check's map, keyed by player UUID
 * and found by cheat category. The constructor stores the newest instance statically for getAPI.
 * getVL reads from the first check whose type matches, while addVL and subVL update every matching
 * check.
 */
package xyz.PelriNex.api;

import io.Setup;
import io.abstracts.Check;

import java.util.UUID;

import org.bukkit.entity.Player;

import xyz.PelriNex.Bukkit_PelriNex;

public class PelriNexAPI
{
	private static PelriNexAPI api;
	
	public PelriNexAPI(Bukkit_PelriNex instance)
	{
		api = this;
	}
	
	public static PelriNexAPI getAPI()
	{
		return api;
	}
	
	public long getVL(Player p, CheatType type)
	{
		UUID uuid = p.getUniqueId();
		
		for (Check check : Setup.getChecks())
		{
			if (check.type.equals(type))
			{
				if (check.vl.containsKey(uuid))
				{
					return check.vl.get(uuid);
				}
				// A matching check with no entry for the player reports zero, and later checks of
				// the same type are not consulted.
				return 0L;
			}
		}
		
		return 0L;
	}
	
	public void addVL(Player p, CheatType type)
	{
		UUID uuid = p.getUniqueId();
		
		for (Check check : Setup.getChecks())
		{
			if (check.type.equals(type))
			{
				if (check.vl.containsKey(uuid))
				{
					check.vl.put(uuid, check.vl.get(uuid) + 1L);
				}
				else
				{
					check.vl.put(uuid, 1L);
				}
			}
		}
	}
	
	public void subVL(Player p, CheatType type)
	{
		UUID uuid = p.getUniqueId();
		
		for (Check check : Setup.getChecks())
		{
			if (check.type.equals(type))
			{
				if (check.vl.containsKey(uuid))
				{
					check.vl.put(uuid, check.vl.get(uuid) - 1L);
				}
				else
				{
					// A missing entry becomes zero rather than minus one, while existing counts
					// have no lower bound (0 becomes -1).
					check.vl.put(uuid, 0L);
				}
			}
		}
	}
}
