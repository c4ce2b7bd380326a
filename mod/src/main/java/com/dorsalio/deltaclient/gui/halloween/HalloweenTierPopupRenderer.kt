/*
 * Holds a single SeasonalTierPopupRenderer bound to HalloweenTierPopupState and the "Halloween"
 * label, and forwards render calls to it.
 */
package com.dorsalio.deltaclient.gui.halloween

import com.dorsalio.deltaclient.gui.seasonal.SeasonalTierPopupRenderer

import net.minecraft.class_332

object HalloweenTierPopupRenderer {
    private val renderer = SeasonalTierPopupRenderer(HalloweenTierPopupState, "Halloween")
    fun render(g: class_332, partialTick: Float) = renderer.render(g, partialTick)
}
