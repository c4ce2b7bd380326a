/*
 * Draws small animated Pokémon portraits and keeps one FloatingState for each species-and-aspect
 * pair across frames. Call beginFrame once per rendered frame to measure the game ticks that have
 * passed, then call draw for each portrait. resetClock makes the next beginFrame report zero
 * elapsed time.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import net.minecraft.class_2960
import net.minecraft.class_332
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.ceil
import kotlin.math.floor

internal class FusionPokemonPortraits {
    private data class TimedPortrait(
        val state: FloatingState = FloatingState(),
        var frame: Long = -1L,
    )

    /**
     * Keyed by the raw speciesId and the aspect set, so ["a","b"] and ["b","a","a"] share one
     * state; nothing here ever removes an entry.
     */
    private val portraits = HashMap<Pair<String, Set<String>>, TimedPortrait>()
    private var frame = 0L
    private var elapsedTicks = 0F
    private var lastFrameNanos: Long? = null

    fun resetClock() {
        lastFrameNanos = null
    }

    /**
     * The first call, or the first call after resetClock, gives 0; otherwise 75 ms since the last
     * call gives 1.5 ticks, and 400 ms gives 8, which is held to 5.
     */
    fun beginFrame() {
        val now = System.nanoTime()
        // Elapsed time in 50 ms game ticks, capped at 5 ticks
        elapsedTicks = lastFrameNanos
            ?.let { ((now - it).coerceAtLeast(0L) / 50_000_000.0).toFloat().coerceAtMost(5F) }
            ?: 0F
        lastFrameNanos = now
        frame++
    }

    fun draw(
        g: class_332,
        speciesId: String,
        aspects: List<String>,
        x: Int,
        y: Int,
        size: Int,
        originX: Float,
        originY: Float,
        scale: Float,
    ) {
        if (speciesId.isBlank()) return
        // A speciesId containing a colon is parsed as a full identifier, otherwise it gets the
        // Cobblemon namespace; a failed parse or an unknown species draws nothing.
        val id: class_2960 = (if (':' in speciesId) class_2960.method_12829(speciesId)
        else cobblemonResource(speciesId)) ?: return
        val species = PokemonSpecies.getByIdentifier(id) ?: return
        val appearance = aspects.toSet()
        val portrait = portraits.getOrPut(speciesId to appearance) { TimedPortrait() }
        // Only the first draw of a key in a frame passes the frame's elapsed ticks; later draws of
        // the same key in that frame pass 0.
        val delta = if (portrait.frame == frame) 0F else elapsedTicks
        portrait.frame = frame
        // The bounds are inset one unit from each edge, mapped through scale and origin, and
        // rounded outward: x 10, size 28, scale 2 and origin 0 give 22 to 74.
        g.method_44379(
            floor(originX + (x + 1) * scale).toInt(),
            floor(originY + (y + 1) * scale).toInt(),
            ceil(originX + (x + size - 1) * scale).toInt(),
            ceil(originY + (y + size - 1) * scale).toInt(),
        )
        val pose = g.method_51448()
        pose.method_22903()
        try {
            // Size 28 gives a downward offset of 2 and a scale of 2.5; both grow in proportion to
            // size.
            pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
            val portraitScale = 2.5F * size / 28F
            pose.method_22905(portraitScale, portraitScale, 1F)
            // Any exception from drawProfilePokemon is swallowed and the portrait is skipped.
            runCatching {
                drawProfilePokemon(
                    RenderablePokemon(species, appearance),
                    pose,
                    fromEulerXYZDegrees(Quaternionf(), Vector3f(13F, 35F, 0F)),
                    state = portrait.state,
                    partialTicks = delta,
                    scale = 4.5F,
                )
            }
        } finally {
            pose.method_22909()
            g.method_44380()
        }
    }
}
