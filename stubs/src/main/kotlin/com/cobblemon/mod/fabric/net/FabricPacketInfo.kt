// Stand-in for Cobblemon's FabricPacketInfo (registers one Cobblemon packet with Fabric): only the
// members this mod calls. The packet encodes itself and is decoded by the info's decoder.
package com.cobblemon.mod.fabric.net

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.net.PacketRegisterInfo
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class FabricPacketInfo<T : NetworkPacket<T>>(val info: PacketRegisterInfo<T>) {
    private val type = class_8710.class_9154<T>(info.id)
    private val codec = class_9139.method_56437<class_9129, T>({ buffer, packet -> packet.encode(buffer) }, { info.decoder(it) })

    /** Registers the payload type, server-to-client when clientBound, else client-to-server. */
    fun registerPacket(clientBound: Boolean) {
        (if (clientBound) PayloadTypeRegistry.playS2C() else PayloadTypeRegistry.playC2S()).register(type, codec)
    }

    fun registerClientHandler() {
        ClientPlayNetworking.registerGlobalReceiver(type) { packet, context -> info.handler.handle(packet, context.client()) }
    }
}
