/*
 * Builds a client-side management window for a conduit network from server snapshots, and sends
 * player actions back as numbered action packets. applyState accepts only newer revisions for one
 * session; each accepted snapshot rebuilds the buttons for the current tab, and the draw pass
 * paints the matching cards from the same snapshot. Every send marks the screen as waiting, which
 * disables controls until a new state arrives or the tick timeout clears it. The session is closed
 * exactly once, either by the player (sending action 0) or by the server (sending nothing).
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.ultraspace.ConduitUiSnapshot
import com.dorsalio.deltaclient.network.ultraspace.ConduitUiUpgrade
import com.dorsalio.deltaclient.network.ultraspace.UltraConduitActionPacket
import com.dorsalio.deltaclient.network.ultraspace.UltraConduitStatePacket
import java.util.Locale
import kotlin.math.ceil
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class UltraConduitScreen : class_437(class_2561.method_43470("Ultra Conduit")) {
    /**
     * The declaration order sets the tab strip order; DIAGNOSTICS is left out of the strip and
     * opened from its own footer button.
     */
    private enum class Tab(val title: String) {
        OVERVIEW("Overview"), UPGRADES("Upgrades"), ROOMS("Rooms"), EXTENDERS("Extenders"), DIAGNOSTICS("Diagnostics")
    }
    companion object {
        /**
         * The order of this list fixes the five upgrade slots drawn on the Upgrades tab, and
         * orderedUpgrades always yields one offer per entry.
         */
        private val CATEGORIES = listOf("CAPACITY" to "Capacity", "NETWORK" to "Network", "RESERVE" to "Reserve", "RECOVERY" to "Recovery", "UTILITY_SLOTS" to "Utility Slots")
        /**
         * Unknown category ids are shown as the raw id instead of failing.
         */
        private fun categoryName(category: String) = CATEGORIES.firstOrNull { it.first == category }?.second ?: category
        /**
         * Locale.ROOT keeps grouping independent of the player's locale, so 1234567 always renders
         * as "1,234,567".
         */
        private fun number(value: Number) = String.format(Locale.ROOT, "%,d", value)
    }

    /**
     * Null until the first accepted state packet; until then rebuildControls creates no buttons
     * and the draw pass shows only the chrome and title.
     */
    var displayedState: ConduitUiSnapshot? = null; private set
    /**
     * Bound by the first accepted packet; after that, packets from any other session id are
     * ignored.
     */
    private var activeSession: Int? = null
    /**
     * Starts at -1 so that a first snapshot with revision 0 passes the "newer than current" check.
     */
    private var currentRevision = -1
    /**
     * Once set, no state is applied and no further close packet is sent, even if both close paths
     * run.
     */
    private var closed = false
    /**
     * System.nanoTime of the last send, or 0 when no reply is pending; waiting() reads only this
     * field.
     */
    private var pendingSince = 0L
    private var timedOut = false
    /**
     * Value of canSend at the last rebuild, compared every tick so that a connection change
     * re-enables or disables controls.
     */
    private var lastCanSend = false
    private var tab = Tab.OVERVIEW
    private var page = 0
    private val buttons = ArrayList<UltraConduitButton>()
    /**
     * Hover areas for drawn cards, refilled every frame. Buttons are checked before these areas
     * when choosing a tooltip.
     */
    private val hints = ArrayList<Pair<UltraSpaceTheme.Rect, String>>()

    fun sessionId() = activeSession ?: 0
    fun revision() = currentRevision

    /**
     * Returns false and changes nothing for a closed screen, an inactive or empty packet, a
     * foreign session or a revision that is not newer. For example, with currentRevision 7,
     * revisions 7 and 5 are dropped and 8 is applied. Accepting a packet also ends any pending
     * wait and clears the timeout flag.
     */
    fun applyState(packet: UltraConduitStatePacket): Boolean {
        if (closed || !packet.active || packet.state == null) return false
        if (activeSession != null && activeSession != packet.sessionId) return false
        if (packet.revision <= currentRevision) return false
        activeSession = packet.sessionId
        currentRevision = packet.revision
        displayedState = packet.state
        pendingSince = 0L
        timedOut = false
        // Controls are only rebuilt while field_22787 is set; method_25426 also calls
        // rebuildControls, so the build skipped here happens there.
        if (field_22787 != null) rebuildControls()
        return true
    }

    override fun method_25426() = rebuildControls()

    // The themed chrome drawn in method_25394 replaces the default background.
    override fun method_25420(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    private fun layout() = UltraSpaceTheme.layout(field_22789, field_22790)
    private fun waiting() = pendingSince != 0L
    private fun ready() = !closed && !waiting() && UltraConduitClientHooks.canSend()
    private fun manage() = ready() && displayedState?.canManage == true

    /**
     * Throws away every widget and recreates them from displayedState, the current tab and the
     * current page. Enabled states are fixed when a button is built, so any change to waiting,
     * ready or canManage needs another call to this method.
     */
    private fun rebuildControls() {
        // The focused button's key is captured before the widgets are cleared so that focus can be
        // restored to its replacement.
        val focused = method_25399() as? UltraConduitButton
        val focusedKey = focused?.key
        method_37067(); buttons.clear()
        val s = displayedState ?: return
        // canSend is recorded here so that method_25393 can detect a later change.
        val l = layout(); lastCanSend = UltraConduitClientHooks.canSend()
        button("help", UltraSpaceTheme.Rect(l.inner.right - 36, l.inner.y + 1, 16, 16), "?", sealingHelp(s)) {}
        button("close", UltraSpaceTheme.Rect(l.inner.right - 16, l.inner.y + 1, 16, 16), "x", "Close (Esc or inventory key)") { method_25419() }
        Tab.entries.filter { it != Tab.DIAGNOSTICS }.forEachIndexed { index, entry ->
            val x = l.tabs.x + l.tabs.w * index / 4
            val right = l.tabs.x + l.tabs.w * (index + 1) / 4 - if (index < 3) 3 else 0
            button("tab-${entry.name}", UltraSpaceTheme.Rect(x, l.tabs.y, right - x, l.tabs.h), entry.title, "View ${entry.title.lowercase(Locale.ROOT)}", enabled = !waiting(), selected = tab == entry) {
                val wasDiagnostics = tab == Tab.DIAGNOSTICS; tab = entry; page = 0
                // Leaving Diagnostics sends a plain action 1, and send itself rebuilds the
                // controls. Otherwise only a local rebuild is needed.
                if (wasDiagnostics && ready()) send(UltraConduitActionPacket(sessionId(), 1))
                else rebuildControls()
            }
        }
        button("diagnostics", UltraSpaceTheme.Rect(l.footer.x, l.footer.y, 74, 16), "Diagnostics", "Explain your air supply, outlet coverage and seal-check results. This does not restart the scan.", enabled = ready(), selected = tab == Tab.DIAGNOSTICS) { tab = Tab.DIAGNOSTICS; page = 0; send(UltraConduitActionPacket(sessionId(), 1, "diagnostics")) }
        // On the Diagnostics tab the request carries "diagnostics", matching what the Diagnostics
        // button sends.
        button("refresh", UltraSpaceTheme.Rect(l.footer.right - 52, l.footer.y, 52, 16), "Refresh", "Request the latest room and network state.", enabled = ready()) { send(UltraConduitActionPacket(sessionId(), 1, if (tab == Tab.DIAGNOSTICS) "diagnostics" else "")) }

        when (tab) {
            Tab.OVERVIEW -> overviewButtons(s, l.body)
            Tab.UPGRADES -> upgradeButtons(s, l.body)
            Tab.ROOMS -> pagination(s.rooms.size, l.body)
            // Diagnostics pages by wrapped text lines rather than by list rows, using the same
            // diagnosticLines the draw pass uses so the page counts agree.
            Tab.DIAGNOSTICS -> pagination(diagnosticLines(s, l.body).size, l.body)
            Tab.EXTENDERS -> {
                pagination(s.extenders.size, l.body)
                visibleRange(s.extenders.size, l.body).forEachIndexed { row, index ->
                    val extender = s.extenders[index]; val rect = listRow(l.body, row)
                    // The button sits inside the right edge of its row. drawExtenders limits row
                    // text to r.w - 69 so the text does not run under it.
                    button("unlink-${extender.position}", UltraSpaceTheme.Rect(rect.right - 53, rect.y + (rect.h - 16) / 2, 47, 16), "Unlink", manageHint("Disconnect ${extender.name.ifBlank { "this extender" }} from this network."), enabled = manage()) {
                        send(UltraConduitActionPacket(sessionId(), 6, extenderPos = extender.position), management = true)
                    }
                }
            }
        }
        // Only a replacement whose field_22763 (the enabled flag set in button) is true gets focus
        // back, so a button disabled by the rebuild loses focus.
        if (focusedKey != null) buttons.firstOrNull { it.key == focusedKey && it.field_22763 }?.let(this::method_25395)
    }

    /**
     * Every control goes through here, so buttons mirrors the registered widgets and can be
     * searched for hover hints and focus restoring.
     */
    private fun button(key: String, rect: UltraSpaceTheme.Rect, label: String, hint: String, enabled: Boolean = true, selected: Boolean = false, compact: Boolean = false, action: () -> Unit) {
        val control = UltraConduitButton(key, rect, label, hint, selected, compact, action)
        control.field_22763 = enabled; buttons += control; method_37063(control)
    }

    private fun overviewButtons(s: ConduitUiSnapshot, body: UltraSpaceTheme.Rect) {
        val half = (body.w - 5) / 2; val y = body.bottom - 42
        listOf("FLIGHT" to "Flight", "GRAVITY" to "Gravity").forEachIndexed { index, (id, label) ->
            val selected = id in s.utilities; val hasSlot = selected || s.utilities.size < s.utilitySlots
            val effect = if (id == "GRAVITY") "Removes Jump Boost and Slow Falling while you are in a supplied area." else "Allows flight while you are in a supplied area."
            val availability = if (hasSlot) "$effect ${s.utilities.size}/${s.utilitySlots} utility slots selected." else "All ${s.utilitySlots} utility slots are occupied. Deselect a utility or upgrade Utility Slots."
            button("utility-$id", UltraSpaceTheme.Rect(body.x + index * (half + 5), y, half, 18), "$label: ${if (selected) "on" else "off"}", manageHint(availability), enabled = manage() && hasSlot, selected = selected) {
                // Sends the inverted state of the snapshot, not of the button, so a stale snapshot
                // toggles from what the server last reported.
                send(UltraConduitActionPacket(sessionId(), 3, id, !selected), management = true)
            }
        }
        button("link", UltraSpaceTheme.Rect(body.x, body.bottom - 19, half, 19), "Link extender", manageHint("Select this core, then right-click an extender in the same claim, within 100 blocks of the core or a connected extender. Each outlet supplies enclosed areas within 100 blocks; Air Lock Doors keep adjoining rooms connected."), enabled = manage()) {
            send(UltraConduitActionPacket(sessionId(), 4), management = true)
        }
        button("rescan", UltraSpaceTheme.Rect(body.x + half + 5, body.bottom - 19, body.w - half - 5, 19), "Rescan rooms", manageHint("Queue a fresh seal check. Open Rooms to inspect leaks and scan results."), enabled = manage()) {
            send(UltraConduitActionPacket(sessionId(), 5), management = true)
        }
    }

    /**
     * Lays out a two-column, three-row grid with 5-pixel column gaps and 4-pixel row gaps. With
     * body 300×200, columns are 147 and 148 wide and rows are 64 high. Index 5 is the bottom-right
     * cell used for the information card.
     */
    private fun upgradeRect(body: UltraSpaceTheme.Rect, index: Int): UltraSpaceTheme.Rect {
        val columnWidth = (body.w - 5) / 2
        val rowHeight = (body.h - 8) / 3
        val x = body.x + (index % 2) * (columnWidth + 5)
        val y = body.y + (index / 2) * (rowHeight + 4)
        return UltraSpaceTheme.Rect(x, y, if (index % 2 == 0) columnWidth else body.w - columnWidth - 5, rowHeight)
    }

    private fun upgradeButtons(s: ConduitUiSnapshot, body: UltraSpaceTheme.Rect) {
        orderedUpgrades(s).forEachIndexed { index, offer ->
            val r = upgradeRect(body, index); val compact = r.h < 60
            val effectiveFull = offer.level >= offer.maxLevel
            // A negative cost marks a price the offer cannot give. It blocks the button just as
            // being at maximum level does.
            val label = if (effectiveFull) "Maximum level" else if (offer.cost < 0) "Unavailable" else "${number(offer.cost)} ${offer.currencyName}"
            button("upgrade-${offer.category}", UltraSpaceTheme.Rect(r.x + 6, r.bottom - if (compact) 12 else 20, r.w - 12, if (compact) 10 else 16), label, manageHint(upgradeHint(offer)), enabled = manage() && !effectiveFull && offer.available && offer.cost >= 0, compact = compact) {
                // The packet carries the level, cost and currency key as displayed, together with
                // the category.
                send(UltraConduitActionPacket(sessionId(), 2, offer.category, false, offer.level, offer.cost, offer.currencyKey), management = true)
            }
        }
    }

    /**
     * Diagnostics rows are 10-pixel text lines below a 49-pixel header and footer; other lists use
     * 42-pixel rows above a 22-pixel pager. With body.h 190 that gives 14 and 4 rows, and never
     * fewer than 1.
     */
    private fun rowsPerPage(body: UltraSpaceTheme.Rect) = if (tab == Tab.DIAGNOSTICS) ((body.h - 49) / 10).coerceAtLeast(1) else ((body.h - 22) / 42).coerceAtLeast(1)
    /**
     * An empty list still counts as one page, so page 0 stays valid. For example, 9 rooms at 4 per
     * page gives ceil(2.25) = 3 pages.
     */
    private fun pageCount(size: Int, body: UltraSpaceTheme.Rect) = ceil(size.toDouble() / rowsPerPage(body)).toInt().coerceAtLeast(1)
    private fun visibleRange(size: Int, body: UltraSpaceTheme.Rect): IntRange {
        // Clamps page as a side effect, so a list that shrank after a refresh moves back to its
        // last page. With 9 items on page 2, the range is 8 until 9.
        page = page.coerceIn(0, pageCount(size, body) - 1); val start = page * rowsPerPage(body)
        return start until minOf(size, start + rowsPerPage(body))
    }
    private fun listRow(body: UltraSpaceTheme.Rect, row: Int): UltraSpaceTheme.Rect {
        // Each row gets an equal share of the list height minus a 4-pixel gap, capped at 61. With
        // body.h 190 and 4 rows, rows are 38 high and start 42 apart.
        val height = (((body.h - 22) / rowsPerPage(body)) - 4).coerceAtMost(61)
        return UltraSpaceTheme.Rect(body.x, body.y + row * (height + 4), body.w, height)
    }
    private fun pagination(size: Int, body: UltraSpaceTheme.Rect) {
        page = page.coerceIn(0, pageCount(size, body) - 1)
        // Paging only rebuilds locally; the server is not contacted.
        button("previous", UltraSpaceTheme.Rect(body.x, body.bottom - 17, 57, 17), "Previous", "Previous page", enabled = page > 0) { page--; rebuildControls() }
        button("next", UltraSpaceTheme.Rect(body.right - 45, body.bottom - 17, 45, 17), "Next", "Next page", enabled = page < pageCount(size, body) - 1) { page++; rebuildControls() }
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // hints are cleared before the tab is drawn because each draw helper appends its own hover
        // areas for this frame.
        val l = layout(); val s = displayedState; hints.clear(); UltraSpaceTheme.chrome(g, l)
        UltraSpaceTheme.text(g, field_22793, "Ultra Conduit", l.inner.x, l.inner.y + 5, l.inner.w - 44, 0xFFFFCF67.toInt())
        if (s != null) {
            when (tab) {
                Tab.OVERVIEW -> drawOverview(g, s, l.body)
                Tab.UPGRADES -> drawUpgrades(g, s, l.body)
                Tab.ROOMS -> drawRooms(g, s, l.body)
                Tab.EXTENDERS -> drawExtenders(g, s, l.body)
                Tab.DIAGNOSTICS -> drawDiagnostics(g, s, l.body)
            }
            // Footer priority: pending reply, then timeout, then no connection, then the
            // diagnostics label, then a server message unless it only repeats the sealing help,
            // then the read-only notice.
            val footer = when {
                waiting() -> "Waiting for server..."; timedOut -> "Response delayed. Refresh to check."
                !UltraConduitClientHooks.canSend() -> "Server connection unavailable."
                tab == Tab.DIAGNOSTICS -> "Live status"
                s.message.isNotBlank() && s.message != sealingHelp(s) -> s.message
                !s.canManage -> "Read-only: claim build access required."; else -> ""
            }
            // Only the first line fits in the footer; the full text is kept as the hover hint
            // added just below.
            UltraSpaceTheme.text(g, field_22793, footer.substringBefore('\n'), l.footer.x + 80, l.footer.y + 4, l.footer.w - 139, 0xFFC6C6C6.toInt(), .85f)
            if (footer.isNotBlank()) hints += UltraSpaceTheme.Rect(l.footer.x + 80, l.footer.y, l.footer.w - 137, 18) to footer
        }
        super.method_25394(g, mouseX, mouseY, partialTick)
        // Buttons hovered by the mouse win over card hints because they are checked first, and an
        // empty hint shows no tooltip.
        val hovered = buttons.firstOrNull { UltraSpaceTheme.Rect(it.method_46426(), it.method_46427(), it.method_25368(), it.method_25364()).contains(mouseX, mouseY) }
        (hovered?.hint ?: hints.firstOrNull { it.first.contains(mouseX, mouseY) }?.second)?.takeIf(String::isNotBlank)?.let {
            val lines = it.split('\n').flatMap { line -> field_22793.method_1728(class_2561.method_43470(line), minOf(238, field_22789 - 24)) }
            // Tooltips taller than the screen are cut off with an ellipsis line.
            val limit = ((field_22790 - 26) / 10).coerceAtLeast(1)
            // With a screen height of 240 the limit is 21 lines, so a longer tooltip shows its
            // first 20 lines and then "...".
            g.method_51447(field_22793, if (lines.size <= limit) lines else lines.take(limit - 1) + class_2561.method_43470("...").method_30937(), mouseX, mouseY)
        }
    }

    private fun drawOverview(g: class_332, s: ConduitUiSnapshot, body: UltraSpaceTheme.Rect) {
        // Short bodies get a 31-pixel status card instead of 46 to leave room for the meters and
        // the four buttons below.
        val statusHeight = if (body.h < 160) 31 else 46
        val r = UltraSpaceTheme.Rect(body.x, body.y, body.w, statusHeight); UltraSpaceTheme.card(g, r)
        UltraSpaceTheme.text(g, field_22793, s.status.ifBlank { "Awaiting network status" }, r.x + 8, r.y + 5, r.w - 16, 0xFF58E8E0.toInt())
        // Only rooms with a positive volume are counted, so listed rooms with zero cells do not
        // appear in the summary.
        val rooms = s.rooms.count { it.volume > 0 }
        UltraSpaceTheme.text(g, field_22793, "$rooms rooms  /  ${s.extenderCount}/${s.extenderMax} extenders  /  ${s.utilities.size}/${s.utilitySlots} utilities", r.x + 8, r.y + 18, r.w - 16, 0xFFC6C6C6.toInt(), .85f)
        hints += r to "${s.status}\n${s.message}\nRecovery: ${s.recoverySeconds}s to refill a connected room.\nUtilities: ${s.utilities.size}/${s.utilitySlots} selected."
        // Each meter is at most 180 wide and the pair is centred. With body.w 400 they are 180
        // wide and start 16 pixels in; with 300 they are 146 wide and start at the edge.
        val meterWidth = 180.coerceAtMost((body.w - 8) / 2)
        val meterX = body.x + (body.w - (meterWidth * 2 + 8)) / 2
        val meterY = r.bottom + 5
        // Clamped so the meters stay between 30 and 46 high, above the 47 pixels reserved for the
        // utility and link rows.
        val meterHeight = (body.bottom - 47 - meterY).coerceIn(30, 46)
        // capacityMax is raised to at least 1, so a zero maximum gives a ratio of capacityUsed
        // rather than a division by zero.
        meter(g, UltraSpaceTheme.Rect(meterX, meterY, meterWidth, meterHeight), "Room capacity", "${number(s.capacityUsed)} / ${number(s.capacityMax)}", s.capacityUsed.toDouble() / s.capacityMax.coerceAtLeast(1), 0xFF68B9FF.toInt(), "${s.capacityUsed} of ${s.capacityMax} air cells allocated. Increase Capacity to supply larger rooms.")
        // NaN, infinite or negative reserves show as 0. A finite value is rounded up, so 12.2
        // seconds displays as 13.
        val secondsValue = s.reserveSeconds.takeIf(Double::isFinite)?.coerceAtLeast(0.0) ?: 0.0
        val seconds = number(ceil(secondsValue).toLong())
        meter(g, UltraSpaceTheme.Rect(meterX + meterWidth + 8, meterY, meterWidth, meterHeight), "Lowest reserve", seconds, secondsValue / s.reserveMaxSeconds.coerceAtLeast(1), 0xFF58E8E0.toInt(), "Lowest reserve among known rooms: ${seconds}s; maximum ${s.reserveMaxSeconds}s.\nEach room keeps its own air reserve.\nRecovery: ${s.recoverySeconds}s to refill a connected room.")
    }

    private fun meter(g: class_332, r: UltraSpaceTheme.Rect, label: String, value: String, ratio: Double, color: Int, hint: String) {
        // Meters under 42 pixels shrink both text lines and move the value up so the bar at the
        // bottom stays clear.
        UltraSpaceTheme.card(g, r); val compact = r.h < 42
        UltraSpaceTheme.text(g, field_22793, label, r.x + 7, r.y + 4, r.w - 14, 0xFFC6C6C6.toInt(), if (compact) .8f else .9f)
        UltraSpaceTheme.text(g, field_22793, value, r.x + 7, r.y + if (compact) 13 else 18, r.w - 14, 0xFFE8ECF2.toInt(), if (compact) .8f else 1f)
        UltraSpaceTheme.bar(g, UltraSpaceTheme.Rect(r.x + 7, r.bottom - 9, r.w - 14, 5), ratio, color); hints += r to hint
    }

    /**
     * Yields exactly one offer per category in CATEGORIES order, taking the first match when the
     * snapshot repeats a category. A missing category becomes a placeholder that is not available,
     * so its button is disabled.
     */
    private fun orderedUpgrades(s: ConduitUiSnapshot): List<ConduitUiUpgrade> = CATEGORIES.map { (category, _) ->
        s.upgrades.firstOrNull { it.category == category } ?: ConduitUiUpgrade(category = category, available = false, unavailableReason = "Upgrade state unavailable.")
    }

    private fun drawUpgrades(g: class_332, s: ConduitUiSnapshot, body: UltraSpaceTheme.Rect) {
        orderedUpgrades(s).forEachIndexed { index, offer ->
            val r = upgradeRect(body, index); val compact = r.h < 60; UltraSpaceTheme.card(g, r)
            UltraSpaceTheme.text(g, field_22793, "${categoryName(offer.category)} ${offer.level}/${offer.maxLevel}", r.x + 6, r.y + 3, r.w - 12, 0xFFFFCF67.toInt(), if (compact) .8f else .95f)
            UltraSpaceTheme.text(g, field_22793, "Now: ${offer.currentValue.ifBlank { "--" }}", r.x + 6, r.y + if (compact) 12 else 17, r.w - 12, 0xFFE8ECF2.toInt(), if (compact) .68f else .85f)
            // The "Next" line is skipped at maximum level, matching upgradeHint.
            if (offer.level < offer.maxLevel) UltraSpaceTheme.text(g, field_22793, "Next: ${offer.nextValue.ifBlank { "--" }}", r.x + 6, r.y + if (compact) 20 else 29, r.w - 12, 0xFFC6C6C6.toInt(), if (compact) .68f else .85f)
            hints += r to upgradeHint(offer)
        }
        // Drawn in the sixth grid cell, after the five category cards.
        val info = upgradeRect(body, 5); UltraSpaceTheme.card(g, info)
        UltraSpaceTheme.text(g, field_22793, "Upgrade Information", info.x + 6, info.y + 5, info.w - 12, 0xFFFFCF67.toInt(), .7f)
        val infoText = "The Ultra Conduit can be upgraded by spending lux."
        // The transform from method_51448 is saved, moved to the card and scaled by .8, then
        // restored by method_22909, so the drawing below uses unscaled coordinates.
        val scale = .8f; g.method_51448().method_22903(); g.method_51448().method_22904((info.x + 6).toDouble(), (info.y + 17).toDouble(), 0.0); g.method_51448().method_22905(scale, scale, 1f)
        // The wrap width is divided by the scale so that the scaled text fills the card. With
        // info.w 148, lines wrap at 170 unscaled pixels.
        field_22793.method_1728(class_2561.method_43470(infoText), ((info.w - 12) / scale).toInt()).forEachIndexed { row, line -> g.method_51430(field_22793, line, 0, row * 10, 0xFFE8ECF2.toInt(), false) }
        g.method_51448().method_22909(); hints += info to "$infoText\nUpgrades belong to this conduit network. Prices and eligibility are confirmed by the server before any purchase."
    }

    private fun drawRooms(g: class_332, s: ConduitUiSnapshot, body: UltraSpaceTheme.Rect) {
        // The empty card is drawn, but the pager still follows because visibleRange of 0 is an
        // empty range and drawPage shows "1 / 1".
        if (s.rooms.isEmpty()) empty(g, body, "No rooms discovered", "Seal a room around an outlet, then rescan.")
        visibleRange(s.rooms.size, body).forEachIndexed { row, index ->
            val room = s.rooms[index]; val r = listRow(body, row); UltraSpaceTheme.card(g, r)
            UltraSpaceTheme.text(g, field_22793, room.name.ifBlank { "Room ${index + 1}" }, r.x + 7, r.y + 5, r.w - 14, 0xFFFFCF67.toInt())
            UltraSpaceTheme.text(g, field_22793, "${room.status}  /  ${number(room.volume)} cells", r.x + 7, r.y + 18, r.w - 14, 0xFFE8ECF2.toInt(), .85f)
            // A leak takes precedence over the detail line and is drawn in red; otherwise the
            // first line of the detail is shown in grey.
            UltraSpaceTheme.text(g, field_22793, if (room.leak.isNotBlank()) "Inspect: ${room.leak}" else room.detail.substringBefore('\n'), r.x + 7, r.y + 30, r.w - 14, if (room.leak.isBlank()) 0xFFC6C6C6.toInt() else 0xFFF38D8D.toInt(), .75f)
            // trim removes blank lines at the start or end when the name or detail is empty.
            hints += r to "${room.name}\n${room.status} | ${room.volume} cells\n${room.leak}\n${room.detail}".trim()
        }
        drawPage(g, s.rooms.size, body)
    }

    private fun drawExtenders(g: class_332, s: ConduitUiSnapshot, body: UltraSpaceTheme.Rect) {
        if (s.extenders.isEmpty()) empty(g, body, "No linked extenders", "Use Link extender on the Overview tab.")
        visibleRange(s.extenders.size, body).forEachIndexed { row, index ->
            val extender = s.extenders[index]; val r = listRow(body, row); val pos = class_2338.method_10092(extender.position)
            val posText = "${pos.method_10263()}, ${pos.method_10264()}, ${pos.method_10260()}"; UltraSpaceTheme.card(g, r)
            UltraSpaceTheme.text(g, field_22793, extender.name.ifBlank { "Extender ${index + 1}" }, r.x + 7, r.y + 5, r.w - 69, 0xFFFFCF67.toInt())
            UltraSpaceTheme.text(g, field_22793, extender.status, r.x + 7, r.y + 18, r.w - 69, 0xFFE8ECF2.toInt(), .85f)
            // A negative hop count is shown as having no route to the core.
            UltraSpaceTheme.text(g, field_22793, "$posText  /  ${if (extender.hops < 0) "no route" else "${extender.hops} hops"}", r.x + 7, r.y + 30, r.w - 69, 0xFFC6C6C6.toInt(), .75f)
            hints += r to "${extender.name}\n${extender.status}\nPosition: $posText\n${if (extender.hops < 0) "No connection to the core." else "${extender.hops} network hops from the core."}"
        }
        drawPage(g, s.extenders.size, body)
    }

    private fun drawPage(g: class_332, size: Int, body: UltraSpaceTheme.Rect) {
        g.method_27534(field_22793, class_2561.method_43470("${page + 1} / ${pageCount(size, body)}"), body.x + body.w / 2, body.bottom - 12, 0xFFC6C6C6.toInt())
    }

    /**
     * Returns wrapped display lines, not raw text, so both paging and drawing count the lines as
     * they appear on screen. The text changes while waiting, and every change in waiting state
     * goes through rebuildControls.
     */
    private fun diagnosticLines(s: ConduitUiSnapshot, body: UltraSpaceTheme.Rect) = when {
        waiting() -> "Requesting your current oxygen and room status..."
        s.message.isNotBlank() && s.message != sealingHelp(s) -> s.message
        else -> "Detailed diagnostics are not available yet. Update Bloom on this server, or use /conduit debug."
    }.split('\n').flatMap { field_22793.method_1728(class_2561.method_43470(it), (body.w - 16).coerceAtLeast(1)) }

    private fun drawDiagnostics(g: class_332, s: ConduitUiSnapshot, body: UltraSpaceTheme.Rect) {
        UltraSpaceTheme.card(g, UltraSpaceTheme.Rect(body.x, body.y, body.w, body.h - 22))
        UltraSpaceTheme.text(g, field_22793, "Diagnostics", body.x + 8, body.y + 6, body.w - 16, 0xFF58E8E0.toInt())
        val lines = diagnosticLines(s, body)
        // Lines start 23 pixels below the card top, 10 pixels apart, which matches the 10-pixel
        // rows used by rowsPerPage for this tab.
        visibleRange(lines.size, body).forEachIndexed { row, index -> g.method_51430(field_22793, lines[index], body.x + 8, body.y + 23 + row * 10, 0xFFE8ECF2.toInt(), false) }
        drawPage(g, lines.size, body)
    }

    private fun empty(g: class_332, body: UltraSpaceTheme.Rect, title: String, message: String) {
        val r = UltraSpaceTheme.Rect(body.x, body.y, body.w, body.h - 24); UltraSpaceTheme.card(g, r)
        UltraSpaceTheme.text(g, field_22793, title, r.x + 10, r.y + 13, r.w - 20, 0xFFFFCF67.toInt())
        // At most four wrapped lines of the message are drawn, so long text cannot overflow the
        // card.
        field_22793.method_1728(class_2561.method_43470(message), r.w - 20).take(4).forEachIndexed { index, line -> g.method_51430(field_22793, line, r.x + 10, r.y + 31 + index * 10, 0xFFC6C6C6.toInt(), false) }
    }

    private fun sealingHelp(s: ConduitUiSnapshot): String {
        // Uses the first non-blank currency name among the offers and falls back to "Lux" when
        // none is given. The result is also used to hide a server message that only repeats this
        // text.
        val currency = s.upgrades.firstNotNullOfOrNull { it.currencyName.takeIf(String::isNotBlank) } ?: "Lux"
        return "Only closed Air Lock Doors seal. Ordinary doors, trapdoors, panes, leaves and half slabs do not. Upgrades use your $currency."
    }
    /**
     * Adds the first reason that applies to a management hint: no manage right, then no
     * connection, then a pending reply. The conditions match the ones that disable these buttons.
     */
    private fun manageHint(base: String) = when {
        displayedState?.canManage != true -> "$base\nRead-only: claim build access is required."
        !UltraConduitClientHooks.canSend() -> "$base\nThe server connection is unavailable."
        waiting() -> "$base\nWaiting for the server to confirm the previous action."
        else -> base
    }
    private fun upgradeHint(offer: ConduitUiUpgrade) = buildString {
        append("${categoryName(offer.category)} | Level ${offer.level}/${offer.maxLevel}\nCurrent: ${offer.currentValue}")
        if (offer.level < offer.maxLevel) append("\nNext: ${offer.nextValue}\nCost: ${number(offer.cost)} ${offer.currencyName}")
        if (offer.unavailableReason.isNotBlank()) append("\n${offer.unavailableReason}")
    }

    private fun send(packet: UltraConduitActionPacket, management: Boolean = false) {
        // Every action needs ready(); management actions also need canManage. A refused call does
        // nothing, not even a rebuild.
        if (!ready() || (management && displayedState?.canManage != true)) return
        // Setting pendingSince before the rebuild makes waiting() true, so the new controls come
        // up disabled until applyState or the timeout clears it.
        pendingSince = System.nanoTime(); timedOut = false; ClientPlayNetworking.send(packet); rebuildControls()
    }

    override fun method_25393() {
        if (DeltaClient.isDisabled) { method_25419(); return }
        // A reply pending for 6 seconds (6,000,000,000 ns) is dropped locally. The footer then
        // asks the player to refresh and the controls are enabled again.
        if (waiting() && System.nanoTime() - pendingSince >= 6_000_000_000L) { pendingSince = 0L; timedOut = true; rebuildControls() }
        else if (lastCanSend != UltraConduitClientHooks.canSend()) rebuildControls()
    }
    override fun method_25421() = false
    /**
     * The inventory key closes the screen, like Esc, before normal key handling.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    /**
     * Wheel paging applies only to Rooms and Extenders; other tabs pass the event on. Scrolling
     * down (vertical < 0) goes to the next page. For example, on page 1 of 3 it goes to page 2,
     * and from there it stays at the last page because of the clamp.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        val s = displayedState ?: return super.method_25401(mouseX, mouseY, horizontal, vertical)
        val size = when(tab) { Tab.ROOMS -> s.rooms.size; Tab.EXTENDERS -> s.extenders.size; else -> return super.method_25401(mouseX, mouseY, horizontal, vertical) }
        // Events outside the body, or with no vertical movement, are consumed as unhandled and not
        // passed to the superclass.
        if (!layout().body.contains(mouseX, mouseY) || vertical == 0.0) return false
        page = (page + if (vertical < 0) 1 else -1).coerceIn(0, pageCount(size, layout().body) - 1); rebuildControls(); return true
    }
    /**
     * Sends the close packet first, then passes null to method_1507. method_25432 also calls
     * closeSession, but the closed flag makes the second call do nothing.
     */
    override fun method_25419() { closeSession(true); field_22787?.method_1507(null) }
    override fun method_25432() = closeSession(true)
    /**
     * Closes without sending a packet, and only replaces the current screen if field_1755 is still
     * this screen, so a screen the player already opened over it is kept.
     */
    fun serverClosed() { closeSession(false); if (field_22787?.field_1755 == this) field_22787?.method_1507(null) }
    private fun closeSession(sendClose: Boolean) {
        if (closed) return
        // The flag is set before the session check, so a screen with no session is still closed
        // and later state packets are rejected.
        closed = true
        val id = activeSession ?: return
        // The session is retired with the client hooks before the optional packet, so it is
        // retired even when no close packet can be sent.
        UltraConduitClientHooks.retire(id)
        if (sendClose && UltraConduitClientHooks.canSend()) ClientPlayNetworking.send(UltraConduitActionPacket(id, 0))
    }
}
