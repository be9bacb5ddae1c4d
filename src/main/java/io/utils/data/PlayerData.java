/*
 * Holds the mutable per-player state that the movement and inventory checks read and that
 * DataUpdater writes. Timestamps are System.currentTimeMillis values, and the counters count
 * consecutive move events. The constructor sets most timestamps to the creation time, so "time
 * since" values start near zero instead of spanning the whole epoch. It also builds the initial
 * location, bounding box and ground blocks from the player's current position.
 */
package io.utils.data;

import io.utils.wrapped.WrappedAxisAlignedBB;
import io.utils.wrapped.WrappedEntity;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerData {
	//DATA
	private Player player;
	/**
	 * Read only by isConnected to measure how long this data has existed.
	 */
	private long joinTime;
	private long lastDamage;
	private long lastTeleport;
	private int ticksUp;
	private boolean isViewingInventory;
	private boolean checkInventory;
	private long lastFlying;
	private long soulSandTicks;
	private long webTicks;
	private long airTicks;
	private long waterTicks;
	private long jumpTicks;
	/**
	 * Unlike the other timestamps it starts at 0, so time since snow is huge until the player
	 * first stands on snow.
	 */
	private long lastOnSnow;
	/**
	 * Running sum of downward vertical distance while airborne.
	 */
	private double realFallDistance;
	private Vector lastVelocity; 
	private Location groundLocation;
	private long groundTicks;
	/**
	 * Kept between 0 and 41 by DataUpdater.onMove.
	 */
	private long blockTicks;
	private long iceTicks;
	private int lastSpeedLevel;
	private long speedTicks;
	/**
	 * Holds the scaled absolute velocity stored on poison or recent damage, or the player's
	 * velocity at creation.
	 */
	private Vector velocityEvent;
	private long lastBlockPlace;
	private boolean isOnSlime;
	
	//BLOCKS
	private Vec3Data location;
	private WrappedEntity wrappedEntity;
	private WrappedAxisAlignedBB axisAlignedBB;
	private BlockData solidBlocks;
	/**
	 * Set to the same BlockData instance as solidBlocks, so both names refer to one object.
	 */
	private BlockData groundBlocks;
	
	//FLIGHT
	private int ticksDown; 
	
	public PlayerData(Player p) {
		player = p;
		joinTime = System.currentTimeMillis();
		lastDamage = System.currentTimeMillis();
		lastTeleport = System.currentTimeMillis();
		ticksUp = 0;
		isViewingInventory = false;
		checkInventory = true;
		lastFlying = System.currentTimeMillis();
		soulSandTicks = 0;
		webTicks = 0;
		airTicks = 0;
		waterTicks = 0;
		jumpTicks = 0;
		lastOnSnow = 0;
		realFallDistance = 0D;
		lastVelocity = p.getVelocity();
		groundLocation = p.getLocation();
		groundTicks = 0L;
		blockTicks = 0L;
		iceTicks = 0L;
		lastSpeedLevel = 0;
		speedTicks = 0L;
		velocityEvent = p.getVelocity();
		lastBlockPlace = System.currentTimeMillis();
		isOnSlime = false;
		
		
		//BLOCKS
		location = new Vec3Data((float)(player.getPlayer().getLocation().getX()), (float)(player.getPlayer().getLocation().getY()), (float)(player.getPlayer().getLocation().getZ()));
		wrappedEntity = new WrappedEntity(player);
		axisAlignedBB = new WrappedAxisAlignedBB(player.getPlayer().getWorld(),location.getX(), location.getY(), location.getZ(), wrappedEntity.getWidth(),wrappedEntity.getLength());
		// The initial box is lowered by 0.0001, a smaller step than the 0.001 used on each move.
		solidBlocks = new BlockData(axisAlignedBB.offset(0.0F, -0.0001F, 0.0F, 0.0F, 0.0F, 0.0F).getSolidBlocks());
		// Aliases solidBlocks rather than copying it.
		groundBlocks = solidBlocks;
		//FLIGHT
		ticksDown = 0;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	/**
	 * True only when more than 2000 ms have passed since creation; at exactly 2000 ms it is still
	 * false.
	 */
	public boolean isConnected() {
		if((System.currentTimeMillis()-joinTime) >2000) return true;
		return false;
	}
	
	public long getLastDamage() {
		return lastDamage;
	}
	
	public long getLastTeleport() {
		return lastTeleport;
	}
	
	public int getTicksUp() {
		return ticksUp;
	}
	
	public boolean isViewingInventory() {
		return isViewingInventory;
	}
	
	/**
	 * True at creation and whenever the player is on the ground; false after opening a window
	 * while airborne.
	 */
	public boolean checkInventory() {
		return checkInventory;
	}
	
	public long getLastFlying() {
		return lastFlying;
	}
	
	public long getSoulSandTicks() {
		return soulSandTicks;
	}
	
	public long getWebTicks() {
		return webTicks;
	}
	
	public long getAirTicks() {
		return airTicks;
	}
	
	public long getWaterTicks() {
		return waterTicks;
	}
	
	public long getJumpTicks() {
		return jumpTicks;
	}
	
	public long getLastOnSnow() {
		return lastOnSnow;
	}
	
	public double getRealFallDistance() {
		return realFallDistance;
	}
	
	public Vector getLastVelocity() {
		return lastVelocity;
	}
	
	public Location getGroundLocation() {
		return groundLocation;
	}
	
	public long getGroundTicks() {
		return groundTicks;
	}
	
	public long getBlockTicks() {
		return blockTicks;
	}
	
	public long getIceTicks() {
		return iceTicks;
	}
	
	public int getLastSpeedLevel() {
		return lastSpeedLevel;
	}
	
	public long getSpeedTicks() {
		return speedTicks;
	}
	
	public Vector getVelocityEvent() {
		return velocityEvent;
	}
	
	public long getLastBlockPlace() {
		return lastBlockPlace;
	}
	
	public boolean isOnSlime() {
		return isOnSlime;
	}
	
	public Vec3Data getLocation() {
		return location;
	}
	
	public WrappedEntity getWrappedEntity() {
		return wrappedEntity;
	}
	
	public WrappedAxisAlignedBB getAxisAlignedBB() {
		return axisAlignedBB;
	}
	
	public BlockData getSolidBlocks() {
		return solidBlocks;
	}
	
	public BlockData getGroundBlocks() {
		return groundBlocks;
	}
	
	public int getTicksDown() {
		return ticksDown;
	}
	
	/**
	 * The setters only store values; ranges and resets are enforced by the callers.
	 */
	public void setLastDamage(long time) {
		lastDamage = time;
	}
	
	public void setLastTeleport(long time) {
		lastTeleport = time;
	}
	
	public void setTicksUp(int ticks) {
		ticksUp = ticks;
	}
	
	public void setViewingInventory(boolean viewing) {
		isViewingInventory = viewing;
	}
	
	public void setCheckInventory(boolean check) {
		checkInventory = check;
	}
	
	public void setLastFlying(long time) {
		lastFlying = time;
	}
	
	public void setSoulSandTicks(long ticks) {
		soulSandTicks = ticks;
	}
	
	public void setWebTicks(long ticks) {
		webTicks = ticks;
	}
	
	public void setAirTicks(long ticks) {
		airTicks = ticks;
	}
	
	public void setWaterTicks(long ticks) {
		waterTicks = ticks;
	}
	
	public void setJumpTicks(long ticks) {
		jumpTicks = ticks;
	}
	
	public void setLastOnSnow(long time) {
		lastOnSnow = time;
	}
	
	public void setRealFallDistance(double distance) {
		realFallDistance = distance;
	}
	
	public void setLastVelocity(Vector vec) {
		lastVelocity = vec;
	}
	
	public void setGroundLocation(Location loc) {
		groundLocation = loc;
	}
	
	public void setGroundTicks(long ticks) {
		groundTicks = ticks;
	}
	
	public void setBlockTicks(long ticks) {
		blockTicks = ticks;
	}
	
	public void setIceTicks(long ticks) {
		iceTicks = ticks;
	}
	
	public void setLastSpeedLevel(int level) {
		lastSpeedLevel = level;
	}
	
	public void setSpeedTicks(long ticks) {
		speedTicks = ticks;
	}
	
	public void setVelocityEvent(Vector v) {
		velocityEvent = v;
	}
	
	public void setLastBlockPlace(long time) {
		lastBlockPlace = time;
	}
	
	public void setOnSlime(boolean onSlime) {
		isOnSlime = onSlime;
	}
	
	public void setLocation(Vec3Data location) {
		this.location = location;
	}
	
	public void setAxisAlignedBB(WrappedAxisAlignedBB box) {
		axisAlignedBB = box;
	}
	
	public void setSolidBlocks(BlockData blocks) {
		solidBlocks = blocks;
	}
	
	public void setGroundBlocks(BlockData blocks) {
		groundBlocks = blocks;
	}
	
	public void setTicksDown(int ticks) {
		ticksDown = ticks;
	}
}
