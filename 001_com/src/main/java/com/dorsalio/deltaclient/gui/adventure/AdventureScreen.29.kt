/*
 * Draws and handles clicks for an adventure menu screen: an Ogerpon mask picker laid out as a
 * three-column grid, an EV spread editor fed by a text payload on the selected starter, and a
 * modal confirmation prompt for run summaries. Render methods draw widgets and set pendingTooltip
 * for whatever is hovered. Click methods hit-test against the same rect builders, so drawing and
 * clicking always agree on positions. Server changes go out as numbered actions through
 * sendAction, except the EV draft, which is edited locally until it is saved. Preview-locked
 * starters show every widget disabled, with lock lines added to the tooltips.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen(
    private val initialMode: Int = 0,
) : class_437(class_2561.method_43470("Delta Adventures")) {
    /**
     * Latest menu state; here only currencyName is read, and a null snapshot gives an empty
     * currency label.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Local working copy of the EV allocation. It is created lazily from the parsed payload by
     * render or click and mutated in place by clickEvEdit.
     */
    private var evDraft: IntArray? = null
    private var summaryRetryIgnoredAt: Long = 0L
    /**
     * Stamped with now() on every run-summary op; summaryRetryIgnoredAt above is stamped only for
     * op 1.
     */
    private var summarySentAt: Long = 0L
    /**
     * Zero means no prompt is open; 1, 2 and 3 choose what the confirm button does.
     */
    private var unredeemedPrompt: Int = 0
    private var unredeemedPromptAt: Long = 0L
    /**
     * Overwritten during render by each hovered widget, so the last matching widget drawn wins.
     */
    private var pendingTooltip: List<class_2561>? = null

    // --- Run summary prompt ---
    private fun clickUnredeemedPrompt(mx: Int, my: Int): Boolean {
        // Clicks within 300 of now() after the prompt opened are swallowed, so the click that
        // opened it cannot also confirm it.
        if (now() - unredeemedPromptAt < 300) return true
        if (hit(confirmButtonRect(confirm = true), mx, my)) {
            // With no run summary, the prompt just closes and the click is consumed.
            val sum = AdventureClientHooks.runSummary ?: run { unredeemedPrompt = 0; return true }
            // Ignore clicks while a summary op is in flight.
            if (summaryBusy()) return true
            // Read after the busy check, so a busy state returns early and leaves the prompt open;
            // otherwise the prompt closes before any op is sent.
            val kind = unredeemedPrompt
            unredeemedPrompt = 0
            when (kind) {
                // Kind 1 sends op 3 unless retry is already 4.
                1 -> if (sum.retry != 4) sendRunSummaryOp(sum, 3)
                2 -> if (summaryRetryOpen(sum)) sendRunSummaryOp(sum, 1)
                // Kind 3 only closes the screen and sends nothing.
                3 -> {
                    playClick()
                    this.method_25419()
                }
            }
            return true
        }
        // Cancel, or a click outside the dialog, closes it; a click elsewhere inside the dialog
        // does nothing, and every click is consumed either way.
        if (hit(confirmButtonRect(confirm = false), mx, my) || !hit(confirmRect(), mx, my)) {
            playClick(); unredeemedPrompt = 0
        }
        return true
    }

    /**
     * Sends action 29 carrying the op and the summary id as text.
     */
    private fun sendRunSummaryOp(sum: AdventureRunSummaryPacket, op: Int) {
        playClick()
        sendAction(29, op, sum.summaryId.toString())
        summarySentAt = now()
        if (op == 1) summaryRetryIgnoredAt = now()
    }

    /**
     * Cell i sits at column i % 3, row i / 3; for example, i = 4 gives x = left + 112 and y = top
     * + 96, and each cell is 108×92, leaving a 4-pixel gap.
     */
    private fun maskCellRect(i: Int): IntArray {
        val col = i % 3
        val row = i / 3
        val x = contentLeft() + col * 112
        val y = contentTop() + row * 96
        return intArrayOf(x, y, x + 108, y + 92)
    }

    private fun renderOgerponMask(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter()
        val preview = previewLocked(starter)
        s.maskOptions.forEachIndexed { i, mask ->
            val r = maskCellRect(i)
            // Hover highlighting is suppressed when preview-locked, while the tooltip branch below
            // uses the raw hit test, so locked cells still explain themselves.
            val hovered = hit(r, mouseX, mouseY) && !preview
            drawCell(g, r, if (mask.selected) 0xFFC94A else 0x58E8E0, hovered || mask.selected)
            val cx = (r[0] + r[2]) / 2
            // A 56-pixel portrait centred on the cell; a blank aspect passes no aspects at all.
            drawMonPortrait(g, "cobblemon:ogerpon", if (mask.aspect.isBlank()) emptyList() else listOf(mask.aspect), cx - 28, r[1] + 2, 56)
            // The name is ellipsized to the cell width minus 6 at 0.62 scale.
            val shown = ellipsizeScaled(mask.name, (r[2] - r[0]) - 6, 0.62f)
            drawCenteredScaled(g, shown, cx, r[3] - 10, if (mask.selected) argb(255, 0xFFC94A) else 0xFFE8ECF2.toInt(), 0.62f)
            if (hit(r, mouseX, mouseY) && starter != null && preview) {
                pendingTooltip = listOf(class_2561.method_43470(mask.name).method_54663(0xFFFFFF)) +
                    maskPassiveLines(s, mask.id) +
                    (if (mask.selected) listOf(class_2561.method_43470("Currently selected.").method_54663(0xFFC94A)) else emptyList()) +
                    previewLockLines(starter)
            } else if (hovered) {
                pendingTooltip = listOf(class_2561.method_43470(mask.name).method_54663(0xFFFFFF)) +
                    maskPassiveLines(s, mask.id) +
                    listOf(
                        class_2561.method_43470(if (mask.selected) "Currently selected." else "Free — click to select.")
                            .method_54663(if (mask.selected) 0xFFC94A else 0x55D96A)
                    )
            }
        }
        // Locked notice: a right-aligned chip in the title strip.
        if (starter != null && preview) {
            drawTitlePreviewChip(g, starter, mouseX, mouseY)
        }
    }

    private fun maskPassiveLines(s: AdventureMenuStatePacket, maskId: String): List<class_2561> {
        // The passive is the restriction whose token equals the mask id; with no match, the
        // tooltip gets no passive lines.
        val passive = s.restrictions.firstOrNull { it.token == maskId } ?: return emptyList()
        val lines = ArrayList<class_2561>()
        lines.add(class_2561.method_43470("EX Passive (Perk 2): ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470(passive.name).method_54663(0x58E8E0)))
        // The description is wrapped to 240 pixels, one text line per wrapped string.
        wrapStrings(passive.description, 240, 1f).forEach { lines.add(class_2561.method_43470(it).method_54663(0x9AA3B2)) }
        return lines
    }

    private fun drawTitlePreviewChip(g: class_332, starter: AdventureStarter, mouseX: Int, mouseY: Int) {
        val oy = originY()
        val max = backRect()[0] - 6
        val label = "Locked Preview"
        val w = sw(label, 0.75f) + 10
        // The chip ends 6 pixels left of the back button, is as wide as the label plus 10, and
        // spans oy + 3 to oy + 15.
        val r = intArrayOf(max - w, oy + 3, max, oy + 18 - 3)
        drawPlate(g, r, 0xE5533C)
        drawScaled(g, label, r[0] + 5, r[1] + 4, argb(255, 0xFF5C5C), 0.75f)
        if (hit(r, mouseX, mouseY)) {
            pendingTooltip = listOf(
                class_2561.method_43470("Preview — research ${speciesDisplayName(starter.speciesId)} in Steven's Lab")
                    .method_54663(0xB58CFF),
                class_2561.method_43470("to choose its mask.").method_54663(0xB58CFF),
            )
        }
    }

    /** @return true when a cell was clicked and handled */
    private fun clickOgerponMask(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        s.maskOptions.forEachIndexed { i, mask ->
            if (hit(maskCellRect(i), mx, my)) {
                // Only an unselected cell sends action 13 with the mask id, and only when actions
                // are not blocked and the starter is not preview-locked; any hit cell still
                // consumes the click.
                if (!mask.selected && !actionsBlocked() && !previewLocked()) {
                    playPick()
                    sendAction(13, monId = mask.id)
                }
                return true
            }
        }
        return false
    }

    // --- EV split editor ---

    /**
     * EV allocation: six allocated values, six defaults and the save price,
     * parsed from the selected starter's [AdventureStarter.abilityDescription].
     * Format: `e0,...,e5 ; t0,...,t5 ; <price>`. Null on a missing/malformed payload.
     */
    private fun parseEvPayload(): Triple<IntArray, IntArray, Long>? {
        fun six(csv: String): IntArray? {
            // A non-integer field makes six return null, which aborts the whole parse.
            val values = csv.split(',').map { it.trim().toIntOrNull() ?: return null }
            return if (values.size == 6) values.toIntArray() else null
        }

        val payload = selectedStarter()?.abilityDescription ?: return null
        val parts = payload.split(';')
        // Fewer than three sections yields null; sections after the third are ignored.
        if (parts.size < 3) return null
        val current = six(parts[0]) ?: return null
        val defaults = six(parts[1]) ?: return null
        // An unparsable price becomes 0 instead of failing, so "4,0,0,0,0,0 ; 0,0,0,0,0,0 ; x"
        // still parses, with price 0.
        val price = parts[2].trim().toLongOrNull() ?: 0L
        return Triple(current, defaults, price)
    }

    // Rects: every row y derives from evRowY().
    private fun evRowY(i: Int): Int = contentTop() + 14 + i * 24

    private fun evMinusRect(i: Int): IntArray {
        val y = evRowY(i)
        // The button is 18 wide and spans y + 1 to y + 17 within its 24-pixel row.
        return intArrayOf(contentLeft() + 34, y + 1, contentLeft() + 52, y + 20 - 3)
    }

    private fun evPlusRect(i: Int): IntArray {
        val y = evRowY(i)
        return intArrayOf(contentRight() - 96, y + 1, contentRight() - 78, y + 20 - 3)
    }

    private fun evSaveRect(): IntArray = intArrayOf(contentRight() - 64, contentBottom() - 18, contentRight(), contentBottom())
    private fun evResetRect(): IntArray = intArrayOf(contentLeft(), contentBottom() - 18, contentLeft() + 64, contentBottom())

    private fun renderEvEdit(g: class_332, mouseX: Int, mouseY: Int) {
        val parsed = parseEvPayload()
        if (parsed == null) {
            // A missing or malformed payload replaces the whole editor with a single label.
            g.method_25300(field_22793, "Unavailable", originX() + 180, originY() + 115 - 4, 0xFF9AA3B2.toInt()); return
        }
        val (allocated, defaults, price) = parsed
        val starter = selectedStarter()
        val preview = previewLocked(starter)
        // The draft is built once; later payload values do not replace it here, so unsaved edits
        // survive re-renders.
        if (!preview && evDraft == null) evDraft = allocated.copyOf()
        // A preview always shows the stored allocation, never the draft.
        val draft = if (preview) allocated else evDraft!!
        val used = draft.sum()
        val currency = snapshot?.currencyName.orEmpty()

        val head = starter?.let { ellipsizeScaled(speciesDisplayName(it.speciesId), 110, 0.75f) }.orEmpty()
        drawScaled(g, head, contentLeft(), contentTop() + 2, argb(255, 0xFFC94A), 0.75f)
        val rx = contentLeft() + if (head.isEmpty()) 0 else sw(head, 0.75f) + 10
        drawScaled(g, "Allocated $used / 508", rx, contentTop() + 2, 0xFFE8ECF2.toInt(), 0.75f)
        val rem = "Remaining ${508 - used}"
        drawScaled(g, rem, contentRight() - sw(rem, 0.75f), contentTop() + 2, argb(255, 0xFFC94A), 0.75f)

        for (i in 0 until 6) {
            val y = evRowY(i)
            drawScaled(g, STAT_LABELS[i], contentLeft() + 2, y + 5, argb(255, STAT_COLORS[i]), 0.9f)

            var mr = evMinusRect(i)
            val minusHovered = hit(mr, mouseX, mouseY)
            drawActionButton(g, mr, "−", minusHovered, !preview)

            val pr = evPlusRect(i)
            val plusHovered = hit(pr, mouseX, mouseY)
            drawActionButton(g, pr, "+", plusHovered, !preview)

            // The bar fills the space between the minus and plus buttons, with 6 pixels of padding
            // on each side.
            val barX0 = mr[2] + 6
            val barX1 = pr[0] - 6
            val barW = barX1 - barX0
            val barY = y + 6
            g.method_25294(barX0, barY, barX1, barY + 6, argb(102, 0))
            // The bar scales against the 252 per-stat cap with integer division; for example, barW
            // 100 and value 126 give 50.
            val fillW = barW * draft[i] / 252
            if (fillW > 0) {
                g.method_25294(barX0, barY, barX0 + fillW, barY + 6, argb(230, STAT_COLORS[i]))
                g.method_25294(barX0, barY, barX0 + fillW, barY + 1, argb(128, 0xFFFFFF))
            }
            val num = "%3d".format(draft[i])
            drawScaled(g, num, contentRight() - 70, y + 4, 0xFFE8ECF2.toInt(), 0.9f)
            val basePart = "Def ${defaults[i]}"
            drawScaled(g, basePart, contentRight() - 36, y + 6, 0xFF9AA3B2.toInt(), 0.62f)

            if (starter != null && preview && (minusHovered || plusHovered)) {
                pendingTooltip = listOf(class_2561.method_43470("Max 252 per stat, 508 total.").method_54663(0xFFFFFF)) + previewLockLines(starter)
            } else if (minusHovered || plusHovered) {
                pendingTooltip = listOf(
                    class_2561.method_43470("Click: ±4").method_54663(0xFFFFFF),
                    class_2561.method_43470("Shift-click: ±52").method_54663(0x9AA3B2),
                    class_2561.method_43470("Max 252 per stat, 508 total.").method_54663(0x9AA3B2),
                )
            }
        }

        // Centered between the last stat row and the save button.
        if (starter != null && preview) {
            // Vertical midpoint between the bottom of row 5 and the top of the save button, nudged
            // up 3.
            drawPreviewNotice(g, starter, (evRowY(5) + 20 + evSaveRect()[1]) / 2 - 3)
        }

        val reset = evResetRect()
        val resetHovered = hit(reset, mouseX, mouseY)
        drawActionButton(g, reset, "Reset", resetHovered, !preview)
        if (starter != null && preview && resetHovered) {
            pendingTooltip = listOf(class_2561.method_43470("Reset to the paste's default spread.").method_54663(0xFFFFFF)) + previewLockLines(starter)
        } else if (resetHovered) {
            pendingTooltip = listOf(
                class_2561.method_43470("Set the draft back to the paste's default spread.").method_54663(0xFFFFFF),
                class_2561.method_43470("Saving the default clears your customization for free.").method_54663(0x9AA3B2),
            )
        }

        val save = evSaveRect()
        // Dirty means the draft differs from the stored allocation; Save is enabled only when
        // dirty and not preview-locked.
        val dirty = !draft.contentEquals(allocated)
        val isDefault = draft.contentEquals(defaults)
        val saveHovered = hit(save, mouseX, mouseY)
        drawActionButton(g, save, "Save", saveHovered, dirty && !preview)

        if (starter != null && preview && saveHovered) {
            pendingTooltip = listOf((class_2561.method_43470("Price: ").method_54663(0x9AA3B2)
                .method_10852(class_2561.method_43470("%,d %s per save".format(price, currency)).method_54663(0xFFC94A))
            )) + previewLockLines(starter)
        }
        // "Free" is shown when the draft equals the defaults, matching the rule that saving the
        // defaults clears customization.
        val priceText = if (isDefault && !preview) "Free" else "%,d %s".format(price, currency)
        val priceX = save[0] - 8 - sw(priceText, 0.75f)
        drawScaled(g, priceText, priceX, save[1] + 5, argb(255, 0xFFC94A), 0.75f)
    }

    /** @return true when the click was consumed by the EV editor */
    private fun clickEvEdit(mx: Int, my: Int): Boolean {
        // Returning false lets other click handlers see the click.
        if (previewLocked()) return false // locked editor: nothing is interactive.
        val parsed = parseEvPayload() ?: return false
        val (current, defaults, _) = parsed
        // Creates the draft here if a click arrives before render has built it.
        val draft = evDraft ?: current.copyOf().also { evDraft = it }

        for (i in 0 until 6) {
            // Shift-click steps by 52, a plain click by 4.
            val step = if (class_437.method_25442()) 52 else 4
            val delta = if (hit(evPlusRect(i), mx, my)) step
            else if (hit(evMinusRect(i), mx, my)) -step else continue
            val newVal = (draft[i] + delta).coerceIn(0, 252)
            // Enforce the total budget.
            val available = 508 - draft.sum() + draft[i]
            val clamped = newVal.coerceAtMost(available)
            // The sound plays only on a real change, but the click is consumed even at a limit.
            if (clamped != draft[i]) { draft[i] = clamped; playPick() }
            return true
        }
        // Reset only overwrites the local draft in place; nothing is sent.
        if (hit(evResetRect(), mx, my)) { defaults.copyInto(draft); playClick(); return true }
        if (hit(evSaveRect(), mx, my)) {
            if (!draft.contentEquals(current) && !actionsBlocked() && !previewLocked()) {
                playClick()
                // Saving defaults clears customization; custom saves set it.
                if (draft.contentEquals(defaults)) {
                    // Saving the defaults sends action 15 with an empty string; a custom spread
                    // sends its six values joined by commas.
                    sendAction(15, monId = "")
                } else {
                    sendAction(15, monId = draft.joinToString(","))
                }
            }
            // Consumed even when nothing was sent, for example when the draft is unchanged.
            return true
        }
        return false
    }

    // --- Mode select ---

    /** Row rect for mode option [i]. */
    private fun modeOptionRect(i: Int): IntArray {
        // Each option is 280 wide starting 40 right of the origin, with top and height taken from
        // ModeSelectLayout.
        val x0 = originX() + 40
        val y0 = ModeSelectLayout.plateTop(i, contentTop(), contentBottom())
        return intArrayOf(x0, y0, x0 + 280, y0 + ModeSelectLayout.ROW_H)
    }

}
