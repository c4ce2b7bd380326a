/*
 * Drives a two-seat battleship match inside one screen: a trainer-pick setup view, then a playing
 * view that draws either fleet placement or battle from the table's BsView on every frame. Player
 * input and, in solo, the BsAiController seats submit actions to the table, and the BsEvents that
 * come back are drained and turned into shell tweens, reveal counters, sink pops, popups, bubbles
 * and queued sounds. Everything animated runs off the animNow virtual clock, which the render pass
 * advances and which freezes while a solo match is paused. Remote matches reuse the same path with
 * no AI seats, no local stats, and extra callbacks for resyncs, seat controller changes and
 * forfeits.
 */
package com.dorsalio.deltaclient.gui.battleship

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.games.battleship.BsAction
import com.dorsalio.deltaclient.games.battleship.BsAiController
import com.dorsalio.deltaclient.games.battleship.BsEvent
import com.dorsalio.deltaclient.games.battleship.BsFleet
import com.dorsalio.deltaclient.games.battleship.BsGame
import com.dorsalio.deltaclient.games.battleship.BsPlacement
import com.dorsalio.deltaclient.games.battleship.BsShip
import com.dorsalio.deltaclient.games.battleship.BsShot
import com.dorsalio.deltaclient.games.battleship.BsTable
import com.dorsalio.deltaclient.games.battleship.BsView
import com.dorsalio.deltaclient.games.battleship.LocalBsTable
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import com.dorsalio.deltaclient.gui.uno.UnoAnim
import com.dorsalio.deltaclient.gui.uno.UnoCardRenderer
import com.dorsalio.deltaclient.gui.uno.UnoFx
import com.dorsalio.deltaclient.gui.uno.UnoStats
import com.dorsalio.deltaclient.network.battleship.BsLeavePacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.dorsalio.deltaclient.util.DevConfig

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
import org.lwjgl.glfw.GLFW
import java.util.UUID

/**
 * The battleship screen: solo duels against AI trainers, or a mirror of a server-hosted match.
 * During placement the local fleet is dragged or clicked onto a grid (`R` or right-click
 * rotates); during battle the player fires at the target grid while their own fleet sits on a
 * smaller board, with both commanders' avatars and the turn clock between them.
 *
 * In solo the screen runs the AI seat itself; in multiplayer it mirrors the remote table's views.
 */
class BattleshipScreen(
    /** The screen to return to on close. */
    private val parent: class_437? = null,
    /** When set, this screen mirrors a server-hosted match instead of spawning a local one. */
    private val remote: RemoteBsTable? = null,
) : class_437(class_2561.method_43471("deltaclient.ui.battleship.title")) {

    /**
     * SETUP shows the trainer cards; PLAYING covers both placement and battle, and the table's
     * phase tells those two apart.
     */
    private var mode = Mode.SETUP

    // ---- setup state ----
    private var chosen: BsTrainers.Entry? = null
    /**
     * The buttons are created in method_25426, but a remote table can already be adopted in the
     * constructor, so refreshButtons checks isInitialized before it touches any of them.
     */
    private lateinit var playButton: class_4185
    private lateinit var resumeButton: class_4185
    private lateinit var rematchButton: class_4185
    private lateinit var trainersButton: class_4185
    private lateinit var quitButton: class_4185
    private lateinit var randomizeButton: class_4185
    private lateinit var readyButton: class_4185
    /**
     * Rebuilt by renderSetup on every frame and read by the next click, so a click always tests
     * the card rectangles that were drawn last.
     */
    private val setupRects = HashMap<String, IntArray>() // id → [x1, y1, x2, y2]

    // ---- active match ----
    private var game: BsGame? = null
    /**
     * In solo this is a LocalBsTable wrapping game; in multiplayer it is the remote table and game
     * stays null, which is what turns off the AI loop in the render pass.
     */
    private var table: BsTable? = null
    /**
     * Indexed by seat; the local seat holds null, so the AI loop skips it.
     */
    private var ais: List<BsAiController?> = emptyList()
    /**
     * Name, skin supplier and optional trainer per seat; the avatars, bubbles, round-end banner
     * and taunts all read from it.
     */
    private var identityBySeat: Map<Int, SeatIdentity> = emptyMap()

    private val multiplayer: Boolean get() = remote != null
    private val localSeat: Int get() = table?.localSeat ?: 0

    private var paused = false
    /**
     * -1 means no winner yet; any value >= 0 makes roundOver true.
     */
    private var winnerSeat = -1
    /**
     * animNow at the moment the round ended; renderRoundEnd measures its pop-in animation from
     * here.
     */
    private var winAtMs = 0L
    /**
     * Bumped by each match start, so a shell tween from an earlier match that lands late finds a
     * different generation and leaves the reveal counters and impact effects alone.
     */
    private var matchGeneration = 0 // bounds shell callbacks across Play Again

    /** Multiplayer round end that isn't a spent fleet — a forfeit or the opponent leaving. */
    private var matchEndBanner: String? = null
    /**
     * True after a fleet win or after a multiplayer end banner. While it holds, input, pausing and
     * the aim reticle are all off.
     */
    private val roundOver: Boolean get() = winnerSeat >= 0 || matchEndBanner != null

    // ---- animation & juice (the UNO toolkit, lifted) ----
    private var animNow = 0L // virtual-ms clock; freezes on a solo pause
    /**
     * Last real timestamp read in the render pass; -1 until the first frame, so the first dt is 0
     * and not the whole uptime.
     */
    private var lastRealMs = -1L
    private val anim = UnoAnim()
    private val fx = UnoFx()
    private val modelQueue = UnoCardRenderer.ModelQueue()

    /**
     * Virtual board units (340×200) are multiplied by tableScale and shifted by tableOx/tableOy to
     * give screen coordinates; method_25426 recomputes all three.
     */
    private var tableScale = 2f
    private var tableOx = 0
    private var tableOy = 0
    // Combat shake rides the table transform so models follow.
    private var shakeX = 0f
    private var shakeY = 0f

    /** Shell tween ids: negative so they never collide with other tween keys. */
    private var nextShellId = -1000
    /**
     * Pegs are drawn only up to these counts, and they rise only when a shell lands, so a shot
     * becomes visible when its animation arrives and not when the event fires.
     */
    private var shownMyShots = 0      // what the tactical board has revealed
    private var shownTheirShots = 0   // what the naval board has revealed
    /**
     * Sinks wait here and play one at a time; the render pass starts the next one only after the
     * active pop has run for SINK_POP_MS.
     */
    private val sinkPops = ArrayDeque<SinkPop>()
    private var activeSinkPop: SinkPop? = null
    /**
     * Lets the first-blood taunt fire at most once per match; snapFromView sets it when the
     * adopted boards already hold a hit.
     */
    private var firstHitSeen = false

    // ---- placement state ----
    private val draft = HashMap<Int, BsPlacement>()     // shipId → placement (local draft)
    /**
     * Placement by clicks: after each successful drop, the next ship that is not yet in the draft
     * is selected automatically.
     */
    private var selectedShipId = -1                     // ship waiting to be clicked onto a cell; -1 = none
    private var ghostHorizontal = true
    private var dragShipId = -1                        // ship being dragged over the placement grid; -1 = none
    /**
     * Stays false after a press on a docked ship until the mouse moves past the jitter threshold
     * in method_25403; a release before that leaves the ship where it is.
     */
    private var dragging = false
    private var dragStartX = 0.0                       // mouse-down position — a small move promotes a press to a drag
    private var dragStartY = 0.0
    /**
     * Keeps the grabbed cell under the cursor. Grabbing a length-4 horizontal ship at its third
     * cell gives dx 2, so hovering cell 37 puts the ship's origin at column 5.
     */
    private var dragGrabDx = 0                         // cell offset from the ship's slot origin to the grabbed cell
    private var dragGrabDy = 0

    // ---- multiplayer clocks ----
    private var placementDeadlineAt = -1L
    /**
     * Both deadlines are on the animNow clock, and -1 means no clock is shown; TurnBegan resets
     * the turn deadline on every turn.
     */
    private var turnDeadlineAt = -1L

    // ---- feel state ----
    private val lastPlayedAt = HashMap<String, Long>()
    /**
     * Delayed sound actions keyed by the animNow time when they are due; they drain in the render
     * pass only while the clocks are live.
     */
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()
    /**
     * Fixed-seed generator for cosmetic rolls only (taunt chances and line picks), kept apart from
     * the game's own randomness.
     */
    private val juiceRandom = Random(7043L)

    /** A just-sunk ship awaiting/holding its pop: burst, sounds and its model. */
    private class SinkPop(val ship: BsShip, val cells: List<Int>, val enemyGrid: Boolean) {
        // Set by beginSinkPop; requestSinkPop and the expiry check measure the pop's age from it.
        var startedAt = 0L
    }

    /**
     * Runs before the buttons exist, which is why refreshButtons can be reached with them
     * uninitialized.
     */
    init {
        // A remote match is adopted right away.
        remote?.let { startRemoteMatch(it) }
    }

    // ========================================================================================
    // Setup
    // ========================================================================================

    override fun method_25426() {
        // Picks the largest quarter step that fits the 340×200 board plus a 4-unit margin on each
        // side. With values 1000 and 600: min(992/340, 592/200) = 2.917, and floor(2.917×4)/4
        // gives 2.75, which lies inside the 0.75..3.0 clamp.
        tableScale = (floor(minOf((field_22789 - 8) / 340f, (field_22790 - 8) / 200f) * 4f) / 4f)
            .coerceIn(0.75f, 3.0f)
        // Centers the scaled board. At scale 2.75 the board is 935 units across, so a value of
        // 1000 gives an offset of 32.
        tableOx = (field_22789 - (340f * tableScale).toInt()) / 2
        tableOy = (field_22790 - (200f * tableScale).toInt()) / 2

        val buttonX = (field_22789 - 96) / 2
        // Play is only shown in SETUP once a trainer is chosen; refreshButtons decides that at the
        // end of this method.
        playButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.battleship.play")) { startMatch() }
                .method_46434(buttonX, field_22790 - 40, 96, 20).method_46431()
        )
        // The overlay buttons here get only an initial spot; refreshButtons moves every visible
        // one into a single stacked column.
        resumeButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.battleship.resume")) {
                setPaused(false)
            }.method_46434(buttonX, field_22790 / 2 - 24, 96, 20).method_46431()
        )
        rematchButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.battleship.rematch")) { startMatch() }
                .method_46434(buttonX, field_22790 / 2, 96, 20).method_46431()
        )
        trainersButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.battleship.trainers")) { toSetup() }
                .method_46434(buttonX, field_22790 / 2 + 24, 96, 20).method_46431()
        )
        quitButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.battleship.quit")) { method_25419() }
                .method_46434(buttonX, field_22790 / 2 + 48, 96, 20).method_46431()
        )

        // Placement buttons, right below the ship tray rows.
        val trayLeft = tableOx + (196f * tableScale).toInt()
        // Places the row just under the last tray row: tray rows start at y 40, each takes 22
        // units, then 6 units of spacing, all scaled.
        val trayTop = tableOy + ((40f + BsFleet.FLEET.size * 22f + 6f) * tableScale).toInt()
        // Each of the two buttons is 61 virtual units wide, but never narrower than 48 pixels, so
        // they stay clickable at small scales.
        val half = maxOf((61f * tableScale).toInt(), 48)
        randomizeButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Randomize")) { randomizeDraft() }
                .method_46434(trayLeft, trayTop, half, 20).method_46431()
        )
        readyButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Ready")) { table?.let { submitFleet(it.view()) } }
                .method_46434(trayLeft + half + 6, trayTop, half, 20).method_46431()
        )

        // Both stat stores are loaded here because the setup view and the HUD read them before any
        // match begins.
        BsStats.load()
        UnoStats.load()
        refreshButtons()
    }

    private fun refreshButtons() {
        // A remote match can snap its view from the constructor, before init() creates the buttons.
        if (!this::playButton.isInitialized) return
        // Recomputes visibility and activity of every button from mode, pause, round state and the
        // placement draft; it is called after every state change that could affect them.
        val setup = mode == Mode.SETUP
        playButton.field_22764 = setup && chosen != null
        playButton.field_22763 = playButton.field_22764

        // Rematch and Trainers need a local game to restart, so in multiplayer only Quit (and
        // Resume while paused) can appear over the table.
        val overlay = mode == Mode.PLAYING && (paused || roundOver)
        resumeButton.field_22764 = mode == Mode.PLAYING && paused && !roundOver
        resumeButton.field_22763 = resumeButton.field_22764
        rematchButton.field_22764 = overlay && !multiplayer
        rematchButton.field_22763 = rematchButton.field_22764
        trainersButton.field_22764 = overlay && !multiplayer
        trainersButton.field_22763 = trainersButton.field_22764
        quitButton.field_22764 = overlay
        quitButton.field_22763 = overlay

        // One column of the visible overlay buttons, in a fixed order.
        var by = if (roundOver) field_22790 / 2 + 8 else field_22790 / 2 - 24
        if (resumeButton.field_22764) { resumeButton.method_48229((field_22789 - 96) / 2, by); by += 24 }
        if (rematchButton.field_22764) { rematchButton.method_48229((field_22789 - 96) / 2, by); by += 24 }
        if (trainersButton.field_22764) { trainersButton.method_48229((field_22789 - 96) / 2, by); by += 24 }
        if (quitButton.field_22764) quitButton.method_48229((field_22789 - 96) / 2, by)

        // The placement buttons need the live view: they show only while the local fleet is not
        // yet committed and nothing covers the table.
        val view = if (mode == Mode.PLAYING) table?.view() else null
        val placing = view != null && view.phase == BsGame.Phase.PLACEMENT && !placedLocal(view)
            && !paused && !roundOver
        randomizeButton.field_22764 = placing
        randomizeButton.field_22763 = placing
        readyButton.field_22764 = placing
        // Ready stays visible but inactive until every ship of the fleet has a draft placement.
        readyButton.field_22763 = placing && draft.size == BsFleet.FLEET.size
    }

    private fun setPaused(value: Boolean) {
        // Pausing is ignored in setup or after the round ends, so Escape cannot leave a paused
        // flag behind an end overlay.
        if (mode != Mode.PLAYING || roundOver) return
        paused = value
        // A multiplayer pause keeps the clocks running, so an open drag is dropped instead of
        // being left hanging under the overlay.
        if (value && multiplayer) { dragShipId = -1; dragging = false } // drop any drag in progress
        refreshButtons()
    }

    private fun toSetup() {
        // Returns to trainer selection and drops the match; chosen is kept, so the previous
        // trainer card stays selected.
        mode = Mode.SETUP
        game = null
        table = null
        paused = false
        winnerSeat = -1
        matchEndBanner = null
        draft.clear()
        selectedShipId = -1
        dragShipId = -1
        dragging = false
        sinkPops.clear()
        activeSinkPop = null
        anim.clear()
        fx.reset()
        refreshButtons()
    }

    // ========================================================================================
    // Match lifecycle
    // ========================================================================================

    private fun startMatch() {
        // Without a chosen trainer Play and Enter do nothing. Seat 0 is always the local player
        // and seat 1 the AI trainer.
        val entry = chosen ?: return
        BsStats.load()
        // The dev seed override is consumed by a single match.
        val seed = DevConfig.seedOverride?.toLong()?.also { DevConfig.seedOverride = null }
        val newGame = if (seed != null) BsGame(2, seed) else BsGame(2)
        game = newGame
        table = LocalBsTable(newGame, 0)
        val me = field_22787?.method_1548()?.method_1676() ?: "You"
        identityBySeat = mapOf(
            0 to SeatIdentity(0, me, { field_22787?.field_1724?.method_52814()?.comp_1626() }, null),
            1 to SeatIdentity(1, entry.displayName, { skinFor(entry) }, entry),
        )
        // The AI gets its own generator derived from the game seed, so a seeded match also replays
        // the AI's choices.
        ais = listOf(null, BsAiController(1, entry.makeAi(), Random(newGame.seed xor 0x1eefL)))

        // Everything tied to the previous match is reset before mode turns to PLAYING, so the
        // first frame never shows stale pegs, drags or sink pops.
        matchGeneration++
        anim.clear()
        fx.reset()
        pendingSounds.clear()
        draft.clear()
        // Placement starts with the first ship of the fleet already selected, so a click on the
        // grid drops it right away.
        selectedShipId = BsFleet.FLEET.first().id
        ghostHorizontal = true
        dragShipId = -1
        dragging = false
        shownMyShots = 0
        shownTheirShots = 0
        sinkPops.clear()
        activeSinkPop = null
        firstHitSeen = false
        placementDeadlineAt = -1L
        turnDeadlineAt = -1L
        winnerSeat = -1
        matchEndBanner = null
        paused = false
        mode = Mode.PLAYING
        refreshButtons()

        // The new local game has already queued its opening events; draining them now plays the
        // round-start cues and sets any deadline before the first frame.
        handleEvents(table!!.drainEvents()) // RoundStarted → the opening cues
    }

    /** Adopt a server-hosted match: nothing local to install — mirror what the table holds. */
    private fun startRemoteMatch(remote: RemoteBsTable) {
        // Keeps the same reset order as startMatch but builds identities from the server roster,
        // and leaves game null so no local AI runs.
        BsStats.load()
        UnoStats.load()
        game = null
        table = remote
        // A missing roster entry gives a placeholder identity instead of failing.
        identityBySeat = (0 until remote.seatCount).associateWith { seat ->
            identityFromRoster(seat, BsMatchClient.roster.getOrNull(seat))
        }
        ais = emptyList() // no local AI seats in a remote match
        anim.clear()
        fx.reset()
        pendingSounds.clear()
        draft.clear()
        selectedShipId = BsFleet.FLEET.first().id
        ghostHorizontal = true
        dragShipId = -1
        dragging = false
        shownMyShots = 0
        shownTheirShots = 0
        sinkPops.clear()
        activeSinkPop = null
        firstHitSeen = false
        placementDeadlineAt = -1L
        turnDeadlineAt = -1L
        winnerSeat = -1
        matchEndBanner = null
        paused = false
        mode = Mode.PLAYING
        matchGeneration++
        // Mid-match open (resumed table): show the current boards instead of an intro buildup.
        if (remote.synced) snapFromView(remote.view())
    }

    private fun identityFromRoster(seat: Int, entry: UnoRosterEntry?): SeatIdentity {
        // A seat with no roster entry shows a placeholder name and no skin.
        if (entry == null) return SeatIdentity(seat, "?", { null }, null)
        val bot = entry.botId?.let { BsTrainers.byId(it) }
        // The trainer persona (skin, taunt lines) is used only when the bot id resolves and the
        // seat is unowned or currently AI-controlled; otherwise the player's own skin is shown and
        // the seat has no taunts.
        return if (bot != null && (entry.playerUuid == null || entry.aiControlled)) {
            SeatIdentity(seat, entry.displayName, { skinFor(bot) }, bot)
        } else {
            SeatIdentity(seat, entry.displayName, { playerSkin(entry.playerUuid) }, null)
        }
    }

    /**
     * Tries the local player's own texture, then the entry found by UUID through
     * method_1562/method_2871, then a texture from class_1068.method_4648 keyed by the UUID.
     * Because SeatIdentity holds this as a supplier, a texture that shows up later is used on the
     * next frame.
     */
    private fun playerSkin(uuid: UUID?): class_2960? {
        if (uuid == null) return null
        if (uuid == field_22787?.field_1724?.method_5667()) {
            return field_22787?.field_1724?.method_52814()?.comp_1626()
        }
        val info = field_22787?.method_1562()?.method_2871(uuid)
        val fromTab = info?.method_52810()?.comp_1626()
        if (fromTab != null) return fromTab
        return class_1068.method_4648(uuid).comp_1626()
    }

    /** Mid-match adoption: reveal-count state matches what the view already holds, silently. */
    private fun snapFromView(view: BsView) {
        // The counts are set to the full shot lists, so shots that already happened appear at once
        // and no shells replay.
        shownMyShots = view.myShots.size
        shownTheirShots = view.theirShots.size
        sinkPops.clear()
        activeSinkPop = null
        // Any existing hit counts as first blood already spent, so no taunt fires late for it.
        firstHitSeen = view.myShots.any { it.hit } || view.theirShots.any { it.hit }
        if (view.winner >= 0) {
            winnerSeat = view.winner
            // Sets winAtMs to the current animNow, so the round-end pop-in plays at once instead
            // of being timed from an event that never arrived locally.
            winAtMs = animNow // already over
        }
        refreshButtons()
    }

    /** Called by [BsMatchClient] after a resync batch mutated the table. */
    internal fun onResynced() {
        // After a resync the old tweens and drags no longer match the table, so they are dropped
        // before the counters snap to the new view.
        val remote = remote ?: return
        anim.clear()
        dragShipId = -1
        dragging = false
        snapFromView(remote.view())
    }

    /** A seat switched between player and AI control: refresh its identity and announce it. */
    internal fun onSeatController(seat: Int, aiControlled: Boolean, botId: String?) {
        // Only a remote match has seats that can change controller; the roster is read again so
        // the seat's name, skin and taunt persona follow the change.
        if (!multiplayer) return
        identityBySeat = identityBySeat + (seat to identityFromRoster(seat, BsMatchClient.roster.getOrNull(seat)))
        val name = identityBySeat[seat]?.displayName ?: "?"
        fx.popup(if (aiControlled) name + "" else name + "", 170f, 24f, LABEL)
    }

    /** A remote match ended without a spent fleet; a regular win arrives as a round event instead. */
    internal fun onMatchEnded(reason: UnoMatchEndReason, winnerSeatFromServer: Int) {
        // A WON end arrives as a RoundWon event through the table, so handling it here as well
        // would show two results.
        if (reason == UnoMatchEndReason.WON) return
        matchEndBanner = when (reason) {
            UnoMatchEndReason.PLAYER_LEFT -> ""
            else -> ""
        }
        // Any non-null banner makes roundOver true, which stops input and shows the end overlay
        // with only Quit in multiplayer.
        winAtMs = animNow
        dragShipId = -1
        dragging = false
        refreshButtons()
    }

    /** Leaves a live remote match, then returns to the parent screen. */
    override fun method_25419() {
        // Sends the leave packet only while the remote match is live and the channel can send, and
        // clears BsMatchClient only if it still holds this exact table, so a newer match is not
        // wiped.
        val remote = remote
        if (remote != null) {
            if (remote.live && ClientPlayNetworking.canSend(BsLeavePacket.ID)) {
                ClientPlayNetworking.send(BsLeavePacket(remote.matchId))
            }
            if (BsMatchClient.table === remote) BsMatchClient.clear()
        }
        // Stats are flushed on every close, solo or remote, before the parent screen is restored.
        BsStats.flush()
        field_22787?.method_1507(parent)
    }

    // ========================================================================================
    // Main loop
    // ========================================================================================

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // If field_1724 has gone null the screen closes itself instead of drawing on.
        if (field_22787?.field_1724 == null) { method_25419(); return }

        val now = class_156.method_658()
        if (lastRealMs < 0) lastRealMs = now
        // Clamping dt to 0..100 ms keeps a long stall from fast-forwarding tweens and sounds;
        // after a 2-second freeze the clock moves only 100 ms.
        val dt = (now - lastRealMs).coerceIn(0, 100)
        lastRealMs = now

        guiGraphics.method_25294(0, 0, field_22789, field_22790, DIM_BG)

        if (mode == Mode.SETUP) {
            renderSetup(guiGraphics, mouseX, mouseY)
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            return
        }

        // PLAYING without a table would only show the dimmed background; draw nothing more.
        val table = table ?: return
        // Losing window focus pauses a solo match (not in dev mode, never in multiplayer).
        if (!paused && !roundOver) {
            // Checked only while not paused and not over, so a match that is already paused or
            // ended is never paused again.
            if (field_22787?.method_1569() == false && !DevConfig.enabled && !multiplayer) {
                setPaused(true)
            }
        }
        // Clocks advance unless paused; a multiplayer match never stops them.
        val live = !paused || multiplayer
        if (live) {
            // Effects get the same clamped dt as the virtual clock, so both freeze and resume
            // together.
            animNow += dt
            fx.update(dt.toFloat())
            // Solo AI seats act while no animation blocks input.
            if (!roundOver && !anim.inputBlocked) {
                val g = game
                if (g != null) for (ai in ais) {
                    if (ai == null) continue
                    // update returns null while the AI is still thinking; that seat is skipped for
                    // this frame.
                    val action = ai.update(g.view(ai.seat), animNow) ?: continue
                    // If the game rejects the AI's choice, the first legal action is submitted
                    // instead, so a bad AI pick cannot stall the match.
                    if (!g.submit(ai.seat, action)) {
                        g.view(ai.seat).legalActions().firstOrNull()?.let { g.submit(ai.seat, it) }
                    }
                }
            }
            // Solo drains every live frame. Multiplayer waits for blocking animations to finish,
            // so remote shots queue up and each one gets its own shell.
            if (!multiplayer || !anim.inputBlocked) handleEvents(table.drainEvents())

            // Updated after new events have added tweens, so a shell created this frame begins
            // from its start position.
            anim.update(animNow)
            if (pendingSounds.isNotEmpty()) {
                // Due actions are first collected and then run, so an action that queues another
                // sound does not change the deque while it is being iterated.
                val due = mutableListOf<() -> Unit>()
                val it = pendingSounds.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    if (entry.first <= animNow) { due.add(entry.second); it.remove() }
                }
                due.forEach { it() }
            }
            activeSinkPop?.let { if (animNow - it.startedAt >= SINK_POP_MS) activeSinkPop = null }
            // Starts the next queued sink only once no pop is active, so two ships sunk in a row
            // pop one after the other.
            if (activeSinkPop == null && sinkPops.isNotEmpty()) beginSinkPop(sinkPops.removeFirst())
        }
        // Runs even while paused, so a pending save is not held back by the pause.
        BsStats.tickSave()

        val view = table.view()
        // The shake is in board units and is scaled here because the translation below is applied
        // before the scale.
        shakeX = fx.shakeOffsetX(animNow) * tableScale
        shakeY = fx.shakeOffsetY(animNow) * tableScale

        // ---- Table space: shaken, then scaled ----
        val tablePose = guiGraphics.method_51448()
        // Everything up to method_22909 draws in virtual board units; pointer hit tests use
        // mouseToVirtual, which undoes this same transform.
        tablePose.method_22903()
        tablePose.method_46416(tableOx + shakeX, tableOy + shakeY, 0f)
        tablePose.method_22905(tableScale, tableScale, 1f)
        renderBoard(guiGraphics)
        if (view.phase == BsGame.Phase.PLACEMENT) {
            renderPlacement(guiGraphics, view, mouseX, mouseY)
        } else {
            renderBattle(guiGraphics, view, mouseX, mouseY)
            renderShells(guiGraphics)
        }
        fx.drawWorld(guiGraphics)
        UnoCardRenderer.flushBatch(guiGraphics)
        renderPopups(guiGraphics)
        renderBubbles(guiGraphics)
        tablePose.method_22909()
        // Models sit in screen space, before the flash.
        modelQueue.renderAll(guiGraphics, partialTick, 6, field_22793)

        // Screen flash over the table.
        if (fx.flashAlpha > 0f) {
            // The flash covers the whole screen, so it goes after the table and models but before
            // the HUD, and the hint text stays readable.
            guiGraphics.method_25294(0, 0, field_22789, field_22790, withAlpha(fx.flashColor, fx.flashAlpha))
        }

        renderHud(guiGraphics, view)

        // The overlay draws after the HUD and before the buttons, which super's render call adds
        // last.
        if (paused && !roundOver) renderPauseOverlay(guiGraphics)
        if (roundOver) renderRoundEnd(guiGraphics, view, partialTick)

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    // ========================================================================================
    // The board (virtual 340×200 space)
    // ========================================================================================

    private fun renderBoard(guiGraphics: class_332) {
        // Frame behind the whole board.
        UnoCardRenderer.fillRoundedRect(
            guiGraphics, -4f, -4f, 344f, 204f, 8f, RIM
        )
        // A 4-unit rim is drawn first around the full 340×200 area, then the gradient water fills
        // the inside.
        UnoCardRenderer.fillGradientQuad(guiGraphics, 0f, 0f, 340f, 200f, 0xFF12202E.toInt(), 0xFF0B1620.toInt())
    }

    /**
     * Draws a 10×10 grid at (x, y) in board units; the lines are fixed at k × cell, so the grid
     * holds exactly ten cells per side whatever cell size is given.
     */
    private fun renderGrid(guiGraphics: class_332, x: Float, y: Float, cell: Float, labels: Boolean) {
        val size = BsLayout.gridSize(cell)
        // Gutter plate + water + grid lines.
        UnoCardRenderer.fillRoundedRect(
            guiGraphics, x - 3f, y - 3f, x + size + 3f, y + size + 3f, 3f, RIM
        )
        UnoCardRenderer.fillGradientQuad(guiGraphics, x, y, x + size, y + size, SEA_TOP, SEA_BOTTOM)
        // Eleven lines per axis: the two outer lines at 0 and 10 are drawn more opaque than the
        // nine inner ones.
        for (k in 0..10) {
            val a = if (k == 0 || k == 10) 0.22f else 0.09f
            val line = withAlpha(0xFFFFFF, a)
            val lx = x + k * cell
            // Each line is a 0.5-unit quad centered on its position, drawn through the convex-poly
            // fill instead of a line primitive.
            PinballShapes.fillConvexPoly(guiGraphics,
                floatArrayOf(lx - 0.25f, y, lx + 0.25f, y, lx + 0.25f, y + size, lx - 0.25f, y + size), line)
            val ly = y + k * cell
            PinballShapes.fillConvexPoly(guiGraphics,
                floatArrayOf(x, ly - 0.25f, x + size, ly - 0.25f, x + size, ly + 0.25f, x, ly + 0.25f), line)
        }
        if (labels) {
            // Columns are labeled 1–10 above the grid and rows A–J to the left, each centered on
            // its cell.
            for (c in 0 until 10) {
                drawScaledCentered(guiGraphics, field_22793,
                    x + (c + 0.5f) * cell, y - 6f, class_2561.method_43470("${c + 1}"), LABEL, 0.45f)
                drawScaledCentered(guiGraphics, field_22793,
                    x - 5f, y + (c + 0.5f) * cell - 2f,
                    class_2561.method_43470(ROW_LETTERS[c].toString()), LABEL, 0.45f)
            }
        }
    }

    // ---- ship hulls ----

    /** A capsule hull (with a deck stripe on intact hulls) along a placed ship's span. */
    private fun drawHull(guiGraphics: class_332, gx: Float, gy: Float, cell: Float, placement: BsPlacement, body: Int) {
        // hullStroke returns a capsule as [x1, y1, x2, y2, radius] covering the placement's cells.
        val span = BsLayout.hullStroke(gx, gy, cell, placement)
        PinballShapes.fillCapsule(guiGraphics, span[0], span[1], span[2], span[3], span[4], body)
        // Only the intact-hull color gets the narrower deck stripe, so sunk and revealed hulls are
        // drawn plain.
        if (body == HULL) {
            PinballShapes.fillCapsule(guiGraphics, span[0], span[1], span[2], span[3],
                span[4] * 0.45f, HULL_DECK)
        }
    }

    /** Pegs for each revealed shot: red for hits, small pale blue ones for misses. */
    private fun drawPegs(guiGraphics: class_332, gx: Float, gy: Float, cell: Float, shots: List<BsShot>, shown: Int) {
        // Only the first `shown` shots are drawn, which is how a peg waits for its shell to land;
        // the shot lists are taken to be in firing order.
        for (shot in shots.take(shown)) {
            val cx = BsLayout.cellCenterX(gx, cell, shot.cell)
            val cy = BsLayout.cellCenterY(gy, cell, shot.cell)
            if (shot.hit) {
                // A hit is a red circle of 0.28 cell with a small offset highlight; a miss is a
                // smaller 0.16-cell dot.
                PinballShapes.fillCircle(guiGraphics, cx, cy, cell * 0.28f, opaque(RED))
                PinballShapes.fillCircle(guiGraphics, cx - cell * 0.07f, cy - cell * 0.07f, cell * 0.1f, opaque(0xFF9A85))
            } else {
                PinballShapes.fillCircle(guiGraphics, cx, cy, cell * 0.16f, opaque(0x7FB8E8))
            }
        }
    }

    // ========================================================================================
    // Phases
    // ========================================================================================

    private fun renderPlacement(guiGraphics: class_332, view: BsView, mouseX: Int, mouseY: Int) {
        // The placement view uses its own grid at (36, 36) with 14-unit cells; the clicks, drags
        // and model placement all use the same numbers.
        val placed = placedLocal(view)
        val gx = 36f
        val gy = 36f
        val cell = 14f
        val cx0 = gx + BsLayout.gridSize(cell) / 2f

        drawScaledCentered(guiGraphics, field_22793, cx0, 14f,
            class_2561.method_43470(if (placed) "" else ""),
            if (placed) LABEL else GOLD, 0.8f)

        renderGrid(guiGraphics, gx, gy, cell, labels = true)

        // Placed ships (draft or committed), each with its model.
        val fleet = if (placed) view.myFleet else draft.values.toList()
        for (p in fleet) {
            drawHull(guiGraphics, gx, gy, cell, p, HULL)
            requestShipModel(p)
        }

        // Drag ghost (lifted piece) or click-select ghost (next to drop).
        if (!placed && !paused) {
            val vm = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())
            val hoverCell = BsLayout.cellAt(gx, gy, cell, vm[0], vm[1])
            // A drag ghost keeps the grab offset; a click-select ghost anchors the ship's origin
            // at the hovered cell. A selected ship that is already docked gets no click ghost.
            val ghost = when {
                dragging && dragShipId >= 0 && hoverCell >= 0 ->
                    ghostAt(dragShipId, hoverCell, ghostHorizontal, dragGrabDx, dragGrabDy)
                !dragging && selectedShipId >= 0 && selectedShipId !in draft && hoverCell >= 0 ->
                    ghostAt(selectedShipId, hoverCell, ghostHorizontal, 0, 0)
                else -> null
            }
            if (ghost != null) {
                // The dragged ship is left out of the overlap test, so moving a ship by a cell
                // over its own old spot shows as legal.
                val legal = placementLegal(ghost, ghost.shipId)
                val tint = withAlpha(if (legal) GREEN else RED, 0.4f)
                for (c in BsFleet.cells(ghost)) {
                    // Cell indexes run row-major over ten columns: cell 37 is column 7, row 3,
                    // drawn with a 1-unit inset on each side.
                    val px = gx + (c % 10) * cell + 1f
                    val py = gy + (c / 10) * cell + 1f
                    PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(
                        px, py, px + cell - 2f, py, px + cell - 2f, py + cell - 2f, px, py + cell - 2f), tint)
                }
            }
        }

        renderTray(guiGraphics, view, mouseX, mouseY, placed)

        // The placement clock shows only in multiplayer, only before commit, and only with a
        // deadline set from RoundStarted and a positive server timeout.
        if (multiplayer && !placed && placementDeadlineAt > 0 && BsMatchClient.placementTimeoutMs > 0) {
            drawTimerBar(guiGraphics, cx0, y = gy + BsLayout.gridSize(cell) + 7f, halfW = 60f,
                deadlineAt = placementDeadlineAt, totalMs = BsMatchClient.placementTimeoutMs)
        }
    }

    /**
     * The fleet tray — one row per ship: name, blips for its length, and the hover/selected
     * wash. Below it the opponent's placement status.
     */
    private fun renderTray(guiGraphics: class_332, view: BsView, mouseX: Int, mouseY: Int, placed: Boolean) {
        // The tray column is centered at x 260; rows come from BsLayout.trayRow, whose [x1, y1,
        // x2, y2] rectangles the click handler tests again.
        drawScaledCentered(guiGraphics, field_22793, 260f, 30f, class_2561.method_43470(""),
            LABEL, 0.7f)
        val vm = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())

        for ((i, ship) in BsFleet.FLEET.withIndex()) {
            val r = BsLayout.trayRow(i)
            // Hover and selection washes are off after commit, since the tray can no longer be
            // used.
            val hovered = !placed && vm[0] in r[0]..r[2] && vm[1] in r[1]..r[3]
            val selected = !placed && ship.id == selectedShipId
            if (selected) {
                // The selection wash pulses with a sine over animNow, about one full cycle every
                // 1.9 s, so it stops while a solo match is paused.
                val pulse = 0.5f + 0.5f * sin(animNow / 300.0).toFloat()
                UnoCardRenderer.fillRoundedRect(guiGraphics, r[0] - 1f, r[1] - 1f, r[2] + 1f, r[3] + 1f, 3f,
                    withAlpha(GOLD, 0.35f + 0.2f * pulse))
            }
            UnoCardRenderer.fillRoundedRect(guiGraphics, r[0], r[1], r[2], r[3], 3f,
                if (hovered) 0xF5182029.toInt() else PANEL_BG)

            // Docked means committed or in the draft; docked rows dim their name and blips and
            // show a green mark.
            val docked = placed || ship.id in draft
            drawScaled(guiGraphics, field_22793, r[0] + 5f, r[1] + 3.5f,
                class_2561.method_43470(ship.name), if (docked) LABEL else VALUE, 0.65f)
            // Length blips.
            for (seg in 0 until ship.length) {
                // One 3.6-unit square blip per cell of ship length, spaced 5 units apart.
                val blipX = r[0] + 5f + seg * 5f
                val blipY = r[1] + 12f
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(
                    blipX, blipY, blipX + 3.6f, blipY, blipX + 3.6f, blipY + 3.6f, blipX, blipY + 3.6f),
                    if (docked) opaque(0x3E4A56) else opaque(HULL_DECK and 0x00FFFFFF))
            }
            if (docked) {
                drawScaled(guiGraphics, field_22793, r[2] - 26f, r[1] + 7f,
                    class_2561.method_43470(""), GREEN, 0.55f)
            }
        }

        // Opponent status line.
        val opp = opponentSeat()
        val theyReady = opp in view.placedSeats.indices && view.placedSeats[opp]
        val thinking = !theyReady && (multiplayer || ais.getOrNull(opp)?.thinking == true)
        // The dot count cycles 1, 2, 3 every 300 ms of animNow: at 650 ms it is 650/300 = 2, mod 3
        // = 2, plus 1 = 3 dots.
        val dots = if (thinking) ".".repeat((animNow / 300 % 3 + 1).toInt()) else ""
        val waiting = BsLayout.trayRow(BsFleet.FLEET.size - 1)[3] + 22f
        drawScaledCentered(guiGraphics, field_22793, 260f, waiting,
            class_2561.method_43470(if (theyReady) "" else "" + dots),
            if (theyReady) GREEN else LABEL, 0.6f)
    }

    private fun renderBattle(guiGraphics: class_332, view: BsView, mouseX: Int, mouseY: Int) {
        // The battle layout has two grids: the tactical target grid at (24, 42) with 13-unit cells
        // and the own naval grid at (232, 58) with 8-unit cells; animateShot and popGrid use the
        // same numbers.
        val enemyCx = 24f + BsLayout.gridSize(13f) / 2f
        val ownCx = 232f + BsLayout.gridSize(8f) / 2f
        drawScaledCentered(guiGraphics, field_22793, enemyCx, 22f, class_2561.method_43470(""), LABEL, 0.7f)
        drawScaledCentered(guiGraphics, field_22793, ownCx, 45f, class_2561.method_43470(""), LABEL, 0.55f)

        // ---- tactical board ----
        renderGrid(guiGraphics, 24f, 42f, 13f, labels = true)
        // Known enemy losses: sunk hull with its name.
        for ((shipId, cells) in view.sunkEnemy) {
            val p = placementFromCells(shipId, cells)
            drawHull(guiGraphics, 24f, 42f, 13f, p, HULL_SUNK)
            val (hx, hy) = BsLayout.hullCenter(24f, 42f, 13f, p)
            drawScaledCentered(guiGraphics, field_22793, hx, hy - 2f,
                class_2561.method_43470(BsFleet.ship(shipId).name), withAlpha(0xFFFFFF, 0.75f), 0.45f)
        }
        // The winner's revealed fleet on a loss.
        if (view.winner >= 0 && view.winner != localSeat) {
            for (p in view.winnerFleetRevealed) {
                drawHull(guiGraphics, 24f, 42f, 13f, p, HULL_REVEALED)
                val (hx, hy) = BsLayout.hullCenter(24f, 42f, 13f, p)
                drawScaledCentered(guiGraphics, field_22793, hx, hy - 2f,
                    class_2561.method_43470(BsFleet.ship(p.shipId).name), GOLD, 0.45f)
            }
        }
        drawPegs(guiGraphics, 24f, 42f, 13f, view.myShots, shownMyShots)

        // Aim reticle — a targeting ring + crosshair over the hovered cell.
        if (!roundOver && !paused && view.isMyTurn && !anim.inputBlocked) {
            val vm = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())
            val hover = BsLayout.cellAt(24f, 42f, 13f, vm[0], vm[1])
            if (hover >= 0) {
                val cx = BsLayout.cellCenterX(24f, 13f, hover)
                val cy = BsLayout.cellCenterY(42f, 13f, hover)
                // A cell already fired at gets a dim reticle, matching the click handler, which
                // refuses to fire at it again.
                val taken = view.myShots.any { it.cell == hover }
                // The glow moves between 0.5 and 0.8 alpha along a sine of animNow.
                val glow = 0.5f + 0.3f * (0.5f + 0.5f * sin(animNow / 220.0).toFloat())
                val col = if (taken) withAlpha(LABEL, 0.4f) else withAlpha(GOLD, glow)
                UnoCardRenderer.drawRingGlyph(guiGraphics, cx, cy, 5.46f, 0.8f, col)
                val arm = 9.75f
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx - arm, cy - 0.4f, cx + arm, cy - 0.4f,
                    cx + arm, cy + 0.4f, cx - arm, cy + 0.4f), col)
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx - 0.4f, cy - arm, cx + 0.4f, cy - arm,
                    cx + 0.4f, cy + arm, cx - 0.4f, cy + arm), col)
            }
        }

        // ---- naval board ----
        renderGrid(guiGraphics, 232f, 58f, 8f, labels = false)
        // Own losses come from the enemy's hits on the own fleet, because the view does not list
        // them as it does for the enemy.
        val mySunk = ownSunkIds(view)
        for (p in view.myFleet) {
            drawHull(guiGraphics, 232f, 58f, 8f, p,
                if (p.shipId in mySunk) HULL_SUNK else HULL)
        }
        drawPegs(guiGraphics, 232f, 58f, 8f, view.theirShots, shownTheirShots)
        // Ship name tags, red once sunk.
        for (p in view.myFleet) {
            val (hx, hy) = BsLayout.hullCenter(232f, 58f, 8f, p)
            drawScaledCentered(guiGraphics, field_22793, hx, hy - 1.6f,
                class_2561.method_43470(BsFleet.ship(p.shipId).name),
                if (p.shipId in mySunk) withAlpha(RED, 0.8f) else withAlpha(0xFFFFFF, 0.85f), 0.35f)
        }

        // Commander avatars + fleet-health pips.
        renderAvatar(guiGraphics, view, opponentSeat(), 193f, 56f)
        renderAvatar(guiGraphics, view, localSeat, 193f, 144f)

        // Turn clock between the avatars.
        if (!roundOver) {
            val myTurn = view.isMyTurn
            drawScaledCentered(guiGraphics, field_22793, 193f, 96f,
                class_2561.method_43470(if (myTurn) "" else ""),
                if (myTurn) GOLD else LABEL, 0.6f)
            // The turn bar uses the deadline set by TurnBegan; in solo there is no deadline, so no
            // bar.
            if (multiplayer && turnDeadlineAt > 0 && BsMatchClient.turnTimeoutMs > 0) {
                drawTimerBar(guiGraphics, 193f, y = 104f, halfW = 36f,
                    deadlineAt = turnDeadlineAt, totalMs = BsMatchClient.turnTimeoutMs)
            }
        }

        // Called last so the sink pop model is requested after the grids, during the same frame's
        // request pass.
        requestSinkPop()
    }

    /** Skin face + name + fleet-health pips + a thinking dots indicator. */
    private fun renderAvatar(guiGraphics: class_332, view: BsView, seat: Int, cx: Float, cy: Float) {
        // A seat with no identity draws no avatar at all.
        val ident = identityBySeat[seat] ?: return

        // The turn ring is off once the round is over, even though currentSeat may still point at
        // a seat.
        val isTurn = view.currentSeat == seat && !roundOver
        UnoCardRenderer.fillRoundedRect(guiGraphics, cx - 13f, cy - 12f, cx + 13f, cy + 16f, 3f, PANEL_BG)
        if (isTurn) {
            val glow = 0.4f + 0.3f * (0.5f + 0.5f * sin(animNow / 300.0).toFloat())
            UnoCardRenderer.drawRingGlyph(guiGraphics, cx, cy, 13.4f, 0.9f, withAlpha(GOLD, glow))
        }

        ident.skin()?.let { UnoCardRenderer.drawSkinFace(guiGraphics, it, cx - 9f, cy - 9f, 18f) }
        // Only the last space-separated word is shown; a name that ends in a space has an empty
        // last word and falls back to the full name.
        val nick = ident.displayName.substringAfterLast(' ').ifEmpty { ident.displayName }
        drawScaledCentered(guiGraphics, field_22793, cx, cy + 10.5f, class_2561.method_43470(nick), VALUE, 0.55f)

        // Fleet-health pips (green when afloat, dark when sunk).
        drawFleetPips(guiGraphics, cx, cy + 19f, sunkIdsFor(seat, view))

        // Thinking dots on the active opponent.
        if (isTurn && seat != localSeat && (multiplayer || ais.getOrNull(seat)?.thinking == true)) {
            val dots = (animNow / 300 % 3 + 1).toInt()
            drawScaledCentered(guiGraphics, field_22793, cx, cy - 19f, class_2561.method_43470(".".repeat(dots)),
                VALUE, 1.0f)
        }
    }

    /**
     * Draws one capsule per fleet ship, each 2 units per cell of length, with 1.6-unit gaps, as a
     * row centered on cx.
     */
    private fun drawFleetPips(guiGraphics: class_332, cx: Float, y: Float, sunk: Set<Int>) {
        val widths = BsFleet.FLEET.map { it.length * 2f }
        // The left edge is cx minus half of all widths plus the gaps; for n ships there are n-1
        // gaps.
        var x = cx - (widths.sum() + (widths.size - 1) * 1.6f) / 2f
        for (ship in BsFleet.FLEET) {
            val w = ship.length * 2f
            val color = if (ship.id in sunk) opaque(0x542730) else opaque(GREEN)
            // One horizontal capsule per ship, as long as the ship.
            PinballShapes.fillCapsule(guiGraphics, x + 1f, y, x + w - 1f, y, 1.1f, color)
            x += w + 1.6f
        }
    }

    private fun renderShells(guiGraphics: class_332) {
        // Every tween in anim is drawn as a shell, because this screen only adds shell tweens to
        // it.
        for (tween in anim.tweens) {
            // A tween scheduled for a later time is not drawn yet, so it does not flash at its
            // start point.
            if (animNow < tween.startMs) continue
            val v = anim.visual(tween.cardId)
            PinballShapes.fillCircle(guiGraphics, v.x, v.y, 1.9f, opaque(0x2A2E33))
            PinballShapes.fillCircle(guiGraphics, v.x - 0.5f, v.y - 0.6f, 0.7f, withAlpha(0xFFFFFF, 0.7f))
        }
    }

    // ========================================================================================
    // Timer bars
    // ========================================================================================

    private fun drawTimerBar(guiGraphics: class_332, cx: Float, y: Float, halfW: Float, deadlineAt: Long, totalMs: Int) {
        // The fraction left is clamped to 0..1, so an expired or not yet started clock shows an
        // empty or full bar. With 3000 of 12000 ms left, frac is 0.25 and the bar stays gold;
        // below a quarter it turns red.
        val frac = (maxOf(deadlineAt - animNow, 0L).toFloat() / totalMs).coerceIn(0f, 1f)
        PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(
            cx - halfW, y, cx + halfW, y, cx + halfW, y + 2f, cx - halfW, y + 2f), withAlpha(0x000000, 0.4f))
        // The fill grows from the left edge: halfW 60 at frac 0.25 gives a 30-unit bar.
        val w = halfW * 2f * frac
        PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(
            cx - halfW, y, cx - halfW + w, y, cx - halfW + w, y + 2f, cx - halfW, y + 2f),
            opaque(if (frac < 0.25f) RED else GOLD))
    }

    // ========================================================================================
    // Models & effects
    // ========================================================================================

    /** The placed ship's model, standing over its hull on the placement grid. */
    private fun requestShipModel(placement: BsPlacement) {
        // A species the model queue cannot resolve leaves just the hull.
        val ship = BsFleet.ship(placement.shipId)
        if (!modelQueue.resolvable(ship.species)) return
        val (hullX, hullY) = BsLayout.hullCenter(36f, 36f, 14f, placement)
        // Models are drawn after the table pose is popped, so the board transform (offset, shake,
        // scale) is applied here by hand.
        val sx = tableOx + shakeX + hullX * tableScale
        val sy = tableOy + shakeY + hullY * tableScale
        // At scale 2 a length-3 ship gets (0.88 + 3×0.05) × 14 × 2 ≈ 28.8 pixels, lifted by 1.08
        // box heights.
        val boxPx = (PLACE_MODEL_BASE + ship.length * PLACE_MODEL_PER_LEN) * 14f * tableScale
        modelQueue.request(UnoCardRenderer.ModelQueue.Req(
            ship.species,
            sx, sy + boxPx * PLACE_MODEL_ANCHOR, boxPx,
            0f,
            intArrayOf((sx - boxPx * 0.85f).toInt(), (sy - boxPx * 0.9f).toInt(),
                (sx + boxPx * 0.85f).toInt(), (sy + boxPx * 0.75f).toInt()),
            placement.shipId, // per-ship key, so same-species ships stay apart
        ))
    }

    /** Starts a queued sink pop: burst, sounds and, when enabled, the ship's cry. */
    private fun beginSinkPop(pop: SinkPop) {
        // startedAt drives both the expiry check in the render pass and the size envelope in
        // requestSinkPop.
        pop.startedAt = animNow
        activeSinkPop = pop
        // Own ships sink on the naval grid and enemy ships on the tactical grid; popGrid gives the
        // matching origin and cell size.
        val (gx, gy, cell) = popGrid(pop)
        val (hullX, hullY) = BsLayout.hullCenter(gx, gy, cell, placementFromCells(pop.ship.id, pop.cells))
        BsFx.sink(fx, hullX, hullY, pop.ship.length * cell)
        playSound(class_3417.field_14833, 0.55f)
        // The second sound is queued 150 ms later on the virtual clock, so it waits out a pause.
        queue(animNow + 150) { playSound(class_3417.field_15203, 1.4f) }
        // The cry plays only when enabled in the shared UNO stats and when the species resolves.
        if (UnoStats.getData().criesEnabled && modelQueue.resolvable(pop.ship.species)) {
            modelQueue.cry(pop.ship.species, false)
        }
    }

    /** The sunk ship's model, popping in and fading out over the pop's lifetime. */
    private fun requestSinkPop() {
        // Requested each frame from renderBattle for as long as the pop is active; when the pop
        // ends, requests stop and the model leaves the queue.
        val pop = activeSinkPop ?: return
        if (!modelQueue.resolvable(pop.ship.species)) return
        val (gx, gy, cell) = popGrid(pop)
        val (hullX, hullY) = BsLayout.hullCenter(gx, gy, cell, placementFromCells(pop.ship.id, pop.cells))
        val age = animNow - pop.startedAt
        // The pop grows over the first 250 ms with easeOutBack, so it briefly overshoots before
        // settling.
        val pop01 = UnoAnim.CandyEase.easeOutBack((age / 250f).coerceIn(0f, 1f))
        // Shrinks over the last 220 ms: at age 2400 the factor is (2500 - 2400) / 220 ≈ 0.45.
        val dissolve = ((SINK_POP_MS - age) / 220f).coerceIn(0f, 1f)
        val boxPx = (7f + pop.ship.length * 1.6f) * DevConfig.modelScaleFactor * tableScale * pop01 * dissolve
        // Boxes under 2 pixels are skipped, which covers the very start and end of the pop.
        if (boxPx < 2f) return
        val sx = tableOx + shakeX + hullX * tableScale
        val sy = tableOy + shakeY + hullY * tableScale
        modelQueue.request(UnoCardRenderer.ModelQueue.Req(
            pop.ship.species,
            sx, sy + boxPx * DevConfig.modelAnchor, boxPx,
            0f,
            intArrayOf((sx - boxPx * 0.8f).toInt(), (sy - boxPx * 0.8f).toInt(),
                (sx + boxPx * 0.8f).toInt(), (sy + boxPx * 0.7f).toInt()),
            0,
        ))
    }

    /**
     * Own-grid pops use the naval board's geometry, enemy pops the tactical board's, the same
     * numbers renderBattle draws with.
     */
    private fun popGrid(pop: SinkPop): Triple<Float, Float, Float> =
        if (pop.enemyGrid) Triple(24f, 42f, 13f)
        else Triple(232f, 58f, 8f)

    private fun renderPopups(guiGraphics: class_332) {
        for (popup in fx.popups) {
            // Each popup lives 800 ms: it rises 12 units with easeOutCubic and fades as 1 - t², so
            // at t = 0.5 its alpha is 0.75.
            val t = (popup.ageMs / 800f).coerceIn(0f, 1f)
            val rise = 12f * UnoAnim.CandyEase.easeOutCubic(t)
            val alpha = 1f - t * t
            // The scale pops in over the first 30 % of the life, starting at 0.8 of full size with
            // an easeOutBack overshoot, then holds; big popups use 1.1 instead of 0.7.
            val scale = (if (popup.big) 1.1f else 0.7f) * (0.8f + 0.2f * UnoAnim.CandyEase.easeOutBack(t.coerceAtMost(0.3f) / 0.3f))
            val text = class_2561.method_43470(popup.text)
            // Centering uses the scaled text width, so the popup stays centered on x as it scales.
            val x = popup.x - field_22793.method_27525(text) * scale / 2f
            drawScaled(guiGraphics, field_22793, x, popup.y - rise, text, withAlpha(popup.color, alpha), scale)
        }
    }

    /** Speech bubbles anchored above each seat's avatar. */
    private fun renderBubbles(guiGraphics: class_332) {
        for ((seat, bubble) in fx.bubbles) {
            val (ax, ay) = bubbleAnchor(seat)
            // Pops in over 220 ms and fades over the bubble's last 250 ms.
            val popT = (bubble.ageMs / 220f).coerceIn(0f, 1f)
            val fade = ((bubble.totalMs - bubble.ageMs) / 250f).coerceIn(0f, 1f)
            val scale = 0.6f * UnoAnim.CandyEase.easeOutBack(popT)
            val text = class_2561.method_43470(bubble.text)
            val w = field_22793.method_27525(text) * scale
            // The body is clamped to stay between x 20 and x 320 of the board, while the tail tip
            // stays over the speaker within 6 units of the body center.
            val cx = ax.coerceIn(20f + w / 2f, 320f - w / 2f)
            val y = ay - 27f
            UnoCardRenderer.fillRoundedRect(
                guiGraphics, cx - w / 2f - 3f, y - 3f, cx + w / 2f + 3f, y + 6.5f, 3f,
                withAlpha(0xF4F1E8, 0.92f * fade)
            )
            PinballShapes.fillTriangle(guiGraphics, cx - 2f, y + 6.4f, cx + 2f, y + 6.4f,
                ax.coerceIn(cx - 6f, cx + 6f), y + 10f, withAlpha(0xF4F1E8, 0.92f * fade))
            drawScaled(guiGraphics, field_22793, cx - w / 2f, y, text, withAlpha(0x101418, fade), scale)
        }
    }

    /** Bubble anchors: the tray during placement, otherwise the speaker's avatar. */
    private fun bubbleAnchor(seat: Int): Pair<Float, Float> {
        // During placement every bubble goes at the tray, since no avatars are drawn there.
        val view = table?.view()
        if (view != null && view.phase == BsGame.Phase.PLACEMENT) {
            return 260f to 60f
        }
        // Matches renderAvatar: the local seat at y 144, any other seat at y 56.
        return 193f to (if (seat == localSeat) 144f else 56f)
    }

    // ========================================================================================
    // HUD, overlays, feedback
    // ========================================================================================

    private fun renderHud(guiGraphics: class_332, view: BsView) {
        // The first match wins, so round-over hints come before phase hints, and the local commit
        // state splits placement into two hints.
        val hint = when {
            roundOver && multiplayer -> ""
            roundOver -> ""
            view.phase == BsGame.Phase.PLACEMENT && !placedLocal(view) -> ""
            view.phase == BsGame.Phase.PLACEMENT -> ""
            view.isMyTurn -> ""
            multiplayer -> ""
            else -> ""
        }
        // The hint is drawn in screen space at the bottom center, outside the board transform, so
        // it does not shake.
        guiGraphics.method_27534(field_22793, class_2561.method_43470(hint).method_54663(LABEL),
            field_22789 / 2, field_22790 - 12, 0xFFFFFF)

        // Only a solo match shows the win/loss record; the streak part appears only above 1.
        if (!multiplayer) {
            val stats = BsStats.data
            val text = "" + stats.wins + "" + stats.losses +
                (if (stats.streak > 1) "" + stats.streak else "")
            drawScaled(guiGraphics, field_22793, 6f, 6f, class_2561.method_43470(text), LABEL, 0.8f)
        }
    }

    private fun renderPauseOverlay(guiGraphics: class_332) {
        // The title is picked by mode alone; the overlay buttons come from refreshButtons.
        guiGraphics.method_25294(0, 0, field_22789, field_22790, withAlpha(0x000000, 0.55f))
        val title = if (multiplayer) "" else ""
        drawScaledCenteredScreen(guiGraphics, field_22793, field_22789 / 2, field_22790 / 2 - 52, class_2561.method_43470(title), 2.0f)
    }

    /** Round-end banner, the winner's face and a parade of the revealed fleet. */
    private fun renderRoundEnd(guiGraphics: class_332, view: BsView, partialTick: Float) {
        // Drawn after the HUD, over everything but the buttons.
        guiGraphics.method_25294(0, 0, field_22789, field_22790, withAlpha(0x000000, 0.45f))
        val sinceWin = animNow - winAtMs
        // The banner grows to 2× scale over 420 ms after winAtMs with easeOutBack.
        val popT = UnoAnim.CandyEase.easeOutBack((sinceWin / 420f).coerceIn(0f, 1f))

        val ident = identityBySeat[winnerSeat]
        val name = ident?.displayName ?: "?"
        // A forfeit or leave banner replaces the win text, and its color stays neutral because no
        // fleet decided the round.
        val banner = matchEndBanner ?: if (winnerSeat == localSeat) name + "" else "$name wins\u2026"
        val color = when {
            matchEndBanner != null -> LABEL
            winnerSeat == localSeat -> GOLD
            else -> LABEL
        }
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416(field_22789 / 2f, field_22790 / 2f - 46f, 0f)
        pose.method_22905(popT * 2.0f, popT * 2.0f, 1f)
        guiGraphics.method_27534(field_22793, class_2561.method_43470(banner).method_54663(color), 0, -4, 0xFFFFFF)
        pose.method_22909()

        // Winner's avatar at center.
        ident?.skin?.invoke()?.let {
            // The face slides 8 pixels up into place as the banner pops in.
            UnoCardRenderer.drawSkinFace(guiGraphics, it, field_22789 / 2f - 12f, field_22790 / 2f - 30f + (1f - popT) * 8f, 24f)
        }

        // Parade: each revealed ship's model, bobbing gently over its name.
        if (view.winnerFleetRevealed.isNotEmpty()) {
            drawScaledCentered(guiGraphics, field_22793, field_22789 / 2f, field_22790 - 108f,
                class_2561.method_43470(""), LABEL, 0.8f)
        }
        val y = field_22790 - 70f
        for ((i, placement) in view.winnerFleetRevealed.withIndex()) {
            val ship = BsFleet.ship(placement.shipId)
            // The revealed ships are spaced 52 pixels apart around the center: with five ships the
            // first is at -104 and the last at +104.
            val x = field_22789 / 2f + (i - (view.winnerFleetRevealed.size - 1) / 2f) * 52f
            // Each ship bobs 3 pixels, its phase offset by 0.9 per index so they do not move in
            // step.
            val bob = (sin(animNow / 350.0 + i * 0.9) * 3.0).toFloat()
            drawScaledCentered(guiGraphics, field_22793, x, y + 20f, class_2561.method_43470(ship.name), 0xFFFFFF, 0.6f)
            if (modelQueue.resolvable(ship.species)) {
                modelQueue.request(UnoCardRenderer.ModelQueue.Req(
                    ship.species, x, y + bob + 20f * DevConfig.modelAnchor,
                    20f, 0f,
                    intArrayOf((x - 24f).toInt(), (y - 52f).toInt(), (x + 24f).toInt(), (y + 16f).toInt()),
                    0,
                ))
            }
        }
        // A second renderAll is needed because these parade requests come after the main model
        // pass and must draw over this overlay.
        modelQueue.renderAll(guiGraphics, partialTick, 6)
    }

    private fun renderSetup(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Cleared first, so a trainer removed from the roster cannot stay clickable.
        setupRects.clear()
        drawScaledCenteredScreen(guiGraphics, field_22793, field_22789 / 2, 32,
            class_2561.method_43470(""), 2.4f)
        guiGraphics.method_27534(field_22793,
            class_2561.method_43470("").method_54663(LABEL),
            field_22789 / 2, 52, 0xFFFFFF)

        val cardW = 92
        val cardH = 104
        val gap = 12
        // The cards are centered as one row: four trainers give 4×92 + 3×12 = 416 pixels.
        val totalW = BsTrainers.ROSTER.size * cardW + (BsTrainers.ROSTER.size - 1) * gap
        var x = (field_22789 - totalW) / 2
        val y = 74

        for (entry in BsTrainers.ROSTER) {
            val selected = chosen == entry
            // Hover and click both use inclusive ranges, so the card edges count as inside.
            val hovered = mouseX in x..(x + cardW) && mouseY in y..(y + cardH)
            val id = entry.id
            setupRects[id] = intArrayOf(x, y, x + cardW, y + cardH)
            guiGraphics.method_25294(x, y, x + cardW, y + cardH, PANEL_BG)
            if (selected || hovered) {
                val col = if (selected) GOLD else LABEL
                guiGraphics.method_25294(x, y, x + cardW, y + 1, withAlpha(col, 0.9f))
                guiGraphics.method_25294(x, y + cardH - 1, x + cardW, y + cardH, withAlpha(col, 0.9f))
                guiGraphics.method_25294(x, y, x + 1, y + cardH, withAlpha(col, 0.9f))
                guiGraphics.method_25294(x + cardW - 1, y, x + cardW, y + cardH, withAlpha(col, 0.9f))
            }

            // Skin face as the trainer avatar.
            UnoCardRenderer.drawSkinFace(guiGraphics, skinFor(entry), x + cardW / 2f - 16f, y + 12f, 32f)

            val nameText = class_2561.method_43470(entry.displayName)
            // Long names shrink to fit 84 pixels of the card but never grow past scale 1.
            val nameScale = minOf(1f, (cardW - 8f) / field_22793.method_27525(nameText))
            drawScaledCentered(guiGraphics, field_22793, x + cardW / 2f, y + 52f, nameText, 0xFFFFFF, nameScale)
            guiGraphics.method_27534(field_22793,
                class_2561.method_43470("".repeat(entry.difficulty) + "".repeat(3 - entry.difficulty))
                    .method_54663(GOLD),
                x + cardW / 2, y + 66, 0xFFFFFF)
            // Only the selected card gets the gold line under its rating.
            if (selected) {
                guiGraphics.method_27534(field_22793,
                    class_2561.method_43470("").method_54663(GOLD),
                    x + cardW / 2, y + 84, 0xFFFFFF)
            }
            x += cardW + gap
        }

        // Selection line above the play button.
        val line = chosen?.let { "" + it.displayName }
            ?: ""
        guiGraphics.method_27534(field_22793, class_2561.method_43470(line).method_54663(LABEL),
            field_22789 / 2, y + cardH + 12, 0xFFFFFF)
    }

    // ========================================================================================
    // Event routing → animations + juice
    // ========================================================================================

    private fun handleEvents(events: List<BsEvent>) {
        // Events are handled in order; each one may change state that the next one reads, such as
        // winnerSeat for TurnBegan.
        val table = table ?: return
        for (event in events) {
            // Solo stats see every event before it is dispatched; remote events are never recorded
            // locally.
            if (!multiplayer) BsStats.recordEvent(event, localSeat)
            when (event) {
                is BsEvent.RoundStarted -> {
                    playSound(class_3417.field_17265, 0.9f)
                    queue(animNow + 250) { playSound(class_3417.field_24062, 0.8f) }
                    fx.popup("", 36f + BsLayout.gridSize(14f) / 2f,
                        66f, GOLD, true)
                    // The placement deadline starts when the event is handled, not from a server
                    // timestamp, so the bar counts the configured timeout from the moment it is
                    // shown.
                    if (multiplayer && BsMatchClient.placementTimeoutMs > 0) {
                        placementDeadlineAt = animNow + BsMatchClient.placementTimeoutMs
                    }
                }

                is BsEvent.FleetPlaced -> {
                    // After a local commit the selection and any drag are cleared so no ghost
                    // follows the mouse.
                    if (event.seat == localSeat) {
                        playSound(class_3417.field_14725.comp_349(), 1.2f)
                        fx.popup("", 36f + BsLayout.gridSize(14f) / 2f,
                            66f, GOLD)
                        selectedShipId = -1
                        dragShipId = -1
                        dragging = false
                    } else {
                        // The opponent's ready cue is capped at one per 200 ms.
                        playCapped("theirready", 200, class_3417.field_15204.comp_349(), 1.1f)
                    }
                    refreshButtons()
                }

                is BsEvent.AllFleetsReady -> {
                    // The placement clock is cleared once both fleets are in, since placement is
                    // over.
                    placementDeadlineAt = -1L
                    playSound(class_3417.field_17265, 1.0f)
                    // Plays a rising major arpeggio (0, 4, 7 semitones) 70 ms apart, starting 150
                    // ms later.
                    queueNotes(animNow + 150, intArrayOf(0, 4, 7)) { playSound(class_3417.field_14622.comp_349(), it) }
                    fx.popup("", 170f, 90f, GOLD, true)
                    refreshButtons()
                }

                is BsEvent.TurnBegan -> {
                    if (multiplayer && BsMatchClient.turnTimeoutMs > 0) {
                        turnDeadlineAt = animNow + BsMatchClient.turnTimeoutMs
                    }
                    // The your-turn cue is skipped once the round is over, in case a turn event
                    // comes after the win.
                    if (event.seat == localSeat && !roundOver) {
                        playCapped("yourturn", 300, class_3417.field_15204.comp_349(), 1.4f)
                        fx.popup("", 24f + BsLayout.gridSize(13f) / 2f,
                            66f, GOLD)
                    }
                }

                is BsEvent.ShotResolved -> animateShot(event)

                is BsEvent.RoundWon -> {
                    // Setting winnerSeat turns roundOver on, which stops input; the open drag is
                    // dropped for the same reason.
                    winnerSeat = event.seat
                    winAtMs = animNow
                    dragShipId = -1
                    dragging = false
                    if (!multiplayer) { // multiplayer results are not recorded locally
                        val iWon = event.seat == localSeat
                        // myShipsRemaining comes from the table's current view, so it counts the
                        // survivors at the time the win is handled.
                        BsStats.recordRoundEnd(iWon, event.turns, table.view().myShipsRemaining,
                            identityBySeat[opponentSeat()]?.trainer?.id)
                    }

                    if (event.seat == localSeat) {
                        fx.flash(GOLD, 0.25f)
                        fx.confetti(90)
                        // Three more confetti bursts follow at 300, 600 and 900 ms of effect time.
                        for (i in 0 until 3) fx.schedule(300f + i * 300f) { fx.confetti(40) }
                        playSound(class_3417.field_14709, 1.0f)
                        playSound(CobblemonSounds.EVOLUTION_UI, 1.0f)
                        queueNotes(animNow + 200, intArrayOf(0, 4, 7, 12)) { playSound(class_3417.field_14793.comp_349(), it) }
                    } else {
                        playSound(class_3417.field_14624.comp_349(), 0.55f)
                        queue(animNow + 250) { playSound(class_3417.field_15008, 0.9f) }
                    }

                    // Every seat with a trainer persona says a win or lose line, with a 3-second
                    // bubble; player seats stay silent.
                    for ((seat, ident) in identityBySeat) {
                        val trainer = ident.trainer ?: continue
                        val mood = if (seat == event.seat) BsTrainers.Mood.WIN else BsTrainers.Mood.LOSE
                        trainer.lines[mood]?.random(juiceRandom)?.let { fx.bubble(seat, it, 3000f) }
                    }
                    refreshButtons()
                }
            }
        }
    }

    /**
     * Only the event's seat decides direction: a local shot flies to the tactical grid, an
     * opponent's shot to the naval grid.
     */
    private fun animateShot(event: BsEvent.ShotResolved) {
        val mine = event.seat == localSeat
        val (gx, gy, cell) = if (mine)
            Triple(24f, 42f, 13f)
        else Triple(232f, 58f, 8f)
        val toX = BsLayout.cellCenterX(gx, cell, event.cell)
        val toY = BsLayout.cellCenterY(gy, cell, event.cell)
        // Shells fly from the shooter's own board to the target board.
        val fromX = if (mine) 232f + BsLayout.gridSize(8f) / 2f else 24f + BsLayout.gridSize(13f) / 2f
        val fromY = (if (mine) 58f else 42f) - 8f

        playSound(class_3417.field_14702, if (mine) 1.4f else 1.2f)
        // Ids count down from -1000, so each shell gets its own visual slot in anim.
        val shellId = nextShellId--
        val gen = matchGeneration
        anim.add(UnoAnim.CardTween(
            cardId = shellId,
            fromX = fromX, fromY = fromY, fromRot = 0f, fromScale = 1f,
            toX = toX, toY = toY, toRot = 0f, toScale = 1f,
            startMs = animNow, durMs = SHELL_MS, arcHeight = 30f,
            easing = UnoAnim.CandyEase::easeOutCubic,
            onLand = {
                anim.visuals.remove(shellId)
                if (matchGeneration == gen) {
                    // The reveal counter rises only on landing, so the peg appears together with
                    // the impact effects.
                    if (mine) shownMyShots++ else shownTheirShots++
                    impactFx(event, mine, toX, toY)
                }
            },
        ))
    }

    private fun impactFx(event: BsEvent.ShotResolved, mine: Boolean, x: Float, y: Float) {
        // Effects run in a fixed order: hit or splash first, then the sink popup and taunt, so a
        // sinking shot shows both.
        if (event.hit) {
            BsFx.hit(fx, x, y)
            // Hit and splash sounds are capped at one per 60 ms, so quick overlapping shells do
            // not stack.
            playCapped("hit", 60, class_3417.field_14658, 0.8f)
            playSound(class_3417.field_15047.comp_349(), if (mine) 1.3f else 0.9f)
            // Drama beats.
            if (!firstHitSeen) {
                firstHitSeen = true
                if (!mine) taunt(event.seat, BsTrainers.Mood.FIRST_BLOOD, 0.9f)
            }
        } else {
            BsFx.splash(fx, x, y)
            playCapped("splash", 60, class_3417.field_14708.comp_349(), 0.65f)
            fx.popup("", x, y - 7f, LABEL)
            // A miss landing orthogonally next to one of the local ships gives the shooter a 35 %
            // chance to taunt.
            if (!mine && isNearOwnHull(event.cell)) taunt(event.seat, BsTrainers.Mood.NEAR_MISS, 0.35f)
        }

        if (event.sunkShipId >= 0) {
            val ship = BsFleet.ship(event.sunkShipId)
            // The sink pop is queued only when the event carries the sunk cells; the popup and
            // taunts fire either way.
            event.sunkCells?.let { sinkPops.addLast(SinkPop(ship, it, mine)) }
            fx.popup(ship.name + "", x, y - 14f, RED, true)
            // When the local player sinks a ship, the opponent speaks a lost-ship line; when the
            // opponent sinks one, it speaks a sunk-theirs line. Both have an 85 % chance.
            if (mine) taunt(opponentSeat(), BsTrainers.Mood.LOST_SHIP, 0.85f)
            else taunt(event.seat, BsTrainers.Mood.SUNK_THEIRS, 0.85f)
        } else if (event.hit) {
            fx.popup("", x, y - 7f, GOLD)
        }
    }

    private fun taunt(seat: Int, mood: BsTrainers.Mood, chance: Float) {
        // The local seat never gets a bubble from here, even if its identity has a trainer.
        if (seat == localSeat) return // only opponents taunt
        // nextFloat is in [0, 1), so chance 0.35 passes about 35 % of the time, and 1.0 would
        // always pass.
        if (juiceRandom.nextFloat() > chance) return
        val ident = identityBySeat[seat] ?: return
        ident.trainer?.lines?.get(mood)?.random(juiceRandom)?.let { fx.bubble(seat, it) }
    }

    // ========================================================================================
    // Helpers
    // ========================================================================================

    private fun placedLocal(view: BsView) = localSeat in view.placedSeats.indices && view.placedSeats[localSeat]

    /**
     * With two seats, local seat 1 gives opponent 0. With no table it assumes two seats.
     */
    private fun opponentSeat(): Int = (localSeat + 1) % (table?.seatCount ?: 2)

    /**
     * Turns a hovered cell into a placement whose origin is moved back by the grab offset and
     * clamped so the whole ship stays on the board; clamping is why the result can lie away from
     * the cursor.
     */
    private fun ghostAt(shipId: Int, cell: Int, horizontal: Boolean, grabDx: Int, grabDy: Int): BsPlacement {
        val len = BsFleet.ship(shipId).length
        var x = cell % 10 - grabDx
        var y = cell / 10 - grabDy
        if (horizontal) {
            // For a horizontal length-4 ship at cell 37 with no offset, x 7 is clamped to at most
            // 6, so the ship sits in columns 6–9 of row 3.
            x = x.coerceIn(0, 10 - len)
            y = y.coerceIn(0, 9)
        } else {
            x = x.coerceIn(0, 9)
            y = y.coerceIn(0, 10 - len)
        }
        return BsPlacement(shipId, x, y, horizontal)
    }

    /** Legal = in bounds and clear of every other ship in the draft (the given ship excepted). */
    private fun placementLegal(candidate: BsPlacement, ignoreShipId: Int): Boolean {
        // The bounds check is kept although ghostAt already clamps, so placements from other paths
        // are tested the same way.
        if (!BsFleet.inBounds(candidate)) return false
        val cells = BsFleet.cells(candidate).toHashSet()
        // Only the local draft is checked; ignoreShipId keeps a ship from colliding with its own
        // earlier placement.
        return draft.values.none { other -> other.shipId != ignoreShipId && BsFleet.cells(other).any { it in cells } }
    }

    private fun randomizeDraft() {
        // Overwrites every draft entry with a fresh layout from Kotlin's default Random, so the
        // result cannot be replayed, unlike the seeded dev fleet.
        for (p in BsFleet.randomPlacement(Random)) draft[p.shipId] = p
        selectedShipId = -1
        dragShipId = -1
        dragging = false
        playSound(class_3417.field_24062, 1.1f)
        refreshButtons()
    }

    private fun submitFleet(view: BsView) {
        // The view's own commit flag and a full draft are checked here again, since the Ready
        // click reads the view at a different time than refreshButtons did.
        if (placedLocal(view) || draft.size != BsFleet.FLEET.size) return
        // Placements go in fleet order, not the HashMap's order.
        val placements = BsFleet.FLEET.mapNotNull { draft[it.id] }
        if (!BsFleet.validFleet(placements)) return
        // A placement the fleet check rejects is dropped here without sound or message, and the
        // draft stays as it was.
        submitLocal(BsAction.PlaceFleet(placements))
        refreshButtons()
    }

    /** `R` / right-click: flip the placement ghost, or rotate the docked ship under the cursor. */
    private fun rotateActive(mouseX: Double, mouseY: Double) {
        // Only while the local fleet is uncommitted during placement; after commit or in battle, R
        // and right-click do nothing here.
        val table = table ?: return
        val view = table.view()
        if (view.phase != BsGame.Phase.PLACEMENT || placedLocal(view)) return

        fun flipTo(existing: BsPlacement) {
            // The flip keeps the ship's origin cell; ghostAt then moves it back on the board if
            // needed: a vertical length-3 ship at (8, 7) turned horizontal becomes x 7.
            val anchor = existing.x + existing.y * 10
            val flipped = ghostAt(existing.shipId, anchor, !existing.horizontal, 0, 0)
            // A blocked flip only plays a reject sound, and the ship keeps its orientation.
            if (placementLegal(flipped, existing.shipId)) {
                draft[existing.shipId] = flipped
                playSound(class_3417.field_14962, 1.4f)
            } else {
                playSound(class_3417.field_15008, 1.1f)
            }
        }

        // A ship that is lifted or waiting to drop turns its ghost; a docked ship is turned only
        // when nothing is in hand.
        if (dragging || (selectedShipId >= 0 && selectedShipId !in draft)) {
            ghostHorizontal = !ghostHorizontal
            playSound(class_3417.field_14962, 1.4f)
            return
        }
        // Hovering the placement grid over a docked ship → flip that ship in place.
        val vm = mouseToVirtual(mouseX, mouseY)
        val hover = BsLayout.cellAt(36f, 36f, 14f, vm[0], vm[1])
        if (hover < 0) return
        // The first draft ship that covers the hovered cell is flipped; placementLegal keeps ships
        // from overlapping, so at most one can match.
        val hitShip = draft.values.firstOrNull { hover in BsFleet.cells(it) } ?: return
        flipTo(hitShip)
    }

    private fun isNearOwnHull(cell: Int): Boolean {
        val ownFleet = table?.view()?.myFleet ?: return false
        // The cell itself must be empty water. Column checks stop cell 10 (column 0) from looking
        // at cell 9, which is the end of the row above.
        val occupied = ownFleet.flatMap { BsFleet.cells(it) }.toHashSet()
        if (cell in occupied) return false
        val x = cell % 10
        val y = cell / 10
        return (x > 0 && cell - 1 in occupied) || (x < 9 && cell + 1 in occupied) ||
            (y > 0 && cell - 10 in occupied) || (y < 9 && cell + 10 in occupied)
    }

    private fun placementFromCells(shipId: Int, cells: List<Int>): BsPlacement {
        // Orientation comes from the first two cells: [42, 43, 44] is horizontal from (2, 4), [42,
        // 52] is vertical. It assumes the cells are in ascending order; a one-cell list counts as
        // horizontal.
        val first = cells.first()
        val horizontal = cells.size < 2 || cells[1] == first + 1
        return BsPlacement(shipId, first % 10, first / 10, horizontal)
    }

    /** Sunk ship ids for a seat: own ships from the enemy's hits, enemy ships from the view's sunk list. */
    private fun sunkIdsFor(seat: Int, view: BsView): Set<Int> =
        if (seat == localSeat) ownSunkIds(view)
        else view.sunkEnemy.map { it.first }.toHashSet()

    /**
     * A ship counts as sunk only when every cell it covers appears among the opponent's hits, so a
     * ship with one cell left stays afloat.
     */
    private fun ownSunkIds(view: BsView): Set<Int> {
        val hitCells = view.theirShots.filter { it.hit }.map { it.cell }.toHashSet()
        return view.myFleet.filter { p -> BsFleet.cells(p).all { it in hitCells } }.map { it.shipId }.toHashSet()
    }

    /** Submit the local seat's action through the table's sink and drain the resulting events. */
    private fun submitLocal(action: BsAction): Boolean {
        // Returns false when there is no table. Events are drained only for an accepted action,
        // and a rejected one leaves them queued for the render pass.
        val table = table ?: return false
        val accepted = table.sink.submit(localSeat, action)
        if (accepted) handleEvents(table.drainEvents())
        return accepted
    }

    /**
     * Undoes the board transform: subtract the offset and current shake, then divide by the scale.
     * This keeps aiming right while the board shakes.
     */
    private fun mouseToVirtual(mouseX: Double, mouseY: Double): FloatArray = floatArrayOf(
        ((mouseX - tableOx - shakeX) / tableScale).toFloat(),
        ((mouseY - tableOy - shakeY) / tableScale).toFloat(),
    )

    // ========================================================================================
    // Input
    // ========================================================================================

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // In setup, buttons get the first try; then the trainer card under the pointer toggles, so
        // clicking the chosen card clears the choice.
        if (mode == Mode.SETUP) {
            if (button != 0) return super.method_25402(mouseX, mouseY, button)
            if (super.method_25402(mouseX, mouseY, button)) return true
            for ((id, rect) in setupRects) {
                if (mouseX.toInt() in rect[0]..rect[2] && mouseY.toInt() in rect[1]..rect[3]) {
                    // A rectangle whose id no longer resolves is skipped instead of taking the
                    // click.
                    val entry = BsTrainers.byId(id) ?: continue
                    chosen = if (chosen == entry) null else entry
                    playSound(CobblemonSounds.GUI_CLICK, 1.2f)
                    refreshButtons()
                    return true
                }
            }
            return false
        }

        val table = table ?: return super.method_25402(mouseX, mouseY, button)
        // Pause and round-end overlays let only the buttons react to clicks.
        if (paused || roundOver) return super.method_25402(mouseX, mouseY, button)
        val view = table.view()

        if (button == 1) {
            // Right-click: rotate a docked ship (hovering its hull) or the placement ghost.
            if (view.phase == BsGame.Phase.PLACEMENT && !placedLocal(view)) {
                rotateActive(mouseX, mouseY)
                return true
            }
            return super.method_25402(mouseX, mouseY, button)
        }
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val vm = mouseToVirtual(mouseX, mouseY)

        if (view.phase == BsGame.Phase.PLACEMENT) {
            if (placedLocal(view)) return super.method_25402(mouseX, mouseY, button)

            // Tray rows: select a ship — or pick up one already docked.
            for ((i, ship) in BsFleet.FLEET.withIndex()) {
                val r = BsLayout.trayRow(i)
                if (vm[0] in r[0]..r[2] && vm[1] in r[1]..r[3]) {
                    selectedShipId = ship.id
                    draft.remove(ship.id)?.let { ghostHorizontal = it.horizontal }
                    playSound(CobblemonSounds.GUI_CLICK, 1.2f)
                    refreshButtons()
                    return true
                }
            }

            // Grid: pressing a docked ship starts a possible drag.
            val cell = BsLayout.cellAt(36f, 36f, 14f, vm[0], vm[1])
            // A press on a docked ship only arms a drag. The ship keeps its draft entry until a
            // real drag drops it somewhere legal.
            if (cell >= 0) {
                val grabbed = draft.values.firstOrNull { cell in BsFleet.cells(it) }
                if (grabbed != null) {
                    dragShipId = grabbed.shipId
                    dragging = false
                    dragStartX = mouseX
                    dragStartY = mouseY
                    ghostHorizontal = grabbed.horizontal
                    // The grab offset is the pressed cell minus the ship's origin, for example
                    // cell 45 on a ship at (3, 4) gives dx 2, dy 0.
                    dragGrabDx = cell % 10 - grabbed.x
                    dragGrabDy = cell / 10 - grabbed.y
                    selectedShipId = grabbed.shipId
                    return true
                }
                // With no docked ship under the press, a selected ship in hand is dropped at this
                // cell with its origin there.
                if (selectedShipId >= 0 && selectedShipId !in draft) {
                    val ghost = ghostAt(selectedShipId, cell, ghostHorizontal, 0, 0)
                    if (placementLegal(ghost, selectedShipId)) {
                        draft[selectedShipId] = ghost
                        playSound(class_3417.field_14574, 1.1f)
                        // After a drop the next ship without a placement, in fleet order, is
                        // selected; -1 once all are placed.
                        selectedShipId = BsFleet.FLEET.firstOrNull { it.id !in draft }?.id ?: -1
                        refreshButtons()
                    } else {
                        playSound(class_3417.field_15008, 1.1f)
                    }
                    return true
                }
            }
            return super.method_25402(mouseX, mouseY, button)
        }

        // Firing on the tactical grid.
        if (view.phase == BsGame.Phase.AWAIT_SHOT && view.isMyTurn && !anim.inputBlocked) {
            val cell = BsLayout.cellAt(24f, 42f, 13f, vm[0], vm[1])
            if (cell >= 0) {
                // A cell already fired at never reaches the table; it only gets local feedback.
                if (view.myShots.any { it.cell == cell }) {
                    fx.popup("", BsLayout.cellCenterX(24f, 13f, cell),
                        BsLayout.cellCenterY(42f, 13f, cell) - 7f, LABEL)
                    playSound(class_3417.field_14624.comp_349(), 0.6f)
                } else {
                    // The table decides legality; an accepted shot drains its events at once,
                    // which creates the shell.
                    submitLocal(BsAction.Fire(cell))
                }
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (button == 0 && dragShipId >= 0) {
            // The press becomes a drag once the pointer has moved more than 4.9 board units,
            // scaled to pixels; at scale 2 that is about 9.8 pixels. Until then moves are
            // swallowed and nothing is promoted.
            if (!dragging && Math.hypot(mouseX - dragStartX, mouseY - dragStartY) > 4.8999999999999995 * tableScale) {
                dragging = true // a deliberate drag — past the press-jitter threshold
            }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragShipId >= 0) {
            // Drag state is cleared before anything else, so every release ends the drag, whatever
            // the outcome.
            val shipId = dragShipId
            val wasDragging = dragging
            dragShipId = -1
            dragging = false
            // A release without a real drag is only a press: the ship stays where it was and stays
            // selected.
            if (wasDragging && !paused && !roundOver) {
                val view = table?.view()
                if (view != null && view.phase == BsGame.Phase.PLACEMENT && !placedLocal(view)) {
                    val vm = mouseToVirtual(mouseX, mouseY)
                    val cell = BsLayout.cellAt(36f, 36f, 14f, vm[0], vm[1])
                    // Dropping off the grid plays a soft sound and leaves the draft placement
                    // alone.
                    if (cell >= 0) {
                        // Put the ship where you dropped it. An illegal spot (off-grid / overlap)
                        // leaves it where it was lifted.
                        val ghost = ghostAt(shipId, cell, ghostHorizontal, dragGrabDx, dragGrabDy)
                        if (placementLegal(ghost, shipId)) {
                            draft[shipId] = ghost
                            playSound(class_3417.field_14574, 1.1f)
                        } else {
                            playSound(class_3417.field_15008, 1.1f)
                        }
                    } else {
                        playSound(class_3417.field_15204.comp_349(), 0.8f)
                    }
                    refreshButtons()
                }
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape closes the screen from setup or a finished round, and otherwise toggles pause;
        // setPaused ignores the toggle when no match is running.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            when {
                mode == Mode.SETUP -> method_25419()
                roundOver -> method_25419()
                else -> setPaused(!paused)
            }
            return true
        }
        if (mode == Mode.SETUP) {
            // Enter starts the match only with a trainer chosen, the same rule as the Play button.
            if (keyCode == GLFW.GLFW_KEY_ENTER && chosen != null) { startMatch(); return true }
            if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) { method_25419(); return true }
            return super.method_25404(keyCode, scanCode, modifiers)
        }
        table ?: return super.method_25404(keyCode, scanCode, modifiers)
        // R restarts a solo match from the pause or round-end overlay; in multiplayer R is ignored
        // there.
        if (keyCode == GLFW.GLFW_KEY_R && (paused || roundOver) && !multiplayer) {
            startMatch()
            return true
        }
        if (!paused && !roundOver) {
            // R rotates the placement ghost or the ship under the cursor (same as right-click).
            if (keyCode == GLFW.GLFW_KEY_R) {
                // rotateActive expects the same coordinates the mouse handlers get, so the raw
                // position is rescaled by the ratio of the two sizes from method_22683; the
                // positive-size check guards the division.
                val mouse = field_22787?.field_1729
                val win = field_22787?.method_22683()
                if (mouse != null && win != null && win.method_4480() > 0 && win.method_4507() > 0) {
                    val vx = mouse.method_1603() * win.method_4486() / win.method_4480()
                    val vy = mouse.method_1604() * win.method_4502() / win.method_4507()
                    rotateActive(vx, vy)
                }
                return true
            }
            // The inventory key closes the screen in every state, like Escape does in setup.
            if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
                method_25419()
                return true
            }
            return super.method_25404(keyCode, scanCode, modifiers)
        }
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false

    /** No vanilla blur or menu background behind the table. */
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(guiGraphics: class_332) {}

    // ========================================================================================
    // Audio
    // ========================================================================================

    private fun playSound(sound: class_3414, pitch: Float) {
        // With no sound manager available the sound is skipped.
        val sm = field_22787?.method_1483() ?: return
        sm.method_4873(class_1109.method_4758(sound, pitch))
    }

    /**
     * Rate-limits a sound per key on the virtual clock: with a 60 ms cap, a second "hit" at +40 ms
     * is dropped and one at +60 ms plays.
     */
    private fun playCapped(key: String, minIntervalMs: Long, sound: class_3414, pitch: Float) {
        val last = lastPlayedAt[key]
        if (last != null && animNow - last < minIntervalMs) return
        lastPlayedAt[key] = animNow
        playSound(sound, pitch)
    }

    /** Delayed sounds run off the virtual clock, so they wait out a pause. */
    private fun queue(atMs: Long, action: () -> Unit) {
        // The deque is not sorted; the render pass checks every entry each frame, so adding order
        // does not affect when an entry plays.
        pendingSounds.addLast(atMs to action)
    }

    /**
     * Plays each semitone offset 70 ms after the previous one, with pitch 2^(n/12): 0, 4 and 7
     * give about 1.0, 1.26 and 1.50.
     */
    private fun queueNotes(startMs: Long, semitones: IntArray, play: (Float) -> Unit) {
        for ((i, n) in semitones.withIndex()) {
            queue(startMs + i * 70L) { play(2f.pow(n / 12f)) }
        }
    }

    // ========================================================================================
    // Rendering primitives
    // ========================================================================================

    private fun skinFor(entry: BsTrainers.Entry): class_2960 =
        class_2960.method_60654("delta:" + entry.skinPath)

    /**
     * Forces full alpha on a 24-bit color, dropping any alpha bits the input carried.
     */
    private fun opaque(rgb: Int) = (0xFF shl 24) or (rgb and 0xFFFFFF)
    /**
     * Alpha is scaled to 0..255 and clamped, so 0.4 gives 102 and values past 1 give 255. Any
     * alpha in rgb is replaced.
     */
    private fun withAlpha(rgb: Int, alpha: Float) = ((alpha * 255f).toInt().coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /**
     * Scales about the text's top-left corner; the push/pop pair keeps the scale from reaching
     * later draws.
     */
    private fun drawScaled(guiGraphics: class_332, font: class_327, x: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416(x, y, 0f)
        pose.method_22905(scale, scale, 1f)
        guiGraphics.method_51439(font, text, 0, 0, color, false)
        pose.method_22909()
    }

    /**
     * Centers by the scaled width, so cx stays the visual center at any scale.
     */
    private fun drawScaledCentered(guiGraphics: class_332, font: class_327, cx: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        val w = font.method_27525(text) * scale
        drawScaled(guiGraphics, font, cx - w / 2f, y, text, color, scale)
    }

    /** Screen-space centered scaled text (titles). */
    private fun drawScaledCenteredScreen(guiGraphics: class_332, font: class_327, cx: Int, y: Int, text: class_2561, scale: Float) {
        // Takes integer screen coordinates for titles drawn outside the board transform, always in
        // white.
        drawScaled(guiGraphics, font, cx - font.method_27525(text) * scale / 2f, y.toFloat(), text, 0xFFFFFF, scale)
    }

    // ========================================================================================
    // Dev substrate
    // ========================================================================================

    /** [DevConfig] auto-start: a solo duel against the "blanche" trainer with a seeded random fleet submitted. */
    internal fun devAutoStart() {
        // Random placements are written after startMatch, because startMatch clears the draft; the
        // fixed seed gives the same fleet each run.
        chosen = BsTrainers.byId("blanche")
        startMatch()
        for (p in BsFleet.randomPlacement(Random(745127))) draft[p.shipId] = p
        table?.let { submitFleet(it.view()) }
    }

    /** True once a match is running and no animation blocks input. */
    internal fun devReady() = mode == Mode.PLAYING && table != null && !anim.inputBlocked

    /** [DevConfig] state dump: mode, phase, counts and the screen positions of the grids. */
    internal fun devState(): String {
        // Outside a match only the mode is reported. Grid positions are mapped forward with the
        // current offset, shake and scale, the reverse of mouseToVirtual.
        val t = table ?: return """{"mode": "$mode"}"""
        val view = t.view()
        fun gx(vx: Float) = tableOx + shakeX + vx * tableScale
        fun gy(vy: Float) = tableOy + shakeY + vy * tableScale
        return buildString {
            append("""{"mode":"$mode","paused":$paused,"phase":"${view.phase}",""")
            append(""""currentSeat":${view.currentSeat},"awaitingMe":${view.awaitingMe},""")
            append(""""placedSeats":${view.placedSeats},"draftCount":${draft.size},""")
            append(""""myShips":${view.myShipsRemaining},"enemyShips":${view.enemyShipsRemaining},""")
            append(""""winner":${view.winner},""")
            // The offset is joined by a string literal between the two values.
            append(""""transform":{"ox":$tableOx""" + "" + """$tableOy,"scale":$tableScale},""")
            append(""""placeGrid":[${gx(36f).toInt()},${gy(36f).toInt()},${(14f * tableScale).toInt()}],""")
            append(""""targetGrid":[${gx(24f).toInt()},${gy(42f).toInt()},${(13f * tableScale).toInt()}],""")
            append(""""trayRow0":[${gx(196f).toInt()},${gy(40f).toInt()}],""")
            append(""""inputBlocked":${anim.inputBlocked}}""")
        }
    }

    // ========================================================================================
    // Inner types
    // ========================================================================================

    private enum class Mode { SETUP, PLAYING }

    /**
     * Color constants without an alpha byte go through opaque or withAlpha before drawing; the
     * ones with alpha are built with toInt from full ARGB literals.
     */
    companion object {
        private const val LABEL = 0x9AA4B0
        private const val VALUE = 0xFFFFFF
        private const val GOLD = 0xFFD64A
        private const val RED = 0xE5533C
        private const val GREEN = 0x55D96A

        private val DIM_BG = 0xB0060809.toInt()
        private val PANEL_BG = 0xF5101418.toInt()
        private val SEA_TOP = 0xFF10375E.toInt()
        private val SEA_BOTTOM = 0xFF0A2440.toInt()
        private val RIM = 0xFF31404F.toInt()

        private val HULL = 0xFF5E7A94.toInt()
        private val HULL_DECK = 0xFF78929F.toInt()
        private val HULL_SUNK = 0xFF4A2530.toInt()
        private val HULL_REVEALED = 0xFF6B5A2A.toInt()

        /**
         * Indexed by grid row 0..9 for the row labels.
         */
        private const val ROW_LETTERS = "ABCDEFGHIJ"

        /**
         * Shell flight time; a blocking shell keeps input and AI turns waiting for about this
         * long.
         */
        private const val SHELL_MS = 380L
        /**
         * Lifetime of one sink pop. It also sets how long the next queued sink waits.
         */
        private const val SINK_POP_MS = 2500L

        // Placement model box: cell × (BASE + length × PER_LEN), raised by ANCHOR × box.
        private const val PLACE_MODEL_BASE = 0.88f
        private const val PLACE_MODEL_PER_LEN = 0.05f
        private const val PLACE_MODEL_ANCHOR = -1.08f
    }
}
