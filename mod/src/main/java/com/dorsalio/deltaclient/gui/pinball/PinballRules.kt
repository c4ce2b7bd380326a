/*
 * Runs the table's rules as a clock-driven state machine. Each frame, update() passes physics
 * events to onPhysicsEvent, which scores hits and advances letters, combos, modes and locks;
 * tickTimers then expires combos, spinner passes, held scoop balls and mode deadlines. Balls
 * captured by the scoop wait in a time-stamped queue and are then resolved in a fixed priority
 * order. Rule outcomes are queued as PinballEvents for the caller to collect with drainEvents,
 * while physics is driven directly through eject, spawn, launch and wild-target calls. All timers
 * are absolute nowMs stamps, so paused time must be added back with shiftClock before the next
 * update.
 */
package com.dorsalio.deltaclient.gui.pinball

import kotlin.random.Random

/**
 * The headless rules state machine for the pinball game.
 *
 * Owns score, multipliers, ball lifecycle, all letter states (C-A-T-C-H, E-V-O),
 * play modes (catch/evolution/multiball), mode timers, the shot combo system and
 * the species pool. It never touches rendering or input directly: it reads the
 * [PinballEvent]s that [PinballPhysics] emits, drives physics hooks (eject, wild
 * target, ball spawn, tilt), and exposes flags the renderer reads to draw lamps,
 * highlights and timers.
 *
 * Every time-based mechanic reads the injected `nowMs`, so paused time is
 * accounted for by [shiftClock].
 *
 * Shots are classified into one of four majors (spinner/orbit/ramp/strait); the
 * combo tier grows with the number of distinct majors hit within the combo window
 * (all 4 = Delta combo) and multiplies base scores.
 */
class PinballRules(
    private val physics: PinballPhysics,
    private val dex: DexAccess,
    seed: Long = Random.nextLong(),
) {

    /** Dex + high-score access. */
    interface DexAccess {
        /**
         * Consulted by evolutionEligible and completeEvolution so that an evolution only targets
         * next stages the dex still lacks.
         */
        fun isCaught(species: String): Boolean

        /** @return true if this is a new dex entry. */
        fun recordCatch(species: String, shiny: Boolean): Boolean

        /**
         * Compared with ALL_SPECIES.size when a catch mode starts; at or above that count the
         * shiny roll uses SHINY_ODDS_CHARM instead of SHINY_ODDS.
         */
        fun uniqueCount(): Int

        /**
         * Read once in endGame; the final score must be strictly greater to flag a new high score,
         * so a tie does not count.
         */
        fun highScore(): Long
    }

    /**
     * ATTRACT is only the initial value. startGame moves to PLAYING, draining the last ball moves
     * to BONUS for BONUS_SHOW_MS, and update then starts the next ball or moves to GAME_OVER.
     */
    enum class Phase { ATTRACT, PLAYING, BONUS, GAME_OVER }
    /**
     * At most one mode runs at a time. CATCH and EVOLUTION start only from the scoop, MULTIBALL
     * starts on the second lock, and endMode or endMultiball return to NONE.
     */
    enum class Mode { NONE, CATCH, EVOLUTION, MULTIBALL }
    /**
     * The four shot families counted by the combo; a SPINNER shot never becomes an evolution
     * shard.
     */
    enum class Major { SPINNER, ORBIT, RAMP, STRAIT }

    // ---- read-only facts the renderer consumes ----
    var phase: Phase = Phase.ATTRACT
        private set
    var mode: Mode = Mode.NONE
        private set
    /**
     * Raised by award and by the end-of-ball bonus. The bonus is added directly rather than
     * through award, so multiball does not double it.
     */
    var score: Long = 0
        private set
    /**
     * 1-based; update advances it after each bonus phase until it reaches totalBalls.
     */
    var ballNumber: Int = 1
        private set
    /**
     * Starts at BALLS_PER_GAME and grows by one per extra ball, at most MAX_EXTRA_BALLS times per
     * game.
     */
    var totalBalls: Int = BALLS_PER_GAME
        private set
    var gameOverNewHighScore: Boolean = false
        private set

    /** Species caught or evolved this game, with their shiny flag. */
    val newCatchesThisGame = ArrayList<Pair<String, Boolean>>()

    // letter lamp states
    val catchLetters = BooleanArray(5) // C-A-T-C-H
    /**
     * Set once all five letters are lit, by targets or by the Delta combo, and cleared when the
     * scoop starts a catch mode.
     */
    var catchLit = false
        private set
    /**
     * Indexed by lane 0..2, matching sensors evo0..evo2; flipper presses rotate the pattern.
     */
    val evoLetters = BooleanArray(3) // by lane
    /**
     * Reset to 1 at each ball start, capped at 6, and applied only to the end-of-ball bonus.
     */
    var bonusMultiplier = 1
        private set // raised by completing E-V-O
    /**
     * Lit only when E-V-O completes with no mode running and at least one eligible species;
     * consumed by the scoop.
     */
    var evolutionLit = false
        private set
    /**
     * Lit after lockProgressNeeded ramps; the next scoop that no higher-priority rule claims locks
     * the ball.
     */
    var lockLit = false
        private set
    /**
     * Armed at multiball start, cleared when collected through the strait, and relit by any ramp
     * during multiball.
     */
    var jackpotLit = false
        private set
    /**
     * Lit by every third jackpot and paid out by the scoop at three times jackpotValue.
     */
    var superJackpotLit = false
        private set

    // combo
    var comboTier = 1
        private set
    /**
     * Pushed to nowMs + COMBO_WINDOW_MS by every major shot; once that time passes, tickTimers or
     * the next major shot clears the combo.
     */
    var comboExpiresAtMs = 0L
        private set
    private val comboDistinct = HashSet<Major>()
    /**
     * Counts every major shot in the chain, repeats included, while comboDistinct counts only
     * families.
     */
    private var comboChainLength = 0
    /**
     * Ensures the Delta combo pays once per chain; resetCombo clears it, so a new chain can earn
     * it again.
     */
    private var deltaComboAwarded = false
    /**
     * The longest chain this game; startGame resets it, but resetCombo does not.
     */
    var bestComboChain = 0
        private set

    // mode read-outs
    var catchSpecies: String? = null
        private set
    var catchShiny = false
        private set
    var catchTier = 0
        private set // 0 common, 1 uncommon, 2 rare
    var catchHitsTotal = 0
        private set
    /**
     * Can drop below zero when a strait deals 2 hits with 1 left; any value at or below zero
     * completes the catch.
     */
    var catchHitsRemaining = 0
        private set
    /**
     * One deadline shared by catch and evolution, because only one of them can run at a time.
     */
    var modeEndsAtMs = 0L
        private set
    /**
     * Time of the last counted wild hit; further hits within WILD_IFRAMES_MS are ignored.
     */
    private var lastWildHitMs: Long = 0L

    var evoFromSpecies: String? = null
        private set
    /**
     * Distinct majors collected in the running evolution; holding ORBIT, RAMP and STRAIT lights
     * the scoop.
     */
    val evoShards = HashSet<Major>()
    var evoScoopLit = false
        private set

    // ramps → lock + jackpot
    private var rampShotsTowardLock = 0
    /**
     * Ranges over 0..2; the second lock starts multiball, which sets it back to 0.
     */
    var ballsLocked = 0
        private set
    var multiballActive = false
        private set
    /**
     * Each finished multiball raises lockProgressNeeded for the rest of the game.
     */
    private var multiballsPlayed = 0
    var jackpotValue = SCORE_JACKPOT_BASE
        private set
    private var jackpotsCollected = 0

    // ball saver
    private var saverUntilMs = 0L
    /**
     * Set at multiball start; saverActive honours it only while multiball is active.
     */
    private var multiballSaverUntilMs = 0L

    // skill shot
    var skillLaneIndex = 0
        private set
    /**
     * Set by a manual launch. The first E-V-O lane crossing before it expires consumes the shot,
     * whether or not it is the lit lane.
     */
    private var skillArmedUntilMs = 0L

    // per-ball bonus bookkeeping
    private var bumperHitsGame = 0
    private var bumperHitsBall = 0
    private var majorShotsBall = 0
    private var catchesBall = 0
    private var evolutionsBall = 0
    /**
     * Index into SCORE_RAMP_STEPS for the current ball; startBall resets it.
     */
    private var rampStep = 0
    /**
     * A tilt zeroes this ball's end-of-ball bonus.
     */
    private var tiltedThisBall = false

    // per-game stats
    var catchesThisGame = 0
        private set
    var evolutionsThisGame = 0
        private set

    // spinner rip detection
    private var spinnerTicksInPass = 0
    private var lastSpinnerTickMs = 0L
    /**
     * Keeps one pass from counting as more than one spinner major, however long it spins.
     */
    private var spinnerPassCounted = false

    // balls held in the scoop, released in order
    private val heldQueue = ArrayDeque<LongArray>() // [ballId, showAtMs]

    /**
     * Set when the last ball drains; update leaves the BONUS phase once nowMs reaches it.
     */
    private var bonusPhaseEndsAtMs = 0L

    /**
     * Every roll comes from this one seeded source (skill lane, catch tier, species and shiny,
     * evolution picks, saver kick direction), so the same seed and the same event sequence replay
     * the same game.
     */
    private val random = Random(seed)
    private val events = mutableListOf<PinballEvent>()

    /**
     * Returns a snapshot and empties the queue, so each event is delivered once; call it after
     * update.
     */
    fun drainEvents(): List<PinballEvent> {
        if (events.isEmpty()) return emptyList()
        val copy = events.toList()
        events.clear()
        return copy
    }

    /** True iff the ball saver would refund a drain right now. */
    fun saverActive(nowMs: Long): Boolean =
        nowMs < saverUntilMs || (multiballActive && nowMs < multiballSaverUntilMs)

    /** Shift every wall-clock stamp forward by [deltaMs] of paused time. */
    fun shiftClock(deltaMs: Long) {
        // Zero stamps are left at zero so they keep meaning unset. Example: 3,000 ms of pause with
        // a catch mode ending at 50,000 moves the deadline to 53,000, so the mode keeps the time
        // it had left.
        if (modeEndsAtMs > 0) modeEndsAtMs += deltaMs
        if (comboChainLength > 0) comboExpiresAtMs += deltaMs
        if (saverUntilMs > 0) saverUntilMs += deltaMs
        if (multiballSaverUntilMs > 0) multiballSaverUntilMs += deltaMs
        if (skillArmedUntilMs > 0) skillArmedUntilMs += deltaMs
        if (lastWildHitMs > 0) lastWildHitMs += deltaMs
        if (lastSpinnerTickMs > 0) lastSpinnerTickMs += deltaMs
        if (bonusPhaseEndsAtMs > 0) bonusPhaseEndsAtMs += deltaMs
        // Balls held in the scoop keep their remaining hold time as well.
        for (entry in heldQueue) entry[1] += deltaMs
    }

    // ---- game flow ----

    fun startGame(nowMs: Long) {
        // Resets per-game state. Per-ball state, the combo and the skill lane are reset by
        // startBall, which runs last.
        phase = Phase.PLAYING
        mode = Mode.NONE
        score = 0L
        ballNumber = 1
        totalBalls = BALLS_PER_GAME
        extraBallsAwarded = 0
        extraBallScoreAwarded = false
        firstCatchBallAwarded = false
        gameOverNewHighScore = false
        newCatchesThisGame.clear()
        catchLetters.fill(false)
        catchLit = false
        evoLetters.fill(false)
        evolutionLit = false
        lockLit = false
        rampShotsTowardLock = 0
        ballsLocked = 0
        multiballActive = false
        multiballsPlayed = 0
        bumperHitsGame = 0
        catchesThisGame = 0
        evolutionsThisGame = 0
        bestComboChain = 0
        heldQueue.clear()
        // Clears the table before the first ball is staged.
        physics.removeAllBalls()
        physics.wildTarget = null
        events.add(PinballEvent.GameStarted)
        startBall(nowMs)
    }

    /**
     * Runs at game start and after each bonus phase. Lit letters, lock progress and locked balls
     * carry over between balls, while bonus counters, the multiplier and the combo start fresh.
     */
    private fun startBall(nowMs: Long) {
        phase = Phase.PLAYING
        mode = Mode.NONE
        bonusMultiplier = 1
        bumperHitsBall = 0
        majorShotsBall = 0
        catchesBall = 0
        evolutionsBall = 0
        rampStep = 0
        tiltedThisBall = false
        resetCombo()
        heldQueue.clear()
        physics.clearTilt()
        physics.wildTarget = null
        // Picks a random lit skill lane from 0..2.
        skillLaneIndex = random.nextInt(3)
        physics.stageBall()
    }

    /** While a ball is staged, rotate which evolution lane is lit for the skill shot. */
    fun rotateSkillLane(dir: Int) {
        if (phase != Phase.PLAYING) return
        // Rotation only has an effect before launch, while a ball still sits STAGED.
        if (physics.balls.none { it.state == PinballPhysics.BallState.STAGED }) return
        // floorMod wraps in both directions. Example: index 0 with dir -1 gives 2, and index 2
        // with dir +1 gives 0.
        skillLaneIndex = Math.floorMod(skillLaneIndex + dir, 3)
    }

    // ---- per-frame update ----

    fun update(nowMs: Long, physicsEvents: List<PinballEvent>) {
        // Physics events are applied before timers. In the frame where the last ball drains, the
        // phase is already BONUS, so tickTimers is skipped.
        for (event in physicsEvents) onPhysicsEvent(event, nowMs)
        if (phase == Phase.PLAYING) {
            tickTimers(nowMs)
        } else if (phase == Phase.BONUS && nowMs >= bonusPhaseEndsAtMs) {
            // Extra balls raise totalBalls, so the game ends only after the last awarded ball has
            // had its bonus counted.
            if (ballNumber >= totalBalls) endGame() else {
                ballNumber++
                startBall(nowMs)
            }
        }
    }

    /**
     * Runs only while PLAYING, so combo, mode and scoop timers stand still during the bonus phase.
     */
    private fun tickTimers(nowMs: Long) {
        if (comboChainLength > 0 && nowMs > comboExpiresAtMs) resetCombo()
        // A tick gap longer than SPINNER_PASS_GAP_MS ends the pass, so the next rip can count as a
        // new spinner major.
        if (spinnerTicksInPass > 0 && nowMs - lastSpinnerTickMs > SPINNER_PASS_GAP_MS) {
            spinnerTicksInPass = 0
            spinnerPassCounted = false
        }
        // Only the head of the queue is checked, so a later entry with a shorter hold is released
        // no earlier than the entry ahead of it.
        while (heldQueue.isNotEmpty() && nowMs >= heldQueue.first()[1]) {
            resolveScoop(heldQueue.removeFirst()[0].toInt(), nowMs)
        }
        // A mode whose deadline has passed fails with its consolation payout.
        if (mode == Mode.CATCH && nowMs >= modeEndsAtMs) failCatch(nowMs)
        if (mode == Mode.EVOLUTION && nowMs >= modeEndsAtMs) failEvolution(nowMs)
        // Checked every frame, but the score-based extra ball is granted once per game and still
        // counts toward MAX_EXTRA_BALLS.
        if (!extraBallScoreAwarded && score >= EXTRA_BALL_SCORE) {
            extraBallScoreAwarded = true
            awardExtraBall()
        }
    }

    // ---- physics event handling ----

    private fun onPhysicsEvent(event: PinballEvent, nowMs: Long) {
        // Events arriving outside PLAYING are dropped, including those later in the same batch as
        // a last-ball drain.
        if (phase != Phase.PLAYING) return
        when (event) {
            is PinballEvent.BumperHit -> {
                bumperHitsGame++
                bumperHitsBall++
                val value = if (bumperHitsGame >= BUMPER_SUPER_AT) SCORE_BUMPER_SUPER else SCORE_BUMPER
                award(value, event.x, event.y, burst = false)
                // Every 25th bumper hit of the game also pays SCORE_SELFDESTRUCT, with a score
                // burst.
                if (bumperHitsGame % BUMPER_SELFDESTRUCT_EVERY == 0) {
                    award(SCORE_SELFDESTRUCT, event.x, event.y)
                }
            }

            is PinballEvent.SlingshotHit -> award(SCORE_SLING, event.x, event.y, burst = false)
            is PinballEvent.SpinnerTick -> {
                // Spinner ticks always report the same fixed position for their score pop-up.
                award(SCORE_SPINNER_TICK, 14f, 150f, burst = false)
                spinnerTicksInPass++
                lastSpinnerTickMs = nowMs
                // Example: six ticks with no gap over 500 ms count as one spinner major; further
                // ticks in that pass only score per tick.
                if (spinnerTicksInPass >= SPINNER_RIP_TICKS && !spinnerPassCounted) {
                    spinnerPassCounted = true
                    // A base score of 0 means the rip pays nothing itself but still advances the
                    // combo tier and the chain length.
                    registerMajor(Major.SPINNER, nowMs, 14f, 140f, 0)
                }
            }

            is PinballEvent.TargetHit -> onTargetHit(event, nowMs)
            is PinballEvent.SensorCrossed -> onSensor(event, nowMs)
            is PinballEvent.RampEntered -> Unit
            is PinballEvent.RampMade -> onRampMade(nowMs)
            is PinballEvent.ScoopCaptured -> {
                // During a catch mode, or an evolution whose scoop is not yet lit, the scoop kicks
                // the ball back after 350 ms instead of 1,200 ms.
                val hold = if (mode == Mode.CATCH || (mode == Mode.EVOLUTION && !evoScoopLit)) {
                    SCOOP_MODE_BUSY_EJECT_MS
                } else {
                    SCOOP_HOLD_MS
                }
                // Each entry stores the ball id and its release time; resolveScoop decides what
                // happens once the time is reached.
                heldQueue.addLast(longArrayOf(event.ballId.toLong(), nowMs + hold))
            }

            is PinballEvent.WildHit -> onWildHit(event, nowMs)
            is PinballEvent.BallLaunched -> {
                // Auto launches (a replacement after a lock, or multiball) get neither the launch
                // saver nor a skill-shot window.
                if (!event.auto) {
                    saverUntilMs = maxOf(saverUntilMs, nowMs + SAVER_LAUNCH_MS)
                    skillArmedUntilMs = nowMs + SKILL_SHOT_WINDOW_MS
                }
            }

            is PinballEvent.FlipperFlipped -> {
                // The left flipper rotates letters and lane one step down, the right one step up.
                val dir = if (event.left) -1 else 1
                rotateEvoLetters(dir)
                rotateSkillLane(dir)
            }

            is PinballEvent.Tilted -> tiltedThisBall = true
            is PinballEvent.NudgeUsed -> if (!physics.tilted && physics.tiltMeter > 1.6f) {
                events.add(PinballEvent.TiltWarning(physics.tiltMeter))
            }

            is PinballEvent.BallDrained -> onBallDrained(nowMs)
            else -> Unit
        }
    }

    // ---- letter targets ----

    private fun onTargetHit(event: PinballEvent.TargetHit, nowMs: Long) {
        // Maps the target id to its letter slot; ids not in CATCH_TARGET_IDS are ignored and score
        // nothing.
        val index = PinballTable.CATCH_TARGET_IDS.indexOf(event.id)
        if (index < 0) return
        award(SCORE_TARGET, event.x, event.y, burst = false)
        // A letter that is already lit still pays SCORE_TARGET but changes nothing else.
        if (!catchLetters[index]) {
            catchLetters[index] = true
            val lit = catchLetters.count { it }
            events.add(PinballEvent.CatchLetter(lit))
            // Lighting the fifth letter pays SCORE_CATCH_SET once and lights the catch at the
            // scoop.
            if (lit == 5 && !catchLit) {
                catchLit = true
                award(SCORE_CATCH_SET, 48f, 130f)
                events.add(PinballEvent.CatchLit)
            }
        }
    }

    // ---- sensors: orbit, strait, evo lanes, in/outlanes ----

    private fun onSensor(event: PinballEvent.SensorCrossed, nowMs: Long) {
        // Sensor ids not listed here are ignored.
        when (event.id) {
            "orbit_top" -> {
                // Orbits always count toward the combo; during evolution they also collect the
                // ORBIT shard.
                registerMajor(Major.ORBIT, nowMs, 80f, 20f, SCORE_ORBIT)
                if (mode == Mode.EVOLUTION) collectShard(Major.ORBIT, nowMs)
            }

            "strait_top" -> onStraitMade(nowMs)
            "evo0", "evo1", "evo2" -> {
                val index = when (event.id) {
                    "evo0" -> 0
                    "evo1" -> 1
                    else -> 2
                }
                // All three lanes share one handler; only the index differs.
                onEvoLane(index, nowMs)
            }

            "inlane_l", "inlane_r" -> award(SCORE_INLANE, if (event.id == "inlane_l") 27f else 119f, 220f, burst = false)
            "outlane_l", "outlane_r" -> award(SCORE_OUTLANE, if (event.id == "outlane_l") 14f else 132f, 220f, burst = false)
        }
    }

    private fun onEvoLane(index: Int, nowMs: Long) {
        // Skill shot: hitting the lit lane while the shot is armed pays out.
        if (nowMs < skillArmedUntilMs) {
            skillArmedUntilMs = 0L
            if (index == skillLaneIndex) {
                award(SCORE_SKILL_SHOT, 74.5f, 44f)
                events.add(PinballEvent.SkillShot(index))
            }
        }
        // Only the first crossing of an unlit lane pays SCORE_EVO_LETTER.
        if (!evoLetters[index]) {
            evoLetters[index] = true
            award(SCORE_EVO_LETTER, PinballTable.LAMP_EVO[index].first, PinballTable.LAMP_EVO[index].second, burst = false)
        }
        // Completing the set clears the letters so they can be earned again. Example: a multiplier
        // of 5 becomes 6 and then stays at 6.
        if (evoLetters.all { it }) {
            evoLetters.fill(false)
            bonusMultiplier = (bonusMultiplier + 1).coerceAtMost(6)
            award(SCORE_EVO_SET, 74.5f, 44f)
            events.add(PinballEvent.EvoSetComplete(bonusMultiplier))
            // Evolution lights only when it could start right now, with no mode running and at
            // least one eligible species.
            if (mode == Mode.NONE && !evolutionLit && evolutionEligible().isNotEmpty()) {
                evolutionLit = true
            }
        }
    }

    /** Flipper press rotates the lit E-V-O lane letters one step. */
    fun rotateEvoLetters(dir: Int) {
        // Shifts the lamp pattern with wrap-around. Example: dir +1 turns lit lanes [0] into [1],
        // and [2] into [0].
        if (phase != Phase.PLAYING) return
        val src = evoLetters.copyOf()
        for (i in 0 until 3) evoLetters[Math.floorMod(i + dir, 3)] = src[i]
    }

    // ---- ramps, jackpots, lock ----

    private fun onRampMade(nowMs: Long) {
        // Ramp values climb per ball and then hold at the last step. Example: the 1st ramp pays
        // 7,500, the 2nd 10,000, the 3rd 15,000, and the 4th and later 25,000, each times the
        // combo tier.
        val base = SCORE_RAMP_STEPS[rampStep.coerceAtMost(SCORE_RAMP_STEPS.lastIndex)]
        rampStep++
        registerMajor(Major.RAMP, nowMs, 92f, 130f, base)
        if (mode == Mode.EVOLUTION) collectShard(Major.RAMP, nowMs)
        // During multiball a ramp relights the jackpot instead of building toward a lock.
        if (multiballActive) {
            if (!jackpotLit) {
                jackpotLit = true
                events.add(PinballEvent.JackpotRelit)
            }
        } else if (!lockLit && ballsLocked < 2) {
            rampShotsTowardLock++
            if (rampShotsTowardLock >= lockProgressNeeded) {
                // The ramp count restarts for the following lock.
                rampShotsTowardLock = 0
                lockLit = true
                events.add(PinballEvent.LockLit(ballsLocked))
            }
        }
    }

    /** Ramp shots needed to light the next lock; grows with each multiball played. */
    val lockProgressNeeded: Int
        get() {
            // Example: in the first multiball cycle the first lock needs 3 ramps and the second 2;
            // after one multiball they need 4 and 3; after two or more, 5 and 4.
            val forFirst = minOf(3+ multiballsPlayed, 5)
            val forSecond = minOf(2 + multiballsPlayed, 4)
            return if (ballsLocked == 0) forFirst else forSecond
        }

    /**
     * Read-out of ramps made toward the next lock, for the lamp display.
     */
    val lockProgress: Int get() = rampShotsTowardLock

    /**
     * The strait registers its major first, so catch hits and jackpots below see the combo tier
     * that already includes this shot.
     */
    private fun onStraitMade(nowMs: Long) {
        registerMajor(
            Major.STRAIT,
            nowMs,
            PinballTable.LAMP_STRAIT.first,
            PinballTable.LAMP_STRAIT.second,
            SCORE_STRAIT,
        )
        when {
            // A strait deals 2 catch hits at once, against 1 for a wild hit.
            mode == Mode.CATCH -> applyCatchHits(
                2,
                PinballTable.LAMP_STRAIT.first,
                PinballTable.LAMP_STRAIT.second,
                nowMs
            )

            mode == Mode.EVOLUTION -> {
                // A strait collects all missing shards at once, which lights the evolution scoop.
                for (major in listOf(Major.ORBIT, Major.RAMP, Major.STRAIT)) collectShard(major, nowMs)
            }

            // Reached only outside catch and evolution, and only while the jackpot is lit.
            multiballActive && jackpotLit -> collectJackpot(nowMs)
        }
    }

    // ---- shot combo ----

    private fun registerMajor(major: Major, nowMs: Long, x: Float, y: Float, baseScore: Long) {
        // An expired window starts a fresh chain before this shot is counted.
        if (nowMs > comboExpiresAtMs) resetCombo()
        val fresh = comboDistinct.add(major)
        comboChainLength++
        if (comboChainLength > bestComboChain) bestComboChain = comboChainLength
        // Every major shot, repeat or not, extends the combo window.
        comboExpiresAtMs = nowMs + COMBO_WINDOW_MS
        if (fresh) {
            // Example: spinner, then orbit, then ramp within the window gives tiers 1, 2, 3, and a
            // strait next gives 5, so a 25,000 strait base pays 125,000.
            val newTier = when (comboDistinct.size) {
                1 -> 1
                2 -> 2
                3 -> 3
                else -> 5
            }
            if (newTier != comboTier) {
                comboTier = newTier
                events.add(PinballEvent.ComboTier(comboTier))
            }
            // The Delta combo pays once per chain and also lights the first unlit C-A-T-C-H
            // letter.
            if (comboDistinct.size == 4 && !deltaComboAwarded) {
                deltaComboAwarded = true
                award(SCORE_DELTA_COMBO, 74f, 100f)
                events.add(PinballEvent.DeltaCombo)
                val unlit = catchLetters.indexOfFirst { !it }
                if (unlit >= 0) {
                    catchLetters[unlit] = true
                    val lit = catchLetters.count { it }
                    events.add(PinballEvent.CatchLetter(lit))
                    // Completing the letters this way lights the catch without paying
                    // SCORE_CATCH_SET.
                    if (lit == 5 && !catchLit) {
                        catchLit = true
                        events.add(PinballEvent.CatchLit)
                    }
                }
            }
        }
        // Counted for the end-of-ball bonus at 1,000 per shot, whether or not the shot scored.
        majorShotsBall++
        if (baseScore > 0) award(baseScore * comboTier, x, y)
    }

    /**
     * Leaves comboExpiresAtMs and bestComboChain as they are.
     */
    private fun resetCombo() {
        comboTier = 1
        comboDistinct.clear()
        comboChainLength = 0
        deltaComboAwarded = false
    }

    // ---- scoop ----

    private fun resolveScoop(ballId: Int, nowMs: Long) {
        // The order of the branches sets the scoop's priority: evolution completion, then busy
        // modes, super jackpot, multiball, catch start, evolution start, lock, and the plain
        // award.
        when {
            // A lit evolution scoop completes the running evolution.
            mode == Mode.EVOLUTION && evoScoopLit -> {
                completeEvolution(nowMs)
                eject(ballId)
            }

            // A mode is already running, so the ball is only kicked back out.
            mode == Mode.CATCH || mode == Mode.EVOLUTION -> eject(ballId)

            multiballActive && superJackpotLit -> {
                superJackpotLit = false
                // Example: after three jackpots jackpotValue is 400,000, so the super jackpot is
                // 1,200,000, which award doubles to 2,400,000 during multiball.
                val value = jackpotValue * 3
                award(value, 48f, 130f)
                events.add(PinballEvent.SuperJackpot(value))
                eject(ballId)
            }

            multiballActive -> eject(ballId)

            catchLit -> {
                startCatchMode(nowMs)
                eject(ballId, delayEject = true)
            }

            // If no species is eligible any more, the mode does not start; the lamp is still
            // cleared and the ball is ejected.
            evolutionLit -> {
                startEvolutionMode(nowMs)
                eject(ballId, delayEject = true)
            }

            // The locked ball is kept instead of ejected.
            lockLit -> lockBall(ballId, nowMs)
            else -> {
                award(SCORE_SCOOP_UNLIT, 48f, 130f, burst = false)
                eject(ballId)
            }
        }
    }

    /**
     * Mode starts kick the ball out at 70 sideways instead of 55; the upward speed is the same.
     */
    private fun eject(ballId: Int, delayEject: Boolean = false) {
        // delayEject: mode starts kick the ball out with more horizontal speed.
        val vx = if (delayEject) 70f else 55f
        physics.ejectHeld(ballId, vx, -60f)
    }

    private fun lockBall(ballId: Int, nowMs: Long) {
        lockLit = false
        // The held ball leaves play instead of being ejected.
        physics.consumeHeld(ballId)
        ballsLocked++
        events.add(PinballEvent.BallLocked(ballsLocked))
        // The second lock starts multiball; the first only launches a replacement ball.
        if (ballsLocked >= 2) {
            startMultiball(nowMs)
        } else {
            // Not enough balls locked yet: launch a replacement ball.
            physics.autoLaunch()
        }
    }

    // ---- CATCH mode ----

    private fun startCatchMode(nowMs: Long) {
        catchLit = false
        mode = Mode.CATCH
        modeEndsAtMs = nowMs + CATCH_MODE_MS
        saverUntilMs = maxOf(saverUntilMs, nowMs + SAVER_MODE_MS)
        // One roll picks the tier: below 0.6 common (60%), below 0.9 uncommon (30%), otherwise
        // rare (10%).
        val roll = random.nextFloat()
        catchTier = when {
            roll < 0.6f -> 0
            roll < 0.9f -> 1
            else -> 2
        }
        val pool = when (catchTier) {
            0 -> COMMON
            1 -> UNCOMMON
            else -> RARE
        }
        catchSpecies = pool[random.nextInt(pool.size)]
        // Shiny odds improve once every species is in the dex.
        val odds = if (dex.uniqueCount() >= ALL_SPECIES.size) SHINY_ODDS_CHARM else SHINY_ODDS
        catchShiny = random.nextInt(odds) == 0
        // Common, uncommon and rare need 4, 5 and 6 hits.
        catchHitsTotal = CATCH_HITS_BY_TIER[catchTier]
        catchHitsRemaining = catchHitsTotal
        // Clears the cooldown left over from an earlier catch.
        lastWildHitMs = 0L
        // Places the wild target that WildHit events come from; endMode removes it.
        physics.wildTarget = floatArrayOf(74f, 150f, 13f)
        events.add(PinballEvent.CatchModeStart(catchSpecies!!, catchShiny))
    }

    private fun onWildHit(event: PinballEvent.WildHit, nowMs: Long) {
        if (mode != Mode.CATCH) return
        // A hit within 500 ms of the last counted one is ignored.
        if (nowMs - lastWildHitMs < WILD_IFRAMES_MS) return
        lastWildHitMs = nowMs
        applyCatchHits(1, event.x, event.y, nowMs)
    }

    /**
     * Shared by wild hits (1 hit) and strait shots (2 hits).
     */
    private fun applyCatchHits(hits: Int, x: Float, y: Float, nowMs: Long) {
        if (mode != Mode.CATCH) return
        catchHitsRemaining -= hits
        // Pays per hit and scales with the combo tier. Example: a strait at tier 2 pays 10,000 × 2
        // × 2 = 40,000.
        award(SCORE_CATCH_HIT * comboTier * hits, x, y)
        if (catchHitsRemaining > 0) {
            events.add(PinballEvent.CatchProgress(catchHitsRemaining, x, y))
        } else {
            succeedCatch(nowMs)
        }
    }

    private fun succeedCatch(nowMs: Long) {
        val species = catchSpecies ?: return
        // Example: a shiny rare pays 500,000 × 2 = 1,000,000, doubled again during multiball.
        var bonus = SCORE_CATCH_TIER[catchTier]
        if (catchShiny) bonus *= 2
        award(bonus, 74f, 150f)
        // The dex reports whether this is a new entry; the CatchSuccess event carries that flag.
        val newEntry = dex.recordCatch(species, catchShiny)
        newCatchesThisGame.add(species to catchShiny)
        catchesBall++
        catchesThisGame++
        // C-A-T-C-H must be re-earned before another catch.
        catchLetters.fill(false)
        endMode()
        events.add(PinballEvent.CatchSuccess(species, catchShiny, newEntry))
        // First catch of the game also awards an extra ball.
        if (!firstCatchBallAwarded) {
            firstCatchBallAwarded = true
            awardExtraBall()
        }
    }

    private fun failCatch(nowMs: Long) {
        val species = catchSpecies ?: return
        // Example: a rare catch with 6 hits and 4 landed pays 4 × 5,000 = 20,000 as it flees.
        val hitsLanded = catchHitsTotal - catchHitsRemaining
        if (hitsLanded > 0) award(SCORE_CATCH_FLEE_PER_HIT * hitsLanded, 74f, 150f)
        catchLetters.fill(false)
        // A failed catch keeps C and A lit, so only three letters are needed to relight it.
        catchLetters[0] = true
        catchLetters[1] = true // first two letters stay lit
        endMode()
        events.add(PinballEvent.CatchFailed(species))
    }

    // ---- EVOLUTION mode ----

    /** Species the player owns that still have an un-owned evolution target. */
    private fun evolutionEligible(): List<String> = ALL_SPECIES.filter { species ->
        dex.isCaught(species) && (EVOLUTIONS[species] ?: emptyList()).any { !dex.isCaught(it) }
    }

    /**
     * Clears the lamp first, so an empty eligible list ends the attempt without starting a mode.
     */
    private fun startEvolutionMode(nowMs: Long) {
        evolutionLit = false
        val eligible = evolutionEligible()
        if (eligible.isEmpty()) return
        mode = Mode.EVOLUTION
        modeEndsAtMs = nowMs + EVOLUTION_MODE_MS
        saverUntilMs = maxOf(saverUntilMs, nowMs + SAVER_MODE_MS)
        // Picks the base species at random among all eligible ones.
        evoFromSpecies = eligible[random.nextInt(eligible.size)]
        evoShards.clear()
        evoScoopLit = false
        events.add(PinballEvent.EvolutionModeStart(evoFromSpecies!!))
    }

    private fun collectShard(major: Major, nowMs: Long) {
        // Shards stop counting once the scoop is lit.
        if (mode != Mode.EVOLUTION || evoScoopLit) return
        if (major == Major.SPINNER) return // spinner shots give no shard
        // A family that was already collected pays nothing more.
        if (!evoShards.add(major)) return
        award(SCORE_EVOLUTION_SHARD, 74f, 90f)
        val remaining = 3 - evoShards.size
        events.add(PinballEvent.EvolutionShard(remaining))
        // The third distinct shard lights the scoop; resolveScoop then completes the evolution.
        if (remaining <= 0) evoScoopLit = true
    }

    private fun completeEvolution(nowMs: Long) {
        val from = evoFromSpecies ?: return
        // Branching lines offer several targets; only those still missing from the dex remain.
        val options = (EVOLUTIONS[from] ?: emptyList()).filter { !dex.isCaught(it) }
        // If every target has been recorded since the mode started, nothing is paid and the mode
        // runs until its deadline.
        if (options.isEmpty()) return
        val evolved = options[random.nextInt(options.size)]
        award(SCORE_EVOLUTION_DONE, 74f, 150f)
        // Evolutions are always recorded as non-shiny.
        dex.recordCatch(evolved, shiny = false)
        newCatchesThisGame.add(evolved to false)
        evolutionsBall++
        evolutionsThisGame++
        endMode()
        events.add(PinballEvent.EvolutionComplete(from, evolved))
    }

    private fun failEvolution(nowMs: Long) {
        val species = evoFromSpecies ?: return
        // Example: two shards collected pays 20,000 when the evolution fails.
        if (evoShards.isNotEmpty()) award(10_000L * evoShards.size, 74f, 150f)
        endMode()
        events.add(PinballEvent.EvolutionFailed(species))
    }

    /**
     * Shared cleanup for catch and evolution endings; it leaves multiball state untouched.
     */
    private fun endMode() {
        mode = Mode.NONE
        catchSpecies = null
        evoFromSpecies = null
        evoShards.clear()
        evoScoopLit = false
        physics.wildTarget = null
    }

    // ---- multiball ----

    private fun startMultiball(nowMs: Long) {
        mode = Mode.MULTIBALL
        multiballActive = true
        // The lock count restarts, so the next multiball needs two new locks.
        ballsLocked = 0
        jackpotValue = SCORE_JACKPOT_BASE
        jackpotsCollected = 0
        jackpotLit = true // armed at start
        superJackpotLit = false
        // Multiball has its own short saver, separate from the launch and mode saver.
        multiballSaverUntilMs = nowMs + SAVER_MULTIBALL_MS
        // The two locked balls shoot out of the scoop and a fresh ball is auto-launched.
        physics.spawnBall(48f, 123f, 60f, -80f)
        // Both locked balls reappear at the scoop with different speeds so they separate;
        // autoLaunch adds the third ball.
        physics.spawnBall(48f, 123f, 90f, -140f)
        physics.autoLaunch()
        events.add(PinballEvent.MultiballStart(3))
    }

    private fun collectJackpot(nowMs: Long) {
        jackpotLit = false
        // The jackpot is collected at the strait, so its pop-up appears there.
        award(jackpotValue, PinballTable.LAMP_STRAIT.first, PinballTable.LAMP_STRAIT.second)
        events.add(PinballEvent.Jackpot(jackpotValue))
        jackpotsCollected++
        jackpotValue += SCORE_JACKPOT_STEP
        // Every third jackpot of this multiball lights the super jackpot.
        if (jackpotsCollected % 3 == 0) superJackpotLit = true
    }

    private fun endMultiball() {
        multiballActive = false
        // Mode drops to NONE only if it is still MULTIBALL.
        if (mode == Mode.MULTIBALL) mode = Mode.NONE
        jackpotLit = false
        superJackpotLit = false
        multiballsPlayed++
        rampShotsTowardLock = 0
        events.add(PinballEvent.MultiballEnd)
    }

    // ---- drains, saver, ball end ----

    private fun onBallDrained(nowMs: Long) {
        // The number of balls physics still reports when the drain is handled.
        val remaining = physics.balls.size
        // The saver refunds the drain; outside multiball it is used up by doing so.
        if (saverActive(nowMs)) {
            // Outside multiball one refund uses up the saver; during multiball neither stamp is
            // cleared, so each drain inside the window is refunded.
            if (!multiballActive) saverUntilMs = 0L
            // The refunded ball appears at the fixed point and is kicked randomly left or right.
            physics.spawnBall(73f, 232f, if (random.nextBoolean()) 25f else -25f, -270f)
            events.add(PinballEvent.SaverUsed)
            return
        }
        if (multiballActive) {
            // At one or no ball left, multiball ends; play continues if a ball remains.
            if (remaining <= 1) {
                // Last ball of the multiball collapses it back to single play.
                endMultiball()
            }
            if (remaining >= 1) return // ball lost, game continues
        }
        // Outside multiball, a drain ends the ball only when no ball is left.
        if (remaining > 0) return // other balls still in play
        // Last ball gone: count the bonus and move on.
        val bonus = if (tiltedThisBall) {
            0L
        } else {
            (bumperHitsBall * SCORE_BUMPER + majorShotsBall * 1_000L + catchesBall * 25_000L +
                evolutionsBall * 50_000L) * bonusMultiplier
        }
        // Example: 40 bumper hits, 5 major shots, 1 catch and no evolutions at multiplier 3 give
        // (4,000 + 5,000 + 25,000) × 3 = 102,000.
        if (bonus > 0) score += bonus
        // A tilted ball reports multiplier 0 along with its zero bonus.
        events.add(PinballEvent.BonusCounted(bonus, if (tiltedThisBall) 0 else bonusMultiplier))
        events.add(PinballEvent.BallOver(ballNumber))
        // A mode still running fails and pays its consolation after the bonus has been counted.
        if (mode == Mode.CATCH) failCatch(nowMs)
        if (mode == Mode.EVOLUTION) failEvolution(nowMs)
        endMode()
        // update waits BONUS_SHOW_MS before starting the next ball or ending the game.
        phase = Phase.BONUS
        bonusPhaseEndsAtMs = nowMs + BONUS_SHOW_MS
    }

    /**
     * Per-game counters for extra balls; startGame resets all three.
     */
    private var extraBallsAwarded = 0
    private var extraBallScoreAwarded = false
    private var firstCatchBallAwarded = false

    private fun awardExtraBall() {
        // The score ball and the first-catch ball both count toward this cap of two.
        if (extraBallsAwarded >= MAX_EXTRA_BALLS) return
        extraBallsAwarded++
        totalBalls++
        events.add(PinballEvent.ExtraBall)
    }

    private fun endGame() {
        phase = Phase.GAME_OVER
        // Compares against the stored high score; it does not write the new one.
        gameOverNewHighScore = score > dex.highScore()
        events.add(PinballEvent.GameOver(score, gameOverNewHighScore))
    }

    // ---- scoring shell ----

    private fun award(points: Long, x: Float, y: Float, burst: Boolean = true) {
        val multiplied = if (multiballActive) points * 2 else points // multiball doubles all scoring
        score += multiplied
        // Only awards of at least 1,000 after doubling, and with burst set, emit a pop-up event.
        if (burst && multiplied >= 1000) events.add(PinballEvent.ScoreAward(multiplied, x, y))
    }

    companion object {
        const val BALLS_PER_GAME = 3
        const val MAX_EXTRA_BALLS = 2
        /**
         * Checked against the running score every PLAYING frame.
         */
        const val EXTRA_BALL_SCORE = 2_500_000L

        const val SCORE_SLING = 10L
        const val SCORE_BUMPER = 100L
        const val SCORE_BUMPER_SUPER = 300L
        /**
         * Game-wide hit number from which bumpers pay the super value.
         */
        const val BUMPER_SUPER_AT = 75
        /**
         * Every this-many bumper hits of the game pays the self-destruct bonus.
         */
        const val BUMPER_SELFDESTRUCT_EVERY = 25
        const val SCORE_SELFDESTRUCT = 2_500L
        const val SCORE_SPINNER_TICK = 200L
        const val SCORE_TARGET = 2_500L
        const val SCORE_CATCH_SET = 25_000L
        const val SCORE_EVO_LETTER = 1_500L
        const val SCORE_EVO_SET = 10_000L
        const val SCORE_SKILL_SHOT = 25_000L
        const val SCORE_ORBIT = 5_000L
        /**
         * Ramp values by ramp count this ball; later ramps reuse the last value.
         */
        val SCORE_RAMP_STEPS = longArrayOf(7_500L, 10_000L, 15_000L, 25_000L)
        const val SCORE_STRAIT = 25_000L
        const val SCORE_SCOOP_UNLIT = 3_000L
        const val SCORE_DELTA_COMBO = 50_000L
        const val SCORE_CATCH_HIT = 10_000L
        const val SCORE_CATCH_FLEE_PER_HIT = 5_000L
        /**
         * Catch payout by tier: common, uncommon, rare.
         */
        val SCORE_CATCH_TIER = longArrayOf(100_000L, 250_000L, 500_000L)
        const val SCORE_EVOLUTION_SHARD = 25_000L
        const val SCORE_EVOLUTION_DONE = 300_000L
        const val SCORE_JACKPOT_BASE = 250_000L
        const val SCORE_JACKPOT_STEP = 50_000L
        const val SCORE_INLANE = 500L
        const val SCORE_OUTLANE = 1_000L

        const val CATCH_MODE_MS = 45_000L
        const val EVOLUTION_MODE_MS = 60_000L
        const val COMBO_WINDOW_MS = 4_000L
        const val SAVER_LAUNCH_MS = 12_000L
        const val SAVER_MODE_MS = 10_000L
        const val SAVER_MULTIBALL_MS = 8_000L
        const val SCOOP_HOLD_MS = 1_200L
        const val SCOOP_MODE_BUSY_EJECT_MS = 350L
        const val WILD_IFRAMES_MS = 500L
        const val SKILL_SHOT_WINDOW_MS = 6_000L
        const val SPINNER_PASS_GAP_MS = 500L
        /**
         * Ticks needed in one pass to count a spinner major.
         */
        const val SPINNER_RIP_TICKS = 6
        const val BONUS_SHOW_MS = 2_600L
        /**
         * Shiny chance is one in this number.
         */
        const val SHINY_ODDS = 128
        const val SHINY_ODDS_CHARM = 64
        /**
         * Hits needed per catch tier, indexed like SCORE_CATCH_TIER.
         */
        val CATCH_HITS_BY_TIER = intArrayOf(4, 5, 6)

        // Catch pools by tier.
        val COMMON = listOf("ekans", "pikachu", "magikarp", "zigzagoon", "poochyena", "zubat", "rattata", "wurmple", "taillow", "shroomish")
        /**
         * The pools feed catch mode only; evolved forms come from EVOLUTIONS.
         */
        val UNCOMMON = listOf("eevee", "growlithe", "machop", "ralts", "aron", "electrike", "trapinch", "gastly")
        val RARE = listOf("dratini", "larvitar", "bagon", "beldum", "lapras", "snorlax")

        // Next evolution step(s) per species.
        val EVOLUTIONS: Map<String, List<String>> = mapOf(
            "ekans" to listOf("arbok"),
            "pikachu" to listOf("raichu"),
            "magikarp" to listOf("gyarados"),
            "zigzagoon" to listOf("linoone"),
            "poochyena" to listOf("mightyena"),
            "zubat" to listOf("golbat"),
            "golbat" to listOf("crobat"),
            "rattata" to listOf("raticate"),
            "wurmple" to listOf("silcoon", "cascoon"),
            "silcoon" to listOf("beautifly"),
            "cascoon" to listOf("dustox"),
            "taillow" to listOf("swellow"),
            "shroomish" to listOf("breloom"),
            "eevee" to listOf("vaporeon", "jolteon", "flareon"),
            "growlithe" to listOf("arcanine"),
            "machop" to listOf("machoke"),
            "machoke" to listOf("machamp"),
            "ralts" to listOf("kirlia"),
            "kirlia" to listOf("gardevoir"),
            "aron" to listOf("lairon"),
            "lairon" to listOf("aggron"),
            "electrike" to listOf("manectric"),
            "trapinch" to listOf("vibrava"),
            "vibrava" to listOf("flygon"),
            "gastly" to listOf("haunter"),
            "haunter" to listOf("gengar"),
            "dratini" to listOf("dragonair"),
            "dragonair" to listOf("dragonite"),
            "larvitar" to listOf("pupitar"),
            "pupitar" to listOf("tyranitar"),
            "bagon" to listOf("shelgon"),
            "shelgon" to listOf("salamence"),
            "beldum" to listOf("metang"),
            "metang" to listOf("metagross"),
        )

        /** Every species in the dex line-up (catchable species + reachable evolutions). */
        val ALL_SPECIES: List<String> = buildList {
            // Each base is followed by every stage reachable from it. Example: wurmple adds
            // wurmple, then silcoon and cascoon, then beautifly and dustox.
            for (base in COMMON + UNCOMMON + RARE) {
                add(base)
                var frontier: List<String> = EVOLUTIONS[base] ?: emptyList()
                while (frontier.isNotEmpty()) {
                    addAll(frontier)
                    // The next frontier holds the following stages of all current ones, and the
                    // loop ends when no stage has another evolution.
                    frontier = frontier.flatMap { EVOLUTIONS[it] ?: emptyList() }
                }
            }
        }
    }
}
