/*
 * Exercises crystal blocks on a level and player held as fields: pointed crystals placed through
 * method_9605 with a placement context aimed at each position, raw crystal used on log and brick
 * variants, and waterlogged states. Each test calls StandInHost.start() before it touches
 * DeltaBlocks or DeltaItems, and the hit helper builds the context's hit result for any position.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blocks.CrystalTreeLogBlock.CrystalTreeLogVariant
import dev.delta.deltamod.blocks.DesertSandBricksBlock.DesertSandBricksVariant
import dev.delta.deltamod.items.DeltaItems
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1540
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3612
import net.minecraft.class_3965
import net.minecraft.class_5691
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CrystalTest {
    private val level = class_3218()
    private val player = class_1657("player")
    /**
     * Only pos varies between calls, and the hit vector and face are fixed.
     */
    private fun hit(pos: class_2338) = class_3965(class_243(0.5, 0.5, 0.5), class_2350.field_11036, pos, false)

    @Test
    fun `pointed crystals hang and thicken like dripstone, and a column that loses its ceiling falls`() {
        StandInHost.start()
        val crystal = DeltaBlocks.POINTED_CRYSTAL
        val top = class_2338(0, 70, 0)
        val tip = top.method_10074()
        // The block above top is set first so that placing top finds a ceiling to hang from.
        level.method_8501(top.method_10084(), class_2246.field_10340.method_9564())
        // top is placed before tip so the second placement sees a crystal above it, and the !!
        // fails the test if a placement is refused.
        listOf(top, tip).forEach { level.method_8501(it, crystal.method_9605(class_1750(level, player, class_1268.field_5808, class_1799.field_8037, hit(it)))!!) }
        assertEquals(class_2350.field_11033, level.method_8320(tip).method_11654(PointedCrystalBlock.TIP_DIRECTION))
        // In a two-block column, the upper crystal must read field_28066 and the lower one
        // field_28065.
        assertEquals(listOf(class_5691.field_28066, class_5691.field_28065), listOf(top, tip).map { level.method_8320(it).method_11654(PointedCrystalBlock.THICKNESS) })

        // Removing the ceiling is what must start the collapse, and two ticks are run so that both
        // blocks are handled.
        level.method_8501(top.method_10084(), class_2246.field_10124.method_9564())
        level.tickBlocks(2)
        assertTrue(level.method_8320(top).method_26215() && level.method_8320(tip).method_26215())
        // Both blocks must become falling entities, in order top then tip, and each must report
        // the position it fell from.
        assertEquals(listOf(top, tip), level.entities().filterIsInstance<class_1540>().map { it.method_6964() })
    }

    @Test
    fun `raw crystal steps a crystal tree log or desert sand bricks to the next variant, one crystal a step, up to the last`() {
        StandInHost.start()
        val log = class_2338(5, 64, 5)
        val bricks = class_2338(7, 64, 5)
        // There are five crystals and three uses on each of two blocks, and one crystal must be
        // left. So each block takes two steps to reach ALTERNATE_2, 5 − 2 − 2 = 1, and the third
        // use at the last variant consumes nothing.
        val crystals = class_1799(DeltaItems.RAW_CRYSTAL, 5)
        // The same stack object is held in the main hand and passed to each use, so its count
        // shows what was consumed.
        player.method_6122(class_1268.field_5808, crystals)
        mapOf(log to DeltaBlocks.CRYSTAL_TREE_LOG, bricks to DeltaBlocks.DESERT_SAND_BRICKS).forEach { (pos, block) ->
            level.method_8501(pos, block.method_9564())
            repeat(3) { level.method_8320(pos).method_55780(crystals, level, player, class_1268.field_5808, hit(pos)) }
        }
        assertEquals(CrystalTreeLogVariant.ALTERNATE_2, level.method_8320(log).method_11654(CrystalTreeLogBlock.CRYSTAL_TREE_LOG_VARIANT))
        assertEquals(DesertSandBricksVariant.ALTERNATE_2, level.method_8320(bricks).method_11654(DesertSandBricksBlock.DESERT_SAND_BRICKS_VARIANT))
        assertEquals(1, crystals.method_7947())
    }

    @Test
    fun `a waterlogged pointed crystal, glimmering crystal or crater spire holds water`() {
        StandInHost.start()
        for (block in listOf(DeltaBlocks.POINTED_CRYSTAL, DeltaBlocks.GLIMMERING_CRYSTAL, DeltaBlocks.CRATER_SPIRE)) {
            // All three blocks are set through PointedCrystalBlock.WATERLOGGED, so each must
            // declare that same property.
            val state = block.method_9564().method_11657(PointedCrystalBlock.WATERLOGGED, true)
            assertEquals(class_3612.field_15910, state.method_26227().method_15772(), "$block")
        }
    }
}
