/*
 * Starts the host, then reads the game registries and the Fabric registries to check what the
 * mod's entrypoints registered. This covers blocks and items under their ids, the creative tab's
 * contents, stripping, chisel groups, flammability, compost chances and fuel times. It also checks
 * how the brittle ice block cracks when a mob steps on it.
 */
package dev.delta.deltamod

import dev.delta.deltamod.blocks.BrittleIceBlock
import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.ChiselGroups
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.items.CaveItems
import dev.delta.deltamod.items.DeltaItems
import net.fabricmc.fabric.api.registry.CompostingChanceRegistry
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry
import net.fabricmc.fabric.api.registry.FuelRegistry
import net.fabricmc.fabric.api.registry.StrippableBlockRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1309
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DeltaBootstrapTest {
    private fun id(namespace: String, path: String) = class_2960.method_60655(namespace, path)

    @Test
    fun `the main entrypoint registers every block and item, the aliases, the creative tab, stripping and chisel groups`() {
        StandInHost.start()
        val blocks = class_7923.field_41175
        val items = class_7923.field_41178
        // Reflects over every field of DeltaBlocks whose type is a block and reads it from the
        // object, so a newly added block field is checked without being listed here.
        val declared = DeltaBlocks::class.java.declaredFields.filter { class_2248::class.java.isAssignableFrom(it.type) }
            .map { it.isAccessible = true; it.get(DeltaBlocks) as class_2248 }
        // Requiring more than 400 blocks keeps an empty reflection result from passing the forEach
        // below with nothing checked.
        assertTrue(declared.size > 400, "${declared.size} blocks")
        (declared + CaveBlocks.ALL).forEach { assertNotNull(blocks.method_10221(it), "$it is registered") }
        // Both the delta-mod and the delta namespaces resolve, and ultra_conduit names
        // ULTRA_CONDUIT_PLATFORM, which is how the aliases are checked.
        assertSame(DeltaBlocks.CRYSTAL_BRICKS, blocks.method_10223(id("delta-mod", "crystal_bricks")))
        assertSame(DeltaBlocks.ULTRA_CONDUIT_PLATFORM, blocks.method_10223(id("delta", "ultra_conduit")))
        (DeltaItems.ALL + CaveItems.ALL).forEach { assertEquals("delta", items.method_10221(it)?.method_12836(), "$it") }
        assertSame(DeltaItems.SMALL_BAG, items.method_10223(id("delta", "small_poke_bag")))

        val tab = class_7923.field_44687.method_10223(id("delta", "delta"))!!
        val listed = tab.method_45414().map { it.method_7909() }
        assertTrue(listed.containsAll(DeltaItems.ALL + CaveItems.ALL))
        // The item from the tab's method_7747 must be FOREST_TREE_SPROUT.
        assertSame(DeltaItems.FOREST_TREE_SPROUT, tab.method_7747().method_7909())

        assertSame(DeltaBlocks.STRIPPED_FOREST_LOG, StrippableBlockRegistry.getStripped(DeltaBlocks.MOSSY_FOREST_LOG))
        assertEquals(listOf(DeltaBlocks.CRYSTAL_BRICKS, DeltaBlocks.CHISELED_CRYSTAL_BRICKS), ChiselGroups.variantsFor(DeltaBlocks.CHISELED_CRYSTAL_BRICKS))
    }

    @Test
    fun `the inits register flammability, compost chances and fuel times as they list them`() {
        StandInHost.start()
        val fire = FlammableBlockRegistry.getDefaultInstance()
        // Each Entry holds the two numbers the inits list for that block. CRIMSON_SHELF has no
        // entry at all.
        assertEquals(FlammableBlockRegistry.Entry(5, 5), fire.get(DeltaBlocks.STRIPPED_POPLAR_WOOD))
        assertEquals(FlammableBlockRegistry.Entry(5, 20), fire.get(DeltaBlocks.PALE_OAK_FENCE_GATE))
        assertEquals(FlammableBlockRegistry.Entry(30, 60), fire.get(DeltaBlocks.BLACK_WOOL_STAIRS))
        assertEquals(FlammableBlockRegistry.Entry(60, 100), fire.get(DeltaBlocks.VILELET))
        assertEquals(FlammableBlockRegistry.Entry(5, 100), fire.get(DeltaBlocks.PALE_HANGING_MOSS))
        assertEquals(FlammableBlockRegistry.Entry(30, 20), fire.get(DeltaBlocks.OAK_SHELF))
        assertNull(fire.get(DeltaBlocks.CRIMSON_SHELF))
        // Compost chances are floats, and fuel times below are integers.
        assertEquals(0.3f, CompostingChanceRegistry.INSTANCE.get(DeltaItems.PALE_MOSS_CARPET))
        assertEquals(0.65f, CompostingChanceRegistry.INSTANCE.get(DeltaItems.PALE_MOSS_BLOCK))
        assertEquals(300, FuelRegistry.INSTANCE.get(DeltaItems.POPLAR_SHELF))
        assertEquals(50, FuelRegistry.INSTANCE.get(DeltaItems.BLACK_CUSHION))
    }

    @Test
    fun `brittle ice cracks once per tick window under a mob, and a cracked-through block breaks and cracks its neighbours`() {
        StandInHost.start()
        val level = class_3218()
        val ice = CaveBlocks.BRITTLE_ICE
        val pos = class_2338(0, 64, 0)
        val mob = class_1309("mob")
        level.method_8501(pos, ice.method_9564())

        // Both steps fall in the same level time, so only the first raises AGE, to 1.
        ice.method_9591(level, pos, level.method_8320(pos), mob)
        ice.method_9591(level, pos, level.method_8320(pos), mob)
        assertEquals(1, level.method_8320(pos).method_11654(BrittleIceBlock.AGE), "the second step falls in the 24-tick window")

        // next is 10 blocks from pos, so nothing done at pos reaches it.
        val next = class_2338(10, 64, 0)
        val east = next.method_10093(class_2350.field_11034)
        // A block already at AGE 3 cracks through on one step. It turns to air, its east neighbour
        // goes to AGE 1, and the neighbour gets a tick scheduled 24 past the level's method_8510
        // value.
        level.method_8501(next, ice.method_9564().method_11657(BrittleIceBlock.AGE, 3))
        level.method_8501(east, ice.method_9564())
        ice.method_9591(level, next, level.method_8320(next), mob)
        assertTrue(level.method_8320(next).method_26215())
        assertEquals(1, level.method_8320(east).method_11654(BrittleIceBlock.AGE))
        assertEquals(level.method_8510() + 24, level.scheduledTick(east, ice))
    }
}
