/*
 * Wraps a ProtocolLib block change packet so a block's position and its block data can be read or
 * set through typed accessors on the handle kept by AbstractPacket_v1_8.
 */
package io.utils.packets;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

public class WrapperPlayServerBlockChange_v1_8 extends AbstractPacket_v1_8 {
    public static final PacketType TYPE =
            PacketType.Play.Server.BLOCK_CHANGE;
 
    public WrapperPlayServerBlockChange_v1_8() {
        super(new PacketContainer(TYPE), TYPE);
        // A freshly built container has its fields filled with defaults here, so a new packet
        // holds values before any setter runs.
        handle.getModifier().writeDefaults();
    }
  
    public WrapperPlayServerBlockChange_v1_8(PacketContainer packet) {
        super(packet, TYPE);
    }

    public BlockPosition getLocation() {
        return handle.getBlockPositionModifier().read(0);
    }

    public void setLocation(BlockPosition value) {
        handle.getBlockPositionModifier().write(0, value);
    }

    public WrappedBlockData getBlockData() {
        return handle.getBlockData().read(0);
    }

    public void setBlockData(WrappedBlockData value) {
        handle.getBlockData().write(0, value);
    }
}
