/*
 * Describes one daycare habitat area as a dimension id, min and max bounds, optional zone
 * percentages and optional per-zone block icons. It also supplies the codec that both daycare
 * packets reuse to send it. CODEC covers everything except the icons, so a decoded preview always
 * has null zoneBlockIcons until a caller adds them.
 */
package com.dorsalio.deltaclient.network.daycare

import net.minecraft.class_2338
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_9139

data class DaycareHabitatPreview(
    val dimension: class_2960,
    val min: class_2338,
    val max: class_2338,
    val zonePercentages: List<Int>?,
    val zoneBlockIcons: List<List<class_2960>>? = null,
) {
    companion object {
        const val ZONES_PER_SIDE = 2
        const val ZONE_COUNT = 4
        const val BLOCK_SLOTS_PER_ZONE = 3

        // Block icons are not part of this codec; they are carried by the regions packet's block-icons variant.
        val CODEC: class_9139<class_2540, DaycareHabitatPreview> = class_9139.method_56437(
            { buf, value ->
                buf.method_10812(value.dimension)
                buf.method_10807(value.min)
                buf.method_10807(value.max)
                // Presence flag, read back by the decoder's readBoolean; false means no percentage
                // values follow.
                buf.method_52964(value.zonePercentages != null)
                value.zonePercentages?.let { pct ->
                    require(pct.size == ZONE_COUNT)
                    pct.forEach { buf.method_52997(it) }
                }
            },
            { buf ->
                val dimension = buf.method_10810()
                val min = buf.method_10811()
                val max = buf.method_10811()
                val zonePercentages = if (buf.readBoolean()) {
                    // Each value is read back as an unsigned byte, so each arrives in the range 0
                    // to 255.
                    List(ZONE_COUNT) { buf.readUnsignedByte().toInt() }
                } else null

                // zoneBlockIcons stays at its null default; DaycareHabitatRegionsPacket attaches
                // icons after decoding when they follow.
                DaycareHabitatPreview(
                    dimension = dimension,
                    min = min,
                    max = max,
                    zonePercentages = zonePercentages,
                )
            }
        )
    }
}
