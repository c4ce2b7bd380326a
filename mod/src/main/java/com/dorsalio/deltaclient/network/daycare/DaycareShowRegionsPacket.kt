/*
 * Requests showing one pen's regions for a daycare session, as a custom payload with the
 * deltaclient daycare_show_regions id. CODEC sends the session UUID and then the pen byte.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Show-regions request for [pen] of the daycare [session]; [pen] travels as one unsigned byte. */
data class DaycareShowRegionsPacket(
    val session: UUID,
    val pen: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<DaycareShowRegionsPacket> = ID

    companion object {
        val ID = class_8710.class_9154<DaycareShowRegionsPacket>(
            class_2960.method_60655("deltaclient", "daycare_show_regions")
        )

        val CODEC: class_9139<class_2540, DaycareShowRegionsPacket> =
            class_9139.method_56437(
                { buf, p ->
                    buf.method_10797(p.session)
                    // Only the low eight bits are written, and they are read back unsigned, so
                    // only pens 0 to 255 survive the round trip. For example, pen 300 would arrive
                    // as 44.
                    buf.method_52997(p.pen)
                },
                { buf -> DaycareShowRegionsPacket(buf.method_10790(), buf.readUnsignedByte().toInt()) }
            )
    }
}
