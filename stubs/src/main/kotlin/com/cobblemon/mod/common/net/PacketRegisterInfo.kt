// Stand-in for Cobblemon's PacketRegisterInfo (a packet's id, decoder and client handler): only the
// members this mod calls.
package com.cobblemon.mod.common.net

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.class_2960
import net.minecraft.class_9129

class PacketRegisterInfo<T : NetworkPacket<T>>(
    val id: class_2960,
    val decoder: (class_9129) -> T,
    val handler: ClientNetworkPacketHandler<T>,
)
