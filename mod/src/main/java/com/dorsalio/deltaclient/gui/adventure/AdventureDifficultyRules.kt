/*
 * Derives which difficulty tier a set of picked restriction tokens reaches, from a tier table and
 * a restriction table supplied at construction. The constructor builds a token index, a DP total
 * and the distinct restriction tiers, which every later query reads. The reaches method checks one
 * tier, and rawTier walks the sorted tiers upward with it. Gate checks, cascade pruning and
 * shortfall reports all rerun rawTier on only the picks below a restriction's tier. Nothing is
 * mutated after construction, so calls may come in any order.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyTier

/**
 * Adventure difficulty math over the tiers and restrictions tables.
 *
 * There is no stored tier. The tier a picked set reaches is derived from the
 * tiers table: a tier is reached when the summed DP of the picks meets its
 * dpRequired, plus previousTierPicks picks of the tier directly below — or,
 * with requiresAll, every restriction.
 */
class AdventureDifficultyRules(tiers: List<AdventureDifficultyTier>, restrictions: List<AdventureDifficultyRestriction>) {
    /**
     * Sorted by index ascending; rawTier and gateShortfall rely on this order to stop at the first
     * tier not reached.
     */
    val tiers: List<AdventureDifficultyTier>
    val restrictions: List<AdventureDifficultyRestriction>

    /**
     * Keyed by token; with duplicate tokens the later restriction replaces the earlier one, and
     * insertion order is kept.
     */
    private val byToken: Map<String, AdventureDifficultyRestriction>
    /**
     * Sums every restriction in the list, including duplicate tokens, so it can exceed dpOf of all
     * distinct tokens.
     */
    val totalDp: Int
    /** Ascending distinct restriction tiers. */
    val restrictionTiers: List<Int>

    constructor(packet: AdventureDifficultyPacket) : this(packet.tiers, packet.restrictions)

    init {
        // Sorting a copy leaves the caller's list in its original order.
        val ts = ArrayList(tiers)
        ts.sortBy { it.index }
        this.tiers = ts
        this.restrictions = restrictions

        val map = LinkedHashMap<String, AdventureDifficultyRestriction>()
        for (restriction in restrictions) {
            map[restriction.token] = restriction
        }
        byToken = map

        var dp = 0
        for (restriction in restrictions) {
            dp += restriction.dp
        }
        totalDp = dp

        // Deduped through a set and then sorted, so restriction tiers 3, 1, 3, 2 give [1, 2, 3].
        val distinct = HashSet<Int>()
        for (restriction in restrictions) {
            distinct.add(restriction.tier)
        }
        val contiguous = ArrayList(distinct)
        contiguous.sort()
        restrictionTiers = contiguous
    }

    /**
     * Returns null for a token not in the restrictions table.
     */
    fun restriction(token: String): AdventureDifficultyRestriction? {
        return byToken[token]
    }

    /**
     * Linear scan; when several tiers share an index, the first in sorted order wins.
     */
    fun tier(index: Int): AdventureDifficultyTier? {
        for (tier in tiers) {
            if (tier.index == index) {
                return tier
            }
        }
        return null
    }

    /** Summed DP of the deduped set; unknown tokens count as 0. */
    fun dpOf(picks: Collection<String>): Int {
        var dp = 0
        // Deduping first means a token picked twice adds its DP once.
        val seen = HashSet(picks)
        for (token in seen) {
            dp += byToken[token]?.dp ?: 0
        }
        return dp
    }

    /** What the climb line reads for a tier: its threshold (or the total DP for the all-tier). */
    fun line(tier: AdventureDifficultyTier): Int {
        return if (tier.requiresAll) totalDp else tier.dpRequired
    }

    /**
     * Whether the deduped picks reach a single tier. A tier is reached only
     * when DP AND every stacked requirement are met; the all-tier instead
     * needs every restriction picked (and there must really be restrictions —
     * an empty dataset reaches nothing).
     */
    fun reaches(tier: AdventureDifficultyTier, picks: Collection<String>): Boolean {
        // Resolving to restriction objects drops unknown tokens and repeated picks, so neither
        // adds DP or counts toward previousTierPicks.
        val known = HashSet<AdventureDifficultyRestriction>()
        for (token in picks) {
            val restriction = byToken[token]
            if (restriction != null) {
                known.add(restriction)
            }
        }
        if (tier.requiresAll) {
            // Compared against the distinct token count, so picking every known token once
            // satisfies the all-tier whatever its dpRequired.
            return restrictions.isNotEmpty() && known.size == byToken.size
        }
        var dp = 0
        for (restriction in known) {
            dp += restriction.dp
        }
        // For example, with dpRequired 25 and picks worth 10 and 12, the sum of 22 fails here
        // before any pick count is checked.
        if (dp < tier.dpRequired) {
            return false
        }
        // Only picks whose tier is exactly index minus 1 count; picks from two or more tiers below
        // add DP but not to this count.
        if (tier.previousTierPicks > 0) {
            val prior = tier.index - 1
            var priorCount = 0
            for (restriction in known) {
                if (restriction.tier == prior) {
                    priorCount++
                }
            }
            if (priorCount < tier.previousTierPicks) {
                return false
            }
        }
        return true
    }

    /** The raw tier a picked set reaches (0 if it meets no threshold). No cap applied. */
    fun rawTier(picks: Collection<String>): Int {
        // Example: tier 1 needs 10 DP and tier 2 needs 25 DP plus two tier-1 picks; 30 DP holding
        // one tier-1 pick reaches tier 1, fails tier 2 and returns 1.
        var reached = 0
        for (tier in tiers) {
            if (tier.index <= 0) {
                continue  // Tiers at index 0 or below are not reached by picks.
            }
            if (reaches(tier, picks)) {
                reached = tier.index
            } else {
                break  // Stop at the first tier not reached.
            }
        }
        return reached
    }

    /** True when the lower-tier picks reach the given restriction tier (Tier 1 always passes). */
    fun gateMet(restrictionTier: Int, picks: Collection<String>): Boolean {
        // Restriction tiers 1 and below, including 0 and negatives, never need prior picks.
        if (restrictionTier <= FIRST_RESTRICTION_TIER) {
            return true
        }
        // Only picks below the restriction's tier count, so a restriction of tier 3 is gated by
        // whether tier 1 and 2 picks alone reach tier 3.
        return rawTier(lowerPicks(restrictionTier, picks)) >= restrictionTier
    }

    /**
     * Whether a single restriction may join {@code picks}: its tier must be
     * within {@code unlocked} and the picks of strictly lower tiers must
     * already reach its tier.
     */
    fun selectable(r: AdventureDifficultyRestriction, picks: Collection<String>, unlocked: Int): Boolean {
        // The restriction does not need to be in picks, and lowerPicks ignores its own tier, so
        // the same call checks both a new pick and one already held.
        return r.tier <= unlocked && gateMet(r.tier, picks)
    }

    /**
     * Cascade-prune picks that can no longer be justified. Iterates tiers
     * bottom-up, dropping any pick that is no longer {@link #selectable},
     * until stable — so removing a pick another one depended on also drops
     * the picks it carried.
     */
    fun cascade(picks: Collection<String>, unlocked: Int): List<String> {
        // Unknown tokens are dropped up front, so the result holds only tokens from the table, in
        // first-seen order.
        val kept = LinkedHashSet<String>()
        for (token in picks) {
            if (byToken.containsKey(token)) {
                kept.add(token)  // dedupe + drop unknown tokens
            }
        }
        // Removing a lower-tier pick can break the gate of a higher one already checked, so passes
        // repeat until one removes nothing.
        var changed = true
        while (changed) {
            changed = false
            // Each tier's tokens are collected before any removal, so kept is never changed while
            // it is being iterated.
            for (tier in restrictionTiers) {
                val atTier = ArrayList<String>()
                for (token in kept) {
                    val restriction = byToken[token]
                    if (restriction != null && restriction.tier == tier) {
                        atTier.add(token)
                    }
                }
                for (token in atTier) {
                    // getValue cannot throw here because every token in kept was checked against
                    // byToken above.
                    if (!selectable(byToken.getValue(token), kept, unlocked)) {
                        kept.remove(token)
                        changed = true
                    }
                }
            }
        }
        return ArrayList(kept)
    }

    /** The reached tier, capped at the unlocked tier (never below 0). */
    fun officialTier(picks: Collection<String>, unlocked: Int): Int {
        // With raw tier 4 and unlocked 2 the result is 2; a negative unlocked value gives 0.
        return minOf(rawTier(picks), maxOf(0, unlocked))
    }

    /** True when the picked set reaches a tier above what's unlocked. */
    fun capped(picks: Collection<String>, unlocked: Int): Boolean {
        // Unlike officialTier, a negative unlocked value is not clamped, so any raw tier of 0 or
        // more counts as capped.
        return rawTier(picks) > unlocked
    }

    /** Score bonus of the tier with the given index, in percent (0 if there is no such tier). */
    fun scoreBonusPercent(tier: Int): Int {
        // Looked up with tier(), so duplicate indexes resolve to the first tier in sorted order.
        val t = this.tier(tier)
        return if (t == null) 0 else t.scoreBonusPercent
    }


    /**
     * What the lower-tier picks lack to meet the gate of {@code restrictionTier}:
     * the highest DP threshold of the tiers up to it, the DP the lower picks
     * have, the missing picks from the tier below each such tier, and whether
     * an all-restriction tier lies in range. Null when the gate is already met.
     */
    fun gateShortfall(restrictionTier: Int, picks: Collection<String>): GateShortfall? {
        if (gateMet(restrictionTier, picks)) {
            return null
        }
        // These are the same lower picks that gateMet judged, turned into restrictions so their DP
        // and tiers can be summed.
        val below = LinkedHashSet<AdventureDifficultyRestriction>()
        for (token in lowerPicks(restrictionTier, picks)) {
            val restriction = byToken[token]
            if (restriction != null) {
                below.add(restriction)
            }
        }

        var dpNeeded = 0
        var needsAll = false
        val sameTier = ArrayList<PickShortfall>()
        for (tier in tiers) {
            // The range includes the tier equal to restrictionTier, because gateMet demands that
            // the lower picks reach that tier too.
            if (tier.index <= 0 || tier.index > restrictionTier) {
                continue
            }
            // An all-tier only sets the flag; its dpRequired and previousTierPicks are not added
            // to the report.
            if (tier.requiresAll) {
                needsAll = true
                continue
            }
            // Thresholds are not summed; the highest one up to this tier is the DP target.
            dpNeeded = maxOf(dpNeeded, tier.dpRequired)
            if (tier.previousTierPicks > 0) {
                val lowerTier = tier.index - 1
                var have = 0
                for (restriction in below) {
                    if (restriction.tier == lowerTier) {
                        have++
                    }
                }
                // One entry per tier still short, so tiers 2 and 3 short of their tier 1 and tier
                // 2 picks give two entries.
                if (have < tier.previousTierPicks) {
                    sameTier.add(PickShortfall(lowerTier, tier.previousTierPicks, have))
                }
            }
        }
        // Repeated tokens in picks are counted once here, as in reaches, which also dedupes.
        var dpHave = 0
        for (restriction in below) {
            dpHave += restriction.dp
        }
        return GateShortfall(dpNeeded, dpHave, sameTier, needsAll)
    }

    /** "Tier 1-2" for the set beneath a restriction of the given tier (Tier 1 alone if it sits on the floor). */
    fun lowerTiersLabel(restrictionTier: Int): String {
        // Example: restrictionTier 4 gives "Tier 1-3", while 2 or lower gives "Tier 1".
        val top = restrictionTier - 1
        return if (top <= FIRST_RESTRICTION_TIER) "Tier $FIRST_RESTRICTION_TIER" else "Tier $FIRST_RESTRICTION_TIER-$top"
    }

    /** The picks belonging to strictly lower tiers than {@code restrictionTier}. */
    private fun lowerPicks(restrictionTier: Int, picks: Collection<String>): List<String> {
        val below = ArrayList<String>()
        for (token in picks) {
            val restriction = byToken[token]
            // Unknown tokens get the largest tier so they are never treated as lower picks.
            val tier = if (restriction == null) Int.MAX_VALUE else restriction.tier
            if (tier < restrictionTier) {
                below.add(token)
            }
        }
        return below
    }

    /** How far a tier's gate is out of reach. */
    class GateShortfall(val dpNeeded: Int, val dpHave: Int, val picks: List<PickShortfall>, val needsAll: Boolean) {
        /** DP still missing (zero when DP already covers it). */
        val dpMissing: Int
            get() = maxOf(0, dpNeeded - dpHave)
    }

    /**
     * One row of a GateShortfall: how many picks a gate needs from one tier and how many the lower
     * picks already have.
     */
    class PickShortfall {
        /** The tier these picks must come from. */
        val tier: Int
        /**
         * The tier's previousTierPicks requirement.
         */
        val need: Int
        /**
         * Always below need, since only shortfalls are recorded.
         */
        val have: Int

        constructor(tier: Int, need: Int, have: Int) {
            this.tier = tier
            this.need = need
            this.have = have
        }
    }

    companion object {
        /** The lowest restriction tier; gates at or below it always pass. */
        const val FIRST_RESTRICTION_TIER: Int = 1

        /** The highest tier. */
        const val MAX_TIER: Int = 6

        /** The tier unlocked by the highest tier won: the one above it, clamped to 0..MAX_TIER. */
        fun unlockedTier(highestTierWon: Int): Int {
            // A highest win of 2 unlocks 3, a win of 6 stays at 6, and -5 becomes 0.
            return (highestTierWon + 1).coerceIn(0, MAX_TIER)
        }
    }
}
