/*
 * Parses a pipe-separated `set` payload into typed fields and renders them as a tooltip. The
 * private constructor leaves `parse` as the only way to build one. Malformed level or spread
 * fields become null and their tooltip sections are skipped, so the rest of the set still parses.
 * `tooltipLines` emits sections in a fixed order: level, ability, nature, IVs, EVs, moves, items.
 * The spread header and value lines come from AdventureScreen.
 */
package com.dorsalio.deltaclient.gui.adventure

import net.minecraft.class_2561
import java.util.Locale

/**
 * A Pokémon "set".
 * Wire form: `set|level|ability|nature|IVs|EVs|move1,move2,...` where the IV/EV fields are six
 * comma-separated numbers. The moves are Cobblemon move ids, rendered via the
 * `cobblemon.move.<id>` lang keys.
 */
internal class AdventureSet private constructor(
    val level: Int?,
    val ability: String,
    val nature: String,
    val ivs: IntArray?,
    val evs: IntArray?,
    val moves: List<String>,
) {
    companion object {
        private const val PREFIX = "set"
        /**
         * This is a minimum: fields after the seventh are ignored.
         */
        private const val FIELDS = 7
        /**
         * This upper total is shown beside the actual IV sum in the spread header.
         */
        private const val IV_TOTAL_MAX = 186
        /**
         * This upper total is shown beside the actual EV sum in the spread header.
         */
        private const val EV_TOTAL_MAX = 510

        /** Parse a `set|...` doc body; null when it isn't one. */
        fun parse(payload: String): AdventureSet? {
            // `split` keeps empty fields, so "set||||||" yields seven parts and parses with a null
            // level and empty text fields.
            val parts = payload.split('|')
            // The prefix check is exact and untrimmed, so " set|..." or "SET|..." returns null.
            if (parts.size < FIELDS || parts[0] != PREFIX) return null
            return AdventureSet(
                level = parts[1].trim().toIntOrNull(),
                ability = parts[2].trim(),
                nature = parts[3].trim(),
                ivs = spread(parts[4]),
                evs = spread(parts[5]),
                moves = parts[6].split(',').map { it.trim() }.filter { it.isNotEmpty() },
            )
        }

        /** Six numbers, or null when the field is malformed. */
        private fun spread(csv: String): IntArray? {
            // Non-numeric entries are dropped before counting. For example, "31,31,,31,31,31"
            // leaves five numbers and returns null, and seven numbers also return null.
            val values = csv.split(',').mapNotNull { it.trim().toIntOrNull() }
            return if (values.size == 6) values.toIntArray() else null
        }

        /** Drops any `namespace:` prefix and capitalises the first letter ("modest" → "Modest"). */
        private fun natureName(id: String): String = id.substringAfter(':').replaceFirstChar { it.uppercase(Locale.ROOT) }

        /** Localised move name from the `cobblemon.move.<id>` lang key. */
        private fun moveName(id: String): String = class_2561.method_43471("cobblemon.move.$id").string
    }

    /**
     * The set as a multi-line hover panel: labels muted, values white. The item lines are
     * added only when [itemName]/[extraItemName] are not blank.
     */
    fun tooltipLines(itemName: String?, extraItemName: String? = null): List<class_2561> = buildList {
        // This colour is shared by every label, while values use white.
        val muted = 0x9AA3B2
        level?.let { add(class_2561.method_43470("Lv. $it").method_54663(0xFFFFFF)) }
        if (ability.isNotEmpty()) add(class_2561.method_43470("Ability: ").method_54663(muted).method_10852(class_2561.method_43470(ability).method_54663(0xFFFFFF)))
        if (nature.isNotEmpty()) add(class_2561.method_43470("Nature: ").method_54663(muted).method_10852(class_2561.method_43470(natureName(nature)).method_54663(0xFFFFFF)))
        // A null spread skips both its header and its value line.
        ivs?.let {
            add(AdventureScreen.spreadHeader("IVs", it.sum(), IV_TOTAL_MAX))
            add(AdventureScreen.spreadLine(it))
        }
        evs?.let {
            add(AdventureScreen.spreadHeader("EVs", it.sum(), EV_TOTAL_MAX))
            add(AdventureScreen.spreadLine(it))
        }
        if (moves.isNotEmpty()) {
            add(class_2561.method_43470("Moves:").method_54663(muted))
            // Moves are laid out two per line, joined by " - ", so four moves take two lines and a
            // fifth sits alone.
            moves.chunked(2).forEach { pair -> add(class_2561.method_43470(pair.joinToString(" - ") { moveName(it) }).method_54663(0xFFFFFF)) }
        }
        // Null or blank names, including whitespace-only ones, omit the item line.
        if (!itemName.isNullOrBlank()) add(class_2561.method_43470("Item: ").method_54663(muted).method_10852(class_2561.method_43470(itemName).method_54663(0xFFFFFF)))
        if (!extraItemName.isNullOrBlank()) add(class_2561.method_43470("Extra item: ").method_54663(muted).method_10852(class_2561.method_43470(extraItemName).method_54663(0xFFFFFF)))
    }
}
