/*
 * Holds the client's copy of summer quest progress behind SeasonalQuestData. update replaces
 * everything at once and marks it synced, clear returns to the empty unsynced state, and readers
 * look up single tiers with tier().
 */
package com.dorsalio.deltaclient.network.summer

import com.dorsalio.deltaclient.gui.seasonal.SeasonalQuestData

object SummerQuestState : SeasonalQuestData {
    override val totalTiers: Int = TOTAL_TIERS

    override var highestTier: Int = 0
        private set

    override var tiers: List<SummerQuestTier> = emptyList()
        private set

    override var synced: Boolean = false
        private set

    /**
     * Linear search; null when no tier with that number was sent.
     */
    override fun tier(tier: Int): SummerQuestTier? = tiers.firstOrNull { it.tier == tier }

    fun update(highestTier: Int, tiers: List<SummerQuestTier>) {
        this.highestTier = highestTier
        // Stored ascending by tier number; highestTier is kept as given, not checked against this
        // list.
        this.tiers = tiers.sortedBy { it.tier }
        this.synced = true
    }

    fun clear() {
        highestTier = 0
        tiers = emptyList()
        synced = false
    }

    /**
     * Fills sample data: tiers 1 to 3 fully done, tier 4 partly done (for example 12 of 30),
     * highestTier 4.
     */
    fun seedDevMock() {
        fun done(name: String, n: Int) = SummerQuest(name, n, n)
        val mock = listOf(
            SummerQuestTier(1, listOf(done("Catch 10 Water-type Pokémon", 10), done("Win 5 beach battles", 5), done("Eat 3 Shaved Ice", 3))),
            SummerQuestTier(2, listOf(done("Fish up 20 Magikarp", 20), done("Surf 1000 blocks", 1000), done("Trade 4 Pokémon", 4))),
            SummerQuestTier(3, listOf(done("Catch a Radiant Pokémon", 1), done("Win 10 Ranked matches", 10), done("Hatch 6 Eggs", 6))),
            SummerQuestTier(4, listOf(
                SummerQuest("Use the Dowsing Machine 30 times in Area Zero", 12, 30),
                SummerQuest("Defeat 8 Alpha Pokémon", 3, 8),
                SummerQuest("Collect 500 Summer Tokens", 320, 500),
            )),
        )
        update(4, mock)
    }
}
