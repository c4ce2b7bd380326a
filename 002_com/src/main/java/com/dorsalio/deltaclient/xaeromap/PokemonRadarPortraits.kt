/*
 * Draws one Pokémon radar entity on Xaero's map, or a small purple square while
 * PokemonPortraitCache has no portrait for its species and aspects yet. render pushes a pose and
 * translates to the entity's map position. It then scales, draws a black-tinted outline pass and
 * the portrait, adds the aspect badges chosen by badgesFor and an optional nametag, and pops the
 * pose. Both drawing paths return true after popping, so the pose stack stays balanced; the
 * disabled path returns false before pushing anything.
 */
package com.dorsalio.deltaclient.xaeromap

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3532
import xaero.hud.minimap.element.render.MinimapElementRenderInfo
import xaero.hud.minimap.element.render.MinimapElementRenderLocation

/**
 * Draws Pokémon radar entities on Xaero's map as portrait textures with an outline, aspect
 * badges and an optional nametag.
 */
object PokemonRadarPortraits {

    private const val PORTRAIT_DRAW_SIZE = 62
    private const val BADGE_DRAW_SIZE = 22
    private const val MINIMAP_DRAW_SIZE = 44
    private const val MINIMAP_BADGE_DRAW_SIZE = 16
    private const val PENDING_DOT_HALF = 3
    private const val NAMETAG_BACKGROUND = 0x40000000

    // The eight surrounding offsets for the 1-px outline (cardinal + diagonal).
    private val OUTLINE_OFFSETS = listOf(
        -1 to -1,
        0 to -1,
        1 to -1,
        -1 to 0,
        1 to 0,
        -1 to 1,
        0 to 1,
        1 to 1
    )

    private val SHINY_BADGE = class_2960.method_60655(
        "cobblemon",
        "textures/item/advancements/shiny_icon.png"
    )

    private val RADIANT_BADGE = assetResource("textures/gui/minimap/radiant_icon.png")

    private val ALPHA_BADGE = class_2960.method_60655(
        "cobblemon",
        "textures/particle/alpha_symbol.png"
    )

    /**
     * Returns `true` when it drew the portrait (or the pending dot while the portrait is not
     * ready), `false` when portraits are disabled.
     */
    @JvmStatic
    fun render(
        entity: PokemonEntity,
        optionalScale: Float,
        partialX: Double,
        partialY: Double,
        info: MinimapElementRenderInfo,
        graphics: class_332
    ): Boolean {
        // Returning here happens before any pose push, so nothing needs undoing.
        if (!MapPortraitSettings.portraitsEnabled) return false

        val aspects = entity.aspects
        val portraits = PokemonPortraitCache.portraitFor(entity.pokemon.species.resourceIdentifier, aspects)
        val minimap = info.location == MinimapElementRenderLocation.IN_MINIMAP
                || info.location == MinimapElementRenderLocation.OVER_MINIMAP

        // Only the over-minimap location is halved, so an optionalScale of 1.0 becomes 0.5 there;
        // the dot path never applies this scale.
        val scale = if (info.location == MinimapElementRenderLocation.OVER_MINIMAP) {
            optionalScale * 0.5f
        } else {
            optionalScale
        }

        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_22904(partialX, partialY, 0.0)

        // Pending portraits get a 6×6 square centred on the entity. This path must flush and pop
        // like the main path below.
        if (portraits == null) {
            graphics.method_25294(
                -PENDING_DOT_HALF,
                -PENDING_DOT_HALF,
                PENDING_DOT_HALF,
                PENDING_DOT_HALF,
                0xFFB44CE8.toInt()
            )
            graphics.method_51452()
            pose.method_22909()
            return true
        }

        pose.method_22905(scale, scale, 1f)

        // Full-res portrait in the big map, pre-downscaled one in the minimap FBO.
        val inFbo = info.location == MinimapElementRenderLocation.IN_MINIMAP
        val texture = if (inFbo) portraits.mini else portraits.full
        // The source region equals the full texture size, so the entire cached image is stretched
        // into the size×size square.
        val textureSize = if (inFbo) 44 else 128
        val size = if (minimap) MINIMAP_DRAW_SIZE else PORTRAIT_DRAW_SIZE
        // Everything is centred on the origin: half is 31 on the big map and 22 in minimap
        // locations.
        val half = size / 2

        // 1-px black outline: the portrait tinted black, drawn at the eight surrounding offsets.
        graphics.method_51422(0f, 0f, 0f, 1f)
        // Drawing the tinted copy at each of the eight offsets before the real portrait leaves a
        // one-pixel black fringe visible around it.
        for ((dx, dy) in OUTLINE_OFFSETS) {
            graphics.method_25293(
                texture,
                -half + dx,
                -half + dy,
                size, size,
                0f, 0f,
                textureSize, textureSize,
                textureSize, textureSize
            )
        }
        // The tint must be reset to white, or the portrait, badges and text would all draw black.
        graphics.method_51422(1f, 1f, 1f, 1f)
        graphics.method_25293(
            texture,
            -half,
            -half,
            size, size,
            0f, 0f,
            textureSize, textureSize,
            textureSize, textureSize
        )

        // Aspect badges overlapping the portrait's corner, stepping leftward.
        val badgeSize = if (minimap) MINIMAP_BADGE_DRAW_SIZE else BADGE_DRAW_SIZE
        // On the big map, with badgeSize 22 and half 31, the values are floored: badgeRight = 31 +
        // 7 = 38 and badgeTop = 31 − 14 = 17. In minimap locations, with badgeSize 16 and half 22,
        // they are 27 and 12.
        var badgeRight = half + class_3532.method_15375(badgeSize * 0.35f)
        val badgeTop = half - class_3532.method_15375(badgeSize * 0.65f)
        for (badge in badgesFor(aspects)) {
            // The alpha symbol is passed with its own texture dimensions, so the whole non-square
            // image is squeezed into the square badge.
            if (badge == ALPHA_BADGE) {
                // Alpha symbol texture is 58×61.
                graphics.method_25293(
                    badge,
                    badgeRight - badgeSize,
                    badgeTop,
                    badgeSize, badgeSize,
                    0f, 0f,
                    58,
                    61,
                    58,
                    61
                )
            } else {
                graphics.method_25293(
                    badge,
                    badgeRight - badgeSize,
                    badgeTop,
                    badgeSize, badgeSize,
                    0f, 0f,
                    16,
                    16,
                    16,
                    16
                )
            }
            // Each further badge moves left by floor(0.8 × badgeSize): 17 pixels on the big map
            // and 12 in the minimap. Adjacent badges therefore overlap slightly.
            badgeRight -= class_3532.method_15375(badgeSize * 0.8f)
        }

        // Nametag below the portrait.
        if (MapPortraitSettings.namesEnabled) {
            val font = class_310.method_1551().field_1772
            val name = entity.pokemon.getDisplayName()
            val textWidth = font.method_27525(name)
            // The text is centred horizontally and placed two pixels under the portrait's bottom
            // edge.
            val textX = -textWidth / 2
            val textY = half + 2

            // The translucent box pads the text by one pixel on the left, right and top.
            graphics.method_25294(
                textX - 1,
                textY - 1,
                textX + textWidth + 1,
                textY + font.field_2000,
                NAMETAG_BACKGROUND
            )
            graphics.method_51439(font, name, textX, textY, 0xFFFFFFFF.toInt(), false)
        }

        graphics.method_51452()
        pose.method_22909()
        return true
    }

    /**
     * List order sets placement: the first badge (alpha) sits rightmost, and shiny sits furthest
     * left when all three aspects are present.
     */
    private fun badgesFor(aspects: Set<String>): List<class_2960> {
        val badges = ArrayList<class_2960>(3)
        if ("alpha" in aspects) badges += ALPHA_BADGE
        if ("radiant" in aspects) badges += RADIANT_BADGE
        if ("shiny" in aspects) badges += SHINY_BADGE
        return badges
    }
}
