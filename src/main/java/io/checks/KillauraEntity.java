package io.checks;

import io.abstracts.Check;
import io.utils.configuration.Config;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.v1_10_R1.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;

public class KillauraEntity extends Check {
	private boolean invisible;
	private long time;
	private long respawn;
	private boolean tab;
	private boolean skin_enable;
	private List<String> skin_names;
	private double min_distance;

	public KillauraEntity(Bukkit_PelriNex instance) {
		super(CheatType.KillauraEntity, false);
		// When disabled, the fields keep their Java defaults (false, 0, null) and no listeners are
		// created.
		if(Config.instance.check.killauraentity.enable) {
			invisible = Config.instance.check.killauraentity.invisible;
			time = Config.instance.check.killauraentity.npc_time;
			respawn = Config.instance.check.killauraentity.respawn_time;
			tab = Config.instance.check.killauraentity.visible_in_tab_list;
			skin_enable = Config.instance.check.killauraentity.skin_enable;
			skin_names = Config.instance.check.killauraentity.skin_names;
			min_distance = Config.instance.check.killauraentity.min_distance;
			
			// Register the listeners matching the server's NMS package version
			String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
			// The name is the fourth dot-separated part of the server package, e.g.
			// "org.bukkit.craftbukkit.v1_12_R1" gives "v1_12_R1". A version with no case creates
			// no listeners, so the check does nothing.
			switch(version) {
			case "v1_8_R1":
				new Entity1_8_R1(instance);
				new FrontEntity1_8_R1(instance);
				break;
			case "v1_8_R2":
				new Entity1_8_R2(instance);
				new FrontEntity1_8_R2(instance);
				break;
			case "v1_8_R3":
				new Entity1_8_R3(instance);
				new FrontEntity1_8_R3(instance);
				break;
			case "v1_9_R1":
				new Entity1_9_R1(instance);
				new FrontEntity1_9_R1(instance);
				break;
			case "v1_9_R2":
				new Entity1_9_R2(instance);
				new FrontEntity1_9_R2(instance);
				break;
			case "v1_10_R1":
				new Entity1_10_R1(instance);
				new FrontEntity1_10_R1(instance);
				break;
			case "v1_11_R1":
				new Entity1_11_R1(instance);
				new FrontEntity1_11_R1(instance);
				break;
			case "v1_12_R1":
				new Entity1_12_R1(instance);
				new FrontEntity1_12_R1(instance);
				break;
			}
		}
	}

	/**
	 * A non-static inner class, so it can read the outer check's settings. Every map is keyed by
	 * player UUID.
	 */
	public class Entity1_8_R1 implements Listener {
		private HashMap<UUID,Long> onFront = new HashMap<UUID,Long>();
		private HashMap<UUID,Long> lastFront = new HashMap<UUID,Long>();
		private HashMap<UUID,Boolean> canSee = new HashMap<UUID,Boolean>();
		/**
		 * Fully qualified because the imported EntityPlayer belongs to v1_10_R1, and each version
		 * class must use its own NMS package.
		 */
		private HashMap<UUID,net.minecraft.server.v1_8_R1.EntityPlayer> entities = new HashMap<UUID,net.minecraft.server.v1_8_R1.EntityPlayer>();
		private HashMap<UUID,Long> lastHit = new HashMap<UUID,Long>();
		private HashMap<UUID,Long> lastHitEntity = new HashMap<UUID,Long>();

	}
}
