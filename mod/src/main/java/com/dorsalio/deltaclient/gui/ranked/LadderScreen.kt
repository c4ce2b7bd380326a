/*
 * Shows a paged table of ranked standings inside a fixed 345×216 panel centred on the screen. The
 * rows come from RankedLadderState and the player's own footer line from RankedStatsState. Drawing
 * runs through renderTable, which clamps the page and then draws the header, the striped rows, the
 * pager and the footer. entryAt, isOverPrev and isOverNext rebuild the same geometry from originX
 * and originY, so hover, clicks and drawing always line up. The companion throttles roster
 * requests and remembers which screen asked. Tab clicks open sibling ranked screens, while the
 * pager, clicks and the mouse wheel move the page.
 */
package com.dorsalio.deltaclient.gui.ranked

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.network.ranked.LadderEntry
import com.dorsalio.deltaclient.network.ranked.RankedLadderState
import com.dorsalio.deltaclient.network.ranked.RankedStatsState
import com.dorsalio.deltaclient.network.ranked.RequestRankedLadderPacket
import com.dorsalio.deltaclient.skin.DeltaSkins
import com.dorsalio.deltaclient.util.assetResource
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.roundToInt
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1068
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7532
import net.minecraft.class_8685

/**
 * The parent and tiers are never used here, only passed on to the ranked screens opened from the
 * tab bar, so the whole ranked UI shares them.
 */
class LadderScreen(
    private val parent: class_437? = null,
    private val tiers: List<RewardTier> = emptyList(),
) : class_437(class_2561.method_43471("deltaclient.ui.ranked.title")) {

    /**
     * Zero-based page index. renderTable and the input handlers clamp it to 0..pageCount-1, so it
     * stays valid even if the roster shrinks between frames.
     */
    private var page = 0

    /**
     * The panel is centred and recomputed on every access, so a resize moves it at once. For
     * example, a width of 400 gives (400-345)/2 = 27.
     */
    private val originX get() = (field_22789 - MENU_WIDTH) / 2
    private val originY get() = (field_22790 - MENU_HEIGHT) / 2
    /**
     * Rounds up and never drops below 1. With 23 entries, 23/10 = 2.3 becomes 3 pages, and with 0
     * entries ceil(0) = 0 is raised to 1, so pageCount-1 is never negative in coerceIn.
     */
    private val pageCount get() = ceil(RankedLadderState.entries.size / ROWS_PER_PAGE.toFloat()).toInt().coerceAtLeast(1)

    companion object {
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 216
        private val background = assetResource("textures/gui/ranked/ladder_background.png")

        // Usable content band
        private const val BAND_LEFT = 18
        // Stripes, hover highlight, header band and footer all span BAND_LEFT..BAND_RIGHT from
        // originX, and entryAt uses the same span for hit testing.
        private const val BAND_RIGHT = 327

        // Column grid
        private const val TABLE_LEFT = 24
        // Text columns are offset from TABLE_LEFT, not from the band. The pager centres its page
        // label at TABLE_WIDTH/2 from that left edge.
        private const val TABLE_WIDTH = 297
        private const val ROWS_PER_PAGE = 10

        // Fixed vertical skeleton
        private const val HEADER_BAND_TOP = 39
        private const val HEADER_BAND_BOTTOM = 56
        private const val HEADER_TEXT_Y = 44
        // Row i starts at ROW_Y0 + i*ROW_PITCH and its band runs from rowTop-1 to rowTop+11. The
        // last row (i=9) starts at 165 and its band ends at 176, which stays above the pager band
        // at 179.
        private const val ROW_Y0 = 57
        private const val ROW_PITCH = 12
        // isOverPrev and isOverNext use the pager band rows 179..190 (top inclusive, bottom
        // exclusive) for their vertical hit test.
        private const val PAGER_BAND_TOP = 179
        private const val PAGER_BAND_BOTTOM = 191
        private const val PAGER_TEXT_Y = 181
        private const val PAGER_PAD = 8

        // Footer block (separator + highlighted own-stats row)
        private const val FOOTER_SEP_Y = 191
        private const val FOOTER_BG_TOP = 192
        private const val FOOTER_BG_BOTTOM = 204
        private const val FOOTER_TEXT_Y = 194

        // Right edges for the right-aligned columns.
        private const val RANK_RIGHT = 44
        // The skin head is drawn at HEAD_X with HEAD_SIZE, leaving a gap between the right-aligned
        // rank column and the name at NAME_X.
        private const val HEAD_X = 50
        private const val HEAD_SIZE = 8
        private const val NAME_X = 62
        // Used both to cut names in ellipsize and to decide in render whether the full-name
        // tooltip is needed.
        private const val NAME_MAX_W = 106  // ends at 168
        // The Elo, W/L and WR% columns are right-aligned: each text is drawn at the column's right
        // edge minus its measured width.
        private const val ELO_RIGHT = 194
        private const val WL_RIGHT = 248
        private const val WR_RIGHT = 277

        private const val RANK_GOLD = 0xFFD64A
        private const val RANK_SILVER = 0xD7DCE5
        private const val RANK_BRONZE = 0xD98A45
        private const val RANK_SLATE = 0x9AA4B0

        // Used for ladder rows and for the footer rank. Any rank other than 1 to 3, including 0 or
        // negative, gets slate.
        private fun rankColor(rank: Int): Int = when (rank) {
            1 -> RANK_GOLD
            2 -> RANK_SILVER
            3 -> RANK_BRONZE
            else -> RANK_SLATE
        }

        // These text colours have no alpha byte.
        private const val LABEL_WHITE = 0xFFFFFF
        private const val MUTED = 0x9AA4B0
        private const val PAGER_READY = 0xD7DCE5
        private const val DISABLED = 0x4A545E

        // Raw border colour
        private const val SEPARATOR_COLOR = 0x1B2A31

        // Separate shades so the header band, alternating stripe and hover read distinctly.
        private const val HEADER_BAND_COLOR = 0xA00E1418.toInt()
        private const val STRIPE_COLOR = 0x460E1418
        private const val ROW_HOVER_COLOR = 0x16FFFFFF
        private const val FOOTER_BG_COLOR = 0x5C0E1418

        // Combined with SEPARATOR_COLOR, which has no alpha byte, so the divider is drawn fully
        // opaque.
        private const val OPAQUE = 0xFF000000.toInt()

        // Sent without a slash through the connection when the Play tab is clicked.
        private const val QUEUE_JOIN_COMMAND = "ranked queue"

        // The roster is requested from the server; this keeps impatient re-clicks
        // of the Ladder button from spamming the channel while a reply is in flight.
        private const val REQUEST_LOCK_MS = 3000L
        // Shared by all instances of the companion, so the lock survives screen changes. Zero
        // means no request has been sent yet.
        private var requestLockedUntilMillis = 0L

        // The screen that asked for the roster; only it navigates on the reply.
        private var pendingOrigin: class_437? = null

        // Returns false only when the server channel cannot take the packet, and in that case
        // pendingOrigin is left untouched. Otherwise it records the origin and returns true even
        // while throttled. Within 3000 ms of the last send, no new packet goes out and the caller
        // waits for the reply already in flight.
        fun requestFromServer(origin: class_437): Boolean {
            if (!ClientPlayNetworking.canSend(RequestRankedLadderPacket.ID)) return false
            pendingOrigin = origin

            val now = System.currentTimeMillis()
            if (now < requestLockedUntilMillis) return true
            requestLockedUntilMillis = now + REQUEST_LOCK_MS
            ClientPlayNetworking.send(RequestRankedLadderPacket())
            return true
        }

        // One-shot check. It clears pendingOrigin on every call that finds one, and returns true
        // only when the same screen instance that asked is still showing. A reply that arrives
        // after the user has moved on therefore does not navigate.
        fun consumeReplyNavigation(current: class_437?): Boolean {
            val origin = pendingOrigin ?: return false
            pendingOrigin = null
            return origin === current
        }
    }

    // Background is baked into ladder_background.png.
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(guiGraphics: class_332) {}
    override fun method_25421(): Boolean = false

    /**
     * Draw order matters: the background texture first, then the table, then the tab bar and the
     * superclass widgets, and the tooltips last so they sit on top.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val x0 = originX
        val y0 = originY

        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = background,
            x = x0, y = y0, height = MENU_HEIGHT, width = MENU_WIDTH,
        )

        renderTable(guiGraphics, mouseX, mouseY)
        RankedTabBar.render(guiGraphics, x0, y0, mouseX, mouseY, activeTab = "Ladder")
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // Custom themed hover card for the hovered tab. Drawn in our own colours
        val hoveredTab = RankedTabBar.indexAt(x0, y0, mouseX, mouseY)?.let { RankedTabBar.tabs[it] }
        // A tooltip appears only for tabs that carry a hint, with the tab name on the first line.
        val hint = hoveredTab?.hint
        if (hoveredTab != null && hint != null) {
            val font = class_310.method_1551().field_1772
            val tooltip = listOf(
                class_2561.method_43470(hoveredTab.name),
                class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470(hint).method_54663(0x41D247)),
            )
            guiGraphics.method_51434(font, tooltip, mouseX, mouseY)
        }

        // So a truncated "..." Name can still be read
        val hoverEntry = entryAt(mouseX, mouseY)
        // The width check matches the one in ellipsize, so the full-name tooltip appears only for
        // names that were actually shortened.
        if (hoverEntry != null && field_22793.method_1727(hoverEntry.name) > NAME_MAX_W) {
            guiGraphics.method_51434(
                class_310.method_1551().field_1772,
                listOf(class_2561.method_43470(hoverEntry.name)),
                mouseX, mouseY,
            )
        }
    }

    // The whole standings table: header band, rows, pager and the highlighted
    // own-stats footer.
    private fun renderTable(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val x0 = originX
        val y0 = originY
        val left = x0 + TABLE_LEFT
        val entries = RankedLadderState.entries

        // With an empty roster the header, pager and footer are skipped entirely, and only a
        // centred placeholder is shown.
        if (entries.isEmpty()) {
            guiGraphics.method_25300(field_22793, "No ladder data yet", x0 + MENU_WIDTH / 2, y0 + MENU_HEIGHT / 2, MUTED)
            return
        }

        // Header band
        guiGraphics.method_25294(x0 + BAND_LEFT, y0 + HEADER_BAND_TOP, x0 + BAND_RIGHT, y0 + HEADER_BAND_BOTTOM, HEADER_BAND_COLOR)
        val headerY = y0 + HEADER_TEXT_Y
        guiGraphics.method_25303(field_22793, "Rank", left + RANK_RIGHT - field_22793.method_1727("Rank"), headerY, MUTED)
        guiGraphics.method_25303(field_22793, "Trainer", left + NAME_X, headerY, MUTED)
        guiGraphics.method_25303(field_22793, "Elo", left + ELO_RIGHT - field_22793.method_1727("Elo"), headerY, MUTED)
        guiGraphics.method_25303(field_22793, "W/L", left + WL_RIGHT - field_22793.method_1727("W/L"), headerY, MUTED)
        guiGraphics.method_25303(field_22793, "WR%", left + WR_RIGHT - field_22793.method_1727("WR%"), headerY, MUTED)

        // The page is clamped before slicing so that a roster that has shrunk never leaves an
        // empty page. The hovered entry is computed after the clamp, so it matches the rows that
        // are drawn.
        page = page.coerceIn(0, pageCount - 1)
        val hovered = entryAt(mouseX, mouseY)

        // Slices the current page. For example, page 2 drops 20 entries and takes up to 10, so the
        // last page may be short. The index i is relative to the page.
        entries.drop(page * ROWS_PER_PAGE).take(ROWS_PER_PAGE).forEachIndexed { i, entry ->
            val rowTop = y0 + rowTopRel(i)
            // Even rows get the stripe. The hover fill is drawn on top of it, so a hovered even
            // row blends both.
            if (i % 2 == 0) {
                guiGraphics.method_25294(x0 + BAND_LEFT, rowTop - 1, x0 + BAND_RIGHT, rowTop + ROW_PITCH - 1, STRIPE_COLOR)
            }
            if (entry == hovered) {
                guiGraphics.method_25294(x0 + BAND_LEFT, rowTop - 1, x0 + BAND_RIGHT, rowTop + ROW_PITCH - 1, ROW_HOVER_COLOR)
            }
            renderRow(guiGraphics, left, rowTop, entry)
        }

        // The pager, then the footer block: divider + own-stats row.
        renderPager(guiGraphics, left, y0, mouseX, mouseY)
        renderFooter(guiGraphics, left, y0)
    }

    /**
     * Row top relative to originY. For example, i=3 gives 57 + 36 = 93.
     */
    private fun rowTopRel(i: Int): Int = ROW_Y0 + i * ROW_PITCH

    private fun renderRow(guiGraphics: class_332, left: Int, rowTop: Int, entry: LadderEntry) {
        // Text sits one pixel below rowTop, inside the band that starts at rowTop-1.
        val textY = rowTop + 1
        val rank = entry.rank.toString()
        guiGraphics.method_25303(field_22793, rank, left + RANK_RIGHT - field_22793.method_1727(rank), textY, rankColor(entry.rank))
        class_7532.method_52722(guiGraphics, skinFor(entry.uuid), left + HEAD_X, textY, HEAD_SIZE)
        guiGraphics.method_25303(field_22793, ellipsize(entry.name, NAME_MAX_W), left + NAME_X, textY, LABEL_WHITE)
        val elo = entry.elo.toString()
        guiGraphics.method_25303(field_22793, elo, left + ELO_RIGHT - field_22793.method_1727(elo), textY, LABEL_WHITE)
        val wl = "${entry.wins}/${entry.losses}"
        guiGraphics.method_25303(field_22793, wl, left + WL_RIGHT - field_22793.method_1727(wl), textY, LABEL_WHITE)
        val wr = winRate(entry.wins, entry.losses)
        guiGraphics.method_25303(field_22793, wr, left + WR_RIGHT - field_22793.method_1727(wr), textY, LABEL_WHITE)
    }

    /**
     * Rounds to the nearest whole percent. For example, 7 wins and 3 losses give 70%, and 2 wins
     * and 1 loss give 66.67, shown as 67%. No games shows "--" instead of dividing by zero.
     */
    private fun winRate(wins: Int, losses: Int): String {
        val total = wins + losses
        if (total == 0) return "--"
        return "${(wins * 100f / total).roundToInt()}%"
    }

    private fun renderPager(guiGraphics: class_332, left: Int, y0: Int, mouseX: Int, mouseY: Int) {
        val y = y0 + PAGER_TEXT_Y
        // When a button is inactive it is drawn in the disabled colour and mouseClicked ignores
        // it. On a single page, both buttons are inactive.
        val prevActive = page != 0
        val nextActive = page < pageCount - 1

        val prevColor = when {
            !prevActive -> DISABLED
            isOverPrev(mouseX, mouseY) -> LABEL_WHITE
            else -> PAGER_READY
        }
        val nextColor = when {
            !nextActive -> DISABLED
            isOverNext(mouseX, mouseY) -> LABEL_WHITE
            else -> PAGER_READY
        }
        guiGraphics.method_25303(field_22793, "< Previous", left + PAGER_PAD, y, prevColor)
        guiGraphics.method_25300(field_22793, "${page + 1} / $pageCount", left + TABLE_WIDTH / 2, y, MUTED)
        val nextLabel = "Next >"
        guiGraphics.method_25303(field_22793, nextLabel, left + TABLE_WIDTH - PAGER_PAD - field_22793.method_1727(nextLabel), y, nextColor)
    }

    // The block pinned below the pager: a divider, then the signed-in player's own
    // standing highlighted full-width. Until stats have loaded only the divider is drawn.
    private fun renderFooter(guiGraphics: class_332, left: Int, y0: Int) {
        val bandLeft = originX + BAND_LEFT
        val bandRight = originX + BAND_RIGHT

        // Divider directly under the pager band.
        guiGraphics.method_25294(bandLeft, y0 + FOOTER_SEP_Y, bandRight, y0 + FOOTER_SEP_Y + 1, SEPARATOR_COLOR or OPAQUE)

        val stats = RankedStatsState.stats ?: return
        val y = y0 + FOOTER_TEXT_Y
        guiGraphics.method_25294(bandLeft, y0 + FOOTER_BG_TOP, bandRight, y0 + FOOTER_BG_BOTTOM, FOOTER_BG_COLOR)

        // A rank of zero or below is shown as "--". A positive rank gets a "#" prefix, unlike the
        // plain numbers in ladder rows.
        if (stats.rank <= 0) {
            guiGraphics.method_25303(field_22793, "--", left + RANK_RIGHT - field_22793.method_1727("--"), y, MUTED)
        } else {
            val rank = "#${stats.rank}"
            guiGraphics.method_25303(field_22793, rank, left + RANK_RIGHT - field_22793.method_1727(rank), y, rankColor(stats.rank))
        }
        // Without a local player the method stops after the rank, so the head, name and numbers
        // are skipped for that frame.
        val me = field_22787?.field_1724 ?: return
        val uuid = me.method_5667()
        class_7532.method_52722(guiGraphics, skinFor(uuid), left + HEAD_X, y, HEAD_SIZE)
        guiGraphics.method_25303(field_22793, ellipsize(me.method_7334().name, NAME_MAX_W), left + NAME_X, y, LABEL_WHITE)
        val elo = stats.elo.toString()
        guiGraphics.method_25303(field_22793, elo, left + ELO_RIGHT - field_22793.method_1727(elo), y, LABEL_WHITE)
        val wl = "${stats.wins}/${stats.losses}"
        guiGraphics.method_25303(field_22793, wl, left + WL_RIGHT - field_22793.method_1727(wl), y, LABEL_WHITE)
        val wr = winRate(stats.wins, stats.losses)
        guiGraphics.method_25303(field_22793, wr, left + WR_RIGHT - field_22793.method_1727(wr), y, LABEL_WHITE)
    }

    // Resolve a skin for any player: the live tab-list entry first, then the
    // DeltaSkins override, then the uuid's default skin.
    private fun skinFor(uuid: UUID): class_8685 {
        // Online player: the live tab-list profile is authoritative.
        val info = field_22787?.method_1562()?.method_2871(uuid)
        // A tab-list entry with no skin falls through to the next source.
        info?.method_52810()?.let { return it }

        // Otherwise DeltaSkins' override, else the default skin for the uuid.
        return DeltaSkins.resolve(uuid) ?: class_1068.method_4648(uuid)
    }

    // The ladder entry under the cursor on the current page, or null. Uses the same
    // row geometry as the drawing.
    private fun entryAt(mouseX: Int, mouseY: Int): LadderEntry? {
        val entries = RankedLadderState.entries
        if (entries.isEmpty()) return null
        val bandX = originX + BAND_LEFT
        // Outside the band horizontally there is never a hit. The right edge is exclusive, like
        // the fills.
        if (mouseX < bandX || mouseX >= originX + BAND_RIGHT) return null
        val y0 = originY
        for (i in 0 until ROWS_PER_PAGE) {
            val rowTop = y0 + rowTopRel(i)
            // Uses the same rowTop-1 .. rowTop+ROW_PITCH-1 band as the stripes. Slots past the end
            // of the roster return null through getOrNull, so the empty lines on a short last page
            // are not hoverable.
            if (mouseY >= rowTop - 1 && mouseY < rowTop + ROW_PITCH - 1) {
                return entries.getOrNull(page * ROWS_PER_PAGE + i)
            }
        }
        return null
    }

    private fun isOverPrev(mouseX: Int, mouseY: Int): Boolean {
        val x = originX + TABLE_LEFT + PAGER_PAD
        val y0 = originY
        // The hit box is exactly the width of the drawn "< Previous" label, starting at PAGER_PAD
        // inside the table's left edge.
        return mouseX >= x && mouseX < x + field_22793.method_1727("< Previous") && mouseY >= y0 + PAGER_BAND_TOP && mouseY < y0 + PAGER_BAND_BOTTOM
    }

    private fun isOverNext(mouseX: Int, mouseY: Int): Boolean {
        val right = originX + TABLE_LEFT + TABLE_WIDTH - PAGER_PAD
        val y0 = originY
        // Mirrors renderPager: the right edge is inset by PAGER_PAD, and the box extends left by
        // the width of "Next >".
        return mouseX >= right - field_22793.method_1727("Next >") && mouseX < right && mouseY >= y0 + PAGER_BAND_TOP && mouseY < y0 + PAGER_BAND_BOTTOM
    }

    // An over-long text is cut to maxWidth and ends in an ellipsis.
    private fun ellipsize(text: String, maxWidth: Int): String {
        // Text that fits is returned unchanged. Otherwise the width of the ellipsis is reserved
        // first, and the budget is floored at 0 so a tiny maxWidth cannot go negative.
        if (field_22793.method_1727(text) <= maxWidth) return text
        val suffix = "…"
        val budget = (maxWidth - field_22793.method_1727(suffix)).coerceAtLeast(0)
        return field_22793.method_27523(text, budget) + suffix
    }

    // Settled once the server roster has arrived.
    @Suppress("unused")
    internal fun devReady(): Boolean = RankedLadderState.entries.isNotEmpty()

    @Suppress("unused")
    internal fun devState(): String =
        """{"rows": ${RankedLadderState.entries.size}, "page": $page}"""

    /**
     * Only the left button is handled. The tab bar is checked first and consumes any click on a
     * tab, including the current "Ladder" tab, so pager hits below it are never reached.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            RankedTabBar.indexAt(originX, originY, mouseX.toInt(), mouseY.toInt())?.let { index ->
                when (RankedTabBar.tabs[index].name) {
                    "Play" -> {
                        // The queue command is sent before switching to RankedScreen, and both
                        // calls are skipped if there is no client.
                        field_22787?.method_1562()?.method_45730(QUEUE_JOIN_COMMAND)
                        field_22787?.method_1507(RankedScreen(parent, tiers))
                    }
                    "Challenges" -> field_22787?.method_1507(ChallengesScreen(parent, tiers))
                    "Profile" -> field_22787?.method_1507(RankedScreen(parent, tiers))
                    // "Ladder" is the current page - clicking it does nothing.
                }
                return true
            }
            // A click on a disabled pager button falls through to the superclass.
            if (isOverPrev(mouseX.toInt(), mouseY.toInt()) && page > 0) {
                page--
                return true
            }
            if (isOverNext(mouseX.toInt(), mouseY.toInt()) && page < pageCount - 1) {
                page++
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    // Mouse-wheel paging over the menu area.
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // A horizontal-only scroll is passed on unchanged.
        if (scrollY == 0.0) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        val x0 = originX
        val y0 = originY
        if (mouseX >= x0 && mouseX < x0 + MENU_WIDTH && mouseY >= y0 && mouseY < y0 + MENU_HEIGHT) {
            // Wheel down (negative scrollY) moves to the next page, and the result is clamped. For
            // example, scrolling down on the last of 3 pages stays at page index 2.
            page = (page + if (scrollY < 0) 1 else -1).coerceIn(0, pageCount - 1)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the whole ranked UI instead of acting as a normal key press.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // Closing leaves the ranked UI entirely.
    override fun method_25419() {
        // Passes null rather than the parent, so closing does not return to the screen that opened
        // the ladder.
        field_22787?.method_1507(null)
    }
}
