/*
 * Runs a two-seat Connect Four table, either solo against a trainer picked on a setup page or as a
 * view of a remote match handle given at construction. startMatch or startRemoteMatch fills the
 * shared table, seat, identity and AI state and switches to PLAYING. Each render frame advances a
 * private clock, lets solo AI controllers submit moves, and drains table events into handleEvents.
 * handleEvents starts tweens, delayed effects, stats and taunts. The board is then drawn in a
 * 340×200 virtual space under one scale-and-offset transform, and mouse input is mapped back
 * through the inverse of that transform. Delayed round-end effects wait for the last drop to land
 * and check matchGeneration, so they never fire into a later match.
 */
package com.dorsalio.deltaclient.gui.connect4

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.games.connect4.C4Action
import com.dorsalio.deltaclient.games.connect4.C4Ai
import com.dorsalio.deltaclient.games.connect4.C4AiController
import com.dorsalio.deltaclient.games.connect4.C4Event
import com.dorsalio.deltaclient.games.connect4.C4Game
import com.dorsalio.deltaclient.games.connect4.C4Table
import com.dorsalio.deltaclient.games.connect4.C4View
import com.dorsalio.deltaclient.games.connect4.LocalC4Table
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import com.dorsalio.deltaclient.gui.uno.UnoAnim
import com.dorsalio.deltaclient.gui.uno.UnoCardRenderer
import com.dorsalio.deltaclient.gui.uno.UnoFx
import com.dorsalio.deltaclient.network.connect4.C4LeavePacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.dorsalio.deltaclient.util.DevConfig
import java.util.UUID
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1068
import net.minecraft.class_1109
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_437

/**
 * Connect Four screen. The whole table is laid out in a fixed 340×200
 * virtual space and scaled as a unit to fit the screen.
 */
class Connect4Screen(
    private val parent: class_437? = null,
    private val remote: RemoteC4Table? = null,
) : class_437(class_2561.method_43471("deltaclient.ui.connect4.title")) {

    /**
     * True exactly when a remote handle was passed in; remote is a val, so this never changes for
     * the life of the screen. Pausing, rematch, stats, AI stepping and hints all branch on it.
     */
    private val multiplayer get() = remote != null

    private enum class Mode { SETUP, PLAYING }

    /**
     * Starts in SETUP; the init block moves remote matches to PLAYING before the screen is laid
     * out.
     */
    private var mode = Mode.SETUP
    /**
     * Trainer picked on the setup page; clicking the same card again clears it, and the play
     * button stays hidden while it is null.
     */
    private var chosen: C4Trainers.Entry? = null

    /**
     * Only non-null in solo play; startRemoteMatch sets it to null, which makes the render loop
     * skip AI stepping.
     */
    private var game: C4Game? = null
    /**
     * Source of views and events in both modes; null while in setup.
     */
    private var table: C4Table? = null
    /**
     * Seat anchors for the local seat; renderBubbles looks seats up by list position, so list
     * position is treated as the seat index there.
     */
    private var seats: List<C4Layout.Seat> = emptyList()
    /** index = seat; null for the local player's seat. */
    private var ais: List<C4AiController?> = emptyList()
    /**
     * Name, skin supplier and optional trainer entry per seat; only seats with an entry can show
     * taunts and round-end bubbles.
     */
    private var identityBySeat: Map<Int, SeatIdentity> = emptyMap()

    private var paused = false
    /**
     * -1 means no winner yet; together with drawnRound and matchEndBanner it makes up roundOver.
     */
    private var winnerSeat = -1
    private var drawnRound = false
    private var startSeat = 0
    /**
     * Bumped on every match start. Queued round-end closures capture it and return early if it
     * changed, so a quick rematch does not receive the old round's sounds or bubbles.
     */
    private var matchGeneration = 0
    /**
     * Set only by onMatchEnded; being non-null is enough on its own to make roundOver true.
     */
    private var matchEndBanner: String? = null   // forfeit / interrupted

    /**
     * Animation clock in milliseconds, advanced only while the frame is running. A paused solo
     * game therefore freezes tweens, queued actions and the turn timer. Every timestamp field
     * below uses this clock.
     */
    private var animNow = 0L
    /**
     * -1 is a sentinel so the first rendered frame gets a delta of 0.
     */
    private var lastRealMs = -1L
    private val anim = UnoAnim()
    private val fx = UnoFx()

    // Table transform: uniform scale and offset; the mouse is inverse-mapped
    // for hit tests.
    private var tableScale = 2f
    /**
     * Screen-pixel position of the scaled table's top-left corner, centring the 340×200 area.
     */
    private var tableOx = 0
    private var tableOy = 0
    /**
     * Shake offsets in screen pixels (fx offset times tableScale). They are refreshed before hover
     * each frame, so mouseToVirtual subtracts the same offset that is drawn.
     */
    private var shakeX = 0f
    private var shakeY = 0f

    /**
     * -1 means no column; this drives the highlight and the ghost ball, and is the first choice
     * for Enter/Space.
     */
    private var hoveredColumn = -1
    /** Keyboard cursor column, used when the mouse is not over a column. */
    private var keyboardCursor = -1
    /**
     * animNow when the latest turn began or was resynced; feeds the multiplayer turn-timer bar.
     */
    private var turnStartedAt = 0L
    /**
     * animNow at which the most recent drop finishes falling and bouncing; win and draw effects
     * are delayed until then.
     */
    private var lastDropLandsAtMs = 0L
    /**
     * Refreshed on clicks, keys and the start of the local turn; the idle hint ring appears
     * IDLE_HINT_MS after it.
     */
    private var lastInteractionMs = 0L
    /**
     * The round-end overlay and its buttons wait for this flag. render sets it once animNow
     * reaches winAtMs; resync and match-end set it at once.
     */
    private var endOverlayShown = false
    /**
     * Line pieces from C4Fx.winSegments; more than one segment is reported to stats as a
     * multi-line win.
     */
    private var winSegments: List<Pair<Int, Int>> = emptyList()
    private var winAtMs = 0L

    /**
     * Last play time per sound key, used by playCapped for rate limiting.
     */
    private val lastPlayedAt = HashMap<String, Long>()
    /**
     * Holds any delayed action, not only sounds: notes and whole round-end effect blocks, each
     * with an animNow due time. It is drained only while the frame is running and is cleared when
     * a match starts.
     */
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()
    /**
     * Fixed-seed generator used only for taunt chances and picking trainer lines, kept apart from
     * the game's and AI's randomness.
     */
    private val juiceRandom = Random(9137)

    /**
     * Created in method_25426. refreshButtons checks only this one and then uses !! on the other
     * four, so it must not run between their creations.
     */
    private var playButton: class_4185? = null
    private var resumeButton: class_4185? = null
    private var rematchButton: class_4185? = null
    private var trainersButton: class_4185? = null
    private var quitButton: class_4185? = null
    /**
     * Trainer id to screen rectangle [x0, y0, x1, y1]; rebuilt on every setup render, so clicks
     * test against the last drawn layout.
     */
    private val setupRects = HashMap<String, IntArray>()

    /**
     * A remote match is set up at construction. Its snapFromView call reaches refreshButtons
     * before any button exists, so that call returns early on the null playButton.
     */
    init {
        if (remote != null) startRemoteMatch(remote)
    }

    /**
     * Falls back to seat 0 when there is no table.
     */
    private val localSeat get() = table?.localSeat ?: 0

    private val roundOver get() = winnerSeat >= 0 || drawnRound || matchEndBanner != null

    /**
     * Picks the largest scale, in steps of 0.25, that fits the virtual area with an 8px margin,
     * clamped to 0.75..3. For example, 854×480 gives min(846/340=2.49, 472/200=2.36)=2.36, then
     * floor(9.44)/4=2.25. The offsets are then (854−765)/2=44 and (480−450)/2=15.
     */
    override fun method_25426() {
        tableScale = (floor(minOf((field_22789 - 8) / 340f, (field_22790 - 8) / 200f) * 4f) / 4f)
            .coerceIn(0.75f, 3f)
        tableOx = (field_22789 - (340 * tableScale).toInt()) / 2
        tableOy = (field_22790 - (200 * tableScale).toInt()) / 2

        // All buttons are 96 wide and centred; the overlay buttons' starting y values are replaced
        // when refreshButtons restacks them.
        val bx = (field_22789 - 96) / 2
        playButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.connect4.play")) {
                startMatch()
            }.method_46434(bx, field_22790 - 40, 96, 20).method_46431()
        )
        resumeButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.connect4.resume")) {
                setPaused(false)
            }.method_46434(bx, field_22790 / 2 - 24, 96, 20).method_46431()
        )
        rematchButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.connect4.rematch")) {
                startMatch()
            }.method_46434(bx, field_22790 / 2, 96, 20).method_46431()
        )
        trainersButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.connect4.trainers")) {
                toSetup()
            }.method_46434(bx, field_22790 / 2 + 24, 96, 20).method_46431()
        )
        quitButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.connect4.quit")) {
                method_25419()
            }.method_46434(bx, field_22790 / 2 + 48, 96, 20).method_46431()
        )
        // Buttons are rebuilt on every layout pass, so visibility and stacking must be recomputed
        // right after they are created.
        C4Stats.load()
        refreshButtons()
    }

    /**
     * Sets each button's visible and active flags together. Play shows only in setup with a
     * trainer chosen. Resume shows only while paused mid-round. Rematch and trainers are solo-only
     * and show while paused or once the round-end overlay is up. Quit shows in either of those
     * cases.
     */
    private fun refreshButtons() {
        val play = playButton ?: return
        val setupPhase = mode == Mode.SETUP
        play.field_22764 = setupPhase && chosen != null
        play.field_22763 = play.field_22764
        val pausedPhase = mode == Mode.PLAYING && (paused || (roundOver && endOverlayShown))
        resumeButton!!.field_22764 = mode == Mode.PLAYING && paused && !roundOver
        resumeButton!!.field_22763 = resumeButton!!.field_22764
        rematchButton!!.field_22764 = pausedPhase && !multiplayer
        rematchButton!!.field_22763 = rematchButton!!.field_22764
        trainersButton!!.field_22764 = pausedPhase && !multiplayer
        trainersButton!!.field_22763 = trainersButton!!.field_22764
        quitButton!!.field_22764 = pausedPhase
        quitButton!!.field_22763 = quitButton!!.field_22764
        // Stack the visible overlay buttons.
        var y = if (roundOver) field_22790 / 2 + 8 else field_22790 / 2 - 24
        // Only visible buttons take a slot, 24px apart. The stack starts lower after a round ends
        // to leave room for the banner and winner face.
        for (b in arrayOf(resumeButton!!, rematchButton!!, trainersButton!!, quitButton!!)) {
            if (b.field_22764) {
                b.method_48229((field_22789 - 96) / 2, y)
                y += 24
            }
        }
    }

    private fun setPaused(value: Boolean) {
        // Ignored outside play and after the round ends, so Escape at that point closes the screen
        // instead of pausing.
        if (mode != Mode.PLAYING || roundOver) return
        paused = value
        // In multiplayer the pause only opens the menu and the match keeps running (see running in
        // render), so the hover column is dropped.
        if (value && multiplayer) {
            hoveredColumn = -1
        }
        refreshButtons()
    }

    private fun toSetup() {
        // Seats, AIs and identities are left as they are; the next startMatch replaces them.
        mode = Mode.SETUP
        game = null
        table = null
        paused = false
        winnerSeat = -1; drawnRound = false; matchEndBanner = null; winSegments = emptyList()
        endOverlayShown = false; hoveredColumn = -1; keyboardCursor = -1
        anim.clear(); fx.reset()
        refreshButtons()
    }

    // ---- Solo -------------------------------------------------------------

    private fun startMatch() {
        // Solo start; does nothing without a chosen trainer. The local player is always seat 0 and
        // the trainer seat 1. Events are drained at the end, after mode is PLAYING, so the opening
        // round and turn cues play immediately.
        val trainer = chosen ?: return
        C4Stats.load()
        // The dev seed override is cleared as it is read, so only the next match uses it.
        val g = DevConfig.seedOverride?.let { DevConfig.seedOverride = null; C4Game(it) } ?: C4Game()
        game = g
        table = LocalC4Table(g, 0)
        seats = C4Layout.seatsFor(0)
        // Name falls back to a fixed label when no session name is available.
        val local = field_22787?.method_1548()?.method_1676() ?: "You"
        identityBySeat = mapOf(
            0 to SeatIdentity(0, local, { field_22787?.field_1724?.method_52814()?.comp_1626() }, entry = null),
            1 to SeatIdentity(1, trainer.displayName, { skinFor(trainer) }, trainer),
        )
        // The AI's random source is derived from the game seed, so a given seed yields the same
        // trainer choices.
        ais = listOf(null, C4AiController(1, trainer.makeAi(), Random(g.seed xor 0x1EEFL)))
        matchGeneration++
        anim.clear(); fx.reset(); pendingSounds.clear()
        // Resets every round flag so roundOver is false before the first events are handled.
        winnerSeat = -1; drawnRound = false; matchEndBanner = null; winSegments = emptyList()
        endOverlayShown = false; hoveredColumn = -1; keyboardCursor = -1
        turnStartedAt = animNow; lastDropLandsAtMs = 0L
        paused = false
        mode = Mode.PLAYING
        lastInteractionMs = animNow
        refreshButtons()
        handleEvents(table!!.drainEvents())
    }

    // ---- Multiplayer ------------------------------------------------------

    private fun startRemoteMatch(handle: RemoteC4Table) {
        // A remote match has no local game and no AI controllers; moves arrive only as table
        // events.
        game = null
        table = handle
        seats = C4Layout.seatsFor(handle.localSeat)
        // One identity per seat from the client roster by position; a seat missing from the roster
        // gets a placeholder identity.
        identityBySeat = (0 until handle.seatCount).associateWith { seat ->
            identityFromRoster(seat, C4MatchClient.roster.getOrNull(seat))
        }
        ais = emptyList()
        anim.clear(); fx.reset(); pendingSounds.clear()
        winnerSeat = -1; drawnRound = false; matchEndBanner = null; winSegments = emptyList()
        endOverlayShown = false; hoveredColumn = -1; keyboardCursor = -1
        turnStartedAt = animNow; lastDropLandsAtMs = 0L
        paused = false
        mode = Mode.PLAYING
        matchGeneration++
        lastInteractionMs = animNow
        // An already-synced handle is snapped to at once; otherwise the screen relies on later
        // events or onResynced.
        if (handle.synced) snapFromView(handle.view())
    }

    private fun identityFromRoster(seat: Int, entry: UnoRosterEntry?): SeatIdentity {
        // Missing roster entry: placeholder name and no skin.
        if (entry == null) return SeatIdentity(seat, "?", { null }, null)
        val trainer = entry.botId?.let(C4Trainers::byId)
        // The trainer look is used only when the bot id resolves to a known trainer and the seat
        // has no player UUID or is flagged aiControlled; otherwise the player's own skin is used.
        return if (trainer != null && (entry.playerUuid == null || entry.aiControlled)) {
            SeatIdentity(seat, entry.displayName, { skinFor(trainer) }, trainer)
        } else {
            SeatIdentity(seat, entry.displayName, { playerSkin(entry.playerUuid) }, null)
        }
    }

    /**
     * Returns null without a UUID. The local player uses their own skin texture, other players use
     * their entry from the network player list, and otherwise the texture class_1068 derives from
     * the UUID is used.
     */
    private fun playerSkin(uuid: UUID?): class_2960? {
        if (uuid == null) return null
        if (uuid == field_22787?.field_1724?.method_5667()) return field_22787?.field_1724?.method_52814()?.comp_1626()
        return field_22787?.method_1562()?.method_2871(uuid)?.method_52810()?.comp_1626()
            ?: class_1068.method_4648(uuid).comp_1626()
    }

    /** Snap the animation state onto a full view of the table (sync/rejoin). */
    private fun snapFromView(view: C4View) {
        // Sets state straight from a full view without replaying any animation. A round that is
        // over shows its overlay immediately instead of waiting for a landing.
        anim.clear()
        winnerSeat = view.winner
        // A draw is a ROUND_OVER phase with no winner.
        drawnRound = view.phase == C4Game.Phase.ROUND_OVER && view.winner < 0
        winSegments = C4Fx.winSegments(view.winCells)
        if (roundOver) {
            winAtMs = animNow
            endOverlayShown = true
        }
        turnStartedAt = animNow
        lastDropLandsAtMs = 0L
        refreshButtons()
    }

    internal fun onResynced() {
        // Does nothing in solo play, since remote is null there.
        val handle = remote ?: return
        hoveredColumn = -1
        snapFromView(handle.view())
    }

    /**
     * Rebuilds this seat's identity from the current roster and shows a popup above its avatar;
     * seats without a layout anchor get no popup.
     */
    internal fun onSeatController(seat: Int, aiControlled: Boolean, botId: String?) {
        if (!multiplayer) return
        identityBySeat = identityBySeat + (seat to identityFromRoster(seat, C4MatchClient.roster.getOrNull(seat)))
        val anchor = seats.firstOrNull { it.index == seat } ?: return
        val name = identityBySeat[seat]?.displayName ?: "?"
        fx.popup(
            if (aiControlled) "$name \u029f\u1d07\ua730\u1d1b \u00b7 \u1d00\u026a \u1d1b\u1d00\u1d0b\u1d07\u0455 \u1d0f\u1d20\u1d07\u0280"
            else "$name \u026a\u0455 \u0299\u1d00\u1d04\u1d0b",
            anchor.avatarX, anchor.avatarY - 20f, LABEL)
    }

    internal fun onMatchEnded(reason: UnoMatchEndReason, winnerSeatFromServer: Int) {
        // A normal win is left to the RoundWon event path. Every other reason sets a banner: one
        // text for PLAYER_LEFT and a shared text for anything else.
        if (reason == UnoMatchEndReason.WON) return
        matchEndBanner = when (reason) {
            UnoMatchEndReason.PLAYER_LEFT -> "\u1d0f\u1d18\u1d18\u1d0f\u0274\u1d07\u0274\u1d1b \u029f\u1d07\ua730\u1d1b"
            else -> "\u1d0d\u1d00\u1d1b\u1d04\u029c \u1d00\u0299\u1d0f\u0280\u1d1b\u1d07\u1d05"
        }
        // The banner's pop animation is timed from now, and the overlay appears without waiting
        // for a landing.
        winAtMs = animNow
        endOverlayShown = true
        hoveredColumn = -1
        refreshButtons()
    }

    // ---- Frame ------------------------------------------------------------

    override fun method_25419() {
        // In a remote match, a leave packet is sent only while the handle is live and the channel
        // can send. The shared match client is cleared only if it still holds this same handle.
        val handle = remote
        if (handle != null) {
            if (handle.live && ClientPlayNetworking.canSend(C4LeavePacket.ID)) {
                ClientPlayNetworking.send(C4LeavePacket(handle.matchId))
            }
            if (C4MatchClient.table === handle) C4MatchClient.clear()
        }
        // Stats are flushed before returning to the parent screen.
        C4Stats.flush()
        field_22787?.method_1507(parent)
    }

    /**
     * Answers false to the base class's pause query; this screen pauses itself through setPaused.
     */
    override fun method_25421(): Boolean = false
    /**
     * Empty overrides skip the base background steps; render fills its own dim background instead.
     */
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(g: class_332) {}

    /**
     * Closes itself when there is no player. The real-time delta is capped at 100ms, so after a 2s
     * stall animNow moves only 100ms and tweens do not jump to their end.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (field_22787?.field_1724 == null) { method_25419(); return }
        val realNow = class_156.method_658()
        if (lastRealMs < 0) lastRealMs = realNow
        val dt = (realNow - lastRealMs).coerceIn(0, 100)
        lastRealMs = realNow
        g.method_25294(0, 0, field_22789, field_22790, DIM_BG)

        // The setup page draws and returns early; none of the table logic runs there.
        if (mode == Mode.SETUP) {
            renderSetup(g, mouseX, mouseY)
            super.method_25394(g, mouseX, mouseY, partialTick)
            return
        }
        val tbl = table ?: return

        // Solo games pause when the game window loses focus.
        if (!paused && !roundOver && field_22787?.method_1569() == false && !DevConfig.enabled && !multiplayer) setPaused(true)
        // Multiplayer keeps running while its menu is open, because the remote match does not
        // wait.
        val running = !paused || multiplayer

        if (running) {
            animNow += dt
            fx.update(dt.toFloat())

            // AI controllers act only while the round is live and no animation blocks input. Each
            // one receives its seat's view and the clock and may return an action. A rejected
            // action is replaced by the first legal action in the view, if there is one.
            if (!roundOver && !anim.inputBlocked) {
                val g2 = game
                if (g2 != null) {
                    for (ai in ais) {
                        if (ai == null) continue
                        val act = ai.update(g2.view(ai.seat), animNow) ?: continue
                        if (!g2.submit(ai.seat, act)) g2.view(ai.seat).legalActions().firstOrNull()?.let { g2.submit(ai.seat, it) }
                    }
                }
            }
            // In multiplayer, events stay queued in the table while an animation blocks input, so
            // remote moves play one after another. Solo events are drained every frame.
            if (!(multiplayer && anim.inputBlocked)) handleEvents(tbl.drainEvents())
            anim.update(animNow)

            // Due actions are collected before any runs, so actions that queue more actions (the
            // win arpeggio) add to the deque only after iteration ends; actions that are not due
            // yet stay queued.
            if (pendingSounds.isNotEmpty()) {
                val due = ArrayList<() -> Unit>()
                val it = pendingSounds.iterator()
                while (it.hasNext()) { val (at, fn) = it.next(); if (at <= animNow) { due.add(fn); it.remove() } }
                due.forEach { it() }
            }
            // Reveals the round-end overlay once the delayed win time is reached, and shows its
            // buttons.
            if (roundOver && !endOverlayShown && animNow >= winAtMs) {
                endOverlayShown = true
                refreshButtons()
            }
        }
        // Saving ticks every frame, even while paused.
        C4Stats.tickSave()

        // The view is read after events are handled, so drawing reflects this frame's moves.
        val view = tbl.view()
        shakeX = fx.shakeOffsetX(animNow) * tableScale
        shakeY = fx.shakeOffsetY(animNow) * tableScale

        // Hover is updated before drawing so the ghost and highlight match this frame's mouse
        // position.
        updateHover(view, mouseX, mouseY)

        // Table coords; transform origin includes the screen shake so hit
        // tests (inverse-mapped) agree with what's drawn.
        val pose = g.method_51448()
        // Push, translate by offset plus shake, then scale; all board drawing until the pop uses
        // virtual coordinates.
        pose.method_22903()
        pose.method_46416(tableOx + shakeX, tableOy + shakeY, 0f)
        pose.method_22905(tableScale, tableScale, 1f)

        renderBoard(g, view)
        renderPlayers(g, view)
        fx.drawWorld(g)
        // Batched shapes are flushed before popups and bubbles draw their text.
        UnoCardRenderer.flushBatch(g)
        renderPopups(g)
        renderBubbles(g)

        // The HUD and overlays after this point draw in unscaled screen pixels.
        pose.method_22909()

        if (fx.flashAlpha > 0f) g.method_25294(0, 0, field_22789, field_22790, withAlpha(fx.flashColor, fx.flashAlpha))  // screen flash

        renderHud(g, view)
        if (paused && !roundOver) renderPauseOverlay(g)
        if (roundOver && endOverlayShown) renderRoundEnd(g)
        // The base render draws the buttons last, above the pause and round-end overlays.
        super.method_25394(g, mouseX, mouseY, partialTick)
    }

    private fun updateHover(view: C4View, mouseX: Int, mouseY: Int) {
        // Hover is cleared whenever the local player may not act.
        if (paused || roundOver || anim.inputBlocked || !view.awaitingMe) { hoveredColumn = -1; return }
        val (vx, vy) = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())
        val col = C4Layout.columnAt(vx, vy)
        // A column under the mouse also moves the keyboard cursor. Off the columns, hover falls
        // back to the cursor, so the ghost stays on the last chosen column.
        if (col >= 0) { hoveredColumn = col; keyboardCursor = col }
        else hoveredColumn = keyboardCursor
    }

    // ---- Board ------------------------------------------------------------

    private fun renderBoard(g: class_332, view: C4View) {
        // A raised plate with a darker rim.
        UnoCardRenderer.fillRoundedRect(g, 78f, 32f, 262f, 192f, 7f, PLATE_RIM)
        // The plate is inset 2 units inside the rim so the rim shows as a border. The highlight
        // check treats a column index outside heights as full (6).
        UnoCardRenderer.fillRoundedRect(g, 80f, 34f, 260f, 190f, 6f, PLATE)
        // Column-hover highlight.
        if (hoveredColumn >= 0 && view.heights.getOrElse(hoveredColumn) { 6 } < 6) {
            // The highlight is a translucent strip spanning the column's height.
            val cx = C4Layout.cellX(hoveredColumn)
            UnoCardRenderer.fillRoundedRect(g, cx - 12f + 1f, 35f, cx + 12f - 1f, 189f, 4f, withAlpha(0xFFFFFF, 0.07f))
        }

        // Sunken slot holes.
        for (col in 0 until 7) for (row in 0 until 6) {
            // 7 columns × 6 rows of slot holes, centred by C4Layout.
            PinballShapes.fillCircle(g, C4Layout.cellX(col), C4Layout.cellY(row), 10f, SLOT_FELT)
        }
        // Shadows first (only for settled cells)…
        for (cell in 0 until 42) {
            // board holds each cell's owner seat, negative for empty. Cells still in a tween are
            // skipped here and drawn by the tween loop below.
            if (view.board[cell] < 0 || anim.isInFlight(cell)) continue
            val (cx, cy) = C4Layout.cellCenter(cell)
            C4Fx.drawBallShadow(g, cx, cy, 19f)
        }
        // All shadows are flushed before any ball is drawn.
        UnoCardRenderer.flushBatch(g)
        // …then pieces, so a neighbour's shadow never lands on TOP of this ball.
        for (cell in 0 until 42) {
            val owner = view.board[cell]
            if (owner < 0 || anim.isInFlight(cell)) continue
            val (cx, cy) = C4Layout.cellCenter(cell)
            C4Fx.drawBall(g, owner, cx, cy, 19f)
        }

        // Ghost preview of the local player's move.
        renderGhost(g, view)
        // In-flight falling pieces above the board.
        for (tw in anim.tweens) {
            // A tween's cardId is the cell index. Its owner comes from the view because the board
            // already holds the piece when the drop event arrives.
            if (animNow < tw.startMs) continue
            val owner = view.board.getOrElse(tw.cardId) { -1 }
            if (owner < 0) continue
            val v = anim.visual(tw.cardId)
            C4Fx.drawBall(g, owner, v.x, v.y, 19f * v.scale)
        }

        // Sunken-slot lips drawn OVER landed pieces so drops read as dropping in.
        for (col in 0 until 7) for (row in 0 until 6) {
            // Rings drawn after pieces and tweens, so a landed or falling ball appears to sit
            // inside its slot.
            UnoCardRenderer.drawRingGlyph(g, C4Layout.cellX(col), C4Layout.cellY(row), 10.4f, 0.9f, SLOT_RING)
        }

        // The win highlight waits for winAtMs so it appears after the last piece lands. The ring
        // alpha pulses between 0.35 and 0.60.
        if (winnerSeat >= 0 && animNow >= winAtMs) {
            val pulse = 0.35f + 0.25f * (0.5 + 0.5 * sin(animNow / 260.0)).toFloat()
            for (cell in view.winCells) {
                val (cx, cy) = C4Layout.cellCenter(cell)
                UnoCardRenderer.drawRingGlyph(g, cx, cy, 11.6f, 1.1f, withAlpha(GOLD, pulse))
            }
            // The stroke animates by elapsed time since winAtMs.
            C4Fx.drawWinStroke(g, winSegments, (animNow - winAtMs).toFloat(), GOLD)
        }
    }

    private fun renderGhost(g: class_332, view: C4View) {
        // Same gating as updateHover, plus a range check and a full-column check.
        if (paused || roundOver || anim.inputBlocked || !view.awaitingMe) return
        val col = hoveredColumn
        if (col !in 0 until 7) return
        if (view.heights[col] >= 6) return
        val gx = C4Layout.cellX(col)
        // Bobbing ghost ball above the slot.
        val bob = (sin(animNow / 280.0) * 1.2).toFloat()
        // The ghost sits at y=22, the same height animateDrop starts a falling piece from, so a
        // drop begins where the ghost was.
        C4Fx.drawBall(g, localSeat, gx, 22f + bob, 19f, 0.9f)
        // Faint preview at the landing row.
        C4Fx.drawBall(g, localSeat, gx, C4Layout.cellY(view.heights[col]), 19f, 0.3f)
        // Idle-cursor ring after 8s.
        if (animNow - lastInteractionMs > IDLE_HINT_MS) {
            // Pulses the hint ring around the ghost once the player has been idle longer than
            // IDLE_HINT_MS.
            val pulse = 0.25f + 0.2f * (0.5 + 0.5 * sin(animNow / 260.0)).toFloat()
            UnoCardRenderer.drawRingGlyph(g, gx, 22f + bob, 12f, 1f, withAlpha(GOLD, pulse))
        }
    }

    // ---- Players (corner avatar chips) ------------------------------------

    private fun renderPlayers(g: class_332, view: C4View) {
        // Seats without an identity are skipped; a seat is active when it is the current seat and
        // the round is live.
        for (seat in seats) {
            val ident = identityBySeat[seat.index] ?: continue
            val active = view.currentSeat == seat.index && !roundOver
            val ax = seat.avatarX; val ay = seat.avatarY
            // Avatar chip: face + name underneath.
            UnoCardRenderer.fillRoundedRect(g, ax - 13f, ay - 12f, ax + 13f, ay + 21f, 3f, PANEL_BG)
            if (active) {
                val pulse = 0.4f + 0.3f * (0.5 + 0.5 * sin(animNow / 300.0)).toFloat()
                UnoCardRenderer.drawRingGlyph(g, ax, ay, 12.6f, 0.9f, withAlpha(GOLD, pulse))
            }
            ident.skin()?.let { UnoCardRenderer.drawSkinFace(g, it, ax - 9f, ay - 9f, 18f) }
            // Shows the name's last word, or the whole name if that word is empty. Scale is at
            // most 0.55 and shrinks to fit 24 units; a 60px-wide word gets 24/60=0.4.
            val fit1 = class_2561.method_43470(ident.displayName.substringAfterLast(' ').ifEmpty { ident.displayName })
            val scale = minOf(0.55f, 24f / field_22793.method_27525(fit1))
            drawScaledCentered(g, field_22793, ax, ay + 10.5f, fit1, VALUE, scale)
            // Inactive chips are dimmed with a translucent black layer over them.
            if (!active) UnoCardRenderer.fillRoundedRect(g, ax - 13f, ay - 12f, ax + 13f, ay + 21f, 3f, withAlpha(0, 0.25f))
            UnoCardRenderer.flushBatch(g)
            // Piece chip next to the face (color identity).
            C4Fx.drawBall(g, seat.index, ax - 9f, ay + 17.5f, 7f)
            // The role label depends only on whether the seat index is 0, matching the piece chip
            // colour drawn beside it.
            val role = class_2561.method_43470(
                if (seat.index == 0) "\u1d18\u1d0f\u1d0b\u1d07 \u0299\u1d00\u029f\u029f"
                else "\u0262\u0280\u1d07\u1d00\u1d1b \u0299\u1d00\u029f\u029f")
            // Scale is capped at 0.45 and shrinks so the label fits 17 units.
            val rScale = minOf(0.45f, 17f / field_22793.method_27525(role))
            drawScaled(g, field_22793, ax - 5f, ay + 15.5f, role, LABEL, rScale)

            // ais is empty in multiplayer, so this is null there.
            val ai = ais.getOrNull(seat.index)
            // One to three dots cycle every 300ms over a remote opponent in multiplayer, or over a
            // solo AI that reports it is thinking.
            if (active && !seat.local && (multiplayer || ai?.thinking == true)) {
                val dots = ".".repeat(((animNow / 300) % 3 + 1).toInt())
                drawScaledCentered(g, field_22793, ax, ay - 17f, class_2561.method_43470(dots), VALUE, 1f)
            }
            // The bar shows the remaining fraction of the turn timeout. With a 30000ms timeout and
            // 24000ms elapsed, frac is 0.2, so the bar turns red (below 0.25) and is 5.2 units
            // wide.
            if (multiplayer && active && C4MatchClient.turnTimeoutMs > 0) {
                val frac = (1f - (animNow - turnStartedAt).toFloat() / C4MatchClient.turnTimeoutMs)
                    .coerceIn(0f, 1f)
                UnoCardRenderer.fillRoundedRect(g, ax - 13f, ay + 23f, ax + 13f, ay + 25f, 1f, withAlpha(0, 0.4f))
                if (frac > 0f) {
                    val barColor = if (frac < 0.25f) RED else GOLD
                    UnoCardRenderer.fillRoundedRect(g, ax - 13f, ay + 23f, ax - 13f + 26f * frac, ay + 25f, 1f, withAlpha(barColor, 0.9f))
                }
            }
        }
    }

    private fun renderPopups(g: class_332) {
        for (p in fx.popups) {
            // Each popup lives 800ms. Over that time it rises 12 units with ease-out and fades as
            // 1−t².
            val t = (p.ageMs / 800f).coerceIn(0f, 1f)
            val rise = 12f * UnoAnim.CandyEase.easeOutCubic(t)
            val alpha = 1f - t * t
            val pop = if (p.big) 1.1f else 0.7f
            // The size pops from 0.8 to full over the first 30% of the popup's life.
            val scale = 0.8f + 0.2f * UnoAnim.CandyEase.easeOutBack(t.coerceAtMost(0.3f) / 0.3f)
            val text = class_2561.method_43470(p.text)
            // Width is measured at the drawn scale so the text stays centred on p.x.
            val w = field_22793.method_27525(text) * pop * scale
            drawScaled(g, field_22793, p.x - w / 2f, p.y - rise, text, withAlpha(p.color, alpha), pop * scale)
        }
    }

    /** Taunt speech bubbles above their seat. */
    private fun renderBubbles(g: class_332) {
        for ((seat, bub) in fx.bubbles) {
            // Bubbles are keyed by seat and look up their anchor by list position.
            val anchor = seats.getOrNull(seat) ?: continue
            // The bubble scales in over 220ms and fades out over its last 250ms.
            val tIn = (bub.ageMs / 220f).coerceIn(0f, 1f)
            val tOut = ((bub.totalMs - bub.ageMs) / 250f).coerceIn(0f, 1f)
            val scale = 0.6f * UnoAnim.CandyEase.easeOutBack(tIn)
            val text = class_2561.method_43470(bub.text)
            val tw = field_22793.method_27525(text) * scale
            // The bubble is clamped to stay within 20..320 virtual units, while its tail still
            // points toward the avatar, limited to 6 units either side of the bubble centre.
            val cx = anchor.avatarX.coerceIn(20f + tw / 2f, 320f - tw / 2f)
            val by = anchor.avatarY - 27f
            UnoCardRenderer.fillRoundedRect(g, cx - tw / 2f - 3f, by - 3f,
                cx + tw / 2f + 3f, by + 6.5f, 3f, withAlpha(0xF4F1E8, 0.92f * tOut))
            PinballShapes.fillTriangle(g, cx - 2f, by + 6.4f, cx + 2f, by + 6.4f,
                anchor.avatarX.coerceIn(cx - 6f, cx + 6f), by + 10f,
                withAlpha(0xF4F1E8, 0.92f * tOut))
            drawScaled(g, field_22793, cx - tw / 2f, by, text, withAlpha(0x101418, tOut), scale)
        }
    }

    private fun renderHud(g: class_332, view: C4View) {
        // Four hint texts, picked by whether the round is over and whether this is multiplayer.
        val hint = when {
            roundOver && multiplayer -> "\u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
            roundOver -> "\u0280 \u0280\u1d07\u1d0d\u1d00\u1d1b\u1d04\u029c \u00b7 \u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
            multiplayer -> "\u1d04\u029f\u026a\u1d04\u1d0b \u1d00 \u1d04\u1d0f\u029f\u1d1c\u1d0d\u0274 \u1d1b\u1d0f \u1d05\u0280\u1d0f\u1d18 \u00b7 1-7 \u00b7 \u1d07\u0455\u1d04 \u1d0d\u1d07\u0274\u1d1c"
            else -> "\u1d04\u029f\u026a\u1d04\u1d0b \u1d00 \u1d04\u1d0f\u029f\u1d1c\u1d0d\u0274 \u1d1b\u1d0f \u1d05\u0280\u1d0f\u1d18 \u00b7 1-7 \u00b7 \u1d07\u0455\u1d04 \u1d18\u1d00\u1d1c\u0455\u1d07"
        }
        g.method_27534(field_22793, class_2561.method_43470(hint).method_54663(LABEL), field_22789 / 2, field_22790 - 12, VALUE)
        // The win/loss/draw line is solo-only; the streak is added only when it is above 1.
        if (!multiplayer) {
            val s = C4Stats.data
            val line = class_2561.method_43470(
                "\u1d21 ${s.wins} \u00b7 \u029f ${s.losses} \u00b7 \u1d05 ${s.draws}" +
                    if (s.streak > 1) " \u00b7 \u0455\u1d1b\u0280\u1d07\u1d00\u1d0b ${s.streak}" else "")
            drawScaled(g, field_22793, 6f, 6f, line, LABEL, 0.8f)
        }
    }

    private fun renderPauseOverlay(g: class_332) {
        // The pause title differs in multiplayer, where the match keeps running behind the menu.
        g.method_25294(0, 0, field_22789, field_22790, withAlpha(0, 0.55f))
        val title = if (multiplayer) "\u1d0d\u1d07\u0274\u1d1c" else "\u1d18\u1d00\u1d1c\u0455\u1d07\u1d05"
        drawScaledCenteredScreen(g, field_22793, field_22789 / 2, field_22790 / 2 - 52, class_2561.method_43470(title), 2f)
    }

    private fun renderRoundEnd(g: class_332) {
        g.method_25294(0, 0, field_22789, field_22790, withAlpha(0, 0.4f))
        // The banner pops in over 420ms from winAtMs.
        val tt = ((animNow - winAtMs) / 420f).coerceIn(0f, 1f)
        val pop = UnoAnim.CandyEase.easeOutBack(tt)
        val winner = identityBySeat[winnerSeat]
        val name = winner?.displayName ?: "?"
        // Priority: match-end banner, then draw, then local win, then the opponent's win. With no
        // winner, the seat -1 lookup misses, so the name becomes "?" and no face is drawn.
        val banner = matchEndBanner ?: when {
            drawnRound -> "\u1d05\u0280\u1d00\u1d21!"
            winnerSeat == localSeat -> "$name \u1d21\u026a\u0274\u0455!"
            else -> "$name wins\u2026"
        }
        // Gold only for a local win without a match-end banner.
        val color = if (matchEndBanner == null && winnerSeat == localSeat) GOLD else LABEL
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(field_22789 / 2f, field_22790 / 2f - 46f, 0f)
        pose.method_22905(pop * 2f, pop * 2f, 1f)
        g.method_27534(field_22793, class_2561.method_43470(banner).method_54663(color), 0, -4, VALUE)
        pose.method_22909()
        // The winner's face slides up 8px as the pop completes.
        winner?.skin?.invoke()?.let {
            UnoCardRenderer.drawSkinFace(g, it, field_22789 / 2f - 12f,
                field_22790 / 2f - 30f + (1f - pop) * 8f, 24f)
        }
    }

    // ---- Setup ------------------------------------------------------------

    private fun renderSetup(g: class_332, mouseX: Int, mouseY: Int) {
        // Rectangles are rebuilt during drawing, so clicks use this frame's layout.
        setupRects.clear()
        UnoCardRenderer.flushBatch(g)
        // Color identity preview: one of each piece either side of the title.
        C4Fx.drawBall(g, 0, field_22789 / 2f - 88f, 42f, 14f)
        C4Fx.drawBall(g, 1, field_22789 / 2f + 88f, 42f, 14f)
        drawScaledCenteredScreen(g, field_22793, field_22789 / 2, 32,
            class_2561.method_43470("\u1d04\u1d0f\u0274\u0274\u1d07\u1d04\u1d1b \ua730\u1d0f\u1d1c\u0280"), 2.4f)
        g.method_27534(field_22793,
            class_2561.method_43470("\u1d18\u1d0f\u1d0b\u1d07 \u0299\u1d00\u029f\u029f \u1d20\u0455 \u0262\u0280\u1d07\u1d00\u1d1b \u0299\u1d00\u029f\u029f \u00b7 \u1d18\u026a\u1d04\u1d0b \u028f\u1d0f\u1d1c\u0280 \u0280\u026a\u1d20\u1d00\u029f").method_54663(LABEL),
            field_22789 / 2, 52, VALUE)

        // Cards are centred as a row; with 3 trainers, totalW = 3×92 + 2×12 = 300.
        val cardW = 92; val cardH = 104; val gap = 12
        val totalW = C4Trainers.ROSTER.size * cardW + (C4Trainers.ROSTER.size - 1) * gap
        var cardX = (field_22789 - totalW) / 2; val cardY = 74

        for (entry in C4Trainers.ROSTER) {
            val selected = chosen == entry
            // Inclusive ranges, matching the click test in method_25402.
            val hovered = mouseX in cardX..(cardX + cardW) && mouseY in cardY..(cardY + cardH)
            setupRects[entry.id] = intArrayOf(cardX, cardY, cardX + cardW, cardY + cardH)
            g.method_25294(cardX, cardY, cardX + cardW, cardY + cardH, PANEL_BG)
            if (selected || hovered) {
                val ring = if (selected) GOLD else LABEL
                g.method_25294(cardX, cardY, cardX + cardW, cardY + 1, withAlpha(ring, 0.9f))
                g.method_25294(cardX, cardY + cardH - 1, cardX + cardW, cardY + cardH, withAlpha(ring, 0.9f))
                g.method_25294(cardX, cardY, cardX + 1, cardY + cardH, withAlpha(ring, 0.9f))
                g.method_25294(cardX + cardW - 1, cardY, cardX + cardW, cardY + cardH, withAlpha(ring, 0.9f))
            }
            UnoCardRenderer.drawSkinFace(g, skinFor(entry), cardX + cardW / 2f - 16f, cardY + 12f, 32f)
            val fit = class_2561.method_43470(entry.displayName)
            // The name shrinks only when it is wider than 84 (cardW − 8).
            val scale = minOf(1f, (cardW - 8f) / field_22793.method_27525(fit))
            drawScaledCentered(g, field_22793, cardX + cardW / 2f, cardY + 52f, fit, VALUE, scale)
            // Filled marks show the difficulty and hollow marks make up the rest of 3; difficulty
            // must stay within 0..3, since repeat rejects a negative count.
            val pips = "\u25b2".repeat(entry.difficulty) + "\u25b3".repeat(3 - entry.difficulty)
            g.method_27534(field_22793, class_2561.method_43470(pips).method_54663(GOLD), cardX + cardW / 2, cardY + 66, VALUE)
            if (selected) g.method_27534(field_22793, class_2561.method_43470("\u028f\u1d0f\u1d1c\u0280 \u0280\u026a\u1d20\u1d00\u029f").method_54663(GOLD), cardX + cardW / 2, cardY + 84, VALUE)
            cardX += cardW + gap
        }

        val summary = chosen?.let { "\u028f\u1d0f\u1d1c \u1d20\u0455 ${it.displayName}" } ?: "\u1d18\u026a\u1d04\u1d0b \u1d00 \u0280\u026a\u1d20\u1d00\u029f"
        g.method_27534(field_22793, class_2561.method_43470(summary).method_54663(LABEL), field_22789 / 2, cardY + cardH + 12, VALUE)
    }

    // ---- Event handling ---------------------------------------------------

    private fun handleEvents(events: List<C4Event>) {
        // Events are handled in order with their index, so a drop can peek at the event after it.
        // Solo play records stats for every event.
        val tbl = table ?: return
        for ((i, ev) in events.withIndex()) {
            if (!multiplayer) C4Stats.recordEvent(ev, localSeat)
            when (ev) {
                is C4Event.RoundStarted -> {
                    // The popup is centred at virtual (170,112) and uses the big size.
                    startSeat = ev.startSeat
                    playSound(class_3417.field_24062, 0.9f)
                    val who = identityBySeat[ev.startSeat]?.displayName ?: "?"
                    fx.popup(
                        if (ev.startSeat == localSeat) "\u028f\u1d0f\u1d1c \u1d05\u0280\u1d0f\u1d18 \ua730\u026a\u0280\u0455\u1d1b"
                        else "$who \u1d05\u0280\u1d0f\u1d18\u0455 \ua730\u026a\u0280\u0455\u1d1b",
                        170f, 112f, LABEL, true)
                }
                is C4Event.TurnBegan -> {
                    // Every turn resets the timer. The local turn's cue is limited to once per
                    // 300ms and also restarts the idle timer.
                    turnStartedAt = animNow
                    if (ev.seat == localSeat && !roundOver) {
                        playCapped("yourturn", 300, class_3417.field_15204.comp_349(), 1.4f)
                        fx.popup("\u028f\u1d0f\u1d1c\u0280 \u1d1b\u1d1c\u0280\u0274", 170f, 18f, GOLD)
                        lastInteractionMs = animNow
                    }
                }
                is C4Event.PieceDropped -> {
                    // A drop immediately followed by RoundWon is a winning drop. mine is the other
                    // seat, which assumes exactly two seats numbered 0 and 1.
                    val tookWin = events.getOrNull(i + 1) is C4Event.RoundWon
                    animateDrop(ev, tookWin)
                    val post = tbl.view()
                    val mine = 1 - ev.seat
                    if (ev.seat == localSeat) {
                        // After a local drop, makesFour tests whether the filled cell would have
                        // completed four for the opponent. If so, the trainer reacts to being
                        // blocked 80% of the time.
                        if (!tookWin && C4Ai.makesFour(post.board, mine, ev.column, ev.row))
                            taunt(mine, C4Trainers.Mood.GOT_BLOCKED, 0.8f)
                    } else {
                        // After an opponent drop: taunt on a winning drop 90% of the time, or 50%
                        // when the opponent now has a winning column.
                        if (tookWin) taunt(ev.seat, C4Trainers.Mood.TOOK_WIN, 0.9f)
                        else if (C4Ai.winningColumns(post, ev.seat).isNotEmpty())
                            taunt(ev.seat, C4Trainers.Mood.MADE_THREAT, 0.5f)
                    }
                }
                is C4Event.RoundWon -> {
                    winnerSeat = ev.seat
                    winSegments = C4Fx.winSegments(ev.winCells)
                    // Effects wait for the later of now and the last landing.
                    winAtMs = maxOf(animNow, lastDropLandsAtMs)
                    hoveredColumn = -1
                    // Stats get the local-win flag, turn count, opponent trainer id and whether
                    // there was more than one win segment.
                    if (!multiplayer) C4Stats.recordRoundEnd(ev.seat == localSeat, false, ev.turns,
                        identityBySeat[1 - localSeat]?.entry?.id, winSegments.size > 1)
                    // The generation is captured so the queued block is dropped if a new match
                    // starts first.
                    val gen = matchGeneration
                    val won = ev.seat == localSeat
                    queue(winAtMs) {
                        if (matchGeneration != gen) return@queue
                        playSound(class_3417.field_26980, 1.2f)
                        if (won) {
                            fx.flash(GOLD, 0.22f)
                            fx.confetti(90)
                            // Two extra confetti bursts at 300ms and 600ms.
                            repeat(2) { n -> fx.schedule(300f + n * 300f) { fx.confetti(40) } }
                            // Celebratory arpeggio.
                            playSound(class_3417.field_14709, 1.0f)
                            // Four notes 70ms apart starting 150ms later, at pitches 2^(st/12):
                            // 1.0, ≈1.26, ≈1.50 and 2.0.
                            queueNotes(animNow + 150, intArrayOf(0, 4, 7, 12)) {
                                playSound(class_3417.field_14793.comp_349(), it)
                            }
                        } else {
                            playSound(class_3417.field_14624.comp_349(), 0.55f)
                            queue(animNow + 250) { playSound(class_3417.field_15008, 0.9f) }
                        }
                        // Only seats with a trainer entry speak; the winning seat uses WIN lines
                        // and every other seat uses LOSE lines.
                        for ((seat, ident) in identityBySeat) {
                            val entry = ident.entry ?: continue
                            val mood = if (seat == winnerSeat) C4Trainers.Mood.WIN else C4Trainers.Mood.LOSE
                            entry.lines[mood]?.random(juiceRandom)?.let { fx.bubble(seat, it, 3000f) }
                        }
                    }
                }
                is C4Event.RoundDrawn -> {
                    drawnRound = true
                    // Draws use the same delayed timing and generation check as wins.
                    winAtMs = maxOf(animNow, lastDropLandsAtMs)
                    hoveredColumn = -1
                    if (!multiplayer) C4Stats.recordRoundEnd(false, true, ev.turns,
                        identityBySeat[1 - localSeat]?.entry?.id, false)
                    val gen = matchGeneration
                    queue(winAtMs) {
                        if (matchGeneration != gen) return@queue
                        playSound(class_3417.field_14708.comp_349(), 0.8f)
                        for ((seat, ident) in identityBySeat) {
                            val entry = ident.entry ?: continue
                            entry.lines[C4Trainers.Mood.DRAW]?.random(juiceRandom)?.let { fx.bubble(seat, it, 3000f) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the piece from above the board into its landing cell, then plays
     * a short landing bounce with sparks and sound.
     */
    private fun animateDrop(ev: C4Event.PieceDropped, winningDrop: Boolean) {
        // The visual is snapped to the top of the drop column, so the fall never starts from where
        // the cell was last shown.
        val cell = C4Game.cellIndex(ev.column, ev.row)
        val toX = C4Layout.cellX(ev.column)
        val toY = C4Layout.cellY(ev.row)
        val vis = anim.visual(cell)
        vis.tx = toX; vis.ty = 22f; vis.trot = 0f; vis.tscale = 1f; vis.snap()
        // Row 0 falls 6 rows; the fall lasts 110 + 36×rowsFallen ms, so 326ms for row 0 and 146ms
        // for row 5.
        val rowsFallen = 6 - ev.row
        val fall = 110L + 36L * rowsFallen
        // Round-end effects wait until the piece has landed and bounced.
        lastDropLandsAtMs = animNow + fall + BOUNCE_MS
        playSound(class_3417.field_15204.comp_349(), if (ev.seat == localSeat) 1.3f else 1.1f)
        // The fall tween's completion callback starts a bounce tween in place, whose extra
        // argument 2.2 + 0.5×rowsFallen grows with the fall height.
        anim.add(UnoAnim.CardTween(
            cell, toX, 22f, 0f, 1f, toX, toY, 0f, 1f, animNow, fall,
            easing = UnoAnim.CandyEase::easeInCubic,
        ) {
            anim.add(UnoAnim.CardTween(
                cell, toX, toY, 0f, 1f, toX, toY, 0f, 1f, animNow, BOUNCE_MS, 2.2f + 0.5f * rowsFallen,
                easing = UnoAnim.CandyEase::easeOutBack,
            ))
            // Landing pitch rises 0.06 per row; the landing sound is limited to once per 40ms.
            playCapped("land", 40, class_3417.field_14658, 0.9f + 0.06f * ev.row)
            fx.burstSparks(toX, toY - 2f, SEAT_COLORS[ev.seat], 8)
            // A small shake when the column is nearly full, and a stronger one for a winning drop.
            if (ev.piecesInColumn >= 5) fx.shake(0.5f)
            if (winningDrop) fx.shake(1.6f)
        })
    }

    private fun taunt(seat: Int, mood: C4Trainers.Mood, chance: Float) {
        // The local seat never taunts. nextFloat is in [0,1), so the taunt fires with about the
        // given chance, and only if the seat's trainer has lines for the mood.
        if (seat == localSeat) return
        if (juiceRandom.nextFloat() > chance) return
        val line = identityBySeat[seat]?.entry?.lines?.get(mood)?.random(juiceRandom) ?: return
        fx.bubble(seat, line)
    }

    private fun submitLocal(action: C4Action): Boolean {
        // On success, events are drained immediately so the local drop animates this frame; the
        // caller ignores the result.
        val tbl = table ?: return false
        lastInteractionMs = animNow
        val ok = tbl.sink.submit(localSeat, action)
        if (ok) handleEvents(tbl.drainEvents())
        return ok
    }

    /**
     * Inverse of the draw transform, shake included. With scale 2, offset 44 and no shake, mouse x
     * 384 maps to (384−44)/2 = 170.
     */
    private fun mouseToVirtual(mouseX: Double, mouseY: Double): Pair<Float, Float> =
        ((mouseX - tableOx - shakeX) / tableScale).toFloat() to ((mouseY - tableOy - shakeY) / tableScale).toFloat()

    private fun tryDropLocal(column: Int, view: C4View) {
        // A full column is caught locally with a warning popup and two sounds, and nothing is
        // submitted.
        if (view.heights[column] >= 6) {
            // Full column: red popup and a warning sound.
            fx.popup("\ua730\u1d1c\u029f\u029f", C4Layout.cellX(column), 32f, RED)
            playSound(class_3417.field_14624.comp_349(), 0.6f)
            queue(animNow + 90) { playSound(class_3417.field_15008, 1.2f) }
            return
        }
        submitLocal(C4Action.Drop(column))
    }

    // ---- Input ------------------------------------------------------------

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled; other buttons go to the base class.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (mode == Mode.SETUP) {
            // Buttons get the click first, then the trainer cards; clicking the selected card
            // deselects it.
            if (super.method_25402(mouseX, mouseY, button)) return true
            val mx = mouseX.toInt(); val my = mouseY.toInt()
            for ((id, r) in setupRects) {
                if (mx in r[0]..r[2] && my in r[1]..r[3]) {
                    val trainer = C4Trainers.byId(id) ?: continue
                    chosen = if (chosen == trainer) null else trainer
                    playSound(CobblemonSounds.GUI_CLICK, 1.2f)
                    refreshButtons()
                    return true
                }
            }
            return false
        }
        val tbl = table ?: return super.method_25402(mouseX, mouseY, button)
        // No drops while paused, after the round, off turn or while an animation blocks input;
        // those clicks go to the base class, which reaches the overlay buttons.
        if (paused || roundOver) return super.method_25402(mouseX, mouseY, button)
        val view = tbl.view()
        if (!view.awaitingMe || anim.inputBlocked) return super.method_25402(mouseX, mouseY, button)
        val (vx, vy) = mouseToVirtual(mouseX, mouseY)
        // A click outside every column falls through to the base class.
        val col = C4Layout.columnAt(vx, vy)
        if (col >= 0) { lastInteractionMs = animNow; tryDropLocal(col, view); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape closes from setup or after a round, and otherwise toggles the pause.
        if (keyCode == 256) {   // ESC
            if (mode == Mode.SETUP) method_25419()
            else if (roundOver) method_25419()
            else setPaused(!paused)
            return true
        }
        if (mode == Mode.SETUP) {
            // Key code 257 starts the match once a trainer is chosen.
            if (keyCode == 257 && chosen != null) { startMatch(); return true }
            if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) { method_25419(); return true }
            return super.method_25404(keyCode, scanCode, modifiers)
        }
        val tbl = table ?: return super.method_25404(keyCode, scanCode, modifiers)
        // Key code 82 starts a new solo match while paused or after the round.
        if (keyCode == 82 && (paused || roundOver) && !multiplayer) { startMatch(); return true }
        if (paused || roundOver) {
            if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) { method_25419(); return true }
            return super.method_25404(keyCode, scanCode, modifiers)
        }
        val view = tbl.view()
        // Keys that drop pieces are accepted only on the local turn with no blocking animation.
        if (!view.awaitingMe || anim.inputBlocked) return super.method_25404(keyCode, scanCode, modifiers)
        // Digit keys 1-7 drop directly.
        if (keyCode in 49..55) {
            // Digit keys map to columns 0..6.
            lastInteractionMs = animNow
            tryDropLocal(keyCode - 49, view)
            return true
        }
        when (keyCode) {
            263 /* LEFT */, 262 /* RIGHT */ -> {
                val d = if (keyCode == 263) -1 else 1
                // An unset cursor starts from column 3, so the first press lands on 2 or 4. mod
                // keeps it in 0..6, so left from 0 wraps to 6.
                keyboardCursor = ((if (keyboardCursor < 0) 3 else keyboardCursor) + d).mod(7)
                playCapped("cursor", 40, class_3417.field_15204.comp_349(), 1.2f)
                lastInteractionMs = animNow
                return true
            }
            257 /* ENTER */, 32 /* SPACE */ -> {
                // Prefers the hover column, then the keyboard cursor; the key is consumed even
                // when neither is set.
                val col = if (hoveredColumn >= 0) hoveredColumn else keyboardCursor
                if (col >= 0) { lastInteractionMs = animNow; tryDropLocal(col, view) }
                return true
            }
        }
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // ---- Helpers ----------------------------------------------------------

    private fun playSound(sound: class_3414, pitch: Float) {
        // Plays a one-off UI sound at the given pitch; does nothing without a client.
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(sound, pitch))
    }

    /**
     * Drops the sound if the same key played less than minIntervalMs ago on animNow. With a 40ms
     * cap, calls at 0, 30 and 45ms play at 0 and 45.
     */
    private fun playCapped(key: String, minIntervalMs: Long, sound: class_3414, pitch: Float) {
        val last = lastPlayedAt[key]
        if (last != null && animNow - last < minIntervalMs) return
        lastPlayedAt[key] = animNow
        playSound(sound, pitch)
    }

    /**
     * Entries may be added in any time order; render runs every entry that is due on each frame.
     */
    private fun queue(atMs: Long, action: () -> Unit) { pendingSounds.addLast(atMs to action) }

    private fun queueNotes(startMs: Long, semitones: IntArray, play: (Float) -> Unit) {
        // Each note is 70ms after the previous one, at pitch 2^(semitones/12).
        semitones.forEachIndexed { i, st -> queue(startMs + 70L * i) { play(2f.pow(st / 12f)) } }
    }

    /**
     * Trainer skins are resolved under the "delta" namespace from the entry's skinPath.
     */
    private fun skinFor(entry: C4Trainers.Entry): class_2960 =
        class_2960.method_60654("delta:" + entry.skinPath)

    /**
     * Alpha is clamped to 0..255 and replaces any alpha bits in rgb; 0.55 becomes 140, giving
     * 0x8C000000 for black.
     */
    private fun withAlpha(rgb: Int, alpha: Float): Int =
        (((alpha * 255f).toInt().coerceIn(0, 255)) shl 24) or (rgb and 0xFFFFFF)

    private fun drawScaled(g: class_332, font: class_327, x: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        // Translate, scale, then draw at the origin, so x and y are the top-left corner of the
        // scaled text; no shadow.
        val pose = g.method_51448(); pose.method_22903(); pose.method_46416(x, y, 0f); pose.method_22905(scale, scale, 1f)
        g.method_51439(font, text, 0, 0, color, false); pose.method_22909()
    }

    private fun drawScaledCentered(g: class_332, font: class_327, cx: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        // Centres using the text width at the drawn scale.
        drawScaled(g, font, cx - font.method_27525(text) * scale / 2f, y, text, color, scale)
    }

    private fun drawScaledCenteredScreen(g: class_332, font: class_327, cx: Int, y: Int, text: class_2561, scale: Float) {
        drawScaled(g, font, cx - font.method_27525(text) * scale / 2f, y.toFloat(), text, VALUE, scale)
    }

    internal fun devAutoStart() {
        // If that id is not found, chosen stays null and startMatch does nothing.
        chosen = C4Trainers.byId("blanche")
        startMatch()
    }

    /**
     * Ready once a table exists in play mode and no animation blocks input.
     */
    internal fun devReady(): Boolean = mode == Mode.PLAYING && table != null && !anim.inputBlocked

    internal fun devState(): String {
        // Before any table exists, only the mode is reported.
        val tbl = table ?: return "{\"mode\": \"" + mode + "\"}"
        val v = tbl.view()
        // Screen coordinates of each column centre at virtual y=112, using the same forward
        // transform, shake included, as drawing.
        val cols = (0 until 7).joinToString(",") { c ->
            val sx = C4Layout.cellX(c)
            "[${devStateGx(sx).toInt()},${devStateGy(112f).toInt()}]"
        }
        return buildString {
            append("{\"mode\":\"$mode\",\"paused\":$paused,\"phase\":\"${v.phase}\",")
            append("\"currentSeat\":${v.currentSeat},\"awaitingMe\":${v.awaitingMe},")
            append("\"heights\":${v.heights},\"turnCount\":${v.turnCount},")
            append("\"winner\":${v.winner},\"drawn\":$drawnRound,\"inputBlocked\":${anim.inputBlocked},")
            append("\"transform\":{\"ox\":$tableOx,\"oy\":$tableOy,\"scale\":$tableScale},")
            append("\"columnsGui\":[$cols]}")
        }
    }

    /**
     * Forward transform from virtual to screen coordinates, the inverse of mouseToVirtual.
     */
    private fun devStateGx(vx: Float) = tableOx + shakeX + vx * tableScale
    private fun devStateGy(vy: Float) = tableOy + shakeY + vy * tableScale

    companion object {
        /**
         * Plain RGB colours get alpha from withAlpha or the text drawer; the ARGB values below
         * already carry alpha.
         */
        private const val LABEL = 0x9AA4B0
        private const val VALUE = 0xFFFFFF
        private const val GOLD = 0xFFD64A
        private const val RED = 0xE5533C
        private val DIM_BG = 0xB0060809.toInt()
        private val PANEL_BG = 0xF5101418.toInt()
        private val PLATE = 0xFF2456A8.toInt()
        private val PLATE_RIM = 0xFF152F63.toInt()
        private val SLOT_FELT = 0xFF0A1322.toInt()
        private val SLOT_RING = 0xFF1A3A78.toInt()
        /**
         * Spark colours indexed by the dropping seat, 0 or 1.
         */
        private val SEAT_COLORS = intArrayOf(0xE5533C, 0x3C8CE5)
        /**
         * Length of the landing bounce; it is added to the fall time when delaying round-end
         * effects.
         */
        private const val BOUNCE_MS = 130L
        private const val IDLE_HINT_MS = 8_000L
    }
}
