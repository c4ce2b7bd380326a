// Stand-in for Cobblemon's DataRegistrySyncPacketHandler (applies a synced data registry on the client): only the members this mod calls.
package com.cobblemon.mod.common.client.net.data

import com.cobblemon.mod.common.net.messages.client.data.DataRegistrySyncPacket
import net.minecraft.class_310

open class DataRegistrySyncPacketHandler<P, T : DataRegistrySyncPacket<P, T>> {
    /** Applies the packet: no registries are kept here. */
    open fun handle(packet: T, client: class_310) {
    }
}
