package dev.delta.deltamod.blocks

import net.fabricmc.fabric.api.registry.OxidizableBlocksRegistry
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.class_3749
import net.minecraft.class_4970
import net.minecraft.class_5819
import net.minecraft.class_5955
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CopperTest {
    private val settings get() = class_4970.class_2251.method_9637()
    private val vanilla = class_3749(settings)

    @Test
    fun `a copper lantern oxidises one stage per random tick, keeps hanging, and waxing stops it`() {
        val stages = class_5955.class_5811.entries.map { WeatheringCopperLanternBlock(it, settings, vanilla) }
        val waxed = SimpleDeltaLanternBlock(settings, vanilla)
        stages.zipWithNext { a, b -> OxidizableBlocksRegistry.registerOxidizableBlockPair(a, b) }
        OxidizableBlocksRegistry.registerWaxableBlockPair(stages[0], waxed)
        val level = class_3218()
        val pos = class_2338(0, 64, 0)
        level.method_8501(pos, stages[0].method_9564().method_11657(class_3749.HANGING, true))

        level.method_8320(pos).method_26199(level, pos, class_5819.method_43049(1))
        val exposed = level.method_8320(pos)
        assertTrue(exposed.method_27852(stages[1]))
        assertTrue(exposed.method_11654(class_3749.HANGING))
        assertEquals(true, stages[1].getVanillaBlockState(exposed).method_11654(class_3749.HANGING), "vanilla clients see a hanging lantern")
        assertFalse(stages[3].method_9564().method_26229(), "the last stage has nowhere to go")
        assertFalse(OxidizableBlocksRegistry.waxedOf(stages[0])!!.method_9564().method_26229(), "waxed copper does not tick")
    }
}
