package com.dorsalio.deltaclient.gui.seasonal

import com.dorsalio.deltaclient.network.summer.SummerQuestTier

/**
 * Seasonal-contract interface: the tier dataset of a seasonal event.
 */
interface SeasonalQuestData {
    val highestTier: Int
    val totalTiers: Int
    val tiers: List<SummerQuestTier>
    /** True once tier data has been synced. */
    val synced: Boolean

    /**
     * Returns null when no tier matches, and the first entry when tier numbers repeat.
     */
    fun tier(tier: Int): SummerQuestTier? = tiers.firstOrNull { it.tier == tier }
}
