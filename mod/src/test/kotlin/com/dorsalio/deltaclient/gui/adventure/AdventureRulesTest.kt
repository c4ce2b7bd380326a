/*
 * Checks the adventure difficulty rules and the subjugate throw plan against small hand-built
 * inputs. The rules object is built once from three tiers and three restrictions. Each assertion
 * in the first test reads that object with a list of picked tokens and, where needed, a tier
 * limit. The second test builds two SubjugatePlan values directly and inspects their shake count,
 * timed sound cues and ball sink curve.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyTier
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AdventureRulesTest {
    /**
     * Builds a restriction whose token also fills its second field, with an empty third field and
     * the given tier and DP.
     */
    private fun r(token: String, tier: Int, dp: Int) = AdventureDifficultyRestriction(token, token, "", tier, dp)
    /**
     * Builds tier index with labels "t<index>" and "T<index>", a value of index times ten, the
     * given DP and prev count, and the all flag.
     */
    private fun t(index: Int, dp: Int, prev: Int, all: Boolean = false) =
        AdventureDifficultyTier(index, "t$index", "T$index", index * 10, dp, prev, all)

    /**
     * Tier 1 needs 10 DP, tier 2 needs 25 DP and prev 2, and tier 3 needs neither but sets the all
     * flag. Restrictions a and b are tier 1 with 10 and 15 DP, and c is tier 2 with 20 DP.
     */
    private val rules = AdventureDifficultyRules(
        listOf(t(3, 0, 0, all = true), t(2, 25, 2), t(1, 10, 0)),
        listOf(r("a", 1, 10), r("b", 1, 15), r("c", 2, 20)),
    )

    @Test
    fun `difficulty tiers need DP and lower-tier picks, and a dropped pick cascades`() {
        // The repeated "a" counts once and the unknown "zzz" adds nothing, which leaves 10 DP:
        // enough for tier 1 only.
        assertEquals(1, rules.rawTier(listOf("a", "a", "zzz")))
        // 30 DP but only one tier-1 pick: tier 2 is not reached.
        assertEquals(1, rules.rawTier(listOf("a", "c")))
        // 10 + 15 = 25 DP and two tier-1 picks meet tier 2.
        assertEquals(2, rules.rawTier(listOf("a", "b")))
        // With every restriction picked, tier 3 is reached.
        assertEquals(3, rules.rawTier(listOf("a", "b", "c")))
        // A repeated pick counts once in the shortfall too: still 15 DP and one tier-1 pick short.
        val short = rules.gateShortfall(2, listOf("a", "a"))!!
        assertEquals(15, short.dpMissing)
        assertEquals(listOf(1), short.picks.map { it.have })
        // The raw tier of 3 is held to the limit of 2, and capped reports that as true.
        assertEquals(2, rules.officialTier(listOf("a", "b", "c"), 2))
        assertTrue(rules.capped(listOf("a", "b", "c"), 2))
        // "c" (tier 2) is gated by the tier-1 picks: without "b" it can't stay.
        assertTrue(rules.selectable(rules.restriction("c")!!, listOf("a", "b"), 2))
        // "c" needs two tier-1 picks and only "a" is left, so it drops; the unknown "x" goes too.
        assertEquals(listOf("a"), rules.cascade(listOf("a", "c", "x"), 2))
        // With a limit of 1, the tier-2 "c" is not selectable even with both tier-1 picks.
        assertFalse(rules.selectable(rules.restriction("c")!!, listOf("a", "b"), 1))
        // unlockedTier maps 2 to 3, and 9 comes out as MAX_TIER.
        assertEquals(3, AdventureDifficultyRules.unlockedTier(2))
        assertEquals(AdventureDifficultyRules.MAX_TIER, AdventureDifficultyRules.unlockedTier(9))
    }

    @Test
    fun `a failed subjugate throw clamps its shakes and pops, a capture clicks and sinks`() {
        val fail = SubjugatePlan(false, 7, 2000)
        // The requested 7 shakes come out as 3.
        assertEquals(3, fail.shakes)
        // At popAt the break sound comes before the open sound.
        assertEquals(listOf("cobblemon:poke_ball.break", "cobblemon:poke_ball.open"), fail.cues.filter { it.atMs == fail.popAt }.map { it.sound })
        val catch = SubjugatePlan(true, 1, 4000)
        // A capture asked for 1 shake still gets 3.
        assertEquals(3, catch.shakes)
        // The ball stays level until the click and has sunk by the time it closes.
        assertEquals(0f, catch.ballSink(catch.clickAt - 1))
        assertTrue(catch.ballSink(catch.closeAt) > 0f)
        assertTrue(catch.cues.none { it.sound == "cobblemon:poke_ball.break" })
    }
}
