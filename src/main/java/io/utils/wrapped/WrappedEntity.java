/*
 * Reads a player's size as held by the server-side entity. It calls getHandle on the Bukkit player
 * by reflection, looks up the width and length fields once on the handle's class or its
 * superclasses, and reads them from the handle on each getter call.
 */
package io.utils.wrapped;

import org.bukkit.entity.Player;

/**
 * Size of a player as the server's own (NMS) entity holds it: width, and length, its height.
 */
public class WrappedEntity {

    private Object handle;
    private WrappedField width;
    private WrappedField length;

    public WrappedEntity(final Player player) {
        try {
            this.handle = player.getClass().getMethod("getHandle").invoke(player);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("No server entity for " + player.getName(), e);
        }
        WrappedClass wrapped = new WrappedClass(handle.getClass());
        this.width = wrapped.getFieldByName("width");
        this.length = wrapped.getFieldByName("length");
    }

    public float getWidth() {
        // The cast to Number lets the field be any numeric type before it is narrowed to float.
        return ((Number) width.get(handle)).floatValue();
    }

    public float getLength() {
        return ((Number) length.get(handle)).floatValue();
    }
}
