/*
 * Pure arithmetic placing chat above the party HUD: bottomMargin raises the chat, and visibleLines
 * caps how many lines fit below the screen top at that margin.
 */
package com.dorsalio.deltaclient.vr

import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

internal object VrChatLayout {

    private const val PARTY_GAP = 4
    private const val QUEUE_HEIGHT = 9

    @JvmStatic
    fun bottomMargin(vanillaMargin: Int, screenHeight: Int, partyTop: Int, chatScale: Double): Int {
        // A non-finite or non-positive scale falls back to vanilla rather than dividing by it.
        if (!chatScale.isFinite() || chatScale <= 0.0) return vanillaMargin
        // At scale 1.0 the clearance is 4+9=13. With screenHeight 240 and partyTop 200, the margin
        // is max(vanilla, 40+13=53).
        val scaledQueueHeight = ceil(QUEUE_HEIGHT * chatScale).toInt()
        val clearanceAbovePartyInGuiPixels = PARTY_GAP + scaledQueueHeight
        return max(vanillaMargin, screenHeight - partyTop + clearanceAbovePartyInGuiPixels)
    }

    @JvmStatic
    fun visibleLines(vanillaLines: Int, screenHeight: Int, bottomMargin: Int, chatScale: Double, lineHeight: Int): Int {
        if (!chatScale.isFinite() || chatScale <= 0.0 || lineHeight <= 0) return vanillaLines
        // Converts the GUI pixels above the margin into chat units. With screenHeight 240, margin
        // 53 and scale 0.5: floor(187/0.5)=374, gap ceil(8)=8, and (374-8)/9=40 lines before the
        // vanilla cap.
        val bottomBaseline = floor((screenHeight - bottomMargin).toFloat() / chatScale.toFloat()).toInt()
        val reservedGap = ceil(PARTY_GAP / chatScale).toInt()
        return min(vanillaLines, ((bottomBaseline - reservedGap) / lineHeight).coerceAtLeast(0))
    }
}
