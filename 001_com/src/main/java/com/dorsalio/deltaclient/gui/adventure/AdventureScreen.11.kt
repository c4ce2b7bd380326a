/*
 * A client-side menu screen that draws and handles clicks for three views: a task list with claim
 * buttons and a draggable reward track, a shop page of navigation buttons, and tiered grids with a
 * draggable scrollbar. The latest menu packet in `snapshot` picks the page, which in turn sets
 * grid offsets and scroll limits. Click handlers return true when they use up a click. A drag is
 * started by `clickRoguePath` or `startGridScrollDrag` and continued by `dragRoguePathTrack` or
 * `updateGridScrollDrag`, using start values saved at the press. Row drawing fills
 * `pendingTooltip` while the cursor is over a claim button or over cut-off text.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathTask
import java.util.Locale
import kotlin.math.PI
import kotlin.math.sin
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7833

class AdventureScreen : class_437(class_2561.method_43473()) {
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * One pixel scroll offset shared by every page in `gridScrollGeometry` (3, 12, 13, 31, 25); it
     * is kept within 0..max and `offsetGridRect` subtracts it.
     */
    private var starterScroll = 0
    private var rpTab = 0
    /**
     * Never positive, because `dragRoguePathTrack` clamps it to the range -max to 0.
     */
    private var rpTrackScroll = 0f
    private var rpDragging = false
    /**
     * The press position and the scroll value at the press are stored so each drag step works from
     * the start of the drag, not from the last step.
     */
    private var rpDragStartX = 0
    private var rpDragStartScroll = 0f
    /**
     * Hover progress for each row index, read with `getOrElse`, so an index past the array's end
     * draws as 0.
     */
    private val rpRowHover: FloatArray
    private val shopHover: FloatArray
    private var gridSbDragging = false
    /**
     * The gap between the cursor and the thumb top at the press, so the thumb does not jump under
     * the cursor.
     */
    private var gridSbGrab = 0
    /**
     * Overwritten by whichever row last sets it during drawing.
     */
    private var pendingTooltip: List<class_2561>? = null

    private fun drawRoguePathRow(
        g: class_332,
        task: AdventureRoguePathTask,
        index: Int,
        mouseX: Int,
        mouseY: Int,
        dt: Float,
    ) {
        // Rects are `[left, top, right, bottom]`, the layout that `hit` and `r2` below also use.
        val r = rpRowRect(index)
        val muted = 0xFF9AA3B2.toInt()
        // State 1 means claimable, 2 means claimed, and any other value means the task is in
        // progress.
        val claimed = task.state == 2
        val claimable = task.state == 1
        val accent =
            when {
                claimed -> 0x55D96A
                claimable -> 0xFFC94A
                else -> 0x6CB4FF
            }
        // Claimed rows never build up hover.
        advanceHover(rpRowHover, index, hit(r, mouseX, mouseY) && !claimed, dt)
        drawPlate(g, r, accent, rpRowHover.getOrElse(index) { 0f })
        // The accent stripe drops to half alpha once the task is claimed.
        g.method_25294(r[0] + 2, r[1] + 3, r[0] + 4, r[3] - 3, argb(if (claimed) 128 else 255, accent))

        val tx = r[0] + 8
        // Space is kept for the right-hand area, so the text ends 8 + 56 + 6 = 70 px before the
        // row's right edge.
        val sideW = 28 + 28
        val textRight = r[2] - 8 - sideW - 6
        val text = ellipsizeScaled(task.text, textRight - tx, 0.75f)
        drawScaled(g, text, tx, r[1] + 3, if (claimed) muted else 0xFFE8ECF2.toInt(), 0.75f)
        // `%,d` groups digits using the default locale, e.g. 12500 gives "+12,500 EXP".
        val expText = "+%,d EXP".format(task.exp)
        drawScaled(g, expText, tx, r[1] + 11, if (claimed) muted else argb(255, 0xFFC94A), 0.6f)
        val barX = tx + sw(expText, 0.6f) + 6
        // The target is at least 1, and progress is clamped to it; progress 15 with target 10
        // shows "10 / 10".
        val target = task.target.coerceAtLeast(1)
        val progress = task.progress.coerceIn(0, target)
        val barW = textRight - barX
        // The bar is left out when 8 px or less of width remains.
        if (barW > 8) {
            drawProgressBar(g, barX, r[1] + 12, barW, 3, progress, target, if (claimed) 0x6E7A86 else accent)
        }

        val sideCx = r[2] - 8 - 28
        when {
            claimable -> {
                val btn = rpClaimRect(r)
                val bh = hit(btn, mouseX, mouseY)
                // When actions are blocked, the button is drawn disabled, yet its tooltip still
                // shows on hover.
                drawActionButton(g, btn, "Claim", bh, !actionsBlocked())
                if (bh) {
                    pendingTooltip =
                        listOf(
                            class_2561.method_43470("Task complete!").method_54663(0xFFFFFF),
                            class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF).method_10852(
                                class_2561.method_43470("Click to claim $expText").method_54663(0x41D247)
                            ),
                        )
                }
            }
            claimed -> drawCenteredScaled(g, "Claimed", sideCx, r[1] + 6, argb(255, 0x55D96A), 0.75f)
            else -> {
                val s = "%,d / %,d".format(progress, target)
                drawCenteredScaled(g, s, sideCx, r[1] + 6, 0xFFE8ECF2.toInt(), 0.75f)
            }
        }
        // A shorter string means the text was cut off, so the full text becomes a tooltip over the
        // 10 px text band.
        if (text != task.text) {
            val r2 = intArrayOf(tx, r[1], textRight, r[1] + 10)
            if (hit(r2, mouseX, mouseY)) {
                pendingTooltip = listOf(class_2561.method_43470(task.text).method_54663(0xFFFFFF))
            }
        }
    }

    private fun clickRoguePath(mx: Int, my: Int): Boolean {
        val p = AdventureClientHooks.roguePath ?: return false
        // A click on the pill is used up even when there is nothing to claim.
        if (hit(rpPillRect(), mx, my)) {
            if (p.claimableLevels > 0 && !actionsBlocked()) {
                playClick()
                sendAction(43)
            }
            return true
        }
        for (t in 0..1) {
            if (hit(rpTabRect(t), mx, my)) {
                if (rpTab != t) {
                    // Hover is reset on a tab switch so no row animation carries over to the other
                    // tab's list.
                    rpTab = t
                    rpRowHover.fill(0f)
                    playClick()
                }
                return true
            }
        }
        val tasks = rpTasks(p, rpTab)
        for ((index, task) in tasks.withIndex()) {
            // The hit test reuses `rpRowRect` and `rpClaimRect`, which the drawing code also uses,
            // so clicks line up with the drawn buttons.
            if (task.state == 1 &&
                hit(rpClaimRect(rpRowRect(index)), mx, my)
            ) {
                if (!actionsBlocked()) {
                    playClick()
                    // Sends the task's `id`, not its list position.
                    sendAction(42, taskIndex = task.id)
                }
                return true
            }
        }
        // The track can only be dragged when there are more than 7 rewards.
        if (p.rewards.size > 7 && hit(rpTrackBand(), mx, my)) {
            rpDragging = true
            rpDragStartX = mx
            rpDragStartScroll = rpTrackScroll
            return true
        }
        return false
    }

    private fun dragRoguePathTrack(mx: Int) {
        val n = AdventureClientHooks.roguePath?.rewards?.size ?: 0
        val maxS = rpMaxScroll(n)
        // Example: a start scroll of -20 with a 50 px drag to the right gives 30, which is clamped
        // to 0.
        rpTrackScroll = (rpDragStartScroll + (mx - rpDragStartX)).coerceIn(-maxS, 0f)
    }

    private fun countdownText(ms: Long): String {
        // Rounds up to whole seconds, so 1001 ms counts as 2 s.
        val total = (ms + 999) / 1000
        val d = total / 86400
        // `h` is total hours, hence `h % 24` in the day case. Example: 90061 s gives d=1 and h=25,
        // shown as "1d 1h".
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        return when {
            d > 0 -> "${d}d ${h % 24}h"
            h > 0 -> "${h}h ${m}m"
            // A fixed locale and zero-padded seconds give output such as "5m 07s".
            m > 0 -> String.format(Locale.US, "%dm %02ds", m, s)
            else -> "${s}s"
        }
    }

    // Decaying sine wobble during the first shakeMs of every periodMs.
    private fun dampedShake(
        time: Long,
        periodMs: Long,
        shakeMs: Long,
        deg: Float,
    ): Float {
        // `floorMod` keeps the phase non-negative even for negative times.
        val p = Math.floorMod(time, periodMs)
        if (p >= shakeMs) return 0f
        val t = p.toFloat() / shakeMs
        // As t runs from 0 to 1, the sine completes three full cycles and its amplitude falls
        // linearly to zero.
        return deg * (1f - t) * sin(t * 6f * PI.toFloat())
    }

    private fun drawItemSprite(
        g: class_332,
        id: String,
        cx: Int,
        cy: Int,
        scale: Float,
        angle: Float = 0f,
        shade: Float = 1f,
    ) {
        val stack = iconStack(id) ?: return
        val pose = g.method_51448()
        // The push here pairs with the pop at the end, so the transform never leaks into later
        // drawing.
        pose.method_22903()
        // The item is moved to the centre before scaling, so drawing at -8,-8 centres a 16 px item
        // on cx, cy.
        pose.method_46416(cx.toFloat(), cy.toFloat(), 0f)
        if (angle != 0f) pose.method_22907(class_7833.field_40718.rotationDegrees(angle))
        pose.method_22905(scale, scale, 1f)
        val darken = shade < 1f
        // Shading applies only below 1, and the shader colour is reset right after the item.
        if (darken) {
            g.method_51452()
            RenderSystem.setShaderColor(shade, shade, shade, 1f)
        }
        g.method_51427(stack, -8, -8)
        if (darken) RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        pose.method_22909()
    }

    private fun shopEntries(s: AdventureMenuStatePacket): List<ShopEntry> {
        // The ticket-exchange entry is added only when a restriction carries that token.
        val hasTicket = s.restrictions.any { it.token == "cap:ticketexchange" }
        return if (hasTicket) SHOP_ENTRIES + TICKET_EXCHANGE_SHOP_ENTRY else SHOP_ENTRIES
    }

    private fun shopButtonRect(index: Int, count: Int): IntArray {
        val buttonH = 52
        val gap = 14
        // Example: three buttons stack to 3*52 + 2*14 = 184 px, which is centred vertically; a
        // stack taller than the content starts at `contentTop`.
        val stackH = count * buttonH + (count - 1) * gap
        val top = contentTop() + Math.max(0, (contentBottom() - contentTop() - stackH) / 2)
        val y = top + index * (buttonH + gap)
        return intArrayOf(contentLeft(), y, contentRight(), y + buttonH)
    }

    private fun renderShop(
        g: class_332,
        s: AdventureMenuStatePacket,
        mouseX: Int,
        mouseY: Int,
        dt: Float,
    ) {
        val entries = shopEntries(s)
        for ((index, entry) in entries.withIndex()) {
            val r = shopButtonRect(index, entries.size)
            val hovered = hit(r, mouseX, mouseY)
            advanceHover(shopHover, index, hovered, dt)
            drawPlate(g, r, entry.accent, shopHover.getOrElse(index) { 0f })
            // A texture is used first, then the item icon; with neither, no icon is drawn.
            entry.texture?.let { texture ->
                val ts = entry.textureSize
                // Centres the texture in a 24 px wide slot within the 52 px button height.
                drawIconTexture(g, texture, r[0] + 10 + (24 - ts) / 2, r[1] + (52 - ts) / 2, ts)
            } ?: iconStack(entry.icon)?.let { stack ->
                renderScaledGuiItemIcon(stack, r[0] + 10, r[1] + 14, 1.5, matrixStack = g.method_51448())
            }
            val textX = r[0] + 42
            val labelColor = if (hovered) argb(255, entry.accent) else 0xFFE8ECF2.toInt()
            drawScaled(g, entry.label, textX, r[1] + 12, labelColor, 1.1f)
            drawScaled(g, entry.description, textX, r[1] + 26, 0xFF9AA3B2.toInt(), 0.75f)
        }
    }

    private fun clickShop(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        val entries = shopEntries(s)
        for ((index, entry) in entries.withIndex()) {
            if (hit(shopButtonRect(index, entries.size), mx, my)) {
                // The first button hit wins.
                navigate(entry.page)
                return true
            }
        }
        return false
    }

    /**
     * Cell and header y values are relative to the grid top, starting at 0; `offsetGridRect` adds
     * the top and the scroll.
     */
    private class StarterGrid(
        val cellRects: List<IntArray>,
        val headers: List<Pair<Int, Int>>,
        val totalHeight: Int,
    )

    private fun buildStarterGrid(
        tiers: List<Int>,
        grouped: Boolean = true,
    ): StarterGrid {
        val cellW = 64
        val cellH = 58
        val hGap = 4
        val vGap = 4
        val cols = 5
        val headerH = 14
        val cellRects = ArrayList<IntArray>(tiers.size)
        val headers = ArrayList<Pair<Int, Int>>()
        var y = 0
        var col = 0
        var currentTier = Int.MIN_VALUE
        for (tier in tiers) {
            // A header is added each time the tier changes, on a fresh row, so unsorted tiers
            // produce repeated headers.
            if (grouped && tier != currentTier) {
                if (col != 0) {
                    y += cellH + vGap
                    col = 0
                }
                headers.add(tier to y)
                y += headerH
                currentTier = tier
            }
            val x = contentLeft() + col * (cellW + hGap)
            cellRects.add(intArrayOf(x, y, x + cellW, y + cellH))
            col++
            if (col >= cols) {
                col = 0
                y += cellH + vGap
            }
        }
        /**
         * Closes a partly filled last row. Example: 7 cells of one tier give 14 + 62 + 62 = 138
         * px.
         */
        if (col != 0) y += cellH + vGap
        return StarterGrid(cellRects, headers, y)
    }

    private fun starterGridMaxScroll(tiers: List<Int>): Int =
        Math.max(0, buildStarterGrid(tiers).totalHeight - (contentBottom() - gridTop()))

    private fun gridTop(): Int {
        val offset =
            when {
                snapshot?.page == 3 -> 18
                duosPick() != null -> 12
                else -> 0
            }
        return contentTop() + offset
    }

    private fun offsetGridRect(r: IntArray): IntArray {
        val dy = gridTop() - starterScroll
        return intArrayOf(r[0], r[1] + dy, r[2], r[3] + dy)
    }

    private fun gridBarX(): Int = contentRight() + 3

    private fun gridScrollGeometry(s: AdventureMenuStatePacket): Triple<Int, Int, Int>? =
        when (s.page) {
            // Pages 3 and 12 share the tiered grid layout.
            3,
            12 -> {
                val top = gridTop()
                val bottom = contentBottom()
                val tiers = gridStarters(s).map { it.value.tier }
                val max = starterGridMaxScroll(tiers)
                Triple(top, bottom, max)
            }
            13 -> Triple(gridTop(), contentBottom(), starterListMaxScroll(s))
            31 -> Triple(gridTop(), contentBottom(), pokemonListMaxScroll(s))
            25 -> Triple(itemGridTop(), itemGridBottom(s), itemMaxScroll(s))
            else -> null
        }

    private fun startGridScrollDrag(
        s: AdventureMenuStatePacket,
        mx: Int,
        my: Int,
    ): Boolean {
        val (top, bottom, max) = gridScrollGeometry(s) ?: return false
        if (max <= 0) return false
        // Accepts presses from the content edge to 6 px past the bar's x.
        if (mx < contentRight() || mx > gridBarX() + 3 + 3) return false
        if (my < top || my > bottom) return false
        val trackH = bottom - top
        // Thumb size follows the visible fraction, with a minimum of 12. Example: track 200 and
        // max 200 give 200*200/400 = 100.
        val thumbH = Math.max(12, trackH * trackH / (trackH + max))
        val thumbY = top + (trackH - thumbH) * starterScroll / max
        // Pressing inside the thumb keeps the grab point; pressing outside centres the thumb on
        // the cursor.
        gridSbGrab = if (my in thumbY..(thumbY + thumbH)) my - thumbY else thumbH / 2
        gridSbDragging = true
        updateGridScrollDrag(s, my)
        return true
    }

    private fun updateGridScrollDrag(
        s: AdventureMenuStatePacket,
        my: Int,
    ) {
        val (top, bottom, max) = gridScrollGeometry(s) ?: return
        val trackH = bottom - top
        val thumbH = Math.max(12, trackH * trackH / (trackH + max))
        val travel = trackH - thumbH
        if (travel <= 0 || max <= 0) return
        val thumbY = (my - gridSbGrab).coerceIn(top, top + travel)
        // Maps thumb travel to 0..max, multiplying as a Long against overflow. Example: travel
        // 100, max 200, and the thumb 50 px down gives 100.
        starterScroll = (((thumbY - top).toLong() * max) / travel).toInt().coerceIn(0, max)
    }

    /**
     * Tiers 0 and below are all labelled as free.
     */
    private fun shopTierLabel(tier: Int): String = if (tier <= 0) "Tier 0 (Free)" else "Tier $tier"

    private fun drawTierHeader(
        g: class_332,
        tier: Int,
        y: Int,
    ) {
        drawGridHeader(g, shopTierLabel(tier), y)
    }

    private fun drawGridHeader(
        g: class_332,
        text: String,
        y: Int,
    ) {
        val label = text
        val x = contentLeft()
        val end = x + 12 + sw(label, 0.75f)
        // The plate fits the label plus 12 px of padding and is 12 px tall.
        val r = intArrayOf(x, y, end, y + 14 - 2)
        drawPlate(g, r)
        drawScaled(g, label, x + 6, y + 3, 0xFFE8ECF2.toInt(), 0.75f)
        val lineY = y + 5
        // A thin divider runs from the plate's end to the right content edge.
        g.method_25294(end, lineY, contentRight(), lineY + 1, argb(160, 0x527B98))
    }
}
