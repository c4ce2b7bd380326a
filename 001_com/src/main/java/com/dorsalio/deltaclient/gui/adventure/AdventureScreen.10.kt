/*
 * Draws the Rogue Path tab of the adventure screen from the packet held in
 * AdventureClientHooks.roguePath: a header with level, EXP bar and CLAIM pill, a horizontal track
 * of reward nodes, two task tabs with reset countdowns, and the task rows of the selected tab.
 * Each frame runs top to bottom through renderRoguePath, and every part writes its hover text into
 * the single pendingTooltip field. Because each writer replaces the list, the part drawn last in
 * the frame decides the tooltip. Layout comes from rectangle helpers that return [left, top,
 * right, bottom] arrays, and both drawing and hit tests use them.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.gui.ranked.RewardIcon
import com.dorsalio.deltaclient.gui.ranked.RewardTrackArt
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathPacket
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(
    class_2561.method_43470("Adventure")
) {

    /**
     * Only 0 and 1 appear as tabs, and the same index selects the task list, the reset countdown
     * and the reset-time text.
     */
    private var rpTab = 0                       // index into [RP_TAB_LABELS]

    /** Rogue Path track scroll offset, kept within [-rpMaxScroll, 0]. */
    private var rpTrackScroll = 0f

    /** Tooltip lines collected while drawing the current frame. */
    private var pendingTooltip: List<class_2561>? = null

    // --- Rogue Path tab -------------------------------------------------------
    // Header (level/EXP + claim), a horizontal reward track, then two task tabs with
    // their reset countdowns.

    private fun rpDefaultScroll(p: AdventureRoguePathPacket?): Float {
        // Gives the starting track offset: zero when all rewards fit in seven slots, otherwise
        // enough to show the node worth focusing on.
        val count = p?.rewards?.size ?: 0
        if (p == null || count <= 7) return 0f
        // Centre the focus node in the 7 visible slots.
        val pinnedLevel = if (p.claimableLevels > 0) p.claimedLevel + 1 else minOf(count, p.level + 1)
        // Starts the view three slots before the focus but never past either end; focus 11 gives 8
        // within 1..14, so the offset is minus 7 pitches, while focus 3 gives 0, coerced to 1, and
        // an offset of zero.
        val firstVisible = (pinnedLevel - 3).coerceIn(1, count - 7 + 1)
        return -(firstVisible - 1) * rpPitch()
    }

    /** The 1-based level of the track node under the mouse, or null. */
    private fun rpNodeAt(p: AdventureRoguePathPacket, mx: Int, my: Int): Int? {
        // Checks the track's horizontal range first, so nodes scrolled outside it cannot be
        // hovered.
        if (mx !in rpTrackLeft() until rpTrackRight()) return null
        val top = rpNodeTop()
        if (my !in top until top + 22) return null
        // Returns the first level whose 30-pixel node span holds the mouse, matching the node
        // width used when drawing.
        for (level in 1..p.rewards.size) {
            val left = rpNodeLeft(level)
            if (mx in left until left + 30) return level
        }
        return null
    }

    /**
     * CLAIM pill, 54 by 14, inset 8 from the content's right edge and 5 below its top; the EXP bar
     * ends 8 pixels left of it.
     */
    private fun rpPillRect(): IntArray {
        val right = contentRight() - 8
        val top = contentTop() + 5
        return intArrayOf(right - 54, top, right, top + 14)
    }

    private fun rpTabRect(i: Int): IntArray {
        // Tabs are 64 wide on a 68 pitch, leaving a 4-pixel gap; tab 1 spans left+68 to left+132.
        val x = contentLeft() + i * 68
        val top = contentTop() + 70
        return intArrayOf(x, top, x + 64, top + 14)
    }

    private fun rpRowRect(i: Int): IntArray {
        // Rows are 19 tall on a 21 pitch starting 88 below the content top, so row 2 starts at
        // top+130.
        val y = contentTop() + 88 + i * 21
        return intArrayOf(contentLeft(), y, contentRight(), y + 19)
    }

    private fun rpClaimRect(row: IntArray): IntArray {
        // A 46 by 13 button centred 36 pixels in from the row's right edge and 3 below its top.
        val cx = row[2] - 8 - 28
        val y = row[1] + 3
        return intArrayOf(cx - 23, y, cx + 23, y + 13)
    }


    private fun renderRoguePath(g: class_332, mouseX: Int, mouseY: Int, dt: Float) {
        val p = AdventureClientHooks.roguePath
        if (p == null) {
            g.method_25300(field_22793, "Could not load your Rogue Path.", originX() + 180,
                (contentTop() + contentBottom()) / 2 - 4, -6642766)
            return
        }
        // Runs before any drawing so the rest of the frame uses the packet as it stands after the
        // check.
        rpCheckRefresh(p)
        drawRoguePathHeader(g, p, mouseX, mouseY)
        drawRoguePathTrack(g, p, mouseX, mouseY)
        drawRoguePathTabs(g, p, mouseX, mouseY)
        val tasks = rpTasks(p, rpTab)
        if (tasks.isEmpty()) {
            // Centres the empty message between where the first row would start and the content
            // bottom.
            val exitY = (rpRowRect(0)[1] + contentBottom()) / 2 - 4
            g.method_25300(field_22793, "No tasks right now.", originX() + 180, exitY, -6642766)
            return
        }
        tasks.forEachIndexed { i, task ->
            drawRoguePathRow(g, task, i, mouseX, mouseY, dt)
        }
    }

    private fun drawRoguePathHeader(g: class_332, p: AdventureRoguePathPacket, mx: Int, my: Int) {
        val muted = -6642766
        val top = contentTop()
        drawPlate(g, intArrayOf(contentLeft(), top, contentRight(), top + 24), 7124223)

        val maxLevel = p.rewards.size
        // Needs at least one reward, so an empty season never shows "Level MAX".
        val finished = maxLevel > 0 && p.level >= maxLevel
        drawScaled(
            g,
            if (finished) "Level MAX" else "Level ${p.level}",
            contentLeft() + 8, top + 4, argb(255, 16763210), 0.9f,
        )
        drawScaled(g, "Season ${p.season}", contentLeft() + 8, top + 14, muted, 0.6f)

        // EXP bar between the level block and the CLAIM pill.
        val barLeft = contentLeft() + 78
        val barRight = rpPillRect()[0] - 8
        val barTop = top + 17
        val expPerLevel = p.expPerLevel
        // Multiplies as Long so a high level times EXP per level cannot overflow Int.
        val levelFloor = p.level.toLong() * expPerLevel
        // EXP earned inside the current level, clamped to one level's worth; with 1000 per level,
        // level 3 and 3450 EXP this is 450, shown as "450 / 1,000 EXP" and a 0.45 bar; a zero
        // per-level value gives 0 and avoids dividing by zero.
        val intoLevel = if (expPerLevel > 0) (p.exp - levelFloor).coerceIn(0L, expPerLevel.toLong()) else 0L
        if (finished) {
            drawScaled(g, "Rogue Path complete!", barLeft, top + 5, argb(255, 16763210), 0.6f)
            RewardTrackArt.drawBar(g, barLeft, barRight, barTop, 1f)
        } else {
            drawScaled(g, "Next level", barLeft, top + 5, muted, 0.6f)
            val frac = "%,d / %,d EXP".format(intoLevel, expPerLevel)
            drawScaled(g, frac, barRight - sw(frac, 0.6f), top + 5, -1512206, 0.6f)
            RewardTrackArt.drawBar(
                g,
                barLeft,
                barRight,
                barTop,
                if (expPerLevel > 0) intoLevel.toFloat() / expPerLevel else 0f,
            )
        }
        // The hover area covers the bar text and bar, inset 2 pixels from the plate's top and
        // bottom.
        val barHover = intArrayOf(barLeft, top + 2, barRight, top + 24 - 2)
        if (hit(barHover, mx, my)) {
            // Drops the top byte so the muted colour fits the RGB form passed to the text colour
            // calls beside it.
            val m = muted and 0xFFFFFF
            val seasonName = class_2561.method_43470("Season ${p.season}").method_54663(16763210)
            val seasonExp = class_2561.method_43470("Season EXP: ").method_54663(m)
                .method_10852(class_2561.method_43470("%,d".format(p.exp)).method_54663(0xFFFFFF))
            val perLevel = class_2561.method_43470("Every %,d EXP is a level.".format(expPerLevel)).method_54663(m)
            val earn = class_2561.method_43470("Claim daily and weekly tasks to earn EXP.").method_54663(m)
            pendingTooltip = listOf(seasonName, seasonExp, perLevel, earn)
        }

        drawRoguePathClaimPill(g, p, mx, my)
    }

    private fun drawRoguePathClaimPill(g: class_332, p: AdventureRoguePathPacket, mx: Int, my: Int) {
        val r = rpPillRect()
        val pillReady = p.claimableLevels > 0
        val pillHovered = hit(r, mx, my)
        val pillLabel = "CLAIM"
        // Grey when nothing is claimable, white when hovered and actions are allowed, otherwise
        // the idle colour.
        val pillText = when {
            !pillReady -> 10134450
            pillHovered && !actionsBlocked() -> 0xFFFFFF
            else -> 5626218
        }

        if (pillReady) { // pulsing rim while rewards wait to be claimed
            // Rim alpha moves with the pulse: a pulse of 0 gives 80 and 1 gives 224.
            val ping = (80 + 144 * noticePulse()).toInt()
            drawRoundedRing(g, r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1, argb(ping, 16763210))
        }
        // The full pill is filled in the text colour, then a 1-pixel-inset dark fill leaves only
        // an outline in that colour.
        fillRounded(g, r[0], r[1], r[2], r[3], argb(0xFF, pillText))
        fillRounded(g, r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, argb(0xFF, 922648))
        drawCenteredScaled(g, pillLabel, (r[0] + r[2]) / 2, r[1] + 3, argb(0xFF, pillText), 1f)

        if (!pillHovered) { return }
        val m = 10134450
        val tipLines: List<class_2561>
        if (pillReady) {
            // Levels reached but not yet claimed; with claimedLevel 2 and level 12 that is 10
            // rewards.
            val pending = (p.claimedLevel + 1)..p.level
            val noun = if (pending.count() == 1) "reward" else "rewards"
            tipLines = mutableListOf(
                class_2561.method_43470("${pending.count()} $noun ready").method_54663(16763210),
            ).also { lines ->
                pending.take(8).forEach { level ->
                    val reward = p.rewards.getOrNull(level - 1)
                    lines += class_2561.method_43470("Level $level  ").method_54663(m)
                        .method_10852(class_2561.method_43470(reward?.name.orEmpty()).method_54663(0xFFFFFF))
                }
                if (pending.count() > 8) lines += class_2561.method_43470("and ${pending.count() - 8} more")
                    .method_54663(m)
                lines += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to claim them all!").method_54663(4313671))
            }
        } else {
            tipLines = if (p.rewards.isNotEmpty() && p.claimedLevel >= p.rewards.size) {
                listOf(class_2561.method_43470("Every reward is claimed this season.").method_54663(5626218))
            } else {
                listOf(class_2561.method_43470("Reach the next level to claim its reward.").method_54663(m))
            }
        }
        pendingTooltip = tipLines
    }

    private fun drawRoguePathTrack(g: class_332, p: AdventureRoguePathPacket, mouseX: Int, mouseY: Int) {
        val track = intArrayOf(contentLeft(), contentTop() + 28,
            contentRight(), contentTop() + 28 + 38)
        drawPlate(g, track, 7124223)

        val levels = p.rewards
        if (levels.isEmpty()) {
            drawCenteredScaled(g, "No rewards this season.", originX() + 180,
                (track[1] + track[3]) / 2 - 3, -6642766, 0.75f)
            return
        }
        // Re-clamped every frame so a shorter reward list or resized screen cannot leave the track
        // scrolled past its ends.
        rpTrackScroll = rpTrackScroll.coerceIn(-rpMaxScroll(levels.size), 0f)

        val left = rpTrackLeft()
        val right = rpTrackRight()
        val nodeTop = rpNodeTop()
        val nodeW = 30
        val nodeH = 22
        val barY = nodeTop + nodeH / 2
        // Floored at 1 so the fill fractions below never divide by zero.
        val epl = p.expPerLevel.coerceAtLeast(1).toLong()

        // Bars and nodes are clipped to the track band.
        val band = rpTrackBand()
        g.method_44379(band[0], band[1], band[2], band[3])
        // Connecting bars: each gap fills with the EXP earned toward the next level.
        val firstForward = rpNodeLeft(1)
        // The lead-in bar before level 1 is drawn only when the first node sits more than a pixel
        // right of the track's left edge.
        if (firstForward > left + 1) { RewardTrackArt.drawBar(g, left, firstForward, barY, p.exp.toFloat() / epl) }
        for (level in 1 until levels.size) {
            val aNode = rpNodeLeft(level) + nodeW
            val bNode = rpNodeLeft(level + 1)
            if (bNode > left && aNode < right) {
                // The gap after node L fills with progress toward L+1; with 1000 per level and
                // 2500 EXP, gap 1 is full, gap 2 half full and gap 3 empty.
                RewardTrackArt.drawBar(g, aNode, bNode, barY, ((p.exp - level * epl).toFloat() / epl).coerceIn(0f, 1f))
            }
        }

        val pulse = noticePulse()
        for (level in 1..levels.size) {
            val nx = rpNodeLeft(level)
            if (nx + nodeW <= left || nx >= right) { continue } // scrolled out of view
            val claimed = level <= p.claimedLevel
            val reached = level <= p.level
            val isNext = level == p.level + 1

            // Node backdrop by state (reached, next, locked); ring = ready to claim,
            // badge = claimed or locked.
            val nodeTexture = when {
                reached -> RewardTrackArt.TIER_BACKGROUND_COMPLETED
                isNext -> RewardTrackArt.TIER_BACKGROUND_NEXT
                else -> RewardTrackArt.TIER_BACKGROUND
            }
            // Drawn before the ring, icon and badge so they sit on top of the backdrop.
            blitk(g.method_51448(), nodeTexture, nx, nodeTop, nodeH, nodeW)
            if (reached && !claimed) {
                // Ring alpha runs from 96 at pulse 0 to 255 at pulse 1.
                val ring = (96 + 159 * pulse).toInt()
                drawRoundedRing(g, nx - 1, nodeTop - 1, nx + nodeW + 1, nodeTop + nodeH + 1, argb(ring, 16763210))
            }
            drawRoguePathIcon(g, p.rewards[level - 1].icon, nx + nodeW / 2, nodeTop + nodeH / 2)
            val level2 = level.toString()
            val levelColor = if (reached && !claimed) argb(0xFF, 16763210) else -1
            // The label is centred over the node from the measured text width and sits 3 pixels
            // above the node.
            g.method_25303(field_22793, level2, nx + (nodeW - field_22793.method_1727(level2)) / 2, nodeTop - 3, levelColor)
            val bx = nx + nodeW - 1
            val by = nodeTop + nodeH - 1
            // The next level and levels reached but not claimed get no badge; their backdrop or
            // ring marks them.
            when {
                claimed -> RewardTrackArt.drawStatusBadge(g, bx, by, RewardTrackArt.CHECK_GLYPH, 0x55FF55)
                !reached && !isNext -> RewardTrackArt.drawStatusBadge(g, bx, by, RewardTrackArt.LOCK_GLYPH, 0xAAAAAA)
            }
        }
        // Closes the band opened before the bars; hover testing below runs after it.
        g.method_44380()

        // Checked after the header, so a node tooltip replaces any header tooltip set this frame.
        val node = rpNodeAt(p, mouseX, mouseY)
        if (node != null) {
            val reward = p.rewards[node - 1]
            val m = 10134450
            val status = when {
                node <= p.claimedLevel -> class_2561.method_43470("Claimed").method_54663(5626218)
                node <= p.level -> class_2561.method_43470("Ready: press CLAIM to collect it.").method_54663(4313671)
                else -> class_2561.method_43470("%,d EXP to go".format(maxOf(0L, node * epl - p.exp))).method_54663(m)
            }
            pendingTooltip = listOf(
                class_2561.method_43470("Level $node").method_54663(16763210),
                class_2561.method_43470(reward.name).method_54663(0xFFFFFF),
                status,
            )
        }
    }

    /** RP node reward art: item sprite for `EGG_VOUCHER`, a [RewardTrackArt] icon otherwise. */
    private fun drawRoguePathIcon(g: class_332, kind: String, cx: Int, cy: Int) {
        if (kind == "EGG_VOUCHER") {
            drawItemSprite(g, "minecraft:egg", cx, cy, 1f)
            return
        }
        // Unknown kinds fall back to the placeholder icon rather than failing.
        val icon = when (kind) {
            "ROGUE_POINTS" -> RP_ROGUE_POINTS_ICON
            "BATTLE_POINTS" -> RewardTrackArt.iconTexture(RewardIcon.BATTLE_POINTS)
            "POKEDOLLARS" -> RewardTrackArt.iconTexture(RewardIcon.POKEDOLLARS)
            "CRATE_KEY" -> RewardTrackArt.iconTexture(RewardIcon.CRATE_KEY)
            "PLUSH_KEY" -> RewardTrackArt.iconTexture(RewardIcon.PLUSH_KEY)
            else -> RewardTrackArt.iconTexture(RewardIcon.PLACEHOLDER)
        }
        val s = 16
        // Icons are 16 by 16, centred on the point passed in.
        blitk(g.method_51448(), icon, cx - s / 2, cy - s / 2, s, s)
    }

    private fun drawRoguePathTabs(g: class_332, p: AdventureRoguePathPacket, mouseX: Int, mouseY: Int) {
        for (i in 0 until 2) {
            val r = rpTabRect(i)
            val hovered = hit(r, mouseX, mouseY)
            drawActionButton(g, r, RP_TAB_LABELS[i], hovered, true, rpTab == i)
            // The notice dot sits just above the tab's top-right corner.
            if (rpTabClaimable(p, i)) { drawNoticeDot(g, r[2] - 4, r[1] - 2) }
            if (hovered) {
                val remaining = rpResetLeft(p, i)
                // A remaining time of zero or less means the reset is due, so it shows the
                // resetting text instead of a countdown.
                val count = if (remaining > 0) "${RP_TAB_LABELS[i]} tasks reset in ${countdownText(remaining)}"
                    else "${RP_TAB_LABELS[i]} tasks are resetting…"
                pendingTooltip = listOf(
                    class_2561.method_43470(count).method_54663(0xFFFFFF),
                    class_2561.method_43470(RP_RESET_TIMES[i]).method_54663(10134450),
                )
            }
        }
        // Countdown for the selected tab, right-aligned on the tab row.
        val remaining = rpResetLeft(p, rpTab)
        val resets = if (remaining > 0) "Resets in ${countdownText(remaining)}" else "Resetting…"
        val resetsY = contentTop() + 70 + 4
        // Right-aligned 2 pixels inside the content edge, measured at the same 0.7 scale used to
        // draw it.
        drawScaled(g, resets, contentRight() - 2 - sw(resets, 0.7f), resetsY, -6642766, 0.7f)
    }

}
