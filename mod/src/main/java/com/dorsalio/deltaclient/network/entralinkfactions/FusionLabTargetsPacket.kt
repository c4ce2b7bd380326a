/*
 * Sends a set of entity ids as a count followed by each id. Encode and decode both allow at most
 * MAX_TARGETS ids and no negative id, and they throw through require otherwise. On decode, a bad
 * count fails before any id is read.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource

class FusionLabTargetsPacket(val entityIds: Set<Int>) : net.minecraft.class_8710 {
    override fun method_56479(): net.minecraft.class_8710.class_9154<out net.minecraft.class_8710> = ID

    companion object {
        val ID: net.minecraft.class_8710.class_9154<FusionLabTargetsPacket> =
            net.minecraft.class_8710.class_9154(modResource("fusion_lab_targets"))

        /**
         * The same bound applies on both sides: 17 ids throw on encode, and a received count of 17
         * throws on decode.
         */
        private const val MAX_TARGETS = 16

        val CODEC: net.minecraft.class_9139<net.minecraft.class_2540, FusionLabTargetsPacket> =
            object : net.minecraft.class_9139<net.minecraft.class_2540, FusionLabTargetsPacket> {
                override fun encode(buffer: net.minecraft.class_2540, packet: FusionLabTargetsPacket) {
                    require(packet.entityIds.size <= MAX_TARGETS) {
                        "Fusion Expedition target count exceeds $MAX_TARGETS"
                    }
                    require(packet.entityIds.all { it >= 0 }) {
                        "Fusion Expedition entity IDs must be nonnegative"
                    }
                    // The count prefix tells decode how many ids follow. An empty set writes only
                    // a zero.
                    buffer.method_10804(packet.entityIds.size)
                    // Ids are written in the set's iteration order.
                    packet.entityIds.forEach(buffer::method_10804)
                }

                override fun decode(buffer: net.minecraft.class_2540): FusionLabTargetsPacket {
                    val count = buffer.method_10816()
                    // Checked before allocating the set or reading any id, so a negative or
                    // oversized count is rejected early.
                    require(count in 0..MAX_TARGETS) {
                        "Fusion Expedition target count $count is outside 0..$MAX_TARGETS"
                    }
                    // LinkedHashSet keeps the received order. A repeated id on the wire collapses
                    // into one entry, so the set can end up smaller than count.
                    val entityIds = LinkedHashSet<Int>(count).apply {
                        repeat(count) { add(buffer.method_10816().also { id ->
                            require(id >= 0) { "Fusion Expedition entity IDs must be nonnegative" }
                        }) }
                    }
                    return FusionLabTargetsPacket(entityIds)
                }
            }
    }
}
