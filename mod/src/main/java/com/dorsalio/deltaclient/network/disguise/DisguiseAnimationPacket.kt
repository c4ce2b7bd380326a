/*
 * Sends an animation choice as an integer ordinal rather than as the enum, and turns it back into
 * a constant through the `animation` getter on the receiving side. The codec writes the player's
 * UUID and then the ordinal, and reads them in that order.
 */
package com.dorsalio.deltaclient.network.disguise

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → client. Tells observers to play an animation on [player].
 */
class DisguiseAnimationPacket(
    val player: UUID,
    val animationOrdinal: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * An out-of-range ordinal, such as 2 with the two current constants or any negative value,
     * yields null instead of throwing, so callers must handle null.
     */
    val animation: Animation?
        get() = Animation.entries.getOrNull(animationOrdinal)

    /**
     * Constants are matched by position, so reordering them or inserting one before another
     * changes what an ordinal sent by the other side means.
     */
    enum class Animation { CRY, PHYSICAL }

    companion object {
        val ID: class_8710.class_9154<DisguiseAnimationPacket> =
            class_8710.class_9154(modResource("s2c_disguise_animation"))

        val CODEC: class_9139<class_2540, DisguiseAnimationPacket> = object : class_9139<class_2540, DisguiseAnimationPacket> {
            override fun encode(buffer: class_2540, packet: DisguiseAnimationPacket) {
                buffer.method_10797(packet.player)
                buffer.method_10804(packet.animationOrdinal)
            }
            override fun decode(buffer: class_2540): DisguiseAnimationPacket =
                DisguiseAnimationPacket(
                    player = buffer.method_10790(),
                    animationOrdinal = buffer.method_10816(),
                )
        }
    }
}
