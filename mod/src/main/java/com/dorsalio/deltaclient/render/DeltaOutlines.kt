/*
 * Features register Sources with a priority, and each registration rebuilds the candidate id array
 * through changed. Sources must also call changed themselves whenever their candidates change.
 * outlines and color first test the entity's id against that array, then walk the sources from
 * highest priority down. register and changed are synchronized, but the queries read sources and
 * ids without locking.
 */
package com.dorsalio.deltaclient.render

import it.unimi.dsi.fastutil.ints.IntArrayList
import net.minecraft.class_1297

/**
 * Central registry answering whether an entity should draw an outline, and in which colour.
 * Every feature that wants an outline registers a [Source]; entities whose id is not among any
 * source's candidates are rejected by a cheap membership test before any source is asked.
 */
object DeltaOutlines {

    /**
     * A feature's claim to the outline pass.
     */
    interface Source {

        /** Add the ids [outlines] could ever answer true for. Called whenever [changed] fires. */
        fun candidates(out: IntArrayList)

        /** Whether this entity should be outlined. */
        fun outlines(entity: class_1297): Boolean

        /** The outline colour, or null to let other sources choose. First non-null wins. */
        fun color(entity: class_1297): Int? = null
    }

    /**
     * sortedByDescending is stable, so sources with equal priority keep their registration order.
     */
    private class Registered(val priority: Int, val source: Source)

    /**
     * Each register replaces this with a new list instead of mutating it, so a query still
     * iterating the old list is unaffected.
     */
    private var sources: List<Registered> = emptyList()

    /** Whether any source currently has candidates. */
    @Volatile
    @JvmField
    var active: Boolean = false

    /** Union of every source's candidates. */
    @Volatile
    private var ids = IntArray(0)

    /**
     * A reused buffer, touched only inside the synchronized changed.
     */
    private val scratch = IntArrayList()

    /** Higher priority sources are asked first, so they win the colour. */
    @Synchronized
    fun register(priority: Int, source: Source) {
        // Registering priority 5 and then priority 10 gives the order [10, 5].
        sources = (sources + Registered(priority, source)).sortedByDescending { it.priority }
        changed()
    }

    /**
     * Re-derive the candidate set from all sources. Called whenever a source's candidates change.
     */
    @JvmStatic
    @Synchronized
    fun changed() {
        scratch.clear()
        for (registered in sources) registered.source.candidates(scratch)
        // Ids claimed by several sources appear more than once. The array is only used for
        // membership, so duplicates change nothing.
        ids = scratch.toIntArray()
        // True whenever any id is claimed, even if no source outlines that entity right now.
        active = ids.isNotEmpty()
    }

    private fun candidate(entity: class_1297): Boolean {
        val id = entity.method_5628()
        // A linear scan, so its cost grows with the total number of candidates.
        return ids.any { it == id }
    }

    /** Whether [entity] is a candidate and some source outlines it. */
    @JvmStatic
    fun outlines(entity: class_1297): Boolean = candidate(entity) && sources.any { it.source.outlines(entity) }

    /**
     * The first non-null colour from the sources in priority order, or null for a non-candidate or
     * when no source picks one.
     */
    @JvmStatic
    fun color(entity: class_1297): Int? {
        if (!candidate(entity)) return null
        // color does not check outlines, so a candidate can get a colour even when no source
        // outlines it.
        for (registered in sources) {
            val c = registered.source.color(entity)
            if (c != null) return c
        }
        return null
    }
}
