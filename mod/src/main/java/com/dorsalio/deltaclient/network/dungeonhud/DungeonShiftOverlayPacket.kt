/*
 * Encodes an overlay duration and a list of entries, each an opening flag plus a list of boxes,
 * and decodes them back in the same order.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Outline overlay for a dungeon shift, shown for [durationTicks]. Each entry
 * carries an opening flag and a list of boxes of six ints each.
 */
class DungeonShiftOverlayPacket(
    val durationTicks: Int,
    val entries: List<Entry>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * Each box must hold six ints, because decode reads exactly six per box.
     */
    class Entry(val opening: Boolean, val boxes: List<IntArray>)

    companion object {
        val ID = class_8710.class_9154<DungeonShiftOverlayPacket>(modResource("dungeon_shift_overlay"))

        val CODEC: class_9139<class_2540, DungeonShiftOverlayPacket> =
            object : class_9139<class_2540, DungeonShiftOverlayPacket> {
                override fun encode(buf: class_2540, packet: DungeonShiftOverlayPacket) {
                    buf.method_10804(packet.durationTicks)
                    buf.method_34062(packet.entries) { b, e ->
                        b.method_52964(e.opening)
                        // Every int in the array is written. A box holding other than six values
                        // therefore puts all later reads in decode out of step.
                        b.method_34062(e.boxes) { eb, box -> for (v in box) eb.method_53002(v) }
                    }
                }

                override fun decode(buf: class_2540): DungeonShiftOverlayPacket {
                    val duration = buf.method_10816()
                    val entries = buf.method_34066 {
                        DungeonShiftOverlayPacket.Entry(
                            buf.readBoolean(),
                            buf.method_34066 { IntArray(6) { buf.readInt() } },
                        )
                    }
                    return DungeonShiftOverlayPacket(duration, entries)
                }
            }
    }
}
