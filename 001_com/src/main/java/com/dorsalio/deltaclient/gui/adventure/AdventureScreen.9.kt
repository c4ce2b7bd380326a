/*
 * Draws an achievements list and a Rogue Path track of daily and weekly tasks, and routes
 * achievement clicks. drawAchievementRow draws one row from the expand set and new-level keys. It
 * queues any hover tooltip in pendingTooltip instead of drawing it in place. clickAchievements
 * either starts a scrollbar drag or toggles a row open or shut, moving achScroll so an opened
 * panel stays visible. The Rogue Path helpers work out the starting tab, reset countdowns, refresh
 * requests and node positions from the packet in AdventureClientHooks and the time it arrived.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.network.adventure.AdventureAchievement
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathTask
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.roundToInt

class AdventureScreen : class_437(null) {

    // ── Achievements tab ────────────────────────────────
    private var achScroll = 0
    /**
     * clickAchievements toggles entries here, and drawAchievementRow draws the level panel only
     * for ids found here.
     */
    private val achExpanded = HashSet<String>() // ids of multi-tier rows the player opened
    private val achNewKeys = HashSet<String>() // level keys flagged as newly unlocked

    // ── Rogue Path tab ──────────────────────────────────
    private var rpTab = 0 // 0 daily · 1 weekly
    /**
     * rpNodeLeft adds this offset to every node's x, and noteRoguePathVisit resets it to
     * rpDefaultScroll on each visit.
     */
    private var rpTrackScroll = 0f // horizontal scroll, px
    private var rpDragging = false
    // Packet timestamp a refresh has already been requested for.
    private var rpRefreshFor = 0L
    /**
     * noteRoguePathVisit zeroes all six entries, so hover state never carries over between visits.
     */
    private val rpRowHover = FloatArray(6)

    // ── Achievements tab ────────────────────────────────
    private var achSbDragging = false
    /**
     * Distance in px from the thumb's top edge to the cursor, held for the whole drag so the thumb
     * does not jump under the pointer.
     */
    private var achSbGrab = 0

    /** Tooltip queued during a render pass. */
    private var pendingTooltip: List<class_2561>? = null

    private fun drawAchievementRow(g: class_332, a: AdventureAchievement, r: IntArray, mouseX: Int, mouseY: Int) {
        // Counts the levels with a positive unlock time; complete needs at least one level, so an
        // achievement with no tiers is never complete.
        val secret = achSecret(a)
        val unlocked = a.tiers.count { it.unlockedAt > 0 }
        val complete = a.tiers.isNotEmpty() && unlocked == a.tiers.size
        val expandable = achExpandable(a)
        val open = expandable && achExpanded.contains(a.id)
        // A row is new if any of its levels has a key in achNewKeys, not only the latest level.
        val isNew = a.tiers.indices.any { achLevelKey(a, it) in achNewKeys }
        val hot = hit(r, mouseX, mouseY)

        // Colours made with "muted and 0xFFFFFF" keep only its low 24 bits, because accent is
        // later given its own alpha through argb.
        val muted = -0x655C4E
        val accent = when {
            complete -> 0xFFC94A
            unlocked > 0 -> 0x58E8E0
            else -> muted and 0xFFFFFF
        }

        // Row + accent bar — an earned row stands forward of its locked neighbours.
        fillRounded(g, r[0], r[1], r[2], r[3], argb(if (unlocked > 0) 0x66 else 0x3C, 0x000000))
        // The hover fill and hover border apply only to expandable rows, since a click on any
        // other row does nothing.
        if (hot && expandable) fillRounded(g, r[0], r[1], r[2], r[3], argb(0x14, 0xFFFFFF))
        g.method_25294(r[0], r[1] + 2, r[0] + 2, r[3] - 2, argb(if (unlocked > 0) 0xE6 else 0x60, accent))

        // A new-level border outranks the hover border.
        if (isNew) drawBorder(g, r, argb(0xC0, 0x55D96A))
        else if (hot && expandable) drawBorder(g, r, argb(0x80, accent))

        // The seal — greyed while locked, full colour once any level lands.
        val shade = if (unlocked > 0) 1f else 0.35f
        val sealPose = g.method_51448()
        blitk(
            matrixStack = sealPose,
            texture = SEAL_ICON,
            x = r[0] + 6,
            y = r[1] + 7,
            height = 16,
            width = 16,
            textureWidth = 16,
            textureHeight = 16,
            red = shade,
            green = shade,
            blue = shade,
        )

        // ── Title line: name + level count ─────
        val tx = r[0] + 28
        val cr = r[2] - 16
        // The stamp shows the most recent unlock among all levels; with no levels, maxOfOrNull
        // gives null, which becomes 0 and shows "Locked".
        val lastUnlock = a.tiers.maxOfOrNull { it.unlockedAt } ?: 0L
        val stamp = if (lastUnlock > 0) achDate(lastUnlock) else "Locked"
        val stampW = sw(stamp, 0.62f)
        drawScaled(g, stamp, cr - stampW, r[1] + 7, if (lastUnlock > 0) -0x17130E else muted, 0.62f)
        var clusterLeft = cr - stampW
        // The new tag is placed left of the date stamp, and its returned left edge becomes the new
        // limit for the title text.
        if (isNew) clusterLeft = drawAchNewTag(g, clusterLeft - 4, r[1] + 6)

        val name = if (secret) "???" else a.name
        val levelTag = if (a.tiers.size > 1 && !secret) "${roman(unlocked)} / ${roman(a.tiers.size)}" else ""
        val levelW = if (levelTag.isEmpty()) 0 else 5 + sw(levelTag, 0.75f)
        // The name gets whatever width is left after the level tag, a 6 px gap and the stamp
        // cluster, so a long name is shortened rather than overlapping them.
        val nameW = clusterLeft - 6 - levelW - tx
        val nameDraw = ellipsizeScaled(name, nameW, 0.75f)
        drawScaled(g, nameDraw, tx, r[1] + 6, if (complete) argb(0xFF, 0xFFC94A) else if (unlocked > 0) -0x17130E else muted, 0.75f)
        if (levelTag.isNotEmpty()) {
            drawScaled(g, levelTag, tx + sw(nameDraw, 0.75f) + 5, r[1] + 6, argb(if (unlocked > 0) 0xFF else 0xB0, accent), 0.75f)
        }

        // ── Description (next goal / current level) + progress bar ───────
        val next = a.tiers.firstOrNull { it.unlockedAt <= 0 } ?: a.tiers.lastOrNull()
        val desc = when {
            secret -> "A secret achievement — keep playing to find it."
            else -> next?.description ?: ""
        }
        val bar = a.hasProgress && !secret && next != null
        val barW = 56
        var descRight = cr
        if (bar) {
            // Clamping the target to at least 1 prevents a divide by zero in the fraction below.
            val target = maxOf(1L, next!!.target)
            // An unlocked level shows as full, so a finished row reads target/target whatever the
            // raw progress is.
            val shown = if (next.unlockedAt > 0) target else a.progress
            drawProgressBar(
                g,
                cr - barW,
                r[1] + 19,
                barW,
                4,
                (shown.coerceIn(0, target) * 1000L / target).toInt(),
                1000,
                accent,
            )
            val txt = achProgressText(shown, target)
            val tw = sw(txt, 0.62f)
            drawScaled(g, txt, cr - barW - 4 - tw, r[1] + 18, if (unlocked > 0) -0x17130E else muted, 0.62f)
            // The description's right edge moves left past the bar, the counter text and a 6 px
            // gap.
            descRight = cr - barW - 4 - tw - 6
        }
        val descDraw = ellipsizeScaled(desc, descRight - tx, 0.62f)
        drawScaled(g, descDraw, tx, r[1] + 18, muted, 0.62f)

        // Expand affordance for multi-tier rows.
        if (expandable) drawAchCaret(g, r[2] - 9, r[1] + 15, open, if (hot) -0x1 else muted)

        // Hovered rows can reveal the complete thought through a native tooltip.
        if (hot && mouseY < r[1] + 30) {
            val truncated = nameDraw != name || descDraw != desc
            if (truncated || expandable) {
                val lines = mutableListOf<class_2561>()
                lines += class_2561.method_43470(name).method_54663(0xFFFFFF)
                if (descDraw != desc) lines += class_2561.method_43470(desc).method_54663(muted and 0xFFFFFF)
                if (expandable) {
                    lines += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                        .method_10852(class_2561.method_43470(if (open) "Click to hide its levels." else "Click to show every level.").method_54663(0x41D247))
                }
                pendingTooltip = lines
            }
        }

        // Rows that are collapsed stop here; the rest draws the level panel.
        if (!open) return

        // ── Expanded panel — every level: description · counter · date ────
        g.method_25294(tx, r[1] + 30 - 1, cr, r[1] + 30, argb(0x30, 0xFFFFFF))
        // Per-level counters sit right-aligned left of the status column.
        val counters = if (a.hasProgress) a.tiers.map { t ->
            val target = maxOf(1L, t.target)
            achProgressText(if (t.unlockedAt > 0) target else a.progress, target)
        } else emptyList()
        // Reserves 98 px at the right (72 + 18 + 8) for the status column, and the counters end at
        // this x.
        val counterRight = cr - 72 - 18 - 8
        val descLimit = if (counters.isEmpty()) counterRight
        else (counterRight - counters.maxOf { w -> sw(w, 0.62f) } - 6)
        val descLeft = tx + 12

        a.tiers.forEachIndexed { i, t ->
            val ly = r[1] + 30 + 1 + i * 10
            val got = t.unlockedAt > 0
            val ink = if (got) -0x17130E else muted
            drawScaled(g, roman(i + 1), tx, ly + 2, if (got) argb(0xFF, accent) else muted, 0.62f)
            val tdesc = ellipsizeScaled(t.description, descLimit - descLeft, 0.62f)
            drawScaled(g, tdesc, descLeft, ly + 2, ink, 0.62f)
            counters.getOrNull(i)?.let { c -> drawScaled(g, c, counterRight - sw(c, 0.62f), ly + 2, ink, 0.62f) }
            val status = if (got) "Unlocked ${achDate(t.unlockedAt)}" else "Locked"
            val sw2 = sw(status, 0.62f)
            drawScaled(g, status, cr - sw2, ly + 2, if (got) argb(0xFF, 0x55D96A) else muted, 0.62f)
            if (achLevelKey(a, i) in achNewKeys) drawAchNewTag(g, cr - sw2 - 4, ly + 1)
            if (tdesc != t.description) {
                val sub = intArrayOf(r[0], ly, r[2], ly + 10)
                // This can replace the header tooltip set above, because the last assignment in a
                // pass wins.
                if (hit(sub, mouseX, mouseY)) pendingTooltip = listOf(class_2561.method_43470(t.description).method_54663(0xFFFFFF))
            }
        }
    }

    /** The bright corner mark — an achievement (or level) you have not looked at yet. */
    private fun drawAchNewTag(g: class_332, right: Int, y: Int): Int {
        // The tag is a fixed 18 by 7 px; returning its left edge lets callers place things further
        // left.
        val left = right - 18
        fillRounded(g, left, y, right, y + 7, argb(0xFF, 0x55D96A))
        drawCenteredScaled(g, ACH_NEW_LABEL, (left + right) / 2, y + 1, PLAY_INK, 0.62f, false)
        return left
    }

    private fun drawAchCaret(g: class_332, cx: Int, cy: Int, open: Boolean, color: Int) {
        // Three bands, each 2 px narrower than the one before, stepping down when open and to the
        // right when closed.
        for (i in 0..2) {
            if (open) g.method_25294(cx - 2 + i, cy - 1 + i, cx + 3 - i, cy + i, color)
            else g.method_25294(cx - 1 + i, cy - 2 + i, cx + i, cy + 3 - i, color)
        }
    }

    // ── Click routing ───────────────────────────────────

    private fun clickAchievements(mx: Int, my: Int): Boolean {
        val all = achievementList()
        if (startAchScrollDrag(all, mx, my)) return true
        val top0 = achListTop()
        val bottom0 = contentBottom()
        // Clicks outside the list body are not consumed, so other handlers can take them.
        if (mx !in contentLeft()..<contentRight() || my !in top0..<bottom0) return false
        // tops holds each row's offset from the list top before scrolling; subtracting achScroll
        // gives its on-screen y.
        val (tops) = achRowTops(all)
        all.forEachIndexed { i, a ->
            val ty = top0 + tops[i] - achScroll
            if (my !in ty..<ty + achRowHeight(a)) return@forEachIndexed
            // A click on a row that cannot expand is consumed without sound or state change.
            if (!achExpandable(a)) return true
            // remove returns false when the row was closed, so one call both closes an open row
            // and detects a closed one to open.
            if (!achExpanded.remove(a.id)) {
                achExpanded.add(a.id)
                // Keep the newly-opened panel in view.
                val panelBottom = tops[i] + achRowHeight(a)
                val bodyH = bottom0 - top0
                // For example, with bodyH 200, tops[i] 300 and a 120 px panel, panelBottom 420
                // minus a scroll of 100 exceeds 200, so scroll becomes min(300, 220) = 220.
                if (panelBottom - achScroll > bodyH) achScroll = minOf(tops[i], panelBottom - bodyH)
            }
            playPick()
            return true
        }
        // A click inside the body but between rows is still consumed.
        return true
    }

    // Starts dragging the achievements scrollbar thumb.
    private fun startAchScrollDrag(all: List<AdventureAchievement>, mx: Int, my: Int): Boolean {
        val maxScroll = achMaxScroll(all)
        // With nothing to scroll there is no scrollbar, so the click falls through to the rows.
        if (maxScroll <= 0) return false
        val barLeft = contentRight()
        if (mx !in barLeft..(gridBarX() + 3 + 3)) return false
        val bodyTop = achListTop()
        val bodyBottom = contentBottom()
        if (my !in bodyTop..bodyBottom) return false
        val bodyH = bodyBottom - bodyTop
        // The thumb shrinks as content grows but never below 12 px; with bodyH 200 and maxScroll
        // 300 it is 40000/500 = 80 px.
        val thumbH = maxOf(12, bodyH * bodyH / (bodyH + maxScroll))
        val thumbY = bodyTop + (bodyH - thumbH) * achScroll / maxScroll
        // Grab the thumb where it was clicked; a track click re-centres it first.
        achSbGrab = if (my in thumbY..(thumbY + thumbH)) my - thumbY else thumbH / 2
        achSbDragging = true
        // This applies the first position at once, so a click on the track jumps the list before
        // any movement.
        updateAchScrollDrag(all, my)
        return true
    }

    private fun updateAchScrollDrag(all: List<AdventureAchievement>, my: Int) {
        val maxScroll = achMaxScroll(all)
        val bodyTop = achListTop()
        val bodyH = contentBottom() - bodyTop
        val thumbH = maxOf(12, bodyH * bodyH / (bodyH + maxScroll))
        val travel = bodyH - thumbH
        // Returns without change when the thumb fills the track, which also prevents division by
        // zero below.
        if (travel <= 0 || maxScroll <= 0) return
        val thumbY = (my - achSbGrab).coerceIn(bodyTop, bodyTop + travel)
        // The math uses Long so the product cannot overflow; with travel 120 and maxScroll 300, a
        // thumb 60 px down gives a scroll of 150.
        achScroll = ((thumbY - bodyTop).toLong() * maxScroll / travel).toInt().coerceIn(0, maxScroll)
    }

    private fun noteRoguePathVisit() {
        val p = AdventureClientHooks.roguePath
        // A tab with finished work is where your eye belongs; otherwise today.
        rpTab = if (p != null && !rpTabClaimable(p, 0) && rpTabClaimable(p, 1)) 1 else 0
        rpTrackScroll = rpDefaultScroll(p)
        rpDragging = false
        rpRowHover.fill(0f)
    }

    private fun rpTasks(p: AdventureRoguePathPacket, tab: Int): List<AdventureRoguePathTask> =
        p.tasks.filter { it.period == if (tab == 1) 1 else 0 }.take(5)

    private fun rpTabClaimable(p: AdventureRoguePathPacket, tab: Int): Boolean =
        rpTasks(p, tab).any { it.state == 1 }

    private fun rpResetLeft(p: AdventureRoguePathPacket, tab: Int): Long {
        val total = if (tab == 1) p.weeklyResetInMs else p.dailyResetInMs
        // The packet's reset time counts down by the time since arrival, floored at 0; 3,600,000
        // ms sent and 1,000,000 ms elapsed leaves 2,600,000.
        return maxOf(0L, total - (now() - AdventureClientHooks.roguePathReceivedAt))
    }

    // Once the earliest reset has passed with no fresh packet behind it, ask the server
    // for a refresh, once per received packet.
    private fun rpCheckRefresh(p: AdventureRoguePathPacket) {
        val received = AdventureClientHooks.roguePathReceivedAt
        if (received <= 0 || rpRefreshFor == received) return
        // Non-positive reset times are ignored; if none is left, no refresh is ever due.
        val due = listOf(p.dailyResetInMs, p.weeklyResetInMs).filter { it > 0 }.minOrNull() ?: return
        // A 5 s grace after the earliest reset lets the server roll over first.
        if (now() < received + due + 5_000L) return
        // Returning before rpRefreshFor is set means a blocked request is retried on a later call.
        if (actionsBlocked()) return
        // This is recorded before sending, so the same packet never triggers a second request.
        rpRefreshFor = received
        sendAction(0, 32)
    }

    private fun rpTrackLeft(): Int = contentLeft() + 4
    private fun rpTrackRight(): Int = contentRight() - 4
    private fun rpNodeTop(): Int = contentTop() + 40

    /** Stage-to-stage distance: seven stages span the track. */
    private fun rpPitch(): Float = (rpTrackRight() - rpTrackLeft()).toFloat() / 7

    /**
     * Stages past the first seven add one pitch each; a 280 px track (pitch 40) with 10 stages can
     * scroll 120 px.
     */
    private fun rpMaxScroll(count: Int): Float = maxOf(0, count - 7) * rpPitch()

    private fun rpNodeLeft(i: Int): Int {
        val pitch = rpPitch()
        // Half the slack between the pitch and the 30px tile.
        val lead = (pitch - 30) / 2f
        // With pitch 40, lead 5 and no scroll, stage 1 starts at trackLeft + 5 + 20, rounded,
        // minus 15, which is trackLeft + 10.
        return (rpTrackLeft() + rpTrackScroll + lead + pitch * (i - 0.5f)).roundToInt() - 15
    }

    /** The track's bounding band. */
    private fun rpTrackBand(): IntArray =
        intArrayOf(rpTrackLeft(), rpNodeTop() - 8, rpTrackRight(), rpNodeTop() + 22 + 2)

}
