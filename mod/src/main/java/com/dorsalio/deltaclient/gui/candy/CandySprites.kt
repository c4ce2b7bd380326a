package com.dorsalio.deltaclient.gui.candy

import com.cobblemon.mod.common.api.gui.blitk
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_7833

/**
 * Shared sprite helpers and easing functions for Candy Rush.
 *
 * Candies and ingredients are drawn with Cobblemon's `16×16` item textures — the Experience Candy
 * icons and the evolution ingredients — scaled to the requested render `size`.
 */
object CandySprites {
    /** Experience Candy item sprite per [CandyBoard.CandyColor]. */
    val CANDY: Map<CandyBoard.CandyColor, class_2960> =
        CandyBoard.CandyColor.entries.associateWith { class_2960.method_60655("cobblemon", "textures/item/experience_candy/${it.sprite}.png") }

    /** Ingredient item sprites. Indexed 0..2. */
    val INGREDIENTS: List<class_2960> = listOf("sweet_apple", "strawberry_sweet", "star_sweet")
        .map { class_2960.method_60655("cobblemon", "textures/item/evolution/$it.png") }

    /** Flat RGB tint per candy color. */
    val PALETTE: Map<CandyBoard.CandyColor, Int> = mapOf(
        CandyBoard.CandyColor.RARE to 0xFFD64A,
        CandyBoard.CandyColor.XS to 0x55D96A,
        CandyBoard.CandyColor.S to 0x2FC7D9,
        CandyBoard.CandyColor.XL to 0xE570A6,
        CandyBoard.CandyColor.L to 0xBE7CDE,
        CandyBoard.CandyColor.M to 0x5A8CFF,
    )

    /** Flat tint for ingredient candies. */
    const val INGREDIENT_COLOR = 0xE5533C

    /** Draws any batched geometry now, so sprites drawn afterwards layer on top of it. */
    fun flushShapes(guiGraphics: class_332) {
        // Flushing here keeps batched shapes from being drawn later on top of the sprites.
        guiGraphics.method_51450().method_22993()
    }

    /**
     * Draw a `16×16` [texture] centered at ([cx], [cy]) in GUI coords.
     *
     * [size] is the square render size; [scaleX]/[scaleY] multiply it to squash/stretch; [alpha]
     * fades the sprite; [rotationDeg] rotates it around its center.
     */
    fun drawSprite(
        guiGraphics: class_332,
        texture: class_2960,
        cx: Float,
        cy: Float,
        size: Float = 16f,
        scaleX: Float = 1f,
        scaleY: Float = 1f,
        alpha: Float = 1f,
        rotationDeg: Float = 0f,
    ) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        // Translating first makes rotation and scaling act around the sprite center.
        pose.method_46416(cx, cy, 0f)
        if (rotationDeg != 0f) pose.method_22907(class_7833.field_40718.rotationDegrees(rotationDeg))
        // The sprite is 16 units wide before scaling, so size 32 with scaleX 1 gives a factor of
        // 2.
        pose.method_22905((size * scaleX) / 16f, (size * scaleY) / 16f, 1f)
        val half = 8f // half of the 16px UV window
        // Drawn from -8 to 8 so the texture is centered on the translated origin.
        blitk(pose, texture, (-half).toInt(), (-half).toInt(), 16, 16, alpha = alpha)
        // Pops the matrix pushed above so later drawing is not transformed.
        pose.method_22909()
    }

    // ── Easing ───────────────────────────────────────────────────────────────────────────
    // t in 0..1 → eased 0..1 (easeOutBack may briefly overshoot past 1).

    fun easeInQuad(t: Float): Float = t * t

    fun easeOutQuad(t: Float): Float = 1f - (1f - t) * (1f - t)

    fun easeOutCubic(t: Float): Float = 1f - (1f - t).let { it * it * it }

    fun easeOutQuart(t: Float): Float = 1f - (1f - t).let { it * it * it * it }

    /** Eases out with a small overshoot past 1 ("back"). */
    fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val u = t - 1f
        // At t = 0 this gives 1 - 2.70158 + 1.70158 = 0, and at t = 1 it gives 1; values between
        // can exceed 1.
        return 1f + (c1 + 1f) * u * u * u + c1 * u * u
    }
}
