// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

// An entity with health, potion effects and eyes.
public class StandInLivingEntity extends StandInEntity implements LivingEntity {
	protected double health;
	protected double maxHealth;
	protected double eyeHeight;
	protected int noDamageTicks;
	protected EntityDamageEvent lastDamageCause;
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();

	protected StandInLivingEntity(StandInServer server, EntityType type, Location location, UUID uuid, double maxHealth, double eyeHeight) {
		super(server, type, location, uuid);
		this.health = maxHealth; this.maxHealth = maxHealth; this.eyeHeight = eyeHeight;
	}

	public double getHealth() { return health; }

	public void setHealth(double health) {
		if (health < 0 || health > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", not " + health);
		changeHealth(health);
	}

	// The new health; the players in the world are told of it (ENTITY_METADATA).
	protected void changeHealth(double value) {
		health = value;
		server.sendHealth(this);
	}

	public double getMaxHealth() { return maxHealth; }
	public boolean isDead() { return super.isDead() || health <= 0; }
	public boolean isValid() { return !isDead(); }
	public void damage(double amount) { damage(amount, EntityDamageEvent.DamageCause.CUSTOM); }

	// Damage as the server deals it: EntityDamageEvent, and unless it is cancelled the health drops.
	public boolean damage(double amount, EntityDamageEvent.DamageCause cause) {
		return applyDamage(new EntityDamageEvent(this, cause, amount));
	}

	boolean applyDamage(EntityDamageEvent event) {
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		lastDamageCause = event;
		changeHealth(Math.max(0, health - event.getDamage()));
		return true;
	}

	public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }
	public int getNoDamageTicks() { return noDamageTicks; }
	public double getEyeHeight() { return eyeHeight; }
	public Location getEyeLocation() { return getLocation().add(0, eyeHeight, 0); }

	// The first block along the line of sight, within maxDistance, that is not air (nor of the transparent kinds given); else the last one.
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		Location eye = getEyeLocation();
		Vector step = eye.getDirection().multiply(0.05);
		Block block = eye.getBlock();
		for (double distance = 0; distance <= maxDistance; distance += 0.05) {
			block = eye.getBlock();
			Material type = block.getType();
			if (transparent == null ? type != Material.AIR : !transparent.contains(type)) return block;
			eye.add(step);
		}
		return block;
	}

	public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
	public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<PotionEffect>(effects.values()); }
}
