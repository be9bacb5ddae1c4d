/*
 * Holds the start and end of one move and reports the gap along each axis as a size, so callers
 * never see the direction.
 */
package io.utils.utils;

import org.bukkit.Location;

/**
 * One move, from and to. The differences are sizes, without direction.
 */
public class Distance {
    private Location from;
    private Location to;

    public Distance(Location from, Location to) {
        this.from = from;
        this.to = to;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    /**
     * From x 2.5 to x -1.0 gives 3.5, the same as the reverse move.
     */
    public double getXDifference() {
        return Math.abs(to.getX() - from.getX());
    }

    public double getYDifference() {
        return Math.abs(to.getY() - from.getY());
    }

    public double getZDifference() {
        return Math.abs(to.getZ() - from.getZ());
    }
}
