/*
 * Holds two optional values, a mimicked state and a horizontal arrival direction, writes them to
 * the saved tag, and sends them to clients in an update packet built from the same tag. Each
 * setter ignores an unchanged value and calls method_5431. When field_11863 is set and its
 * field_9236 is false, the setter also calls method_8413.
 */
package dev.delta.deltamod.blockentity

import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2487
import net.minecraft.class_2512
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_7225
import net.minecraft.class_7924

class ElevatorBlockEntity(
    pos: class_2338,
    state: class_2680,
) : class_2586(DeltaBlockEntities.ELEVATOR, pos, state) {
    /** Mimicked block state, or null when none is set. */
    var mimicState: class_2680? = null
        private set

    /** Horizontal arrival direction, or null when unset. */
    var arrivalDirection: class_2350? = null
        private set

    fun setMimic(state: class_2680?) {
        // Returning early on an equal value skips the method_5431 and method_8413 calls.
        if (mimicState == state) return
        mimicState = state
        method_5431()
        field_11863?.let { if (!it.field_9236) it.method_8413(method_11016(), method_11010(), method_11010(), 2) }
    }

    fun setArrivalDirection(direction: class_2350?) {
        // Any direction whose axis fails method_10179 becomes null, so passing one clears the
        // stored value.
        val horizontal = direction?.takeIf { it.method_10166().method_10179() }
        if (arrivalDirection == horizontal) return
        arrivalDirection = horizontal
        method_5431()
        field_11863?.let { if (!it.field_9236) it.method_8413(method_11016(), method_11010(), method_11010(), 2) }
    }

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        // Mimic is always written; with no mimic, the default state of class_2246.field_10124 is
        // stored in its place.
        tag.method_10566("Mimic", class_2512.method_10686(mimicState ?: class_2246.field_10124.method_9564()))
        arrivalDirection?.let { tag.method_10582("ArrivalDirection", it.method_15434()) }
    }

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        // A missing Mimic key, or a decoded state for which method_26215 holds, leaves mimicState
        // null.
        mimicState = if (tag.method_10545("Mimic")) {
            class_2512.method_10681(
                registries.method_46762(class_7924.field_41254),
                tag.method_10562("Mimic")
            ).takeIf { !it.method_26215() }
        } else null
        // Blank strings, names that method_10168 does not resolve, and directions that fail the
        // same axis test as the setter all read back as null.
        arrivalDirection = tag.method_10558("ArrivalDirection")
            .takeIf { it.isNotBlank() }
            ?.let { class_2350.method_10168(it) }
            ?.takeIf { it.method_10166().method_10179() }
    }

    /**
     * Reuses method_11007 on a fresh tag, so the update data carries the same keys as the saved
     * data.
     */
    override fun method_16887(registries: class_7225.class_7874): class_2487 =
        class_2487().also { method_11007(it, registries) }

    override fun method_38235(): class_2596<class_2602> =
        class_2622.method_38585(this)
}
