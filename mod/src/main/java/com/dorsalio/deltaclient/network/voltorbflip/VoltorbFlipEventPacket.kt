/*
 * Carries the outcome of a Voltorb Flip step as a custom payload: type says which kind of outcome
 * it is, and the other fields are filled as that kind needs. CODEC writes six integers and then
 * the board list, and decode reads them back in the same order. method_56479 hands back ID so this
 * codec is paired with the payload.
 */
package com.dorsalio.deltaclient.network.voltorbflip

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Voltorb Flip event packet. `type` is one of the TYPE_ constants; the other fields
 * carry the flipped cell, its value, the points, the level and the board values.
 */
class VoltorbFlipEventPacket(
    val type: Int,
    val row: Int = 0,
    val col: Int = 0,
    val value: Int = 0,
    val points: Int = 0,
    val level: Int = 0,
    val board: List<Int> = emptyList()
) : class_8710 {

    /**
     * Only these four TYPE_ codes are named; decode takes type as any integer without checking it.
     */
    companion object {
        const val TYPE_FLIP_RESULT = 0
        const val TYPE_ROUND_WON = 1
        const val TYPE_ROUND_LOST = 2
        const val TYPE_GAME_COMPLETE = 3

        val ID: class_8710.class_9154<VoltorbFlipEventPacket> = class_8710.class_9154(modResource("voltorb_flip_event"))

        val CODEC: class_9139<class_2540, VoltorbFlipEventPacket> = object : class_9139<class_2540, VoltorbFlipEventPacket> {
            override fun encode(buffer: class_2540, packet: VoltorbFlipEventPacket) {
                buffer.method_10804(packet.type)
                buffer.method_10804(packet.row)
                buffer.method_10804(packet.col)
                buffer.method_10804(packet.value)
                buffer.method_10804(packet.points)
                buffer.method_10804(packet.level)
                // The board is written last with method_34062, one method_10804 call per element,
                // and decode rebuilds it with method_34066. Moving it ahead of the integers on one
                // side alone would misread every later field.
                buffer.method_34062(packet.board) { _, value -> buffer.method_10804(value) }
            }

            override fun decode(buffer: class_2540): VoltorbFlipEventPacket = VoltorbFlipEventPacket(
                type = buffer.method_10816(),
                row = buffer.method_10816(),
                col = buffer.method_10816(),
                value = buffer.method_10816(),
                points = buffer.method_10816(),
                level = buffer.method_10816(),
                board = buffer.method_34066 { it.method_10816() }
            )
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
