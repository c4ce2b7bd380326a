/*
 * Checks that copper lanterns, chains and bars advance one oxidation stage on a single
 * method_26199 call and that the end of the chain and waxed forms stay put. StandInHost.start()
 * runs first so that DeltaBlocks and the waxing registry can be used. Each case places a state
 * with method_8501, calls method_26199 with a seeded random, and reads back the block at the same
 * position.
 */
package dev.delta.deltamod.blocks

import net.fabricmc.fabric.api.registry.OxidizableBlocksRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.class_3749
import net.minecraft.class_5819
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CopperTest {
    @Test
    fun `copper lanterns, chains and bars oxidise one stage per random tick, and waxing stops it`() {
        StandInHost.start()
        val level = class_3218()
        val pos = class_2338(0, 64, 0)
        // Seed 1 makes the outcome repeatable, and the assertions expect the stage change on the
        // first call.
        val random = class_5819.method_43049(1)
        with(DeltaBlocks) {
            // HANGING is set to true so the checks below can show that the property survives both
            // the stage change and the vanilla mapping.
            level.method_8501(pos, COPPER_LANTERN.method_9564().method_11657(class_3749.HANGING, true))
            level.method_8320(pos).method_26199(level, pos, random)
            assertTrue(level.method_8320(pos).method_27852(EXPOSED_COPPER_LANTERN))
            assertTrue(level.method_8320(pos).method_11654(class_3749.HANGING))
            assertEquals(true, EXPOSED_COPPER_LANTERN.getVanillaBlockState(level.method_8320(pos)).method_11654(class_3749.HANGING), "vanilla clients see a hanging lantern")

            // Each pair is a starting block and the one stage it must reach after a single call,
            // which covers chains and bars at two different stages.
            listOf(EXPOSED_COPPER_CHAIN to WEATHERED_COPPER_CHAIN, WEATHERED_COPPER_BARS to OXIDIZED_COPPER_BARS).forEach { (from, to) ->
                level.method_8501(pos, from.method_9564())
                level.method_8320(pos).method_26199(level, pos, random)
                assertSame(to, level.method_8320(pos).method_26204())
            }
            assertFalse(OXIDIZED_COPPER_LANTERN.method_9564().method_26229(), "the last stage has nowhere to go")
            assertSame(WAXED_WEATHERED_COPPER_CHAIN, OxidizableBlocksRegistry.waxedOf(WEATHERED_COPPER_CHAIN))
            // waxedOf returns a nullable block, so the !! makes the test fail at once if the
            // lantern has no waxed form.
            assertFalse(OxidizableBlocksRegistry.waxedOf(COPPER_LANTERN)!!.method_9564().method_26229(), "waxed copper does not tick")
        }
    }
}
