// Stand-in for Cobblemon's ClientNetworkPacketHandler: only the members this mod calls.
package com.cobblemon.mod.common.api.net

import net.minecraft.class_310

interface ClientNetworkPacketHandler<T> {
    fun handle(packet: T, client: class_310)
}
