/*
 * Builds and holds the plugin's cheat checks and client controls in two static lists that other
 * code reads through getChecks and getVelneTo. onEnable first constructs Utilities and
 * CheckListener, then builds every check in a fixed order and appends each one to the check list.
 * It then starts each client control with its own onEnable before adding it to the other list.
 * onDisable walks only the client-control list. Checks get no shutdown call and stay in the list
 * until onEnable replaces it.
 */
package io;

import events.CheckListener;

import io.abstracts.Check;
import io.abstracts.ClientControl;
import io.checks.BadPackets;
import io.checks.Clip;
import io.checks.Criticals;
import io.checks.FastBow;
import io.checks.FastBreak;
import io.checks.FastEat;
import io.checks.FastPlace;
import io.checks.FightSpeed;
import io.checks.Fly;
import io.checks.HeadLess;
import io.checks.HealthTags;
import io.checks.Interact;
import io.checks.InventoryAction;
import io.checks.IrregularMovement;
import io.checks.Jesus;
import io.checks.Killaura;
import io.checks.KillauraEntity;
import io.checks.MachineLearning;
import io.checks.NoFall;
import io.checks.NoSwing;
import io.checks.NoVelocity;
import io.checks.Phase;
import io.checks.Regen;
import io.checks.SkinDerp;
import io.checks.Speed;
import io.checks.TabCompletion;
import io.checks.Tracer;
import io.velneTo.LabyMOD;
import io.velneTo.WorldDownLoader;
import io.utils.utils.Utilities;

import java.util.ArrayList;

import xyz.PelriNex.Bukkit_PelriNex;

/**
 * Static registry of all checks and client controls. onEnable must run before getChecks or
 * getVelneTo, otherwise they return null.
 */
public class Setup {
	public static ArrayList<ClientControl> clientcontrol;
	public static ArrayList<Check> check;
	/**
	 * Both lists are recreated here, so a second call drops the earlier check and client-control
	 * objects from the registry. Each check constructor reads Config.instance, so that
	 * configuration must already be loaded when this runs.
	 */
	public static void onEnable(Bukkit_PelriNex instance) {
		clientcontrol = new ArrayList<>();
		check = new ArrayList<>();
		//load utilities
		new Utilities(instance);
		//load CheckListener
		new CheckListener(instance);
		
		//load checks
		Check badpackets = new BadPackets(instance);
		// Checks are appended in construction order, and any code looping over getChecks sees them
		// in this same order. A check whose config has enable set to false is still built and
		// listed; only its enable flag differs.
		check.add(badpackets);
		Check clip = new Clip(instance);
		check.add(clip);
		Check criticals = new Criticals(instance);
		check.add(criticals);
		Check fastbow = new FastBow(instance);
		check.add(fastbow);
		Check fastbreak = new FastBreak(instance);
		check.add(fastbreak);
		Check fasteat = new FastEat(instance);
		check.add(fasteat);
		Check fastplace = new FastPlace(instance);
		check.add(fastplace);
		Check fightspeed = new FightSpeed(instance);
		check.add(fightspeed);
		Check fly = new Fly(instance);
		check.add(fly);
		Check headless = new HeadLess(instance);
		check.add(headless);
		Check healthtags = new HealthTags(instance);
		check.add(healthtags);
		Check interact = new Interact(instance);
		check.add(interact);
		Check inventoryaction = new InventoryAction(instance);
		check.add(inventoryaction);
		Check irregularmovement = new IrregularMovement(instance);
		check.add(irregularmovement);
		Check jesus  = new Jesus(instance);
		check.add(jesus);
		Check killaura = new Killaura(instance);
		check.add(killaura);
		Check killauraentity = new KillauraEntity(instance);
		check.add(killauraentity);
		Check machinelearning = new MachineLearning(instance);
		check.add(machinelearning);
		Check nofall = new NoFall(instance);
		check.add(nofall);
		Check noswing = new NoSwing(instance);
		check.add(noswing);
		Check novelocity = new NoVelocity(instance);
		check.add(novelocity);
		Check regen = new Regen(instance);
		check.add(regen);
		Check skinderp = new SkinDerp(instance);
		check.add(skinderp);
		Check speed = new Speed(instance);
		check.add(speed);
		Check phase = new Phase(instance);
		check.add(phase);
		Check tabcompletion = new TabCompletion(instance);
		check.add(tabcompletion);
		Check tracer = new Tracer(instance);
		check.add(tracer);
		
		//load ClientControl
		ClientControl wdl = new WorldDownLoader();
		// A client control is started before it is added, so the list only ever holds controls
		// whose onEnable has returned normally.
		wdl.onEnable(instance);
		clientcontrol.add(wdl);
		ClientControl laby = new LabyMOD();
		laby.onEnable(instance);
		clientcontrol.add(laby);
	}
	
	/**
	 * Stops the client controls in the order they were added. It needs onEnable to have run first,
	 * because clientcontrol is null until then.
	 */
	public static void onDisable(Bukkit_PelriNex instance) {
		for(ClientControl cc : clientcontrol) {
			cc.onDisable(instance);
		}
	}
	
	public static ArrayList<Check> getChecks(){
		return check;
	}
	
	/**
	 * Returns the live client-control list, not a copy, so callers that change it change the
	 * registry itself.
	 */
	public static ArrayList<ClientControl> getVelneTo(){
		return clientcontrol;
	}
}
