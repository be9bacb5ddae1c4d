package io.utils.packets;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

/**
 * Base of the packet wrappers: holds the ProtocolLib packet the getters and setters work on.
 */
public abstract class AbstractPacket_v1_8 {
    protected PacketContainer handle;

    protected AbstractPacket_v1_8(PacketContainer handle, PacketType type) {
        this.handle = handle;
    }

    public PacketContainer getHandle() {
        return handle;
    }
}
