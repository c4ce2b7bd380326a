/*
 * Holds the client's copy of Christmas quest progress as a single shared object, filled by update
 * from a sync packet and emptied by clear. Every property has a private setter, so these two
 * methods are the only way the state changes.
 */
package com.dorsalio.deltaclient.network.christmas

import com.dorsalio.deltaclient.gui.seasonal.SeasonalQuestData
import com.dorsalio.deltaclient.network.summer.SummerQuestTier

object ChristmasQuestState : SeasonalQuestData {
    override var tiers: List<SummerQuestTier> = emptyList()
        private set

    override var highestTier: Int = 0
        private set

    override var totalTiers: Int = 0
        private set

    override var synced: Boolean = false
        private set

    override fun tier(tier: Int): SummerQuestTier? = super.tier(tier)

    fun update(packet: ChristmasQuestSyncPacket) {
        totalTiers = packet.totalTiers.coerceAtLeast(0)
        val progress = packet.progress
        // Clamped into 0..totalTiers. For example, totalTiers 5 with a reported highest of 7 gives
        // 5. A negative totalTiers first becomes 0, which forces highestTier to 0 and empties
        // tiers.
        highestTier = (progress?.highestTier ?: 0).coerceIn(0, totalTiers)
        // Keep only tiers reached so far, ordered by tier number
        tiers = (progress?.tiers.orEmpty())
            .filter { it.tier in 1..highestTier }
            .sortedBy { it.tier }
        // synced is true only when the packet carried progress. A packet with null progress also
        // leaves tiers empty and highestTier at 0.
        synced = progress != null
    }

    fun clear() {
        tiers = emptyList()
        highestTier = 0
        totalTiers = 0
        synced = false
    }
}
