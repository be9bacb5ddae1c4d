// Stand-in of authlib (Mojang) for running the plug-in here: only what the plug-in calls.
package com.mojang.authlib;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.properties.Property;

import java.util.UUID;

public class GameProfile {
	private final UUID id;
	private final String name;
	private final Multimap<String, Property> properties = HashMultimap.create();

	public GameProfile(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Multimap<String, Property> getProperties() {
		return properties;
	}
}
