/*
 * The states of a potent sulfur block: DRY without water above; WET in water; DORMANT waiting for
 * its next eruption over a periodic-eruption block; ERUPTING during one; CONTINUOUS over a
 * continuous-eruption block.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_3542

enum class PotentSulfurState : class_3542 {
    DRY, WET, DORMANT, ERUPTING, CONTINUOUS;

    override fun method_15434(): String = name.lowercase()

    override fun toString(): String = method_15434()
}
