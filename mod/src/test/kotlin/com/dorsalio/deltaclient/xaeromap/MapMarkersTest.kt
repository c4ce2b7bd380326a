/*
 * Exercises the client side of the map features with xaerominimap registered. Packets delivered to
 * the host fill the swarm marker, pasture and portrait states. A click in the minimap settings
 * screen sends the portrait toggle, and the letterbox or an active battle hides the minimap. The
 * second test follows a radar portrait from a plain fill, through a HUD frame that fills
 * PokemonPortraitCache, to a drawn mini portrait. It then checks that registering a new model for
 * the species yields a different cache entry.
 */
package com.dorsalio.deltaclient.xaeromap

import com.dorsalio.deltaclient.battle.TestBattle
import com.dorsalio.deltaclient.compat.MinimapVisibility
import com.dorsalio.deltaclient.perf.PerfFlags
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.network.map.PastureMapEntityPacket
import com.dorsalio.deltaclient.network.map.SetMapPortraitsPacket
import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import com.dorsalio.deltaclient.network.tutorial.SpawnTourLetterboxPacket
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.Bone
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_4587
import net.minecraft.class_4588
import xaero.common.gui.GuiMinimapSettings
import xaero.hud.minimap.element.render.MinimapElementRenderInfo
import xaero.hud.minimap.element.render.MinimapElementRenderLocation
import java.util.UUID

class MapMarkersTest {
    private val host = run {
        FabricLoaderImpl.INSTANCE.addMod("xaerominimap", "24.0.0")
        StandInHost.start()
    }

    @Test
    fun `markers, pastures and portrait settings fill their states, the toggle is sent, the minimap hides`() {
        val marker = UUID.randomUUID()
        // With true, the marker under this id is stored for the current dimension. The same id
        // with false removes it, whatever the other fields hold.
        host.deliver(SwarmMapMarkerPacket(marker, true, 10.0, -4.0, 24f, false))
        val dimension = host.client().field_1687.method_27983()
        assertEquals(listOf(10.0), SwarmMapMarkers.markersFor(dimension).map { it.x })
        host.deliver(SwarmMapMarkerPacket(marker, false, 0.0, 0.0, 0f, false))
        assertTrue(SwarmMapMarkers.markersFor(dimension).isEmpty())

        val pastured = UUID.randomUUID()
        host.deliver(PastureMapEntityPacket(pastured, true))
        assertTrue(PastureMapState.shouldHide(pastured))

        // Portraits arrive as (false, true). The click is expected to send (true, true), so the
        // button flips only the first value.
        host.deliver(MapPortraitsPacket(false, true))
        host.client().method_1507(GuiMinimapSettings())
        val screen = host.client().field_1755
        // Clicks 100 left of the centre and 5 below a row at min(height / 6 + 192, height - 22).
        // For a height of 240, that is min(232, 218) = 218, so y = 223.
        host.click(screen.field_22789 / 2 - 100.0, Math.min(screen.field_22790 / 6 + 192, screen.field_22790 - 22) + 5.0)
        assertEquals(SetMapPortraitsPacket(true, true), host.sent().last())
        host.client().method_1507(null)

        assertFalse(MinimapVisibility.shouldHideMinimap())
        host.deliver(SpawnTourLetterboxPacket(true))
        assertTrue(MinimapVisibility.shouldHideMinimap())
        host.deliver(SpawnTourLetterboxPacket(false))
        // After the letterbox is turned off, TestBattle must still leave the minimap hidden.
        // CobblemonClient.battle is cleared afterwards.
        TestBattle(host)
        assertTrue(MinimapVisibility.shouldHideMinimap())
        CobblemonClient.battle = null
    }

    @Test
    fun `a radar Pokemon gets its species-and-aspects portrait after a HUD frame, a new model gets a new one`() {
        // Points field_1697 at a new temporary directory before any portrait is made.
        host.client().field_1697 = java.nio.file.Files.createTempDirectory("portraits").toFile()
        PerfFlags.RADAR_PORTRAIT_SINGLE_DRAW.enabled = false
        val species = Species("Bulbasaur").also { PokemonSpecies.register(it) }
        val id = species.resourceIdentifier
        // A bone whose render draws nothing is enough for the poser registered below.
        val part = object : Bone {
            override fun render(context: RenderContext, stack: class_4587, buffer: class_4588, packedLight: Int, packedOverlay: Int, color: Int) {}
        }
        VaryingModelRepository.registerPoser(id, PosableModel(part), id)
        val pokemon = Pokemon(UUID.randomUUID(), class_2561.method_43470("Bulbasaur"), 5, 5).also { it.species = species; it.aspects = setOf("shiny") }
        val entity = PokemonEntity(host.client().field_1687, pokemon)
        val info = MinimapElementRenderInfo(null, class_243.field_1353, MinimapElementRenderLocation.IN_MINIMAP)
        // Each call draws onto a new class_332, asserts that render returned true, and returns the
        // draws recorded on it.
        fun draw() = class_332().also { assertTrue(PokemonRadarPortraits.render(entity, 1f, 0.0, 0.0, info, it)) }.draws()

        // Before any HUD frame the cache has no portrait for these species and aspects, so render
        // only fills.
        assertEquals(listOf("fill"), draw().map { it.kind })
        host.renderHud()
        val portraits = PokemonPortraitCache.portraitFor(id, setOf("shiny"))!!
        assertNotNull(host.client().field_1764.method_4619(portraits.full))
        // The mini portrait's string must appear as text among the draws.
        assertTrue(draw().any { it.text == portraits.mini.toString() })

        // A second PosableModel for the same id counts as a new model: the draw falls back to a
        // fill until the next HUD frame, and after that frame the cache entry differs.
        VaryingModelRepository.registerPoser(id, PosableModel(part), id)
        assertEquals(listOf("fill"), draw().map { it.kind })
        host.renderHud()
        assertNotEquals(portraits, PokemonPortraitCache.portraitFor(id, setOf("shiny")))

        // With portraits disabled, render returns false. reset() then restores the settings for
        // other tests.
        MapPortraitSettings.portraitsEnabled = false
        assertFalse(PokemonRadarPortraits.render(entity, 1f, 0.0, 0.0, info, class_332()))
        MapPortraitSettings.reset()
    }
}
