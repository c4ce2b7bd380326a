/*
 * Shows a paged grid of option cards built from an AdventureOptionPickPacket and reports the
 * player's pick or dismissal back to the server. applyState stores the packet, parses each
 * option's JSON name and lines once, and clears the wrap cache. Each frame, view() derives the
 * page slice and layout from that state before render or click handling uses it. Choosing starts a
 * short lock that blocks further input until a new state arrives or it times out. The
 * serverClosing and userClosing flags decide which hook fires when the screen goes away.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureOptionPickOption
import com.dorsalio.deltaclient.network.adventure.AdventureOptionPickPacket
import com.dorsalio.deltaclient.util.ItemIds
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5348
import net.minecraft.class_5455
import net.minecraft.class_5481
import net.minecraft.class_7225

/**
 * Screen for picking one of several server-provided options.
 * Closing sends index -1 when the player may still act, and reports the dismissal via
 * [AdventureClientHooks.onOptionPickDismissed].
 */
class AdventureOptionPickScreen(
    private val parent: class_437?
) : class_437(class_2561.method_43470("Choose an Option")) {

    /**
     * Null until the first applyState; rendering and clicks do nothing card-related while it is
     * null.
     */
    private var state: AdventureOptionPickPacket? = null
    /**
     * Parallel to state.options by index, so a card's slot plus the page start indexes both lists.
     */
    private var parsed: List<Parsed> = emptyList()
    private var page = 0

    /** Pre-wrapped lines at [wrapWidth]; rebuilt only when the text width changes. */
    private var wrapWidth = -1
    /**
     * One list of wrapped lines per entry of parsed, same order.
     */
    private var wrapped: List<List<class_5348>> = emptyList()
    /**
     * Time of the last choice, or 0 when none is pending; drives locked().
     */
    private var pendingAt = 0L
    /**
     * Set by serverClosed; together with userClosing it stops method_25432 from reporting a
     * replacement.
     */
    private var serverClosing = false
    private var userClosing = false

    /**
     * Filled by drawCard during render and drawn last, so the tooltip sits above every card;
     * cleared at the start of each frame.
     */
    private var pendingTooltip: List<class_5481>? = null

    /**
     * Reads 0 while no state has been applied.
     */
    val sessionId: Int get() = state?.sessionId ?: 0

    override fun method_57735(graphics: class_332) = Unit

    override fun method_57734(partialTick: Float) = Unit

    override fun method_25421(): Boolean = false

    /**
     * Called for every server update; a new packet also clears any pending lock, so the player can
     * act again right away.
     */
    fun applyState(packet: AdventureOptionPickPacket) {
        val previous = state
        state = packet
        pendingAt = 0L
        // Keep the page when the same session is updated; reset it for a new session.
        if (previous == null || previous.sessionId != packet.sessionId) page = 0
        // Clamps a kept page to the new option count, so a shrinking list never leaves the page
        // past the end.
        page = page.coerceIn(0, OptionPickLayout.pageCount(packet.options.size) - 1)
        // parseText falls back to the raw string on malformed JSON.
        val reg = registries()
        // Name and lines are parsed here once per packet, not per frame.
        parsed = packet.options.map { option ->
            Parsed(
                option = option,
                icon = ItemIds.stack(option.itemId),
                name = parseText(option.name, reg),
                lines = option.lines.map { parseText(it, reg) }
            )
        }
        // Forces ensureWrapped to rebuild on the next view(), since the old wraps belong to the
        // old options.
        wrapWidth = -1
        wrapped = emptyList()
    }

    fun serverClosed() {
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        pendingTooltip = null
        // Full-screen vertical gradient drawn first, under everything else.
        graphics.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())

        val current = state ?: run {
            super.method_25394(graphics, mouseX, mouseY, partialTick)
            return
        }
        val view = view(current)
        val layout = view.layout
        drawTitle(graphics, current.title, layout.title)
        if (current.prompt.isNotBlank()) {
            graphics.method_25300(field_22793, ellipsize(current.prompt, layout.prompt.width),
                layout.prompt.centerX, layout.prompt.y0, TEXT_PRIMARY)
        }

        // Cards and Back look active only when the server allows acting and no choice is still
        // pending.
        val interactive = current.canAct && !locked()
        layout.cards.forEachIndexed { slot, card ->
            val index = view.start + slot
            // The layout can hold more slots than options remain on the last page; those slots are
            // skipped.
            val option = parsed.getOrNull(index) ?: return@forEachIndexed
            drawCard(
                graphics, option, wrapped.getOrElse(index) { emptyList() }, card,
                mouseX, mouseY, interactive
            )
        }

        // Placed a fixed gap below the prompt box, centred on the screen.
        if (current.options.isEmpty()) {
            graphics.method_25300(
                field_22793, "Nothing to choose.", field_22789 / 2,
                layout.prompt.y1 + 6 + 4, TEXT_MUTED
            )
        }

        layout.pageLabel?.let {
            graphics.method_25300(field_22793, "Page ${page + 1} of ${view.pages}", it.centerX, it.y0, TEXT_MUTED)
        }
        // Prev and Next exist only when the layout has them, and they grey out at the first and
        // last page.
        layout.prev?.let { drawPill(graphics, it, PREV_LABEL, ACCENT_GOLD, mouseX, mouseY, enabled = page > 0) }
        layout.next?.let { drawPill(graphics, it, NEXT_LABEL, ACCENT_GOLD, mouseX, mouseY, enabled = page < view.pages - 1) }
        drawPill(graphics, layout.back, BACK_LABEL, ACCENT_TEAL, mouseX, mouseY, enabled = interactive)

        super.method_25394(graphics, mouseX, mouseY, partialTick)
        // Drawn after super so nothing painted by the base screen covers it.
        pendingTooltip?.let { graphics.method_51447(field_22793, it, mouseX, mouseY) }
    }

    /** The current page's geometry + slice; wraps lines for the derived text width. */
    private fun view(packet: AdventureOptionPickPacket): View {
        // Clamps page again on every call, so page stays in range even if turnPage overshot.
        val pages = OptionPickLayout.pageCount(packet.options.size)
        page = page.coerceIn(0, pages - 1)
        val start = OptionPickLayout.pageStart(page)
        val perPage = OptionPickLayout.countOnPage(packet.options.size, page)
        // Wrap width depends on how many cards share the row, so it is derived per page.
        ensureWrapped(OptionPickLayout.textWidth(field_22789, perPage))
        // Shared visible-line floor so every card on the page is the same height.
        val linesWanted = (start until start + perPage)
            .maxOfOrNull { wrapped.getOrNull(it)?.size ?: 0 } ?: 0
        // Example: options 3–5 on a page wrapping to 2, 5 and 0 lines give linesWanted 5, so all
        // three cards reserve room for five lines.
        return View(
            OptionPickLayout.compute(field_22789, field_22790, perPage, pages > 1, linesWanted),
            start, pages
        )
    }

    /** Wraps every line to the current column width, in the empty style. */
    private fun ensureWrapped(textW: Int) {
        // Rebuilds only when the width changed or parsed was replaced; applyState forces the
        // latter by setting wrapped to empty.
        if (textW == wrapWidth && wrapped.size == parsed.size) return
        wrapWidth = textW
        // Keeps the wrap width at least MIN_WRAP_W even if the layout yields a tiny or negative
        // column.
        val w = textW.coerceAtLeast(MIN_WRAP_W)
        wrapped = parsed.map { option ->
            option.lines.flatMap { line ->
                if (line.string.isBlank()) emptyList()
                else field_22793.method_27527().method_27495(line, w, class_2583.field_24360)
            }
        }
    }

    /** Scaled gold title with flanking rules; falls back to a clipped single line when it doesn't fit. */
    private fun drawTitle(graphics: class_332, raw: String, band: ReplacePickLayout.Box) {
        // Blank titles fall back to "Choose".
        val title = raw.ifBlank { "Choose" }
        val y = band.centerY
        // Half the scaled title width; e.g. a 60px title at scale 1.5 gives half = 45.
        val half = (field_22793.method_1727(title) * TITLE_SCALE / 2f).toInt()
        // With half 45 the band must be at least 2*(45+10+20) = 150px to fit the title and both
        // rules.
        val fits = 2 * (half + FLANK_GAP + FLANK_W) <= band.width
        if (fits) {
            graphics.method_51448().method_22903()
            // Moves the origin to the screen centre at the band's middle so the scaled text can be
            // drawn centred on 0.
            graphics.method_51448().method_46416((field_22789 / 2).toFloat(), y.toFloat(), 0f)
            graphics.method_51448().method_22905(TITLE_SCALE, TITLE_SCALE, 1f)
            // Shifting up by half the font height centres the text vertically on the band line.
            graphics.method_25300(
                field_22793, title, 0, -field_22793.field_2000 / 2, argb(255, ACCENT_GOLD)
            )
            // Pops before the rules are drawn, so they use unscaled screen coordinates.
            graphics.method_51448().method_22909()
            // Left rule: FLANK_W wide and 1px tall, FLANK_GAP away from the title's left edge.
            graphics.method_25294(
                field_22789 / 2 - half - FLANK_GAP - FLANK_W, y,
                field_22789 / 2 - half - FLANK_GAP, y + 1, argb(208, ACCENT_GOLD)
            )
            graphics.method_25294(
                field_22789 / 2 + half + FLANK_GAP, y,
                field_22789 / 2 + half + FLANK_GAP + FLANK_W, y + 1, argb(208, ACCENT_GOLD)
            )
        } else {
            // Unscaled clipped fallback, nudged up 4px to roughly centre on the band.
            graphics.method_25300(
                field_22793, ellipsize(title, band.width), band.centerX, y - 4, argb(255, ACCENT_GOLD)
            )
        }
    }

    private fun drawCard(
        graphics: class_332,
        option: Parsed,
        lines: List<class_5348>,
        card: OptionPickLayout.Card,
        mouseX: Int,
        mouseY: Int,
        interactive: Boolean
    ) {
        val enabled = option.enabled
        // Hover only counts on an enabled card while input is allowed, so a locked screen never
        // highlights green.
        val pillHovered = enabled && interactive && card.pill.hit(mouseX, mouseY)
        val accent = when {
            !enabled -> DISABLED_RGB
            pillHovered -> ACCENT_GREEN
            else -> ACCENT_GOLD
        }

        // Card plate with header sheen and accent border.
        drawPlate(graphics, card.box, accent, pillHovered)
        // Darkened well behind the icon.
        val well = card.icon
        graphics.method_25294(well.x0, well.y0, well.x1, well.y1, 0x50000000)
        drawIcon(graphics, option, well, if (enabled) 1f else DISABLED_SHADE)

        // Becomes true if any name, body line or reason is clipped; gates the hover tooltip.
        var cut = false

        // Name — plain and muted when disabled.
        val nameW = card.name.width
        // Enabled names keep their styling; disabled names drop it and draw as a muted plain
        // string.
        if (enabled) {
            cut = field_22793.method_27525(option.name) > nameW
            graphics.method_35719(
                field_22793, fit(option.name, nameW, cut),
                card.name.centerX, card.name.y0, argb(255, ACCENT_GOLD)
            )
        } else {
            val plainName = option.name.string
            cut = field_22793.method_1727(plainName) > nameW
            graphics.method_25300(
                field_22793, ellipsize(plainName, nameW), card.name.centerX, card.name.y0, TEXT_MUTED
            )
        }

        // Body — when lines are left over, the last visible line ends in an ellipsis.
        // Disabled cards draw plain muted strings instead of styled text.
        val moreLines = lines.size > card.lines.size
        // Hidden lines also count as clipped, so the tooltip can show them.
        if (moreLines) cut = true
        card.lines.forEachIndexed { li, box ->
            val line = lines.getOrNull(li) ?: return@forEachIndexed
            // Only the last visible box gets the forced ellipsis, and only when lines overflow.
            val isLast = moreLines && li == card.lines.size - 1
            if (enabled) {
                graphics.method_35719(field_22793, fit(line, box.width, isLast), box.centerX, box.y0, TEXT_PRIMARY)
            } else {
                val plain = line.string.trimEnd()
                // Disabled text appends the ellipsis before clipping, so the mark is kept even
                // when the line fits.
                val text = if (isLast) ellipsize("$plain$ELLIPSIS", box.width) else ellipsize(plain, box.width)
                graphics.method_25300(field_22793, text, box.centerX, box.y0, TEXT_MUTED)
            }
        }

        // Pill — enabled: the green Choose; disabled: the server-provided reason in red.
        if (enabled) {
            drawPill(graphics, card.pill, CHOOSE_LABEL, ACCENT_GREEN, mouseX, mouseY, interactive)
        } else {
            // Disabled cards show their reason in place of the Choose pill.
            val reason = option.option.disabledReason
            if (field_22793.method_1727(reason) > nameW) cut = true
            graphics.method_25300(
                field_22793, ellipsize(reason, nameW), card.pill.centerX,
                card.pill.centerY - 4, argb(255, ACCENT_RED)
            )
        }

        // Full text on hover when anything on the card is clipped (not over a clickable pill).
        if (cut && card.box.hit(mouseX, mouseY) && !(enabled && card.pill.hit(mouseX, mouseY)))
            // The tooltip is suppressed over an enabled card's pill so it doesn't hide the button.
            pendingTooltip = fullText(option)
    }

    /** Item icon scaled to fill the well, shaded when disabled. */
    private fun drawIcon(graphics: class_332, option: Parsed, well: ReplacePickLayout.Box, shade: Float) {
        val stack = option.icon
        // An empty stack draws nothing, or "?" when an item id was given but produced no stack.
        if (stack.method_7960()) {
            if (option.option.itemId.isNotBlank())
                graphics.method_25300(field_22793, "?", well.centerX, well.centerY - 4, TEXT_MUTED)
            return
        }
        // Example: a 24px well with inset 4 gives (24-8)/16 = 1.0; a 40px well gives 2.0. Never
        // below 8/16 = 0.5.
        val scale = (well.width - 2 * ICON_INSET).coerceAtLeast(8) / 16f
        val pose = graphics.method_51448()
        pose.method_22903()
        // The pose is centred on the well, and the 16px item is drawn at -8,-8 so it is centred
        // there too.
        pose.method_46416(well.x0 + well.width / 2f, well.y0 + well.height / 2f, 0f)
        pose.method_22905(scale, scale, 1f)
        val tinted = shade < 1f
        if (tinted) {
            graphics.method_51452()
            RenderSystem.setShaderColor(shade, shade, shade, 1f)
        }
        // The finally block restores the shader colour and pops the pose even if drawing fails, so
        // the tint cannot leak into later draws.
        try {
            // A failing item render is swallowed so one bad stack doesn't break the screen.
            runCatching { graphics.method_51427(stack, -8, -8) }
        } finally {
            if (tinted) {
                graphics.method_51452()
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
            }
            pose.method_22909()
        }
    }

    /** Name + every non-blank line + disabled reason, pre-split for the tooltip. */
    private fun fullText(option: Parsed): List<class_5481> {
        // Everything is wrapped at TOOLTIP_W, independent of card width.
        val out = mutableListOf<class_5481>()
        out.addAll(field_22793.method_1728(option.name, TOOLTIP_W))
        option.lines.filter { it.string.isNotBlank() }
            .forEach { out.addAll(field_22793.method_1728(it, TOOLTIP_W)) }
        // The reason is appended in red only for disabled options.
        if (!option.enabled)
            out.addAll(field_22793.method_1728(class_2561.method_43470(option.option.disabledReason).method_54663(ACCENT_RED), TOOLTIP_W))
        return out
    }

    /** Card plate: cut-corner base, header sheen and an accent border that brightens when framed. */
    private fun drawPlate(graphics: class_332, r: ReplacePickLayout.Box, accent: Int, framed: Boolean) {
        fillRounded(graphics, r.x0, r.y0, r.x1, r.y1, CARD_BASE)
        // Sheen is at most 12px tall, and never more than half the card.
        graphics.method_25294(r.x0 + 1, r.y0 + 1, r.x1 - 1, r.y0 + minOf(12, r.height / 2), HEADER_SHEEN)
        graphics.method_25294(r.x0 + 1, r.y0, r.x1 - 1, r.y0 + 1, argb(230, accent))
        // Side and bottom edges go from faint (85 and 64 alpha) to 230 when framed; the top edge
        // is always 230.
        graphics.method_25294(r.x0, r.y0 + 1, r.x0 + 1, r.y1 - 1, argb(if (framed) 230 else 85, accent))
        graphics.method_25294(r.x1 - 1, r.y0 + 1, r.x1, r.y1 - 1, argb(if (framed) 230 else 85, accent))
        graphics.method_25294(r.x0 + 1, r.y1 - 1, r.x1 - 1, r.y1, argb(if (framed) 230 else 64, accent))
    }

    /** Pill button on the shared backing; dimmed when disabled. */
    private fun drawPill(graphics: class_332, r: ReplacePickLayout.Box, label: String, accent: Int, mouseX: Int, mouseY: Int, enabled: Boolean) {
        val hovered = enabled && r.hit(mouseX, mouseY)
        // Hover shows only on enabled pills.
        AdventureTheme.buttonBacking(graphics, r.x0, r.y0, r.x1, r.y1, hovered, enabled)
        val color = when {
            !enabled -> argb(128, TEXT_MUTED)
            hovered -> TEXT_PRIMARY
            else -> argb(255, accent)
        }
        // The label is clipped to the pill width minus 4px of padding.
        graphics.method_25300(field_22793, ellipsize(label, r.width - 4), r.centerX, r.centerY - 4, color)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the primary button is handled here; other buttons go to the base screen.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val current = state ?: return true
        // After the server has closed the screen, clicks are absorbed without effect.
        if (serverClosing) return true
        val x = mouseX.toInt()
        val y = mouseY.toInt()
        // The layout is recomputed from the same inputs as render, so hit boxes match what was
        // drawn.
        val view = view(current)
        val layout = view.layout

        // Paging works even while locked or when the player can't act; a click on an edge button
        // is consumed without turning.
        layout.prev?.let { if (it.hit(x, y)) {
            if (page > 0) turnPage(-1)
            return true
        } }
        layout.next?.let { if (it.hit(x, y)) {
            if (page < view.pages - 1) turnPage(+1)
            return true
        } }
        // The card pills and Back respond only when acting is allowed and nothing is pending.
        if (!current.canAct || locked()) return true

        layout.cards.forEachIndexed { slot, card ->
            val index = view.start + slot
            val option = parsed.getOrNull(index) ?: return@forEachIndexed
            // Disabled options have no clickable pill.
            if (option.enabled && card.pill.hit(x, y)) {
                choose(current, index)
                return true
            }
        }
        if (layout.back.hit(x, y)) back()
        // Every primary click is reported as handled, even one that hits nothing.
        return true
    }

    /**
     * Closing the screen goes through back(), so it sends and reports the same way as the Back
     * pill.
     */
    override fun method_25419() = back()

    private fun turnPage(delta: Int) {
        page += delta
        // Layout is derived fresh from [page] each frame.
        playClick(1.0f)
    }

    /**
     * Setting pendingAt before sending starts the lock, which blocks double picks until applyState
     * or PENDING_MS.
     */
    private fun choose(packet: AdventureOptionPickPacket, index: Int) {
        pendingAt = now()
        send(packet, index, pitch = 1.1f)
    }

    /**
     * Without a state, or after a server close, it only closes; no packet or hook.
     */
    private fun back() {
        val packet = state
        if (packet != null && !serverClosing) {
            // While a pick is pending, Back and close requests are ignored entirely and the screen
            // stays open.
            if (locked()) return
            val sent = packet.canAct
            // -1 is sent only when the server allows acting; the hook is told whether it was sent.
            if (sent) send(packet, -1, pitch = 0.9f)
            AdventureClientHooks.onOptionPickDismissed(packet.sessionId, sent)
        }
        // Set before switching away, so method_25432 sees it and skips the replacement hook.
        userClosing = true
        field_22787?.method_1507(parent)
    }

    private fun send(packet: AdventureOptionPickPacket, value: Int, pitch: Float) {
        playClick(pitch)
        // Sending is skipped when the channel can't send, and any failure is swallowed; the click
        // sound has already played.
        runCatching {
            if (TestMenuNet.canSend(AdventureActionPacket.ID)) {
                TestMenuNet.send(AdventureActionPacket(packet.sessionId, 39, value))
            }
        }
    }

    override fun method_25432() {
        // Fires only when the screen leaves with a live state and neither side closed it, such as
        // another screen taking over.
        if (state != null && !serverClosing && !userClosing) {
            AdventureClientHooks.onOptionPickReplaced()
        }
        super.method_25432()
    }

    /**
     * Example: a pick at t=10000 locks through t=13000 and unlocks at 13001.
     */
    private fun locked(): Boolean = pendingAt != 0L && now() - pendingAt <= PENDING_MS

    /** Truncates styled text by pixels, appending "…" when clipped or when forced. */
    private fun fit(text: class_5348, maxWidth: Int, ellipsis: Boolean): class_5481 {
        // Text that fits and needs no forced ellipsis is returned unchanged.
        if (!ellipsis && field_22793.method_27525(text) <= maxWidth) return class_2477.method_10517().method_30934(text)
        // Text gets the width left after the ellipsis, never negative; e.g. a 50px box with a 6px
        // ellipsis keeps 44px.
        val budget = (maxWidth - field_22793.method_1727(ELLIPSIS)).coerceAtLeast(0)
        val kept = field_22793.method_1714(text, budget)
        return class_2477.method_10517().method_30934(class_5348.method_29433(kept, class_5348.method_29430(ELLIPSIS)))
    }

    /** Plain-string clip with a literal "…". */
    private fun ellipsize(text: String, maxWidth: Int): String {
        // Same budget rule as fit, but on plain strings.
        if (field_22793.method_1727(text) <= maxWidth) return text
        val budget = (maxWidth - field_22793.method_1727(ELLIPSIS)).coerceAtLeast(0)
        return field_22793.method_27523(text, budget) + ELLIPSIS
    }

    private fun playClick(pitch: Float) {
        runCatching {
            // Failures such as a missing sound manager are swallowed.
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4757(class_3417.field_15015.comp_349(), pitch, 0.8f)
            )
        }
    }

    /**
     * Example: argb(208, 0xFFC94A) gives 0xD0FFC94A; alpha is clamped and any alpha bits in rgb
     * are dropped.
     */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /** Rect with its four corner pixels cut. */
    private fun fillRounded(graphics: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Boxes under 3px in either direction are filled as plain rectangles.
        if (x1 - x0 < 3 || y1 - y0 < 3) { graphics.method_25294(x0, y0, x1, y1, color); return }
        // A top strip, a full-width middle and a bottom strip, each inset 1px at the ends, leave
        // the four corner pixels empty.
        graphics.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        graphics.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        graphics.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    private fun now(): Long = System.currentTimeMillis()

    private class Parsed(
        val option: AdventureOptionPickOption,
        val icon: class_1799,
        val name: class_2561,
        val lines: List<class_2561>
    ) {
        // An option counts as enabled exactly when the server gave no disabled reason.
        val enabled get() = option.disabledReason.isBlank()
    }

    /**
     * start is the index of the page's first option in state.options; pages is the total page
     * count.
     */
    private class View(val layout: OptionPickLayout.Layout, val start: Int, val pages: Int)

    companion object {
        /**
         * How long a sent choice blocks input if no new state arrives.
         */
        private const val PENDING_MS = 3_000L
        private const val TITLE_SCALE = 1.5f
        private const val FLANK_GAP = 10
        private const val FLANK_W = 20
        /** Px kept free around the item on each side inside its well. */
        private const val ICON_INSET = 4
        /** Icon shade for disabled cards — dim but still legible. */
        private const val DISABLED_SHADE = 0.4f
        /** Minimum column width for line wrapping. */
        private const val MIN_WRAP_W = 20
        private const val TOOLTIP_W = 200
        private const val ELLIPSIS = "…"
        private const val CHOOSE_LABEL = "Choose"
        private const val BACK_LABEL = "Back"
        private const val PREV_LABEL = "Prev"
        private const val NEXT_LABEL = "Next"

        // Translucent card fill.
        private const val CARD_BASE = 0xE60E1116.toInt()
        private const val HEADER_SHEEN = 0x14FFFFFF
        private const val ACCENT_GOLD = 0xFFC94A
        private const val ACCENT_TEAL = 0x58E8E0
        private const val ACCENT_GREEN = 0x55D96A
        private const val ACCENT_RED = 0xFF5C5C
        /** Accent for disabled cards. */
        private const val DISABLED_RGB = 0x9AA3B2
        private const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
        private const val TEXT_MUTED = 0xFF9AA3B2.toInt()

        /**
         * Parses a styled-JSON option string into a text component, falling back to the
         * raw string as a literal on malformed input.
         */
        private fun parseText(raw: String, registries: class_7225.class_7874): class_2561 {
            // Blank strings become empty text, not a parse attempt.
            if (raw.isBlank()) return class_2561.method_43473()
            // The string is parsed as JSON text; any failure yields the raw string as literal
            // text.
            return runCatching { class_2561.class_2562.method_10877(raw, registries) }
                .getOrNull() ?: class_2561.method_43470(raw)
        }

        private fun registries(): class_7225.class_7874 {
            // Uses the live connection's registries and falls back to field_40585 when no
            // connection exists.
            val connection = class_310.method_1551().method_1562()
            return connection?.method_29091() ?: class_5455.field_40585
        }
    }
}
