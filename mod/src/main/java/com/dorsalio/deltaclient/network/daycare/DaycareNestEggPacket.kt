/*
 * Ties an egg to a nest target in a custom payload sent under the deltaclient daycare_nest_egg id.
 * CODEC writes the target id, the target UUID and then the egg UUID, and its decoder reads them
 * back in that same order.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Links the egg [eggUuid] to the nest target identified by [targetId] and
 * [targetUuid]. [targetId] is sent as a VarInt.
 */
data class DaycareNestEggPacket(
    val targetId: Int,
    val targetUuid: UUID,
    val eggUuid: UUID,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<DaycareNestEggPacket> = ID

    companion object {
        val ID = class_8710.class_9154<DaycareNestEggPacket>(
            class_2960.method_60655("deltaclient", "daycare_nest_egg")
        )

        val CODEC: class_9139<class_2540, DaycareNestEggPacket> = class_9139.method_56437(
            { buf, p ->
                buf.method_10804(p.targetId)
                buf.method_10797(p.targetUuid)
                // Both of these fields are UUIDs, so swapping these two writes would still decode
                // without error, but target and egg would silently change places.
                buf.method_10797(p.eggUuid)
            },
            { buf ->
                DaycareNestEggPacket(buf.method_10816(), buf.method_10790(), buf.method_10790())
            }
        )
    }
}
