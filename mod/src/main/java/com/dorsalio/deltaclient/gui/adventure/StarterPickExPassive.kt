/*
 * Fits the starter picker's description to the screen height and finds the restriction matching an
 * offer index; the two functions are independent and share only the constants below.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureRestriction

/**
 * Starter-choice helper: resolve the exclusive restriction (`ex:<offerIndex>`) and size its
 * scrollable description so the picker tooltip fits the screen height.
 */
internal object StarterPickExPassive {

    private const val TOOLTIP_LINE_PX = 10
    private const val TOOLTIP_FRAME_PX = 7
    const val MIN_DESCRIPTION_LINES = 2

    fun descriptionLinesThatFit(descriptionLines: Int, otherLines: Int, screenHeight: Int): Int {
        val maxTooltipLines = (screenHeight - TOOLTIP_FRAME_PX) / TOOLTIP_LINE_PX
        val room = maxTooltipLines - otherLines
        // At least MIN_DESCRIPTION_LINES are kept even when other lines already fill the screen,
        // but never more than exist; e.g. height 107 fits 10 lines, so 8 other lines leave 2.
        return descriptionLines.coerceAtMost(room.coerceAtLeast(MIN_DESCRIPTION_LINES)).coerceAtLeast(0)
    }

    fun find(restrictions: List<AdventureRestriction>, offerIndex: Int): AdventureRestriction? {
        val token = "$TOKEN_PREFIX$offerIndex"
        return restrictions.firstOrNull { it.token == token && it.name.isNotBlank() }
    }

    const val TOKEN_PREFIX = "ex:"
}
