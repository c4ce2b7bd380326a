/*
 * Parses a pipe-separated set payload into level, ability, nature, IV and EV spreads and moves,
 * then renders them as tooltip lines. The constructor is private, so parse is the only way to
 * build an instance. It trims each field and turns malformed numbers into null instead of failing.
 * tooltipLines appends one line per present field in a fixed order. It hands the spread rows to
 * AdventureScreen's spreadHeader and spreadLine helpers.
 */
package com.dorsalio.deltaclient.gui.adventure

import net.minecraft.class_2561

/**
 * One parsed battle set: level, ability, nature, IVs, EVs and moves.
 * Any field may be absent or empty.
 */
class AdventureSet private constructor(
    /** Level; null when absent or not a number. */
    val level: Int?,
    /** Ability id; may be empty. */
    val ability: String,
    /** Nature id, possibly namespaced; may be empty. */
    val nature: String,
    /** 6 IVs, or null unless the field holds exactly six numbers. */
    val ivs: IntArray?,
    /** 6 EVs, or null unless the field holds exactly six numbers. */
    val evs: IntArray?,
    /** Move ids, blanks dropped. */
    val moves: List<String>,
) {
    companion object {
        /** Leading tag of a set payload. */
        private const val PREFIX = "set"

        /**
         * This is the minimum field count: the tag plus level, ability, nature, IVs, EVs and
         * moves. Any extra trailing fields are ignored.
         */
        private const val FIELDS = 7
        /**
         * These are the totals passed to spreadHeader next to each spread's sum; for example, six
         * IVs of 31 sum to 186.
         */
        private const val IV_TOTAL_MAX = 186
        private const val EV_TOTAL_MAX = 510

        /** Parses the wire payload; too few fields or not beginning with "set" -> null. */
        fun parse(payload: String): AdventureSet? {
            // Kotlin's split keeps empty fields, so "set||||||" yields seven fields, all blank
            // after the tag.
            val f = payload.split('|')
            if (f.size < FIELDS || f[0] != PREFIX) return null
            return AdventureSet(
                level = f[1].trim().toIntOrNull(),
                ability = f[2].trim(),
                nature = f[3].trim(),
                ivs = spread(f[4]),
                evs = spread(f[5]),
                moves = f[6].split(',').map { it.trim() }.filter { it.isNotEmpty() },
            )
        }

        private fun spread(csv: String): IntArray? {
            // Non-numeric entries are dropped before counting, so "31,31,x,31,31,31,31" still
            // yields six values, while only five numbers yields null.
            val v = csv.split(',').mapNotNull { it.trim().toIntOrNull() }
            return if (v.size == 6) v.toIntArray() else null
        }

        /** Capitalized nature name for display ("naughty" -> "Naughty"). */
        private fun natureName(nature: String): String {
            // substringAfter returns the whole string when there is no colon, so both
            // "cobblemon:naughty" and "naughty" become "naughty".
            val bare = nature.substringAfter(':')
            return bare.replaceFirstChar { it.uppercase() }
        }

        /** Display name for a bare move key, via the cobblemon.move localization. */
        private fun moveName(move: String): String =
            class_2561.method_43471("cobblemon.move.$move").string
    }

    /**
     * Set details as tooltip lines: Lv (if present), ability, nature, IVs, EVs,
     * moves, then the held item (named by the caller via its display name).
     */
    fun tooltipLines(itemName: String?): List<class_2561> {
        val dim = 0x9AA3B2
        val out = ArrayList<class_2561>()
        // A level of zero is still shown; only a missing or non-numeric level is skipped.
        level?.let { out.add(class_2561.method_43470("Lv. $it").method_54663(0xFFFFFF)) }
        if (ability.isNotEmpty()) {
            out.add(
                class_2561.method_43470("Ability: ").method_54663(dim).method_10852(
                    class_2561.method_43470(ability).method_54663(0xFFFFFF)
                )
            )
        }
        if (nature.isNotEmpty()) {
            out.add(
                class_2561.method_43470("Nature: ").method_54663(dim).method_10852(
                    class_2561.method_43470(natureName(nature)).method_54663(0xFFFFFF)
                )
            )
        }
        // The header and the row are added together, so a spread never shows without its total.
        ivs?.let {
            out.add(AdventureScreen.spreadHeader("IVs", it.sum(), IV_TOTAL_MAX))
            out.add(AdventureScreen.spreadLine(it))
        }
        evs?.let {
            out.add(AdventureScreen.spreadHeader("EVs", it.sum(), EV_TOTAL_MAX))
            out.add(AdventureScreen.spreadLine(it))
        }
        // An odd count leaves the last move alone on its own line; for example, three moves give
        // two lines.
        if (moves.isNotEmpty()) {
            out.add(class_2561.method_43470("Moves:").method_54663(dim))
            // Two moves per line keeps the tooltip compact.
            moves.chunked(2).forEach { pair ->
                out.add(class_2561.method_43470(pair.joinToString(" - ") { moveName(it) }).method_54663(0xFFFFFF))
            }
        }
        // The item line appears only for a non-blank name, so null, empty or whitespace-only names
        // are left out.
        if (!itemName.isNullOrBlank()) {
            out.add(
                class_2561.method_43470("Item: ").method_54663(dim).method_10852(
                    class_2561.method_43470(itemName).method_54663(0xFFFFFF)
                )
            )
        }
        return out
    }
}
