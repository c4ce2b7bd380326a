/*
 * Sets the blocks above and below a potent sulfur block in turn and reads its STATE after each
 * change, so the state must follow neighbour changes alone. Water above gives WET. The tagged
 * blocks below then give DORMANT or CONTINUOUS. Removing the water gives DRY even with the
 * continuous block still below.
 */
package dev.delta.deltamod.blocks

import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_3218
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PotentSulfurTest {
    @Test
    fun `the geyser state follows the water above and the block below`() {
        StandInHost.start()
        val level = class_3218()
        val pos = class_2338(0, 40, 0)
        val state = { level.method_8320(pos).method_11654(PotentSulfurBlock.STATE) }
        // The eruption tags are data-pack tags: the test fills them as a data pack would.
        PotentSulfurBlock.CAUSES_PERIODIC_GEYSER_ERUPTIONS.add(class_2246.field_10092)
        PotentSulfurBlock.CAUSES_CONTINUOUS_GEYSER_ERUPTIONS.add(class_2246.field_10540)
        level.method_8501(pos, CaveBlocks.POTENT_SULFUR.method_9564())

        level.method_8501(pos.method_10084(), class_2246.field_10382.method_9564())
        assertEquals(PotentSulfurState.WET, state())
        level.method_8501(pos.method_10074(), class_2246.field_10092.method_9564())
        assertEquals(PotentSulfurState.DORMANT, state())
        level.method_8501(pos.method_10074(), class_2246.field_10540.method_9564())
        assertEquals(PotentSulfurState.CONTINUOUS, state())
        level.method_8501(pos.method_10084(), class_2246.field_10124.method_9564())
        assertEquals(PotentSulfurState.DRY, state())
    }
}
