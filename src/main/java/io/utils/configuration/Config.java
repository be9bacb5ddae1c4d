/*
 * Loads plugin settings from three FileConfiguration objects on the plugin instance (config, check
 * and clientcontrol) into a tree of typed public fields, with one nested holder class per section.
 * Every key is read once, in the constructor chain, and the primitive and string fields keep those
 * values. A reloaded file is therefore seen only after a new Config is built. The constructor
 * publishes itself through the static Config.instance, which the client-control listeners read to
 * decide whether to register their channels. A missing key falls back to Bukkit's getter defaults
 * (false, 0, 0.0, a null string or an empty string list) unless the file has defaults set.
 */
package io.utils.configuration;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

import xyz.PelriNex.Bukkit_PelriNex;

public class Config {

	/**
	 * Built first, from the main config file; a null instance.config fails here, before the check
	 * file is touched.
	 */
	public ConfigConfiguration config;
	public CheckConfiguration check;
	public ClientControlConfiguration clientcontrol;
	
	/**
	 * Holds the most recently constructed Config; building a second one replaces it, and code that
	 * kept a reference to the old object still sees the old values.
	 */
	public static Config instance;
	
	/**
	 * Config.instance is assigned before the sections are built. If any section constructor
	 * throws, Config.instance still points at this partly filled object, and its later sections
	 * stay null. The plugin's config, check and clientcontrol fields must already be loaded, since
	 * each holder dereferences one of them.
	 */
	public Config(Bukkit_PelriNex instance) {
		Config.instance = this;
		this.config = new ConfigConfiguration(instance);
		this.check = new CheckConfiguration(instance);
		this.clientcontrol = new ClientControlConfiguration(instance);
	}
	
	/**
	 * The holders are inner (non-static) classes, so each needs an enclosing Config and can only
	 * be created through one; this holder wraps the settings section of the main file.
	 */
	public class ConfigConfiguration {
		
		public Settings settings;
		
		public ConfigConfiguration(Bukkit_PelriNex instance) {
			this.settings = new Settings(instance);
		}
		
		/**
		 * Kick and ban options come from their own subsections, settings.pelrinex_kick and
		 * settings.pelrinex_ban, with the same four keys in each.
		 */
		public class Settings {
			
			/**
			 * Read from a top-level key of the settings section, not from the kick or ban
			 * subsection. getString returns the text form of a non-string value, so 5 becomes "5".
			 */
			public String not_loaded_kick_message;
			public boolean kick_kill;
			public boolean kick_strike_lightning;
			public boolean kick_broadcast;
			/**
			 * getString gives null when the key is absent, so code that formats kick_message or
			 * ban_message has to cope with null.
			 */
			public String kick_message;
			public boolean ban_kill;
			public boolean ban_strike_lightning;
			public boolean ban_broadcast;
			public String ban_message;
			/**
			 * Read directly from settings.check_updates; an absent key yields false.
			 */
			public boolean check_updates;
			
			public Settings(Bukkit_PelriNex instance) {
				// Uses the main file, unlike the check and client-control holders, which read
				// instance.check and instance.clientcontrol.
				FileConfiguration config = instance.config;
				this.not_loaded_kick_message = config.getString("settings.not_loaded_kick_message");
				this.kick_kill = config.getBoolean("settings.pelrinex_kick.kill");
				this.kick_strike_lightning = config.getBoolean("settings.pelrinex_kick.strike_lightning");
				this.kick_broadcast = config.getBoolean("settings.pelrinex_kick.broadcast");
				this.kick_message = config.getString("settings.pelrinex_kick.message");
				this.ban_kill = config.getBoolean("settings.pelrinex_ban.kill");
				this.ban_strike_lightning = config.getBoolean("settings.pelrinex_ban.strike_lightning");
				this.ban_broadcast = config.getBoolean("settings.pelrinex_ban.broadcast");
				this.ban_message = config.getString("settings.pelrinex_ban.message");
				this.check_updates = config.getBoolean("settings.check_updates");
			}
			
		}
	}
	
	/**
	 * Keeps one holder per check, and each reads its own top-level section of the check file.
	 * Section and key names are matched exactly, including case, so "Killaura" and "killaura" are
	 * different sections.
	 */
	public class CheckConfiguration {
		
		public NoSwing noswing;
		public Criticals criticals;
		public BadPackets badpackets;
		public Jesus jesus;
		public InventoryAction inventoryaction;
		public FightSpeed fightspeed;
		public Killaura killaura;
		public NoFall nofall;
		public KillauraEntity killauraentity;
		public FastBow fastbow;
		public Regen regen;
		public Speed speed;
		public HeadLess headless;
		public Interact interact;
		public SkinDerp skinderp;
		public MachineLearning machinelearning;
		public Fly fly;
		public FastPlace fastplace;
		public NoVelocity novelocity;
		public Phase phase;
		public FastBreak fastbreak;
		public FastEat fasteat;
		public Clip clip;
		public IrregularMovement irregularmovement;
		public TabCompletion tabcompletion;
		public Tracer tracer;
		public HealthTags healthtags;
		
		/**
		 * Each holder reads instance.check on its own, so a null check file first fails in
		 * NoSwing.
		 */
		public CheckConfiguration(Bukkit_PelriNex instance) {
			this.noswing = new NoSwing(instance);
			this.criticals = new Criticals(instance);
			this.badpackets = new BadPackets(instance);
			this.jesus = new Jesus(instance);
			this.inventoryaction = new InventoryAction(instance);
			this.fightspeed = new FightSpeed(instance);
			this.killaura = new Killaura(instance);
			this.nofall = new NoFall(instance);
			this.killauraentity = new KillauraEntity(instance);
			this.fastbow = new FastBow(instance);
			this.regen = new Regen(instance);
			this.speed = new Speed(instance);
			this.headless = new HeadLess(instance);
			this.interact = new Interact(instance);
			this.skinderp = new SkinDerp(instance);
			this.machinelearning = new MachineLearning(instance);
			this.fly = new Fly(instance);
			this.fastplace = new FastPlace(instance);
			this.novelocity = new NoVelocity(instance);
			this.phase = new Phase(instance);
			this.fastbreak = new FastBreak(instance);
			this.fasteat = new FastEat(instance);
			this.clip = new Clip(instance);
			this.irregularmovement = new IrregularMovement(instance);
			this.tabcompletion = new TabCompletion(instance);
			this.tracer = new Tracer(instance);
			this.healthtags = new HealthTags(instance);
		}
		
		/**
		 * Shows the shape most checks share: an enable flag, the slient flag, cancel_threshold
		 * read as a long and min_tps read as a double. Numbers are converted from whatever YAML
		 * number is present: cancel_threshold: 4.9 gives 4, and min_tps: 18 gives 18.0. A
		 * non-numeric value gives 0.
		 */
		public class NoSwing {
			
			public boolean enable;
			/**
			 * The key text is "slient", matching the file. The field can be renamed freely, but
			 * the key string has to match what the file contains.
			 */
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public NoSwing(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("NoSwing.enable");
				this.slient = check.getBoolean("NoSwing.slient");
				this.cancel_threshold = check.getLong("NoSwing.cancel_threshold");
				this.min_tps = check.getDouble("NoSwing.min_tps");
			}
			
		}
		
		/**
		 * Reads the same four keys as NoSwing, under the Criticals section.
		 */
		public class Criticals {
			
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public Criticals(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Criticals.enable");
				this.slient = check.getBoolean("Criticals.slient");
				this.cancel_threshold = check.getLong("Criticals.cancel_threshold");
				this.min_tps = check.getDouble("Criticals.min_tps");
			}
			
		}
		
		/**
		 * Adds four keys to the common ones: the timing_teleport flag, an int max_moves, and the
		 * reduce_vl flag with its long reduce_delay.
		 */
		public class BadPackets {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			public boolean timing_teleport;
			public int max_moves;
			public boolean reduce_vl;
			public long reduce_delay;
			
			public BadPackets(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("BadPackets.enable");
				this.slient = check.getBoolean("BadPackets.slient");
				this.cancel_threshold = check.getLong("BadPackets.cancel_threshold");
				this.min_tps = check.getDouble("BadPackets.min_tps");
				this.timing_teleport = check.getBoolean("BadPackets.timing_teleport");
				// getInt truncates a fractional value, so max_moves: 3.7 gives 3; an absent key
				// gives 0.
				this.max_moves = check.getInt("BadPackets.max_moves");
				this.reduce_vl = check.getBoolean("BadPackets.reduce_vl");
				this.reduce_delay = check.getLong("BadPackets.reduce_delay");
			}
		}
		
		/**
		 * Reads only the four common keys.
		 */
		public class Jesus {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public Jesus(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Jesus.enable");
				this.slient = check.getBoolean("Jesus.slient");
				this.cancel_threshold = check.getLong("Jesus.cancel_threshold");
				this.min_tps = check.getDouble("Jesus.min_tps");
			}
			
		}
		
		/**
		 * Reads only the four common keys, under InventoryAction.
		 */
		public class InventoryAction {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public InventoryAction(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("InventoryAction.enable");
				this.slient = check.getBoolean("InventoryAction.slient");
				this.cancel_threshold = check.getLong("InventoryAction.cancel_threshold");
				this.min_tps = check.getDouble("InventoryAction.min_tps");
			}
			
		}
		
		/**
		 * Adds max_speed, read as a long, so 7.5 in the file is stored as 7.
		 */
		public class FightSpeed {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			public long max_speed;
			
			public FightSpeed(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("FightSpeed.enable");
				this.slient = check.getBoolean("FightSpeed.slient");
				this.cancel_threshold = check.getLong("FightSpeed.cancel_threshold");
				this.min_tps = check.getDouble("FightSpeed.min_tps");
				this.max_speed = check.getLong("FightSpeed.max_speed");
			}
		}
		
		/**
		 * Reads only the four common keys; the decoy-entity options live in the separate
		 * KillauraEntity section.
		 */
		public class Killaura {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public Killaura(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Killaura.enable");
				this.slient = check.getBoolean("Killaura.slient");
				this.cancel_threshold = check.getLong("Killaura.cancel_threshold");
				this.min_tps = check.getDouble("Killaura.min_tps");
			}
		}
		
		/**
		 * Reads only the four common keys, under NoFall.
		 */
		public class NoFall {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public NoFall(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("NoFall.enable");
				this.slient = check.getBoolean("NoFall.slient");
				this.cancel_threshold = check.getLong("NoFall.cancel_threshold");
				this.min_tps = check.getDouble("NoFall.min_tps");
			}
			
		}
		
		/**
		 * Has no slient, cancel_threshold or min_tps keys. npc_time and respawn_time are longs,
		 * and the skin and frontentity options sit in nested subsections.
		 */
		public class KillauraEntity {
			public boolean enable;
			public boolean invisible;
			public long npc_time;
			public long respawn_time;
			public boolean visible_in_tab_list;
			public boolean skin_enable;
			public List<String> skin_names;
			/**
			 * Holds KillauraEntity.frontentity.enable, the flag of the subsection whose
			 * min_distance is read below.
			 */
			public boolean frontentity;
			public double min_distance;
			
			public KillauraEntity(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("KillauraEntity.enable");
				this.invisible = check.getBoolean("KillauraEntity.invisible");
				this.npc_time = check.getLong("KillauraEntity.npc_time");
				this.respawn_time = check.getLong("KillauraEntity.respawn_time");
				this.visible_in_tab_list = check.getBoolean("KillauraEntity.visible_in_tab_list");
				this.skin_enable = check.getBoolean("KillauraEntity.skin.enable");
				// getStringList returns an empty list when skin.names is missing or is not a list.
				// Non-string list items such as numbers are turned into strings.
				this.skin_names = check.getStringList("KillauraEntity.skin.names");
				this.frontentity = check.getBoolean("KillauraEntity.frontentity.enable");
				this.min_distance = check.getDouble("KillauraEntity.frontentity.min_distance");
			}
			
		}
		
		/**
		 * Reads only the four common keys, under FastBow.
		 */
		public class FastBow {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public FastBow(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("FastBow.enable");
				this.slient = check.getBoolean("FastBow.slient");
				this.cancel_threshold = check.getLong("FastBow.cancel_threshold");
				this.min_tps = check.getDouble("FastBow.min_tps");
			}
		}
		
		/**
		 * Reads only the four common keys, under Regen.
		 */
		public class Regen {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public Regen(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Regen.enable");
				this.slient = check.getBoolean("Regen.slient");
				this.cancel_threshold = check.getLong("Regen.cancel_threshold");
				this.min_tps = check.getDouble("Regen.min_tps");
			}
			
		}
		
		/**
		 * Reads the same six keys as Fly and IrregularMovement: the common four plus reduce_vl and
		 * reduce_delay.
		 */
		public class Speed {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			public boolean reduce_vl;
			public long reduce_delay;
			
			public Speed(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Speed.enable");
				this.slient = check.getBoolean("Speed.slient");
				this.cancel_threshold = check.getLong("Speed.cancel_threshold");
				this.min_tps = check.getDouble("Speed.min_tps");
				// reduce_vl and reduce_delay are separate keys, so a delay is still read when the
				// flag is false.
				this.reduce_vl = check.getBoolean("Speed.reduce_vl");
				this.reduce_delay = check.getLong("Speed.reduce_delay");
			}
		}
		
		/**
		 * Reads only the four common keys, under HeadLess.
		 */
		public class HeadLess {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public HeadLess(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("HeadLess.enable");
				this.slient = check.getBoolean("HeadLess.slient");
				this.cancel_threshold = check.getLong("HeadLess.cancel_threshold");
				this.min_tps = check.getDouble("HeadLess.min_tps");
			}
			
		}
		
		/**
		 * Reads only the four common keys, under Interact.
		 */
		public class Interact {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public Interact(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Interact.enable");
				this.slient = check.getBoolean("Interact.slient");
				this.cancel_threshold = check.getLong("Interact.cancel_threshold");
				this.min_tps = check.getDouble("Interact.min_tps");
			}
			
		}
		
		/**
		 * Reads only enable and min_tps; there are no slient or threshold fields for this section.
		 */
		public class SkinDerp {
			public boolean enable;
			public double min_tps;
			
			public SkinDerp(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("SkinDerp.enable");
				this.min_tps = check.getDouble("SkinDerp.min_tps");
			}
			
		}
		
		/**
		 * Reads only an enable flag and a long delay; a fractional delay such as 2.5 becomes 2.
		 */
		public class MachineLearning {
			public boolean enable;
			public long delay;
			
			public MachineLearning(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("MachineLearning.enable");
				this.delay = check.getLong("MachineLearning.delay");
			}
			
		}
		
		/**
		 * Reads the six keys shared with Speed, under the Fly section.
		 */
		public class Fly {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			public boolean reduce_vl;
			public long reduce_delay;
			
			public Fly(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Fly.enable");
				this.slient = check.getBoolean("Fly.slient");
				this.cancel_threshold = check.getLong("Fly.cancel_threshold");
				this.min_tps = check.getDouble("Fly.min_tps");
				this.reduce_vl = check.getBoolean("Fly.reduce_vl");
				this.reduce_delay = check.getLong("Fly.reduce_delay");
			}
			
		}
		
		/**
		 * Reads only the four common keys, under FastPlace.
		 */
		public class FastPlace {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public FastPlace(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("FastPlace.enable");
				this.slient = check.getBoolean("FastPlace.slient");
				this.cancel_threshold = check.getLong("FastPlace.cancel_threshold");
				this.min_tps = check.getDouble("FastPlace.min_tps");
			}
			
		}
		
		/**
		 * Reads only the four common keys, under NoVelocity.
		 */
		public class NoVelocity {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public NoVelocity(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("NoVelocity.enable");
				this.slient = check.getBoolean("NoVelocity.slient");
				this.cancel_threshold = check.getLong("NoVelocity.cancel_threshold");
				this.min_tps = check.getDouble("NoVelocity.min_tps");
			}
			
		}
		
		/**
		 * Reads only enable and slient; no cancel_threshold or min_tps is read for this section.
		 */
		public class Phase {
			public boolean enable;
			public boolean slient;
			
			public Phase(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Phase.enable");
				this.slient = check.getBoolean("Phase.slient");
			}
			
		}
		
		/**
		 * Reads only the four common keys, under FastBreak.
		 */
		public class FastBreak {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public FastBreak(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("FastBreak.enable");
				this.slient = check.getBoolean("FastBreak.slient");
				this.cancel_threshold = check.getLong("FastBreak.cancel_threshold");
				this.min_tps = check.getDouble("FastBreak.min_tps");
			}
			
		}
		
		/**
		 * Reads only the four common keys, under FastEat.
		 */
		public class FastEat {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			
			public FastEat(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("FastEat.enable");
				this.slient = check.getBoolean("FastEat.slient");
				this.cancel_threshold = check.getLong("FastEat.cancel_threshold");
				this.min_tps = check.getDouble("FastEat.min_tps");
			}
			
		}
		
		/**
		 * Reads cancel_threshold but not min_tps, so this holder has no tps field.
		 */
		public class Clip {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			
			public Clip(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("Clip.enable");
				this.slient = check.getBoolean("Clip.slient");
				this.cancel_threshold = check.getLong("Clip.cancel_threshold");
			}
			
		}
		
		/**
		 * Reads the six keys shared with Speed and Fly.
		 */
		public class IrregularMovement {
			public boolean enable;
			public boolean slient;
			public long cancel_threshold;
			public double min_tps;
			public boolean reduce_vl;
			public long reduce_delay;
			
			public IrregularMovement(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("IrregularMovement.enable");
				this.slient = check.getBoolean("IrregularMovement.slient");
				this.cancel_threshold = check.getLong("IrregularMovement.cancel_threshold");
				this.min_tps = check.getDouble("IrregularMovement.min_tps");
				this.reduce_vl = check.getBoolean("IrregularMovement.reduce_vl");
				this.reduce_delay = check.getLong("IrregularMovement.reduce_delay");
			}
			
		}
		
		/**
		 * Reads only the enable flag.
		 */
		public class TabCompletion {
			public boolean enable;
			
			public TabCompletion(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("TabCompletion.enable");
			}
		}
		
		/**
		 * Reads two nested sections, Tracer.PlayerESP and Tracer.ChestESP. Each contributes one
		 * enable flag, and their capitalisation must match the file.
		 */
		public class Tracer {
			public boolean playeresp_enable;
			public boolean chestesp_enable;
			
			public Tracer(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.playeresp_enable = check.getBoolean("Tracer.PlayerESP.enable");
				this.chestesp_enable = check.getBoolean("Tracer.ChestESP.enable");
			}
		}
		
		/**
		 * Reads only HealthTags.enable; an absent key gives false.
		 */
		public class HealthTags {
			
			public boolean enable;
			
			public HealthTags(Bukkit_PelriNex instance) {
				FileConfiguration check = instance.check;
				this.enable = check.getBoolean("HealthTags.enable");
			}
			
		}
	}
	
	/**
	 * Holds the enable flags from the client-control file. The LabyMOD and WorldDownLoader
	 * listeners test these flags in onEnable and onDisable, but read their action commands
	 * straight from the file each time a message arrives.
	 */
	public class ClientControlConfiguration {
		
		public WorldDownLoader worlddownloader;
		public LabyMOD labymod;
		
		public ClientControlConfiguration(Bukkit_PelriNex instance) {
			// The two holders read different sections of the same file, so their order does not
			// affect their values.
			this.worlddownloader = new WorldDownLoader(instance);
			this.labymod = new LabyMOD(instance);
		}
		
		public class WorldDownLoader {
			public boolean enable;
			
			public WorldDownLoader(Bukkit_PelriNex instance) {
				FileConfiguration clientcontrol = instance.clientcontrol;
				// Only the enable flag is read here. The listener takes its commands from a
				// separate top-level key, WorldDownLoad.actions.
				this.enable = clientcontrol.getBoolean("WorldDownLoader.enable");
			}
		}
		
		public class LabyMOD {
			public boolean enable;
			
			public LabyMOD(Bukkit_PelriNex instance) {
				FileConfiguration clientcontrol = instance.clientcontrol;
				// Only the enable flag is read here; the listener reads LabyMOD.actions itself.
				this.enable = clientcontrol.getBoolean("LabyMOD.enable");
			}
		}
		
	}
	
}
