/*
 * Converts between a comma-separated row description and a fixed seven-slot tier state, and maps
 * tier indices to display names and colours. `flags` splits the description into an ordered,
 * de-duplicated token set. `parse` reads the first `t:` token one character per tier, and `flag`
 * writes the same layout back, so states survive a round trip. `capable` and `perBorderAmount`
 * inspect restriction rows for the capability token. The tier lookups clamp their index into
 * 0..NETHERITE, so a `best` of -1 resolves to copper rather than throwing.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureRestriction

/**
 * Reads and writes the Adventure List **tiered-borders** state.
 *
 * The state is carried in a row description as `t:` followed by one digit per tier
 * (0 = not yet earned, 1 = unclaimed, 2 = claimed). Rows advertise support through the
 * `cap:listtiers` token. There are seven tiers:
 * copper → iron → golden → amethyst → emerald → diamond → netherite.
 */
internal object AdventureListBorders {

    // ── Tier ladder ─────────────────────────────────────────────────────────────────────────────

    /** Number of border tiers: copper → netherite. */
    const val COUNT = 7

    /** The top (netherite) tier index. */
    const val NETHERITE = COUNT - 1

    /** Display names, indexed by tier (0 = copper … [NETHERITE] = top). */
    val NAMES = arrayOf("Copper", "Iron", "Golden", "Amethyst", "Emerald", "Diamond", "Netherite")

    /** Lowercase tier tokens. */
    val TOKENS = arrayOf("copper", "iron", "golden", "amethyst", "emerald", "diamond", "netherite")

    /** Border colour per tier (0xRRGGBB). */
    val COLORS = intArrayOf(
        0xD9825B, // copper
        0xC9D1DA, // iron
        0xFFC94A, // golden
        0xB07CF0, // amethyst
        0x29C98C, // emerald
        0x8FF3FF, // diamond
        0x4A4046,  // netherite
    )

    /** Text colour used for the netherite tier (0xRRGGBB). */
    const val NETHERITE_ENCHANT = 0xA070FF

    /** Inner accent colour for the netherite tier (0xRRGGBB). */
    const val NETHERITE_INNER = 0xD6CBE6

    // ── Wire format ─────────────────────────────────────────────────────────────────────────────

    /** Row token that advertises tiered borders to the client. */
    const val TIERS_CAPABILITY = "cap:listtiers"

    /** Row-description flag prefix carrying the per-tier states. */
    const val TIERS_FLAG_PREFIX = "t:"

    // ── State ───────────────────────────────────────────────────────────────────────────────────

    /** One tier's standing, encoded on the wire as 0/1/2. */
    enum class State {
        /** Never reached. */
        UNEARNED,

        /** Earned, but not yet claimed. */
        UNCLAIMED,

        /** Earned and claimed. */
        CLAIMED,
    }

    /** A parsed border state. */
    class Borders(rawStates: List<State>) {
        /**
         * Pads or truncates to exactly COUNT entries: missing tiers become UNEARNED and extras are
         * dropped. For example, [CLAIMED, UNCLAIMED] becomes C,U,E,E,E,E,E, giving best 1,
         * unclaimedCount 1 and highestUnclaimed 1.
         */
        val states: List<State> = List(COUNT) { rawStates.getOrElse(it) { State.UNEARNED } }

        /** The highest earned tier, or -1 when none have been earned. */
        val best: Int = states.indexOfLast { it != State.UNEARNED }

        /**
         * Fixed at construction because `states` is immutable.
         */
        val unclaimedCount: Int = states.count { it == State.UNCLAIMED }

        /**
         * Re-evaluated on each read, but always agrees with the fixed unclaimedCount.
         */
        val claimable: Boolean get() = unclaimedCount > 0

        /**
         * Is -1 when no tier is unclaimed, so callers indexing with it must check it or go through
         * the clamping helpers.
         */
        val highestUnclaimed: Int = states.indexOfLast { it == State.UNCLAIMED }
    }

    /** Tokenise a row description — comma-separated, stray whitespace ignored. */
    fun flags(description: String): Set<String> =
        description.split(',').mapNotNullTo(LinkedHashSet()) { it.trim().ifEmpty { null } }

    /** The state from a prepared flag set, or `null` when there is no `t:` tier-state field at all. */
    fun parse(flags: Set<String>): Borders? {
        // Only the first `t:` token counts; with a set from `flags`, that is the first one in the
        // description. A missing field returns null, which is distinct from an all-UNEARNED state.
        val field = flags.firstOrNull { it.startsWith(TIERS_FLAG_PREFIX) } ?: return null
        // An empty body such as "t:" still parses, with every tier UNEARNED.
        val body = field.substring(TIERS_FLAG_PREFIX.length)
        // Any character other than '1' or '2', or a position past the body's end, reads as
        // UNEARNED, and characters beyond the seventh are ignored. For example, "t:12" gives
        // UNCLAIMED, CLAIMED, then five UNEARNED.
        return Borders(List(COUNT) { i ->
            when (body.getOrNull(i)) {
                '1' -> State.UNCLAIMED
                '2' -> State.CLAIMED
                else -> State.UNEARNED
            }
        })
    }

    /**
     * Returns null when the description has no `t:` token.
     */
    fun parse(description: String): Borders? = parse(flags(description))

    /** Serialise states back to the 0/1/2 wire field. */
    fun flag(states: List<State>): String =
        TIERS_FLAG_PREFIX + String(CharArray(COUNT) { i ->
            when (states.getOrElse(i) { State.UNEARNED }) {
                // The `when` is exhaustive over State, so adding a state needs a digit here and a
                // matching case in `parse`.
                State.UNEARNED -> '0'
                // Output is always COUNT digits; for example, [UNCLAIMED] serialises as
                // "t:1000000".
                State.UNCLAIMED -> '1'
                State.CLAIMED -> '2'
            }
        })

    /** Whether the rows advertise the tiered-border contract. */
    fun capable(rows: List<AdventureRestriction>): Boolean = rows.any { it.token == TIERS_CAPABILITY }

    /** Amount per border, as advertised in the `cap:listtiers` row's name; null when missing or negative. */
    fun perBorderAmount(rows: List<AdventureRestriction>): Long? = rows
        .firstOrNull { it.token == TIERS_CAPABILITY }
        ?.name
        ?.trim()
        ?.replace(",", "")
        ?.toLongOrNull()
        ?.takeIf { it >= 0L }

    // ── Tier helpers ────────────────────────────────────────────────────────────────────────────

    fun name(index: Int): String = NAMES[index.coerceIn(0, NETHERITE)]

    /**
     * Clamping means out-of-range indices, including -1, get the copper or netherite colour
     * instead of failing.
     */
    fun color(index: Int): Int = COLORS[index.coerceIn(0, NETHERITE)]

    /** Text colour for a tier; netherite uses [NETHERITE_ENCHANT] instead of its border colour. */
    fun textColor(index: Int): Int =
        if (index.coerceIn(0, NETHERITE) == NETHERITE) NETHERITE_ENCHANT else color(index)
}
