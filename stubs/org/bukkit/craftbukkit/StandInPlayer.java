// Stand-in of the Minecraft server (CraftBukkit runtime) for running the plug-in here: only what the plug-in calls.
package org.bukkit.craftbukkit;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

// A player on the server. The client actions (move, attack, swing, ...) go as a client's would: the packet first passes the
// packet listeners (a cancelled one is dropped), then the server fires the Bukkit event and, unless that is cancelled, applies it.
public abstract class StandInPlayer extends StandInLivingEntity implements Player {
	public final List<Object> received = new CopyOnWriteArrayList<Object>();
	public final List<String> messages = new CopyOnWriteArrayList<String>();
	public final List<BaseComponent> components = new CopyOnWriteArrayList<BaseComponent>();
	public final Set<String> permissions = new CopyOnWriteArraySet<String>();
	public volatile String kickMessage;
	volatile boolean online = true;
	private final String name;
	private final StandInInventory inventory = new StandInInventory();
	private final Set<Player> hidden = new CopyOnWriteArraySet<Player>();
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean op, allowFlight, flying, sneaking, sprinting, blocking;
	private float walkSpeed = 0.2F;
	private int foodLevel = 20;
	private int teleports;

	protected StandInPlayer(StandInServer server, String name, UUID id) {
		super(server, EntityType.PLAYER, ((StandInWorld) server.getWorlds().get(0)).spawn, id, 20, 1.62);
		this.name = name;
		onGround = standsOn(location.getX(), location.getY(), location.getZ());
	}

	private void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	// The client's packet as the packet listeners see it; false when one of them cancelled it.
	private boolean clientPacket(PacketContainer packet) {
		return ProtocolLibrary.getProtocolManager().receiveClientPacket(this, packet);
	}

	public String getName() { return name; }
	public Player getPlayer() { return online ? this : null; }
	public boolean isOnline() { return online; }

	// Each line the player is sent is kept and printed on the console.
	public void sendMessage(String message) {
		messages.add(message);
		server.print("[to " + name + "] " + message);
	}

	public boolean isOp() { return op; }
	public void setOp(boolean value) { this.op = value; }
	public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

	public Spigot spigot() {
		return new Spigot() {
			public void sendMessage(BaseComponent component) {
				components.add(component);
				messages.add(component.toLegacyText());
				ClickEvent click = component.getClickEvent();
				server.print("[to " + name + "] " + component.toLegacyText() + (click == null ? "" : " (click: " + click.getValue() + ")"));
			}
		};
	}

	// PlayerKickEvent; unless cancelled the player is disconnected with that reason (PlayerQuitEvent follows).
	public void kickPlayer(String message) {
		if (!online) return;
		PlayerKickEvent event = new PlayerKickEvent(this, message, "\u00A7e" + name + " left the game");
		call(event);
		if (event.isCancelled()) return;
		kickMessage = event.getReason();
		server.log(name + " lost connection: " + event.getReason());
		server.quit(this);
	}

	public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
		PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
		call(event);
		if (event.isCancelled()) return false;
		location = event.getTo().clone();
		teleports++;
		return true;
	}

	public GameMode getGameMode() { return gameMode; }

	public void setGameMode(GameMode mode) {
		if (mode == gameMode) return;
		PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
		call(event);
		if (event.isCancelled()) return;
		gameMode = mode;
		setAllowFlight(mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR);
	}

	public boolean getAllowFlight() { return allowFlight; }

	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
		if (!flight) flying = false;
	}

	public boolean isFlying() { return flying; }

	public void setFlying(boolean value) {
		if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
		flying = value;
	}

	public boolean isSneaking() { return sneaking; }
	public void setSneaking(boolean sneak) { this.sneaking = sneak; }
	public boolean isSprinting() { return sprinting; }
	public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
	public boolean isBlocking() { return blocking; }
	public float getWalkSpeed() { return walkSpeed; }
	public int getFoodLevel() { return foodLevel; }
	public PlayerInventory getInventory() { return inventory; }
	public ItemStack getItemInHand() { return inventory.getItemInHand(); }
	public void setItemInHand(ItemStack item) { inventory.setItemInHand(item); }
	public void hidePlayer(Player player) { hidden.add(player); }
	public void showPlayer(Player player) { hidden.remove(player); }
	public boolean canSee(Player player) { return !hidden.contains(player); }

	// The server closes the open window: InventoryCloseEvent.
	public void closeInventory() {
		call(new InventoryCloseEvent(this));
	}

	// The velocity the server gives: PlayerVelocityEvent, then (unless cancelled) the ENTITY_VELOCITY packet to this player.
	public void setVelocity(Vector velocity) {
		PlayerVelocityEvent event = new PlayerVelocityEvent(this, velocity.clone());
		call(event);
		if (event.isCancelled()) return;
		this.velocity = event.getVelocity().clone();
		PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_VELOCITY);
		packet.getIntegers().write(0, getEntityId()).write(1, (int) (this.velocity.getX() * 8000)).write(2, (int) (this.velocity.getY() * 8000)).write(3, (int) (this.velocity.getZ() * 8000));
		ProtocolLibrary.getProtocolManager().sendServerPacket(this, packet);
	}

	// Getting out of a vehicle: VehicleExitEvent, which may keep the player in.
	public boolean leaveVehicle() {
		if (vehicle == null) return false;
		if (vehicle instanceof Vehicle) {
			VehicleExitEvent event = new VehicleExitEvent((Vehicle) vehicle, this);
			call(event);
			if (event.isCancelled()) return false;
		}
		vehicle = null;
		return true;
	}

	// ---- client actions ----

	public boolean move(double x, double y, double z) { return move(x, y, z, standsOn(x, y, z)); }
	public boolean move(double x, double y, double z, boolean onGround) {
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.POSITION);
		packet.getDoubles().write(0, x).write(1, y).write(2, z);
		packet.getBooleans().write(0, onGround);
		return clientMove(packet, new Location(getWorld(), x, y, z, location.getYaw(), location.getPitch()), onGround);
	}

	public boolean move(double x, double y, double z, float yaw, float pitch) { return move(x, y, z, yaw, pitch, standsOn(x, y, z)); }
	public boolean move(double x, double y, double z, float yaw, float pitch, boolean onGround) {
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.POSITION_LOOK);
		packet.getDoubles().write(0, x).write(1, y).write(2, z);
		packet.getFloat().write(0, yaw).write(1, pitch);
		packet.getBooleans().write(0, onGround);
		return clientMove(packet, new Location(getWorld(), x, y, z, yaw, pitch), onGround);
	}

	public boolean look(float yaw, float pitch) {
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.LOOK);
		packet.getFloat().write(0, yaw).write(1, pitch);
		packet.getBooleans().write(0, onGround);
		return clientMove(packet, new Location(getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch), onGround);
	}

	// What a client reports: on ground when the block just under the feet is solid.
	private boolean standsOn(double x, double y, double z) {
		return getWorld().getBlockAt(new Location(getWorld(), x, y - 0.01, z)).getType().isSolid();
	}

	// PlayerMoveEvent from the current location; a cancelled move, or one during which a listener teleported the player, leaves the player where the server has them.
	private boolean clientMove(PacketContainer packet, Location to, boolean ground) {
		if (!clientPacket(packet)) return false;
		Location from = getLocation();
		PlayerMoveEvent event = new PlayerMoveEvent(this, from, to);
		int before = teleports;
		call(event);
		if (event.isCancelled() || teleports != before) return false;
		Location target = event.getTo().clone();
		if (ground) fallDistance = 0;
		else if (target.getY() < from.getY()) fallDistance += (float) (from.getY() - target.getY());
		location = target;
		onGround = ground;
		return true;
	}

	// A hit: USE_ENTITY (ATTACK); unless dropped, EntityDamageByEntityEvent and the damage. A vanilla client swings first (swing()).
	public boolean attack(Entity target) {
		if (!attack(target.getEntityId())) return false;
		if (!(target instanceof StandInLivingEntity)) return true;
		return ((StandInLivingEntity) target).applyDamage(new EntityDamageByEntityEvent(this, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1.0));
	}

	// USE_ENTITY (ATTACK) on an entity id, e.g. of an entity only the client was told of; the packet alone.
	public boolean attack(int entityId) {
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
		packet.getIntegers().write(0, entityId);
		packet.getEntityUseActions().write(0, EnumWrappers.EntityUseAction.ATTACK);
		return clientPacket(packet);
	}

	public boolean swing() {
		if (!clientPacket(new PacketContainer(PacketType.Play.Client.ARM_ANIMATION))) return false;
		PlayerAnimationEvent event = new PlayerAnimationEvent(this);
		call(event);
		return !event.isCancelled();
	}

	// A chat line: '/' makes it this player's command, else AsyncPlayerChatEvent and, unless cancelled, everyone sees it.
	public void chat(String text) {
		if (text.startsWith("/")) {
			server.log(name + " issued server command: " + text);
			server.dispatchCommand(this, text.substring(1));
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, this, text, "<%1$s> %2$s");
		call(event);
		if (event.isCancelled()) return;
		String line = String.format(event.getFormat(), name, event.getMessage());
		for (Player p : server.getOnlinePlayers()) p.sendMessage(line);
		server.log(line);
	}

	// A click with the item in hand: PlayerInteractEvent (block null for a click in the air).
	public boolean interact(Action action, Block block) {
		ItemStack item = getItemInHand().getType() == Material.AIR ? null : getItemInHand();
		PlayerInteractEvent event = new PlayerInteractEvent(this, action, item, block, block == null ? BlockFace.SELF : BlockFace.UP);
		call(event);
		return !event.isCancelled();
	}

	public boolean placeBlock(int x, int y, int z, Material type) {
		return placeBlock(x, y, z, type, getWorld().getBlockAt(x, y - 1, z));
	}

	// The block is set, BlockPlaceEvent fires (against the block clicked), and a cancelled place is undone.
	public boolean placeBlock(int x, int y, int z, Material type, Block against) {
		Block block = getWorld().getBlockAt(x, y, z);
		Material before = block.getType();
		byte data = block.getData();
		block.setType(type);
		BlockPlaceEvent event = new BlockPlaceEvent(block, against, getItemInHand(), this, true);
		call(event);
		if (!event.isCancelled() && event.canBuild()) return true;
		block.setType(before);
		block.setData(data);
		return false;
	}

	public boolean breakBlock(int x, int y, int z) {
		Block block = getWorld().getBlockAt(x, y, z);
		BlockBreakEvent event = new BlockBreakEvent(block, this);
		call(event);
		if (event.isCancelled()) return false;
		block.setType(Material.AIR);
		return true;
	}

	// Opening one's own inventory: the client tells the server with CLIENT_COMMAND (OPEN_INVENTORY_ACHIEVEMENT).
	public boolean openInventory() {
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.CLIENT_COMMAND);
		packet.getClientCommands().write(0, EnumWrappers.ClientCommand.OPEN_INVENTORY_ACHIEVEMENT);
		return clientPacket(packet);
	}

	// Closing the window: CLOSE_WINDOW, then InventoryCloseEvent.
	public boolean closeWindow() {
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.CLOSE_WINDOW);
		packet.getIntegers().write(0, 0);
		if (!clientPacket(packet)) return false;
		call(new InventoryCloseEvent(this));
		return true;
	}

	public boolean clickInventory(int slot, InventoryType.SlotType type) {
		InventoryClickEvent event = new InventoryClickEvent(this, type, slot);
		call(event);
		return !event.isCancelled();
	}

	// Letting go of a drawn bow: EntityShootBowEvent with an arrow.
	public boolean shootBow(float force) {
		EntityShootBowEvent event = new EntityShootBowEvent(this, getItemInHand(), new StandInEntity(server, EntityType.ARROW, getEyeLocation()), force);
		call(event);
		return !event.isCancelled();
	}

	// The food level changes (e.g. the player ate): FoodLevelChangeEvent, then the new level unless cancelled.
	public boolean eat(int newFoodLevel) {
		FoodLevelChangeEvent event = new FoodLevelChangeEvent(this, newFoodLevel);
		call(event);
		if (event.isCancelled()) return false;
		foodLevel = event.getFoodLevel();
		return true;
	}

	public boolean regainHealth(double amount, EntityRegainHealthEvent.RegainReason reason) {
		EntityRegainHealthEvent event = new EntityRegainHealthEvent(this, amount, reason);
		call(event);
		if (event.isCancelled()) return false;
		changeHealth(Math.min(maxHealth, health + event.getAmount()));
		return true;
	}

	// The client's settings (SETTINGS): locale, view distance, chat colours, shown skin parts.
	public boolean sendSettings(String locale, int viewDistance, boolean chatColors, int skinParts) {
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.SETTINGS);
		packet.getStrings().write(0, locale);
		packet.getIntegers().write(0, viewDistance).write(1, skinParts);
		packet.getBooleans().write(0, chatColors);
		return clientPacket(packet);
	}

	public boolean toggleFlight(boolean fly) {
		PlayerToggleFlightEvent event = new PlayerToggleFlightEvent(this, fly);
		call(event);
		if (event.isCancelled()) return false;
		flying = fly;
		return true;
	}

	// Back to life at the world's spawn: PlayerRespawnEvent names where.
	public void respawn() {
		PlayerRespawnEvent event = new PlayerRespawnEvent(this, ((StandInWorld) getWorld()).spawn.clone(), false);
		call(event);
		changeHealth(maxHealth);
		fallDistance = 0;
		fireTicks = 0;
		location = event.getRespawnLocation().clone();
	}

	// A tab completion request: the server answers with TAB_COMPLETE (command names after a lone '/', else the names of players the client sees);
	// the completions the client gets, after the packet listeners, are printed.
	public void tabComplete(String text) {
		List<String> matches = new ArrayList<String>();
		String last = text.substring(text.lastIndexOf(' ') + 1).toLowerCase();
		if (text.startsWith("/") && !text.contains(" ")) {
			for (String label : new String[] { "kick", "op", "deop", "gamemode", "setblock", "fill" }) if (("/" + label).startsWith(last)) matches.add("/" + label);
			if (server.plugin != null) {
				for (String label : server.plugin.getDescription().getCommands().keySet()) if (("/" + label).startsWith(last)) matches.add("/" + label);
			}
		} else {
			for (Player p : server.getOnlinePlayers()) if (canSee(p) && p.getName().toLowerCase().startsWith(last)) matches.add(p.getName());
		}
		Collections.sort(matches);
		PacketContainer packet = new PacketContainer(PacketType.Play.Server.TAB_COMPLETE);
		packet.getStringArrays().write(0, matches.toArray(new String[0]));
		int before = received.size();
		ProtocolLibrary.getProtocolManager().sendServerPacket(this, packet);
		if (received.size() > before) server.print("[to " + name + "] tab completions: " + Arrays.toString(((PacketContainer) received.get(before)).getStringArrays().read(0)));
	}

	// A plug-in message from the client on that channel, for the listeners registered for it.
	public void sendPluginMessageFromClient(String channel, byte[] message) {
		((StandInMessenger) server.getMessenger()).deliver(this, channel, message);
	}

	@Override
	public String toString() { return getClass().getSimpleName() + "{name=" + name + "}"; }
}
