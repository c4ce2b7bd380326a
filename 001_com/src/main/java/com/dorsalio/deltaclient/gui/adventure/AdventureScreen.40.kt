/*
 * Renders and drives an adventure menu whose content comes from the latest server state packet
 * held in snapshot; that packet's page number selects which click, scroll and layout routines run.
 * Input passes through layered gates: modal popups and prompts first, then shared controls such as
 * filters, claim-all and Back, then a per-page click handler, so only one layer consumes each
 * event. Scroll offsets and drag flags are screen-local state that the wheel, drag and release
 * handlers update together. Timed effects such as the toast, the reveal flashes and the summary
 * key guards compare the current time against stored timestamps rather than keeping timers.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490
import kotlin.math.roundToInt

/**
 * The in-game adventure screen.
 */
class AdventureScreen : class_437(null) {
    /**
     * Latest menu state. While it is null, clicks and wheel events go straight to the superclass
     * handling, and every page test in drawToast comes out false.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    /**
     * An empty string means no toast is showing; drawToast clears it once the toast is 2500 ms
     * old.
     */
    private var toastText: String = ""
    /**
     * In drawToast, 2 selects the alternate accent colour and every other value selects the
     * default one.
     */
    private var toastKind: Int = 0
    /**
     * The toast's age is measured from this timestamp against the time passed to drawToast.
     */
    private var toastShownAt: Long = 0L

    /**
     * Shared vertical offset for pages 3, 12, 13, 25 and 31; each wheel step clamps it to the
     * current page's maximum.
     */
    private var starterScroll: Int = 0
    /**
     * Offset for the move list on page 7, clamped to moveMaxScroll on every wheel step.
     */
    private var moveScroll: Int = 0
    /** Learn-vs-replace popup target, or null. */
    private var moveReplaceTarget: AdventureMove? = null
    /** Ability waiting on its confirm popup, or null. */
    private var abilityConfirm: AdventureRunUpgrade? = null
    /** Held item waiting on its confirm popup, or null. */
    private var itemConfirm: AdventureRunUpgrade? = null
    /** Whether the filter popup over the starter grid is open. */
    private var filtersOpen: Boolean = false
    /** Scroll offset (px) for the starter picker on Play. */
    private var playScroll: Int = 0
    /** Scroll offset (px) for the achievements list. */
    private var achScroll: Int = 0

    /**
     * The rogue path track's horizontal pan (px; 0 = leftmost, negative =
     * scrolled right) and whether its scrollbar is being dragged.
     */
    private var rpTrackScroll: Float = 0f
    /**
     * While true, left-button drags pan the track through dragRoguePathTrack and the wheel on page
     * 32 is swallowed; a left-button release clears it.
     */
    private var rpDragging = false

    /** Scroll offset (px) for the history list. */
    private var historyScroll: Int = 0

    /**
     * When the run summary opened and when its last non-closing key arrived;
     * Escape and the inventory key are ignored within 500 ms of either.
     */
    private var summaryShownAt: Long = 0L
    /**
     * Every key other than Escape or the inventory key on page 30 refreshes this timestamp.
     */
    private var summaryKeyTypedAt: Long = 0L

    /** Whether Escape / the inventory key is still held from an earlier close. */
    private var summaryEscHeld: Boolean = false
    /**
     * Set when a prompt is closed by that key; while set, further presses of the key are swallowed
     * by the prompt and summary handlers.
     */
    private var summaryInvHeld: Boolean = false

    /** 0 = no prompt; otherwise which unredeemed-tickets prompt is open. */
    private var unredeemedPrompt: Int = 0

    /** The id of the History row whose redeem confirm popup is open, or 0. */
    private var historyRedeemId: Int = 0

    /** Batch id of the pull currently being revealed, sent along with pull-again requests. */
    private var revealBatchId: String = ""

    /** The pull count a ticket-shortfall prompt is waiting on; the prompt is open while > 0. */
    private var ticketPromptCount: Int = 0

    /**
     * Scrollbar drag flags: while one is set, left-button drags go to its update function and a
     * left-button release clears it. The checks run in a fixed order, so only the first flag that
     * is set gets served.
     */
    private var sbDragging = false
    private var playSbDragging = false
    private var gridSbDragging = false
    private var achSbDragging = false
    private var histSbDragging = false

    /**
     * Data for the claim-all button; a click sends the claim action only when borders is above
     * zero.
     */
    private class ClaimAllState(val borders: Int, val total: Long, val currency: String)

    /**
     * One featured cell of the pull reveal: rays, tier backdrop, portrait
     * and the landing flashes.
     */
    private fun drawFeaturedCell(
        g: class_332,
        result: AdventureStarter,
        aspects: List<String>,
        index: Int,
        square: IntArray,
        plan: PullCardsPlan,
        o: Long,
        time: Long,
        fxTime: Long,
        reduced: Boolean,
    ) {
        /**
         * Fill progress of this cell at reveal offset o; its eased form, tint, drives the backdrop
         * alpha and the portrait tint for non-sprite portraits.
         */
        val fill = plan.cellFill(index, o)
        val tint = PullRevealFx.easeInCubic(fill)
        val sprite = rendersAsSprite(result.speciesId, aspects)
        val stateKey = revealPortraitKey(index, result.speciesId, aspects)
        /**
         * A solid backdrop covers the whole square before the rays are drawn over it.
         */
        g.method_25294(square[0], square[1], square[2], square[3], argb(224, 860467))
        // Clip the rays to the cell.
        g.method_44379(square[0], square[1], square[2], square[3])
        // Rays fade as the cell fills.
        val rayAlpha = (144f - 80f * fill).roundToInt()
        /**
         * Centred on the square. The colour lambda picks by ray index and flips every 200 ms of
         * fxTime, so the two colours trade places over time; alpha falls from 144 at fill 0 to 64
         * at fill 1, for example 104 at fill 0.5.
         */
        PullRevealFx.drawRays(
            g, (square[0] + square[2]) / 2f, (square[1] + square[3]) / 2f,
            44f, 14, PullRevealFx.rayAngle(fxTime), rayAlpha,
        ) { ray -> if ((ray + (fxTime / 200L).toInt()) % 2 == 0) 16777215 else 16769154 }
        /**
         * Ends the clip set above, so later drawing is no longer confined to the square.
         */
        g.method_44380()
        /**
         * The backdrop is skipped until the eased fill leaves zero; its alpha reaches 192 at full
         * fill, and the last argument grows by 0.07 per cell index.
         */
        if (tint > 0f) {
            // The tier backdrop fades in with the fill, over the rays and under the face.
            drawTierBackdrop(g, square, result.tier, fxTime, (192f * tint).roundToInt(), index * 0.07f)
        }
        /**
         * Non-sprite portraits fade in through tint instead; sprites draw at full strength once
         * fill reaches 1.
         */
        if (sprite && fill < 1f) {
            // Sprites stay hidden behind a "?" until the fill lands.
            drawUnknownGlyph(g, square)
        } else {
            // The portrait is inset 3 px from the cell's corner and is 56 px wide.
            drawMonPortrait(
                g, result.speciesId, aspects, square[0] + 3, square[1] + 3, 56,
                if (sprite) 1f else tint, stateKey,
            )
        }
        // The first featured cell plays the cry.
        if (index == plan.firstFeatured) maybeStartCry(stateKey, sprite, time)
        /**
         * Milliseconds since this cell's fill ended. The value is negative before the cell lands,
         * so both flash checks below skip until then.
         */
        val sinceFill = o - plan.cellFillEnd(index)
        // Landing effects draw above the portrait.
        val pose = g.method_51448()
        /**
         * Pushes the pose and lifts it by 200 on z so the flashes draw above the portrait; the pop
         * at the end must pair with this push.
         */
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        /**
         * Border flash alpha falls linearly from 255 over 250 ms, for example 153 at 100 ms,
         * before flashAlpha adjusts it for reduced.
         */
        if (sinceFill in 0L until 250L) {
            val a = PullRevealFx.flashAlpha(
                (255f * (1f - sinceFill.toFloat() / 250L)).roundToInt(), reduced,
            )
            drawBorder(g, square, argb(a, 16777215))
        }
        // Sprites also get a white landing flash.
        if (sprite && sinceFill in 0L until 350L) {
            // Sprite flash alpha starts at 224 and falls to zero over 350 ms, for example 112 at
            // 175 ms.
            val a = PullRevealFx.flashAlpha(
                (224f * (1f - sinceFill.toFloat() / 350L)).roundToInt(), reduced,
            )
            g.method_25294(square[0], square[1], square[2], square[3], argb(a, 16777215))
        }
        /**
         * Restores the pose pushed above; skipping this would leave the z lift applied to later
         * drawing.
         */
        pose.method_22909()
    }

    /**
     * An expanding, fading white ring over the pull spotlight at the start
     * of the reveal.
     */
    private fun drawBurstRing(g: class_332, o: Long, reduced: Boolean) {
        // The ring only shows during the first 450 ms of the reveal.
        if (o !in 0L until 450L) return
        val p = o.toFloat() / 450L
        val r = pullSpotlightRect()
        // The radius grows from 20 to 66 as p eases from 0 to 1, while alpha falls linearly from
        // 192, reaching 96 at p = 0.5.
        val radius = 20f + 46f * PullRevealFx.easeOutCubic(p)
        val a = PullRevealFx.flashAlpha((192f * (1f - p)).roundToInt(), reduced)
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        // A 3 px ring centred on the spotlight rectangle.
        PullRevealFx.strokeRing(
            g, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, radius, 3f, argb(a, 16777215),
        )
        pose.method_22909()
    }

    /** The "Skip" button shown while the reveal is still playing. */
    private fun drawRevealSkip(g: class_332, mouseX: Int, mouseY: Int) {
        // Skip reuses the action button's rectangle, so after the reveal the same spot becomes the
        // pull-again button.
        val skip = pullActionRect()
        val hovered = hit(skip, mouseX, mouseY)
        drawActionButton(g, skip, "Skip", hovered)
    }

    /**
     * Reveal click: mid-reveal a click on the page or the button skips to
     * the landed state. After it, Back returns to the banner and the action
     * button pulls again.
     */
    private fun clickPullResult(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Only the first ten starters count. With none, the method returns false and the click
        // falls through to the superclass.
        val starters = s.starters.take(10)
        if (starters.isEmpty()) return false
        // While the reveal is still playing, clicks outside both the skip button and the page are
        // not consumed.
        if (!revealShowOver(now())) {
            // Mid-reveal: a click on the skip button or inside the page skips the animation.
            val content = intArrayOf(contentLeft(), contentTop(), contentRight(), contentBottom())
            if (!hit(pullActionRect(), mx, my) && !hit(content, mx, my)) return false
            skipReveal(starters)
            return true
        }
        // The first run upgrade acts as the banner; its key is used for navigation and its price
        // for the pull-again check.
        val banner = s.runUpgrades.firstOrNull()
        if (hit(pullBackRect(), mx, my)) {
            // Returns to page 19, passing the banner key, or an empty key when there is no banner.
            navigate(19, banner?.key ?: "")
            return true
        }
        if (hit(pullActionRect(), mx, my)) {
            // Pull-again needs balance of at least nextPrice × count, so price 5 with count 10
            // needs 50. Otherwise the ticket prompt opens if ticketShortfall finds a way to cover
            // the gap. The click is consumed even when neither happens.
            val count = pullAgainCount(starters)
            if (banner != null) {
                if (s.balance >= banner.nextPrice * count) {
                    // tryPull gates on pullAgainArmed, and the request carries the current reveal
                    // batch id.
                    tryPull(pullAgainArmed(now())) { sendPull(count, banner.key, revealBatchId) }
                } else if (ticketShortfall(s, count) != null) {
                    tryPull(pullAgainArmed(now())) { openTicketPrompt(count) }
                }
            }
            return true
        }
        return false
    }

    /** A fading toast near the bottom-center of the viewport. */
    private fun drawToast(g: class_332, ox: Int, oy: Int, time: Long) {
        if (toastText.isEmpty()) return
        val age = time - toastShownAt
        // Clearing the text on expiry makes later frames return at the empty check above.
        if (age >= 2500L) { toastText = ""; return }
        val fadeStart = 2000L
        // Full opacity until 2000 ms, then a linear fade; at 2250 ms alphaF is 0.5, giving alpha
        // 127. The floor of 16 keeps the capsule faintly visible until it expires.
        val alphaF = if (age <= fadeStart) 1f else (2500L - age).toFloat() / 500L
        val alpha = (alphaF * 255f).toInt().coerceIn(16, 255)
        val accent = if (toastKind == 2) 15029052 else 5626218
        // The capsule pops in (easeOutBack) over 160ms.
        val pop = easeOutBack((age.toFloat() / 160f).coerceAtMost(1f))
        // The capsule is 18 px wider than the text, 9 px on each side.
        val w = field_22793.method_1727(toastText) + 18
        // The capsule is horizontally centred 180 px right of ox.
        val cx = ox + 180
        // Pull result and run summary: midway between the content bottom and the
        // panel bottom. Rogue path: midway below the track rows. Others: near the
        // panel bottom.
        val pullResult = snapshot?.page == 20
        val roguePath = snapshot?.page == 32
        val runSummary = snapshot?.page == 30
        // These pages use a smaller capsule.
        val compact = pullResult || roguePath || runSummary
        val baseScale = if (compact) 0.75f else 1f
        val halfH = if (compact) 6 else 8
        val cy = if (pullResult || runSummary) {
            (contentBottom() + oy + 230) / 2
        } else if (roguePath) {
            (rpRowRect(4)[3] + oy + 230) / 2
        } else {
            val row = currentAbilityRow()
            // When an ability row is shown, the capsule sits 8 px above oy + 230 instead of 14.
            if (row != null) oy + 230 - 8 else oy + 230 - 14
        }
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(cx.toFloat(), cy.toFloat(), 300f)
        // Pop scales the capsule from 0.8 up to 1.0 of baseScale, so compact pages end at 0.75.
        val scale = baseScale * (0.8f + 0.2f * pop)
        pose.method_22905(scale, scale, 1f)
        // Fill alpha is 230 scaled by the fade: 230 at alpha 255, and 14 at the floor of 16.
        fillRounded(g, -w / 2, -halfH, w / 2, halfH, argb(230 * alpha / 255, 860467))
        g.method_25294(-w / 2 + 2, -halfH, w / 2 - 2, -halfH + 1, argb(230 * alpha / 255, accent))
        g.method_25294(-w / 2, -halfH + 1, -w / 2 + 1, halfH - 1, argb(128 * alpha / 255, accent))
        g.method_25294(w / 2 - 1, -halfH + 1, w / 2, halfH - 1, argb(128 * alpha / 255, accent))
        // Text is centred on the capsule, 4 px above its middle.
        g.method_25300(field_22793, toastText, 0, -4, argb(alpha, accent))
        pose.method_22909()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        val s = snapshot ?: return super.method_25402(mouseX, mouseY, button)

        // Modal popups take the click before anything else on the page.
        moveReplaceTarget?.let { return clickMovePopup(mx, my) }
        // Order matters: the first open popup handles the click, and its result is returned even
        // when the click lands outside it.
        abilityConfirm?.let { return clickAbilityConfirm(mx, my) }
        if (itemConfirm != null) return clickItemConfirm(mx, my)
        // The ticket shortfall prompt takes every click while open.
        if (ticketPromptCount > 0) return clickTicketPrompt(mx, my)
        // The unredeemed-tickets prompt takes every click while open.
        if (unredeemedPrompt != 0) return clickUnredeemedPrompt(mx, my)
        // The history redeem confirm takes every click while open.
        if (historyRedeemId != 0) return clickHistoryRedeemConfirm(mx, my)
        // The filter menu takes every click while open.
        if (filtersOpen) return clickFilterMenu(s, mx, my)

        // Filter trigger on the starter grids.
        if (filtersShown(s) && hit(filtersRect(s), mx, my)) {
            // Opening the filter menu sends the following clicks to clickFilterMenu until it
            // closes.
            filtersOpen = true
            playClick()
            return true
        }

        // Claim-all button on pages that offer it.
        claimAllState(s)?.let { claimAll ->
            if (hit(claimAllRect(), mx, my)) {
                // A hit on the button is always consumed, but the action is only sent when there
                // is something to claim and actions aren't blocked.
                if (claimAll.borders > 0 && !actionsBlocked()) {
                    playClick()
                    sendAction(41, s.page)
                }
                return true
            }
        }

        // Back works everywhere but the hub.
        if (s.page != 0) {
            // The Back rectangle is tested with inclusive bounds on all four edges.
            val br = backRect()
            if (mx in br[0]..br[2] && my in br[1]..br[3]) {
                // Back from the duos play page goes through the server.
                if (s.page == 22) {
                    // On page 22, Back sends a duos request instead of navigating locally.
                    sendDuos(8)
                } else {
                    navigate(backTarget(s.page), backContext(s))
                }
                return true
            }
        }

        // Pages 10 and 22 share clickPlay, and unlisted pages report unhandled.
        val handled = when (s.page) {
            0 -> clickHub(mx, my)
            1 -> clickShop(s, mx, my)
            3 -> clickStarters(s, mx, my)
            4 -> clickStarterDetail(mx, my)
            5 -> clickNatures(mx, my)
            6 -> clickMoveTypes(mx, my)
            7 -> clickMoveList(mx, my)
            8 -> clickLeaderboard(s, mx, my)
            9 -> clickStats(s, mx, my)
            10 -> clickPlay(s, mx, my)
            11 -> clickSummerExchange(s, mx, my)
            12 -> clickStarterPick(s, mx, my)
            13 -> clickStarterList(s, mx, my)
            15 -> clickOgerponMask(s, mx, my)
            16 -> clickEvEdit(mx, my)
            17 -> clickModeSelect(mx, my)
            18 -> clickOakLab(s, mx, my)
            19 -> clickBanner(s, mx, my)
            20 -> clickPullResult(s, mx, my)
            21 -> clickDuosLobby(mx, my)
            22 -> clickPlay(s, mx, my)
            23 -> clickAbilities(s, mx, my)
            24 -> clickAchievements(mx, my)
            25 -> clickStarterItems(s, mx, my)
            27 -> clickHistory(mx, my)
            29 -> clickTicketExchange(s, mx, my)
            30 -> clickRunSummary(mx, my)
            31 -> clickPokemonList(s, mx, my)
            32 -> clickRoguePath(mx, my)
            else -> false
        }
        if (handled) return true

        // Unhandled left clicks still reach the superclass.
        return super.method_25402(mouseX, mouseY, button)
    }

    // Scrollbar and rogue path track dragging.
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (sbDragging && button == 0) {
            // Vertical drags use only mouseY.
            updateMoveScrollDrag(mouseY.toInt())
            return true
        }
        // Without a snapshot the play drag does nothing but still consumes the event.
        if (playSbDragging && button == 0) { snapshot?.let { updatePlayScrollDrag(it, mouseY.toInt()) }; return true }
        if (gridSbDragging && button == 0) {
            val st = snapshot
            // The grid drag runs only on page 12 when the duos pick is unlocked, or on any other
            // page; otherwise the flag clears, so the next drag passes through.
            if (st != null && (st.page != 12 || !duosPickLocked())) {
                updateGridScrollDrag(st, mouseY.toInt())
            } else {
                // No grid to drag (or the duos pick is locked): end the drag.
                gridSbDragging = false
            }
            return true
        }
        if (achSbDragging && button == 0) {
            updateAchScrollDrag(achievementList(), mouseY.toInt())
            return true
        }
        if (histSbDragging && button == 0) {
            updateHistoryScrollDrag(historyView(), mouseY.toInt())
            return true
        }
        // The rogue path track is horizontal, so its drag uses mouseX.
        if (rpDragging && button == 0) { dragRoguePathTrack(mouseX.toInt()); return true }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Each release clears only the first flag that is set, in the same order as the drag
        // handler.
        if (sbDragging && button == 0) { sbDragging = false; return true }
        if (playSbDragging && button == 0) { playSbDragging = false; return true }
        if (gridSbDragging && button == 0) { gridSbDragging = false; return true }
        if (achSbDragging && button == 0) { achSbDragging = false; return true }
        if (histSbDragging && button == 0) { histSbDragging = false; return true }
        if (rpDragging && button == 0) { rpDragging = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * The wheel over a scrollable page pans its list; other pages pass through.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Events with no vertical wheel movement pass through untouched.
        if (scrollY == 0.0) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        val s = snapshot ?: return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        return when (s.page) {
            3, 12 -> {
                if (duosPickLocked()) {
                    true // locked: swallow the wheel, don't pan
                } else if (filtersOpen) {
                    true // the popup owns the wheel; the cards behind stay put
                } else {
                    // 16 px per wheel unit; a positive scrollY lowers the offset. For example,
                    // offset 40 with scrollY 1 gives 24, clamped to the range 0 to the grid
                    // maximum.
                    starterScroll = (starterScroll - (scrollY * 16).toInt())
                        .coerceIn(0, starterGridMaxScroll(gridStarters(s).map { it.value.tier }))
                    true
                }
            }
            13 -> {
                // The starter list uses the same 16 px step, clamped to its own maximum.
                starterScroll = (starterScroll - (scrollY * 16).toInt()).coerceIn(0, starterListMaxScroll(s))
                true
            }
            31 -> {
                // Page 31 moves 62 px per wheel unit.
                starterScroll = (starterScroll - (scrollY * 62).toInt())
                    .coerceIn(0, pokemonListMaxScroll(s))
                true
            }
            7 -> {
                // The move list's offset is clamped to moveMaxScroll on every wheel step.
                moveScroll = (moveScroll - (scrollY * 16).toInt()).coerceIn(0, moveMaxScroll())
                true
            }
            10, 22 -> {
                // Pages 10 and 22 share playScroll and playMaxScroll.
                playScroll = (playScroll - (scrollY * 16).toInt()).coerceIn(0, playMaxScroll(s))
                true
            }
            24 -> {
                // The achievements offset is clamped against the current achievement list.
                achScroll = (achScroll - (scrollY * 16).toInt()).coerceIn(0, achMaxScroll(achievementList()))
                true
            }
            25 -> {
                if (itemConfirm != null) {
                    // While the item confirm popup is open the wheel is swallowed; otherwise
                    // starterScroll pans the item list.
                    true // the confirm popup owns the wheel; the list behind stays put
                } else {
                    starterScroll = (starterScroll - (scrollY * 16).toInt()).coerceIn(0, itemMaxScroll(s))
                    true
                }
            }
            27 -> {
                // The history offset is clamped against the current history view.
                historyScroll = (historyScroll - (scrollY * 16).toInt()).coerceIn(0, historyMaxScroll(historyView()))
                true
            }
            32 -> {
                // The wheel pans the track horizontally; a drag in progress keeps it.
                if (rpDragging) {
                    true
                } else {
                    val guide = AdventureClientHooks.roguePath
                    // With no guide there are zero rewards, and the clamp range follows from that
                    // count.
                    val rewardCount = guide?.rewards?.size ?: 0
                    // The track offset runs from 0 down to -max, so scrollY -1 pans one pitch to
                    // the right.
                    rpTrackScroll = (rpTrackScroll + (scrollY * rpPitch()).toFloat())
                        .coerceIn(-rpMaxScroll(rewardCount).toFloat(), 0f)
                    true
                }
            }
            else -> super.method_25401(mouseX, mouseY, scrollX, scrollY)
        }
    }

    // Popups and the run summary handle Escape and the inventory key first;
    // otherwise the inventory key closes the screen.
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The unredeemed-tickets prompt closes on Escape or the inventory key,
        // unless that key is still held from an earlier close.
        if (unredeemedPrompt != 0) {
            // Escape or the inventory key closes the prompt.
            val invKey = isInventoryKeyPressed(this, field_22787, keyCode, scanCode)
            if (keyCode == 256 || invKey) {
                // A press of a key that is still marked held is swallowed without closing the
                // prompt.
                if ((keyCode == 256 && summaryEscHeld) || (invKey && summaryInvHeld)) return true
                unredeemedPrompt = 0
                if (keyCode == 256) {
                    // Records which key closed the prompt, so these handlers ignore further
                    // presses of that key while the flag stays set.
                    summaryEscHeld = true
                } else {
                    summaryInvHeld = true
                }
                return true
            }
        }
        // An open popup takes Escape or the inventory key as a cancel instead
        // of closing the menu.
        val anyPopup = moveReplaceTarget != null || abilityConfirm != null || itemConfirm != null ||
            ticketPromptCount > 0 || historyRedeemId != 0 || filtersOpen
        // Cancelling clears every popup field at once, not just the one on top.
        if (anyPopup && (keyCode == 256 || isInventoryKeyPressed(this, field_22787, keyCode, scanCode))) {
            moveReplaceTarget = null
            abilityConfirm = null
            itemConfirm = null
            ticketPromptCount = 0
            historyRedeemId = 0
            filtersOpen = false
            return true
        }
        // Page 30 is the run summary.
        if (snapshot?.page == 30) {
            val invKey = isInventoryKeyPressed(this, field_22787, keyCode, scanCode)
            if (keyCode != 256 && !invKey) {
                // Any other key resets the 500 ms guard window.
                summaryKeyTypedAt = now()
            } else {
                // Ignore a still-held key, and any close within 500 ms of the
                // page opening or the last other key.
                if ((keyCode == 256 && summaryEscHeld) || (invKey && summaryInvHeld)) return true
                // For example, with the summary opened at t = 1000, an Escape at t = 1300 is
                // ignored.
                if (now() - summaryShownAt < 500L
                    || now() - summaryKeyTypedAt < 500L
                ) return true
                // The inventory key opens the inventory over the summary.
                if (invKey) {
                    // The inventory opens over the summary only when a player is present; the
                    // summary page itself is not closed.
                    field_22787?.let { mc -> mc.field_1724?.let { mc.method_1507(class_490(it)) } }
                    return true
                }
                // Warn about unredeemed tickets before the summary closes.
                if (summaryWarnsUnredeemed()) {
                    // Only Escape reaches this point, since the inventory key returned above;
                    // marking Escape held stops this same press from closing the new prompt.
                    openUnredeemedPrompt(3)
                    summaryEscHeld = true
                    return true
                }
            }
        }
        // With no popup or summary rule in the way, the inventory key closes the screen.
        val opk = isInventoryKeyPressed(this, field_22787, keyCode, scanCode)
        if (opk) {
            method_25419()
            return true
        }
        // Other keys go to the superclass.
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
