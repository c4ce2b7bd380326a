// Stand-in for Cobblemon's DataRegistrySyncPacket (a data registry the server sends on join): only the members this mod calls.
package com.cobblemon.mod.common.net.messages.client.data

import net.minecraft.class_2960

abstract class DataRegistrySyncPacket<T, N : DataRegistrySyncPacket<T, N>>(
    @get:JvmName("getEntries\$common") internal val entries: Collection<T>,
) {
    /** The packet's id. */
    abstract val id: class_2960
}
