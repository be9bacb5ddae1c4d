// Stand-in of the Minecraft server (NMS v1_9_R1) for running the plug-in here: only what the plug-in calls.
package net.minecraft.server.v1_9_R1;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.standin.StandInEntityPlayer;

import org.bukkit.craftbukkit.StandInPlayer;

public class EntityPlayer extends StandInEntityPlayer {
	public int ping;
	public PlayerConnection playerConnection;
	public float width = 0.6F;
	public float length = 1.8F;

	public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager manager) {
		super(world, profile);
	}

	// The handle of a joined player, with that player's connection.
	public EntityPlayer(StandInPlayer player) {
		super(player);
		playerConnection = new PlayerConnection(player);
	}
}
