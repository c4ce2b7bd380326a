/*
 * Draws Cobblemon profile portraits of species and aspect combinations, fitted into a GUI
 * rectangle. The first request for a combination builds a Portrait. A sprite gets fixed bounds,
 * while a model has its screen extent measured by rendering several animation ticks into
 * BoundsProbe. The result, including a failure stored as null, is cached by species string and
 * aspect list. Call beginFrame once per frame before any draw, because it sets the frame counter
 * and the elapsed partial ticks that draw hands to each portrait's animation state.
 */
package com.dorsalio.deltaclient.gui.daycare

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.ProfileTransformType
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.SpriteType
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme

import kotlin.math.max
import kotlin.math.min

import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_4587
import net.minecraft.class_4588

import org.joml.Quaternionf
import org.joml.Vector3f

/** Caches and draws Pokémon profile portraits scaled to fit a GUI area. */
class DaycarePokemonPortraits {
    /**
     * The 2D extent of a portrait in unscaled model space.
     */
    private data class Bounds(val left: Float, val top: Float, val right: Float, val bottom: Float)

    private class Portrait(val bounds: Bounds, val state: FloatingState) {
        /**
         * Holds the last frame number in which this portrait was drawn, so it advances only once
         * per frame.
         */
        var frame = -1L
    }

    /**
     * A null value means creation failed, and containsKey stops it from being retried.
     */
    private val portraits = HashMap<Pair<String, List<String>>, Portrait?>()
    private var frame = 0L
    private var elapsedTicks = 0f
    private var lastFrameNanos: Long? = null

    /**
     * Makes the next beginFrame report zero elapsed ticks.
     */
    fun resetClock() { lastFrameNanos = null }

    fun beginFrame() {
        val now = System.nanoTime()
        // Converts nanoseconds to 50 ms ticks, clamped to 0–5. A 100 ms gap gives 2, and the first
        // frame after a reset gives 0.
        elapsedTicks = lastFrameNanos?.let { ((now - it) / 50_000_000f).coerceIn(0f, 5f) } ?: 0f
        lastFrameNanos = now
        frame++
    }

    fun draw(g: class_332, speciesId: String, aspects: List<String>, area: UltraSpaceTheme.Rect) {
        if (speciesId.isBlank()) return
        // An id containing ':' is parsed with class_2960.method_12829, where a null result skips
        // drawing; a bare id goes through cobblemonResource.
        val id = (if (speciesId.contains(':')) class_2960.method_12829(speciesId) else cobblemonResource(speciesId)) ?: return
        val key = speciesId to aspects
        if (!portraits.containsKey(key)) portraits[key] = createPortrait(id, aspects)
        val portrait = portraits[key] ?: return

        val bounds = portrait.bounds
        // With bounds -1..1 by 0..2 and an 100×80 area, scale = 0.85 × min(50, 40) = 34. The
        // centering then gives x = area.x + 50 and y = area.y + 6.
        val scale = 0.85f * min(area.w / (bounds.right - bounds.left), area.h / (bounds.bottom - bounds.top))
        val x = area.x + (area.w - (bounds.left + bounds.right) * scale) / 2f
        val y = area.y + (area.h - (bounds.top + bounds.bottom) * scale) / 2f
        // A second draw of the same portrait in one frame passes 0, so its shared state does not
        // advance twice.
        val delta = if (portrait.frame == frame) 0f else elapsedTicks
        portrait.frame = frame
        val pose = g.method_51448()
        pose.method_22903()
        try {
            pose.method_46416(x, y, 20f)
            pose.method_22905(scale, scale, 1f)
            // Drawing errors are swallowed, and the finally block still pops the pose stack pushed
            // above.
            runCatching {
                drawProfilePokemon(
                    id, pose, profileRotation(),
                    state = portrait.state,
                    partialTicks = delta,
                    scale = 1f,
                    profileTransformType = ProfileTransformType.NONE
                )
            }
        } finally {
            pose.method_22909()
        }
    }

    /**
     * Returns null for an unknown species, for an empty or degenerate probe extent, or for any
     * exception caught by runCatching.
     */
    private fun createPortrait(identifier: class_2960, aspects: List<String>): Portrait? {
        return runCatching {
            val species = PokemonSpecies.getByIdentifier(identifier) ?: return null
            val appearance = aspects.toSet()
            val state = FloatingState().also { it.currentAspects = appearance }
            if (VaryingModelRepository.getSprite(identifier, state, SpriteType.PROFILE) != null) {
                // A sprite has no model to measure, so it gets fixed 2×2 bounds.
                return Portrait(Bounds(-1f, 0f, 1f, 2f), state)
            }
            val model = VaryingModelRepository.getPoser(identifier, state)
            val context = RenderContext().apply {
                put(RenderContext.TEXTURE, VaryingModelRepository.getTextureNoSubstitute(identifier, state))
                put(RenderContext.SCALE, species.getForm(state.currentAspects).baseScale)
                put(RenderContext.SPECIES, identifier)
                put(RenderContext.ASPECTS, state.currentAspects)
                put(RenderContext.RENDER_STATE, RenderContext.RenderState.PROFILE)
                put(RenderContext.POSABLE_STATE, state)
                put(RenderContext.DO_QUIRKS, false)
            }
            val probe = BoundsProbe()
            val pose = class_4587().apply { method_22907(profileRotation()) }
            try {
                model.context = context
                state.currentModel = model
                state.setPoseToFirstSuitable(PoseType.PROFILE)
                // Sample several animation ticks so the bounds cover the whole idle motion
                for (tick in 0..128 step 16) {
                    // Ticks 0, 16, …, 128 give nine samples whose extents are combined in the
                    // probe.
                    state.updateAge(tick)
                    model.applyAnimations(null, state, 0f, 0f, 0f, 0f, 0f)
                    model.rootPart.render(context, pose, probe, 0, 0, -1)
                }
            } finally {
                // Runs even if sampling throws, restoring the poser's default state after the
                // probe renders.
                model.setDefault()
            }
            // The portrait gets a fresh FloatingState with the same aspects, instead of the one
            // already aged while probing.
            probe.bounds()?.let { Portrait(it, FloatingState().also { state -> state.currentAspects = appearance }) }
        }.getOrNull()
    }

    /**
     * Probing and drawing use this same rotation, so the measured bounds match what is drawn.
     */
    private fun profileRotation(): Quaternionf =
        Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f))

    /** Vertex consumer that only records the 2D extent of the vertices it receives. */
    private class BoundsProbe : class_4588 {
        private var left = Float.POSITIVE_INFINITY
        private var top = Float.POSITIVE_INFINITY
        private var right = Float.NEGATIVE_INFINITY
        private var bottom = Float.NEGATIVE_INFINITY
        // Returns null when no vertex arrived or when the width or height is zero.
        fun bounds(): Bounds? = if (left < right && top < bottom) Bounds(left, top, right, bottom) else null
        override fun method_22912(x: Float, y: Float, z: Float): class_4588 {
            // Only vertex positions widen the extent.
            left = min(left, x); top = min(top, y); right = max(right, x); bottom = max(bottom, y)
            return this
        }
        // Colour, texture, overlay, light and normal data are ignored, and each call returns this
        // so chained calls keep working.
        override fun method_1336(red: Int, green: Int, blue: Int, alpha: Int): class_4588 = this
        override fun method_22913(u: Float, v: Float): class_4588 = this
        override fun method_60796(u: Int, v: Int): class_4588 = this
        override fun method_22921(u: Int, v: Int): class_4588 = this
        override fun method_22914(x: Float, y: Float, z: Float): class_4588 = this
    }
}
