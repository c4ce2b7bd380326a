package com.dorsalio.deltaclient.gui.summer

import com.dorsalio.deltaclient.gui.seasonal.SeasonalTierPopupRenderer

import net.minecraft.class_332

/**
 * Client-side renderer for the Summer tier-up popup.
 *
 * Wraps the shared [SeasonalTierPopupRenderer] with the Summer state and label.
 */
object SummerTierPopupRenderer {

    /**
     * Keeps one shared renderer bound to the Summer popup state for the whole life of the object.
     */
    private val renderer = SeasonalTierPopupRenderer(
        state = SummerTierPopupState,
        eventName = "Summer"
    )

    /**
     * Meant to be called every frame, passing along the partial tick used for smooth animation.
     */
    fun render(g: class_332, partialTick: Float) {
        renderer.render(g, partialTick)
    }
}
