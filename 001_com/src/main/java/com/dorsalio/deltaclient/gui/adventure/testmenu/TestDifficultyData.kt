/*
 * Supplies the fixed difficulty data that the test menus and stub server share: seven tiers,
 * twenty restrictions, and helpers built from them. ALL_TOKENS and MENU_ROWS are computed once
 * from RESTRICTIONS when the object is first used, so they keep its order. tokensOfTier and
 * menuRows narrow those lists for a menu. packet turns a player's highest cleared tier, and
 * optionally a partner's, into a difficulty packet whose unlock cap is the lower of the two.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyTier
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction

/**
 * The stub server's difficulty data: the seven tiers and the 20 restrictions the test
 * menus offer, plus the difficulty packet built from them.
 */
internal object TestDifficultyData {

    /**
     * Tier ids run from 0 to 6 with no gaps. NEVER_WON is -1, so unlockedTier(NEVER_WON) = (-1 +
     * 1) = 0 and a player who has cleared nothing has only STROLL unlocked.
     */
    const val STROLL = 0
    const val EXCURSION = 1
    const val EXPEDITION = 2
    const val ODYSSEY = 3
    const val ORDEAL = 4
    const val ABYSS = 5
    const val NO_MANS_JOURNEY = 6
    const val NEVER_WON = -1

    /**
     * Entries are in ascending id order, so each tier's list index equals its id. Only the last
     * entry passes true as its final argument.
     */
    val TIERS = listOf(
        AdventureDifficultyTier(STROLL, "stroll", "Stroll", 0, 0, 0, false),
        AdventureDifficultyTier(EXCURSION, "excursion", "Excursion", 20, 1, 0, false),
        AdventureDifficultyTier(EXPEDITION, "expedition", "Expedition", 40, 25, 0, false),
        AdventureDifficultyTier(ODYSSEY, "odyssey", "Odyssey", 60, 50, 2, false),
        AdventureDifficultyTier(ORDEAL, "ordeal", "Ordeal", 80, 110, 2, false),
        AdventureDifficultyTier(ABYSS, "abyss", "Abyss", 100, 200, 2, false),
        AdventureDifficultyTier(NO_MANS_JOURNEY, "nomansjourney", "No Man's Journey", 100, 340, 0, true)
    )

    /**
     * Each token is the key that ALL_TOKENS, tokensOfTier and menuRows work with. The twenty
     * tokens are all distinct, so menuRows never yields two rows for one token.
     */
    val RESTRICTIONS = listOf(
        AdventureDifficultyRestriction("trackinggoggles", "Tracking Goggles",
            "Your opponents' moves gain +10% accuracy (70% becomes 80%).", 1, 10),
        AdventureDifficultyRestriction("inflation", "Inflation",
            "Shop prices are 20% higher.", 1, 10),
        AdventureDifficultyRestriction("barrenlands", "Barren Lands",
            "Random events are 10% less likely to appear.", 1, 5),
        AdventureDifficultyRestriction("rockyterrain", "Rocky Terrain",
            "Wild battles have a 25% chance to start with Stealth Rock on your side.", 1, 10),
        AdventureDifficultyRestriction("lowpotential", "Low Potential",
            "Your starter's IVs are 5 lower.", 1, 5),
        AdventureDifficultyRestriction("jinxed", "Jinxed",
            "Chance-based choices in random events are 20% less likely to succeed.", 2, 10),
        AdventureDifficultyRestriction("increasedpp", "Out Of Shape",
            "Your moves use 3 times as much PP.", 2, 15),
        AdventureDifficultyRestriction("experiencedtrainers", "Experienced Trainers",
            "Trainers' and Gym Leaders' Pokemon are 5 levels higher.", 2, 15),
        AdventureDifficultyRestriction("supereffective", "Weakspot",
            "Super-effective moves deal 50% more damage to your Pokemon.", 2, 10),
        AdventureDifficultyRestriction("personalitywreck", "Personality Wreck",
            "Pokemon that join your team get a random nature.", 2, 15),
        AdventureDifficultyRestriction("setparty", "Set Party",
            "You can't reorder your party, and your starter always leads.", 2, 10),
        AdventureDifficultyRestriction("boss4pokemon", "Gym Benefits",
            "Gym Leaders use 4 Pokemon instead of 3.", 3, 20),
        AdventureDifficultyRestriction("minroll", "Diminished Power",
            "Your attacks always deal minimum-roll damage.", 3, 25),
        AdventureDifficultyRestriction("maxopproll", "Unleashed Power",
            "Opponents' attacks always deal maximum-roll damage.", 3, 25),
        AdventureDifficultyRestriction("risingdragon", "Rising Dragon",
            "Mega Rayquaza gains an extra health bar.", 3, 20),
        AdventureDifficultyRestriction("goldenage", "Golden Age",
            "A random Pokemon on each Trainer's team has an extra health bar.", 3, 20),
        AdventureDifficultyRestriction("dragonsascent", "Dragon's Ascent",
            "Mega Rayquaza gains its EX Passive on transforming: its stats can't be lowered, even by its own moves.", 4, 25),
        AdventureDifficultyRestriction("economycrash", "Economy Crash",
            "The shop can't be restocked, and its prices are 30% higher.", 4, 25),
        AdventureDifficultyRestriction("hazardousterrain", "Hazardous Terrain",
            "Every battle starts with 3 layers of Spikes on your side.", 4, 35),
        AdventureDifficultyRestriction("disableitems", "Stalled Items",
            "Your held items are disabled. Items that can't be removed, like Mega Stones, Z-Crystals and Ogerpon's masks, still work.", 4, 30)
    )

    /**
     * Both lists are built once and share RESTRICTIONS order. MENU_ROWS keeps only the token, name
     * and description and drops each entry's two trailing numbers.
     */
    val ALL_TOKENS = RESTRICTIONS.map { it.token }
    val MENU_ROWS = RESTRICTIONS.map { AdventureRestriction(it.token, it.name, it.description) }

    /**
     * A tier that no restriction carries gives an empty list. The tokens come back in RESTRICTIONS
     * order.
     */
    fun tokensOfTier(tier: Int) = RESTRICTIONS.filter { it.tier == tier }.map { it.token }
    /**
     * The rows come back in MENU_ROWS order, whatever order the tokens are in. Unknown tokens are
     * ignored, a repeated token still gives one row, and an empty collection gives an empty list.
     */
    fun menuRows(tokens: Collection<String>) = MENU_ROWS.filter { it.token in tokens }

    /** unlockedUpTo = highest cleared tier + 1, kept between STROLL and NO_MANS_JOURNEY. */
    fun unlockedTier(highestTierWon: Int) = (highestTierWon + 1).coerceIn(STROLL, NO_MANS_JOURNEY)

    /**
     * With no partner, the cap is just the player's own unlock. For example, ownWon = ABYSS (5)
     * gives 6, and ownWon = NO_MANS_JOURNEY gives 7, which is coerced down to 6.
     */
    fun packet(ownWon: Int, partnerWon: Int? = null): AdventureDifficultyPacket {
        // With a partner, the lower unlock wins. For example, ownWon = ORDEAL (4) unlocks 5 and
        // partnerWon = EXCURSION (1) unlocks 2, so the cap is 2 (EXPEDITION).
        val cap = if (partnerWon == null) unlockedTier(ownWon)
            else minOf(unlockedTier(ownWon), unlockedTier(partnerWon))
        // The won values are passed through raw, without the coercion the cap gets. Every packet
        // carries the same TIERS and RESTRICTIONS instances.
        return AdventureDifficultyPacket(
            unlockedTier = cap,
            ownHighestTierWon = ownWon,
            // -2 marks a run without a partner
            partnerHighestTierWon = partnerWon ?: -2,
            tiers = TIERS,
            restrictions = RESTRICTIONS
        )
    }
}
