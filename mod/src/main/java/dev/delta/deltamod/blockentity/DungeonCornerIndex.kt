/*
 * Keeps one saved map per world from packed block positions to a room name and room set pair, so a
 * position can later be traced back to the room it was recorded under. record and remove edit the
 * map and mark the data as changed only when an entry really changes. candidates reads the same
 * map, filtering and sorting by squared distance. method_75 and load write and read one shared
 * "Corners" list of Pos, RoomName and RoomSet compounds, and get returns the level's single
 * instance, loading it from or creating it in the level's data storage.
 */
package dev.delta.deltamod.blockentity

import net.minecraft.class_18
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_3218
import net.minecraft.class_4284
import net.minecraft.class_7225

/**
 * World-level lookup from a room bounding-box corner to the room it belongs to.
 *
 * Corners are stored as packed block longs keyed to their room name and room set.
 */
class DungeonCornerIndex private constructor(
    private val corners: MutableMap<Long, CornerKey> = mutableMapOf(),
) : class_18() {

    /** Record (or overwrite) a corner. Blank room name or room set means "no room". */
    fun record(pos: class_2338, roomName: String, roomSet: String) {
        // Packing gives each block one long, so recording the same position again replaces its
        // entry instead of adding a second one.
        val key = pos.method_10063()
        val next = if (roomName.isBlank() || roomSet.isBlank()) null else CornerKey(roomName, roomSet)
        // Both remove and put return the previous value, so the data is marked changed only on a
        // real change. CornerKey is a data class, so recording an identical pair again compares
        // equal and does nothing. A blank name for a corner that was never stored also changes
        // nothing.
        val changed = if (next == null) corners.remove(key) != null else corners.put(key, next) != next
        if (changed) method_80()
    }

    /** Drop a corner. */
    fun remove(pos: class_2338) {
        if (corners.remove(pos.method_10063()) != null) method_80()
    }

    /**
     * Corners recorded for ([roomName], [roomSet]) within [radiusSqr] blocks of [origin],
     * nearest first.
     */
    fun candidates(origin: class_2338, roomName: String, roomSet: String, radiusSqr: Double): List<class_2338> =
        corners.asSequence()
            .filter { (_, key) -> key.roomName == roomName && key.roomSet == roomSet }
            .map { (packed, _) -> class_2338.method_10092(packed) }
            .filter { it.method_10262(origin) <= radiusSqr }
            .sortedBy { it.method_10262(origin) }
            .toList()

    override fun method_75(tag: class_2487, registries: class_7225.class_7874): class_2487 {
        val list = class_2499()
        // Every stored entry is written. record never stores blank names, so everything saved here
        // also passes the checks in load.
        for ((packed, key) in corners) {
            class_2487().apply {
                method_10544("Pos", packed)
                method_10582("RoomName", key.roomName)
                method_10582("RoomSet", key.roomSet)
            }.let(list::add)
        }
        tag.method_10566("Corners", list)
        return tag
    }

    /**
     * Structural equality from the data class is what record's change check relies on.
     */
    private data class CornerKey(val roomName: String, val roomSet: String)

    companion object {
        private const val DATA_NAME = "delta_dungeon_corners"

        /**
         * The first lambda builds an empty index for a world with no saved data. The second
         * rebuilds one from the saved tag and ignores the registries argument.
         */
        private val FACTORY = class_18.class_8645<DungeonCornerIndex>(
            { DungeonCornerIndex() },
            { tag, _ -> load(tag) },
            class_4284.field_45077,
        )

        fun get(level: class_3218): DungeonCornerIndex =
            level.method_17983().method_17924(FACTORY, DATA_NAME)

        private fun load(tag: class_2487): DungeonCornerIndex {
            val index = DungeonCornerIndex()
            // The type argument keeps only compound elements in the list. Entries that are not
            // compounds, or that lack a long Pos, are skipped one by one instead of failing the
            // whole load.
            val list = tag.method_10554("Corners", 10 /* Tag.TAG_COMPOUND */)
            for (element in list) {
                val entry = element as? class_2487 ?: continue
                if (!entry.method_10573("Pos", 4 /* Tag.TAG_LONG */)) continue
                val roomName = entry.method_10558("RoomName")
                val roomSet = entry.method_10558("RoomSet")
                // Applies the same blank-name rule as record, so loaded data never holds entries
                // that record would have refused.
                if (roomName.isBlank() || roomSet.isBlank()) continue
                index.corners[entry.method_10537("Pos")] = CornerKey(roomName, roomSet)
            }
            return index
        }
    }
}
