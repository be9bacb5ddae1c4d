// Stand-in of the Minecraft server (Bukkit API) for running the plug-in here: only what the plug-in calls.
package org.bukkit.entity;

import java.util.Collection;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
	double getHealth();
	void setHealth(double health);
	double getMaxHealth();
	void damage(double amount);
	double getEyeHeight();
	Location getEyeLocation();
	Block getTargetBlock(Set<Material> transparent, int maxDistance);
	boolean hasPotionEffect(PotionEffectType type);
	Collection<PotionEffect> getActivePotionEffects();
	EntityDamageEvent getLastDamageCause();
	int getNoDamageTicks();
}
