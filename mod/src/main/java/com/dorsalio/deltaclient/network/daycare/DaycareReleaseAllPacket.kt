/*
 * Wraps a single session UUID in a custom payload under the deltaclient daycare_release_all id.
 * CODEC writes and reads only that UUID, so the payload carries nothing else.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Release-all request for the daycare [session]. */
data class DaycareReleaseAllPacket(val session: UUID) : class_8710 {

    /**
     * Every instance reports the same companion ID.
     */
    override fun method_56479(): class_8710.class_9154<DaycareReleaseAllPacket> = ID

    companion object {
        val ID = class_8710.class_9154<DaycareReleaseAllPacket>(
            class_2960.method_60655("deltaclient", "daycare_release_all")
        )

        val CODEC: class_9139<class_2540, DaycareReleaseAllPacket> =
            class_9139.method_56437(
                { buf, p -> buf.method_10797(p.session) },
                { buf -> DaycareReleaseAllPacket(buf.method_10790()) }
            )
    }
}
