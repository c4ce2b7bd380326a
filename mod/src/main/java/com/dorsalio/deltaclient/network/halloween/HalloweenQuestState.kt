/*
 * Holds the latest Halloween quest progress in one shared singleton that update overwrites and
 * clear resets. Readers see it through SeasonalQuestData, but only this object can set it.
 */
package com.dorsalio.deltaclient.network.halloween

import com.dorsalio.deltaclient.gui.seasonal.SeasonalQuestData
import com.dorsalio.deltaclient.network.summer.SummerQuestTier

/** Client-side cache of Halloween quest progress. */
object HalloweenQuestState : SeasonalQuestData {
    override var highestTier: Int = 0
        private set
    override var totalTiers: Int = 0
        private set
    override var tiers: List<SummerQuestTier> = emptyList()
        private set
    override var synced: Boolean = false
        private set

    fun update(highestTier: Int, totalTiers: Int, tiers: List<SummerQuestTier>) {
        this.totalTiers = totalTiers.coerceAtLeast(0)
        // This is clamped after totalTiers is stored. So update(5, 3, …) gives highestTier 3, and
        // a negative total gives 0 for both.
        this.highestTier = highestTier.coerceIn(0, this.totalTiers)
        this.tiers = tiers.filter { it.tier in 1..this.highestTier }.sortedBy { it.tier }
        this.synced = true
    }

    fun clear() {
        highestTier = 0
        totalTiers = 0
        tiers = emptyList()
        synced = false
    }
}
