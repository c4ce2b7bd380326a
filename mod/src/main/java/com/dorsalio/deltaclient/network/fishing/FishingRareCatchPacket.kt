/*
 * Reports a rare fishing catch for one session, identified by a UUID, as a custom payload.
 */
package com.dorsalio.deltaclient.network.fishing

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_4844
import net.minecraft.class_8710
import net.minecraft.class_9139

data class FishingRareCatchPacket(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<FishingRareCatchPacket> = ID

    companion object {
        val ID: class_8710.class_9154<FishingRareCatchPacket> = class_8710.class_9154(
            class_2960.method_60654("deltaclient:fishing_rare_catch")
        )
        /**
         * The tuple codec encodes only sessionId and rebuilds the packet through its constructor.
         * As a data class, two decoded packets with the same UUID compare equal.
         */
        val CODEC: class_9139<class_2540, FishingRareCatchPacket> = class_9139.method_56434(
            class_4844.field_48453,
            FishingRareCatchPacket::sessionId,
            ::FishingRareCatchPacket,
        )
    }
}
