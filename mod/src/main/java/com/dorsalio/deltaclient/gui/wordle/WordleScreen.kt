package com.dorsalio.deltaclient.gui.wordle

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.games.wordle.GuessRejectReason
import com.dorsalio.deltaclient.games.wordle.LetterVerdict
import com.dorsalio.deltaclient.games.wordle.WordleGuessRow
import com.dorsalio.deltaclient.games.wordle.WordleLogic
import com.dorsalio.deltaclient.gui.uno.UnoCardRenderer
import com.dorsalio.deltaclient.network.wordle.WordleGuessPacket
import com.dorsalio.deltaclient.network.wordle.WordleGuessResultPacket
import com.dorsalio.deltaclient.network.wordle.WordleOpenPacket
import com.dorsalio.deltaclient.network.wordle.WordleStatePacket
import com.dorsalio.deltaclient.util.DevConfig
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_7833
import org.lwjgl.glfw.GLFW

/**
 * The daily Wordle screen. The server holds the puzzle; this screen sends guesses and presents
 * the verdicts. Everything draws in a fixed 340x200 virtual space scaled to the window, with its
 * own animation clock and a scheduler for timed sounds and effects.
 *
 * There is no separate "game over" view: the grid stays, and finishing swaps the keyboard for the
 * end card in place.
 */
class WordleScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Wordle")) {

    // ── State from the server ──
    private var puzzleDay = 0L
    private var wordLength = 5
    private var maxGuesses = 6
    private var guessMinIntervalMs = 750L
    private val rows = ArrayList<WordleGuessRow>()
    private var solved = false
    private var failed = false
    private var answer: String? = null
    private var streak = 0
    private var bestStreak = 0
    private var totalSolved = 0
    private var totalPlayed = 0
    private var firstSolverName: String? = null
    private var youWereFirst = false
    private var secondsUntilNext = 0
    private var stateApplied = false
    private var offline = false
    private var openRequested = false

    // ── My local input + the presentation scheduler ──
    private var animNow = 0L
    private var lastRealMs = -1L
    private val typed = StringBuilder()
    /** Clock time the letter at each typed index was placed at — drives the keystroke pop. */
    private val typedPopAt = ArrayList<Long>()
    /** Guess sent, verdict not yet back. Input holds until the reply or PENDING_TIMEOUT_MS. */
    private var pendingSince = 0L
    /** animNow of the last row to reach the board; Enter stays locked for guessMinIntervalMs. */
    private var lastAcceptedAt = -10_000L
    /** The row whose tiles are mid-flip, and when the flip started. */
    private var flipRow = -1
    private var flipStartAt = 0L
    /** Keyboard verdicts presented so far — applied as each row's flip ends, never early. */
    private val keyVerdicts = HashMap<Char, LetterVerdict>()
    /** When the winning row finishes landing: the bounce and confetti start. */
    private var solveAt = 0L
    /** When the end card actually takes the screen (after the reactions have had the stage). */
    private var endShownAt = 0L
    private var shakeAt = -10_000L
    private var toastText: String? = null
    private var toastAt = -10_000L
    /** Client clock at the last state packet — drives the countdown between syncs. */
    private var stateAtMs = 0L
    private var lastRolloverRequestAt = -10_000L

    // ── Layout ──
    private var tableScale: Float = 2.0f
    private var tableOx: Int = 0
    private var tableOy: Int = 0
    private var tileSize: Float = 18.0f
    private var gridX: Float = 0f
    private var gridY: Float = 0f
    private var keys: List<Key> = emptyList()

    private val modelQueue = UnoCardRenderer.ModelQueue()
    private val particles = ArrayList<Particle>()
    private val juiceRandom = Random(4177L)
    private val lastPlayedAt = HashMap<String, Long>()
    /** Actions the scheduler owes us: (dueAt, action). */
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()
    private lateinit var closeButton: class_4185

    /** Colours, the 340x200 layout and the animation timings. */
    companion object {
        private const val LABEL = 0x9AA4B0
        private const val VALUE = 0xFFFFFF
        private const val GOLD = 0xFFD64A
        private const val RED = 0xE5533C
        private val DIM_BG = 0xB0060809.toInt()
        private val PANEL_BG = 0xF5101418.toInt()

        // Tile + key colours — green/yellow/grey exactly as Wordle players expect them.
        private val CORRECT = 0xFF6AAA64.toInt()  // #6AAA64
        private val PRESENT = 0xFFC9B458.toInt()  // #C9B458
        private val ABSENT = 0xFF3A3A3C.toInt()   // #3A3A3C
        private val KEY_IDLE = 0xFF818384.toInt() // unguessed key
        private val KEY_DIM = 0xFF565758.toInt()  // Enter while not yet submittable
        private const val EMPTY_BORDER = 0x55565758
        private val TYPED_BORDER = 0x99878A8C.toInt()

        // The whole composition is laid out for 340x200 px; the screen scales it.
        private const val TABLE_W = 340f
        private const val TABLE_H = 200f
        private const val TITLE_H = 12f
        private const val GAP = 2f
        private const val KEY_W = 15f
        private const val KEY_H = 13f
        private const val WIDE_KEY_W = 24f

        private val KEY_ROWS = listOf("QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM")
        // Three key rows with the gaps between them.
        private const val KEYBOARD_H = 3f * KEY_H + 2f * GAP
        private const val KEYBOARD_BOTTOM_MARGIN = 4f

        // Animation durations, ms, on the screen's own clock.
        private const val FLIP_HALF_MS = 130L         // one half of the per-tile flip
        private const val FLIP_STAGGER_MS = 150L      // tile-to-tile cascade delay
        private const val TYPE_POP_MS = 120L          // keystroke pop
        private const val SHAKE_MS = 260L             // rejected-row wobble
        private const val TOAST_LIFE_MS = 1_600L
        private const val PENDING_TIMEOUT_MS = 4_000L // a lost packet must not freeze input
        private const val BOUNCE_STEP_MS = 60L
        private const val BOUNCE_MS = 480L
    }

    private class Key(
        val label: String, val char: Char?, val x: Float, val y: Float,
        val w: Float, val h: Float, val enter: Boolean = false, val delete: Boolean = false,
    )

    private val finished get() = solved || failed

    override fun method_25426() {
        // Snaps the scale down to a quarter step, then clamps it. A 854x480 window gives
        // min(846/340, 472/200) = 2.36, and floor(9.44)/4 = 2.25.
        tableScale = (floor(min((field_22789 - 8) / TABLE_W, (field_22790 - 8) / TABLE_H) * 4f) / 4f)
            .coerceIn(0.75f, 3.0f)
        // The table is centred with the scaled size cut to whole pixels. Every virtual-to-screen
        // mapping (gx, gy, mouseToVirtual) depends on these offsets.
        tableOx = (field_22789 - (TABLE_W * tableScale).toInt()) / 2
        tableOy = (field_22790 - (TABLE_H * tableScale).toInt()) / 2
        computeLayout()
        // Attached on each init, and detached only in method_25432, so packets reach the screen
        // that is currently up.
        WordleClient.attach(this)
        // A state that arrived before this screen opened renders at once instead of asking again.
        if (!stateApplied) WordleClient.lastState?.takeIf { it.active }?.let { applyState(it) }
        closeButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Close")) { method_25419() }
                .method_46434((field_22789 - 96) / 2, field_22790 / 2 + 18, 96, 20).method_46431(),
        )
        // Cold open: ask for the puzzle the first time the screen exists.
        if (!stateApplied && !openRequested) {
            if (ClientPlayNetworking.canSend(WordleOpenPacket.ID)) {
                openRequested = true
                ClientPlayNetworking.send(WordleOpenPacket())
            } else {
                offline = true
            }
        }
        refreshButtons()
    }

    private fun computeLayout() {
        // The keyboard sits at a fixed spot above the table bottom; the grid's tiles shrink to fit
        // the band between the title and the keyboard.
        val gridTop = TITLE_H + GAP
        // With the constants, the keyboard top is 200 - (3*13 + 2*2) - 4 = 153, so the grid band
        // is 153 - 12 - 4 = 137.
        val keyboardTop = TABLE_H - KEYBOARD_H - KEYBOARD_BOTTOM_MARGIN
        val gridAreaH = keyboardTop - TITLE_H - KEYBOARD_BOTTOM_MARGIN
        val maxTile = 18f
        // With 6 guesses, 137/6 - 2 = 20.8 is capped at 18. With 8 guesses the tile shrinks to
        // 137/8 - 2 ≈ 15.1.
        tileSize = min(maxTile, gridAreaH / maxGuesses - GAP)
        val gridW = wordLength * (tileSize + GAP) - GAP
        val gridH = maxGuesses * (tileSize + GAP) - GAP
        gridX = (TABLE_W - gridW) / 2f
        gridY = gridTop + (gridAreaH - gridH) / 2f

        val built = ArrayList<Key>()
        val row0X = (TABLE_W - (KEY_ROWS[0].length * (KEY_W + GAP) - GAP)) / 2f
        KEY_ROWS.forEachIndexed { r, letters ->
            val y = keyboardTop + r * (KEY_H + GAP)
            // Stagger rows 2/3 so they read like a physical keyboard, not a spreadsheet.
            var x = when (r) {
                1 -> row0X + (KEY_W + GAP) / 2f
                // The bottom row is centred with the two wide keys counted in, because Enter and
                // Delete sit on either end of it.
                2 -> (TABLE_W - (letters.length * (KEY_W + GAP) - GAP + 2f * (WIDE_KEY_W + GAP))) / 2f
                else -> row0X
            }
            if (r == 2) {
                built += Key("\u1d07\u0274\u1d1b\u1d07\u0280", null, x, y, WIDE_KEY_W, KEY_H, enter = true)
                x += WIDE_KEY_W + GAP
            }
            for (c in letters) {
                built += Key(c.toString(), c, x, y, KEY_W, KEY_H)
                x += KEY_W + GAP
            }
            if (r == 2) {
                built += Key("\u1d05\u1d07\u029f", null, x, y, WIDE_KEY_W, KEY_H, delete = true)
            }
        }
        keys = built
    }

    private fun refreshButtons() {
        if (!::closeButton.isInitialized) return
        val b = closeButton
        // The Close button is shown and clickable only while offline. Otherwise the screen closes
        // through Esc or the inventory key.
        b.field_22764 = offline
        b.field_22763 = offline
    }

    override fun method_25419() {
        field_22787?.method_1507(parent)
    }

    override fun method_25432() {
        WordleClient.detach(this)
        super.method_25432()
    }

    // ── Inbound packets ──────────────────────────────────────────────────────

    /** Full snapshot of today's puzzle. */
    internal fun applyState(packet: WordleStatePacket) {
        puzzleDay = packet.puzzleDay
        wordLength = packet.wordLength
        maxGuesses = packet.maxGuesses
        guessMinIntervalMs = packet.guessMinIntervalMs
        rows.clear()
        rows.addAll(packet.rows)
        solved = packet.solved
        failed = packet.failed
        answer = packet.answer
        streak = packet.streak
        bestStreak = packet.bestStreak
        totalSolved = packet.totalSolved
        totalPlayed = packet.totalPlayed
        firstSolverName = packet.firstSolverName
        youWereFirst = packet.youWereFirst
        secondsUntilNext = packet.secondsUntilNext
        // Rebuild the keyboard verdicts from the rows — every row here is already presented.
        keyVerdicts.clear()
        // Rebuilds the keyboard from every committed row, since a snapshot has no flip to wait
        // for.
        rows.forEach { r -> r.verdicts.forEachIndexed { i, v -> upgradeKey(r.word[i], v) } }
        // A fresh snapshot supersedes anything typed or in flight.
        typed.setLength(0)
        typedPopAt.clear()
        pendingSince = 0L
        lastAcceptedAt = -10_000L
        flipRow = -1
        // A snapshot of a finished puzzle shows the end card at once, without replaying the
        // reactions.
        solveAt = 0L
        // Zero means "no end card yet", and animNow may still be 0. The max keeps a finished
        // snapshot nonzero and already in the past, so the card shows at once with its pop done.
        endShownAt = if (finished) max(1L, animNow - 10_000L) else 0L
        particles.clear()
        // Queued sounds and confetti belong to the superseded board and must not fire over the new
        // one.
        pendingSounds.clear()
        // The countdown is measured from this moment, because secondsUntilNext was true as of the
        // packet.
        stateAtMs = animNow
        lastRolloverRequestAt = -10_000L
        stateApplied = true
        offline = false
        computeLayout()
        refreshButtons()
    }

    /** Verdict for your last guess (or its rejection). */
    internal fun onGuessResult(packet: WordleGuessResultPacket) {
        // Any reply clears the in-flight state, including a rejection, so input unlocks right
        // away.
        pendingSince = 0L
        if (!packet.accepted) {
            // A stale-day rejection does not shake the row. The word is dropped, and the new board
            // is requested right away.
            if (packet.reject == GuessRejectReason.STALE_DAY) {
                // The clock beat us to a rollover. Just drop the stale word and let the new
                // puzzle's snapshot take the board.
                typed.setLength(0)
                typedPopAt.clear()
                toast("\u1d00 \u0274\u1d07\u1d21 \u1d05\u1d00\u028f \u0299\u1d07\u0262\u1d00\u0274!")
                playSound(class_3417.field_14725.comp_349(), 1.2f)
                if (ClientPlayNetworking.canSend(WordleOpenPacket.ID)) {
                    lastRolloverRequestAt = animNow
                    ClientPlayNetworking.send(WordleOpenPacket())
                }
            } else {
                rejectRow(reasonText(packet.reject))
            }
            return
        }
        // An accepted reply without a row changes nothing beyond unlocking input.
        val row = packet.row ?: return
        typed.setLength(0)
        typedPopAt.clear()
        rows.add(row)
        // Starting a flip also locks Enter (flipRow >= 0) until advancePresentation retires it.
        flipRow = rows.lastIndex
        flipStartAt = animNow
        lastAcceptedAt = animNow
        // The played count goes up only on the first row of the day, so later guesses do not count
        // again.
        if (rows.size == 1) totalPlayed++
        solved = packet.solved
        failed = packet.failed
        packet.answer?.let { answer = it }
        streak = packet.streak
        if (packet.solved) {
            bestStreak = max(bestStreak, packet.streak)
            totalSolved++
            youWereFirst = packet.youWereFirst
        }
        packet.firstSolverName?.let { firstSolverName = it }
        // The flip's rhythm: each tile ticks as it turns, rising in pitch left to right. Keyboard
        // verdicts land once the flip finishes (see advancePresentation), not here.
        for (i in 0 until row.word.length) {
            // Each tick lands at the midpoint of its tile's flip. Tile 2 ticks at 2*150 + 130 =
            // 430 ms.
            queue(animNow + i * FLIP_STAGGER_MS + FLIP_HALF_MS) {
                // The pitch cycles through four steps (1.30, 1.36, 1.42, 1.48), and the "flip" cap
                // drops any tick within 40 ms of the previous one.
                playCapped("flip", 40, class_3417.field_14962, 1.3f + 0.06f * (i % 4))
            }
        }
    }

    /** The server shut the board; step back out to the page that opened us. */
    internal fun serverClosed() {
        method_25419()
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val now = class_156.method_658()
        if (lastRealMs < 0) lastRealMs = now
        // Clamped to 100 ms a frame, so a stall or a hidden window does not skip animations or
        // throw confetti across the screen. The screen's clock lags real time after any stall.
        val dtMs = (now - lastRealMs).coerceIn(0L, 100L)
        lastRealMs = now
        animNow += dtMs

        // Run the scheduled actions that are due.
        if (pendingSounds.isNotEmpty()) {
            val due = ArrayList<() -> Unit>()
            val it = pendingSounds.iterator()
            while (it.hasNext()) {
                val (at, play) = it.next()
                if (at <= animNow) {
                    due += play
                    it.remove()
                }
            }
            due.forEach { it() }
        }
        // Runs before drawing, so a flip that ends this frame is drawn already revealed, with its
        // keyboard colours.
        advancePresentation(animNow)

        guiGraphics.method_25294(0, 0, field_22789, field_22790, DIM_BG)

        if (offline) {
            renderOffline(guiGraphics)
            renderHud(guiGraphics)
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            return
        }

        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416(tableOx.toFloat(), tableOy.toFloat(), 0f)
        pose.method_22905(tableScale, tableScale, 1f)

        UnoCardRenderer.fillRoundedRect(guiGraphics, -3f, -3f, TABLE_W + 3f, TABLE_H + 3f, 6f, withAlpha(0x000000, 0.35f))
        UnoCardRenderer.fillRoundedRect(guiGraphics, 0f, 0f, TABLE_W, TABLE_H, 5f, PANEL_BG)
        renderTitle(guiGraphics)
        if (!stateApplied) {
            renderLoading(guiGraphics)
        } else {
            renderGrid(guiGraphics)
            // The end card takes the keyboard's place once the last row has landed. Both are
            // anchored to the table bottom, so the swap never shifts the grid.
            if (finished && endShownAt > 0L && animNow >= endShownAt) renderEndCard(guiGraphics)
            else renderKeyboard(guiGraphics, mouseX, mouseY)
            renderToast(guiGraphics)
            renderParticles(guiGraphics, dtMs / 1000f)
        }
        UnoCardRenderer.flushBatch(guiGraphics)
        pose.method_22909()

        modelQueue.renderAll(guiGraphics, partialTick)
        renderHud(guiGraphics)
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    private fun advancePresentation(now: Long) {
        // The flip finished its second half: the verdicts join the keyboard, and the win (or the
        // loss) reacts to being seen. This is the single place rows are "presented".
        if (flipRow >= 0 && now >= flipEndsAt()) {
            val row = rows[flipRow]
            flipRow = -1
            row.verdicts.forEachIndexed { i, v -> upgradeKey(row.word[i], v) }
            // The win or loss reacts only here, after the final row is visible, never when the
            // packet arrives.
            if (solved) onSolveRevealed(now)
            else if (failed) onFailRevealed(now)
        }
        // A guess the server never answered must not freeze the board forever.
        if (pendingSince > 0L && now - pendingSince > PENDING_TIMEOUT_MS) {
            pendingSince = 0L
        }
        // The countdown ran out: ask for the new puzzle, at most once every 5s.
        if (stateApplied && remainingSeconds() == 0 && now - lastRolloverRequestAt >= 5_000L &&
            ClientPlayNetworking.canSend(WordleOpenPacket.ID)
        ) {
            lastRolloverRequestAt = now
            ClientPlayNetworking.send(WordleOpenPacket())
        }
    }

    private fun flipEndsAt(): Long =
        flipStartAt + (wordLength - 1) * FLIP_STAGGER_MS + FLIP_HALF_MS * 2

    /** The winning row has landed: confetti opens the show, then the keyboard gives way to the
     *  end card. */
    private fun onSolveRevealed(now: Long) {
        solveAt = now
        // The keyboard stays for 700 ms while the confetti and bounce play, then the end card
        // replaces it.
        endShownAt = now + 700L
        spawnConfetti(70)
        queue(now + 350L) { spawnConfetti(30) }
        // The reward stinger, plus a note climb.
        playSound(class_3417.field_14709, 1.0f)
        // Semitones 0, 4, 7, 12 give pitches 1.0, ≈1.26, ≈1.50 and 2.0, 70 ms apart.
        queueNotes(now + 150L, intArrayOf(0, 4, 7, 12)) { pitch -> playSound(class_3417.field_14793.comp_349(), pitch) }
        if (youWereFirst) {
            // First solver of the day: a chime, a second confetti wave, and a higher climb.
            playSound(class_3417.field_26980, 1.4f)
            queue(now + 500L) { spawnConfetti(40) }
            queueNotes(now + 450L, intArrayOf(12, 16, 19, 24)) { pitch -> playSound(class_3417.field_14793.comp_349(), pitch) }
        }
    }

    /** The last row landed without a solve: a low sting, then the answer's cry if it has a model. */
    private fun onFailRevealed(now: Long) {
        endShownAt = now + 450L
        playSound(class_3417.field_14624.comp_349(), 0.55f)
        queue(now + 250L) { playSound(class_3417.field_15008, 0.9f) }
        // The cry plays only when the lowercased answer resolves to a model; otherwise nothing
        // happens.
        queue(now + 500L) {
            answer?.lowercase()?.let { name ->
                if (modelQueue.resolvable(name)) modelQueue.cry(name, false)
            }
        }
    }

    private fun renderTitle(guiGraphics: class_332) {
        drawScaledCentered(guiGraphics, field_22793, 170f, 2.5f, class_2561.method_43470("\u1d21\u1d0f\u0280\u1d05\u029f\u1d07"), VALUE, 1.1f)
        if (!stateApplied) return
        drawScaled(guiGraphics, field_22793, 4f, 4f, class_2561.method_43470("$wordLength \u029f\u1d07\u1d1b\u1d1b\u1d07\u0280\u0455"), LABEL, 0.6f)
        val streakText = class_2561.method_43470("\u0455\u1d1b\u0280\u1d07\u1d00\u1d0b $streak")
        val sw = field_22793.method_27525(streakText) * 0.6f
        drawScaled(
            guiGraphics, field_22793, TABLE_W - 4f - sw, 4f, streakText,
            if (streak > 0) GOLD else LABEL, 0.6f,
        )
    }

    private fun renderLoading(guiGraphics: class_332) {
        // Faint empty skeleton + a gentle pulse, so the card never looks broken before the reply.
        for (r in 0 until maxGuesses) for (c in 0 until wordLength) {
            val x = tileX(c)
            val y = tileY(r)
            // The wave runs diagonally: the phase drops 0.55 per row+column step, and the alpha
            // swings between 0.10 and 0.17.
            val pulse = 0.10f + 0.07f * (0.5f + 0.5f * sin(animNow / 260.0 - (r + c) * 0.55)).toFloat()
            UnoCardRenderer.fillRoundedRect(guiGraphics, x, y, x + tileSize, y + tileSize, 1.5f, withAlpha(0xFFFFFF, pulse))
        }
        // Cycles one to three dots, each lasting 350 ms.
        val dots = ".".repeat(((animNow / 350) % 3 + 1).toInt())
        drawScaledCentered(
            guiGraphics, field_22793, TABLE_W / 2f, 160f,
            class_2561.method_43470("\u029f\u1d0f\u1d00\u1d05\u026a\u0274\u0262 \u1d1b\u1d0f\u1d05\u1d00\u028f'\u0455 \u1d18\u1d1c\u1d22\u1d22\u029f\u1d07$dots"), LABEL, 0.7f,
        )
    }

    private fun renderOffline(guiGraphics: class_332) {
        val cx = field_22789 / 2
        val cy = field_22790 / 2
        val w = 180
        val h = 92
        UnoCardRenderer.fillRoundedRect(guiGraphics, (cx - w / 2).toFloat(), (cy - h / 2).toFloat(), (cx + w / 2).toFloat(), (cy + h / 2).toFloat(), 5f, PANEL_BG)
        drawScaledCenteredScreen(guiGraphics, field_22793, cx, cy - 34, class_2561.method_43470("\u1d21\u1d0f\u0280\u1d05\u029f\u1d07"), 1.6f)
        guiGraphics.method_27534(field_22793, class_2561.method_43470("Requires the Delta server").method_54663(LABEL), cx, cy - 8, VALUE)
    }

    // ── The grid ──

    private fun tileX(c: Int): Float = gridX + c * (tileSize + GAP)

    private fun tileY(r: Int): Float = gridY + r * (tileSize + GAP)

    private fun renderGrid(guiGraphics: class_332) {
        for (r in 0 until maxGuesses) {
            val committed = r < rows.size
            val activeRow = !finished && r == rows.size
            // Invalid-guess wobble rides the active row, fading out across SHAKE_MS.
            var shakeX = 0f
            var tint = 0f
            // Only the active row shakes. shakeAt starts 10 s in the past so nothing shakes on
            // open.
            if (activeRow && animNow - shakeAt < SHAKE_MS) {
                val t = (animNow - shakeAt).toFloat()
                // Amplitude 3.5 decays linearly to 0 at SHAKE_MS, and the red tint fades from 0.30
                // the same way.
                shakeX = sin(t / 16f) * 3.5f * (1f - t / SHAKE_MS)
                tint = 0.30f * (1f - t / SHAKE_MS)
            }
            for (c in 0 until wordLength) {
                val x = tileX(c) + shakeX
                val y = tileY(r)
                when {
                    // The flipping row is checked before the plain committed case, or it would
                    // show its colours before the flip.
                    committed && r == flipRow -> drawFlipTile(guiGraphics, x, y, r, c)
                    committed -> drawRevealedTile(guiGraphics, x, y, r, c)
                    activeRow -> drawInputTile(guiGraphics, x, y, c, tint)
                    else -> strokeTile(guiGraphics, x, y, EMPTY_BORDER)
                }
            }
        }
    }

    /** A tile that has finished its flip: solid verdict colour, plus the win bounce when it is
     *  in the winning row. */
    private fun drawRevealedTile(guiGraphics: class_332, x: Float, y: Float, r: Int, c: Int) {
        val row = rows[r]
        var dy = 0f
        // The bounce applies only to the last row of a solved board after the reveal. A solved
        // snapshot has solveAt 0, so it never bounces.
        if (solved && r == rows.lastIndex && solveAt > 0L) {
            // Each tile hops on its own count — the column-by-column celebration.
            val t = animNow - solveAt - c * BOUNCE_STEP_MS
            // Column c starts 60 ms after column c-1. Each hop is a half sine 480 ms long, peaking
            // 5 units up.
            if (t in 0 until BOUNCE_MS) {
                dy = -(sin(PI * t / BOUNCE_MS) * 5.0).toFloat()
            }
        }
        UnoCardRenderer.fillRoundedRect(guiGraphics, x, y + dy, x + tileSize, y + dy + tileSize, 1.5f, verdictColor(row.verdicts[c]))
        drawTileLetter(guiGraphics, x, y + dy, row.word[c], scale = 1f)
    }

    /**
     * The classic tile flip: squash to a hairline scaled from the tile's centre line, swap at the
     * midpoint, spring back out flat in the verdict's colour.
     */
    private fun drawFlipTile(guiGraphics: class_332, x: Float, y: Float, r: Int, c: Int) {
        val row = rows[r]
        // Tiles later in the row wait c*150 ms, showing their typed face until their turn.
        val t = animNow - flipStartAt - c * FLIP_STAGGER_MS
        if (t < 0L) {
            drawPreRevealTile(guiGraphics, x, y, row.word[c])
            return
        }
        if (t >= FLIP_HALF_MS * 2) {
            drawRevealedTile(guiGraphics, x, y, r, c)
            return
        }
        val firstHalf = t < FLIP_HALF_MS
        // Scale runs 1 → 0 over the first half, then 0 → 1 with the verdict face. The clamp below
        // keeps a hairline rather than a zero-height scale.
        val squash = if (firstHalf) 1f - t / FLIP_HALF_MS.toFloat() else (t - FLIP_HALF_MS) / FLIP_HALF_MS.toFloat()
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        // Translate, scale, translate back, so the squash happens about the tile's horizontal
        // centre line and not its top edge.
        pose.method_46416(x + tileSize / 2f, y + tileSize / 2f, 0f)
        pose.method_22905(1f, squash.coerceAtLeast(0.04f), 1f)
        pose.method_46416(-(x + tileSize / 2f), -(y + tileSize / 2f), 0f)
        if (firstHalf) {
            drawPreRevealTile(guiGraphics, x, y, row.word[c])
        } else {
            UnoCardRenderer.fillRoundedRect(guiGraphics, x, y, x + tileSize, y + tileSize, 1.5f, verdictColor(row.verdicts[c]))
            drawTileLetter(guiGraphics, x, y, row.word[c], scale = 1f)
        }
        pose.method_22909()
    }

    /** A typed-but-unevaluated tile: dark fill, grey frame, the letter. */
    private fun drawPreRevealTile(guiGraphics: class_332, x: Float, y: Float, letter: Char) {
        UnoCardRenderer.fillRoundedRect(guiGraphics, x, y, x + tileSize, y + tileSize, 1.5f, withAlpha(0x000000, 0.25f))
        strokeTile(guiGraphics, x, y, TYPED_BORDER)
        drawTileLetter(guiGraphics, x, y, letter, scale = 1f)
    }

    private fun drawInputTile(guiGraphics: class_332, x: Float, y: Float, c: Int, tint: Float) {
        val hasLetter = c < typed.length
        UnoCardRenderer.fillRoundedRect(guiGraphics, x, y, x + tileSize, y + tileSize, 1.5f, withAlpha(0x000000, 0.25f))
        var border = if (hasLetter) TYPED_BORDER else EMPTY_BORDER
        // While a guess is in flight, the pulse replaces the normal border on every input tile.
        if (pendingSince > 0L) {
            // The guess is out and the verdict has not come back — a calm pulse, not a spinner.
            val p = 0.35f + 0.25f * (0.5f + 0.5f * sin((animNow / 160.0) + c * 0.8)).toFloat()
            border = withAlpha(0x8A8A8C, p)
        }
        strokeTile(guiGraphics, x, y, border)
        if (tint > 0f) UnoCardRenderer.fillRoundedRect(guiGraphics, x, y, x + tileSize, y + tileSize, 1.5f, withAlpha(RED, tint))
        if (hasLetter) {
            // typedPopAt runs parallel to typed. If an index is missing, the time falls back to 0,
            // which draws the letter at full size.
            val popAt = if (c in typedPopAt.indices) typedPopAt[c] else 0L
            val age = ((animNow - popAt) / TYPE_POP_MS.toFloat()).coerceIn(0f, 1f)
            // The letter grows from 0.75 to 1.0 with easeOutBack, so it briefly overshoots past
            // full size.
            val grow = 0.75f + 0.25f * easeOutBack(age)
            drawTileLetter(guiGraphics, x, y, typed[c], scale = grow)
        }
    }

    private fun strokeTile(guiGraphics: class_332, x: Float, y: Float, argb: Int) {
        val t = 0.8f // hairline frame
        UnoCardRenderer.fillGradientQuad(guiGraphics, x, y, x + tileSize, y + t, argb, argb)
        UnoCardRenderer.fillGradientQuad(guiGraphics, x, y + tileSize - t, x + tileSize, y + tileSize, argb, argb)
        UnoCardRenderer.fillGradientQuad(guiGraphics, x, y + t, x + t, y + tileSize - t, argb, argb)
        UnoCardRenderer.fillGradientQuad(guiGraphics, x + tileSize - t, y + t, x + tileSize, y + tileSize - t, argb, argb)
    }

    private fun drawTileLetter(guiGraphics: class_332, x: Float, y: Float, letter: Char, scale: Float) {
        // The glyph size follows the tile (tileSize/15 at full size), centred in it.
        val base = tileSize / 15f
        val s = base * scale
        val cx = x + tileSize / 2f
        // Nine is the font line height, scaled so the glyph is vertically centred.
        val cy = y + (tileSize - 9f * s) / 2f
        drawScaledCentered(guiGraphics, field_22793, cx, cy, class_2561.method_43470(letter.toString()), VALUE, s)
    }

    private fun verdictColor(verdict: LetterVerdict): Int = when (verdict) {
        LetterVerdict.CORRECT -> CORRECT
        LetterVerdict.PRESENT -> PRESENT
        LetterVerdict.ABSENT -> ABSENT
    }

    private fun upgradeKey(letter: Char, verdict: LetterVerdict) {
        val old = keyVerdicts[letter]
        // A key only ever moves up, and never loses a stronger verdict to a weaker one. The rank
        // is LetterVerdict's declaration order: a higher ordinal wins.
        if (old == null || verdict.ordinal > old.ordinal) keyVerdicts[letter] = verdict
    }

    // ── The on-screen keyboard ──

    private fun renderKeyboard(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        val (vmx, vmy) = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())
        for (k in keys) {
            val fill = when {
                // Enter turns green only when enterArmed(), matching the conditions trySubmitGuess
                // checks.
                k.enter -> if (enterArmed()) CORRECT else KEY_DIM
                k.delete -> KEY_IDLE
                else -> k.char?.let { keyVerdicts[it] }?.let(::verdictColor) ?: KEY_IDLE
            }
            UnoCardRenderer.fillRoundedRect(guiGraphics, k.x, k.y, k.x + k.w, k.y + k.h, 1.5f, fill)
            // The hover test uses virtual coordinates, with the same half-open bounds as the click
            // hit test.
            if (vmx >= k.x && vmx < k.x + k.w && vmy >= k.y && vmy < k.y + k.h) {
                UnoCardRenderer.fillRoundedRect(guiGraphics, k.x, k.y, k.x + k.w, k.y + k.h, 1.5f, 0x28FFFFFF)
            }
            val s = if (k.char != null) 0.75f else 0.5f
            val cx = k.x + k.w / 2f
            val cy = k.y + (k.h - 9f * s) / 2f
            drawScaledCentered(guiGraphics, field_22793, cx, cy, class_2561.method_43470(k.label), VALUE, s)
        }
    }

    // ── The end card (replaces the keyboard once the round is decided) ──

    private fun renderEndCard(guiGraphics: class_332) {
        // The end card rises 10 units into place over 380 ms.
        val pop = easeOutBack(((animNow - endShownAt) / 380f).coerceIn(0f, 1f))
        val cardW = 224f
        val cardH = 49f
        val cx = TABLE_W / 2f
        // Anchored to the same bottom margin as the keyboard, so the swap leaves the grid still.
        val top = (TABLE_H - KEYBOARD_BOTTOM_MARGIN) - cardH + (1f - pop) * 10f
        UnoCardRenderer.fillRoundedRect(guiGraphics, cx - cardW / 2f, top, cx + cardW / 2f, top + cardH, 4f, PANEL_BG)
        val accent = withAlpha(if (solved) (if (youWereFirst) GOLD else 0x6AAA64) else RED, 0.85f)
        UnoCardRenderer.fillGradientQuad(guiGraphics, cx - cardW / 2f + 4f, top, cx + cardW / 2f - 4f, top + 1f, accent, accent)

        // After a loss, the answer's 3D model stands on the left of the card.
        var textX = cx
        if (failed) {
            val name = answer?.lowercase()
            if (name != null && modelQueue.resolvable(name)) {
                // The model is queued each frame while the card shows; the request is in screen
                // space, converted through gx/gy.
                requestAnswerModel(name, cx - cardW / 2f + 26f, top + cardH / 2f + 2f)
                textX = cx + 18f
            }
        }
        var y = top + 4f
        if (solved) {
            if (youWereFirst) {
                drawScaledCentered(guiGraphics, field_22793, textX, y, class_2561.method_43470("\ua730\u026a\u0280\ua731\u1d1b \ua731\u1d0f\u029f\u1d20\u1d07 \u1d0f\ua730 \u1d1b\u029c\u1d07 \u1d05\u1d00\u028f!"), GOLD, 0.9f)
                y += 9f
                drawScaledCentered(guiGraphics, field_22793, textX, y, class_2561.method_43470("\u0455\u1d0f\u029f\u1d20\u1d07\u1d05 \u026a\u0274 ${rows.size}!"), GOLD, 0.6f)
                y += 7f
            } else {
                drawScaledCentered(guiGraphics, field_22793, textX, y, class_2561.method_43470("\u0455\u1d0f\u029f\u1d20\u1d07\u1d05 \u026a\u0274 ${rows.size}!"), GOLD, 0.9f)
                y += 10f
            }
        } else {
            drawScaledCentered(guiGraphics, field_22793, textX, y, class_2561.method_43470("\u1d1b\u029c\u1d07 \u1d00\u0274\u0455\u1d21\u1d07\u0280 \u1d21\u1d00\u0455"), LABEL, 0.55f)
            y += 6f
            // The answer is lowercased, then its first letter capitalised. "?" shows when no
            // answer has arrived.
            val name = answer?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "?"
            drawScaledCentered(guiGraphics, field_22793, textX, y, class_2561.method_43470(name), VALUE, 0.95f)
            y += 10f
            drawScaledCentered(guiGraphics, field_22793, textX, y, class_2561.method_43470("\u1d04\u1d0f\u1d0d\u1d07 \u0299\u1d00\u1d04\u1d0b \u1d1b\u1d0f\u1d0d\u1d0f\u0280\u0280\u1d0f\u1d21"), LABEL, 0.55f)
            y += 6.5f
        }
        // Between puzzles: the countdown, the record, and who cracked it first.
        drawScaledCentered(
            guiGraphics, field_22793, textX, y,
            class_2561.method_43470("\u0274\u1d07x\u1d1b \u1d18\u1d1c\u1d22\u1d22\u029f\u1d07 \u026a\u0274 ${formatCountdown(remainingSeconds())}"), VALUE, 0.6f,
        )
        y += 7f
        drawScaledCentered(
            guiGraphics, field_22793, textX, y,
            class_2561.method_43470("\u0455\u1d1b\u0280\u1d07\u1d00\u1d0b $streak \u00b7 \u0299\u1d07\u0455\u1d1b $bestStreak \u00b7 \u0455\u1d0f\u029f\u1d20\u1d07\u1d05 $totalSolved/$totalPlayed"), LABEL, 0.55f,
        )
        y += 6.5f
        val firstBy = firstSolverName
        // The first-solver line is skipped when it would name this player.
        if (firstBy != null && !youWereFirst) {
            drawScaledCentered(guiGraphics, field_22793, textX, y, class_2561.method_43470("\ua730\u026a\u0280\u0455\u1d1b \u0455\u1d0f\u029f\u1d20\u1d07 \u1d1b\u1d0f\u1d05\u1d00\u028f: $firstBy"), LABEL, 0.5f)
        }
    }

    private fun requestAnswerModel(species: String, vcx: Float, vcy: Float) {
        val sx = gx(vcx)
        val sy = gy(vcy)
        // The model scale follows tableScale, so it keeps its size relative to the card at any
        // window size.
        val scaleF = 20f * tableScale
        modelQueue.request(
            UnoCardRenderer.ModelQueue.Req(
                species, sx, sy + scaleF * DevConfig.modelAnchor, scaleF, 0f,
                intArrayOf(
                    (sx - scaleF * 0.8f).toInt(), (sy - scaleF * 0.8f).toInt(),
                    (sx + scaleF * 0.8f).toInt(), (sy + scaleF * 0.7f).toInt(),
                ),
                0,
            ),
        )
    }

    // ── HUD ──

    private fun renderToast(guiGraphics: class_332) {
        val text = toastText ?: return
        val age = animNow - toastAt
        if (age >= TOAST_LIFE_MS) return
        val pop = (age / 140f).coerceIn(0f, 1f)
        // The toast pops in over 140 ms and fades over its last 300 ms. It is fully gone at 1600
        // ms.
        val fade = (1f - ((age - TOAST_LIFE_MS + 300f) / 300f)).coerceIn(0f, 1f)
        val comp = class_2561.method_43470(text)
        val s = (0.7f * (0.85f + 0.15f * easeOutBack(pop)))
        val w = field_22793.method_27525(comp) * s
        val cx = TABLE_W / 2f
        val y = 15f
        UnoCardRenderer.fillRoundedRect(guiGraphics, cx - w / 2f - 4f, y - 2.5f, cx + w / 2f + 4f, y + 8.5f, 3f, withAlpha(0xF4F1E8, 0.92f * fade))
        drawScaledCentered(guiGraphics, field_22793, cx, y, comp, withAlpha(0x101418, fade), s)
    }

    private fun renderHud(guiGraphics: class_332) {
        val hint = when {
            offline || !stateApplied -> "\u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
            finished -> "\u1d04\u1d0f\u1d0d\u1d07 \u0299\u1d00\u1d04\u1d0b \u1d1b\u1d0f\u1d0d\u1d0f\u0280\u0280\u1d0f\u1d21 \u00b7 \u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
            else -> "\u1d1b\u028f\u1d18\u1d07 \u1d00 \u1d18\u1d0f\u1d0b\u1d07\u1d0d\u1d0f\u0274 \u0274\u1d00\u1d0d\u1d07 \u00b7 \u1d07\u0274\u1d1b\u1d07\u0280 \u0262\u1d1c\u1d07\u0455\u0455 \u00b7 \u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
        }
        guiGraphics.method_27534(field_22793, class_2561.method_43470(hint).method_54663(LABEL), field_22789 / 2, field_22790 - 12, VALUE)
    }

    // ── Particles ──

    private fun spawnConfetti(count: Int) {
        // The cap is checked once per burst, so one burst can go past 220.
        if (particles.size > 220) return
        val colors = intArrayOf(CORRECT, PRESENT, withAlpha(GOLD, 1f), 0xFFFFFFFF.toInt(), 0xFF3090F8.toInt())
        var i = 0
        while (i < count) {
            particles.add(
                Particle(
                    x = TABLE_W / 2f + (juiceRandom.nextFloat() - 0.5f) * 220f,
                    y = gridY - 6f,
                    vx = juiceRandom.nextFloat() * 60f - 30f,
                    vy = juiceRandom.nextFloat() * 30f - 85f,
                    life = 1.3f + juiceRandom.nextFloat(), maxLife = 2.3f,
                    color = colors[juiceRandom.nextInt(colors.size)],
                    size = 1.6f + juiceRandom.nextFloat() * 1.8f,
                    rot = juiceRandom.nextFloat() * 360f,
                    rotSpeed = juiceRandom.nextFloat() * 360f - 180f,
                ),
            )
            i++
        }
    }

    private fun renderParticles(guiGraphics: class_332, dtSec: Float) {
        if (particles.isEmpty()) return
        val pose = guiGraphics.method_51448()
        val it = particles.iterator()
        while (it.hasNext()) {
            val p = it.next()
            p.life -= dtSec
            if (p.life <= 0f) { it.remove(); continue }
            p.vy += 150f * dtSec
            p.x += p.vx * dtSec
            p.y += p.vy * dtSec
            p.rot += p.rotSpeed * dtSec
            // Alpha stays full until life drops below 40% of maxLife (0.92 s for 2.3), then fades
            // linearly to 0.
            val fade = (min(1f, p.life / (p.maxLife * 0.4f)) * 255).toInt().coerceIn(0, 255)
            pose.method_22903()
            // Drawn at z 180, in front of the tiles and the card.
            pose.method_46416(p.x, p.y, 180f)
            // A small flat square tumbling in-plane — reads as card-stock confetti.
            pose.method_22907(class_7833.field_40718.rotationDegrees(p.rot))
            // The half-size is at least 1, so the smallest confetti is still 2 units across.
            val half = (p.size / 2f).coerceAtLeast(1f).toInt()
            guiGraphics.method_25294(-half, -half, half, half, (fade shl 24) or (p.color and 0x00FFFFFF))
            pose.method_22909()
        }
    }

    // ── Actions ──

    private fun trySubmitGuess() {
        if (!stateApplied || finished || pendingSince > 0L) return
        // A short word shakes even while Enter is otherwise locked. The checks after it fail
        // silently.
        if (typed.length < wordLength) { rejectRow("\u0274\u1d0f\u1d1b \u1d07\u0274\u1d0f\u1d1c\u0262\u029c \u029f\u1d07\u1d1b\u1d1b\u1d07\u0280\u0455"); return }
        // Blocks sending while a flip plays or within guessMinIntervalMs of the last accepted row.
        if (!enterArmed()) return // mid-reveal: hold the row until it has landed
        if (!ClientPlayNetworking.canSend(WordleGuessPacket.ID)) return
        // Set before send, so a second Enter in the same frame is already refused.
        pendingSince = animNow
        // Click feedback as the guess goes out.
        playSound(CobblemonSounds.GUI_CLICK, 1.2f)
        // The puzzle day goes with the guess, so a guess typed before a rollover comes back as
        // STALE_DAY.
        ClientPlayNetworking.send(WordleGuessPacket(puzzleDay, typed.toString()))
    }

    private fun enterArmed(): Boolean =
        typed.length == wordLength && pendingSince == 0L && flipRow < 0 &&
            animNow - lastAcceptedAt >= guessMinIntervalMs

    private fun typeLetter(upper: Char) {
        if (!stateApplied || finished || pendingSince > 0L) return
        if (typed.length >= wordLength) return
        typed.append(upper)
        // Keep typedPopAt the same length as typed. Every append and removal here is paired.
        typedPopAt.add(animNow)
        // The pitch steps with the length, and "type" sounds closer than 30 ms apart are dropped.
        playCapped("type", 30, class_3417.field_15204.comp_349(), 1.25f + 0.05f * (typed.length % 4))
    }

    private fun deleteLetter() {
        if (!stateApplied || finished || pendingSince > 0L || typed.isEmpty()) return
        typed.setLength(typed.length - 1)
        typedPopAt.removeAt(typedPopAt.lastIndex)
        playCapped("type", 30, class_3417.field_15204.comp_349(), 0.9f)
    }

    private fun rejectRow(text: String) {
        shakeAt = animNow
        toast(text)
        playSound(class_3417.field_14624.comp_349(), 0.6f)
        queue(animNow + 90L) { playSound(class_3417.field_15008, 1.2f) }
    }

    private fun toast(text: String) {
        toastText = text
        toastAt = animNow
    }

    private fun reasonText(reason: GuessRejectReason?): String = when (reason) {
        GuessRejectReason.NOT_IN_DICTIONARY -> "\u0274\u1d0f\u1d1b \u1d00 \u1d18\u1d0f\u1d0b\u1d07\u1d0d\u1d0f\u0274"
        GuessRejectReason.WRONG_LENGTH -> "\u1d21\u0280\u1d0f\u0274\u0262 \u029f\u1d07\u0274\u0262\u1d1b\u029c"
        GuessRejectReason.ALREADY_FINISHED -> "\u1d00\u029f\u0280\u1d07\u1d00\u1d05\u028f \ua730\u026a\u0274\u026a\u0455\u029c\u1d07\u1d05 \u1d1b\u1d0f\u1d05\u1d00\u028f"
        GuessRejectReason.STALE_DAY -> "\u1d1b\u0280\u028f \u1d00\u0262\u1d00\u026a\u0274"
        GuessRejectReason.NOT_ALPHA -> "\u029f\u1d07\u1d1b\u1d1b\u1d07\u0280\u0455 \u1d0f\u0274\u029f\u028f"
        GuessRejectReason.RATE_LIMITED -> "\u1d1b\u1d0f\u1d0f \ua730\u1d00\u0455\u1d1b!"
        GuessRejectReason.NO_PUZZLE -> "\u0274\u1d0f \u1d18\u1d1c\u1d22\u1d22\u029f\u1d07 \u1d1b\u1d0f\u1d05\u1d00\u028f"
        null -> "\u1d1b\u0280\u028f \u1d00\u0262\u1d00\u026a\u0274"
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (offline || !stateApplied || finished) return super.method_25402(mouseX, mouseY, button)
        val (vx, vy) = mouseToVirtual(mouseX, mouseY)
        val key = keys.firstOrNull { vx >= it.x && vx < it.x + it.w && vy >= it.y && vy < it.y + it.h }
        if (key != null) {
            when {
                key.enter -> trySubmitGuess()
                key.delete -> deleteLetter()
                else -> key.char?.let(::typeLetter)
            }
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Esc always closes, even mid-guess. The inventory key below does not, because it may
            // be a letter being typed.
            GLFW.GLFW_KEY_ESCAPE -> { method_25419(); return true }
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { trySubmitGuess(); return true }
            GLFW.GLFW_KEY_BACKSPACE -> { deleteLetter(); return true }
        }
        // The inventory key only closes the screen when no guess is being typed.
        if ((offline || !stateApplied || finished) &&
            isInventoryKeyPressed(field_22787, keyCode, scanCode)
        ) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        val upper = codePoint.uppercaseChar()
        // Only A–Z are accepted, and they are uppercased first. Other characters fall through to
        // the default handling.
        if (upper in 'A'..'Z') {
            typeLetter(upper)
            return true
        }
        return super.method_25400(codePoint, modifiers)
    }

    override fun method_25421(): Boolean = false

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(guiGraphics: class_332) {}

    private fun playSound(sound: class_3414, pitch: Float) {
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(sound, pitch))
    }

    private fun playCapped(key: String, minGap: Long, sound: class_3414, pitch: Float) {
        val last = lastPlayedAt[key]
        // Per key: a call within minGap ms of the last played one is dropped, not delayed.
        if (last != null && animNow - last < minGap) return
        lastPlayedAt[key] = animNow
        playSound(sound, pitch)
    }

    /** Schedule an action at an animation-clock time. */
    private fun queue(atMs: Long, action: () -> Unit) {
        pendingSounds.addLast(atMs to action)
    }

    /** A run of tones on the 2^(n/12) scale, 70 ms apart. */
    private fun queueNotes(startMs: Long, semitones: IntArray, play: (Float) -> Unit) {
        // Each step is 2^(n/12) times the base pitch, so n = 12 gives 2.0, an octave up.
        semitones.forEachIndexed { i, n -> queue(startMs + i * 70L) { play(2f.pow(n / 12f)) } }
    }

    // ── Time / projection / formatting ──

    private fun remainingSeconds(): Int {
        if (!stateApplied) return 0
        // Whole seconds since the last sync. The result never drops below zero, and 0 triggers the
        // rollover request.
        val elapsed = (animNow - stateAtMs) / 1000L
        return (secondsUntilNext - elapsed).coerceAtLeast(0L).toInt()
    }

    private fun formatCountdown(seconds: Int): String =
        "%d:%02d:%02d".format(seconds / 3600, (seconds % 3600) / 60, seconds % 60)

    private fun mouseToVirtual(mouseX: Double, mouseY: Double): Pair<Float, Float> =
        (((mouseX - tableOx) / tableScale).toFloat()) to ((mouseY - tableOy) / tableScale).toFloat()

    private fun gx(vx: Float): Float = tableOx + vx * tableScale
    private fun gy(vy: Float): Float = tableOy + vy * tableScale

    private fun withAlpha(rgb: Int, alpha: Float): Int =
        (((alpha * 255f).toInt().coerceIn(0, 255)) shl 24) or (rgb and 0x00FFFFFF)

    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        // Equals 0 at t=0 and 1 at t=1, overshooting above 1 just before the end.
        return 1f + c3 * x * x * x + c1 * x * x
    }

    private fun drawScaled(guiGraphics: class_332, font: class_327, x: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416(x, y, 0f)
        pose.method_22905(scale, scale, 1f)
        guiGraphics.method_51439(font, text, 0, 0, color, false)
        pose.method_22909()
    }

    private fun drawScaledCentered(guiGraphics: class_332, font: class_327, cx: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        val w = font.method_27525(text) * scale
        drawScaled(guiGraphics, font, cx - w / 2f, y, text, color, scale)
    }

    private fun drawScaledCenteredScreen(guiGraphics: class_332, font: class_327, cx: Int, y: Int, text: class_2561, scale: Float) {
        val w = font.method_27525(text) * scale
        drawScaled(guiGraphics, font, cx - w / 2f, y.toFloat(), text, VALUE, scale)
    }

    private class Particle(
        var x: Float, var y: Float, var vx: Float, var vy: Float,
        var life: Float, val maxLife: Float,
        val color: Int, val size: Float, var rot: Float, val rotSpeed: Float,
    )

    // ── Dev driver hooks ──

    /** Render-and-poke entry: open with a ready-made board instead of waiting on the server. */
    internal fun devAutoStart() {
        val fakeAnswer = "SEADRA"
        val guessed = listOf("LAPRAS", "GENGAR")
            .map { WordleGuessRow(it, WordleLogic.computeVerdicts(fakeAnswer, it)) }
        applyState(
            WordleStatePacket(
                true, puzzleDay = 20290, wordLength = 6, maxGuesses = 6,
                guessMinIntervalMs = 750L,
                rows = guessed, solved = false, failed = false, answer = null,
                streak = 3, bestStreak = 7, totalSolved = 21, totalPlayed = 24,
                firstSolverName = "Wanderer", youWereFirst = false, secondsUntilNext = 41_213,
            ),
        )
    }

    /**
     * True once a board is shown with no flip or reply outstanding, so the next input is acted on.
     */
    internal fun devReady(): Boolean = stateApplied && !offline && flipRow < 0 && pendingSince == 0L

    // Board state plus each key's screen-space centre, as JSON for the dev driver.
    internal fun devState(): String {
        // Key centres are in screen coordinates, so clicks can be sent straight to them.
        val keysJson = keys.joinToString(",") {
            "{" + "\"k\":\"${it.char ?: if (it.enter) "ENTER" else "DEL"}\"," +
                "\"gx\":${gx(it.x + it.w / 2f).toInt()},\"gy\":${gy(it.y + it.h / 2f).toInt()}" + "}"
        }
        return buildString {
            append("{\"offline\":$offline,\"loading\":${!stateApplied && !offline},")
            append("\"puzzleDay\":$puzzleDay,\"wordLength\":$wordLength,\"maxGuesses\":$maxGuesses,")
            append("\"rows\":${rows.size},\"typed\":\"$typed\",")
            append("\"solved\":$solved,\"failed\":$failed,\"pending\":${pendingSince > 0L},")
            append("\"streak\":$streak,")
            append("\"transform\":{\"ox\":$tableOx,\"oy\":$tableOy,\"scale\":$tableScale},")
            append("\"keys\":[$keysJson]}")
        }
    }
}
