/*
 * Computes the whole timeline of a card-pull reveal up front: single lays out one card's fill,
 * name, perk pip or coin count, shine flash, sting fade and cry, and grid lays out a multi-pull
 * board of staggered cells. Both return an immutable plan whose times are milliseconds after the
 * build, with -1 marking an event that does not occur. Its cue list holds the sounds to fire at
 * their start times. A caller reads the progress helpers and cue times against the elapsed time,
 * up to showEnd. Every shine flash goes through placeFlash, which pushes it later until no
 * one-second window holds more than MAX_FLASHES_PER_S flashes.
 */
package com.dorsalio.deltaclient.gui.adventure

/**
 * One reveal's complete timeline, in ms since the plan was built.
 *
 * Built by [single] / [grid] and read-only thereafter. [cues] lists the
 * sounds (and the sting's fade) to play, each at its [RevealCue.atMs].
 */
class PullCardsPlan private constructor(
    /** Which scene is playing — one of the style constants. */
    val style: Int,
    val fillStart: Long, val fillEnd: Long,
    val nameAt: Long,
    /** -1: no perk pip. */
    val pipAt: Long,
    /** The name types on between these two moments. */
    val typeStart: Long, val typeEnd: Long,
    /** -1 unless a milestone is shown. */
    val milestoneAt: Long,
    /** Coin count-up, both ends -1 when there is none. */
    val countStart: Long, val countEnd: Long,
    /** The grid's perk-up flash. -1 when there is none. */
    val badgeFlashAt: Long,
    /** Index of the first featured grid cell, -1 if none. */
    val firstFeatured: Int,
    val cryAt: Long,
    /** Playback ends here: the latest of the visual events, the cry and the last cue's start. */
    val showEnd: Long,
    val cues: List<RevealCue>,
    private val shinyTimes: LongArray,
) {
    /** True for the FULL, COMPACT and MINIMAL ceremonies. */
    val ceremony: Boolean get() = style == FULL || style == COMPACT || style == MINIMAL

    /** Starburst bar length: full for the FULL ceremony, half otherwise. */
    val rayLength: Float get() = if (style == FULL) RAY_LEN_FULL else RAY_LEN_FULL * 0.5f

    /** The MINIMAL ceremony uses teal rays. */
    val raysTeal: Boolean get() = style == MINIMAL

    /**
     * The single card's fill progress at [sinceBuild] — clamped [0,1], and
     * defined for degenerate spans (end ≤ start) so no division can yield NaN.
     */
    fun fillProgress(sinceBuild: Long): Float =
        if (fillEnd <= fillStart) if (sinceBuild >= fillEnd) 1f else 0f
        else ((sinceBuild - fillStart).toFloat() / (fillEnd - fillStart)).coerceIn(0f, 1f)

    /** One grid cell's fill progress at [sinceBuild]. */
    fun cellFill(index: Int, sinceBuild: Long): Float =
        ((sinceBuild - cellFillStart(index)).toFloat() / CELL_FILL_MS).coerceIn(0f, 1f)

    /** When cell [index]'s fill completes. */
    fun cellFillEnd(index: Int): Long = cellFillDone(index)

    /** -1 when cell [index] carries no sparkle. */
    fun shinyAt(index: Int): Long = shinyTimes.getOrElse(index) { -1L }

    /**
     * Style codes, outcome codes and shine levels are plain Ints passed between ceremonyStyle,
     * single and grid; every duration below is in milliseconds.
     */
    companion object {
        const val PLAIN = 0        // common pull — fill, name, done
        const val GRID = 1         // multi-pull without a featured card
        const val FULL = 2         // the full ceremony
        const val COMPACT = 3      // a shortened ceremony
        const val MINIMAL = 4      // an already maxed outcome
        /** Multi-pull with at least one featured card. */
        const val GRID_FEATURED = 5

        /**
         * Outcome codes read by ceremonyStyle and single; OUT_NEW takes neither the pip branch nor
         * the coin branch in single.
         */
        const val OUT_NEW = 0
        const val OUT_PERK = 1
        const val OUT_MAX = 2

        /** Shine levels, as returned by [shineOf]. */
        const val SHINE_NONE = 0
        const val SHINE_SHINY = 1
        const val SHINE_RADIANT = 2

        /** The full ceremony's starburst bar length — the one number behind [rayLength]. */
        const val RAY_LEN_FULL = 150f

        /** Time per typed character of the name. */
        const val TYPE_MS = 22L

        /** Number of coin ticks in the count-up. */
        const val COIN_TICKS = 4

        /** Minimum gap between two grid cells' shine flashes. */
        const val CELL_SHINE_STAGGER_MS = 400L

        /** Most flashes allowed in any one-second window. */
        const val MAX_FLASHES_PER_S = 3

        /**
         * FULL durations: the fill length, the delay from the name to the outcome track, how long
         * the sting holds before fading, and the fade's length. With these a FULL card shows its
         * name at 600 and starts its track at 950.
         */
        private const val FULL_FILL_MS = 600L
        private const val FULL_TRACK_DELAY_MS = 350L
        private const val FULL_STING_MS = 2_600L
        private const val FULL_STING_FADE_MS = 400L

        /**
         * COMPACT uses the same four roles, shortened: name at 300, track at 500, and a fade from
         * 1030 to 1330.
         */
        private const val COMPACT_FILL_MS = 300L
        private const val COMPACT_TRACK_DELAY_MS = 200L
        private const val COMPACT_STING_MS = 730L
        private const val COMPACT_STING_FADE_MS = 300L

        /**
         * MINIMAL's fill; its track delay and sting timings follow after PLAIN_FILL_MS.
         */
        private const val MINIMAL_FILL_MS = 200L

        /**
         * PLAIN_FILL_MS is also the fill for any style single does not name, the grid styles
         * included.
         */
        private const val PLAIN_FILL_MS = 250L
        private const val MINIMAL_TRACK_DELAY_MS = 150L
        private const val MINIMAL_STING_MS = 500L
        private const val MINIMAL_STING_FADE_MS = 300L
        /**
         * A plain pull's track starts 400 after its name, at 650.
         */
        private const val PLAIN_TRACK_DELAY_MS = 400L

        /** The milestone follows the pip by this much. */
        private const val MILESTONE_DELAY_MS = 400L

        /** Gap between two coin ticks. */
        private const val COIN_STEP_MS = 120L

        /**
         * Cell i starts filling at i*45 + CELL_HOLD_MS and fills for CELL_FILL_MS, so cell 2 fills
         * from 240 to 640.
         */
        private const val CELL_HOLD_MS = 150L
        private const val CELL_FILL_MS = 400L

        /** The grid's perk-up flash follows its sting by this much. */
        private const val GRID_PIP_DELAY_MS = 450L

        /** How long the grid's sting plays before its fade. */
        private const val GRID_STING_MS = 1_500L
        private const val GRID_STING_FADE_MS = 300L

        /**
         * Lower bounds for a single card's shine: after the fill ends, after the pip, and after
         * the last coin tick; the latest bound that applies wins.
         */
        private const val SHINE_AFTER_FILL_MS = 350L
        private const val SHINE_AFTER_PIP_MS = 400L
        private const val SHINE_AFTER_COUNT_MS = 250L

        /** A cell glints this long after its own fill completes. */
        private const val CELL_SHINE_AFTER_MS = 250L

        /** The sparkle trails its chime by this much. */
        private const val RADIANT_SPARKLE_DELAY_MS = 300L

        /** The opening flash is counted this long before the build. */
        private const val OPEN_FLASH_LEAD_MS = 400L

        /** Step by which a flash is pushed later until it fits. */
        private const val FLASH_SLOT_STEP_MS = 10L

        /** Grid cells start filling one after another, after a short hold. */
        private fun cellFillStart(index: Int): Long = index * 45L + CELL_HOLD_MS

        /**
         * Cell 0 is done at 550, and each later cell 45 ms after the one before it.
         */
        private fun cellFillDone(index: Int): Long = cellFillStart(index) + CELL_FILL_MS

        /** Radiant outranks shiny. */
        fun shineOf(aspects: Collection<String>): Int =
            if ("radiant" in aspects) SHINE_RADIANT
            else if ("shiny" in aspects) SHINE_SHINY else SHINE_NONE

        /** Picks the ceremony style for an outcome and its perk level. */
        fun ceremonyStyle(outcome: Int, perk: Int, maxPerk: Int, fullSeen: Boolean): Int = when {
            // A maxed outcome always gets MINIMAL; it is checked first, so its perk level never
            // matters. PLAIN is never returned here.
            outcome == OUT_MAX -> MINIMAL
            // New cards, the second perk level and reaching maxPerk all get the full ceremony.
            outcome == OUT_NEW || perk == 2 || perk >= maxPerk -> FULL
            // Otherwise the full ceremony plays until fullSeen is set, and COMPACT after that.
            !fullSeen -> FULL
            else -> COMPACT
        }

        /**
         * The single card's timeline.
         *
         * [typeChars] is the length of the name that types on.
         */
        fun single(style: Int, tier: Int, outcome: Int, perk: Int, typeChars: Int, shine: Int = SHINE_NONE): PullCardsPlan {
            // Everything is measured from the build, so the fill starts at zero.
            val fillStart = 0L
            val fillEnd = fillStart + when (style) {
                FULL -> FULL_FILL_MS
                COMPACT -> COMPACT_FILL_MS
                MINIMAL -> MINIMAL_FILL_MS
                else -> PLAIN_FILL_MS
            }
            // The name appears the moment the fill ends.
            val nameAt = fillEnd

            // The first cue is always added, so the cue list is never empty and the maxOf calls
            // over it cannot fail.
            val cues = mutableListOf<RevealCue>()
            // A plain pull plays its tier's reveal sound; ceremonies open on the sting.
            cues.add(
                if (style == PLAIN) revealCue(tier) else stingCue(nameAt),
            )

            // The outcome's track starts a style-dependent delay after the name.
            val trackDelay = when (style) {
                FULL -> FULL_TRACK_DELAY_MS
                COMPACT -> COMPACT_TRACK_DELAY_MS
                MINIMAL -> MINIMAL_TRACK_DELAY_MS
                else -> PLAIN_TRACK_DELAY_MS
            }
            // E.g. FULL: 600 + 350 = 950.
            val trackAt = nameAt + trackDelay
            // -1 marks absent events. Typing spans zero time at the name unless the perk branch
            // sets it.
            var pipAt = -1L
            var typeStart = nameAt
            var typeEnd = nameAt
            var milestoneAt = -1L
            var countStart = -1L
            var countEnd = -1L

            when (outcome) {
                OUT_PERK -> {
                    pipAt = trackAt
                    cues.add(RevealCue(pipAt, "cobblemon:gui.levelup", 1f, 3.5f, 1_070))
                    typeStart = pipAt
                    // An 8-character name after a FULL pip at 950 finishes typing at 950 + 8*22 =
                    // 1126.
                    typeEnd = pipAt + typeChars * TYPE_MS
                    // In that example the milestone lands at 950 + 400 = 1350.
                    if (perk == 2) milestoneAt = pipAt + MILESTONE_DELAY_MS
                }
                OUT_MAX -> {
                    // Four ticks 120 apart, at 950, 1070, 1190 and 1310, so countEnd is the last
                    // tick's start. Across them the third cue argument rises 0.9, 1.0, 1.1, 1.2.
                    countStart = trackAt
                    countEnd = trackAt + COIN_STEP_MS * (COIN_TICKS - 1)
                    repeat(COIN_TICKS) { k ->
                        cues.add(RevealCue(trackAt + k * COIN_STEP_MS, "delta:oaklab.coin_tick", 0.9f + 0.1f * k, 1.2f, 500))
                    }
                }
            }

            // A shiny card chimes, and a radiant one sparkles right behind it,
            // at the first moment that keeps the flash rate under budget.
            var shinyAt = -1L
            if (shine != SHINE_NONE) {
                // Absent events contribute 0, which never beats the fill bound. For FULL with a
                // perk: max(600+350, 950+400) = 1350.
                val natural = maxOf(
                    fillEnd + SHINE_AFTER_FILL_MS,
                    if (pipAt >= 0) pipAt + SHINE_AFTER_PIP_MS else 0L,
                    if (countEnd >= 0) countEnd + SHINE_AFTER_COUNT_MS else 0L,
                )
                // The opening flash at -400, the fill end and the pip count against the budget. In
                // the example above, 600 and 950 share a window with 1350 but make only three
                // flashes with it, so 1350 stands.
                shinyAt = placeFlash(
                    mutableListOf(-OPEN_FLASH_LEAD_MS, fillEnd).also { if (pipAt >= 0) it.add(pipAt) }, natural,
                )
                // The chime starts at the flash itself; a radiant sparkle follows 300 later.
                cues.add(chimeCue(shinyAt))
                if (shine == SHINE_RADIANT) cues.add(sparkleCue(shinyAt))
            }

            // Each ceremony fades its sting out after its own hold.
            when (style) {
                // FULL fades from 3200 for 400 ms, so soundsEnd treats the sting as ending at
                // 3600.
                FULL -> cues.add(
                    fadeCue(
                        nameAt + FULL_STING_MS,
                        FULL_STING_FADE_MS,
                    ),
                )
                COMPACT -> cues.add(
                    fadeCue(
                        nameAt + COMPACT_STING_MS,
                        COMPACT_STING_FADE_MS,
                    ),
                )
                // PLAIN and other styles add no fade, in keeping with their having no sting.
                MINIMAL -> cues.add(
                    fadeCue(
                        nameAt + MINIMAL_STING_MS,
                        MINIMAL_STING_FADE_MS,
                    ),
                )
            }

            // Ceremonies cry once the other sounds have ended.
            val cryAt = if (style == PLAIN) -1L else soundsEnd(cues) + 60L

            // The 0 placeholders never beat fill + 250, and countEnd is -1 when absent, so only
            // real events count. The FULL perk example with a shine ends at its cry: the chime
            // ends at 1350+3300 = 4650, and the cry comes at 4710.
            val showEnd = maxOf(
                fillEnd + 250L,
                longArrayOf(
                    typeEnd,
                    if (pipAt >= 0) pipAt + 300L else 0L,
                    if (milestoneAt >= 0) milestoneAt else 0L,
                    countEnd,
                    if (shinyAt >= 0) shinyAt + RADIANT_SPARKLE_DELAY_MS + 600L else 0L,
                ).max(),
                cryAt,
                cues.maxOf { it.atMs },
            )
            // A single card counts as one cell, so shinyAt(0) is its shine time and any other
            // index reads -1. The grid-only fields are -1.
            return PullCardsPlan(
                style, fillStart, fillEnd, nameAt,
                pipAt, typeStart, typeEnd,
                milestoneAt, countStart, countEnd,
                badgeFlashAt = -1L, firstFeatured = -1, cryAt,
                showEnd = showEnd, cues, shinyTimes = longArrayOf(shinyAt),
            )
        }

        /** The plain reveal sound for [tier]. */
        private fun revealCue(tier: Int) =
            when {
                // Tier 5 and up, tier 4, and every lower tier each get their own sound, all at
                // time 0.
                tier >= 5 -> RevealCue(0L, "delta:crate.reward_three", 1f, 0.8f, 4270)
                tier == 4 -> RevealCue(0L, "delta:crate.reward_two", 1f, 0.8f, 1850)
                else -> RevealCue(0L, "cobblemon:item.pokedex.scan_register_pokemon", 1f, 0.7f, 670)
            }

        /** The sting (kind 1) — it plays only until the plan's fade has run out. */
        private fun stingCue(at: Long) = RevealCue(at, "delta:crate.reward_four", 1f, 0.8f, 5_550, 1)

        /** The sting's fade-out (kind 2) over [fadeMs]. */
        private fun fadeCue(at: Long, fadeMs: Long) =
            RevealCue(at, "", 1f, 1f, fadeMs, 2)

        /** The shiny chime. */
        private fun chimeCue(at: Long) = RevealCue(at, "cobblemon:particle.shiny_chime", 1f, 1.15f, 3_300)

        /** The radiant sparkle, trailing its chime. */
        private fun sparkleCue(at: Long) =
            RevealCue(at + RADIANT_SPARKLE_DELAY_MS, "cobblemon:particle.wild_shiny_ambient_chime", 1f, 0.8f, 4_500)

        /** When the last sound ends; a sting ends with the first fade, when there is one. */
        private fun soundsEnd(cues: List<RevealCue>): Long {
            // Only the first fade cuts the sting; without any fade, a sting counts its full 5550
            // ms.
            val fade = cues.firstOrNull { it.kind == 2 }
            // Every other cue, fades included, ends at its start plus its length.
            return cues.maxOf { cue ->
                if (cue.kind == 1 && fade != null) fade.atMs + fade.lenMs else cue.atMs + cue.lenMs
            }
        }

        /**
         * [natural]'s flash, parked at the first slot whose one-second windows
         * hold the rate.
         */
        private fun placeFlash(flashes: List<Long>, natural: Long): Long {
            // The loop ends because stepping 10 ms at a time eventually carries t past every
            // listed flash.
            var t = natural
            while (!flashFits(flashes, t)) t += FLASH_SLOT_STEP_MS
            return t
        }

        /**
         * Would a flash at [t] leave every window under budget? Only the
         * one-second windows starting at a flash within the second up to [t],
         * or at [t] itself, can take it in.
         */
        private fun flashFits(flashes: List<Long>, t: Long): Boolean {
            // Only windows starting within the 999 ms up to t can contain t.
            val near = flashes.filter { it in (t - 1_000 + 1)..t }
            // Each such window counts the listed flashes in its 1000 ms, later ones included, plus
            // the new one. E.g. with flashes at -400, 0, 550, 800 and 1000 and a natural time of
            // 1200, the window from 550 would hold four. t therefore steps to 1550, where no
            // checked window exceeds three.
            return (near + t).all { start -> flashes.count { it in start..(start + 999L) } + 1 <= MAX_FLASHES_PER_S }
        }

        /**
         * The multi-pull board's timeline.
         *
         * [featured] flags the featured cells; the first of them carries the
         * sting, and without any the board plays [bestTier]'s reveal sound.
         */
        fun grid(
            count: Int,
            bestTier: Int,
            featured: BooleanArray,
            perkUps: Boolean,
            shine: IntArray,
        ): PullCardsPlan {
            // The last cell's flip is done here.
            val flipEnd = (count - 1) * 45L + 350L
            // Flags beyond the featured array count as unflagged, so a short array is accepted.
            val featuredCells = (0 until count).filter { it in featured.indices && featured[it] }
            val firstFeatured = featuredCells.firstOrNull() ?: -1
            val cues = mutableListOf<RevealCue>()
            // The flashes so far, used to keep the flash rate under budget.
            val flashes = mutableListOf(-OPEN_FLASH_LEAD_MS, 0L)
            var badgeFlashAt = -1L

            // Without a featured cell the board gets only a reveal sound: no sting, fade, badge or
            // cry.
            if (firstFeatured < 0) cues.add(revealCue(bestTier))
            else {
                // E.g. if the first featured cell is 2: sting at 640, badge at 1090, and a fade
                // from 2140 for 300 ms.
                val landed = cellFillDone(firstFeatured)
                cues.add(stingCue(landed))
                // Every featured cell flashes as its fill completes.
                for (shinySlot in featuredCells) flashes.add(cellFillDone(shinySlot))
                if (perkUps) {
                    badgeFlashAt = landed + GRID_PIP_DELAY_MS
                    cues.add(RevealCue(badgeFlashAt, "cobblemon:gui.levelup", 1f, 3.5f, 1_070))
                    flashes.add(badgeFlashAt)
                }
                cues.add(fadeCue(landed + GRID_STING_MS, GRID_STING_FADE_MS))
            }

            // Each shiny cell glints after its fill, spaced from the previous
            // glint and kept under the flash budget. The chime and the sparkle
            // play only once per board.
            var lastShine = -1L
            var chimed = false
            var sparkled = false
            // One slot per cell, left at -1 for cells without shine.
            val shinyTimes = LongArray(count) { -1L }
            for (i in 0 until count) {
                // Cells past the end of the shine array count as SHINE_NONE.
                val kind = shine.getOrElse(i) { SHINE_NONE }
                if (kind == SHINE_NONE) continue
                // Featured cells glint after their fill and the rest after their flip at i*45 +
                // 350. A plain cell 3 therefore glints no earlier than 485 + 250 = 735, and no
                // sooner than 400 after the previous glint.
                val landed = if (i in featuredCells) cellFillDone(i) else i * 45L + 350L
                val natural = maxOf(
                    landed + CELL_SHINE_AFTER_MS,
                    if (lastShine >= 0) lastShine + CELL_SHINE_STAGGER_MS else 0L,
                )
                // Each placed glint joins the flash list, so later cells are spaced around it.
                shinyTimes[i] = placeFlash(flashes, natural).also { flashes.add(it) }
                lastShine = shinyTimes[i]
                // Only the first shiny cell chimes, and only the first radiant cell sparkles, even
                // when that radiant cell comes later.
                if (!chimed) cues.add(chimeCue(lastShine))
                if (kind == SHINE_RADIANT && !sparkled) cues.add(sparkleCue(lastShine))
                chimed = true
                if (kind == SHINE_RADIANT) sparkled = true
            }

            // The featured cell's cry waits for the other sounds, and for its own glint.
            val heroShine = if (firstFeatured >= 0) shinyTimes[firstFeatured] else -1L
            // The cry also waits until 650 ms past the first featured cell's own glint, if it has
            // one.
            val cryAt = if (firstFeatured < 0) -1L else maxOf(soundsEnd(cues) + 60L, if (heroShine >= 0) heroShine + 650L else 0L)
            // The board lasts until the last of these: the last flip, 250 past the last featured
            // fill, 300 past the badge, 650 past the last glint, the cry, and the last cue's
            // start.
            val showEnd = maxOf(
                flipEnd,
                (if (firstFeatured >= 0) cellFillDone(featuredCells.last()) + 250L else 0L),
                if (badgeFlashAt >= 0) badgeFlashAt + 300L else 0L,
                if (lastShine >= 0) lastShine + 650L else 0L,
                cryAt,
                cues.maxOf { it.atMs },
            )
            // The style records whether any cell is featured. The single-card fields are zero or
            // -1, since a board has no single fill, name or count.
            return PullCardsPlan(
                if (firstFeatured < 0) GRID else GRID_FEATURED,
                fillStart = 0L, fillEnd = 0L,
                nameAt = 0L,
                pipAt = -1L, typeStart = 0L, typeEnd = 0L,
                milestoneAt = -1L, countStart = -1L, countEnd = -1L,
                badgeFlashAt = badgeFlashAt,
                firstFeatured = firstFeatured,
                cryAt,
                showEnd = showEnd, cues, shinyTimes,
            )
        }
    }
}
