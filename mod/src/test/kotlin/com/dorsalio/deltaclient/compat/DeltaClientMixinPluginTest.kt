/*
 * Asks the mixin config plugin which mixins apply under different sets of loaded mods. The plugin
 * is built the way Mixin builds it, from the class named in deltaclient.mixins.json.
 * shouldApplyMixin is then called with one fixed target and each mixin's full class name. withMods
 * registers mods with the loader for a single check. The expected lists show mod presence gating
 * the optional mixins and version strings gating the sodium, bobby and vivecraft ones.
 */
package com.dorsalio.deltaclient.compat

import com.google.gson.JsonParser
import net.fabricmc.loader.impl.FabricLoaderImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin

class DeltaClientMixinPluginTest {
    private val loader = FabricLoaderImpl.INSTANCE

    /** The plugin named in the mixin config, made the way Mixin makes it. */
    private val plugin = javaClass.getResourceAsStream("/deltaclient.mixins.json")!!.reader().use {
        val name = JsonParser.parseReader(it).asJsonObject["plugin"].asString
        Class.forName(name).getDeclaredConstructor().newInstance() as IMixinConfigPlugin
    }

    private fun applies(vararg mixins: String) =
        mixins.map { plugin.shouldApplyMixin("target", "com.dorsalio.deltaclient.mixin.$it") }

    private fun withMods(vararg mods: Pair<String, String>, check: () -> Unit) {
        mods.forEach { (id, version) -> loader.addMod(id, version) }
        // Removal runs in finally, so a failed assertion does not leave mods registered for the
        // next check.
        try { check() } finally { mods.forEach { loader.removeMod(it.first) } }
    }

    private val optional = arrayOf(
        "journeymap.ClientAPIMixin", "XaeroMinimapSessionMixin", "xaero.RadarRendererMixin",
        "xaero.GuiMapMixin", "jade.JadeExcavationOverlayMixin", "grandunderground.IrisCaveUniformsMixin",
        "grandunderground.SodiumCaveLightingViewMixin", "sodium.SodiumOptionsGuiMixin", "bobby.BobbyFakeChunkManagerMixin",
        "vivecraft.VivecraftGuiHandlerMixin", "iris.IrisPortalAccessor",
    )

    @Test
    fun `optional-mod mixins apply only with their mod loaded, all others always`() {
        assertEquals(List(optional.size) { false }, applies(*optional))
        assertEquals(listOf(true), applies("PortalOptionsDistanceMixin"))
        // xaerobetterpvp alone turns on the minimap session and radar mixins in the expected list.
        withMods("journeymap" to "6.0", "xaerobetterpvp" to "25.0", "jade" to "15.0", "iris" to "1.8.0",
            "sodium" to "0.6.0", "bobby" to "5.2.4+mc1.21", "vivecraft" to "1.21.1-1.3.15") {
            // The world map mixin needs xaeroworldmap; the Iris portal mixins need the exact Iris and Sodium pair.
            assertEquals(listOf(true, true, true, false, true, true, true, true, true, true, false), applies(*optional))
        }
    }

    @Test
    fun `sodium, bobby and vivecraft mixins follow their version rules`() {
        val gated = arrayOf("sodium.SodiumOptionsGuiMixin", "bobby.BobbyFakeChunkManagerMixin", "vivecraft.VivecraftGuiHandlerMixin")
        withMods("sodium" to "0.6.9+mc1.21.1", "bobby" to "5.2.4+mc1.21", "vivecraft" to "1.21.1-1.3.20+fabric") {
            assertEquals(listOf(true, true, true), applies(*gated))
        }
        // Compared with the versions accepted here and in the first test: sodium 0.60.0 fails even
        // though it starts with 0.6, bobby must be 5.2.4 with +mc1.21, and vivecraft 1.3.14 falls
        // below the accepted 1.3.15. Later in the list, sodium 0.5.11, bobby 5.2.5 and vivecraft
        // 1.4.15 fail as well.
        withMods("sodium" to "0.60.0", "bobby" to "5.2.4", "vivecraft" to "1.21.1-1.3.14") {
            assertEquals(listOf(false, false, false), applies(*gated))
        }
        withMods("sodium" to "0.5.11", "bobby" to "5.2.5+mc1.21", "vivecraft" to "1.21.1-1.4.15") {
            assertEquals(listOf(false, false, false), applies(*gated))
        }
    }
}
