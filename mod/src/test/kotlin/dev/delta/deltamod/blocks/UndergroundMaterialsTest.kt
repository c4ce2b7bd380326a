/*
 * Checks the material catalog behind UndergroundMaterials: the registered ids, the older stannum
 * aliases, the vanilla fallback shown to plain clients, and the storage-block map. The second test
 * runs the class's static initialisation again against a temporary catalog, which must fail
 * because its format value is not the supported one.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoItem
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Files

class UndergroundMaterialsTest {
    private fun delta(path: String) = class_2960.method_60655("delta", path)

    @Test
    fun `each catalog entry registers its blocks and items, old ids resolve, and vanilla clients see the fallbacks`() {
        StandInHost.start()
        val blocks = class_7923.field_41175
        val items = class_7923.field_41178
        listOf("tin_ore", "deepslate_tin_ore", "tin_block", "raw_tin_block").forEach {
            assertSame(UndergroundMaterials.ALL_BLOCKS[it], blocks.method_10223(delta(it)), it)
        }
        // The keys must come out in this order, blocks first and then items, so ALL_ITEMS keeps
        // insertion order.
        assertEquals(listOf("tin_ore", "deepslate_tin_ore", "tin_block", "raw_tin_block", "raw_tin", "tin_ingot", "tin_nugget"), UndergroundMaterials.ALL_ITEMS.keys.toList())
        // The old stannum ids must resolve to the very objects registered under the tin ids.
        assertSame(items.method_10223(delta("raw_tin")), items.method_10223(delta("raw_stannum")))
        assertSame(items.method_10223(delta("tin_nugget")), items.method_10223(delta("stannum_nugget")))
        assertSame(blocks.method_10223(delta("tin_block")), blocks.method_10223(delta("stannum_block")))

        val rawBlock = items.method_10223(delta("raw_tin_block")) as DittoItem
        assertSame(items.method_10223(class_2960.method_60656("raw_iron_block")), rawBlock.getVanillaItem())
        // A stack of five must show as five of the fallback item, named with the catalog's display
        // name.
        val shown = rawBlock.getVanillaItemStack(class_1799(rawBlock as net.minecraft.class_1792, 5))
        assertEquals(5, shown.method_7947())
        assertEquals("Block of Raw Tin", shown.method_57824(class_9334.field_50239)!!.string)
        // STORAGE_BLOCKS maps the raw item to the block item that stores it.
        assertEquals(UndergroundMaterials.ALL_ITEMS["raw_tin_block"], UndergroundMaterials.STORAGE_BLOCKS[UndergroundMaterials.ALL_ITEMS["raw_tin"]])
    }

    @Test
    fun `a catalog of another format is refused`() {
        val catalog = Files.createTempFile("underground", ".json")
        Files.writeString(catalog, """{"format": 2, "materials": []}""")
        val own = UndergroundMaterials::class.java
        // Loads a fresh copy of UndergroundMaterials that finds this catalog in place of the shipped one.
        val loader = object : ClassLoader(own.classLoader) {
            override fun getResource(name: String) = if (name.endsWith("underground.json")) catalog.toUri().toURL() else super.getResource(name)
            // Only UndergroundMaterials is defined here from its own class bytes, so its static
            // initializer runs anew and resource lookups through its loader see the override
            // above. Every other class comes from the parent.
            override fun loadClass(name: String, resolve: Boolean): Class<*> = if (name != own.name) super.loadClass(name, resolve)
                else findLoadedClass(name) ?: own.getResourceAsStream("UndergroundMaterials.class")!!.readBytes().let { defineClass(name, it, 0, it.size) }
        }
        // Passing true runs the static initializer, and the catalog failure arrives wrapped as the
        // cause.
        val error = assertThrows<ExceptionInInitializerError> { Class.forName(own.name, true, loader) }
        assertEquals("Unsupported Grand Underground material catalog", error.cause?.message)
    }
}
