/*
 * Groups catalog entries so that blocks from the same material family share one slot. The family()
 * method resolves an id to its block and tries each Family in declaration order by tag, suffix or
 * the carpet name set. If none of those match, it falls back to rules for the soil, wood and logs.
 * group() uses it to build slots in order of first appearance, and cycleStep and variantAt pick
 * which member a slot shows at a given moment.
 */
package com.dorsalio.deltaclient.gui.daycare

import net.minecraft.class_156
import net.minecraft.class_1767
import net.minecraft.class_2248
import net.minecraft.class_2960
import net.minecraft.class_3481
import net.minecraft.class_6862
import net.minecraft.class_7923

/**
 * Habitat catalog readability: ids naming the same material family (every
 * leaf variant, every log, every wool color…) collapse into one slot that
 * cycles through its members once a second — instead of flooding the catalog
 * with wall-to-wall identical icons. Classification goes through the block
 * tags, with an id-suffix fallback.
 */
object HabitatBlockSlots {

    /**
     * firstOrNull takes the first family that matches, so declaration order decides ties; BRANCHES
     * is tested before LEAVES.
     */
    private enum class Family(
        val tag: class_6862<class_2248>? = null,
        vararg val suffixes: String,
    ) {
        BRANCHES(suffixes = arrayOf("branch", "branches")),
        // Matched only by the name fallback in family(), not by tag or suffix.
        LOGS(),
        STRIPPED_LOGS(),
        WOOD(),
        STRIPPED_WOOD(),
        LEAVES(class_3481.field_15503, "leaves"),
        PLANKS(class_3481.field_15471, "planks"),
        WOOL(class_3481.field_15481, "wool"),
        /**
         * With no suffixes, carpets match only through the tag or the dyedCarpets names.
         */
        WOOL_CARPETS(class_3481.field_15479),
        GRASS_BLOCKS(suffixes = arrayOf("grass_block")),
        DIRT(suffixes = arrayOf("dirt")),
    }

    /**
     * Names such as "red_carpet", built from the dye colours; these count only in the minecraft
     * namespace.
     */
    private val dyedCarpets = class_1767.entries.map {
        "${it.method_15434()}_carpet"
    }.toSet()

    /** Modded soil that is grouped with dirt. */
    private val stardustSoil = class_2960.method_60655("delta", "stardust_soil")

    /** The family an item id belongs to, or null when it stands alone. */
    private fun family(itemId: String): Family? {
        // An id that does not parse gets no family and therefore keeps a slot of its own.
        val id = class_2960.method_12829(itemId) ?: return null
        // Null when no block is registered under the id; the tag tests then fail and only the name
        // rules can match.
        val state = class_7923.field_41175.method_17966(id).orElse(null)?.method_9564()
        return Family.entries.firstOrNull { fam ->
            (fam.tag?.let { state?.method_26164(it) } == true) ||
                fam.suffixes.any { id.method_12832().hasSuffix(it) } ||
                (fam == Family.WOOL_CARPETS && id.method_12836() == "minecraft" &&
                    id.method_12832() in dyedCarpets)
        } ?: when {
            // This is checked only after every Family test has failed.
            id == stardustSoil -> Family.DIRT
            else -> {
                // For example, "stripped_oak_log" becomes path "oak_log" with stripped true, which
                // gives STRIPPED_LOGS, while "crimson_hyphae" gives WOOD.
                val path = id.method_12832().removePrefix("stripped_")
                val stripped = path != id.method_12832()
                // Nether stems are logs without the "log" suffix.
                val netherStem = id.method_12836() == "minecraft" &&
                    (path == "crimson_stem" || path == "warped_stem")
                when {
                    path.hasSuffix("wood") || path.hasSuffix("hyphae") ->
                        if (stripped) Family.STRIPPED_WOOD else Family.WOOD
                    path.hasSuffix("log") ||
                        state?.method_26164(class_3481.field_15475) == true ||
                        netherStem ->
                        if (stripped) Family.STRIPPED_LOGS else Family.LOGS
                    else -> null
                }
            }
        }
    }

    /**
     * Requires either an exact match or an underscore boundary: "coarse_dirt" matches "dirt", but
     * "dirt_path" does not.
     */
    private fun String.hasSuffix(suffix: String) = this == suffix || endsWith("_$suffix")

    /**
     * Collapses same-family entries into single slots, each placed where its
     * family first appears; entries without a family keep a slot of their own.
     * The mapper returns the id the family decision is based on.
     */
    fun <T> group(entries: List<T>, itemId: (T) -> String): List<List<T>> {
        val out = mutableListOf<List<T>>()
        // Each family's list is already inside out, so adding to it here grows the slot in place.
        val open = mutableMapOf<Family, MutableList<T>>()
        for (entry in entries) {
            val fam = family(itemId(entry))
            if (fam == null) {
                out += listOf(entry)
                continue
            }
            // The first member creates the list and adds it to out at that position; later members
            // only append. For example, [oak_log, stone, birch_log] gives [[oak_log, birch_log],
            // [stone]].
            open.getOrPut(fam) { mutableListOf<T>().also(out::add) } += entry
        }
        return out
    }

    /** The slot's current cycle step — one member per second, shared by items and tooltips. */
    fun cycleStep(): Long = class_156.method_658() / 1000

    /**
     * floorMod keeps the index within 0 to size - 1 even for a negative step; with step 7 and
     * three members it picks index 1. The slot must be non-empty, because floorMod by zero throws,
     * and group() never produces empty slots.
     */
    fun <T> variantAt(slot: List<T>, step: Long): T =
        slot[Math.floorMod(step, slot.size.toLong()).toInt()]
}
