/*
 * Sends a map of string settings under the mod's client_settings id. The codec writes each entry
 * as a key string followed by a value string. Decoding reads them back in that same order into a
 * new map, so both sides must keep this entry layout.
 */
package com.dorsalio.deltaclient.network.settings

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class ClientSettingsPacket(val values: Map<String, String>) : class_8710 {
    /**
     * Returns ID for every instance, so every settings packet is read with the single CODEC below.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<ClientSettingsPacket> =
            class_8710.class_9154(modResource("client_settings"))

        val CODEC: class_9139<class_2540, ClientSettingsPacket> = object : class_9139<class_2540, ClientSettingsPacket> {
            override fun encode(buffer: class_2540, packet: ClientSettingsPacket) {
                buffer.method_34063(
                    packet.values,
                    { _, key -> buffer.method_10814(key) },
                    { _, value -> buffer.method_10814(value) }
                )
            }

            override fun decode(buffer: class_2540): ClientSettingsPacket {
                return ClientSettingsPacket(
                    buffer.method_34067(
                        { buffer.method_19772() },
                        { buffer.method_19772() }
                    )
                )
            }
        }
    }
}
