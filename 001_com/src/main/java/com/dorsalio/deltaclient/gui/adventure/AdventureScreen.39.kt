/*
 * Runs a timed reveal of pulled results on this screen. startReveal resets the per-batch state,
 * then each frame renderPullResult calls advanceReveal to fire the audio cues that are due. It
 * then draws one of four phases, chosen by elapsed time and by whether a card plan exists: the
 * tell, the silhouette, a single card or a grid. Times are millisecond timestamps measured from
 * revealStartAt and revealCardsAt, and revealFired records which cues have already played.
 * skipReveal jumps ahead by rewinding those start times and marking cues fired. The action buttons
 * appear only after the show's end time has passed.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7833

class AdventureScreen : class_437(null) {

    /**
     * The current toast message, its kind and when it was shown; renderPullResult copies a pending
     * reveal toast into these once the show is over.
     */
    private var toastText: String = ""
    private var toastKind: Int = 0
    private var toastShownAt: Long = 0L

    /**
     * This is lateinit and only startReveal sets it, so startReveal must run before maybeStartCry
     * or tickRevealCry compare batches.
     */
    private lateinit var revealBatchId: String
    private var revealStartAt: Long = 0L
    private var revealCardsAt: Long = 0L
    /**
     * Also set only by startReveal; advanceReveal, skipReveal and the draw methods all read it.
     */
    private lateinit var revealTell: PullTellPlan
    private var revealCardPlan: PullCardsPlan? = null
    /**
     * Tell cues are stored by their own index and card cues by 1000 plus theirs, so one set covers
     * both lists.
     */
    private val revealFired = HashSet<Int>()
    private val revealAudio = RevealAudio()
    /**
     * The latest time a tell sound is still playing; openCards uses it to push the cry past the
     * tell's audio.
     */
    private var revealTellSfxUntil: Long = 0L
    /**
     * A value of 0 means no cry is scheduled; otherwise maybeStartCry waits until now reaches it.
     */
    private var revealCryAt: Long = 0L
    private var revealCryDone: Boolean = false
    /**
     * Stays 0 until set; pullAgainArmed needs it to be nonzero and at least 800 ms old.
     */
    private var revealNamesAt: Long = 0L
    /**
     * The first frame each sight appeared, with 0 meaning not yet; skipReveal applies a 400 ms
     * hold to both.
     */
    private var revealSilhouetteSeenAt: Long = 0L
    private var revealMasterSeenAt: Long = 0L
    private var revealToast: String = ""
    private var revealToastKind: Int = 0
    /**
     * The crying model, when its cry started and its batch, kept so that tickRevealCry can keep
     * animating it.
     */
    private var revealCryState: FloatingState? = null
    private var revealCryStartedAt: Long = 0L
    private var revealCryBatch: String = ""
    private var pullIgnoredAt: Long = 0L
    /**
     * Model states keyed by portrait key; entries starting with "#pull" belong to the reveal and
     * are dropped in startReveal.
     */
    private val monStates = HashMap<String, FloatingState>()

    /**
     * Takes the first ten results and builds the tell from the best one, or from tier 1 when the
     * list is empty; a best tier of 6 or more makes it featured. Clearing the card plan makes the
     * tell and silhouette run first.
     */
    private fun startReveal(s: AdventureMenuStatePacket) {
        revealAudio.stopAll()
        val results = s.starters.take(10)
        val bestTier = results.getOrNull(bestResultIndex(results))?.tier ?: 1
        revealBatchId = s.selectedStarter
        revealStartAt = now()
        revealCardsAt = 0L
        revealTell = PullTellPlan(bestTier, bestTier >= 6)
        revealCardPlan = null
        revealFired.clear()
        revealTellSfxUntil = 0L
        revealCryAt = 0L
        revealCryDone = false
        revealNamesAt = 0L
        revealSilhouetteSeenAt = 0L
        revealMasterSeenAt = 0L
        // Only the reveal's own model states are dropped; other cached states are kept.
        monStates.keys.removeIf { it.startsWith("#pull") }
    }

    private fun openCards(results: List<AdventureStarter>, at: Long) {
        val plan = planCards(results)
        revealCardsAt = at
        revealCardPlan = plan
        // The cry waits until the tell's sounds have finished.
        if (plan.cryAt >= 0) revealCryAt = maxOf(at + plan.cryAt, revealTellSfxUntil + 60L)
        // Style 2 sets fullCeremonySeen, which planCards passes to ceremonyStyle for later single
        // pulls.
        if (plan.style == 2) fullCeremonySeen = true
    }

    /**
     * Several results give a grid built around the best one, flagging cards of tier 6 or more,
     * whether any outcome is 1, and each card's shine. A single result gets a ceremony style only
     * at tier 6 or more, and style 0 otherwise.
     */
    private fun planCards(results: List<AdventureStarter>): PullCardsPlan {
        if (results.size > 1) {
            val ceremonyHit = results[bestResultIndex(results)]
            return PullCardsPlan.grid(
                results.size,
                ceremonyHit.tier,
                BooleanArray(results.size) { results[it].tier >= 6 },
                results.any { pullOutcome(it) == 1 },
                IntArray(results.size) { PullCardsPlan.shineOf(results[it].aspects) },
            )
        }
        val result = results[0]
        val outcome = pullOutcome(result)
        val style = if (result.tier >= 6) {
            PullCardsPlan.ceremonyStyle(outcome, result.levelUpgrades, perkMax(result), fullCeremonySeen)
        } else {
            0
        }
        return PullCardsPlan.single(
            style,
            result.tier,
            outcome,
            result.levelUpgrades,
            perkLine(result).length,
            PullCardsPlan.shineOf(result.aspects),
        )
    }

    private fun advanceReveal(now: Long) {
        val tell = revealTell
        for ((i, cue) in tell.cues.withIndex()) {
            // For example, a cue at 300 checked 1500 ms after the start is 1200 late, so it is
            // recorded in revealFired but not played.
            val late = now - revealStartAt - cue.atMs
            // Bounded catch-up: cues more than a second late are marked fired, not played as a burst.
            if (late >= 0 && revealFired.add(i) && late <= 1000L) {
                revealAudio.fire(cue)
                // This only extends the end of the tell audio window, never shortens it.
                revealTellSfxUntil = maxOf(revealTellSfxUntil, now + cue.lenMs)
            }
        }
        // Card cues are checked only after openCards has built a plan.
        val plan = revealCardPlan ?: return
        for ((i, cue) in plan.cues.withIndex()) {
            val late = now - revealCardsAt - cue.atMs
            // A card cue whose kind is not 0 plays however late it is; kind 0 cues keep the
            // one-second limit.
            if (late >= 0 && revealFired.add(1000 + i) && (late <= 1000L || cue.kind != 0)) {
                revealAudio.fire(cue)
            }
        }
    }

    /** Slip straight to the landing phase, firing what is owed in order. */
    private fun skipReveal(results: List<AdventureStarter>) {
        val now = now()
        // Fire the cues already due first, then cut only what is still ringing.
        advanceReveal(now)
        // Records when the skip happened.
        pullIgnoredAt = now
        val tell = revealTell
        val plan = revealCardPlan
        // Without a card plan, the reveal is still in the tell or the silhouette.
        if (plan == null) {
            if (now - revealStartAt >= tell.openAt) {
                // Past the tell: open the cards once the silhouette has been seen long enough.
                if (revealSilhouetteSeenAt > 0L && now - revealSilhouetteSeenAt >= 400L) {
                    openCards(results, now)
                }
                // Returns either way, so a skip made before the silhouette's 400 ms hold does
                // nothing.
                return
            }
            // The master-ball hold is kept even when skipping.
            if (tell.featured && now - revealStartAt >= tell.popAt &&
                (revealMasterSeenAt == 0L || now - revealMasterSeenAt < 400L)
            ) return
            // The pop is owed when the tell has one and it has not fired yet.
            val popPending = tell.popCue >= 0 && tell.popCue !in revealFired
            // Sounds fade unless the tell is featured with its pop already played; the tell audio
            // window then ends with the 150 ms fade.
            if (!tell.featured || popPending) {
                revealAudio.fadeAll(150L)
                revealTellSfxUntil = now + 150L
            }
            // Marks the cues before openCue as fired so that advanceReveal does not replay them
            // after the rewind.
            for (i in 0 until tell.openCue) revealFired.add(i)
            // Plays the owed pop at once and marks the openCue index fired; the audio window lasts
            // for the pop's length.
            if (popPending) {
                val pop = tell.cues[tell.popCue]
                revealAudio.fire(pop)
                revealTellSfxUntil = now + pop.lenMs
                revealFired.add(tell.openCue)
            }
            // Sets the elapsed time to exactly openAt, so the next frame draws the silhouette.
            revealStartAt = now - tell.openAt
        } else {
            // A skip within 400 ms of the cards opening is ignored.
            if (now - revealCardsAt < 400L) return
            // Sets the elapsed card time to showEnd, marks every card cue fired and fades their
            // sounds.
            revealCardsAt = now - plan.showEnd
            for (i in plan.cues.indices) revealFired.add(1000 + i)
            revealAudio.fadeAll(150L)
            // A cry that is still pending is pulled in to just after the fade.
            if (revealCryAt > 0L && !revealCryDone) revealCryAt = now + 150L
        }
    }

    // ---- Reveal sequence ----
    private fun revealShowEndAt(): Long {
        // Without a card plan the show cannot be over.
        val plan = revealCardPlan ?: return Long.MAX_VALUE
        // The show lasts until the cards are done and the cry has started.
        return maxOf(revealCardsAt + plan.showEnd, revealCryAt)
    }

    /**
     * For example, cards at 5000, showEnd 3000 and a cry at 8500 mean the show ends at 8500.
     */
    private fun revealShowOver(now: Long): Boolean = now >= revealShowEndAt()

    /**
     * Pulling again needs the show to be over, the names shown for at least 800 ms, and pullArmed
     * to accept the show's end time.
     */
    private fun pullAgainArmed(now: Long): Boolean =
        revealShowOver(now) && revealNamesAt > 0L && now - revealNamesAt >= 800L &&
            pullArmed(revealShowEndAt())

    /**
     * The cry gets a single chance: revealCryDone is set even when a sprite or a missing or silent
     * model means nothing plays.
     */
    private fun maybeStartCry(stateKey: String, sprite: Boolean, now: Long) {
        if (revealCryDone || revealCryAt == 0L || now < revealCryAt) return
        revealCryDone = true
        if (sprite) return
        val state = monStates[stateKey] ?: return
        if (!PullRevealFx.hasCry(state)) return
        PullRevealFx.playCry(state)
        revealCryState = state
        revealCryStartedAt = now
        revealCryBatch = revealBatchId
    }

    /**
     * Keeps the crying model's animation running while the reveal page is not
     * drawing it for this batch; gives up five seconds after the cry started.
     */
    private fun tickRevealCry(s: AdventureMenuStatePacket?, partialTick: Float, now: Long) {
        val state = revealCryState ?: return
        if (now - revealCryStartedAt >= 5000L) {
            revealCryState = null
            return
        }
        // When the packet's page is 20 and the batch is unchanged, the model is left alone here;
        // otherwise its partial ticks are advanced.
        val drawn = s != null && s.page == 20 &&
            revealBatchId == revealCryBatch
        // runCatching drops any exception thrown by the update.
        if (!drawn) runCatching { state.updatePartialTicks(partialTick) }
    }

    /**
     * The "#pull" and slot prefix keeps each card's state apart and lets startReveal clear them
     * all.
     */
    private fun revealPortraitKey(slot: Int, speciesId: String, aspects: List<String>): String =
        "#pull$slot|${portraitKey(speciesId, aspects)}"

    /** Aspects without "shiny" and "radiant", so the recolor waits for its
     *  moment while real form aspects stay. */
    private fun formAspects(result: AdventureStarter): List<String> =
        result.aspects.filterNot { it == "shiny" || it == "radiant" }

    /** When the card's recolor happens; never if it has no shine. */
    private fun shineSwapAt(plan: PullCardsPlan, index: Int, cell: Boolean): Long {
        // A negative offset from the plan means the card has no shine.
        val offset = plan.shinyAt(index)
        return if (offset < 0L) Long.MAX_VALUE
        else PullRevealFx.shineSwapAt(offset, if (cell) 450L else 650L)
    }

    /**
     * Full aspects are returned only from the swap time on; before that the form aspects are used,
     * so the recolor lands mid-reveal.
     */
    private fun revealAspects(
        result: AdventureStarter, plan: PullCardsPlan, index: Int, openElapsed: Long, cell: Boolean,
    ): List<String> =
        if (openElapsed >= shineSwapAt(plan, index, cell)) result.aspects else formAspects(result)

    private fun renderPullResult(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // Uses the same first-ten cut as startReveal, so indices match the card plan.
        val results = s.starters.take(10)
        if (results.isEmpty()) {
            g.method_25300(field_22793, "No results.", originX() + 180, (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val now = now()
        advanceReveal(now)
        val reduced = PullRevealFx.reducedEffects()
        val cardPlan = revealCardPlan
        // Once openCards has built a plan, the cards take priority; before that, elapsed time
        // against openAt picks the tell or the silhouette.
        if (cardPlan != null && results.size == 1) {
            drawPullSingle(g, results[0], cardPlan, now, reduced, mouseX, mouseY)
        } else if (cardPlan != null) {
            drawPullGrid(g, results, cardPlan, now, reduced, mouseX, mouseY)
        } else if (now - revealStartAt < revealTell.openAt) {
            drawPullTell(g, results, now, reduced)
        } else {
            drawPullSilhouette(g, results, now, reduced)
        }
        if (!revealShowOver(now)) {
            // No actions while the show is on, only the skip control.
            drawRevealSkip(g, mouseX, mouseY)
            return
        }
        // Hands the reveal toast to the shared toast once, after the show, then clears it.
        if (revealToast.isNotEmpty()) {
            toastText = revealToast; toastKind = revealToastKind; toastShownAt = now
            revealToast = ""
        }
        val back = pullBackRect()
        drawActionButton(g, back, "Back", hit(back, mouseX, mouseY))
        val banner = s.runUpgrades.firstOrNull()
        val again = pullActionRect()
        // The button is armed only when a banner exists.
        val armed = (banner != null && pullAgainArmed(now))
        val multiRepull = pullAgainCount(results)
        // The repull costs the banner's price per pull.
        val repullCost = (banner?.nextPrice ?: 0L) * multiRepull
        drawPullButton(
            g, again, "Research Again x$multiRepull", s.balance >= repullCost, armed,
            false, s.currencyName, mouseX, mouseY,
            terms = ticketExchangeTerms(s),
        )
        val repullCostLabel = costText(repullCost, s.currencyName)
        // Right-aligns the cost label 8 px to the left of the button.
        val costX = again[0] - 8 - sw(repullCostLabel, 0.75f)
        if (banner != null) {
            drawScaled(g, repullCostLabel, costX, again[1] + 6, argb(255, 0xFFC94A), 0.75f)
        }
        // abilityDescription "new" counts as new and "max" as maxed, and the rest count as perk
        // up. For example, ten results with 2 new and 1 max give "2 new · 7 perk up · 1 maxed".
        val upgr = results.count { it.abilityDescription == "new" }
        val enchanced = results.count { it.abilityDescription == "max" }
        val summary = buildList {
            if (upgr > 0) add("$upgr new")
            if (results.size - upgr - enchanced > 0) {
                add("${results.size - upgr - enchanced} perk up")
            }
            if (enchanced > 0) add("${enchanced} maxed")
        }.joinToString(" · ")
        // The summary fits between Back's right edge and the cost label, less 12 px, and is
        // centred in that gap.
        val summaryEdge = costX - back[2] - 12
        drawCenteredScaled(g, ellipsizeScaled(summary, summaryEdge, 0.75f), (back[2] + costX) / 2, back[1] + 6, 0xFF9AA3B2.toInt(), 0.75f)
    }

    // ---- Scene 1: the ball arrives, focus accruing ----
    private fun drawPullTell(g: class_332, results: List<AdventureStarter>, now: Long, reduced: Boolean) {
        val tell = revealTell
        val t = now - revealStartAt
        // With reduced effects, ticks stay at 0, which freezes the ray angle, the ray pulse and
        // the tier colour input.
        val ticks = if (reduced) 0L else now
        val r = pullSpotlightRect()
        val cx = (r[0] + r[2]) / 2f
        val cy = (r[1] + r[3]) / 2f

        val master = tell.showsMasterBall(t)
        // Records the first master-ball frame for skipReveal's 400 ms hold.
        if (master && revealMasterSeenAt == 0L) revealMasterSeenAt = now
        val dim = tell.dimAlpha(t)
        // Dims a 360 by 230 area from the origin.
        if (dim > 0) g.method_25294(originX(), originY(), originX() + 360, originY() + 230, argb(dim, 0))

        // Spotlight plate.
        fillRounded(g, r[0], r[1], r[2], r[3], argb(224, 0x0D2133))
        if (master) {
            // Rays are clipped to the content area down to the plate's bottom edge.
            g.method_44379(contentLeft(), contentTop(), contentRight(), r[3])
            PullRevealFx.drawRays(g, cx, cy, 150f, 14, PullRevealFx.rayAngle(ticks), 0x70) { i ->
                val a = 0x30 + 0x20 * sin((ticks % 60000L) / 2400.0 * 2 * PI + i * 1.7)
                0x000D1F1F or (a.toInt().coerceIn(0, 255) shl 24)
            }
            // Ends the clip opened above.
            g.method_44380()
        }
        drawBorder(g, r, argb(64, 0xFFFFFF))

        // The ball: tier glow, then a poke ball or the master ball.
        val glowTier = if (master) 6 else tell.glowTier(t)
        PullRevealFx.drawGlow(g, cx, cy, 46f, AdventureTheme.gachaTierColor(glowTier, ticks), if (master) 1.3f else tell.glowStrength(t, reduced))
        // The icon scale is 4, multiplied by popScale for the master ball; half is 8 times the
        // scale, so the icon is centred on cx and ballY.
        val scale = 4f * (if (master) tell.popScale(t) else 1f)
        val half = 8f * scale
        val ballY = cy + tell.dropOffset(t)
        val ps = g.method_51448()
        // The push limits the tilt and the depth shift to the ball and its cracks.
        ps.method_22903()
        // Tilt around a pivot below the ball's centre.
        ps.method_46416(cx, ballY + 6f * scale, 0f)
        ps.method_22907(class_7833.field_40718.rotationDegrees(tell.tiltDegrees(t)))
        ps.method_46416(-cx, -(ballY + 6f * scale), 0f)
        val ballStack = iconStack(if (master) "cobblemon:master_ball" else "cobblemon:poke_ball")
        if (ballStack != null) renderScaledGuiItemIcon(ballStack, cx - half, ballY - half, scale, matrixStack = ps)
        val crack = tell.crackProgress(t)
        if (crack > 0f) {
            // The flicker runs from 0.5 to 1.0 with a 400 ms period, or stays at 1 with reduced
            // effects.
            val flicker = if (reduced) 1f else 0.75f + 0.25f * cos(t / 1000.0 * 5 * PI).toFloat()
            // Raises the cracks by 200 in depth so they draw over the icon.
            ps.method_46416(0f, 0f, 200f)
            PullRevealFx.drawCracks(g, cx, ballY, crack, argb((240 * flicker).roundToInt(), 0xFFFFFF))
        }
        ps.method_22909()
        val flash = tell.popFlash(t)
        if (flash > 0) {
            // The flash gets its own raised layer over the spotlight plate.
            ps.method_22903()
            ps.method_46416(0f, 0f, 200f)
            fillRounded(g, r[0], r[1], r[2], r[3], argb(PullRevealFx.flashAlpha(flash, reduced), 0xFFFFFF))
            ps.method_22909()
        }

        val status = if (results.size == 1) "1 result" else "${results.size} results — the ball holds the best one"
        drawCenteredScaled(g, status, (r[0] + r[2]) / 2, r[3] + 19, 0xFF9AA3B2.toInt(), 0.62f)
    }

}
