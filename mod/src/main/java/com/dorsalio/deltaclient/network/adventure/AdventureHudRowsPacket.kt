/*
 * Carries the adventure HUD state, an active flag plus rows of label, value and color. The nested
 * codec writes the flag, the row count, then each row's two length-capped strings and its color.
 * Decode reads them back in that same order to rebuild the packet.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class AdventureHudRowsPacket(val active: Boolean, val rows: List<AdventureHudRow> = emptyList()) :
    class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Both encode and decode use this one limit on label and value, so the two sides agree on
         * the cap.
         */
        const val MAX_TEXT = 64
        val ID: class_8710.class_9154<AdventureHudRowsPacket> = class_8710.class_9154(modResource("adventure_hud_rows"))
        val CODEC: class_9139<class_2540, AdventureHudRowsPacket> = object : class_9139<class_2540, AdventureHudRowsPacket> {
            override fun encode(buffer: class_2540, packet: AdventureHudRowsPacket) {
                buffer.method_52964(packet.active)
                // The count goes ahead of the rows so decode knows how many rows to read. With no
                // rows, only the flag and a zero count are sent.
                buffer.method_10804(packet.rows.size)
                packet.rows.forEach { row ->
                    buffer.method_10788(row.label, MAX_TEXT)
                    buffer.method_10788(row.value, MAX_TEXT)
                    buffer.method_53002(row.colorRgb)
                }
            }

            override fun decode(buffer: class_2540): AdventureHudRowsPacket {
                val active = buffer.readBoolean()
                val count = buffer.method_10816()
                val rows = buildList {
                    repeat(count) {
                        add(
                            AdventureHudRow(
                                label = buffer.method_10800(MAX_TEXT),
                                value = buffer.method_10800(MAX_TEXT),
                                colorRgb = buffer.readInt(),
                            ),
                        )
                    }
                }
                return AdventureHudRowsPacket(active, rows)
            }
        }
    }
}
