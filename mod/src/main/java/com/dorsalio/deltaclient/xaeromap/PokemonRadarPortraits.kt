/*
 * Draws Pokémon icons on Xaero's minimap and full map: a portrait from PokemonPortraitCache with a
 * black one-pixel outline, up to three aspect badges and an optional name label. render pushes a
 * pose, translates and scales it, and pops it on every exit. Name labels either draw inline or, in
 * a perf mode, go into a reused pool. flushLabels then draws the pool in two passes and empties
 * it, using the last graphics seen. The pool, its count, that graphics and labelFlushSeen are
 * state shared between the two methods. Queued labels show only once flushLabels runs after the
 * icons.
 */
package com.dorsalio.deltaclient.xaeromap

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.perf.PerfFlags
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2561
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_757
import org.joml.Matrix4f
import xaero.hud.minimap.element.render.MinimapElementRenderInfo
import xaero.hud.minimap.element.render.MinimapElementRenderLocation

/**
 * Pokémon radar icons for Xaero's maps: an outlined portrait with aspect
 * badges and an optional nametag. Returns false when portraits are
 * disabled.
 */
object PokemonRadarPortraits {

    /**
     * Portrait and badge sizes are in pose units before the scale is applied, so the on-screen
     * size also depends on the scale passed to render.
     */
    private const val PORTRAIT_DRAW_SIZE = 62 // Full Map
    private const val BADGE_DRAW_SIZE = 22
    private const val MINIMAP_DRAW_SIZE = 44
    private const val MINIMAP_BADGE_DRAW_SIZE = 16
    private const val PENDING_DOT_HALF = 3
    private const val NAMETAG_BACKGROUND = 0x40000000

    private val SHINY_BADGE = class_2960.method_60655(
        "cobblemon", "textures/item/advancements/shiny_icon.png"
    )
    private val RADIANT_BADGE = assetResource("textures/gui/minimap/radiant_icon.png")
    private val ALPHA_BADGE = class_2960.method_60655(
        "cobblemon", "textures/particle/alpha_symbol.png"
    )

    // One-pixel offsets in all eight directions for the outline.
    private val OUTLINE_OFFSETS = listOf(
        -1 to -1, 0 to -1, 1 to -1,
        -1 to 0,           1 to 0,
        -1 to 1,  0 to 1,  1 to 1,
    )

    @JvmStatic
    fun render(
        entity: PokemonEntity,
        optionalScale: Float,
        partialX: Double,
        partialY: Double,
        info: MinimapElementRenderInfo,
        graphics: class_332,
    ): Boolean {
        // Returns before any pose push, so nothing needs to be popped on this path.
        if (!MapPortraitSettings.portraitsEnabled) return false

        val aspects = entity.aspects
        val textures = PokemonPortraitCache.portraitFor(
            entity,
            entity.pokemon.species.resourceIdentifier,
            aspects,
        )
        val onMinimap = info.location == MinimapElementRenderLocation.IN_MINIMAP
            || info.location == MinimapElementRenderLocation.OVER_MINIMAP
        // IN_MINIMAP and OVER_MINIMAP both count as minimap for sizes, but only OVER_MINIMAP
        // halves the scale. Example: optionalScale 1.0 becomes 0.5 there.
        val compactCluster = info.location == MinimapElementRenderLocation.OVER_MINIMAP
        // Drawn at half scale over the minimap.
        val effectiveScale = if (compactCluster) optionalScale * 0.5f else optionalScale

        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_22904(partialX, partialY, 0.0)

        // The dot is drawn before the scale is applied, so it stays a fixed 6-by-6 square from -3
        // to 3 whatever the scale.
        if (textures == null) {
            // Placeholder dot while the portrait isn't ready yet.
            graphics.method_25294(
                -PENDING_DOT_HALF, -PENDING_DOT_HALF,
                PENDING_DOT_HALF, PENDING_DOT_HALF,
                0xFFB44CE8.toInt(),
            )
            graphics.method_51452()
            pose.method_22909()
            return true
        }

        // Only x and y are scaled, and everything drawn after this, including badges and the
        // label, is scaled with the portrait.
        pose.method_22905(effectiveScale, effectiveScale, 1.0f)

        val inFbo = info.location == MinimapElementRenderLocation.IN_MINIMAP
        val portraitTexture = if (inFbo) textures.mini else textures.full
        // The texture region equals the texture size, so the whole texture is drawn, shrunk to the
        // draw size. Example: the 128-pixel full texture is drawn at 62 on the full map.
        val naturalSize = if (inFbo) 44 else 128

        val portraitDrawSize = if (onMinimap) MINIMAP_DRAW_SIZE else PORTRAIT_DRAW_SIZE
        // Everything is laid out around the origin, which the translate put at the element's
        // position. Example: half is 31 on the full map and 22 on the minimap.
        val half = portraitDrawSize / 2

        if (PerfFlags.RADAR_PORTRAIT_SINGLE_DRAW.enabled) {
            // Perf mode: outline and portrait as one draw.
            outlinedPortrait(graphics, portraitTexture, half, portraitDrawSize)
        } else {
            // Same sprite drawn 8x in black at a 1px offset for the outline,
            // once in white on top.
            graphics.method_51422(0.0f, 0.0f, 0.0f, 1.0f)
            for ((dx, dy) in OUTLINE_OFFSETS) {
                graphics.method_25293(
                    portraitTexture,
                    -half + dx, -half + dy,
                    portraitDrawSize, portraitDrawSize,
                    0f, 0f, naturalSize, naturalSize, naturalSize, naturalSize,
                )
            }
            // The black tint stays in effect until it is reset here, so this resets it before the
            // portrait, the badges and the label draw untinted.
            graphics.method_51422(1.0f, 1.0f, 1.0f, 1.0f)
            graphics.method_25293(
                portraitTexture,
                -half, -half,
                portraitDrawSize, portraitDrawSize,
                0f, 0f, naturalSize, naturalSize, naturalSize, naturalSize,
            )
        }

        // Aspect badges along the portrait's lower-right edge, laid out right to left.
        val badgeDrawSize = if (onMinimap) MINIMAP_BADGE_DRAW_SIZE else BADGE_DRAW_SIZE
        var badgeRight = 0
        // Example on the full map, badge size 22: badgeRight = 31 + floor(7.7) = 38 and badgeTop =
        // 31 - floor(14.3) = 17, so the first badge spans x 16 to 38.
        badgeRight = half + class_3532.method_15375(badgeDrawSize * 0.35f)
        val badgeTop = half - class_3532.method_15375(badgeDrawSize * 0.65f)
        // Alpha is placed rightmost, then radiant and shiny further left, and each later badge is
        // drawn over the one before it where they overlap.
        for (badge in badgesFor(aspects)) {
            if (badge == ALPHA_BADGE) {
                // The alpha texture is sampled as a whole 58-by-61 region and drawn into a square,
                // while the other badges use a 16-by-16 region.
                graphics.method_25293(
                    badge,
                    badgeRight - badgeDrawSize, badgeTop, badgeDrawSize, badgeDrawSize,
                    0f, 0f, 58, 61, 58, 61,
                )
            } else {
                graphics.method_25293(
                    badge,
                    badgeRight - badgeDrawSize, badgeTop, badgeDrawSize, badgeDrawSize,
                    0f, 0f, 16, 16, 16, 16,
                )
            }
            // Each step left is smaller than the badge. Example: with size 22 the step is
            // floor(17.6) = 17, so neighbouring badges overlap by 5 units.
            badgeRight -= class_3532.method_15375(badgeDrawSize * 0.8f)
        }

        // Optional nametag under the portrait.
        if (MapPortraitSettings.namesEnabled) {
            val font = class_310.method_1551().field_1772
            val name = entity.pokemon.getDisplayName()
            val textWidth = font.method_27525(name)
            val textX = -textWidth / 2
            // Centred horizontally under the portrait, 2 units below its bottom edge, in the same
            // scaled space.
            val textY = half + 2
            if (PerfFlags.RADAR_LABELS_BATCHED.enabled && labelFlushSeen) {
                // Perf mode: defer the label to flushLabels(), copying the
                // final pose into a recycled slot. Labels are only queued
                // once a flush has happened; before that they draw inline.
                val matrix = pose.method_23760().method_23761()
                // The pool only grows when every existing slot is in use, so Label objects are
                // reused across flushes.
                if (labelCount == labels.size) labels.add(Label())
                val slot = labels[labelCount++]
                slot.matrix.set(matrix)
                slot.name = name
                slot.textWidth = textWidth
                slot.textY = textY
                // Only the last graphics seen is kept, and flushLabels draws every queued label
                // through it.
                labelGraphics = graphics
                // This exit pops the pose and skips the backdrop, which flushLabels draws later.
                pose.method_22909()
                return true
            }
            // The backdrop extends one unit past the text on each side and starts one unit above
            // it, down to the line-height offset below textY.
            graphics.method_25294(
                textX - 1, textY - 1,
                textX + textWidth + 1, textY + font.field_2000,
                NAMETAG_BACKGROUND,
            )
            // The text is drawn white with the shadow argument set to false.
            graphics.method_51439(font, name, textX, textY, 0xFFFFFFFF.toInt(), false)
        }

        graphics.method_51452()
        pose.method_22909()
        return true
    }

    // Recycled pool of queued labels, filled in append order; slots are
    // reused after each flush.
    private class Label(val matrix: Matrix4f = Matrix4f()) {
        /**
         * Null means the slot holds nothing to draw. flushLabels sets it back to null after
         * drawing.
         */
        var name: class_2561? = null
        var textWidth = 0
        var textY = 0
    }

    private val labels = ArrayList<Label>()
    private var labelCount = 0
    private var labelGraphics: class_332? = null
    // True once flushLabels() has run; until then labels draw inline.
    private var labelFlushSeen = false

    /**
     * Draws the labels queued since the last call and marks that a flush
     * has happened, so later labels can be queued.
     */
    @JvmStatic
    fun flushLabels() {
        // Set even when nothing is queued, so the first call lets later render calls start
        // queuing.
        labelFlushSeen = true
        val graphics = labelGraphics
        val count = labelCount
        // The count and graphics are reset before the early return, so an empty or graphics-less
        // flush still leaves the queue empty.
        labelCount = 0
        labelGraphics = null
        if (graphics == null || count == 0) return
        val font = class_310.method_1551().field_1772
        val pose = graphics.method_51448()
        // All backdrops are drawn before any text, so no label's text is covered by another
        // label's backdrop.
        graphics.method_51741 {
            // Two passes: every backdrop first, then all the text.
            for (i in 0 until count) {
                val l = labels[i]
                val tx = -l.textWidth / 2
                pose.method_22903()
                // This replaces the freshly pushed top matrix with the stored one, and the
                // following pop restores the previous state.
                pose.method_23760().method_23761().set(l.matrix)
                graphics.method_25294(
                    tx - 1, l.textY - 1,
                    tx + l.textWidth + 1, l.textY + font.field_2000,
                    NAMETAG_BACKGROUND,
                )
                pose.method_22909()
            }
            for (i in 0 until count) {
                val l = labels[i]
                // Slots without a name are skipped.
                val name = l.name ?: continue
                pose.method_22903()
                pose.method_23760().method_23761().set(l.matrix)
                graphics.method_51439(font, name, -l.textWidth / 2, l.textY, 0xFFFFFFFF.toInt(), false)
                pose.method_22909()
                l.name = null
            }
        }
    }

    /**
     * Single-draw variant: eight black outline quads and the white portrait
     * quad in one position-tex-color buffer.
     */
    private fun outlinedPortrait(
        graphics: class_332,
        texture: class_2960,
        half: Int,
        size: Int,
    ) {
        // The colour is reset to white so that the vertex colours alone make the outline black and
        // the portrait untinted.
        graphics.method_51422(1f, 1f, 1f, 1f)
        RenderSystem.setShaderTexture(0, texture)
        RenderSystem.setShader(class_757::method_34543)
        val matrix = graphics.method_51448().method_23760().method_23761()
        // One buffer holds all nine quads, eight outline quads first and then the portrait, so the
        // portrait lands on top when they are drawn together.
        val bufferBuilder = class_289.method_1348().method_60827(
            class_293.class_5596.field_27382,
            class_290.field_1575,
        )
        for ((dx, dy) in OUTLINE_OFFSETS) {
            quad(bufferBuilder, matrix, (-half + dx).toFloat(), (-half + dy).toFloat(), size.toFloat(), 0xFF000000.toInt())
        }
        // White portrait quad on top of the black outline.
        quad(bufferBuilder, matrix, (-half).toFloat(), (-half).toFloat(), size.toFloat(), 0xFFFFFFFF.toInt())
        // One call draws the built buffer with the texture and shader set above.
        class_286.method_43433(bufferBuilder.method_60800())
    }

    /**
     * Vertices go top-left, bottom-left, bottom-right, top-right, with texture coordinates 0 to 1,
     * so the whole texture covers the square quad.
     */
    private fun quad(bufferBuilder: class_287, matrix: Matrix4f, x: Float, y: Float, size: Float, color: Int) {
        bufferBuilder.method_22918(matrix, x, y, 0f).method_22913(0f, 0f).method_39415(color)
        bufferBuilder.method_22918(matrix, x, y + size, 0f).method_22913(0f, 1f).method_39415(color)
        bufferBuilder.method_22918(matrix, x + size, y + size, 0f).method_22913(1f, 1f).method_39415(color)
        bufferBuilder.method_22918(matrix, x + size, y, 0f).method_22913(1f, 0f).method_39415(color)
    }

    /** Aspect badges in drawing order: alpha, radiant, shiny. */
    private fun badgesFor(aspects: Set<String>): List<class_2960> {
        // Capacity 3 matches the most badges that can be added, one per aspect checked below.
        val result = ArrayList<class_2960>(3)
        if (aspects.contains("alpha")) result.add(ALPHA_BADGE)
        if (aspects.contains("radiant")) result.add(RADIANT_BADGE)
        if (aspects.contains("shiny")) result.add(SHINY_BADGE)
        return result
    }

}
