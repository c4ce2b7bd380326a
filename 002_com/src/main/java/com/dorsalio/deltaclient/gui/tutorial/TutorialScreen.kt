/*
 * Shows a centered panel listing the tutorial entries carried by a TutorialMenuPacket and reports
 * the player's choice back to the server as a TutorialMenuActionPacket tagged with the packet's
 * session id. applyState swaps in a newer packet for the same session, and every frame rebuilds
 * its layout from the current window size. Drawing and click handling call the same layout
 * helpers, so a card is clickable exactly where it is drawn. The handedOff and closeSent flags
 * stop a close report from following a choice and stop either report from being sent twice.
 */
package com.dorsalio.deltaclient.gui.tutorial

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuActionPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuEntry
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuPacket
import com.dorsalio.deltaclient.util.assetResource

import java.util.UUID

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

class TutorialScreen(
    private val parent: class_437?,
    initialState: TutorialMenuPacket
) : class_437(class_2561.method_43470(initialState.title)) {
    /**
     * Replaced wholesale by applyState; the title, entries and session id are all read from here.
     */
    private var state = initialState
    private var scroll = 0
    /**
     * Set once a start or replay action is sent; after that, closing the screen sends no close
     * action.
     */
    private var handedOff = false
    private var closeSent = false
    /**
     * Keyed by the raw id string, so ids that fall back to the default item are also cached and
     * not parsed again.
     */
    private val iconCache = HashMap<String, class_1799>()

    val sessionId: UUID
        get() = state.sessionId

    fun applyState(packet: TutorialMenuPacket) {
        // Packets for a different session are dropped so an old menu cannot overwrite the current
        // one.
        if (packet.sessionId != state.sessionId) return
        state = packet
        // The new entry list may be shorter, so scroll is clamped into the new range; with no
        // overflow it resets to 0.
        scroll = scroll.coerceIn(0, maxScroll())
    }

    override fun method_57734(partialTick: Float) = Unit
    override fun method_57735(graphics: class_332) = Unit
    override fun method_25421() = false

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Painted first so the chrome and cards draw over it.
        g.method_25296(0, 0, field_22789, field_22790, -1878652142, -1073345774)
        drawChrome(g, mouseX, mouseY)

        val left = contentLeft()
        val right = contentRight()
        val top = contentTop()
        val bottom = contentBottom()
        val entries = state.entries
        // With no entries only this message is drawn; the scrollbar and card loop are skipped.
        if (entries.isEmpty()) {
            g.method_25300(
                field_22793,
                "No tutorials are available yet.",
                originX() + panelWidth() / 2,
                (top + bottom) / 2 - 5,
                0xFF9AA3B2.toInt()
            )
        } else {
            g.method_44379(left, top, right, bottom)
            for (i in entries.indices) {
                // Each card takes CARD_H + CARD_GAP = 64 pixels, shifted up by scroll; e.g. i = 2
                // with scroll 30 puts the card at top + 98.
                val y = top + i * (CARD_H + CARD_GAP) - scroll
                if (y + CARD_H < top || y > bottom) continue
                drawCard(g, entries[i], left, y, right, mouseX, mouseY)
            }
            g.method_44380()
            drawScrollbar(g, right - 2, top, bottom)
        }

        // Called after the panel so anything the superclass draws ends up on top of it.
        super.method_25394(g, mouseX, mouseY, partialTick)
    }

    private fun drawChrome(g: class_332, mouseX: Int, mouseY: Int) {
        val ox = originX()
        val oy = originY()
        val w = panelWidth()
        val h = panelHeight()

        g.method_25294(ox - 2, oy - 2, ox + w + 2, oy + h + 2, argb(232, 0x0E1116))
        g.method_25294(ox, oy, ox + w, oy + HEADER_H, 0x14FFFFFF)
        g.method_25294(ox, oy + HEADER_H, ox + w, oy + h, (0x33000000).toInt())

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Scale the frame texture so its inner opening matches the panel size.
        val tx = w.toFloat() / BG_HOLE_W
        val ty = h.toFloat() / BG_HOLE_H
        g.method_25293(
            BACKGROUND_TEXTURE,
            (ox - 18 * tx).toInt(),
            (oy - 13 * ty).toInt(),
            (345 * tx).toInt(),
            (207 * ty).toInt(),
            0f,
            0f,
            345,
            207,
            345,
            207
        )

        // A blank server title falls back to "Tutorials".
        val title = state.title.ifBlank { "Tutorials" }
        g.method_51433(field_22793, title, ox + 9, oy + 6, argb(255, 0xFFC84A), true)

        val replay = replayRect()
        drawHeaderButton(g, replay, "Replay Intro", hit(replay, mouseX, mouseY), 0x58E8E0)
        val close = closeRect()
        drawHeaderButton(g, close, "\u00D7", hit(close, mouseX, mouseY), 0xE5533C)
    }

    private fun drawHeaderButton(
        g: class_332,
        rect: IntArray,
        label: String,
        hovered: Boolean,
        accent: Int
    ) {
        // The hover state only changes the alpha of the button fill and the label colour; the
        // accent line on the bottom row is always opaque.
        g.method_25294(rect[0], rect[1], rect[2], rect[3], argb(if (hovered) 204 else 122, 0x111820))
        g.method_25294(rect[0], rect[3] - 1, rect[2], rect[3], argb(255, accent))
        val color = if (hovered) argb(255, accent) else 0xFFE8ECF2.toInt()
        g.method_25300(field_22793, label, (rect[0] + rect[2]) / 2, rect[1] + 3, color)
    }

    private fun drawCard(
        g: class_332,
        entry: TutorialMenuEntry,
        left: Int,
        top: Int,
        right: Int,
        mouseX: Int,
        mouseY: Int
    ) {
        val bottom = top + CARD_H
        val rect = intArrayOf(left, top, right - SCROLLBAR_GAP, bottom)
        // Status 0 means the tutorial is locked.
        val enabled = entry.status != 0
        // The mouse must also be inside the content band, so the clipped part of a partly visible
        // card does not show a hover state.
        val hovered = enabled &&
            hit(rect, mouseX, mouseY) &&
            mouseY >= contentTop() &&
            mouseY < contentBottom()
        val accent = statusAccent(entry.status)
        val fill = when {
            !enabled -> argb(132, 0x11151B)
            hovered -> argb(232, 0x18222C)
            else -> argb(200, 0x121920)
        }
        g.method_25294(rect[0], rect[1], rect[2], rect[3], fill)

        g.method_25294(rect[0], rect[1], rect[0] + 2, rect[3], argb(if (enabled) 255 else 136, accent))
        g.method_25294(rect[0] + 2, rect[1], rect[2], rect[1] + 1, argb(69, accent))

        val iconX = rect[0] + 9
        val iconY = rect[1] + 21
        g.method_51427(icon(entry.icon), iconX, iconY)

        val textX = rect[0] + 33
        val textRight = rect[2] - 8
        val title = entry.title
        val status = statusLabel(entry.status)
        val statusWidth = field_22793.method_1727(status)
        g.method_51433(field_22793, title, textX, rect[1] + 6, 0xFFE8ECF2.toInt(), false)
        g.method_51433(field_22793, status, textRight - statusWidth, rect[1] + 6, argb(255, accent), false)

        // Kept at 20 or more so very narrow windows still give the wrap call a usable width.
        val descriptionWidth = (textRight - textX).coerceAtLeast(20)
        val description = field_22793.method_1728(class_2561.method_43470(entry.description), descriptionWidth)
        // At most two wrapped lines are drawn; longer descriptions are cut off without an
        // ellipsis.
        for (i in description.take(2).indices) {
            g.method_51430(field_22793, description[i], textX, rect[1] + 19 + i * 10, 0xFF9AA3B2.toInt(), false)
        }

        if (entry.reward.isNotBlank()) {
            // Status 3 ("Replay") changes only the reward prefix; the reward text itself is the
            // same.
            val rewardPrefix = if (entry.status == 3) "First reward claimed: " else "First reward: "
            val reward = ellipsize(rewardPrefix + entry.reward, descriptionWidth)
            g.method_51433(field_22793, reward, textX, rect[3] - 12, argb(255, 0xFFC84A), false)
        }
    }

    private fun drawScrollbar(g: class_332, x: Int, top: Int, bottom: Int) {
        val max = maxScroll()
        // No scrollbar when the content fits in the band.
        if (max <= 0) return
        val trackHeight = bottom - top
        val contentHeight = contentHeight()
        // The thumb is sized by the visible share of the content and is never shorter than 18.
        // With the full 230-high panel the track is 193; five entries give a content height of
        // 314, a thumb of 118 and a max scroll of 121, so scroll 60 places the thumb 37 pixels
        // down.
        val thumbHeight = (trackHeight.toFloat() / contentHeight * trackHeight)
            .toInt()
            .coerceAtLeast(18)
        val thumbTravel = trackHeight - thumbHeight
        val thumbY = top + (scroll.toFloat() / max * thumbTravel).toInt()
        g.method_25294(x, top, x + 2, bottom, 0x553C4652)
        g.method_25294(x, thumbY, x + 2, thumbY + thumbHeight, argb(221, 0x58E8E0))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; any other button goes straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        if (hit(closeRect(), mx, my)) {
            method_25419()
            return true
        }
        if (hit(replayRect(), mx, my)) {
            // Action 2: replay the intro.
            handOff(2)
            return true
        }
        // Card hit tests only run inside the content band, which also blocks clicks on parts of
        // cards that are scrolled out of view.
        if (mx in contentLeft()..contentRight() &&
            my in contentTop() until contentBottom()
        ) {
            val entries = state.entries
            for (i in entries.indices) {
                val y = contentTop() + i * (CARD_H + CARD_GAP) - scroll
                val rect = intArrayOf(contentLeft(), y, contentRight() - SCROLLBAR_GAP, y + CARD_H)
                // Locked cards (status 0) take no click and fall through to the superclass.
                if (entries[i].status != 0 && hit(rect, mx, my)) {
                    // Action 0: start the selected tutorial.
                    handOff(0, entries[i].id)
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollY != 0.0 && maxScroll() > 0) {
            // A positive scrollY moves the list up by 28 pixels per notch, clamped to
            // 0..maxScroll.
            scroll = (scroll - (scrollY * SCROLL_STEP).toInt()).coerceIn(0, maxScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25419() {
        // The close action goes out only once and never after a start or replay was sent; the
        // screen still returns to parent every time.
        if (!closeSent && !handedOff) {
            closeSent = true
            // Written only here in this code, and only when the close action is actually sent.
            lastClosedSessionId = state.sessionId
            // Action 1: the menu was closed without a choice.
            sendAction(1)
        }
        field_22787?.method_1507(parent)
    }

    private fun handOff(action: Int, tutorialId: String = "") {
        // Guards against a second click sending a second action before the screen is replaced.
        if (handedOff) return
        handedOff = true
        sendAction(action, tutorialId)
        // Opens null instead of parent, so after a choice the screen is left rather than going
        // back to the previous one.
        field_22787?.method_1507(null)
    }

    private fun sendAction(action: Int, tutorialId: String = "") {
        // Nothing is sent, and nothing is reported, when the client is disabled or the channel
        // cannot send; the callers still update their flags.
        if (DeltaClient.isDisabled || !ClientPlayNetworking.canSend(TutorialMenuActionPacket.ID)) return
        ClientPlayNetworking.send(TutorialMenuActionPacket(state.sessionId, action, tutorialId))
    }

    /**
     * The panel shrinks to the window size minus PAD but never below 1; e.g. a 300-wide window
     * gives 288, and originX then centers it at 6.
     */
    private fun panelWidth() = minOf(PANEL_W, (field_22789 - PAD).coerceAtLeast(1))
    private fun panelHeight() = minOf(PANEL_H, (field_22790 - PAD).coerceAtLeast(1))
    private fun originX() = (field_22789 - panelWidth()) / 2
    private fun originY() = (field_22790 - panelHeight()) / 2
    private fun contentLeft() = originX() + PAD
    private fun contentRight() = originX() + panelWidth() - PAD
    /**
     * The list starts 7 pixels below the header and ends 10 pixels above the panel's bottom edge.
     */
    private fun contentTop() = originY() + HEADER_H + 7
    private fun contentBottom() = originY() + panelHeight() - 10

    private fun replayRect(): IntArray {
        val close = closeRect()
        // The replay button sits 5 pixels left of the close button, and both share the header's
        // row inset by 3 at top and bottom.
        val right = close[0] - 5
        return intArrayOf(right - REPLAY_W, originY() + 3, right, originY() + HEADER_H - 3)
    }

    private fun closeRect(): IntArray {
        val right = originX() + panelWidth() - 6
        return intArrayOf(right - CLOSE_W, originY() + 3, right, originY() + HEADER_H - 3)
    }

    /**
     * The last card has no gap after it, so n cards need n * 64 - 6 pixels.
     */
    private fun contentHeight() = if (state.entries.isEmpty()) 0 else state.entries.size * (CARD_H + CARD_GAP) - CARD_GAP
    private fun maxScroll() = (contentHeight() - (contentBottom() - contentTop())).coerceAtLeast(0)

    private fun icon(id: String): class_1799 = iconCache.getOrPut(id) {
        // An id that does not parse or does not name a registered item both fall back to
        // class_1802.field_8529.
        val item: class_1792 = class_2960.method_12829(id)?.let {
            class_7923.field_41178.method_17966(it).orElse(class_1802.field_8529)
        } ?: class_1802.field_8529
        class_1799(item)
    }

    /**
     * Shares its status codes with statusAccent, drawCard and the click handler: 0 is locked and
     * every other value can be clicked, including unknown ones shown as "Unavailable".
     */
    private fun statusLabel(status: Int) = when (status) {
        0 -> "Locked"
        1 -> "Start"
        2 -> "Continue"
        3 -> "Replay"
        else -> "Unavailable"
    }

    private fun statusAccent(status: Int) = when (status) {
        0 -> 0x69717C
        1 -> 0x58E8E0
        2 -> 0xFFC84A
        3 -> 0x55D96A
        else -> 0xE5533C
    }

    private fun ellipsize(text: String, maxWidth: Int): String {
        if (field_22793.method_1727(text) <= maxWidth) return text
        var end = text.length
        // Drops one character at a time from the end until text plus the ellipsis fits; if nothing
        // fits, only the ellipsis is returned.
        while (end > 0 && field_22793.method_1727(text.substring(0, end) + "\u2026") > maxWidth) end--
        return text.substring(0, end) + "\u2026"
    }

    /**
     * Rectangles are {left, top, right, bottom}, with right and bottom excluded from the hit.
     */
    private fun hit(rect: IntArray, x: Int, y: Int) =
        x in rect[0] until rect[2] && y in rect[1] until rect[3]

    /**
     * Only the low 24 bits of rgb are kept; e.g. argb(255, 0xFFC84A) puts 0xFF in the top byte,
     * which makes the Int negative.
     */
    private fun argb(alpha: Int, rgb: Int) = (alpha shl 24) or (rgb and 0xFFFFFF)

    companion object {
        private const val PANEL_W = 360
        private const val PANEL_H = 230
        private const val HEADER_H = 20
        private const val PAD = 12
        private const val CARD_H = 58
        private const val CARD_GAP = 6
        private const val SCROLL_STEP = 28
        private const val SCROLLBAR_GAP = 5
        private const val REPLAY_W = 78
        private const val CLOSE_W = 14

        private val BACKGROUND_TEXTURE: class_2960 = assetResource("textures/gui/roguelike/background.png")
        private const val BG_TEX_W = 345f
        private const val BG_TEX_H = 207f
        private const val BG_HOLE_X = 18f
        private const val BG_HOLE_Y = 13f
        private const val BG_HOLE_W = 309f
        private const val BG_HOLE_H = 183f

        // Lives in the companion, so it outlasts this screen and is shared by every instance.
        internal var lastClosedSessionId: UUID? = null
    }
}
