/*
 * Renders a shop popup from the latest AdventureShopPacket and turns button clicks into
 * AdventureActionPacket messages. applyState stores each incoming packet. On every frame
 * method_25394 clears the button list and pending tooltip, then drawLeave or drawOffer lays out a
 * card that fits the window and records the button rectangles that method_25402 hit-tests on the
 * next click. The answered flag blocks a second purchase or leave answer for the same session,
 * token and mode. serverClosing and userClosing tell method_25432 whether a close still has to
 * report a dismissal or send a No answer.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureShopPacket
import com.dorsalio.deltaclient.util.ItemIds
import java.util.Locale
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.sin
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5481

/**
 * Rogue Coin shop popup: an item offer card, or a leave-the-shop confirmation
 * (mode 2). It does not pause the game. Purchases are sent as
 * AdventureActionPacket action 35, leave answers as action 36.
 */
class AdventureShopScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Shop")) {

    /**
     * Latest packet from applyState. It is null until the first packet arrives, and until then
     * render draws only the dim backdrop and left clicks are swallowed.
     */
    private var state: AdventureShopPacket? = null
    /**
     * Set once a purchase or leave answer is sent. applyState resets it only when session, token
     * or mode changes, so a refreshed packet for the same offer keeps the action buttons disabled.
     */
    private var answered = false
    /**
     * Set by serverClosed. Afterwards left clicks do nothing, and neither close hook sends an
     * answer or calls onShopDismissed.
     */
    private var serverClosing = false
    /**
     * Set on every close path started from this screen, so method_25432 does not report the
     * dismissal a second time.
     */
    private var userClosing = false
    /**
     * Tooltip chosen by drawButtons during the current frame and drawn last. It is cleared at the
     * start of each render.
     */
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Button rectangles from the most recent frame. Clicks are tested only against these, so a
     * click before the first render hits nothing.
     */
    private var buttons: List<Button> = emptyList()
    /**
     * Item id that iconStack was built from. applyState compares against it so the stack is
     * rebuilt only when the id changes.
     */
    private var iconId: String? = null
    /**
     * When this stack tests empty, drawOffer draws a question mark in place of the icon.
     */
    private var iconStack: class_1799 = class_1799.field_8037
    /** Start time of the icon glow pulse. */
    private val openedAt = System.currentTimeMillis()

    /**
     * Session of the current packet, or 0 before any packet has arrived.
     */
    val sessionId: Int get() = state?.sessionId ?: 0

    // No blur and no menu background; render draws its own dim gradient.
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    /**
     * Replaces the shown packet. A new session, token or mode re-enables the buttons, while a
     * refresh with the same three values after a purchase leaves answered true. The icon stack is
     * rebuilt only when itemId differs from the cached id.
     */
    fun applyState(packet: AdventureShopPacket) {
        val prior = state
        state = packet
        if (prior == null || prior.sessionId != packet.sessionId ||
            prior.token != packet.token || prior.mode != packet.mode
        ) {
            answered = false
        }
        if (iconId != packet.itemId) {
            iconId = packet.itemId
            iconStack = ItemIds.stack(packet.itemId)
        }
    }

    /**
     * Marks the close as server-driven before returning to parent, so method_25432 sends no No
     * answer and makes no onShopDismissed call.
     */
    fun serverClosed() {
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    override fun method_25421(): Boolean = false

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        pendingTooltip = null
        buttons = emptyList()
        // Full-window gradient drawn before the card, standing in for the skipped background.
        guiGraphics.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())

        val current = state
        if (current != null) {
            // Mode 2 is the leave confirmation. Every other mode draws the offer card.
            if (current.mode == 2) {
                drawLeave(guiGraphics, current, mouseX, mouseY)
            } else {
                drawOffer(guiGraphics, current, mouseX, mouseY)
            }
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        // Deferred tooltip so it always draws above the card and button row.
        pendingTooltip?.let { guiGraphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    // ---- offer card ------------------------------------------------------------

    private fun drawOffer(g: class_332, s: AdventureShopPacket, mouseX: Int, mouseY: Int) {
        /** The card's non-copy height: top padding, tier label, icon block, title and its rule, upgrade heading or not, price rule, price, budget, spacing, buttons, bottom padding. */
        fun fixedHeight(titleBlock: TitleBlock, hasUpgrade: Boolean, iconArea: Int): Int =
            CARD_PAD + LINE_H + 2 + iconArea + 4 + titleBlock.height + 5 + 6 +
                (if (hasUpgrade) SECTION_GAP + LINE_H + 2 else 0) +
                5 + 6 +
                LINE_H + LINE_H + 8 + BUTTON_H + CARD_PAD

        val accent = AdventureTheme.shopTierColor(s.tier)
        // The card narrows to leave SIDE_MARGIN on each side. For example, a 200px-wide window
        // gives 200 - 32 = 168px, which leaves an inner width of 148px.
        val cardW = minOf(OFFER_CARD_W, field_22789 - SIDE_MARGIN * 2)
        val inner = cardW - CARD_PAD * 2
        // Falls back to the item's display name, or to "Item" when there is no item id either.
        val title = s.title.ifBlank { if (s.itemId.isBlank()) "Item" else ItemIds.displayName(s.itemId) }
        val titleBlock = titleBlock(title, inner)
        val hasUpgrade = s.upgradeText.isNotBlank()

        // Wrap copy to the card's own width, then keep the card on screen:
        // shrink the reserved icon area and cap the copy if a long description +
        // upgrade line needs more room than the window offers above the buttons.
        var description = wrap(s.description, inner)
        var upgrade = if (hasUpgrade) wrap(s.upgradeText, inner) else emptyList()
        val maxH = field_22790 - MARGIN * 2
        var iconArea = ICON_AREA
        // First fitting step: if the full icon size plus all copy is taller than the window minus
        // margins, the icon area drops from 60 to 40.
        if (fixedHeight(titleBlock, hasUpgrade, iconArea) + (description.size + upgrade.size) * LINE_H > maxH) iconArea = ICON_AREA_SMALL
        // Without an upgrade note, fixedHeight is 102 + iconArea + title height. For a 240px
        // window (maxH 228), a 40px icon area and a 13px title, that leaves (228 - 155) / 10 = 7
        // copy lines. The floor of 2 holds even if the card then overflows.
        val maxCopyLines = ((maxH - fixedHeight(titleBlock, hasUpgrade, iconArea)) / LINE_H).coerceAtLeast(2)
        if (description.size + upgrade.size > maxCopyLines) {
            // When copy must be cut, the upgrade note gets a third of the budget, at least one
            // line and no more than it has, and the description gets the rest. A budget of 7 lines
            // gives the upgrade 2 lines and the description 5.
            val upgradeLines = if (upgrade.isEmpty()) 0 else minOf(upgrade.size, maxOf(1, maxCopyLines / 3))
            description = clip(description, maxOf(1, maxCopyLines - upgradeLines), inner)
            upgrade = clip(upgrade, upgradeLines, inner)
        }
        val cardH = fixedHeight(titleBlock, hasUpgrade, iconArea) +
            (description.size + upgrade.size) * LINE_H
        val left = (field_22789 - cardW) / 2
        // Centred vertically but never above MARGIN, so a card too tall for the window runs off
        // the bottom rather than the top.
        val top = maxOf(MARGIN, (field_22790 - cardH) / 2)
        val cx = left + cardW / 2

        AdventureTheme.menuFrame(g, left, top, left + cardW, top + cardH, 21)

        // Each y advance below mirrors a term of fixedHeight. Changing one without the other makes
        // the frame and the content disagree.
        var y = top + CARD_PAD
        // Tier label flanked by thin tier-coloured rules.
        val tierLabel = AdventureTheme.shopTierName(s.tier)
        val tierW = field_22793.method_1727(tierLabel)
        // Tier colour forced opaque. The rules beside it use the same RGB at lower alpha.
        g.method_25300(field_22793, tierLabel, cx, y, accent or 0xFF000000.toInt())
        val ruleY = y + 4
        // Each rule is TIER_LINE_W long and starts 6px outside the label's measured edge.
        g.method_25294(cx - tierW / 2 - 6 - TIER_LINE_W, ruleY, cx - tierW / 2 - 6, ruleY + 1, (accent and 0x00FFFFFF) or 0x70000000)
        g.method_25294(cx + tierW / 2 + 6, ruleY, cx + tierW / 2 + 6 + TIER_LINE_W, ruleY + 1, (accent and 0x00FFFFFF) or 0x70000000)
        y += LINE_H + 2

        // Item icon centred, with the pull-reveal tier glow + gentle pulse.
        val iconCy = y + iconArea / 2
        val reduced = PullRevealFx.reducedEffects()
        // The pulse swings between 0.76 and 1.0 over PULSE_MS. For example, 600ms after opening
        // the phase is 0.25 and the sine is 1, giving 1.0. With reduced effects it stays at 1.
        val pulse = if (reduced) 1f else {
            val phase = ((System.currentTimeMillis() - openedAt) % PULSE_MS).toFloat() / PULSE_MS
            PULSE_BASE + PULSE_DEPTH * sin(phase * 2.0 * PI).toFloat()
        }
        PullRevealFx.drawGlow(g, cx, iconCy, iconArea / 2f + GLOW_EXTRA, accent, GLOW_STRENGTH * pulse)
        // Scale 3 makes a 48px icon for the 60px area, and scale 2 makes a 32px icon for the 40px
        // area. Offsetting by 8 times the scale centres a 16px icon on cx and iconCy.
        val iconScale = if (iconArea == ICON_AREA) ICON_SCALE else ICON_SCALE_SMALL
        if (!iconStack.method_7960()) {
            // A failed icon render is swallowed so the rest of the card still draws.
            runCatching {
                renderScaledGuiItemIcon(iconStack, cx - 8.0 * iconScale, iconCy - 8.0 * iconScale, iconScale, matrix = g.method_51448())
            }
        } else {
            g.method_25300(field_22793, "?", cx, iconCy - 4, TEXT_MUTED)
        }
        y += iconArea + 4

        // Item name: scaled up when it fits on one line, else wrapped to at most two lines.
        drawTitle(g, titleBlock, cx, y, accent or 0xFF000000.toInt())
        y += titleBlock.height + 5
        g.method_25294(cx - inner / 3, y, cx + inner / 3, y + 1, (accent and 0x00FFFFFF) or 0x60000000)
        y += 6

        // Description.
        for (line in description) {
            g.method_25300(field_22793, line, cx, y, TEXT_PRIMARY)
            y += LINE_H
        }

        // Upgrade note under its own locked heading.
        if (hasUpgrade) {
            y += 6
            // The heading is always red, whatever the tier colour.
            g.method_27534(field_22793, UPGRADE_LOCKED_HEADING, cx, y, 0xFF000000.toInt() or 0xFF5C5C)
            y += LINE_H + 2
            for (line in upgrade) {
                g.method_25300(field_22793, line, cx, y, TEXT_MUTED)
                y += LINE_H
            }
        }
        y += 5
        g.method_25294(cx - inner / 3, y, cx + inner / 3, y + 1, 0x30FFFFFF)
        y += 6

        // Cost + the budget it comes out of (turns red when too poor).
        val costText = if (s.price == 1) "1 Rogue Coin" else "${formatNumber(s.price)} Rogue Coins"
        // A price of exactly 1 reads "1 Rogue Coin". Other prices are grouped, so 2500 becomes
        // "2,500 Rogue Coins".
        g.method_25300(field_22793, costText, cx, y, 0xFF000000.toInt() or 0xFFC94A)
        y += LINE_H
        // Poor only when coins are strictly below the price, so an exact balance shows in muted
        // grey.
        val poor = s.coins < s.price
        g.method_25300(field_22793, "You have ${formatNumber(s.coins)}", cx, y, if (poor) 0xFF000000.toInt() or 0xFF5C5C else TEXT_MUTED)
        y += LINE_H + 8

        // One button row: Purchase and Close side by side.
        val reasonTooltip = if (s.reason.isBlank()) null else wrap(s.reason, TOOLTIP_W).map { class_2561.method_43470(it).method_54663(0xFF5C5C) }
        val specs = listOf(
            ButtonSpec("Purchase", 0x55D96A, s.canBuy && !answered, if (s.canBuy) null else reasonTooltip) { purchase() },
            ButtonSpec("Close", CLOSE_RGB, true, null) { closeOffer() },
        )
        drawButtons(g, y, mouseX, mouseY, specs)
    }

    // ---- leave card -------------------------------------------------------------

    private fun drawLeave(g: class_332, s: AdventureShopPacket, mouseX: Int, mouseY: Int) {
        val accent = 0x8FD8FF
        val cardW = minOf(LEAVE_CARD_W, field_22789 - SIDE_MARGIN * 2)
        val inner = cardW - CARD_PAD * 2
        val title = s.title.ifBlank { "Leave the shop?" }
        val titleBlock = titleBlock(title, inner)
        var description = wrap(s.description, inner)
        // RULE_GAP and SECTION_GAP are reserved only when there is description text, which matches
        // the branch that draws the rule.
        val fixed = CARD_PAD + titleBlock.height + (if (description.isEmpty()) 0 else RULE_GAP + SECTION_GAP) +
            BUTTON_TOP_GAP + BUTTON_H + CARD_PAD
        // At least one description line is kept even if the card then overflows.
        val maxLines = ((field_22790 - MARGIN * 2 - fixed) / LINE_H).coerceAtLeast(1)
        if (description.size > maxLines) description = clip(description, maxLines, inner)
        val cardH = fixed + description.size * LINE_H
        val left = (field_22789 - cardW) / 2
        val top = maxOf(MARGIN, (field_22790 - cardH) / 2)
        val cx = left + cardW / 2

        // The last argument is one less than the rule's offset from the card top.
        AdventureTheme.menuFrame(g, left, top, left + cardW, top + cardH, CARD_PAD + titleBlock.height + RULE_GAP - 1)

        var y = top + CARD_PAD
        drawTitle(g, titleBlock, cx, y, accent or 0xFF000000.toInt())
        y += titleBlock.height
        if (description.isNotEmpty()) {
            y += RULE_GAP
            g.method_25294(cx - inner / 3, y, cx + inner / 3, y + 1, (accent and 0x00FFFFFF) or 0x60000000)
            y += SECTION_GAP
            for (line in description) {
                g.method_25300(field_22793, line, cx, y, TEXT_PRIMARY)
                y += LINE_H
            }
        }
        y += BUTTON_TOP_GAP

        // Yes and No are disabled together once either answer has been sent.
        val liveLeave = !answered
        val specs = listOf(
            ButtonSpec("Yes", 0x55D96A, liveLeave, null) { answerLeave(true) },
            ButtonSpec("No", 0xE5533C, liveLeave, null) { answerLeave(false) },
        )
        drawButtons(g, y, mouseX, mouseY, specs)
    }

    /**
     * A measured title: its lines, its draw scale and the pixel height that the layout reserves
     * for it.
     */
    private class TitleBlock(val lines: List<String>, val scale: Float, val height: Int)

    /**
     * Uses TITLE_SCALE on a single line when the scaled width fits. A 120px title becomes 168px
     * and fits the offer card's 210px inner width. Otherwise the title wraps at normal scale to at
     * most two lines, with the second line ellipsised.
     */
    private fun titleBlock(title: String, maxWidth: Int): TitleBlock {
        if (field_22793.method_1727(title) * TITLE_SCALE <= maxWidth) {
            return TitleBlock(listOf(title), TITLE_SCALE, ceil(field_22793.field_2000 * TITLE_SCALE).toInt())
        }
        val lines = clip(wrap(title, maxWidth), 2, maxWidth)
        return TitleBlock(lines, 1f, lines.size * LINE_H)
    }

    private fun drawTitle(g: class_332, block: TitleBlock, cx: Int, y: Int, color: Int) {
        if (block.scale != 1f) {
            val line = block.lines.firstOrNull() ?: return
            val pose = g.method_51448()
            pose.method_22903()
            // The offset is half the scaled width, so the enlarged line is centred on cx.
            pose.method_46416(cx - field_22793.method_1727(line) * block.scale / 2f, y.toFloat(), 0f)
            pose.method_22905(block.scale, block.scale, 1f)
            g.method_51433(field_22793, line, 0, 0, color, true)
            pose.method_22909()
        } else {
            var ty = y
            for (line in block.lines) {
                g.method_25300(field_22793, line, cx, ty, color)
                ty += LINE_H
            }
        }
    }

    /**
     * One button as described before layout. Its tooltip is shown only while the button is
     * disabled.
     */
    private class ButtonSpec(
        val label: String,
        val accent: Int,
        val enabled: Boolean,
        val tooltip: List<class_2561>?,
        val onClick: () -> Unit,
    )

    private fun drawButtons(g: class_332, y: Int, mouseX: Int, mouseY: Int, specs: List<ButtonSpec>) {
        // Lay the row out by measured label width (centered), so any labels fit.
        val widths = specs.map { maxOf(BUTTON_MIN_W, field_22793.method_1727(it.label) + BUTTON_PAD) }
        /**
         * The row is centred in the whole window, not in the card. Two 64px buttons span 64 + 64 +
         * 10 = 138px and start at (width - 138) / 2.
         */
        var x = (field_22789 - widths.sum() - BUTTON_GAP * (specs.size - 1)) / 2
        val laid = ArrayList<Button>()
        specs.forEachIndexed { index, spec ->
            val rect = intArrayOf(x, y, x + widths[index], y + BUTTON_H)
            laid.add(Button(rect, spec))
            drawPill(g, rect, spec.label, spec.accent, mouseX, mouseY, spec.enabled)
            // Only disabled buttons with a tooltip set pendingTooltip, and the last one hovered
            // wins.
            if (!spec.enabled && spec.tooltip != null && hit(rect, mouseX, mouseY)) pendingTooltip = spec.tooltip
            x += widths[index] + BUTTON_GAP
        }
        /**
         * Published only after the whole row is laid out, and method_25402 reads this list.
         */
        buttons = laid
    }

    // ---- input --------------------------------------------------------------------

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Other mouse buttons go to the default handling. Left clicks are always consumed, even
        // when they miss every button.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (state == null || serverClosing) return true

        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        // The first rectangle containing the point wins. A disabled button still absorbs the
        // click.
        buttons.firstOrNull { hit(it.rect, mx, my) }?.let { if (it.spec.enabled) it.spec.onClick() }
        return true
    }

    private fun purchase() {
        val s = state ?: return
        // Repeats the checks that the enabled flag encodes, so no call can buy twice or buy on a
        // leave card.
        if (answered || !s.canBuy || s.mode == 2) return
        answered = true
        playSound(class_3417.field_15015.comp_349(), pitch = 1.2f, volume = 0.8f)
        send(AdventureActionPacket(s.sessionId, 35, s.shelf, s.token))
        closeByUser()
    }

    /**
     * Close sends no action packet. Only the onShopDismissed call in closeByUser reports it.
     */
    private fun closeOffer() {
        playSound(class_3417.field_15015.comp_349(), pitch = 0.9f, volume = 0.8f)
        closeByUser()
    }

    /**
     * Sends 1 for Yes and 0 for No in the same slot that a purchase uses for the shelf.
     */
    private fun answerLeave(yes: Boolean) {
        val s = state ?: return
        if (answered || s.mode != 2) return
        answered = true
        playSound(class_3417.field_15015.comp_349(), pitch = if (yes) 1.2f else 0.9f, volume = 0.8f)
        send(
            AdventureActionPacket(
                s.sessionId,
                36,
                if (yes) 1 else 0,
                s.token,
            ),
        )
        closeByUser()
    }

    /**
     * Sets userClosing before leaving so method_25432 does not call onShopDismissed again.
     */
    private fun closeByUser() {
        userClosing = true
        state?.let { AdventureClientHooks.onShopDismissed(it.sessionId) }
        field_22787?.method_1507(parent)
    }

    override fun method_25419() {
        val current = state
        // With no packet yet, or after a server close, the screen just leaves without sending
        // anything.
        if (current == null || serverClosing) {
            userClosing = true
            field_22787?.method_1507(parent)
            return
        }
        if (current.mode == 2) {
            // Esc answers No to an unanswered departure question; an answered
            // one just closes.
            if (answered) closeByUser() else answerLeave(false)
            return
        }
        closeByUser()
    }

    override fun method_25432() {
        val current = state
        if (current != null && !serverClosing && !userClosing) {
            // Closed by something other than the server or the user: an open
            // departure question is answered No.
            if (current.mode == 2 && !answered) {
                answered = true
                // The same No answer as answerLeave(false), but with no sound and no closeByUser.
                send(AdventureActionPacket(current.sessionId, 36, 0, current.token))
            }
            AdventureClientHooks.onShopDismissed(current.sessionId)
        }
        super.method_25432()
    }

    private fun send(packet: AdventureActionPacket) {
        // Sends only when TestMenuNet reports the packet ID as sendable. Otherwise, or on an
        // exception, nothing is sent, yet answered stays set.
        runCatching { if (TestMenuNet.canSend(AdventureActionPacket.ID)) TestMenuNet.send(packet) }
    }

    // ---- shared widget + text helpers --------------------------------------------

    private fun drawPill(g: class_332, r: IntArray, label: String, accent: Int, mouseX: Int, mouseY: Int, enabled: Boolean) {
        // The hover highlight applies only to enabled buttons.
        val hovered = enabled && hit(r, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, r, hovered, enabled)
        val color = when {
            // Disabled labels use muted grey at alpha 128.
            !enabled -> argb(128, TEXT_MUTED)
            hovered -> TEXT_PRIMARY
            else -> accent or 0xFF000000.toInt()
        }
        // With BUTTON_H 16 the label's top sits 4px below the button top, which centres an
        // 8px-tall line.
        val centerY = (r[1] + r[3]) / 2 - 4
        g.method_25300(field_22793, label, (r[0] + r[2]) / 2, centerY, color)
    }

    /** Word-wrap copy to the card's usable width (never below 20px). */
    private fun wrap(text: String, maxWidth: Int): List<String> {
        val lines = ArrayList<String>()
        // Each newline starts a paragraph, and a blank paragraph keeps one empty line. Widths
        // below 20 are raised to 20 before wrapping.
        for (paragraph in text.replace("\r", "").split('\n')) {
            if (paragraph.isBlank()) {
                lines.add("")
                continue
            }
            for (line in field_22793.method_1728(class_2561.method_43470(paragraph), maxOf(maxWidth, 20))) {
                lines.add(plain(line))
            }
        }
        // Leading and trailing empty lines are trimmed, so blank input gives an empty list, which
        // is how drawLeave skips its rule.
        while (lines.isNotEmpty() && lines.first().isEmpty()) lines.removeAt(0)
        while (lines.isNotEmpty() && lines.last().isEmpty()) lines.removeAt(lines.lastIndex)
        return lines
    }

    /** Keeps at most [maxLines] lines, folding the overflow into an ellipsised last line. */
    private fun clip(lines: List<String>, maxLines: Int, maxWidth: Int): List<String> {
        // For lines a, b, c, d and maxLines 2 the result is a, then "b c d…" cut to maxWidth.
        // Empty overflow lines are dropped before joining.
        if (lines.size <= maxLines) return lines
        // A limit of zero or less gives an empty list.
        if (maxLines <= 0) return emptyList()
        val out = lines.take(maxLines - 1).toMutableList()
        out.add(ellipsize(lines.drop(maxLines - 1).filter { it.isNotEmpty() }.joinToString(" ").trim() + "\u2026", maxWidth))
        return out
    }

    /**
     * Flattens a wrapped line to its code points, dropping any styling.
     */
    private fun plain(text: class_5481): String {
        val sb = StringBuilder()
        text.accept { _, _, codePoint -> sb.appendCodePoint(codePoint); true }
        return sb.toString()
    }

    private fun ellipsize(text: String, maxWidth: Int): String {
        if (field_22793.method_1727(text) <= maxWidth) return text
        val suffix = "\u2026"
        // Cuts the text to the width left after the suffix, never to a negative width.
        val end = field_22793.method_27523(text, maxOf(0, maxWidth - field_22793.method_1727(suffix)))
        return end + suffix
    }

    /**
     * Locale.ROOT keeps the comma grouping the same whatever the player's locale.
     */
    private fun formatNumber(value: Int): String = "%,d".format(Locale.ROOT, value)

    /**
     * The left and top edges are inside the rectangle and the right and bottom edges are outside.
     */
    private fun hit(r: IntArray, x: Int, y: Int): Boolean = x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    private fun playSound(sound: class_3414, pitch: Float, volume: Float) {
        // Failures while playing the sound are swallowed.
        runCatching { field_22787?.method_1483()?.method_4873(class_1109.method_4757(sound, pitch, volume)) }
    }

    /**
     * Alpha is clamped to 0 to 255. For example, argb(128, TEXT_MUTED) gives 0x809AA3B2.
     */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0x00FFFFFF)

    private class Button(val rect: IntArray, val spec: ButtonSpec)

    companion object {
        // Minimum gap kept above the card and subtracted twice from the window height when
        // fitting.
        private const val MARGIN = 6
        private const val SIDE_MARGIN = 16
        private const val OFFER_CARD_W = 230
        private const val LEAVE_CARD_W = 220
        private const val CARD_PAD = 10
        private const val LINE_H = 10
        // Also decides the title's reserved height when it fits on one line.
        private const val TITLE_SCALE = 1.4f
        private const val RULE_GAP = 5
        private const val SECTION_GAP = 6
        private const val TIER_LINE_W = 18
        private const val TOOLTIP_W = 200
        // The offer card uses ICON_AREA_SMALL instead when the full card would not fit the window.
        private const val ICON_AREA = 60
        private const val ICON_AREA_SMALL = 40
        private const val ICON_SCALE = 3.0
        private const val ICON_SCALE_SMALL = 2.0
        private const val GLOW_EXTRA = 6f
        private const val GLOW_STRENGTH = 1.15f
        private const val PULSE_MS = 2400L
        private const val PULSE_BASE = 0.88f
        private const val PULSE_DEPTH = 0.12f
        private const val BUTTON_TOP_GAP = 8
        private const val BUTTON_H = 16
        private const val BUTTON_PAD = 24
        private const val BUTTON_MIN_W = 64
        private const val BUTTON_GAP = 10
        private const val CLOSE_RGB = 0x9AA3B2
        private val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
        private val TEXT_MUTED = 0xFF9AA3B2.toInt()

        private val UPGRADE_LOCKED_HEADING: class_2561 =
            class_2561.method_43470("Upgrade (Locked)").method_27692(class_124.field_1067)
    }
}
