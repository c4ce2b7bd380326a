/*
 * Holds a session UUID, a pen number and up to three snack entries, with one codec that turns them
 * into buffer data and back; its writer and reader must handle fields in the same order.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class DaycareSnacksPacket(
    val session: UUID,
    val pen: Int,
    val snacks: List<DaycareSnackView>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<DaycareSnacksPacket> = ID

    companion object {
        val ID: class_8710.class_9154<DaycareSnacksPacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_snacks"))
        /**
         * The writer sends session, pen, snack count, then slot, name, description and remaining
         * time for each snack, and the reader consumes exactly that sequence, so the two lambdas
         * must change together.
         */
        val CODEC: class_9139<class_2540, DaycareSnacksPacket> = class_9139.method_56437(
            { buffer, value ->
                buffer.method_10797(value.session)
                buffer.method_10804(value.pen)
                buffer.method_10804(value.snacks.size)
                value.snacks.forEach { snack ->
                    buffer.method_10804(snack.slot)
                    // The limits of 96 and 128 appear again in the reader and must stay equal
                    // there.
                    buffer.method_10788(snack.name, 96)
                    buffer.method_10788(snack.description, 128)
                    buffer.method_10804(snack.remainingMillis)
                }
            },
            { buffer ->
                val session = buffer.method_10790()
                val pen = buffer.method_10816()
                val size = buffer.method_10816()
                // Counts 0 to 3 pass; a count of 4 or a negative count throws before any snack is
                // read.
                require(size in 0 until 4) { "Invalid number of Daycare Snacks" }
                // List(size) runs its builder once per index in order, so each entry reads its
                // four fields in turn.
                DaycareSnacksPacket(session, pen, List(size) {
                    DaycareSnackView(
                        slot = buffer.method_10816(),
                        name = buffer.method_10800(96),
                        description = buffer.method_10800(128),
                        remainingMillis = buffer.method_10816(),
                    )
                })
            }
        )
    }
}
