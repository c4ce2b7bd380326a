/*
 * Sends the adventure Luck display state from server to client: an active flag, the current and
 * maximum luck, and a text description. encode and decode in CODEC handle these four fields in one
 * fixed order, and method_56479 returns ID so the payload reaches this codec.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S→C: adventure Luck display state.
 */
class AdventureLuckPacket(
    val active: Boolean,
    val luck: Int = 0,
    val maxLuck: Int = 0,
    val description: String = "",
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<AdventureLuckPacket> =
            class_8710.class_9154(modResource("adventure_luck"))

        val CODEC: class_9139<class_2540, AdventureLuckPacket> =
            object : class_9139<class_2540, AdventureLuckPacket> {
                override fun encode(buf: class_2540, value: AdventureLuckPacket) {
                    // All fields are written even when active is false, so the layout is always
                    // the same. Each method_10804 write is read back by a method_10816 call at the
                    // same position in decode.
                    buf.method_52964(value.active)
                    buf.method_10804(value.luck)
                    buf.method_10804(value.maxLuck)
                    buf.method_10814(value.description)
                }

                override fun decode(buf: class_2540): AdventureLuckPacket =
                    AdventureLuckPacket(
                        active = buf.readBoolean(),
                        luck = buf.method_10816(),
                        maxLuck = buf.method_10816(),
                        description = buf.method_19772(),
                    )
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
