/*
 * Sends a whole Voltorb Flip round as one custom payload rather than a single change. CODEC writes
 * the active flag, four integers and then five lists, and decode reads them back in exactly that
 * order. method_56479 returns ID, which ties this payload to its codec.
 */
package com.dorsalio.deltaclient.network.voltorbflip

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Snapshot of a Voltorb Flip round: whether it is active, the session, level and points,
 * the row/column clue totals (points and voltorbs) and the cell values.
 */
class VoltorbFlipStatePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val level: Int = 1,
    val roundPoints: Int = 0,
    val totalPoints: Int = 0,
    val rowPoints: List<Int> = emptyList(),
    val rowVoltorbs: List<Int> = emptyList(),
    val colPoints: List<Int> = emptyList(),
    val colVoltorbs: List<Int> = emptyList(),
    val cells: List<Int> = emptyList()
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<VoltorbFlipStatePacket> = class_8710.class_9154(modResource("voltorb_flip_state"))

        val CODEC: class_9139<class_2540, VoltorbFlipStatePacket> = object : class_9139<class_2540, VoltorbFlipStatePacket> {
            override fun encode(buffer: class_2540, packet: VoltorbFlipStatePacket) {
                // The flag goes first with method_52964 and comes back with readBoolean. The five
                // lists must stay in the same order as in decode: swapping rowPoints and colPoints
                // on one side alone would silently exchange them.
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.sessionId)
                buffer.method_10804(packet.level)
                buffer.method_10804(packet.roundPoints)
                buffer.method_10804(packet.totalPoints)
                // Each list is written on its own, so nothing here makes the row and column lists
                // share a length or makes cells match them. Decode keeps whatever sizes arrive.
                buffer.method_34062(packet.rowPoints) { _, value -> buffer.method_10804(value) }
                buffer.method_34062(packet.rowVoltorbs) { _, value -> buffer.method_10804(value) }
                buffer.method_34062(packet.colPoints) { _, value -> buffer.method_10804(value) }
                buffer.method_34062(packet.colVoltorbs) { _, value -> buffer.method_10804(value) }
                buffer.method_34062(packet.cells) { _, value -> buffer.method_10804(value) }
            }

            // Decoding always passes every argument, so the constructor defaults apply only to
            // packets built in code. An inactive snapshot can then be made from the flag alone.
            override fun decode(buffer: class_2540): VoltorbFlipStatePacket = VoltorbFlipStatePacket(
                active = buffer.readBoolean(),
                sessionId = buffer.method_10816(),
                level = buffer.method_10816(),
                roundPoints = buffer.method_10816(),
                totalPoints = buffer.method_10816(),
                rowPoints = buffer.method_34066 { it.method_10816() },
                rowVoltorbs = buffer.method_34066 { it.method_10816() },
                colPoints = buffer.method_34066 { it.method_10816() },
                colVoltorbs = buffer.method_34066 { it.method_10816() },
                cells = buffer.method_34066 { it.method_10816() }
            )
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
