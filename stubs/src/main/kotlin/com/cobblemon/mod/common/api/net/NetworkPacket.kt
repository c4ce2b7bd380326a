// Stand-in for Cobblemon's NetworkPacket (a payload that encodes itself): only the members this mod
// calls or overrides.
package com.cobblemon.mod.common.api.net

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_2960

interface NetworkPacket<T : NetworkPacket<T>> : class_8710 {
    val id: class_2960

    fun encode(buffer: class_9129)

    /** The payload type is named by the packet's id. */
    override fun method_56479(): class_8710.class_9154<out class_8710> = class_8710.class_9154<T>(id)
}
