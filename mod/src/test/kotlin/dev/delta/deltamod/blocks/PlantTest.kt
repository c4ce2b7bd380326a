/*
 * Drives plant growth by calling method_9652 directly as the bone meal step and then inspecting
 * the resulting block states. The seed test grows one column with and without head room. The
 * sapling test grows two saplings 16 blocks apart. The moss test registers a recording feature
 * under the id that the moss block looks up and checks where it is placed.
 */
package dev.delta.deltamod.blocks

import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2370
import net.minecraft.class_2378
import net.minecraft.class_2756
import net.minecraft.class_2794
import net.minecraft.class_2960
import net.minecraft.class_2975
import net.minecraft.class_3031
import net.minecraft.class_3218
import net.minecraft.class_5819
import net.minecraft.class_7924
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlantTest {
    private val level = class_3218()

    @Test
    fun `bone meal grows a poisonous seed to two blocks, only with head room, into a vilelet`() {
        StandInHost.start()
        val seed = DeltaBlocks.POISONOUS_SEED
        val pos = class_2338(0, 64, 0)
        val above = pos.method_10084()
        // A supporting block goes under the seed before the seed itself is placed.
        level.method_8501(pos.method_10074(), class_2246.field_10362.method_9564())
        level.method_8501(pos, seed.method_9564())
        // Each call passes the state currently at the position, so later calls see what earlier
        // ones grew.
        val boneMeal = { at: class_2338 -> seed.method_9652(level, level.field_9229, at, level.method_8320(at)) }

        boneMeal(pos)
        level.method_8501(above, class_2246.field_10340.method_9564())
        // With stone above, this call must not grow the seed, so AGE stays at the 1 left by the
        // first call.
        boneMeal(pos)
        assertEquals(1, level.method_8320(pos).method_11654(PoisonousSeedCropBlock.AGE), "no head room, no second block")
        level.method_8501(above, class_2246.field_10124.method_9564())
        // With the space cleared, two more calls leave the upper half at AGE 3 and HALF
        // field_12609.
        repeat(2) { boneMeal(pos) }
        assertEquals(3, level.method_8320(above).method_11654(PoisonousSeedCropBlock.AGE))
        assertEquals(class_2756.field_12609, level.method_8320(above).method_11654(PoisonousSeedCropBlock.HALF))

        // Bone meal on the upper half turns both halves into VILELET, with field_12607 below and
        // field_12609 above.
        boneMeal(above)
        assertEquals(listOf(class_2756.field_12607, class_2756.field_12609), listOf(pos, above).map {
            assertTrue(level.method_8320(it).method_27852(DeltaBlocks.VILELET))
            level.method_8320(it).method_11654(PoisonousSeedCropBlock.HALF)
        })
    }

    @Test
    fun `bone meal grows a poplar or a pale oak sapling into its tree from the shipped features`() {
        StandInHost.start()
        listOf(Triple(DeltaBlocks.POPLAR_SAPLING, DeltaBlocks.POPLAR_LOG, DeltaBlocks.YELLOW_POPLAR_LEAVES),
            Triple(DeltaBlocks.PALE_OAK_SAPLING, DeltaBlocks.PALE_OAK_LOG, DeltaBlocks.PALE_OAK_LEAVES)).forEachIndexed { i, (sapling, log, leaves) ->
            val pos = class_2338(i * 16, 64, 0)
            level.method_8501(pos.method_10074(), class_2246.field_10219.method_9564())
            level.method_8501(pos, sapling.method_9564())
            sapling.method_9652(level, level.field_9229, pos, sapling.method_9564())
            // The trunk must fill the six blocks from y+0 to y+5, and leaves must sit at offset
            // (1, 6, 0).
            assertTrue((0..5).all { level.method_8320(pos.method_10086(it)).method_27852(log) })
            assertTrue(level.method_8320(pos.method_10069(1, 6, 0)).method_27852(leaves))
        }
    }

    @Test
    fun `bone meal on pale moss with air above places the pale moss patch there`() {
        StandInHost.start()
        val moss = DeltaBlocks.PALE_MOSS_BLOCK
        val pos = class_2338(0, 64, 0)
        val placed = mutableListOf<class_2338>()
        // A fresh feature registry holds only the recorder below, so every placement it sees comes
        // from the moss block.
        val features = class_2370<class_2975<*, *>>(null)
        class_2378.method_10230(features, class_2960.method_60655("delta", "pale_moss_patch_bonemeal"), object : class_2975<Any, class_3031<*>>() {
            // Only records the position it is asked to place at, and returns the result of that
            // add.
            override fun method_12862(level: class_3218, generator: class_2794, random: class_5819, pos: class_2338) = placed.add(pos)
        })
        // The registry is added to the level under field_41239, where the moss block's lookup must
        // find it.
        level.method_30349().add(class_7924.field_41239, features)
        level.method_8501(pos, moss.method_9564())

        // method_9651 must be true with air above and false once stone fills that space.
        assertTrue(moss.method_9651(level, pos, moss.method_9564()))
        moss.method_9652(level, level.field_9229, pos, moss.method_9564())
        assertEquals(listOf(pos.method_10084()), placed)
        level.method_8501(pos.method_10084(), class_2246.field_10340.method_9564())
        assertFalse(moss.method_9651(level, pos, moss.method_9564()))
    }
}
