/*
 * A client-side Voltorb Flip board for a 5x5 grid: it draws what the server sends and turns clicks
 * into action packets. applyState replaces the whole board, clears the flip, flash, shake and
 * banner timers, and replays the deal-in. onEvent applies single events: it either flips one card
 * or starts the round-end reveal wave and banner. Each frame, the render override first calls
 * advancePresentation, which moves all time-based state forward, and then paints the panel, the
 * shaking board, the side panel, particles, flash, banner and any active dialogue. Times are
 * wall-clock milliseconds, with 0L meaning unset. Drawing and hit tests both recompute geometry
 * from layout() against the current screen size.
 */
package com.dorsalio.deltaclient.gui.voltorbflip

import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipActionPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_437
import net.minecraft.class_7833
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * The Voltorb Flip board, for the 5x5 games.
 *
 * The server owns the deal and every rule. This screen paints the state and events it is sent,
 * plays the micro-interactions and the win/loss cascade locally, and sends one
 * VoltorbFlipActionPacket per click. All painting is plain fills and tinted blits.
 *
 * voltorb_flip_board.png is a 256x256 atlas: card back at (8,24) 16x16, revealed card at (133,59)
 * 18x18, colored 16x16 sum tiles at (98, 24 + 18k) for k in 0..4.
 * Sounds: panel (flip/deal), mark (memo toggle), explosion (voltorb hit), roundend (win/clear).
 *
 * The game is rendered in full (particles, shake, banner) underneath the dialogue window; the
 * MR. GAME portrait rides DialogueHudState.portraitOverride while the dialogue is shown.
 */
class VoltorbFlipScreen(
    private val parent: class_437?,
) : class_437(class_2561.method_43470("Voltorb Flip")) {

    // --- server-authoritative state (replaced wholesale in applyState) ---

    private var sessionId = 0
    /**
     * Current level number, shown in the side panel and in the "LEVEL n" deal-in title.
     */
    private var level = 1
    /**
     * Authoritative coin values. dispRound and dispTotal ease toward these each frame, so a new
     * target animates the readout instead of jumping it.
     */
    private var roundPointsTarget = 0
    private var totalPointsTarget = 0
    /**
     * Per-row and per-column coin sums and voltorb counts for the sum tiles. Index i is row i or
     * column i.
     */
    private var rowPoints = IntArray(5)
    private var rowVoltorbs = IntArray(5)
    private var colPoints = IntArray(5)
    private var colVoltorbs = IntArray(5)

    /** face[r][c]: 0 = unflipped, 1/2/3 = its value, 9 = voltorb. */
    private val face = Array(5) { IntArray(5) }

    /** Presentation timestamps; all cleared in applyState. */
    private val flipStart = Array(5) { LongArray(5) }

    /** Click visually registered (back gone) but the packet hasn't been answered yet. */
    private val pendingAt = Array(5) { LongArray(5) }

    /** Corner flag marks, local-only. */
    private val marks = Array(5) { Array(5) { BooleanArray(4) } }

    /**
     * Changes from DEALING to PLAYING by timer in advancePresentation. It reaches a round-end
     * phase only through onEvent and returns to DEALING only through applyState. Card clicks act
     * only in PLAYING.
     */
    private var phase = Phase.DEALING
    /**
     * Wall-clock start of the deal-in. The card stagger, the title fade and the DEALING-to-PLAYING
     * switch are all measured from here.
     */
    private var dealStart = now()

    // --- local UI state ---

    private var memoOpen = false
    /**
     * Index into MARK_GLYPHS and into each card's four mark flags: 0 is the voltorb flag, 1 to 3
     * are the number flags. Right-click marking can advance it.
     */
    private var selectedMark = 1 // memo mode defaults to the "1" flag

    // --- round-end presentation ---

    /** Reveal contents arriving with a round-end event, played as a flip wave. */
    private var pendingReveal: IntArray? = null
    /**
     * Next row-major index 0..24 of the reveal wave still to be applied (r = i / 5, c = i % 5).
     */
    private var revealCursor = 0
    /**
     * Time the first reveal card flips; card i flips at cascadeStart + i * REVEAL_STEP_MS.
     */
    private var cascadeStart = 0L
    private var banner: Banner? = null
    /**
     * Time the banner should pop. bannerShownAt stays 0 until the first frame at or after it, and
     * that frame records the actual pop time.
     */
    private var bannerAt = 0L
    private var bannerShownAt = 0L
    /**
     * Coins and level quoted in the banner text, copied from the round-end event.
     */
    private var bannerPoints = 0
    private var bannerLevel = 0

    /** LOSS: after this, any click closes the screen. */
    private var lossExitAt = 0L

    /**
     * Live sparkle, explosion and confetti particles. drawParticles both moves them and removes
     * expired ones.
     */
    private val particles = ArrayList<Particle>()
    /**
     * Time of the previous frame, used to derive the frame delta.
     */
    private var lastFrameAt = now()

    // --- screen shake / screen flash (voltorb hit) ---

    private var flashAt = 0L
    /**
     * Start time of the board shake; 0L means no shake.
     */
    private var shakeAt = 0L

    /**
     * Displayed coin values, kept as floats so the roll-up can move by fractions per frame. The
     * readout truncates them to Int.
     */
    private var dispRound = 0f
    private var dispTotal = 0f

    /**
     * Set once a quit action has gone out, so the close path and the quit plate never both send
     * it.
     */
    private var quitSent = false
    /**
     * Set when the server ended the session; it suppresses any quit packet from this screen.
     */
    private var serverClosing = false

    /**
     * Replaces the board from a state packet and restarts the presentation. Cards, flip and
     * pending timers and marks are rewritten, round-end effects are dropped, the counters snap,
     * and the deal-in plays again from now.
     */
    fun applyState(packet: VoltorbFlipStatePacket) {
        sessionId = packet.sessionId
        level = packet.level
        roundPointsTarget = packet.roundPoints
        totalPointsTarget = packet.totalPoints
        // A sums list of any other length leaves the previous array in place, so drawing never
        // indexes past five.
        if (packet.rowPoints.size == 5) rowPoints = packet.rowPoints.toIntArray()
        if (packet.rowVoltorbs.size == 5) rowVoltorbs = packet.rowVoltorbs.toIntArray()
        if (packet.colPoints.size == 5) colPoints = packet.colPoints.toIntArray()
        if (packet.colVoltorbs.size == 5) colVoltorbs = packet.colVoltorbs.toIntArray()
        for (r in 0 until 5) for (c in 0 until 5) {
            val i = r * 5 + c
            // Cells are row-major (index r*5+c). A short cells list leaves the missing cards at 0,
            // which means face down.
            face[r][c] = packet.cells.getOrElse(i) { 0 }
            flipStart[r][c] = 0L
            pendingAt[r][c] = 0L
            marks[r][c].fill(false)
        }
        pendingReveal = null
        revealCursor = 0
        banner = null
        bannerShownAt = 0L
        particles.clear()
        flashAt = 0L
        shakeAt = 0L
        // The counters snap instead of rolling up, so a new board never animates from old values.
        dispRound = roundPointsTarget.toFloat()
        dispTotal = totalPointsTarget.toFloat()
        phase = Phase.DEALING
        dealStart = now()
    }

    /**
     * Applies one server event. Type 0 is a single card result. Types 1, 2 and 3 are win, loss and
     * game complete; each starts the reveal wave, switches phase and schedules a banner. Other
     * types are ignored.
     */
    fun onEvent(packet: VoltorbFlipEventPacket) {
        val t = now()
        when (packet.type) {
            // Card result: value 1..3, or 9 for a voltorb, plus the round's new coin total.
            0 -> {
                val r = packet.row
                val c = packet.col
                // Out-of-range coordinates drop the whole event, including its points update.
                if (r !in 0..4 || c !in 0..4) return
                face[r][c] = packet.value
                marks[r][c].fill(false)
                // A card already closing from the click skips straight to its opening half.
                flipStart[r][c] = if (pendingAt[r][c] > 0L) {
                    // Backdated by one half so that on the first frame since is 130. drawCard then
                    // starts the opening half at zero width, instead of closing the card a second
                    // time.
                    t - FLIP_HALF_MS
                } else {
                    t
                }
                pendingAt[r][c] = 0L
                // The event carries the round total after this flip, and the COINS readout rolls
                // toward it.
                roundPointsTarget = packet.points
                // Effects start at the card's centre in unshaken coordinates. For card (1,2) with
                // boardX 100, step 42 and tile 38: px = 100 + 84 + 19 = 203.
                val lay = layout()
                val px = lay.boardX + c * lay.step + lay.tile / 2f
                val py = lay.boardY + r * lay.step + lay.tile / 2f
                // Value 1 gives six white sparkles. Value 9 gives the explosion sound, flash,
                // shake and debris. Any other value gives twelve gold sparkles.
                when (packet.value) {
                    1 -> spawnSparkles(px, py, 6, 0xFFFFFFFF.toInt())
                    9 -> {
                        playGameSound(SOUND_EXPLOSION)
                        flashAt = t
                        shakeAt = t
                        spawnExplosion(px, py)
                    }
                    else -> spawnSparkles(px, py, 12, 0xFFFFE28A.toInt())
                }
            }
            // Win: the reveal wave, then the WIN banner with level and coins.
            1 -> {
                startReveal(packet.board, t)
                phase = Phase.ROUND_END_WIN
                banner = Banner.WIN
                // Banner time measured from event time t: the wave starts at t + 450,
                // REVEAL_TOTAL_MS adds 1125 and the pause adds 250, giving t + 1825.
                bannerAt = cascadeStart + REVEAL_TOTAL_MS + 250
                bannerPoints = packet.points
                bannerLevel = packet.level
                // A win adds the round's coins to the total; a loss instead replaces the total.
                totalPointsTarget += packet.points
            }
            2 -> {
                startReveal(packet.board, t)
                phase = Phase.ROUND_END_LOSS
                banner = Banner.LOSS
                bannerAt = cascadeStart + REVEAL_TOTAL_MS + 250
                bannerPoints = packet.points
                // On loss the event's points become the total outright, and the banner quotes the
                // same figure as the amount kept.
                totalPointsTarget = packet.points
                // The exit prompt and click-to-exit start 700 ms after the banner, about t + 2525
                // after the event.
                lossExitAt = bannerAt + 700
            }
            // Completion behaves like a win but shows the COMPLETE banner and sets no exit time.
            3 -> {
                startReveal(packet.board, t)
                phase = Phase.GAME_COMPLETE
                banner = Banner.COMPLETE
                bannerAt = cascadeStart + REVEAL_TOTAL_MS + 250
                bannerPoints = packet.points
                totalPointsTarget += packet.points
            }
        }
    }

    /** The server ended the session: dismiss quietly, no quit packet of our own. */
    fun serverClosed() {
        // Set before the screen switch, so sendQuitIfNeeded sends nothing on any path reached
        // afterwards.
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    /**
     * Stores a 25-card reveal and schedules it. A board of any other size is ignored, and
     * pendingReveal and cascadeStart keep their old values.
     */
    private fun startReveal(board: List<Int>, t: Long) {
        if (board.size != 25) return
        pendingReveal = board.toIntArray()
        revealCursor = 0
        // The wave begins 450 ms after the event, and every banner time is offset from this value
        // rather than from the event time.
        cascadeStart = t + 450
    }

    override fun method_25421(): Boolean = false

    /**
     * Per-frame draw. Presentation state is advanced before anything is painted. Layers go back to
     * front: backdrop, panel, shaken board, side panel, particles, flash, banner, then dialogue.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val t = now()
        // Frame delta in seconds, clamped to 0..0.1 s so a stall or a backward clock step cannot
        // fling particles or overshoot the roll-up.
        val dt = ((t - lastFrameAt).coerceIn(0L, 100L)) / 1000f
        lastFrameAt = t
        advancePresentation(t, dt)

        val lay = layout()
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        guiGraphics.method_25296(0, 0, field_22789, field_22790, 0xB806150C.toInt(), 0xD00A2114.toInt())
        drawPanel(guiGraphics, lay)

        // Everything that shakes (the board) is drawn under one translated pose.
        val shake = shakeOffset(t)
        // The side panel, particles, flash and banner are drawn outside this pose and stay still.
        // Particle spawn points also ignore the offset.
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(shake.first, shake.second, 0f)
        drawBoard(guiGraphics, lay, mouseX, mouseY, t)
        guiGraphics.method_51448().method_22909()

        drawSidePanel(guiGraphics, lay, mouseX, mouseY, t)
        drawParticles(guiGraphics, dt)
        drawFlash(guiGraphics, lay, t)
        drawBanner(guiGraphics, lay, t)

        // While a dialogue is active, the portrait override is set again every frame. Card hover
        // and clicks are also disabled elsewhere while it is up.
        if (DialogueHudState.active) {
            DialogueHudState.portraitOverride = MR_GAME_PORTRAIT
            // Lift the dialogue window above every board layer.
            guiGraphics.method_51448().method_22903()
            guiGraphics.method_51448().method_22904(0.0, 0.0, 600.0)
            // Exceptions from the dialogue renderer are dropped so the board keeps drawing, and
            // the pose is still restored afterwards.
            runCatching { DialogueHudRenderer.render(guiGraphics, partialTick) }
            guiGraphics.method_51448().method_22909()
        }
    }

    // ---------------- timing / presentation ----------------

    private fun advancePresentation(t: Long, dt: Float) {
        // Deal -> playing once the last card's deal-in has finished.
        if (phase == Phase.DEALING) {
            // The far corner has r + c = 8, so the last card finishes 8 * 55 + 190 = 630 ms after
            // dealStart.
            val lastCard = 8 * DEAL_STAGGER_MS + DEAL_CARD_MS
            if (t >= dealStart + lastCard) phase = Phase.PLAYING
        }

        // Reveal wave for round end / completion.
        val reveal = pendingReveal
        if (reveal != null) {
            // Each pass checks its own scheduled time, so a slow frame catches up several cards at
            // once. The 25 cards at 45 ms steps span 1080 ms.
            while (revealCursor < 25 && t >= cascadeStart + revealCursor * REVEAL_STEP_MS) {
                val r = revealCursor / 5
                val c = revealCursor % 5
                if (face[r][c] == 0) { // already-flipped cards keep their own numbers
                    pendingAt[r][c] = 0L
                    face[r][c] = reveal[revealCursor]
                    marks[r][c].fill(false)
                    flipStart[r][c] = t
                    // A quiet, higher panel sound at each row start (index 0, 5, 10, 15, 20),
                    // played only when that card was still face down.
                    if (revealCursor % 5 == 0) playGameSound(SOUND_PANEL, 0.35f, 1.15f)
                }
                revealCursor++
            }
            // Clearing the reveal ends the wave; the cards it turned then animate through
            // flipStart alone.
            if (revealCursor >= 25) pendingReveal = null
        }

        // Banner pop + its sound, exactly once.
        val b = banner
        if (b != null && bannerShownAt == 0L && t >= bannerAt) {
            bannerShownAt = t
            // Win and complete play the round-end sound with 55 or 90 confetti pieces. Loss plays
            // the panel sound at 0.6 volume and 0.6 pitch.
            when (b) {
                Banner.WIN, Banner.COMPLETE -> {
                    playGameSound(SOUND_ROUND_END)
                    spawnConfetti(if (b == Banner.COMPLETE) 90 else 55)
                }
                Banner.LOSS -> playGameSound(SOUND_PANEL, 0.6f, 0.6f)
            }
        }
        // Keep a light trickle of confetti showering during the win states.
        if (bannerShownAt > 0L && banner != Banner.LOSS && particles.size < 40 &&
            Random.nextFloat() < dt * 6f
        ) {
            // The chance per frame is dt * 6, so there are about six bursts of three per second
            // whatever the frame rate. Bursts pause while 40 or more particles are alive.
            spawnConfetti(3)
        }

        // pendingAt watchdog (server silence / dropped packet).
        for (r in 0 until 5) for (c in 0 until 5) {
            // A card still unanswered after 1200 ms goes back to its back face, and anyPending
            // stops blocking, so a lost reply does not lock the board. A late reply still flips
            // the card through onEvent.
            if (pendingAt[r][c] > 0L && t - pendingAt[r][c] > PENDING_TIMEOUT_MS) pendingAt[r][c] = 0L
        }

        // Number roll-up toward the authoritative values.
        dispRound = approach(dispRound, roundPointsTarget.toFloat(), dt)
        dispTotal = approach(dispTotal, totalPointsTarget.toFloat(), dt)
    }

    /**
     * Each frame moves by the fraction dt*9 of the remaining gap (at most the whole gap) and snaps
     * once within 0.5. At dt 0.05, going from 0 toward 100 gives 45, then 69.75, and so on.
     */
    private fun approach(current: Float, target: Float, dt: Float): Float {
        val next = current + (target - current) * min(1f, dt * 9f)
        return if (abs(target - next) < 0.5f) target else next
    }

    // ---------------- layout ----------------

    private class Layout(
        val tile: Int,
        val gap: Int,
        val step: Int,
        val panelX: Int,
        val panelY: Int,
        val panelW: Int,
        val panelH: Int,
        val headerH: Int,
        val boardX: Int,
        val boardY: Int,
        val gridSize: Int,
        val sideX: Int,
        val sideW: Int,
        val coinsBox: IntArray,       // x, y, w, h
        val totalBox: IntArray,
        val memoToggle: IntArray,
        val markRects: Array<IntArray>, // four, x/y/w/h
        val quitRect: IntArray,
    )

    /**
     * Geometry is recomputed from the current screen size on every call, so drawing, hit tests and
     * particle spawn points follow a resize without stored state.
     */
    private fun layout(): Layout {
        /**
         * Card size comes from screen height, clamped to 18..38. Height 250 gives (250 - 110) / 6
         * = 23; height 400 gives 48, which clamps to 38.
         */
        val tile = ((field_22790 - 110) / 6).coerceIn(18, 38)
        /**
         * Tile 23 gives gap 2 and step 25; tile 38 gives gap 4 and step 42.
         */
        val gap = (tile / 9).coerceAtLeast(2)
        val step = tile + gap
        /**
         * Six steps, not five, because the sixth row and column hold the sum tiles. Step 42 with
         * gap 4 gives 248.
         */
        val grid = 6 * step - gap
        /**
         * Tile 38 gives 152, clamped to 132; tile 23 gives 92, raised to 96.
         */
        val sideW = (tile * 4).coerceIn(96, 132)
        val pad = 10
        val headerH = 34
        /**
         * Grid 248 with side 132 gives a panel 410 wide and 34 + 248 + 20 = 302 high.
         */
        val panelW = pad + grid + pad + sideW + pad
        val panelH = headerH + grid + pad * 2
        val panelX = (field_22789 - panelW) / 2
        /**
         * Centred vertically, nudged 6 px up, and never closer than 6 px to the top.
         */
        val panelY = ((field_22790 - panelH) / 2 - 6).coerceAtLeast(6)
        val boardX = panelX + pad
        val boardY = panelY + headerH + pad
        val sideX = boardX + grid + pad

        val coinsBox = intArrayOf(sideX, boardY + 18, sideW, 24)
        val totalBox = intArrayOf(sideX, boardY + 46, sideW, 24)
        val memoToggle = intArrayOf(sideX, boardY + 76, sideW, 14)
        /**
         * Mark plates are limited by half the side width and by the vertical room between boardY +
         * 94 and the quit plate. With sideW 96 and grid 148 this is min(43, 14) = 14.
         */
        val markSize = ((sideW - 10) / 2).coerceAtMost((grid - 94 - 22 - 4) / 2).coerceIn(14, 32)
        val markGridW = markSize * 2 + 6
        val markX0 = sideX + (sideW - markGridW) / 2
        val markY0 = boardY + 94
        /**
         * Two-by-two picker with 6 px gaps: index 0 top-left, 1 top-right, 2 bottom-left, 3
         * bottom-right.
         */
        val markRects = Array(4) { i ->
            intArrayOf(markX0 + (i % 2) * (markSize + 6), markY0 + (i / 2) * (markSize + 6), markSize, markSize)
        }
        /**
         * The quit plate's bottom edge lines up with the bottom of the grid.
         */
        val quitRect = intArrayOf(sideX, boardY + grid - 16, sideW, 16)

        return Layout(
            tile, gap, step, panelX, panelY, panelW, panelH, headerH,
            boardX, boardY, grid, sideX, sideW, coinsBox, totalBox, memoToggle, markRects, quitRect,
        )
    }

    // ---------------- drawing ----------------

    private fun drawPanel(g: class_332, lay: Layout) {
        // Felt behind the panel edge.
        g.method_25294(lay.panelX - 2, lay.panelY - 2, lay.panelX + lay.panelW + 2, lay.panelY + lay.panelH + 2, COLOR_FELT)
        // Background texture scaled so its inner hole lines up with the panel.
        val bgScaleX = lay.panelW / BG_HOLE_W
        // Scales the background so its 249x183 hole spans the panel. For a 410-wide panel the
        // scale is about 1.65, so the texture starts about 30 px left of panelX and is about 469
        // px wide.
        val bgScaleY = lay.panelH / BG_HOLE_H
        g.method_25293(
            BACKGROUND_TEXTURE,
            (lay.panelX - BG_HOLE_X * bgScaleX).toInt(), (lay.panelY - BG_HOLE_Y * bgScaleY).toInt(),
            (BG_TEX_W * bgScaleX).toInt(), (BG_TEX_H * bgScaleY).toInt(), 0f, 0f, 285, 207, 285, 207,
        )

        // "Voltorb Flip" wordmark from the board sheet (UV 6,10, 75x13).
        val logoH = (lay.headerH - 10).coerceAtLeast(16)
        // Width keeps the 75:13 aspect of the wordmark region; header 34 gives height 24 and width
        // 138.
        val logoW = logoH * 75 / 13
        g.method_25293(BOARD_TEXTURE, lay.panelX + 12, lay.panelY + (lay.headerH - logoH) / 2, logoW, logoH, 6f, 10f, 75, 13, 256, 256)

        // Trough under the board so cards sit "in" the felt.
        fillRounded(g, lay.boardX - 3, lay.boardY - 3, lay.gridSize + 6, lay.gridSize + 6, COLOR_WELL_DARK)
        // A darker fill 3 px out with the lighter well 2 px out leaves a 1 px dark rim around the
        // board.
        fillRounded(g, lay.boardX - 2, lay.boardY - 2, lay.gridSize + 4, lay.gridSize + 4, COLOR_WELL)
    }

    /**
     * Connectors are drawn first so the cards and sum tiles cover them, then the 25 cards, the ten
     * sum tiles and the corner gem. Coordinates are unshaken; the shake comes from the caller's
     * pose.
     */
    private fun drawBoard(g: class_332, lay: Layout, mouseX: Int, mouseY: Int, t: Long) {
        // Connector strips first: along each row and column out to its sum tile.
        drawLineConnectors(g, lay)

        for (r in 0 until 5) for (c in 0 until 5) {
            drawCard(g, lay, r, c, mouseX, mouseY, t)
        }

        // Sum tiles: row sums at column 5, column sums at row 5, voltorb count over points.
        for (i in 0 until 5) {
            // Row i's tile sits in grid column 5 and column i's tile in grid row 5. Because
            // colorIndex is i, row i and column i share the color of their connector strip.
            drawSumTile(g, lay, lay.boardX + 5 * lay.step, lay.boardY + i * lay.step, i, rowVoltorbs[i], rowPoints[i])
            drawSumTile(g, lay, lay.boardX + i * lay.step, lay.boardY + 5 * lay.step, i, colVoltorbs[i], colPoints[i])
        }

        // The gem sitting in the felt trough at the cross corner.
        val cornerX = lay.boardX + 5 * lay.step
        val cornerY = lay.boardY + 5 * lay.step
        // The gem is half a tile wide, centred in corner cell (5,5).
        g.method_25293(glyph("crystal"), cornerX + lay.tile / 4, cornerY + lay.tile / 4, lay.tile / 2, lay.tile / 2, 0f, 0f, 16, 16, 16, 16)
    }

    /** Thick colored strips across each row (to its row sum) and down each column (to its column sum). */
    private fun drawLineConnectors(g: class_332, lay: Layout) {
        // Tile 38 gives thickness 12 and inset 13. The strips then run along the card centres from
        // 19 to 5 * 42 + 19 = 229 px from the board edge, ending mid sum tile.
        val thickness = (lay.tile / 3).coerceAtLeast(4)
        val inset = (lay.tile - thickness) / 2
        val spanMin = lay.tile / 2
        val spanMax = 5 * lay.step + lay.tile / 2
        for (i in 0 until 5) {
            val color = LINE_COLORS[i]
            val off = i * lay.step + inset
            // Horizontal strip along row i, reaching the row-sum column.
            g.method_25294(lay.boardX + spanMin, lay.boardY + off, lay.boardX + spanMax, lay.boardY + off + thickness, color)
            // Vertical strip down column i, reaching the column-sum row.
            g.method_25294(lay.boardX + off, lay.boardY + spanMin, lay.boardX + off + thickness, lay.boardY + spanMax, color)
        }
    }

    /**
     * Draws one card scaled about its centre: dealScale for the staggered deal-in and flipScale as
     * a horizontal squash for a flip. Nothing is drawn before the card's deal slot starts.
     */
    private fun drawCard(g: class_332, lay: Layout, r: Int, c: Int, mouseX: Int, mouseY: Int, t: Long) {
        val x = lay.boardX + c * lay.step
        val y = lay.boardY + r * lay.step
        val tile = lay.tile

        // deal-in (scale 0 -> overshoot -> 1, staggered by row+col)
        var dealScale = 1f
        // The time test keeps the deal-in running even if an event moves phase off DEALING before
        // the deal ends.
        if (phase == Phase.DEALING || t < dealStart + 8 * DEAL_STAGGER_MS + DEAL_CARD_MS) {
            // Card (r, c) starts (r + c) * 55 ms after dealStart, so the deal sweeps diagonally
            // and reaches (4,4) at 440 ms.
            val since = t - dealStart - (r + c) * DEAL_STAGGER_MS
            if (since < 0) return // not dealt yet
            // easeOutBack goes from 0 to 1 with an overshoot, so the card pops slightly large
            // before settling.
            if (since < DEAL_CARD_MS) dealScale = easeOutBack(since / DEAL_CARD_MS.toFloat())
        }

        // flip close-half / open-half
        var flipScale: Float
        var showBack: Boolean
        val fs = flipStart[r][c]
        // A flip is two 130 ms halves: the back narrows to zero width, then the face widens back
        // to full.
        if (fs > 0L) {
            val since = t - fs
            if (since < FLIP_HALF_MS) {
                flipScale = 1f - since / FLIP_HALF_MS.toFloat()
                showBack = true
            } else if (since < FLIP_HALF_MS * 2) {
                flipScale = (since - FLIP_HALF_MS) / FLIP_HALF_MS.toFloat()
                showBack = false
            } else {
                // The flip clears its own timestamp when done; from then on the face follows
                // face[r][c].
                flipStart[r][c] = 0L
                flipScale = 1f
                showBack = face[r][c] == 0
            }
        } else if (pendingAt[r][c] > 0L) {
            val since = t - pendingAt[r][c]
            // The clicked card narrows over 130 ms, then stays at zero width until the reply or
            // the watchdog clears pendingAt.
            flipScale = (1f - since / FLIP_HALF_MS.toFloat()).coerceAtLeast(0f)
            showBack = true // clicked card visually flips away before its answer arrives
        } else {
            flipScale = 1f
            showBack = face[r][c] == 0
        }

        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(x + tile / 2f, y + tile / 2f, 0f)
        // X takes both scales and Y only the deal scale, so flips squash horizontally. Translating
        // to the centre first makes the scale pivot there, and the card is drawn at local 0,0.
        pose.method_22905(flipScale * dealScale, dealScale, 1f)
        pose.method_46416(-tile / 2f, -tile / 2f, 0f)

        if (showBack) {
            // Card back: sprite at (8,24); memo marks sit in its corners.
            g.method_25293(BOARD_TEXTURE, 0, 0, tile, tile, 8f, 24f, 16, 16, 256, 256)
            // The corner patch is one texel of the 16-texel sprite at drawn size, rounded up; tile
            // 38 gives 3.
            patchCorners(g, 0, 0, tile, (tile + 15) / 16, 0xFFD0E8E0.toInt())
            drawMarks(g, r, c, tile)
            // Hover requires PLAYING and no active dialogue, the same conditions under which a
            // click would act.
            val hovered = phase == Phase.PLAYING && !DialogueHudState.active &&
                mouseX in x until x + tile && mouseY in y until y + tile
            if (hovered) {
                if (memoOpen) {
                    // Ghost of the mark this click would place.
                    g.method_51422(1f, 1f, 1f, 0.5f)
                    // The ghost is tinted to half alpha, and the tint is reset right after so
                    // later blits draw opaque.
                    g.method_25293(glyph(MARK_GLYPHS[selectedMark]), tile / 4, tile / 4, tile / 2, tile / 2, 0f, 0f, 16, 16, 16, 16)
                    g.method_51422(1f, 1f, 1f, 1f)
                } else {
                    g.method_25294(0, 0, tile, tile, 0x33FFFFFF)
                }
            }
        } else {
            // Revealed card at (133,59) with its value glyph centred inside.
            g.method_25293(BOARD_TEXTURE, 0, 0, tile, tile, 133f, 59f, 18, 18, 256, 256)
            // The revealed sprite is 18 texels, so one texel is (tile + 17) / 18; tile 38 gives 3.
            patchCorners(g, 0, 0, tile, (tile + 17) / 18, 0xFF404040.toInt())
            // The glyph is inset by an eighth of the tile on each side; tile 38 gives 4, leaving a
            // 30 px glyph.
            val spr = (tile / 8).coerceAtLeast(1)
            // Value 9 picks the voltorb glyph; values 1 to 3 use their digit as the glyph name.
            val name = if (face[r][c] == 9) "voltorb" else face[r][c].toString()
            g.method_25293(glyph(name), spr, spr, tile - spr * 2, tile - spr * 2, 0f, 0f, 16, 16, 16, 16)
        }
        pose.method_22909()
    }

    /** Paints an s-by-s square of the given color over each corner of a tile. */
    private fun patchCorners(g: class_332, x: Int, y: Int, tile: Int, s: Int, color: Int) {
        g.method_25294(x, y, x + s, y + s, color)
        g.method_25294(x + tile - s, y, x + tile, y + s, color)
        g.method_25294(x, y + tile - s, x + s, y + tile, color)
        g.method_25294(x + tile - s, y + tile - s, x + tile, y + tile - s + s, color)
    }

    private fun drawMarks(g: class_332, r: Int, c: Int, tile: Int) {
        // Flag size is half the card minus 2, at least 6; tile 38 gives 17.
        val s = (tile / 2 - 2).coerceAtLeast(6)
        for (i in 0 until 4) {
            if (marks[r][c][i]) {
                // Flag i goes to corner (i % 2, i / 2) with a 1 px margin. For tile 38 the near
                // offset is 1 and the far offset is 20.
                val mx = 1 + (i % 2) * (tile - s - 2)
                val my = 1 + (i / 2) * (tile - s - 2)
                g.method_25293(glyph(MARK_GLYPHS[i]), mx, my, s, s, 0f, 0f, 16, 16, 16, 16)
            }
        }
    }

    /** Colored sum tile (UV (98, 24 + 18k)) with its voltorb count and point total glyph. */
    private fun drawSumTile(g: class_332, lay: Layout, x: Int, y: Int, colorIndex: Int, voltorbs: Int, points: Int) {
        // The atlas row is chosen by colorIndex, 18 texels apart; index 2 reads from (98, 60).
        g.method_25293(BOARD_TEXTURE, x, y, lay.tile, lay.tile, 98f, (24 + colorIndex * 18).toFloat(), 16, 16, 256, 256)
        patchCorners(g, x, y, lay.tile, (lay.tile + 15) / 16, 0xFFD0E8E0.toInt())
        // Five or more voltorbs share a single glyph regardless of points.
        val name = if (voltorbs >= 5) "volt5" else "volt$voltorbs-$points"
        // Inset of two texels of the 16-texel tile, rounded; tile 38 gives (76 + 7) / 16 = 5 and a
        // 28 px glyph. Names combine both numbers, so 2 voltorbs and 7 points load volt2-7.
        val spr = ((lay.tile * 2 + 7) / 16).coerceAtLeast(2)
        g.method_25293(glyph(name), x + spr, y + spr, lay.tile - spr * 2, lay.tile - spr * 2, 0f, 0f, 16, 16, 16, 16)
    }

    /**
     * Side column from top to bottom: level plate, COINS and TOTAL readouts, memo toggle,
     * four-flag picker and quit plate, all at the rects from layout().
     */
    private fun drawSidePanel(g: class_332, lay: Layout, mouseX: Int, mouseY: Int, t: Long) {
        // Level label + dividing plate.
        drawPlate(g, lay.sideX, lay.boardY, lay.sideW, 14, COLOR_WELL)
        g.method_25300(field_22793, smallCaps("level $level"), lay.sideX + lay.sideW / 2, lay.boardY + 3, 0xFFFFE28A.toInt())

        // The readouts show the rolled values, truncated, not the targets.
        drawCoinBox(g, lay.coinsBox, "COINS", dispRound.toInt())
        drawCoinBox(g, lay.totalBox, "TOTAL", dispTotal.toInt())

        // Memo toggle.
        val memoHover = mouseX in lay.memoToggle[0] until lay.memoToggle[0] + lay.memoToggle[2] &&
            mouseY in lay.memoToggle[1] until lay.memoToggle[1] + lay.memoToggle[3]
        drawPlate(g, lay.memoToggle[0], lay.memoToggle[1], lay.memoToggle[2], lay.memoToggle[3],
            if (memoOpen) COLOR_MEMO_ON else COLOR_WELL, highlight = memoHover)
        // Contrast follows the plate's own fill: dark ink when lit, light text on the dark well.
        g.method_25300(field_22793, smallCaps(if (memoOpen) "close memo" else "open memo"),
            lay.memoToggle[0] + lay.memoToggle[2] / 2, lay.memoToggle[1] + 3,
            if (memoOpen) 0xFF203830.toInt() else 0xFFE8FFF1.toInt())

        // Mark picker (four flags; dimmed until memo mode is open).
        for (i in 0 until 4) {
            val rect = lay.markRects[i]
            // A plate reads as selected only while memo mode is open, although selectedMark keeps
            // its value while closed.
            val selected = memoOpen && selectedMark == i
            drawPlate(g, rect[0], rect[1], rect[2], rect[3],
                if (selected) COLOR_MEMO_ON else COLOR_WELL,
                highlight = (memoOpen && mouseX in rect[0] until rect[0] + rect[2] && mouseY in rect[1] until rect[1] + rect[3]) || selected)
            // Inset by a sixth of the plate.
            val s = (rect[2] / 6).coerceAtLeast(2)
            // Colored flag art; dimmed when memo mode is closed.
            val flagName = if (memoOpen) MARK_GLYPHS[i] else DIM_MARK_GLYPHS[i]
            // Dim flags get a 0.55 alpha tint on top of their own art. The tint is reset after the
            // blit so the next plate is not dimmed.
            if (!memoOpen) g.method_51422(1f, 1f, 1f, 0.55f)
            g.method_25293(glyph(flagName), rect[0] + s, rect[1] + s, rect[2] - s * 2, rect[3] - s * 2, 0f, 0f, 16, 16, 16, 16)
            if (!memoOpen) g.method_51422(1f, 1f, 1f, 1f)
        }

        // Quit plate at the bottom of the side column, clear of both the memo picker and the board.
        val quitHover = mouseX in lay.quitRect[0] until lay.quitRect[0] + lay.quitRect[2] &&
            mouseY in lay.quitRect[1] until lay.quitRect[1] + lay.quitRect[3]
        // The quit plate highlights in every phase, because clicks on it are honoured before the
        // phase check.
        drawPlate(g, lay.quitRect[0], lay.quitRect[1], lay.quitRect[2], lay.quitRect[3], COLOR_QUIT, quitHover)
        g.method_25300(field_22793, smallCaps("quit"), lay.quitRect[0] + lay.quitRect[2] / 2, lay.quitRect[1] + 4, 0xFFFFE8E8.toInt())
    }

    /** Boxed Coins readout: dim label top-left, relic-coin icon bottom-left, right-aligned number. */
    private fun drawCoinBox(g: class_332, rect: IntArray, label: String, value: Int) {
        drawPlate(g, rect[0], rect[1], rect[2], rect[3], COLOR_WELL)
        g.method_51433(field_22793, smallCaps(label), rect[0] + 4, rect[1] + 3, 0xFFA6EFBE.toInt(), false)
        val iconSize = 10
        g.method_25293(RELIC_COIN_TEXTURE, rect[0] + 3, rect[1] + rect[3] - iconSize - 2, iconSize, iconSize, 0f, 0f, 16, 16, 16, 16)
        // Uses the default locale's grouping, so 12345 shows as "12,345" where the separator is a
        // comma.
        val text = "%,d".format(value)
        // Right-aligned by the text's measured width, 4 px in from the box edge.
        g.method_51433(field_22793, text, rect[0] + rect[2] - field_22793.method_1727(text) - 4, rect[1] + rect[3] - 11, 0xFFFFFFFF.toInt(), true)
    }

    /** Rounded plate with a rim, a soft top bevel and an optional highlight. */
    private fun drawPlate(g: class_332, x: Int, y: Int, w: Int, h: Int, base: Int, highlight: Boolean = false) {
        // The rim is one pixel larger on every side, so only a 1 px ring shows around the body.
        fillRounded(g, x - 1, y - 1, w + 2, h + 2, COLOR_RIM)
        fillRounded(g, x, y, w, h, base)
        g.method_25294(x + 2, y, x + w - 2, y + 1, COLOR_BEVEL_SOFT) // soft top bevel
        // The highlight is a translucent white overlay in the plate's own shape.
        if (highlight) fillRounded(g, x, y, w, h, 0x28FFFFFF)
    }

    /** Three-band approximation of rounded corners with plain fills. */
    private fun fillRounded(g: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Below 6 px in either dimension there is no room for the stepped corners, so a plain
        // rectangle is drawn.
        if (w < 6 || h < 6) {
            g.method_25294(x, y, x + w, y + h, color)
            return
        }
        // The centre band spans the full height but leaves two columns free on each side.
        g.method_25294(x + 2, y, x + w - 2, y + h, color)
        // The columns at x+1 and x+w-2 stop one pixel short at each end, and the outermost columns
        // stop two short, so each corner steps in twice.
        g.method_25294(x + 1, y + 1, x + 2, y + h - 1, color)
        g.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, color)
        g.method_25294(x, y + 2, x + 1, y + h - 2, color)
        g.method_25294(x + w - 1, y + 2, x + w, y + h - 2, color)
    }

    /**
     * A white overlay over the trough after a voltorb hit, fading linearly from alpha 150 over 320
     * ms.
     */
    private fun drawFlash(g: class_332, lay: Layout, t: Long) {
        if (flashAt == 0L) return
        val since = (t - flashAt) / 320f
        if (since >= 1f) return
        // At 160 ms, since is 0.5, so alpha is 75.
        val alpha = ((1f - since) * 150).toInt().coerceIn(0, 255)
        g.method_25294(
            lay.boardX - 3, lay.boardY - 3,
            lay.boardX + lay.gridSize + 3, lay.boardY + lay.gridSize + 3,
            (alpha shl 24) or 0x00FFFFFF,
        )
    }

    /**
     * Two independent overlays: the level title while dealing, and the round-end band and texts
     * once the banner has popped.
     */
    private fun drawBanner(g: class_332, lay: Layout, t: Long) {
        // Deal-in title.
        if (phase == Phase.DEALING) {
            val since = (t - dealStart) / 900f
            if (since < 1f) {
                // Quadratic fade over 900 ms from 255 down to a floor of 20; halfway through,
                // alpha is 191.
                val alpha = ((1f - since * since) * 255).toInt().coerceIn(0x14, 255)
                drawBigText(g, "LEVEL $level", lay, 1.8f, (alpha shl 24) or 0xFFE28A, t, popIn = false)
            }
        }

        val shownAt = bannerShownAt
        if (shownAt == 0L) return
        val b = banner ?: return
        // Scale-in over 380 ms with overshoot. It drives both the darkness of the band and the
        // size of the title.
        val pop = easeOutBack(min(1f, (t - shownAt) / 380f))
        val boardCenterY = lay.boardY + lay.gridSize / 2
        // Dim band across the panel.
        val bandH = 52
        // Band alpha is 0.72 * pop * 255, about 183 at full pop. The color part is 0, so the band
        // darkens what is under it.
        g.method_25294(lay.panelX, boardCenterY - bandH / 2, lay.panelX + lay.panelW, boardCenterY + bandH / 2,
            (0.72f * pop * 255).toInt() shl 24)

        val title: String
        val titleColor: Int
        val sub: String
        when (b) {
            Banner.WIN -> {
                title = "GAME CLEAR!"; titleColor = 0xFFFFD54A.toInt()
                sub = "Level $bannerLevel cleared  +%,d Coins!".format(bannerPoints)
            }
            Banner.COMPLETE -> {
                title = "VOLTORB FLIP MASTER!"; titleColor = 0xFFFFD54A.toInt()
                sub = "All 8 levels cleared  +%,d Coins!".format(bannerPoints)
            }
            Banner.LOSS -> {
                title = "OH NO! YOU HIT A VOLTORB!"; titleColor = 0xFFFF6B5E.toInt()
                sub = "You leave with %,d Coins".format(bannerPoints)
            }
        }
        // The title reaches 1.9x, overshooting during the pop; the subtitle below is drawn
        // unscaled.
        val titleScale = pop * 1.9f
        val pose = g.method_51448()
        pose.method_22903()
        // Z 200 puts the texts above particles at 180 and below the dialogue at 600.
        pose.method_46416((lay.panelX + lay.panelW / 2).toFloat(), boardCenterY.toFloat(), 200f)
        pose.method_22905(titleScale, titleScale, 1f)
        g.method_25300(field_22793, title, 0, -11, titleColor)
        pose.method_22909()

        pose.method_22903()
        pose.method_46416((lay.panelX + lay.panelW / 2).toFloat(), boardCenterY.toFloat(), 200f)
        g.method_25300(field_22793, sub, 0, 10, 0xFFE8FFF1.toInt())
        pose.method_22909()

        // After lossExitAt the prompt blinks: visible during even 600 ms periods of the clock and
        // hidden during odd ones.
        if (b == Banner.LOSS && t >= lossExitAt && (t / 600) % 2L == 0L) {
            g.method_25300(field_22793, "Click anywhere to exit", lay.panelX + lay.panelW / 2, boardCenterY + bandH / 2 + 8, 0xFFCCCCCC.toInt())
        }
    }

    /**
     * Centres text on the board at z 150 and scales it. The text is drawn at y -4 before scaling
     * so the line sits on the centre.
     */
    private fun drawBigText(g: class_332, text: String, lay: Layout, scale: Float, color: Int, t: Long, popIn: Boolean) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416((lay.boardX + lay.gridSize / 2).toFloat(), (lay.boardY + lay.gridSize / 2).toFloat(), 150f)
        pose.method_22905(scale, scale, 1f)
        g.method_25300(field_22793, text, 0, -4, color)
        pose.method_22909()
    }

    // ---------------- particles ----------------

    private class Particle(
        var x: Float, var y: Float, var vx: Float, var vy: Float,
        var life: Float, val maxLife: Float, val color: Int, val size: Float,
        val gravity: Float, var rot: Float, val rotSpeed: Float, val star: Boolean,
    )

    /**
     * Star particles burst in random directions at 18..73 px/s with an 18 px/s upward kick. They
     * live 0.45..0.85 s under gravity 60.
     */
    private fun spawnSparkles(cx: Float, cy: Float, count: Int, color: Int) {
        repeat(count) {
            val angle = Random.nextFloat() * (Math.PI * 2).toFloat()
            val speed = 18f + Random.nextFloat() * 55f
            particles += Particle(
                cx, cy, cos(angle) * speed, sin(angle) * speed - 18f,
                0.45f + Random.nextFloat() * 0.4f, 0.85f, color, 2.2f + Random.nextFloat() * 2.6f,
                60f, Random.nextFloat() * 360f, Random.nextFloat() * 240f - 120f, star = true,
            )
        }
    }

    /**
     * Thirty square debris particles at 55..205 px/s with 35 px/s upward, heavy gravity 260, each
     * in one of four random colors.
     */
    private fun spawnExplosion(cx: Float, cy: Float) {
        val colors = intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFD37C.toInt(), 0xFFE07050.toInt(), 0xFF7A3324.toInt())
        repeat(30) {
            val angle = Random.nextFloat() * (Math.PI * 2).toFloat()
            val speed = 55f + Random.nextFloat() * 150f
            particles += Particle(
                cx, cy, cos(angle) * speed, sin(angle) * speed - 35f,
                0.35f + Random.nextFloat() * 0.55f, 0.9f, colors[Random.nextInt(colors.size)],
                2f + Random.nextFloat() * 3.4f, 260f, Random.nextFloat() * 360f, Random.nextFloat() * 520f - 260f,
                star = false,
            )
        }
    }

    /**
     * Confetti starts at a random x along the panel's top edge. It is thrown up at 90..130 px/s
     * with up to 45 px/s sideways drift and lives 1.4..2.5 s under gravity 180. One piece in five
     * is a star.
     */
    private fun spawnConfetti(count: Int) {
        val lay = layout()
        val colors = intArrayOf(0xFFE07050.toInt(), 0xFF40A840.toInt(), 0xFFE8A038.toInt(),
            0xFF3090F8.toInt(), 0xFFC060E0.toInt(), 0xFFFFD54A.toInt(), 0xFFFFFFFF.toInt())
        repeat(count) {
            particles += Particle(
                lay.panelX + Random.nextFloat() * lay.panelW, lay.panelY + 8f,
                Random.nextFloat() * 90f - 45f, Random.nextFloat() * 40f - 130f,
                1.4f + Random.nextFloat() * 1.1f, 2.5f, colors[Random.nextInt(colors.size)],
                2f + Random.nextFloat() * 2.4f, 180f, Random.nextFloat() * 360f, Random.nextFloat() * 420f - 210f,
                star = Random.nextInt(5) == 0,
            )
        }
    }

    /**
     * Steps each particle by dt and draws it in the same pass, so particles move only while frames
     * are drawn. Expired particles are removed through the iterator.
     */
    private fun drawParticles(g: class_332, dt: Float) {
        if (particles.isEmpty()) return
        val pose = g.method_51448()
        val it = particles.iterator()
        while (it.hasNext()) {
            val p = it.next()
            p.life -= dt
            if (p.life <= 0f) { it.remove(); continue }
            // Gravity is added to vy before moving. Positive y points down, so upward starts arc
            // back down.
            p.vy += p.gravity * dt
            p.x += p.vx * dt
            p.y += p.vy * dt
            p.rot += p.rotSpeed * dt
            // Fully opaque while life is above 45% of maxLife, then fades linearly. A sparkle with
            // maxLife 0.85 starts fading at about 0.38 s left.
            val alpha = (min(1f, p.life / (p.maxLife * 0.45f)) * 255).toInt().coerceIn(0, 255)
            pose.method_22903()
            pose.method_46416(p.x, p.y, 180f)
            // Rotates by p.rot degrees about the screen's z axis, around the particle's own
            // position.
            pose.method_22907(class_7833.field_40718.rotationDegrees(p.rot))
            // Stars are a texture tinted to alpha. Other particles are square fills with the alpha
            // packed into the color, so they need no tint.
            if (p.star) {
                RenderSystem.enableBlend()
                g.method_51422(1f, 1f, 1f, alpha / 255f)
                val s = p.size.toInt().coerceAtLeast(2)
                g.method_25293(STAR_TEXTURE, -s, -s, s * 2, s * 2, 0f, 0f, 16, 16, 16, 16)
                g.method_51422(1f, 1f, 1f, 1f)
            } else {
                // The square spans -s to s, about the particle size, and is at least 2 px wide.
                val s = (p.size / 2f).coerceAtLeast(1f).toInt()
                g.method_25294(-s, -s, s, s, (alpha shl 24) or (p.color and 0x00FFFFFF))
            }
            pose.method_22909()
        }
    }

    // ---------------- shake / input ----------------

    private fun shakeOffset(t: Long): Pair<Float, Float> {
        // Gives zero with no shake or after 450 ms. Otherwise it uses two sine waves whose
        // amplitude falls linearly from 5 px.
        if (shakeAt == 0L) return 0f to 0f
        val since = (t - shakeAt) / 450f
        if (since >= 1f) return 0f to 0f
        val amp = (1f - since) * 5f
        // Different frequencies on x and y make the board wander instead of sliding along one
        // diagonal.
        return sin(t * 0.09).toFloat() * amp to cos(t * 0.077).toFloat() * amp
    }

    /**
     * Click order: an active dialogue takes every button, a right click goes to memo marking, and
     * other non-left buttons go to the default handler. A left click then checks loss exit, the
     * quit plate, phase, the memo controls and finally the card grid.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A click belongs to the dialogue window while it's open (advance / next page).
        if (DialogueHudState.active) {
            if (button == 0) DialogueHudState.onAdvancePressed()
            return true
        }
        if (button == 1) return rightClickMemo(mouseX.toInt(), mouseY.toInt())
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        val t = now()
        // Once the loss prompt is up, any left click quits. Before that, the click falls through
        // and only the quit plate responds.
        if (phase == Phase.ROUND_END_LOSS) {
            if (lossExitAt > 0L && t >= lossExitAt) { quitAndClose(); return true }
        }
        val lay = layout()
        val mx = mouseX.toInt()
        val my = mouseY.toInt()

        // The quit plate works in every phase, because it is checked before the PLAYING test
        // below.
        if (inRect(lay.quitRect, mx, my)) { quitAndClose(); return true }
        if (phase != Phase.PLAYING) return true

        if (inRect(lay.memoToggle, mx, my)) {
            memoOpen = !memoOpen
            playGameSound(SOUND_MARK, 0.8f, if (memoOpen) 1.05f else 0.9f)
            return true
        }
        if (memoOpen) {
            for (i in 0 until 4) if (inRect(lay.markRects[i], mx, my)) {
                selectedMark = i
                playGameSound(SOUND_MARK, 0.7f, 1.15f)
                return true
            }
        }

        // floorDiv keeps clicks left of or above the board negative. For mx - boardX = -3 it gives
        // -1, where truncating division would give 0 and hit column 0.
        val c = Math.floorDiv(mx - lay.boardX, lay.step)
        val r = Math.floorDiv(my - lay.boardY, lay.step)
        // Indices outside 0..4 (the sum tiles included) and points in the gap after a tile go to
        // the default handler.
        if (r !in 0..4 || c !in 0..4 ||
            mx - lay.boardX - c * lay.step >= lay.tile ||
            my - lay.boardY - r * lay.step >= lay.tile
        ) return super.method_25402(mouseX, mouseY, button)

        // Only face-down cards with no flip running and no reply pending react.
        if (face[r][c] != 0 || flipStart[r][c] > 0L || pendingAt[r][c] > 0L) return true
        if (memoOpen) {
            // Server never sees memo marks: local-only toggle.
            marks[r][c][selectedMark] = !marks[r][c][selectedMark]
            playGameSound(SOUND_MARK)
        } else {
            // Only one flip request may be in flight at a time. Marking is exempt because it sends
            // nothing.
            if (anyPending()) return true
            // The card is marked pending before sending, so it starts closing at once and ignores
            // repeat clicks.
            pendingAt[r][c] = t
            playGameSound(SOUND_PANEL)
            sendAction(0, r, c)
        }
        return true
    }

    /**
     * While a dialogue is active, Space, Enter and the advance key are consumed. Otherwise the
     * inventory key closes the screen through the same path that sends the quit.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Space, Enter or the dialogue advance key move an open dialogue on.
        if (DialogueHudState.active &&
            (keyCode == 32 || keyCode == 257 ||
                DeltaClient.dialogueAdvanceKey.method_1417(keyCode, scanCode))
        ) {
            DialogueHudState.onAdvancePressed()
            return true
        }
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /** Right-click: cycle the local memo marks on a card. */
    private fun rightClickMemo(mx: Int, my: Int): Boolean {
        // Right-click marking works only in PLAYING and only on face-down, idle cards, whether
        // memo mode is open or not. Any other right click is consumed silently.
        if (phase != Phase.PLAYING) return true
        val lay = layout()
        val c = Math.floorDiv(mx - lay.boardX, lay.step)
        val r = Math.floorDiv(my - lay.boardY, lay.step)
        if (r !in 0..4 || c !in 0..4 ||
            mx - lay.boardX - c * lay.step >= lay.tile ||
            my - lay.boardY - r * lay.step >= lay.tile
        ) return true
        if (face[r][c] != 0 || flipStart[r][c] > 0L || pendingAt[r][c] > 0L) return true
        // If the selected flag is already set, it is cleared and the selection moves on to the
        // next flag, which is then set. With flag 1 set and selected, flag 1 goes off, flag 2
        // comes on and selectedMark becomes 2; from 3 the selection wraps to 0.
        if (marks[r][c][selectedMark]) {
            marks[r][c][selectedMark] = false
            selectedMark = (selectedMark + 1) % 4
        }
        marks[r][c][selectedMark] = true
        playGameSound(SOUND_MARK)
        return true
    }

    private fun anyPending(): Boolean {
        for (r in 0 until 5) for (c in 0 until 5) if (pendingAt[r][c] > 0L) return true
        return false
    }

    private fun inRect(rect: IntArray, x: Int, y: Int): Boolean =
        x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3]

    /**
     * Close path: sends the quit action at most once, then shows the parent screen.
     */
    override fun method_25419() {
        sendQuitIfNeeded()
        field_22787?.method_1507(parent)
    }

    /**
     * Clears the portrait override only if it is still this screen's instance, compared by
     * identity, so an override set by other code is kept.
     */
    override fun method_25432() {
        // Clear the dialogue portrait override so a following normal dialogue isn't left showing
        // this screen's art.
        if (DialogueHudState.portraitOverride === MR_GAME_PORTRAIT) {
            DialogueHudState.portraitOverride = null
        }
        super.method_25432()
    }

    /**
     * Used by the quit plate and the loss click; it takes the same steps as the close path.
     */
    private fun quitAndClose() {
        sendQuitIfNeeded()
        field_22787?.method_1507(parent)
    }

    private fun sendQuitIfNeeded() {
        // Nothing is sent after the server has closed the session, and at most one quit is sent
        // per screen.
        if (serverClosing || quitSent) return
        // The flag is set before the send check, so a quit that could not be sent is never
        // retried.
        quitSent = true
        // If the packet cannot be sent, the quit is skipped silently.
        if (ClientPlayNetworking.canSend(VoltorbFlipActionPacket.ID)) {
            ClientPlayNetworking.send(VoltorbFlipActionPacket(sessionId, 1))
        }
    }

    /**
     * Action 0 is a card flip. The only other code this class sends is 1, the quit in
     * sendQuitIfNeeded.
     */
    private fun sendAction(action: Int, row: Int, col: Int) {
        if (ClientPlayNetworking.canSend(VoltorbFlipActionPacket.ID)) {
            ClientPlayNetworking.send(VoltorbFlipActionPacket(sessionId, action, row, col))
        }
    }

    /** Plays one of the voltorbflip sounds; any failure is swallowed silently. */
    private fun playGameSound(id: String, volume: Float = 1f, pitch: Float = 1f) {
        // Builds the sound event from its namespaced id on every call. With a null client nothing
        // plays.
        runCatching {
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4757(
                    class_3414.method_47908(class_2960.method_60654(id)),
                    pitch, volume,
                )
            )
        }
    }

    // ---------------- misc ----------------

    private enum class Phase { DEALING, PLAYING, ROUND_END_WIN, ROUND_END_LOSS, GAME_COMPLETE }
    /**
     * Round-end outcome set by onEvent. It picks the banner texts, colors and sounds, and whether
     * click-to-exit applies.
     */
    private enum class Banner { WIN, LOSS, COMPLETE }

    /**
     * Back easing: 0 maps to 0 and 1 maps to 1, with a peak of about 1.1 near t = 0.58.
     */
    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /**
     * Every timestamp in this class comes from here, and 0L stands for unset.
     */
    private fun now(): Long = System.currentTimeMillis()

    companion object {
        // Half a card flip; a full flip takes 260 ms.
        private const val FLIP_HALF_MS = 130L
        // How long a flip reply is awaited before pendingAt is cleared.
        private const val PENDING_TIMEOUT_MS = 1200L
        private const val DEAL_STAGGER_MS = 55L
        private const val DEAL_CARD_MS = 190L
        private const val REVEAL_STEP_MS = 45L
        // 24 * 45 + 45 = 1125 ms, one step past the start of the 25th card.
        private const val REVEAL_TOTAL_MS = 24 * REVEAL_STEP_MS + 45L

        private const val COLOR_FELT = 0xFF27CE74.toInt()       // felt behind the panel edge
        private const val COLOR_RIM = 0xFF164E2D.toInt()        // plate outer edge
        private const val COLOR_WELL = 0xFF1C8149.toInt()       // plate body
        private const val COLOR_WELL_DARK = 0xFF12522E.toInt()  // board trough
        private const val COLOR_BEVEL_SOFT = 0x66A6EFBE
        private const val COLOR_MEMO_ON = 0xFFA6EFBE.toInt()
        private const val COLOR_QUIT = 0xFF9C3B30.toInt()

        /** Connector strip color per row/column index 0..4. */
        private val LINE_COLORS = intArrayOf(
            0xFFE07050.toInt(), 0xFF40A840.toInt(), 0xFFE8A038.toInt(),
            0xFF3090F8.toInt(), 0xFFC060E0.toInt(),
        )

        /** Panel background; its transparent hole (BG_HOLE_*) is stretched over the panel. */
        private val BACKGROUND_TEXTURE = assetResource("textures/gui/voltorbflip/background.png")
        // Texture size and hole rectangle in texels; drawPanel scales the texture so the hole
        // matches the panel.
        private const val BG_TEX_W = 285f
        private const val BG_TEX_H = 207f
        private const val BG_HOLE_X = 18f
        private const val BG_HOLE_Y = 13f
        private const val BG_HOLE_W = 249f
        private const val BG_HOLE_H = 183f

        // voltorbflip sheet sprites (see KDoc above).
        private val BOARD_TEXTURE = class_2960.method_60656("textures/delta/voltorbflip/voltorb_flip_board.png")
        private val STAR_TEXTURE = class_2960.method_60656("textures/delta/icons/shiny_star.png")
        private val RELIC_COIN_TEXTURE = cobblemonResource("textures/item/relic_coin.png")
        // Cache, so each glyph name builds its identifier once.
        private val GLYPHS = HashMap<String, class_2960>()

        // A glyph name maps to textures/delta/voltorbflip/<name>.png, for example "2" or
        // "volt1-4".
        private fun glyph(name: String): class_2960 =
            GLYPHS.getOrPut(name) { class_2960.method_60656("textures/delta/voltorbflip/$name.png") }
        /** colored corner flags, shown on memoized cells. */
        private val MARK_GLYPHS = arrayOf("voltorb-mark", "1-mark", "2-mark", "3-mark")
        /** same flags for the inactive memo picker. */
        private val DIM_MARK_GLYPHS = arrayOf("voltorb-unmarked", "1-unmarked", "2-unmarked", "3-unmarked")

        // Sounds under delta:voltorbflip for the game's events.
        private const val SOUND_PANEL = "delta:voltorbflip.panel"
        private const val SOUND_MARK = "delta:voltorbflip.mark"
        private const val SOUND_EXPLOSION = "delta:voltorbflip.explosion"
        private const val SOUND_ROUND_END = "delta:voltorbflip.roundend"

        // Portrait shown in the dialogue window's left slot while this screen is open.
        private val MR_GAME_PORTRAIT = DialogueHudState.PortraitOverride(
            class_2960.method_60656("textures/delta/npc/gamecorner_npc.png"),
            8f, 8f, 8, 8, 128, 128,
        )
    }
}
