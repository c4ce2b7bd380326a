/*
 * Checks that the options on DeltaSodiumOptions' page read and write DeltaClientConfig. option
 * looks an option up by its display name, and apply sets, applies and saves it in that order.
 * Writing an empty deltaclient.json before the host starts gives default settings. After each
 * change the test reads DeltaClientConfig.data and PerfFlags, and once reads the saved file.
 */
package com.dorsalio.deltaclient.compat.sodium

import com.dorsalio.deltaclient.DeltaClientConfig
import com.dorsalio.deltaclient.perf.PerfFlags
import net.caffeinemc.mods.sodium.client.gui.options.OptionImpl
import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DeltaSodiumOptionsTest {
    @Suppress("UNCHECKED_CAST")
    private fun <T> option(name: String): OptionImpl<DeltaClientConfig.Data, T> =
        DeltaSodiumOptions.page().groups.flatMap { it.options }.single { it.name.string == name } as OptionImpl<DeltaClientConfig.Data, T>

    /** Sets the option and applies it, then saves, as Sodium's screen does on Apply. */
    private fun <T> OptionImpl<DeltaClientConfig.Data, T>.apply(value: T) {
        setValue(value)
        applyChanges()
        storage.save()
    }

    @Test
    fun `the Delta page's options read and write DeltaClientConfig`() {
        val file = FabricLoader.getInstance().configDir.resolve("deltaclient.json").toFile()
        file.parentFile.mkdirs()
        file.writeText("{}")
        StandInHost.start()
        val data = DeltaClientConfig.data
        val general = option<Boolean>("Rendering Optimizations")
        assertTrue(general.value)
        general.apply(false)
        // Only departures from the defaults are stored, and the gpu_ and lod_ families stay as they were.
        assertEquals(false, data.perfFlags["shared_clock_cosmetics"])
        assertFalse(PerfFlags.SHARED_CLOCK_COSMETICS.enabled)
        assertTrue(PerfFlags.GPU_ARMOR.enabled)
        assertFalse(general.value)
        val saved = file.readText()
        // Both JSON spacings are accepted, since only the stored value is checked.
        assertTrue("\"shared_clock_cosmetics\": false" in saved || "\"shared_clock_cosmetics\":false" in saved, saved)
        general.apply(true)
        // Going back to the default removes the key instead of storing true.
        assertFalse("shared_clock_cosmetics" in data.perfFlags)

        val extras = option<Boolean>("Hide Extras on Far Players")
        assertFalse(extras.value)
        extras.apply(true)
        // Flags whose PerfFlags entry is not implemented are left out of the expected map.
        assertEquals(mapOf("lod_bedrock_armor" to true, "lod_capes" to true, "lod_held_items" to true).filterKeys { id ->
            PerfFlags.all.single { it.id == id }.implemented
        }, data.perfFlags.filterKeys { it.startsWith("lod_") })

        option<PerfFlags.CrowdOverride>("Crowd Mode").apply(PerfFlags.CrowdOverride.ON)
        assertEquals(PerfFlags.CrowdOverride.ON, PerfFlags.crowdOverride)
        assertEquals("ON", data.crowdMode)

        val gpu = option<Boolean>("GPU Acceleration")
        gpu.apply(false)
        assertEquals("cpu", data.pokemonRenderPath)
        assertTrue(data.pokemonRenderPathChosen)
        assertFalse(gpu.value)
        // GPU_ARMOR is switched off directly, so that turning GPU Acceleration on can be seen to
        // switch it back on and reset the render path to auto.
        PerfFlags.GPU_ARMOR.enabled = false
        gpu.apply(true)
        assertEquals("auto", data.pokemonRenderPath)
        assertTrue(PerfFlags.GPU_ARMOR.enabled)
        assertTrue(gpu.value)
    }
}
