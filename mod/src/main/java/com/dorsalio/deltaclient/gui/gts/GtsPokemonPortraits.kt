/*
 * Draws a Pokémon's profile model inside a screen rectangle and keeps its floating animation
 * running across frames. Callers run beginFrame once per frame before any render call; render then
 * looks up the species, sets up a scaled pose and optional scissor, and draws with the cached
 * FloatingState for that species and aspect set. resetClock makes the next frame report no elapsed
 * time, and clear also drops all cached states. render returns false when the species cannot be
 * resolved or drawing throws.
 */
package com.dorsalio.deltaclient.gui.gts

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.gts.GtsPokemonData
import kotlin.math.ceil
import kotlin.math.floor
import net.minecraft.class_2960
import net.minecraft.class_332
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Caches Cobblemon profile-pose state per species/aspect set.
 * Each state advances at most once per frame; further renders of the same key in that frame use a zero delta.
 */
class GtsPokemonPortraits {
    private val states = HashMap<String, FloatingState>()
    private val advancedThisFrame = HashSet<String>()
    private var lastFrameNanos = 0L
    private var frameDeltaTicks = 0F

    /** Starts a new frame and measures the elapsed ticks since the previous one, capped at 5. */
    fun beginFrame(nowNanos: Long = System.nanoTime()) {
        // 50,000,000 ns is one 50 ms tick: a 100 ms gap gives 2 ticks, a 1 s gap is capped at 5,
        // and the first frame after a reset gives 0.
        frameDeltaTicks = if (lastFrameNanos == 0L) 0F else ((nowNanos - lastFrameNanos) / 50_000_000.0).toFloat().coerceIn(0F, 5F)
        lastFrameNanos = nowNanos
        advancedThisFrame.clear()
    }

    fun resetClock() {
        advancedThisFrame.clear()
        lastFrameNanos = 0L
        frameDeltaTicks = 0F
    }

    fun clear() {
        states.clear()
        resetClock()
    }

    fun render(
        g: class_332,
        pokemon: GtsPokemonData,
        rect: GtsUi.Rect,
        clip: Boolean = true,
    ): Boolean {
        val species = resolveSpecies(pokemon.speciesId) ?: return false
        // Aspects are sorted so the same set in any order shares one state; ["shiny","female"]
        // yields "…|female,shiny".
        val key = pokemon.speciesId + "|" + pokemon.aspects.sorted().joinToString(",")
        // Save the local pose so later widgets do not inherit the portrait's transforms.
        if (clip) enableTransformedScissor(g, rect)
        val pose = g.method_51448()
        pose.method_22903()
        // The larger side drives placement: a 56-high rect moves down 56 × 2 / 28 = 4 and scales
        // by 2.5 × 56 / 28 = 5.
        val size = maxOf(rect.width, rect.height)
        pose.method_22904(rect.centerX.toDouble(), rect.top + (size * 2.0 / 28.0), 0.0)
        val scale = 2.5F * size / 28F
        pose.method_22905(scale, scale, 1F)
        // runCatching keeps a failing draw from skipping the pose pop and scissor disable below,
        // so the stacks stay balanced.
        val ok = runCatching {
            val renderable = RenderablePokemon(species, pokemon.aspects.toSet())
            val rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13F, 35F, 0F))
            val state = states.getOrPut(key) { FloatingState() }
            drawProfilePokemon(
                renderable,
                pose,
                rotation,
                state = state,
                partialTicks = if (advancedThisFrame.add(key)) frameDeltaTicks else 0F,
                scale = 4.5F,
            )
        }.isSuccess
        pose.method_22909()
        if (clip) g.method_44380()
        return ok
    }

    /**
     * Uses the pose as it is before render pushes its own transforms, maps the rect's four corners
     * through it, and floors and ceils the bounding box outward, keeping it at least one pixel
     * wide and tall.
     */
    private fun enableTransformedScissor(g: class_332, rect: GtsUi.Rect) {
        val matrix = g.method_51448().method_23760().method_23761()
        val corners = arrayOf(
            Vector3f(rect.left.toFloat(), rect.top.toFloat(), 0F).mulPosition(matrix),
            Vector3f(rect.right.toFloat(), rect.top.toFloat(), 0F).mulPosition(matrix),
            Vector3f(rect.left.toFloat(), rect.bottom.toFloat(), 0F).mulPosition(matrix),
            Vector3f(rect.right.toFloat(), rect.bottom.toFloat(), 0F).mulPosition(matrix),
        )
        val left = floor(corners.minOf { it.x }).toInt()
        val top = floor(corners.minOf { it.y }).toInt()
        val right = ceil(corners.maxOf { it.x }).toInt().coerceAtLeast(left + 1)
        val bottom = ceil(corners.maxOf { it.y }).toInt().coerceAtLeast(top + 1)
        g.method_44379(left, top, right, bottom)
    }

    private fun resolveSpecies(value: String): Species? {
        // The value is tried as an identifier first; if that fails, the part after the first
        // colon, or the whole string when there is none, is looked up by name.
        class_2960.method_12829(value)?.let { id -> PokemonSpecies.getByIdentifier(id)?.let { return it } }
        val name = value.substringAfter(':').takeIf(String::isNotBlank) ?: return null
        return PokemonSpecies.getByName(name)
    }
}
