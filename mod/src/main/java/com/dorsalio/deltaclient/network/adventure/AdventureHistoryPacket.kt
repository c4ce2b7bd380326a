/*
 * Carries a server-to-client list of adventure run records, turning the packet into bytes and back
 * through the CODEC in the companion (AdventureHistoryPacketCompanionCodec). method_56479 returns ID
 * so the payload is routed to this codec.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S→C: adventure run history. An empty [entries] list means no runs were sent.
 */
class AdventureHistoryPacket(
    val active: Boolean,
    val entries: List<AdventureHistoryEntry> = emptyList(),
) : class_8710 {

    companion object {
        /**
         * These are the values expected in an entry's outcome field; the codec itself sends
         * outcome as any string without checking it against them.
         */
        const val OUTCOME_WON = "won"
        const val OUTCOME_LOST = "lost"
        const val OUTCOME_UNFINISHED = "unfinished"

        val ID: class_8710.class_9154<AdventureHistoryPacket> =
            class_8710.class_9154(modResource("adventure_history"))

        /**
         * Written by AdventureHistoryPacketCompanionCodec, which also carries each entry's rogueCoins.
         */
        val CODEC: class_9139<class_2540, AdventureHistoryPacket> = AdventureHistoryPacketCompanionCodec()
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
