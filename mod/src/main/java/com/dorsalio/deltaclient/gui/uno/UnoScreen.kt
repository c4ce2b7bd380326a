/*
 * Runs a Uno card game inside a GUI screen, either against local AI trainers or on a remote
 * multiplayer table passed in as `remote`. In single-player, the setup view collects up to three
 * trainers. startMatch then builds an UnoGame wrapped in a LocalTable with one AiController per
 * opponent seat. In multiplayer the constructor calls startRemoteMatch, and onResynced,
 * onSeatController and onMatchEnded update the screen from the network side. Each render frame
 * advances the private animNow clock, lets the current AI act, drains table events into
 * handleEvents, and then draws felt, centre, opponents, hand, flights and overlays. handleEvents
 * turns events into tweens in `anim`, effects in `fx` and delayed actions in pendingSounds. Mouse
 * and key handlers convert input into UnoActions through submitLocal, using the same table-space
 * transform (tableOx, tableOy, tableScale, shake) that drawing uses, so hit tests match what is on
 * screen.
 */
package com.dorsalio.deltaclient.gui.uno

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.games.uno.AiController
import com.dorsalio.deltaclient.games.uno.LocalTable
import com.dorsalio.deltaclient.games.uno.UnoAction
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoEvent
import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoKind
import com.dorsalio.deltaclient.games.uno.UnoRules
import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoTaunt
import com.dorsalio.deltaclient.games.uno.UnoTrainer
import com.dorsalio.deltaclient.games.uno.UnoTrainers
import com.dorsalio.deltaclient.games.uno.UnoView
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import com.dorsalio.deltaclient.network.uno.UnoLeavePacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.dorsalio.deltaclient.util.DevConfig
import java.util.UUID
import kotlin.collections.ArrayDeque
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.coerceIn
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
import net.minecraft.class_7833
import org.lwjgl.glfw.GLFW

/**
 * The Uno screen: a felt table with the players' seats, the deck and the
 * discard pile.
 *
 * Two modes: SETUP (pick opponents) and PLAYING (the table plus a wild-color
 * picker).
 */
class UnoScreen(
    private val parent: class_437? = null,
    private val remote: RemoteTable? = null // non-null = multiplayer
) : class_437(class_2561.method_43471("deltaclient.ui.uno.title")) {

    /**
     * SETUP shows the trainer picker and the Play button; PLAYING shows the table, and while
     * paused or after the round it also shows the overlay buttons laid out by refreshButtons.
     */
    private enum class Mode {
        SETUP,
        PLAYING
    }

    private var mode = Mode.SETUP
    /**
     * List order is seat order: startMatch gives chosen[i] seat i + 1, and renderSetup labels each
     * picked card with index + 2. The click handler keeps at most three entries. toSetup leaves
     * the list alone, so earlier picks stay selected.
     */
    private val chosen = ArrayList<UnoTrainer>()

    /**
     * Set only by startMatch. Remote matches leave it null, so the AI driver in the render loop
     * does nothing online.
     */
    private var game: UnoGame? = null
    /**
     * The one source of views and events in both modes: a LocalTable around `game` for
     * single-player, or the RemoteTable for multiplayer. Null means no match has started, and most
     * drawing and input paths return early.
     */
    private var table: UnoTable? = null
    /**
     * Built by UnoLayout.seatsFor. Several handlers look a seat up by using the event's seat
     * number as a list index (seats.getOrNull(event.seat)), while others search by Seat.index.
     */
    private var seats: List<UnoLayout.Seat> = emptyList()
    /**
     * One entry per seat, null for the local seat. It is empty in multiplayer, so
     * ais.getOrNull(seat) finds no controller.
     */
    private var ais: List<AiController?> = emptyList()
    /**
     * Display name, skin lambda and optional trainer per seat. The skin lambda runs at every draw,
     * so the texture lookup happens each frame and not when the map is built.
     */
    private var identityBySeat: Map<Int, SeatIdentity> = emptyMap()
    private var paused = false
    /**
     * -1 means no winner yet. Any value from 0 up makes roundOver true, which freezes input and
     * brings up the round-end overlay.
     */
    private var winnerSeat = -1
    /**
     * animNow value at which the round ended. renderRoundEnd measures its 420 ms banner pop from
     * here, for a win and for a server-ended match alike.
     */
    private var winAtMs = 0L
    private var startSeat = 0
    /**
     * Bumped once per match start. Queued closures capture it and do nothing if it has changed, so
     * a prompt scheduled in one match cannot appear in the next.
     */
    private var matchGeneration = 0
    /**
     * Text shown instead of a winner line when the match ends for a reason other than a win. A
     * non-null value counts as roundOver on its own.
     */
    private var matchEndBanner: String? = null

    /**
     * The screen's own millisecond clock. It moves only by the clamped frame delta and only while
     * animating, so pausing single-player freezes every tween, queued action and easing timed
     * against it.
     */
    private var animNow = 0L
    /**
     * -1 marks the first frame, which then measures a delta of 0 and does not jump the clock by
     * the time since the screen opened.
     */
    private var lastRealMs = -1L

    private val anim = UnoAnim()
    private val fx = UnoFx()
    private val modelQueue = UnoCardRenderer.ModelQueue()

    /**
     * Table space is a 340 by 200 felt. GUI x = tableOx + shakeX + x * tableScale, and the same
     * for y. Drawing, mouseToVirtual, wheelPetalAt and requestCardModel all apply this formula, so
     * every one of them must change together.
     */
    private var tableScale = 2f
    private var tableOx = 0
    private var tableOy = 0
    private var shakeX = 0f
    private var shakeY = 0f

    /**
     * Card ids of the local hand, re-sorted by sortedHand every frame. Fan slot i belongs to
     * handOrder[i].
     */
    private var handOrder: List<Int> = emptyList()
    private var hoveredCardId = -1
    /**
     * Index into handOrder, -1 for none. The arrow keys move it, and mouse hover sets it to the
     * hovered card, so keyboard steps continue from where the mouse last was.
     */
    private var keyboardCursor = -1
    /**
     * Ids on the visible discard pile, bottom first, top last. pushDiscard caps it at six, and
     * snapFromView and DeckReshuffled shrink it to the top card.
     */
    private val discardStack = ArrayList<Int>()
    /**
     * Maps the negative synthetic id of an opponent's flying card to the real card it reveals
     * mid-flight. The entry is removed when the card lands.
     */
    private val syntheticFaces = HashMap<Int, UnoCard>()
    /**
     * Counts down from -1000, so synthetic ids are always negative. faceFor relies on this: an id
     * of 0 or more is a real card, and a negative one is looked up here.
     */
    private var nextSyntheticId = -1000
    /**
     * Per-seat count of face-down cards still flying toward an opponent. renderOpponents subtracts
     * it from the seat's hand count, so the fan grows only as cards land. The array has four
     * slots, indexed by seat number.
     */
    private val inboundFlights = IntArray(4)
    /**
     * Id of a drawn card the local player must decide on, or -1. It lifts the card, makes it pulse
     * gold, and lets Enter play it.
     */
    private var drawnPromptCardId = -1
    /**
     * Wild card waiting for a colour pick, or -1. While set, clicks and the keys 1 to 4 go to the
     * wheel instead of the hand.
     */
    private var wheelForCardId = -1
    private var wheelOpenedAt = 0L
    /**
     * Draw card waiting for a victim seat, or -1. stagedColor carries the colour already picked on
     * the wheel for a wild draw card until chooseTarget submits it.
     */
    private var targetPickerForCardId = -1
    private var stagedColor: UnoColor? = null
    private var targetPickerOpenedAt = 0L
    /**
     * True while the left button is held on the deck during a stack response. The render loop
     * accepts the penalty once 350 ms pass, and releasing the button clears it first.
     */
    private var holdingDeck = false
    private var holdStartedAt = 0L
    /**
     * Card pressed with the left button, or -1. `dragging` becomes true only after the pointer
     * moves past the threshold in method_25403; the release handler tells a click from a drop by
     * it.
     */
    private var dragCardId = -1
    private var dragging = false
    private var dragStartX = 0.0
    private var dragStartY = 0.0
    private var dragX = 0f
    private var dragY = 0f
    /**
     * Last animNow at which the local player acted. After 8000 ms without action on their turn,
     * renderLocalHand pulses a ring on the playable cards.
     */
    private var lastInteractionMs = 0L
    /**
     * animNow at which the last card of the local player's latest voluntary draw lands. The
     * DrawnCardPlayable prompt waits until then.
     */
    private var lastDigLandsAtMs = 0L
    /**
     * The direction ring's rotation in degrees. It turns at 18 deg/s times the play direction,
     * plus ringSpinVel, which a reversal kicks and which then decays.
     */
    private var ringAngle = 0f
    private var ringSpinVel = 0f
    /**
     * These timestamps start at -10000 so the easing formulas that read them are already clamped
     * to their end state before the first event sets them.
     */
    private var bannerPoppedAt = -10000L
    private var deckSquashAt = -10000L
    private var discardSquashAt = -10000L
    /**
     * Until this animNow the draw pile trembles at a fixed 0.7. RoundStarted sets it 400 ms ahead.
     */
    private var dealTremorUntil = 0L
    /**
     * Effects wrapped in cue() are deferred until animNow reaches this value. RoundStarted sets it
     * to the end of the deal plus 350 ms, so turn and stack effects wait for the dealt cards to
     * settle.
     */
    private var cueBaseMs = 0L
    /**
     * Card ids allowed to request a 3D model this frame. buildModelBudget refills it with at most
     * 12 ids, and requestCardModel refuses any id not in it.
     */
    private val modelBudget = HashSet<Int>()
    /**
     * Real card ids, from the 0 until 108 range tested at match start, drawn with the shiny
     * treatment. In multiplayer they come from the shared cosmetic seed.
     */
    private val shinyCards = HashSet<Int>()
    /**
     * Last animNow per sound key, read by playCapped to throttle repeats.
     */
    private val lastPlayedAt = HashMap<String, Long>()
    /**
     * Holds any delayed action keyed by the animNow it is due at, not only sounds. The render loop
     * runs due entries only while animating, so they pause with the clock.
     */
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()
    /**
     * Fixed-seed generator for cosmetic randomness only: sparks, taunt rolls and choices, and the
     * spin direction of played cards. Game logic uses the seeded generators built in startMatch.
     */
    private val juiceRandom = Random(9137L)

    /**
     * Created in method_25426. refreshButtons checks playButton.isInitialized and returns early,
     * so it can be called before layout.
     */
    private lateinit var playButton: class_4185
    private lateinit var resumeButton: class_4185

    /** Starts a fresh match. */
    private lateinit var rematchButton: class_4185

    /** Back to opponent setup. */
    private lateinit var trainersButton: class_4185
    /**
     * The six buttons all share the 96-wide column at bx. Their y here is only a start;
     * refreshButtons moves whichever overlay buttons are visible into a packed stack.
     */
    private lateinit var quitButton: class_4185
    private lateinit var criesButton: class_4185
    private lateinit var digRuleButton: class_4185
    private lateinit var targetRuleButton: class_4185
    /**
     * renderSetup refills this every frame with left, top, right and bottom corners, and the click
     * handler tests against those corners.
     */
    private val setupRects = HashMap<String, IntArray>() // trainer -> x,y,w,h

    init {
        // A remote match starts at construction, before any widget exists. Mode is already PLAYING
        // when the first layout pass calls refreshButtons.
        remote?.let { startRemoteMatch(it) }
    }

    /**
     * Petal index and the keys 1 to 4 both index this list: petal 0 at the top is red, 1 on the
     * right blue, 2 at the bottom green, 3 on the left yellow.
     */
    private val wheelColors = listOf(UnoColor.RED, UnoColor.BLUE, UnoColor.GREEN, UnoColor.YELLOW)

    private val multiplayer get() = remote != null
    /**
     * Falls back to seat 0 while no table is bound, which matches the local seat of every
     * single-player match.
     */
    private val localSeat get() = table?.localSeat ?: 0

    /**
     * Picks the largest quarter-step scale at which a 392 by 268 area fits in the window with 4 px
     * margins, clamped to 0.75..3. Example at 854x480: min(846/392, 472/268) = 1.761, times 4 =
     * 7.04, floor 7, divided by 4 = 1.75. Then tableOx = (854 - 595) / 2 = 129 and tableOy = (480
     * - 469) / 2 + 45.5 = 51.
     */
    override fun method_25426() {
        val fitW = 392f
        val fitH = 268f
        val raw = min((field_22789 - 8) / fitW, (field_22790 - 8) / fitH) * 4f
        tableScale = (floor(raw) / 4f).coerceIn(0.75f, 3f)
        tableOx = (field_22789 - (340f * tableScale).toInt()) / 2
        tableOy = ((field_22790 - fitH * tableScale) / 2f + 26f * tableScale).toInt()

        // Left x that centres a 96-wide button. All overlay buttons share it, and refreshButtons
        // recomputes the same value.
        val bx = (field_22789 - 96) / 2
        playButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.uno.play")) { startMatch() }
                .method_46434(bx, field_22790 - 40, 96, 20).method_46431()
        )
        resumeButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.uno.resume")) { setPaused(false) }
                .method_46434(bx, field_22790 / 2 - 24, 96, 20).method_46431()
        )
        rematchButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.uno.rematch")) { startMatch() }
                .method_46434(bx, field_22790 / 2, 96, 20).method_46431()
        )
        trainersButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.uno.trainers")) { toSetup() }
                .method_46434(bx, field_22790 / 2 + 24, 96, 20).method_46431()
        )
        quitButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.uno.quit")) { method_25419() }
                .method_46434(bx, field_22790 / 2 + 48, 96, 20).method_46431()
        )
        // Loads stats before the toggle buttons are built, because their labels read
        // UnoStats.getData().
        UnoStats.load()
        criesButton = method_37063(
            class_4185.method_46430(criesLabel()) {
                // Each toggle flips the stored flag first and then rebuilds its own label from the
                // new value. startMatch reads the two house rules only when a match begins, so a
                // change affects the next match.
                UnoStats.setCriesEnabled(!UnoStats.getData().criesEnabled)
                criesButton.method_25355(criesLabel())
            }.method_46434(8, field_22790 - 28, 112, 20).method_46431()
        )
        digRuleButton = method_37063(
            class_4185.method_46430(digRuleLabel()) {
                UnoStats.setHouseRuleClassicDraw(!UnoStats.getData().houseRuleClassicDraw)
                digRuleButton.method_25355(digRuleLabel())
            }.method_46434(8, field_22790 - 76, 112, 20).method_46431()
        )
        targetRuleButton = method_37063(
            class_4185.method_46430(targetRuleLabel()) {
                UnoStats.setHouseRuleUntargetedDraws(!UnoStats.getData().houseRuleUntargetedDraws)
                targetRuleButton.method_25355(targetRuleLabel())
            }.method_46434(8, field_22790 - 52, 112, 20).method_46431()
        )
        // Applies visibility for the current mode right after creation. Every button would
        // otherwise start visible.
        refreshButtons()
    }

    private fun criesLabel(): class_2561 =
        class_2561.method_43470(if (UnoStats.getData().criesEnabled) "Cries: ON" else "Cries: OFF")

    private fun digRuleLabel(): class_2561 =
        class_2561.method_43470(if (UnoStats.getData().houseRuleClassicDraw) "Draw: One Card" else "Draw: To Match")

    private fun targetRuleLabel(): class_2561 =
        class_2561.method_43470(if (UnoStats.getData().houseRuleUntargetedDraws) "+2/+4: Next Seat" else "+2/+4: Pick Victim")

    /**
     * True after a win or a server-ended match. Both paths lock input, hide the pause Resume
     * button and move the overlay buttons lower.
     */
    private val roundOver get() = winnerSeat >= 0 || matchEndBanner != null

    /**
     * Sets both the shown and the clickable flag of each button together, so a hidden button
     * cannot take clicks. It then stacks the visible overlay buttons 24 px apart.
     */
    private fun refreshButtons() {
        if (!::playButton.isInitialized) return
        val setup = mode == Mode.SETUP
        // Play is offered only once at least one trainer is picked; Enter in setup checks the same
        // condition.
        playButton.field_22764 = setup && chosen.isNotEmpty()
        playButton.field_22763 = playButton.field_22764
        if (::criesButton.isInitialized) {
            criesButton.field_22764 = setup
            criesButton.field_22763 = setup
        }
        if (::digRuleButton.isInitialized) {
            // The house-rule toggles only show when the screen is tall enough.
            val fits = setup && field_22790 >= 260
            digRuleButton.field_22764 = fits
            digRuleButton.field_22763 = fits
            targetRuleButton.field_22764 = fits
            targetRuleButton.field_22763 = fits
        }
        val overlay = mode == Mode.PLAYING && (paused || roundOver)
        resumeButton.field_22764 = mode == Mode.PLAYING && paused && !roundOver
        resumeButton.field_22763 = resumeButton.field_22764
        // Rematch and trainer setup are single-player only.
        rematchButton.field_22764 = overlay && !multiplayer
        rematchButton.field_22763 = rematchButton.field_22764
        trainersButton.field_22764 = overlay && !multiplayer
        trainersButton.field_22763 = trainersButton.field_22764
        quitButton.field_22764 = overlay
        quitButton.field_22763 = overlay
        // Stacking start. Paused at height 480 it starts at 216, so Resume, Rematch, Trainers and
        // Quit land at 216, 240, 264 and 288. After the round it starts at 248, below the banner
        // drawn near height / 2 - 46.
        var y = if (roundOver) field_22790 / 2 + 8 else field_22790 / 2 - 24
        for (button in arrayOf(resumeButton, rematchButton, trainersButton, quitButton)) {
            if (button.field_22764) {
                button.method_48229((field_22789 - 96) / 2, y)
                y += 24
            }
        }
    }

    companion object {
        private const val LABEL = 0x9AA4B0
        private const val VALUE = 0xFFFFFF
        private const val GOLD = 0xFFD64A
        private const val RED = 0xE5533C
        private val DIM_BG = 0xB0060809.toInt()
        private val FELT_TOP = 0xFF14382A.toInt()
        private val FELT_BOTTOM = 0xFF0C2419.toInt()
        private val RIM = 0xFF4A3423.toInt()
        private val PANEL_BG = 0xF5101418.toInt()
        private const val HOLD_CONFIRM_MS = 350L
        private const val IDLE_HINT_MS = 8000L
    }
    /**
     * Ignored outside PLAYING and after the round, so Escape cannot pause a finished round or the
     * setup view.
     */
    private fun setPaused(value: Boolean) {
        if (mode != Mode.PLAYING || roundOver) return
        paused = value
        // Drop held input while a multiplayer match is paused.
        if (value && multiplayer) { holdingDeck = false; hoveredCardId = -1 }
        refreshButtons()
    }

    /** Back to seat picking. */
    private fun toSetup() {
        // Drops the match objects and every pending modal but keeps `chosen`, so the previous
        // opponents stay ticked.
        mode = Mode.SETUP
        game = null; table = null; paused = false; winnerSeat = -1; matchEndBanner = null
        targetPickerForCardId = -1; wheelForCardId = -1; stagedColor = null
        drawnPromptCardId = -1; holdingDeck = false; anim.clear(); fx.reset()
        refreshButtons()
    }

    /**
     * The local player is seat 0 and the picked trainers fill seats 1 to n in pick order. Returns
     * without action when nothing is picked.
     */
    private fun startMatch() {
        if (chosen.isEmpty()) return
        UnoStats.load()
        val totalSeats = chosen.size + 1
        // A stashed dev seed replays a specific deal; it is consumed so the next match deals fresh.
        val devSeed = DevConfig.seedOverride?.also { DevConfig.seedOverride = null }

        // Both UnoRules arguments are the negation of the stored house-rule toggles.
        val rules = UnoRules(
            !UnoStats.getData().houseRuleClassicDraw,
            !UnoStats.getData().houseRuleUntargetedDraws)
        // Without a dev seed, UnoGame picks its own seed. Either way newGame.seed is what the
        // themes, AI generators and shiny roll below derive from.
        val newGame = devSeed?.let { UnoGame(totalSeats, it, rules) } ?: UnoGame(totalSeats, rules = rules)
        game = newGame
        // Cosmetic theming derived from the match seed.
        UnoSpecies.applyThemes(newGame.seed)

        // Binds seat 0 as the local seat. This must come before seatsFor, which reads localSeat
        // through `table`.
        table = LocalTable(newGame, 0)
        seats = UnoLayout.seatsFor(totalSeats, localSeat)
        // Resolved once per match.
        identityBySeat = mapOf(
            0 to SeatIdentity(0,
                field_22787?.method_1548()?.method_1676() ?: "You",
                skin = { field_22787?.field_1724?.method_52814()?.comp_1626() }, trainer = null)) +
            chosen.withIndex().associate { (i, t) ->
                (i + 1) to SeatIdentity(i + 1, t.displayName, skin = { skinFor(t) }, trainer = t)
            }
        // The !! relies on every non-local seat having come from `chosen`. Each AI gets a Random
        // seeded with the game seed xor seat * 7919, so the same seed replays the same AI choices.
        ais = (0 until totalSeats).map { seat ->
            if (seat == localSeat) null
            else {
                val trainer = identityBySeat.getValue(seat).trainer!!
                AiController(seat, trainer.makeAi(),
                    Random(newGame.seed xor (seat * 7919L)))
            }
        }
        // Bumping the generation makes any drawn-card prompt still queued from the old match
        // ignore itself.
        matchGeneration++
        anim.clear(); fx.reset()
        discardStack.clear(); syntheticFaces.clear()
        inboundFlights.fill(0)
        // Old delayed actions would otherwise fire into the new match once their animNow is
        // reached.
        pendingSounds.clear()
        // Shiny cards: 1 in 256 per card, derived from the seed.
        shinyCards.clear()
        // Each of the 108 ids is shiny with chance 1/256, so a match averages about 0.42 shiny
        // cards. The fixed xor keeps this stream apart from the game's own use of the seed.
        val shinyRng = Random(newGame.seed xor 0x5A1ADL)
        for (id in 0 until 108) if (shinyRng.nextInt(256) == 0) shinyCards.add(id)
        winnerSeat = -1; matchEndBanner = null; drawnPromptCardId = -1; wheelForCardId = -1
        targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
        dragCardId = -1; dragging = false; keyboardCursor = -1
        hoveredCardId = -1; ringAngle = 0f; ringSpinVel = 0f
        cueBaseMs = 0L; deckSquashAt = -10_000L; discardSquashAt = -10_000L
        lastDigLandsAtMs = 0L
        paused = false
        // Starts the idle timer at match start, so the hint pulse waits the full 8000 ms on the
        // first turn.
        mode = Mode.PLAYING; lastInteractionMs = animNow
        refreshButtons()
        // The match's opening events (round start, deals, first flip) are turned into animations
        // at once, so the deal starts on the next frame.
        handleEvents(table!!.drainEvents())  // prime the HUD with the opening events
    }

    /** Multiplayer entry: seat identities resolve once here from the roster. Until the
     *  table is synced, the felt snap waits for onResynced. */
    private fun startRemoteMatch(remote: RemoteTable) {
        // Called only from the constructor. It never calls refreshButtons, because the buttons are
        // created later by method_25426.
        UnoStats.load()
        game = null
        // Theme from the server's cosmetic seed.
        table = remote; UnoSpecies.applyThemes(UnoMatchClient.cosmeticSeed)
        seats = UnoLayout.seatsFor(remote.seatCount, remote.localSeat)
        // Shiny cards from the cosmetic seed, so every member sees the same ones.
        val shinyRng2 = Random(UnoMatchClient.cosmeticSeed xor 0x5A1ADL)
        shinyCards.clear()
        for (id in 0 until 108) if (shinyRng2.nextInt(256) == 0) shinyCards.add(id)
        // Every seat from 0 to seatCount - 1 gets an identity. A seat missing from the roster
        // becomes a "?" placeholder with no skin.
        identityBySeat = (0 until remote.seatCount).associateWith { s ->
            identityFromRoster(s, UnoMatchClient.roster.getOrNull(s))
        }
        // Empty, so the single-player AI driver never acts on a remote table.
        ais = emptyList()
        anim.clear(); fx.reset()
        discardStack.clear(); syntheticFaces.clear()
        inboundFlights.fill(0)
        pendingSounds.clear()
        winnerSeat = -1; matchEndBanner = null; drawnPromptCardId = -1; wheelForCardId = -1
        targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
        dragCardId = -1; dragging = false; keyboardCursor = -1
        hoveredCardId = -1; ringAngle = 0f; ringSpinVel = 0f
        cueBaseMs = 0L; deckSquashAt = -10_000L; discardSquashAt = -10_000L
        lastDigLandsAtMs = 0L
        paused = false
        mode = Mode.PLAYING; matchGeneration++; lastInteractionMs = animNow
        // If the table is not synced yet, the felt stays empty until onResynced calls
        // snapFromView.
        if (remote.synced) snapFromView(remote.view())
    }

    /**
     * Shows the bot's name skin and trainer only when the bot id resolves and the seat either has
     * no player or is AI-controlled. Otherwise it shows the player's skin with no trainer, so
     * taunts stay off for human seats.
     */
    private fun identityFromRoster(seat: Int, entry: UnoRosterEntry?): SeatIdentity {
        if (entry == null) return SeatIdentity(seat, "?", skin = { null }, trainer = null)
        val trainer = entry.botId?.let(UnoTrainers::byId)
        // An AI-controlled seat keeps its player UUID but renders as the bot.
        return if (trainer != null && (entry.playerUuid == null || entry.aiControlled))
            SeatIdentity(seat, entry.displayName, skin = { skinFor(trainer) }, trainer = trainer)
        else
            SeatIdentity(seat, entry.displayName, skin = { playerSkin(entry.playerUuid) }, trainer = null)
    }

    /** Skin texture for a player: the local player's own, else the player-list entry's,
     *  else the default skin for the UUID. */
    private fun playerSkin(uuid: UUID?): net.minecraft.class_2960? {
        // Returns null for a missing UUID. Callers then skip drawing a face.
        if (uuid == null) return null
        val self = field_22787?.field_1724?.method_5667()
        if (uuid == self) return field_22787?.field_1724?.method_52814()?.comp_1626()
        field_22787?.method_1562()?.method_2871(uuid)?.method_52810()?.comp_1626()?.let { return it }
        return class_1068.method_4648(uuid).comp_1626()
    }

    /** Places the felt to match the synced view: the discard top card and the local hand
     *  fanned out, plus a pending drawn-card prompt. */
    private fun snapFromView(view: UnoView) {
        // The visible pile drops to just the synced top card, since earlier discards are not
        // known.
        discardStack.clear(); discardStack.add(view.topCard.id)
        handOrder = sortedHand(view)
        // first() requires a local seat in the layout and throws if none is marked local.
        val me = seats.first { it.local }
        val placed = UnoLayout.fanSlots(handOrder.size, me)
        // Puts each card straight at its fan slot and snaps it there, so nothing tweens in from an
        // old position after a resync.
        handOrder.forEachIndexed { i, id ->
            anim.visual(id).apply {
                tx = placed[i].x; ty = placed[i].y; trot = placed[i].rotDeg
                tscale = 1f; tflipT = 1f; snap()
            }
        }
        // Restores a pending play-or-keep prompt when the sync arrives in the middle of that
        // decision.
        if (view.phase == UnoGame.Phase.AWAIT_DRAWN_DECISION) drawnPromptCardId = view.drawnCard?.id ?: -1
    }

    /** Clears flights and pending prompts, then re-places the felt from the resynced view. */
    internal fun onResynced() {
        // A no-op for single-player screens, which have no remote table.
        val remote = this.remote ?: return
        // Clearing anim drops every tween, onLand callbacks included. That is why syntheticFaces
        // and inboundFlights are reset by hand here: their cleanup would have run in those
        // callbacks.
        anim.clear()
        syntheticFaces.clear()
        inboundFlights.fill(0)
        drawnPromptCardId = -1; wheelForCardId = -1
        targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
        snapFromView(remote.view())
        refreshButtons()
    }

    /**
     * Rebuilds only that seat's identity from the current roster entry, so a bot takeover or a
     * returning player changes the face and name shown. The popup sits above the hand for the
     * local seat and above the avatar for others.
     */
    internal fun onSeatController(seat: Int, aiControlled: Boolean, botId: String?) {
        if (!multiplayer) return
        identityBySeat = identityBySeat + (seat to identityFromRoster(seat,
            UnoMatchClient.roster.getOrNull(seat)))
        val s = seats.firstOrNull { it.index == seat } ?: return
        val name = identityBySeat[seat]?.displayName ?: "?"
        fx.popup(if (aiControlled) "$name \u029f\u1d07\ua730\u1d1b \u00b7 \u1d00\u026a \u1d1b\u1d00\u1d0b\u1d07\u0455 \u1d0f\u1d20\u1d07\u0280" else "$name \u026a\u0455 \u0299\u1d00\u1d04\u1d0b",
            if (s.local) s.anchorX else s.avatarX,
            if (s.local) 144f else s.avatarY - 20f,
            0x9AA4B0)
    }

    /** A match that ends without a win shows its reason as the end banner. */
    internal fun onMatchEnded(reason: UnoMatchEndReason, winnerSeatFromServer: Int) {
        // WON is ignored here because the RoundWon event already sets winnerSeat and plays the win
        // effects. Only non-win reasons get a banner.
        if (reason == UnoMatchEndReason.WON) return
        matchEndBanner = when (reason) {
            UnoMatchEndReason.PLAYER_LEFT -> "\u1d0f\u1d18\u1d18\u1d0f\u0274\u1d07\u0274\u1d1b\u0455 \u029f\u1d07\ua730\u1d1b"
            else -> "\u1d0d\u1d00\u1d1b\u1d04\u029c \u1d00\u0299\u1d0f\u0280\u1d1b\u1d07\u1d05"
        }
        // Reuses winAtMs so the banner pops in, and clears all modal state so nothing stays
        // interactive under the overlay.
        winAtMs = animNow; drawnPromptCardId = -1; wheelForCardId = -1
        targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
        refreshButtons()
    }

    override fun method_25419() {
        // On close, a remote match sends a leave packet only while the match is live and the
        // channel is registered. Then stats are flushed and the parent screen, which may be null,
        // is shown.
        val r = remote
        if (r != null) {
            if (r.live && net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .canSend(UnoLeavePacket.ID)) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .send(UnoLeavePacket(r.matchId))
            }
            // Only clear the client's table handle if it still belongs to this screen.
            if (UnoMatchClient.table === r) UnoMatchClient.clear()
        }
        UnoStats.flush()   // persist stats when the screen closes
        field_22787?.method_1507(parent)
    }
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Closes itself when there is no player, so the screen cannot outlive the world.
        if (field_22787?.field_1724 == null) { method_25419(); return }
        val realNow = class_156.method_658()
        if (lastRealMs < 0L) lastRealMs = realNow
        // Clamps the frame delta to 0..100 ms. A two-second hitch advances animNow by only 100 ms,
        // so tweens, queued notes and timers resume smoothly instead of skipping.
        val dt = (realNow - lastRealMs).coerceIn(0L, 100L)
        lastRealMs = realNow

        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, DIM_BG)

        if (mode == Mode.SETUP) {
            renderSetup(guiGraphics, mouseX, mouseY)
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            return
        }

        // Setup needs no table. From here on a match must be bound.
        val table = table ?: return

        // Auto-pause single-player when the window loses focus. In multiplayer the
        // game keeps animating even while paused.
        if (!paused && !roundOver && field_22787?.method_1569() == false && !DevConfig.enabled && !multiplayer) {
            // Single-player only, and never while DevConfig is on. A multiplayer game cannot be
            // frozen locally, so it keeps running.
            setPaused(true)
        }
        // Multiplayer keeps the clock running even with its menu open, because remote events keep
        // arriving and must still be animated and drained.
        val animating = !paused || multiplayer
        if (animating) {
            animNow += dt
            fx.update(dt.toFloat())

            // holding the deck for 350ms accepts the stacked penalty
            if (!paused && holdingDeck && animNow - holdStartedAt >= 350) {
                // The `!paused` guard stops an open multiplayer menu from accepting the penalty.
                // The view is read again because the phase can change during the 350 ms hold.
                holdingDeck = false
                val v = table.view()
                if (wheelForCardId < 0 && targetPickerForCardId < 0 && v.isMyTurn &&
                    v.phase == UnoGame.Phase.AWAIT_STACK_RESPONSE) {
                    submitLocal(UnoAction.AcceptPenalty)
                }
            }

            // AI driver (held while an animation blocks input)
            if (!roundOver && !anim.inputBlocked) {
                // Only the AI of the seat whose turn it is gets asked, and only while no animation
                // blocks input. The controller is given animNow and decides by itself when it is
                // ready. A rejected action falls back to the first legal action, so the game
                // cannot stall on an AI seat.
                game?.let { g ->
                    val seat = g.currentSeat
                    val ai = ais.getOrNull(seat)
                    if (ai != null) {
                        val action = ai.update(g.view(seat), animNow)
                        if (action != null && !g.submit(seat, action)) {
                            // if the AI's choice is rejected, play the first legal action instead
                            g.view(seat).legalActions().firstOrNull()?.let { g.submit(seat, it) }
                        }
                    }
                }
            }

            // drain engine events; in multiplayer they wait while input is blocked
            if (!multiplayer || !anim.inputBlocked) {
                // Events left undrained stay on the table and are handled on a later frame, once
                // the blocking animation ends.
                handleEvents(table.drainEvents())
            }
            // Runs after handleEvents, so tweens created by this frame's events start moving in
            // the same frame.
            anim.update(animNow)

            if (pendingSounds.isNotEmpty()) {
                // Due actions are collected first and run after the loop. An action that queues
                // another entry would otherwise change the deque while it is being iterated.
                val due = ArrayList<() -> Unit>()
                val iterator = pendingSounds.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.first <= animNow) {
                        due.add(entry.second)
                        iterator.remove()
                    }
                }
                due.forEach { it() }
            }
        }

        // Called every frame, even while paused, so stat saving is not tied to the animation
        // clock.
        UnoStats.tickSave()
        val view = table.view()

        // ring spin: steady turn in the play direction plus a decaying extra velocity
        if (animating) {
            // Exponential decay with a 270 ms time constant: after 270 ms the extra spin keeps
            // about 37% of its speed. A 900 deg/s reversal kick falls under 1 deg/s in roughly 1.8
            // s, leaving the steady 18 deg/s.
            ringSpinVel *= exp(-dt / 270f)
            ringAngle += (18f * view.direction + ringSpinVel) * (dt / 1000f)
        }

        // fx returns offsets in table units. Multiplying by tableScale gives GUI pixels, which the
        // table translation and mouse conversion both add.
        shakeX = fx.shakeOffsetX(animNow) * tableScale
        shakeY = fx.shakeOffsetY(animNow) * tableScale
        handOrder = sortedHand(view)
        // While paused in multiplayer the fan still follows layout changes, but with hover
        // suppressed.
        if (!paused) updateHandTargets(mouseX, mouseY)
        else if (multiplayer) updateHandTargets(mouseX, mouseY, suppressHover = true)

        // Must run before any drawing, because requestCardModel checks this frame's budget.
        buildModelBudget()
        val pose = guiGraphics.method_51448()
        // First table-space pass: felt, centre and opponents share one transform and are flushed
        // before the pop, so batched shapes use it.
        pose.method_22903()
        pose.method_46416((tableOx + shakeX), (tableOy + shakeY), 0f)
        pose.method_22905(tableScale, tableScale, 1f)

        renderFelt(guiGraphics)
        renderCenter(guiGraphics, view)
        renderOpponents(guiGraphics, view)
        UnoCardRenderer.flushBatch(guiGraphics);pose.method_22909()

        // queued card models, then the local hand and the cards in flight
        modelQueue.renderAll(guiGraphics, partialTick, 0, field_22793)
        // The hand and flights push their own table transform per card, so each card's models can
        // be flushed in GUI space between cards.
        renderLocalHand(guiGraphics, view, partialTick)
        renderFlights(guiGraphics, partialTick)
        // table-space effects, popups, bubbles and pickers on top
        pose.method_22903()
        // A second table-space pass draws effects, popups, speech bubbles and the modal pickers
        // above every card.
        pose.method_46416((tableOx + shakeX), (tableOy + shakeY), 0f)
        pose.method_22905(tableScale, tableScale, 1f)
        fx.drawWorld(guiGraphics);UnoCardRenderer.flushBatch(guiGraphics);renderPopups(guiGraphics)
        renderBubbles(guiGraphics)

        if (wheelForCardId >= 0) renderWheel(guiGraphics, mouseX, mouseY, view)
        if (targetPickerForCardId >= 0) renderTargetPicker(guiGraphics, mouseX, mouseY, view)
        pose.method_22909()

        // Full-screen colour flash from fx, drawn outside the table transform so it covers the
        // whole window.
        if (fx.flashAlpha > 0f) {
            guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790,
                withAlpha(fx.flashColor, fx.flashAlpha))
        }
        renderHud(guiGraphics, view)

        // Overlays come after the HUD. super draws the widgets last, so the overlay buttons sit on
        // top of the dimming.
        if (paused && !roundOver) renderPauseOverlay(guiGraphics)
        if (roundOver) renderRoundEnd(guiGraphics, partialTick)

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    // ===== Table =====

    private fun renderFelt(guiGraphics: class_332) {
        // rim, then the gradient felt
        UnoCardRenderer.fillRoundedRect(guiGraphics, -4f, -4f, 344f, 204f, 8f, RIM)
        // The felt is 340 by 200 inside a rim that reaches 4 units further on each side. Four
        // 7-unit strips along the edges darken it, and a faint convex polygon adds a highlight
        // near the top-left corner.
        UnoCardRenderer.fillGradientQuad(guiGraphics, 0f, 0f, 340f, 200f, FELT_TOP, FELT_BOTTOM)
        val vignette = withAlpha(0x000000, 0.22f)
        guiGraphics.method_25294(0, 0, 340, 7, vignette)
        guiGraphics.method_25294(0, 193, 340, 200, vignette)
        guiGraphics.method_25294(0, 7, 7, 193, vignette)
        guiGraphics.method_25294(333, 7, 340, 193, vignette)
        PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(20f, 0f, 130f, 0f, 60f, 200f, 0f, 200f, 0f, 60f), withAlpha(0xFFFFFF, 0.03f))
    }

    private fun renderCenter(guiGraphics: class_332, view: UnoView) {
        renderDirectionRing(guiGraphics, view)

        // Draw pile
        val tremble = when {
            // Tremble grows with the pending stack at 0.25 per card, capped at 2: a +4 stack gives
            // 1.0, and +8 or more gives 2. Otherwise a fresh deal adds 0.7 until dealTremorUntil.
            view.pendingDraw > 0 -> minOf(view.pendingDraw * 0.25f, 2f)
            animNow < dealTremorUntil -> 0.7f
            else -> 0f
        }
        // deck squash: the pile settles back over ~220ms
        val squashT = ((animNow - deckSquashAt) / 220f).coerceIn(0f, 1f)
        // squashT goes from 0 to 1 over 220 ms after deckSquashAt. The easing is clamped to
        // 0..1.2, so the vertical scale stays within 1 - 0.16 = 0.84 and 1 + 0.032 = 1.032 and
        // settles at 1.
        val squash = 1f - 0.16f * (1f - UnoAnim.CandyEase.easeOutBack(squashT).coerceIn(0f, 1.2f))
        val pose = guiGraphics.method_51448()
        // Three backs offset 1.1 units per layer, drawn back to front so layer 0 at (140, 100)
        // lands on top. Layer i shows only while the pile has more than i cards, except layer 0,
        // which always shows so the deck stays clickable.
        for (i in 2 downTo 0) {
            pose.method_22903()
            val jx = if (tremble > 0f) (Math.sin((animNow / 23.0) + i) * tremble).toFloat() else 0f
            val jy = if (tremble > 0f) (Math.cos((animNow / 31.0) + i) * tremble).toFloat() else 0f
            pose.method_46416(140f + i * 1.1f + jx, 100f - i * 1.1f + jy, 0f)
            pose.method_22905(1f, squash, 1f)
            if (view.drawPileCount > i || i == 0) {
                UnoCardRenderer.drawCardBack(guiGraphics)
            }
            pose.method_22909()
        }
        drawScaledCentered(guiGraphics, field_22793, 140f, 121f,
            class_2561.method_43470("${view.drawPileCount}"), 0x9AA4B0, 0.6f)

        // Discard stack — per-card stable jitter + rotation, settle squash on the top card
        discardStack.forEachIndexed { index, cardId ->
            val isTop = index == discardStack.lastIndex
            // Cards still flying toward the pile are drawn by renderFlights, not here.
            if (anim.isInFlight(cardId)) return@forEachIndexed
            // scatterFor depends only on the card id, so each card keeps the same offset and tilt
            // on every frame and after resyncs.
            val (dx, dy, drot) = scatterFor(cardId)
            pose.method_22903()
            pose.method_46416(186f + dx, 100f + dy, 0f)
            pose.method_22907(class_7833.field_40718.rotationDegrees(drot))
            if (isTop) {
                // The top card starts 12% larger when it lands and eases back to 1 over 180 ms
                // from discardSquashAt.
                val st = ((animNow - discardSquashAt) / 180f).coerceIn(0f, 1f)
                val s = 1f + 0.12f * (1f - UnoAnim.CandyEase.easeOutQuad(st))
                pose.method_22905(s, s, 1f)
            }
            val card = UnoCard.fromId(cardId)
            // Only the top card asks for a model, at priority 0. Cards under it always draw flat.
            val usedModel = isTop && requestCardModel(
                cardId, card, 186f + dx, 100f + dy, drot, 1f, 0)
            val shiny = shinyCards.contains(cardId)
            UnoCardRenderer.drawCardFace(guiGraphics, field_22793, card, usedModel, shiny)
            pose.method_22909()
            // holographic cards keep sparking on top of the pile
            if (isTop && shiny && juiceRandom.nextFloat() < 0.06f) {
                // About 6% of frames spawn a small spark within ±8 by ±11 units of a shiny top
                // card.
                fx.burstElectric(186f + dx + (juiceRandom.nextFloat() - 0.5f) * 16f,
                    100f + dy + (juiceRandom.nextFloat() - 0.5f) * 22f, 2)
            }
        }
        // chosen wild color badge
        if (discardStack.isNotEmpty() && view.activeColor != null) {
            // Shows view.activeColor, set for example after a wild colour pick, as an emblem
            // beside the pile, but only once the pile has a card.
            UnoCardRenderer.drawTypeEmblem(guiGraphics, view.activeColor!!, 206f, 84f, 3.2f)
        }

        // stack banner
        if (view.pendingDraw > 0 && animNow >= cueBaseMs) {
            // The stack banner waits for cueBaseMs so it does not show during the deal. Its size
            // grows 8% per pending card, capped at 12: +4 gives 1.32 and +12 gives 1.96, times a
            // pop factor that eases from 0.7 toward 1 over 260 ms after bannerPoppedAt.
            val bt = ((animNow - bannerPoppedAt) / 260f).coerceIn(0f, 1f)
            val bs = (1f + 0.08f * view.pendingDraw.coerceAtMost(12)) *
                    (0.7f + 0.3f * UnoAnim.CandyEase.easeOutBack(bt))
            drawScaledCentered(guiGraphics, field_22793, 140f, 74f,
                class_2561.method_43470("+${view.pendingDraw}"), 0xE5533C, bs)
        }
    }

    private fun renderDirectionRing(guiGraphics: class_332, view: UnoView) {
        // Two arcs of 14 segments at 10° each cover 140° and start 180° apart, leaving two 40°
        // gaps. The band runs from radius 33 to 35 around (163, 100), between deck and discard,
        // tinted with the active colour or white.
        val cx = 163f
        val cy = 100f
        val color = view.activeColor?.let { UnoSpecies.PALETTE.getValue(it) } ?: 0xFFFFFF
        val ringColor = withAlpha(color, 0.35f)
        val segs = 14
        for (arc in 0 until 2) {
            val start = ringAngle + arc * 180f
            // each arc is a strip of small 10° segments
            for (i in 0 until segs) {
                val a0 = Math.toRadians((start + i * 10f).toDouble())
                val a1 = Math.toRadians((start + (i + 1) * 10f).toDouble())
                val r = 33f
                val w = 2f
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(
                    cx + r * cos(a0).toFloat(), cy + r * sin(a0).toFloat(),
                    cx + (r + w) * cos(a0).toFloat(), cy + (r + w) * sin(a0).toFloat(),
                    cx + (r + w) * cos(a1).toFloat(), cy + (r + w) * sin(a1).toFloat(),
                    cx + r * cos(a1).toFloat(), cy + r * sin(a1).toFloat()), ringColor)
            }
            // arrow head at the arc end (flips with direction)
            val endA = Math.toRadians((start + segs * 10f).toDouble())
            // The arrowhead sits at the arc's end, on radius 34 in the middle of the band. Its tip
            // points along the tangent turned by direction times 90°, so a reversal flips which
            // way the arrows point.
            val hx = cx + 34f * cos(endA).toFloat()
            val hy = cy + 34f * sin(endA).toFloat()
            val tangent = endA + view.direction * Math.PI / 2
            val tx = cos(tangent).toFloat()
            val ty = sin(tangent).toFloat()
            PinballShapes.fillTriangle(guiGraphics, hx + tx * 4f, hy + ty * 4f,
                hx - ty * 2.4f, hy + tx * 2.4f, hx + ty * 2.4f, hy - tx * 2.4f,
                withAlpha(color, 0.55f))
        }
    }

    private fun renderOpponents(g: class_332, view: UnoView) {
        val pose = g.method_51448()
        for (s in seats) {
            if (s.local) continue
            val id = identityBySeat[s.index] ?: continue
            val isTurn = view.currentSeat == s.index && !roundOver
            // The visible count subtracts face-down cards still in flight. A seat listed at 7
            // cards with 3 inbound shows 4, rising as each lands, and never goes below 0.
            val n = (view.handCounts.getOrElse(s.index) { 0 } - inboundFlights[s.index])
                .coerceAtLeast(0)
            // fan of card backs, capped at 12
            val show = n.coerceAtMost(12)
            for (slot in UnoLayout.fanSlots(show, s)) {
                pose.method_22903()
                pose.method_46416(slot.x, slot.y, 0f)
                pose.method_22907(class_7833.field_40718.rotationDegrees(slot.rotDeg))
                // Scales the 26 by 36 card down to 12 by 17. The 0.46153846 factor used in deal,
                // draw and play flights is the same 12/26 width ratio.
                pose.method_22905(12f / 26f, 17f / 36f, 1f) // seen-size backs
                UnoCardRenderer.drawCardBack(g)
                pose.method_22909()
            }
            // avatar disc
            val cx = s.avatarX
            // The panel spans 26 by 33 units around the avatar point, leaving room under the face
            // for the name and count lines.
            val cy = s.avatarY
            UnoCardRenderer.fillRoundedRect(
                g, cx - 13f, cy - 12f, cx + 13f, cy + 21f, 3f, PANEL_BG,
            )
            if (isTurn) {
                // Ring alpha pulses between 0.4 and 0.7 with a period of 2π · 300 ms, about 1.9 s.
                val pulse = 0.4f + 0.3f *
                        (0.5f + 0.5f * sin(animNow / 300.0)).toFloat()
                UnoCardRenderer.drawRingGlyph(
                    g, cx, cy, 12.6f, 0.9f, withAlpha(0xFFD64A, pulse),
                )
            }
            id.skin()?.let { UnoCardRenderer.drawSkinFace(g, it, cx - 9f, cy - 9f, 18f) }
            // last word of the name + card count
            drawScaledCentered(
                g, field_22793, cx, cy + 10.5f, class_2561.method_43470(id.displayName.substringAfterLast(' ').ifEmpty { id.displayName }),
                0xFFFFFF, 0.55f,
            )
            // A seat down to one card shows its count in gold.
            val countColor = if (n == 1) 0xFFD64A else 0x9AA4B0
            drawScaledCentered(g, field_22793, cx, cy + 15.5f, class_2561.method_43470("$n ᴄᴀʀᴅѕ"), countColor, 0.5f)
            if (n > show) {
                drawScaledCentered(
                    g, field_22793, s.anchorX, s.avatarY - 16f,
                    class_2561.method_43470("×$n"), 0x9AA4B0, 0.7f,
                )
            }
            // AI thinking dots / turn state dim
            if (!isTurn) {
                // Seats not on turn are darkened by a translucent black panel over the same
                // rectangle.
                UnoCardRenderer.fillRoundedRect(
                    g, cx - 13f, cy - 12f, cx + 13f, cy + 21f, 3f,
                    withAlpha(0x000000, 0.25f),
                )
            }
            if (isTurn) {
                val ai = ais.getOrNull(s.index)
                // multiplayer always shows the dots on the current seat,
                // single-player only while that seat's AI is thinking
                if (multiplayer || ai?.thinking == true) {
                    // One to three dots, advancing every 300 ms and repeating.
                    val dots = (1 + (animNow / 300) % 3).toInt()
                    drawScaledCentered(
                        g, field_22793, cx, cy - 17f,
                        class_2561.method_43470(".".repeat(dots)), 0xFFFFFF, 1f,
                    )
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  Input
    // ════════════════════════════════════════════════════════════════════

    private fun updateHandTargets(mx: Int, my: Int, suppressHover: Boolean = false) {
        // Writes only target fields (tx, ty, trot, tscale, tflipT) for cards not in flight.
        // Current positions are left to UnoAnim. Returns at once when no seat is local.
        val local = seats.firstOrNull { it.local } ?: return
        val slots = UnoLayout.fanSlots(handOrder.size, local)
        // hover hit-test — suppressed while an overlay owns interaction
        // and while the round is over; otherwise falls back to the
        // keyboard cursor
        hoveredCardId = if (wheelForCardId >= 0 || targetPickerForCardId >= 0 ||
            roundOver || suppressHover) {
            -1
        } else {
            // A card under the mouse also moves the keyboard cursor to it. With the mouse over no
            // card, the card at the cursor stays highlighted, so keyboard and mouse share one
            // highlight.
            val over = hoverTest(mx, my)
            if (over >= 0) {
                keyboardCursor = handOrder.indexOf(over)
                over
            } else {
                handOrder.getOrElse(keyboardCursor) { -1 }
            }
        }
        val hoverIdx = handOrder.indexOf(hoveredCardId)
        for ((i, id) in handOrder.withIndex()) {
            val cv = anim.visual(id)
            // Cards with an active tween belong to it. Writing targets here would fight the
            // flight.
            if (cv.inFlight) continue
            val slot = slots[i]
            var tx = slot.x
            var ty = slot.y
            var ts = 1.0f
            // A dragged card follows the pointer upright at 1.15 scale and skips the hover and
            // prompt adjustments.
            if (dragging && id == dragCardId) {
                cv.tx = dragX
                cv.ty = dragY
                cv.trot = 0f
                cv.tscale = 1.15f
                continue
            }
            // The hovered card rises 9 units and grows to 1.12. Its two neighbours shift 4 units
            // outward to make room.
            if (hoverIdx >= 0) {
                if (i == hoverIdx) {
                    ty -= 9f
                    ts = 1.12f
                } else if (i == hoverIdx - 1 || i == hoverIdx + 1) {
                    tx += if (i < hoverIdx) -4f else 4f
                }
            }
            // Applied after hover, so a hovered prompt card ends 16 units up at scale 1.10, since
            // this scale replaces the hover's 1.12.
            if (id == drawnPromptCardId) {
                ty -= 7f
                ts = 1.10f
            }
            cv.tx = tx
            cv.ty = ty
            cv.trot = slot.rotDeg
            cv.tscale = ts
            cv.tflipT = 1f
        }
    }

    private fun renderLocalHand(g: class_332, view: UnoView, pt: Float) {
        // On the local turn, non-playable cards are dimmed and skip model requests. Off turn
        // nothing is dimmed.
        val playable = view.playableCards().map { it.id }.toHashSet()
        val myTurn = view.isMyTurn && !anim.inputBlocked
        val hintPulse = myTurn && animNow - lastInteractionMs > 8000L
        val pose = g.method_51448()
        // draw order: non-hovered first, hovered last
        val drawOrder = handOrder.filter { it != hoveredCardId } +
                listOfNotNull(hoveredCardId.takeIf { it in handOrder })
        // Non-hovered cards draw first in hand order and the hovered card last, so a raised card
        // overlaps its neighbours. hoverTest tests the same order in reverse.
        for (id in drawOrder) {
            if (anim.isInFlight(id)) continue // drawn in renderFlights
            val v = anim.visual(id)
            val card = UnoCard.fromId(id)
            pose.method_22903()
            // table calibration around everything the card carries
            pose.method_46416(tableOx + shakeX, tableOy + shakeY, 0f)
            pose.method_22905(tableScale, tableScale, 1f)
            pose.method_46416(v.x, v.y, 0f)
            // wobble decays to zero over 260ms
            val wob = if (v.wobbleMs > 0f) {
                // Rotation wobble of sin(ms / 18) · 6° scaled by the remaining share of 260 ms: at
                // wobbleMs 260 the swing is ±6°, at 130 it is ±3°.
                sin(v.wobbleMs / 18f) * 6f * (v.wobbleMs / 260f)
            } else 0f
            pose.method_22907(class_7833.field_40718.rotationDegrees(v.rot + wob))
            pose.method_22905(v.scale, v.scale, 1f)
            val playableCard = id in playable
            val dim = myTurn && !playableCard
            // The hovered card asks for a model at priority 0 and the others at 2. Dimmed cards
            // never ask.
            val modelReady = if (dim) false
                else requestCardModel(
                    id, card, v.x, v.y, v.rot, v.scale,
                    if (id == hoveredCardId) 0 else 2,
                )
            val shiny = id in shinyCards
            UnoCardRenderer.drawCardFace(g, field_22793, card, modelReady, shiny)
            if (shiny && juiceRandom.nextFloat() < 0.02f) {
                // occasional spark on shiny cards (~2% per card per frame)
                fx.burstElectric(v.x, v.y - 8f, count = 1)
            }
            // The dim and reject-tint overlays cover the card's own 26 by 36 rectangle, centred on
            // the origin.
            if (dim) {
                UnoCardRenderer.fillRoundedRect(
                    g, -13f, -18f, 13f, 18f, 3f, withAlpha(0x000000, 0.40f),
                )
            }
            if (v.wobbleMs > 0f) {
                // The reject tint fades with the wobble: 25% red at 260 ms left, down to nothing.
                UnoCardRenderer.fillRoundedRect(
                    g, -13f, -18f, 13f, 18f, 3f,
                    withAlpha(0xE5533C, 0.25f * (v.wobbleMs / 260f)),
                )
            }
            // The drawn-prompt card always pulses gold. During the idle hint the other playable
            // cards pulse in their own colour, and colourless cards pulse gold.
            if (playableCard && (hintPulse || id == drawnPromptCardId)) {
                val pulse = 0.25f + 0.20f * (0.5f + 0.5f * sin(animNow / 260.0)).toFloat()
                val ringColor = if (id == drawnPromptCardId) 0xFFD64A else card.color?.let {
                    UnoSpecies.PALETTE.getValue(it)
                } ?: 0xFFD64A
                UnoCardRenderer.drawRingGlyph(g, 0f, 0f, 20.5f, 1f, withAlpha(ringColor, pulse))
            }
            pose.method_22909()
            // flush this card's batch and model before the next card is drawn
            UnoCardRenderer.flushBatch(g)
            modelQueue.renderAll(g, pt, 1, field_22793)
        }
        // hand-level overlays: drawn-card prompt and deck-hold ring
        pose.method_22903()
        pose.method_46416(tableOx + shakeX, tableOy + shakeY, 0f)
        pose.method_22905(tableScale, tableScale, 1f)
        // The prompt line sits under the local seat's anchor. first() requires a local seat.
        if (drawnPromptCardId >= 0) {
            val local = seats.first { it.local }
            drawScaledCentered(
                g, field_22793, local.anchorX, 154f,
                class_2561.method_43470("ᴘʟᴀʏᴀʙʟᴇ! ᴄʟɪᴄᴋ ᴛʜᴇ ɢᴏʟᴅ ᴄᴀʀᴅ"), 0xFFD64A, 0.6f,
            )
        }
        if (holdingDeck) {
            // Hold progress t runs from 0 to 1 over 350 ms, raising the ring's alpha from 0.3 to
            // 0.8 until the render loop accepts the penalty.
            val t = ((animNow - holdStartedAt).toFloat() / 350L)
                .coerceIn(0f, 1f)
            UnoCardRenderer.drawRingGlyph(
                g, 140f, 100f, 20f, 1.6f, withAlpha(0xE5533C, 0.3f + 0.5f * t),
            )
            drawScaledCentered(
                g, field_22793, 140f, 70f,
                class_2561.method_43470("ʜᴏʟᴅ ᴛᴏ ᴇᴀᴛ +${view.pendingDraw}"), 0xE5533C, 0.65f,
            )
        }
        UnoCardRenderer.flushBatch(g)
        pose.method_22909()
    }

    private fun renderFlights(g: class_332, pt: Float) {
        val pose = g.method_51448()
        for (tw in anim.tweens) {
            // A tween that has not started is not drawn at all. renderLocalHand also skips
            // in-flight ids, so dealt cards stay invisible until their staggered start.
            if (animNow < tw.startMs) continue
            val v = anim.visual(tw.cardId)
            val face = faceFor(tw.cardId)
            pose.method_22903()
            pose.method_46416(tableOx + shakeX, tableOy + shakeY, 0f)
            pose.method_22905(tableScale, tableScale, 1f)
            pose.method_46416(v.x, v.y, 0f)
            pose.method_22907(class_7833.field_40718.rotationDegrees(v.rot))
            // flip = squash X through the cross-section
            val f = Math.abs(cos((1f - v.flipT) * PI)).toFloat().coerceAtLeast(0.06f)
            // The horizontal squash |cos((1 - flipT)π)| is 1 at flipT 0 and 1 and 0.06 at the
            // edge-on middle. The face replaces the back once flipT reaches 0.5.
            pose.method_22905(v.scale * f, v.scale, 1f)
            if (v.flipT < 0.5f || face == null) {
                UnoCardRenderer.drawCardBack(g)
            } else {
                // model rotation normalized to [-180, 180)
                val renderRot = ((v.rot % 360f) + 540f) % 360f - 180f
                // Wraps the angle into -180..180: 370 gives 10 and -190 gives 170. A model is
                // requested only once the card is nearly face-up, at flipT of 0.97 or more, at
                // priority 1.
                val modelReady = v.flipT >= 0.97f && requestCardModel(
                    tw.cardId, face, v.x, v.y, renderRot, v.scale, 1,
                )
                UnoCardRenderer.drawCardFace(g, field_22793, face, modelReady, face.id in shinyCards)
            }
            pose.method_22909()
            // flush this card's batch and model before the next card is drawn
            UnoCardRenderer.flushBatch(g)
            modelQueue.renderAll(g, pt, 1, field_22793)
        }
    }

    // ---------- Popups & bubbles ----------------------------------------

    private fun renderPopups(g: class_332) {
        // Each popup lives 800 ms in this maths. It pops in over the first 30% of that, rises 12
        // units, and fades as 1 - t², so at half life it is still 75% opaque. The measured width
        // times the scale centres it on p.x.
        for (p in fx.popups) {
            val t = (p.ageMs / 800f).coerceIn(0f, 1f)
            // Pop in (Back overshoot) then rise + fade out.
            val pop = UnoAnim.CandyEase.easeOutBack(t.coerceAtMost(0.3f) / 0.3f)
            val rise = UnoAnim.CandyEase.easeOutCubic(t) * 12f
            val alpha = (1.0f - t * t).coerceIn(0f, 1f)
            val s = (if (p.big) 1.1f else 0.7f) * (0.8f + 0.2f * pop)
            val plain = class_2561.method_43470(p.text)
            val w = field_22793.method_27525(plain).toFloat() * s
            drawScaled(
                g, field_22793, p.x - w / 2f, p.y - rise,
                plain, withAlpha(p.color, alpha), s
            )
        }
    }

    private fun renderBubbles(g: class_332) {
        for ((rel, b) in fx.bubbles) {
            // The bubble map's key is used directly as an index into the seats list.
            val seat = seats.getOrNull(rel) ?: continue
            val age = b.ageMs
            val pop = UnoAnim.CandyEase.easeOutBack((age / 220f).coerceIn(0f, 1f))
            // Bubbles pop in over 220 ms and fade over their last 250 ms of totalMs.
            val fade = (((b.totalMs - age) / 250f).coerceIn(0f, 1f))
            val s = 0.6f * pop
            val plain = class_2561.method_43470(b.text)
            val txtW = field_22793.method_27525(plain).toFloat() * s
            // Bubble x is clamped so the box stays within 20..320 units, and the tail tip is
            // clamped to within 6 units of the bubble centre. An avatar near the edge therefore
            // gets an angled tail.
            val bx = seat.avatarX.coerceIn(20f + txtW / 2f, 320f - txtW / 2f)
            val by = seat.avatarY - 27f
            // Bubble background.
            UnoCardRenderer.fillRoundedRect(
                g, bx - txtW / 2f - 3f, by - 3f,
                bx + txtW / 2f + 3f, by + 6.5f, 3f,
                withAlpha(0xF4 * 0x10000 + 0xF1 * 0x100 + 0xE8, 0.92f * fade)
            )
            // Tail pointing down at the owner's avatar.
            PinballShapes.fillTriangle(
                g,
                bx - 2f, by + 6.4f,
                bx + 2f, by + 6.4f,
                seat.avatarX.coerceIn(bx - 6f, bx + 6f), by + 10f,
                withAlpha(0xF4 * 0x10000 + 0xF1 * 0x100 + 0xE8, 0.92f * fade)
            )
            drawScaled(
                g, field_22793, bx - txtW / 2f, by,
                plain, withAlpha(0x10 * 0x10000 + 0x14 * 0x100 + 0x18, fade), s
            )
        }
    }

    // ---------- Wild-color radial wheel ---------------------------------

    private fun renderWheel(g: class_332, mouseX: Int, mouseY: Int, view: UnoView) {
        // The wheel is centred on the discard pile at (186, 100) with a ring from radius 9 to 26.
        // It opens with an overshooting scale over 160 ms from wheelOpenedAt.
        val cx = 186f
        val cy = 100f
        val inner = 9f
        val outer = 26f
        val open = ((animNow - wheelOpenedAt).coerceAtLeast(0L) / 160f).coerceIn(0f, 1f)
        val openScale = UnoAnim.CandyEase.easeOutBack(open)
        // Backdrop dim.
        g.method_25294(-8, -8, 348, 208, withAlpha(0x000000, 0.45f))
        // Petals (4 quadrants). Highlight whichever mouse is hovering.
        val hovered = wheelPetalAt(mouseX, mouseY)
        for ((idx, color) in wheelColors.withIndex()) {
            val highlight = idx == hovered
            val r0 = inner * openScale
            val r1 = (outer + if (highlight) 3f else 0f) * openScale
            // Petal idx spans 90 degrees starting at -135 + idx * 90.
            val angleDeg = -135f + idx * 90f
            // Petal idx covers -135 + idx · 90 through 90 more degrees, with y pointing down: 0 is
            // the top, 1 the right, 2 the bottom and 3 the left.
            val colorRgb = color.let { UnoSpecies.PALETTE.getValue(it) }
            val steps = 10
            for (s in 0 until steps) {
                // Each petal fills only 86° of its quadrant in 10 quad strips, inset 2° at each
                // side, which leaves 4° gaps between petals.
                val a0 = Math.toRadians((angleDeg + s * (86f / steps) + 2f).toDouble())
                val a1 = Math.toRadians((angleDeg + (s + 1) * (86f / steps) + 2f).toDouble())
                val ax0 = cx + r0 * cos(a0).toFloat(); val ay0 = cy + r0 * sin(a0).toFloat()
                val bx0 = cx + r1 * cos(a0).toFloat(); val by0 = cy + r1 * sin(a0).toFloat()
                val bx1 = cx + r1 * cos(a1).toFloat(); val by1 = cy + r1 * sin(a1).toFloat()
                val ax1 = cx + r0 * cos(a1).toFloat(); val ay1 = cy + r0 * sin(a1).toFloat()
                PinballShapes.fillConvexPoly(g, floatArrayOf(ax0, ay0, bx0, by0, bx1, by1, ax1, ay1),
                    withAlpha(colorRgb, if (highlight) 0.95f else 0.75f))
            }
            // Type emblem in the middle of the petal (radially centered).
            val mid = Math.toRadians((angleDeg + 45f).toDouble())
            val midR = (r0 + r1) / 2f
            val mx = cx + midR * cos(mid).toFloat(); val my = cy + midR * sin(mid).toFloat()
            UnoCardRenderer.drawTypeEmblem(g, color, mx, my, 3.4f * openScale)
            // Hand count for this color.
            val handCount = view.hand.count { it.color == color }
            val lbl = class_2561.method_43470("$handCount")
            drawScaledCentered(g, field_22793, mx, my + 6f, lbl, 0xFFFFFF, 0.55f)
        }
        // Hub
        val hubAnchor = class_2561.method_43470("ᴘɪᴄᴋ ᴀ ᴄᴏʟᴏʀ · 1-4")
        drawScaledCentered(g, field_22793, cx, cy + 34f, hubAnchor, 0xFFFFFF, 0.65f)
    }

    private fun wheelPetalAt(mouseX: Int, mouseY: Int): Int {
        // Inverse of the table transform, with shake included, so the hit zone follows the shaking
        // wheel.
        val vx = (mouseX - tableOx - shakeX) / tableScale
        val vy = (mouseY - tableOy - shakeY) / tableScale
        val cx = 186f; val cy = 100f
        val dx = vx - cx; val dy = vy - cy
        val d = hypot(dx.toDouble(), dy.toDouble()).toFloat()
        // Accepts distances from 8 to 31 units, a little wider than the drawn ring of 9 to 29.
        if (d < 8f || d > 31f) return -1
        // Determine quadrant from angle.
        var deg = Math.toDegrees(kotlin.math.atan2(dy.toDouble(), dx.toDouble())).toFloat()
        // Adding 135° lines quadrant boundaries up with the petals. Straight up is atan2 -90,
        // giving 45 and petal 0; right gives 135 and petal 1; left gives 315 and petal 3. Angles
        // below -135 wrap past 360 into 315..360 and also land on petal 3.
        deg += 135f       // rotate zero to align with our quadrant map
        if (deg < 0) deg += 360f
        return (deg / 90f).toInt().coerceIn(0, 3)
    }

    private fun openWheel(cardId: Int) {
        // Opening the wheel cancels a deck hold, so the hold timer cannot accept the penalty while
        // a colour is being picked.
        wheelForCardId = cardId
        wheelOpenedAt = animNow
        holdingDeck = false
        playSound(CobblemonSounds.GUI_CLICK, 1.2f)
    }

    private fun chooseWheel(color: UnoColor) {
        // The id is cleared before the early return, so a stale call still closes the wheel. The
        // click pitch rises 0.2 per wheel index, from 1.0 for red to 1.6 for yellow.
        val cardId = wheelForCardId
        wheelForCardId = -1
        if (cardId < 0) return
        playSound(class_3417.field_14725.comp_349(), 1.0f + wheelColors.indexOf(color) * 0.2f)
        // Targeted-draw rule: with the option on, +2/+4 must be assigned to an
        // opponent seat. With a single opponent it is submitted straight away.
        val isDraw = UnoCard.fromId(cardId).kind.isDrawKind
        // A wild draw card takes its colour here and then goes through the victim step. Other
        // wilds are submitted straight away with the colour.
        if (isDraw) stageTarget(cardId, color)
        else submitLocal(UnoAction.PlayCard(cardId, color))
    }

    private fun stageTarget(cardId: Int, color: UnoColor?) {
        // Three outcomes. Without targeted draws the card is played with no target. With a single
        // opponent, that seat is the target. Otherwise the picker opens and holds the card and
        // colour.
        val targeted = table?.view()?.rules?.targetedDraws == true
        if (!targeted) {
            submitLocal(UnoAction.PlayCard(cardId, color, null))
            return
        }
        val opponents = seats.filter { !it.local }
        if (opponents.size == 1) {
            submitLocal(UnoAction.PlayCard(cardId, color, opponents.single().index))
            return
        }
        targetPickerForCardId = cardId
        stagedColor = color
        targetPickerOpenedAt = animNow
        holdingDeck = false
        playSound(CobblemonSounds.GUI_CLICK, 1.0f)
    }

    private fun chooseTarget(seatIndex: Int) {
        // Reads and clears the staged card and colour first, so every click or key ends the picker
        // even when no card was staged.
        val cardId = targetPickerForCardId
        val color = stagedColor
        targetPickerForCardId = -1
        stagedColor = null
        if (cardId < 0) return
        playSound(class_3417.field_18310.comp_349(), 1.1f)
        submitLocal(UnoAction.PlayCard(cardId, color, seatIndex))
    }

    private fun renderTargetPicker(g: class_332, mouseX: Int, mouseY: Int, view: UnoView) {
        // Same open animation as the wheel. Each opponent avatar gets a pulsing ring 3 units wider
        // under the pointer, plus its hand count.
        val open = ((animNow - targetPickerOpenedAt).coerceAtLeast(0L) / 160f).coerceIn(0f, 1f)
        val openScale = UnoAnim.CandyEase.easeOutBack(open)
        g.method_25294(-8, -8, 348, 208, withAlpha(0x000000, 0.45f))
        val hovered = targetSeatAt(mouseX, mouseY)
        for (s in seats) {
            if (s.local) continue
            val identity = identityBySeat[s.index] ?: continue
            val pulse = 0.45f + 0.3f * (0.5f + 0.5f * sin(animNow / 220.0)).toFloat()
            val ring = 16f + if (hovered == s.index) 3f else 0f
            UnoCardRenderer.drawRingGlyph(
                g, s.avatarX, s.avatarY, ring * openScale, 1.4f,
                withAlpha(0xE5 * 0x10000 + 0x53 * 0x100 + 0x3C, pulse)
            )
            val skin = identity.skin()
            if (skin != null) UnoCardRenderer.drawSkinFace(g, skin, s.avatarX - 9f, s.avatarY - 9f, 18f)
            val count = view.handCounts.getOrElse(s.index) { 0 }
            val lbl = class_2561.method_43470("$count \u1d04\u1d00\u0280\u1d05\u0455")
            drawScaledCentered(g, field_22793, s.avatarX, s.avatarY + 12f, lbl, 0xFFFFFF, 0.6f)
        }
        // Header copy.
        val hdr = class_2561.method_43470("\u1d18\u026a\u1d04\u1d0b \u1d21\u029c\u1d0f \u1d05\u0280\u1d00\u1d21\u0455!")
        drawScaledCentered(g, field_22793, 170f, 128f, hdr, 0xE5 * 0x10000 + 0x53 * 0x100 + 0x3C, 0.9f)
    }

    private fun targetSeatAt(mouseX: Int, mouseY: Int): Int {
        // The hit box is a 32 by 32 square around each opponent avatar. The first seat in layout
        // order that contains the pointer wins.
        val (vx, vy) = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())
        for (s in seats) {
            if (s.local) continue
            val dx = vx - s.avatarX; val dy = vy - s.avatarY
            if (kotlin.math.abs(dx) <= 16f && kotlin.math.abs(dy) <= 16f) return s.index
        }
        return -1
    }

    // ---------- HUD ------------------------------------------------------

    private fun renderHud(g: class_332, view: UnoView) {
        // Bottom hint strip.
        val hint = if (roundOver) {
            if (multiplayer) "\u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
            else "\u0280 \u0280\u1d07\u1d0d\u1d00\u1d1b\u1d04\u029c \u00b7 \u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
        } else if (view.phase == UnoGame.Phase.AWAIT_STACK_RESPONSE && view.currentSeat == localSeat) {
            "\u0455\u1d1b\u1d00\u1d04\u1d0b \u1d00 \u1d05\u0280\u1d00\u1d21 \u1d04\u1d00\u0280\u1d05 \u1d0f\u0280 \u029c\u1d0f\u029f\u1d05 \u1d1b\u029c\u1d07 \u1d05\u1d07\u1d04\u1d0b \u1d1b\u1d0f \u1d07\u1d00\u1d1b \u026a\u1d1b"
        } else if (view.phase == UnoGame.Phase.AWAIT_DRAWN_DECISION && view.currentSeat == localSeat) {
            "\u028f\u1d0f\u1d1c \u1d05\u0280\u1d07\u1d21 \u1d00 \u1d18\u029f\u1d00\u028f\u1d00\u0299\u029f\u1d07 \u1d04\u1d00\u0280\u1d05 \u2014 \u026a\u1d1b \u1d0d\u1d1c\u0455\u1d1b \u0299\u1d07 \u1d18\u029f\u1d00\u028f\u1d07\u1d05"
        } else if (multiplayer) {
            "\u1d04\u029f\u026a\u1d04\u1d0b \u1d04\u1d00\u0280\u1d05 \u1d1b\u1d0f \u1d18\u029f\u1d00\u028f \u00b7 \u1d05\u1d07\u1d04\u1d0b \u1d1b\u1d0f \u1d05\u0280\u1d00\u1d21 \u00b7 \u1d07\u0455\u1d04 \u1d0d\u1d07\u0274\u1d1c"
        } else {
            "\u1d04\u029f\u026a\u1d04\u1d0b \u1d04\u1d00\u0280\u1d05 \u1d1b\u1d0f \u1d18\u029f\u1d00\u028f \u00b7 \u1d05\u1d07\u1d04\u1d0b \u1d1b\u1d0f \u1d05\u0280\u1d00\u1d21 \u00b7 \u1d07\u0455\u1d04 \u1d18\u1d00\u1d1c\u0455\u1d07"
        }
        // The round-over text takes priority. The stack and drawn-card prompts show only on the
        // local seat's turn. The last two lines differ between multiplayer and single-player, and
        // each text is a fixed string, not a translation key.
        g.method_27534(field_22793, class_2561.method_43470(hint).method_54663(
            0x9AA4B0), field_22789 / 2, field_22790 - 12,
            0xFFFFFF)

        // Top-left stats — single-player records only.
        if (!multiplayer) {
            // Win, loss and streak come from UnoStats, which only single-player updates. The
            // streak is shown only above 1.
            val d = UnoStats.getData()
            val txt = class_2561.method_43470(
                "\u1d21 ${d.wins} \u00b7 \u029f ${d.losses}" +
                if (d.streak > 1) " \u00b7 \u0455\u1d1b\u0280\u1d07\u1d00\u1d0b ${d.streak}" else ""
            )
            drawScaled(g, field_22793, 6f, 6f, txt, 0x9AA4B0, 0.8f)
        }
    }

    private fun renderPauseOverlay(gg: class_332) {
        // The title text differs between the multiplayer menu and the single-player pause.
        gg.method_25294(0, 0, field_22789, field_22790, withAlpha(0, 0.55f))
        val title = if (multiplayer) "\u1d0d\u1d07\u0274\u1d1c" else "\u1d18\u1d00\u1d1c\u0455\u1d07\u1d05"
        drawScaledCenteredScreen(gg, field_22793, field_22789 / 2, field_22790 / 2 - 52, class_2561.method_43470(title), 2.0f)
    }

    private fun renderSetup(gg: class_332, mx: Int, my: Int) {
        // Cleared and refilled on each setup frame, so clicks always test against the layout last
        // drawn.
        setupRects.clear()
        val f = field_22793
        drawScaledCenteredScreen(gg, f, field_22789 / 2, 32, class_2561.method_43470("\u1d05\u1d07\u029f\u1d1b\u1d00 \u1d21\u026a\u029f\u1d05!"), 2.4f)
        gg.method_27534(
            f,
            class_2561.method_43470("\u1d18\u1d0f\u1d0b\u1d07\u1d0d\u1d0f\u0274 \u1d1c\u0274\u1d0f \u00b7 \u1d18\u026a\u1d04\u1d0b 1-3 \u1d0f\u1d18\u1d18\u1d0f\u0274\u1d07\u0274\u1d1b\u0455")
                .method_54663(0x9AA4B0),
            field_22789 / 2, 52, 0xFFFFFF
        )

        val cardW = 92
        val cardH = 104
        val gap = 12
        // Cards are 92 wide with 12-unit gaps, centred as a row. Four trainers, for example, need
        // 4 · 92 + 3 · 12 = 404 units.
        val totalW = UnoTrainers.ROSTER.size * cardW + gap * (UnoTrainers.ROSTER.size - 1)
        val startX = (field_22789 - totalW) / 2
        val y = 74
        var x = startX
        for (t in UnoTrainers.ROSTER) {
            val selected = t in chosen
            val hover = mx in x..(x + cardW) && my in y..(y + cardH)
            setupRects[t.id] = intArrayOf(x, y, x + cardW, y + cardH)
            gg.method_25294(x, y, x + cardW, y + cardH, PANEL_BG)
            if (selected || hover) {
                val accent = if (selected) 0xFFD64A else 0x9AA4B0
                gg.method_25294(x, y, x + cardW, y + 1, withAlpha(accent, 0.9f))
                gg.method_25294(x, y + cardH - 1, x + cardW, y + cardH, withAlpha(accent, 0.9f))
                gg.method_25294(x, y, x + 1, y + cardH, withAlpha(accent, 0.9f))
                gg.method_25294(x + cardW - 1, y, x + cardW, y + cardH, withAlpha(accent, 0.9f))
            }
            UnoCardRenderer.drawSkinFace(gg, skinFor(t), x + cardW / 2f - 16f, y + 12f, 32f)
            // Shrink long names so they fit inside the card.
            val nameText = class_2561.method_43470(t.displayName)
            // A name wider than the 84-unit inner width is shrunk to fit: a 120-px name gets scale
            // 0.7. Shorter names keep scale 1.
            val scale = minOf(1f, (cardW - 8f) / f.method_27525(nameText))
            drawScaledCentered(gg, f, x + cardW / 2f, y + 52f, nameText, 0xFFFFFF, scale)
            // Draws difficulty filled triangles followed by 3 - difficulty hollow ones, so it
            // assumes a difficulty from 0 to 3.
            val diff = "\u25b2".repeat(t.difficulty) + "\u25b3".repeat(3 - t.difficulty)
            gg.method_27534(f, class_2561.method_43470(diff).method_54663(0xFFD64A), x + cardW / 2, y + 66, 0xFFFFFF)
            val seat = chosen.indexOf(t)
            // Shows the seat number index + 2 for each picked trainer.
            if (seat >= 0) gg.method_27534(f, class_2561.method_43470("\u0455\u1d07\u1d00\u1d1b " + (seat + 2)).method_54663(0xFFD64A), x + cardW / 2, y + 84, 0xFFFFFF)
            x += cardW + gap
        }

        // Before any pick the label asks for a trainer. After that it states the table size as
        // picks + 1, counting the local player.
        val label = if (chosen.isEmpty())
            "\u1d18\u026a\u1d04\u1d0b \u1d00\u1d1b \u029f\u1d07\u1d00\u0455\u1d1b \u1d0f\u0274\u1d07 \u1d1b\u0280\u1d00\u026a\u0274\u1d07\u0280"
        else
            "${chosen.size + 1}-\u1d18\u029f\u1d00\u028f\u1d07\u0280 \u1d1b\u1d00\u0299\u029f\u1d07"
        gg.method_27534(f, class_2561.method_43470(label).method_54663(0x9AA4B0), field_22789 / 2, y + cardH + 12, 0xFFFFFF)
    }

    private fun renderRoundEnd(gg: class_332, pt: Float) {
        gg.method_25294(0, 0, field_22789, field_22790, withAlpha(0x000000, 0.45f))
        val f = field_22793
        // The banner grows in with an overshoot over 420 ms from winAtMs, at twice its pop value,
        // and the winner's face slides up 8 units as the pop completes.
        val t = ((animNow - winAtMs) / 420f).coerceIn(0f, 1f)
        val pop = UnoAnim.CandyEase.easeOutBack(t)
        val winner = identityBySeat[winnerSeat]
        val who = winner?.displayName ?: "?"
        // A server-ended match shows its reason. Otherwise the text depends on whether the local
        // seat won, and only a local win is gold.
        val banner = matchEndBanner
            ?: if (winnerSeat == localSeat) "$who \u1d21\u026a\u0274\u0455!" else "$who wins\u2026"
        val color = when {
            matchEndBanner != null -> 0x9AA4B0
            winnerSeat == localSeat -> 0xFFD64A
            else -> 0x9AA4B0
        }
        val pose = gg.method_51448()
        pose.method_22903()
        pose.method_46416(field_22789 / 2f, field_22790 / 2f - 46f, 0f)
        pose.method_22905(pop * 2f, pop * 2f, 1f)
        gg.method_27534(f, class_2561.method_43470(banner).method_54663(color), 0, -4, 0xFFFFFF)
        pose.method_22909()
        // Winner's face just below the banner.
        winner?.skin?.invoke()?.let {
            UnoCardRenderer.drawSkinFace(gg, it, field_22789 / 2f - 12f, field_22790 / 2f - 30f + (1f - pop) * 8f, 24f)
        }
        // The last few cards the table burned through — a little parade.
        val py = field_22790 - 70f
        // Up to the last six discard ids become a row of bobbing models 44 px apart: offsets (i -
        // 2.5) · 44 run from -110 to +110. Species with no resolvable model are skipped and leave
        // a gap.
        for ((i, id) in discardStack.takeLast(6).withIndex()) {
            val card = UnoCard.fromId(id)
            val sp = UnoSpecies.speciesFor(card)
            val shiny = id in shinyCards
            if (!modelQueue.resolvable(sp, shiny)) continue
            val cx = field_22789 / 2f + (i - 2.5f) * 44f
            val bob = (sin(animNow / 350.0 + i * 0.9) * 3).toFloat()
            val size = 15f
            modelQueue.request(
                UnoCardRenderer.ModelQueue.Req(
                    sp,
                    cx,
                    py + bob + size * DevConfig.modelAnchor,
                    size,
                    0f,
                    intArrayOf((cx - 22f).toInt(), (py - 44f).toInt(), (cx + 22f).toInt(), (py + 16f).toInt()),
                    0,
                    shiny = shiny,
                )
            )
        }
        modelQueue.renderAll(gg, pt, 6)
    }
    /** Runs [action] at [cueBaseMs]: scheduled if that is still ahead, right away otherwise. */
    private inline fun cue(crossinline action: () -> Unit) {
        // Deferred work goes through fx.schedule. `crossinline` is needed because the action is
        // used inside that scheduled lambda.
        val delay = cueBaseMs - animNow
        if (delay > 0L) fx.schedule(delay.toFloat()) { action() } else action()
    }

    private fun handleEvents(events: List<UnoEvent>) {
        val table = table ?: return
        for ((evIdx, event) in events.withIndex()) {
            // Stats record every event in single-player and nothing online.
            if (!multiplayer) UnoStats.recordEvent(event, localSeat)
            when (event) {
                is UnoEvent.RoundStarted -> {
                    // cueBaseMs marks the end of the deal. With 4 seats dealDurationMs is 350 +
                    // 1960 + 250 = 2560 ms, so cued effects wait 2910 ms.
                    startSeat = event.startSeat
                    dealTremorUntil = animNow + 400L
                    cueBaseMs = animNow + dealDurationMs(event.seatCount) + 350L
                    playSound(class_3417.field_24062, 0.8f)
                    // Dealer's ruffle: six crisp clicks rising in pitch (a cascade).
                    for (i in 0..5) queue(animNow + 40L + i * 30L) { playSound(class_3417.field_14962, 1.3f + i * 0.1f) }
                }
                is UnoEvent.HandDealt -> animateDeal(event)
                is UnoEvent.FirstFlipTuckedBack -> {
                    // The first flip went back into the deck.
                    queue(animNow + 300L) { playSound(class_3417.field_15204.comp_349(), 0.8f); fx.popup("", 140f, 76f, 0x9AA4B0) }
                }
                is UnoEvent.FirstCardFlipped -> {
                    // The first card's flight starts only once the deal is done (2560 ms for 4
                    // seats). It spawns face down on the deck with flipT 0 and lands on the pile
                    // through pushDiscard.
                    val settle = dealDurationMs(table.seatCount)
                    // The first card flies deck -> discard once the deal is done, spawning FACE DOWN where
                    // the deck sits.
                    val pv = anim.visual(event.card.id)
                    pv.tx = 140f; pv.ty = 100f
                    pv.snap(); pv.flipT = 0f
                    val (tox, toy, tor) = scatterFor(event.card.id)
                    anim.add(UnoAnim.CardTween(
                            event.card.id, 140f, 100f, 0f, 1f,
                            186f + tox, 100f + toy, tor, 1f,
                            animNow + settle, 300L, arcHeight = 8f,
                            onLand = { pushDiscard(event.card.id); playSound(class_3417.field_14962, 1.6f) },
                    ))
                }
                is UnoEvent.TurnBegan -> {
                    // Online, a new turn voids an open color wheel or target picker.
                    if (multiplayer && (wheelForCardId >= 0 || targetPickerForCardId >= 0)) {
                        // An online turn change can arrive while a modal is open. Closing it keeps
                        // a stale card from being submitted on someone else's turn.
                        wheelForCardId = -1; targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
                    }
                    // The your-turn effect is cued, so on the first turn it waits for the deal.
                    // The idle timer restarts right away.
                    if (event.seat == localSeat && !roundOver) {
                        cue {
                            playCapped("yourturn", 300L, class_3417.field_15204.comp_349(), 1.4f)
                            val me = seats.first { it.local }
                            fx.popup("", me.anchorX, 144f, 0xFFD64A)
                        }
                        lastInteractionMs = animNow
                    }
                }
                is UnoEvent.SeatSkipped -> {
                    // The seat is found by list index, and the effect is cued like the turn
                    // effects.
                    seats.getOrNull(event.seat)?.let { q -> cue { fx.popup("", q.avatarX, q.avatarY - 20f, 0xE5533C) } }
                }
                is UnoEvent.DirectionReversed -> cue {
                    // Adds a 900 deg/s spin impulse in the new direction, which then decays. The
                    // notes 7, 4, 0, 4, 7 semitones map to pitches of about 1.50, 1.26, 1.00, 1.26
                    // and 1.50, played 70 ms apart.
                    ringSpinVel += event.direction * 900f
                    queueNotes(animNow, intArrayOf(7, 4, 0, 4, 7)) { p -> playSound(class_3417.field_14624.comp_349(), p) }
                }
                is UnoEvent.TurnPassed -> {
                    // `continue` moves on to the next event when the seat is missing from the
                    // layout.
                    val q = seats.getOrNull(event.seat) ?: continue
                    if (event.noDraw) fx.popup("", q.avatarX, q.avatarY - 20f, 0x9AA4B0)
                }
                is UnoEvent.CardPlayed -> animatePlay(event)
                is UnoEvent.CardsDrawn -> {
                    // Looks one event ahead. A DrawnCardPlayable right after this draw means its
                    // last card can be played, so that card is not marked as a dud.
                    val drawnPlayable = events.getOrNull(evIdx + 1) is UnoEvent.DrawnCardPlayable
                    animateDraws(event, drawnPlayable)
                }
                is UnoEvent.DrawnCardPlayable -> {
                    // Like TurnBegan, this closes any open modal online.
                    if (multiplayer && (wheelForCardId >= 0 || targetPickerForCardId >= 0)) {
                        wheelForCardId = -1; targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
                    }
                    if (event.seat == localSeat) {
                        // Wait for the dig to land, then raise the play-or-keep prompt — unless the match
                        // changed in the meantime.
                        val g = matchGeneration
                        // The prompt waits until the dug cards land. Then it checks that the match
                        // generation is unchanged and that the live view is still in
                        // AWAIT_DRAWN_DECISION before setting the prompt card.
                        queue(maxOf(animNow, lastDigLandsAtMs)) {
                            val live = this.table?.view()
                            if (matchGeneration == g && live?.phase == UnoGame.Phase.AWAIT_DRAWN_DECISION) {
                                drawnPromptCardId = live?.drawnCard?.id ?: -1
                                playSound(class_3417.field_14622.comp_349(), 1.5f)
                            }
                        }
                    }
                }
                is UnoEvent.StackGrew -> cue {
                    // Banner pops + shakes.
                    bannerPoppedAt = animNow
                    // With n pending cards, shake is 0.8 + 0.5n, capped at 4 from n = 7. Flash
                    // alpha is 0.08 + 0.02n, capped at 0.28 from n = 10. The bell pitch is
                    // 2^(min(n, 12) / 12): +2 gives about 1.12, and +12 gives 2.0.
                    fx.shake(minOf(0.8f + 0.5f * event.pendingDraw, 4f))
                    fx.flash(0xE5533C, minOf(0.08f + 0.02f * event.pendingDraw, 0.28f))
                    // The bell climbs a semitone per pending card, capped at one octave.
                    playSound(class_3417.field_14624.comp_349(), Math.pow(2.0, (minOf(event.pendingDraw, 12) / 12f).toDouble()).toFloat())
                    if (event.pendingDraw >= 6) playSound(class_3417.field_43154, 0.8f) // spicy order
                }

                is UnoEvent.PenaltyEaten -> {
                    // Shake is 1 + 0.35 · count, capped at 4, so +4 gives 2.4. Counts of 4 or more
                    // play the heavier sound.
                    seats.getOrNull(event.seat)?.let {
                        fx.popup("+${event.count}!", it.avatarX, it.avatarY - 24f, 0xE5533C, big = true)
                        fx.shake(minOf(1.0f + event.count * 0.35f, 4f))
                    }
                    if (event.count >= 4) playSound(class_3417.field_14833, 0.5f)        // big punish
                    else playSound(class_3417.field_15008, 0.9f)              // drawn-on
                    taunt(event.seat, UnoTaunt.GOT_DRAWN_ON, 0.8f)
                }
                is UnoEvent.DeckReshuffled -> {
                    // The old pile collapses into the draw deck: drop everything under the top card, then
                    // squash the deck.
                    while (discardStack.size > 1) anim.visuals.remove(discardStack.removeAt(0))
                    // The loop above drops every discard except the top one and removes their
                    // visuals. The deck then plays its squash from now.
                    deckSquashAt = animNow
                    playSound(class_3417.field_24062, 0.8f)
                    fx.popup("", 140f, 76f, 0x9AA4B0)
                }
                is UnoEvent.OneCardLeft -> {
                    // The effect sits above the local hand or above an opponent's avatar, and an
                    // opponent trainer may taunt with a 90% chance.
                    seats.getOrNull(event.seat)?.let {
                        playSound(class_3417.field_14622.comp_349(), 2.0f)
                        fx.popup("", if (it.local) it.anchorX else it.avatarX, if (it.local) 148f else it.avatarY - 24f,
                                          0xFFD64A, big = true)
                        fx.ring(if (it.local) it.anchorX else it.avatarX, if (it.local) 160f else it.avatarY,
                                        0xFFD64A, maxR = 18f)
                        taunt(event.seat, UnoTaunt.ONE_LEFT, 0.9f)
                    }
                }
                is UnoEvent.RoundWon -> {
                    // Freeze the table: drop any pending interaction.
                    winnerSeat = event.seat; winAtMs = animNow
                    // Ends every pending interaction so nothing under the round-end overlay stays
                    // clickable.
                    drawnPromptCardId = -1; wheelForCardId = -1; targetPickerForCardId = -1
                    stagedColor = null; holdingDeck = false
                    // The career ledger: singleplayer only.
                    if (!multiplayer) {
                        // The stats ledger gets the result, seat count, turn count and the ids of
                        // every trainer at the table.
                        UnoStats.recordRoundEnd(
                            wonByLocal = event.seat == localSeat,
                            seatCount = table.seatCount,
                            turns = event.turns,
                            opponentIds = identityBySeat.values.mapNotNull { it.trainer?.id },
                        )
                    }
                    // Player-won gets a full arcade sting; a loss gets a softer one.
                    val localWon = event.seat == localSeat
                    // A local win flashes gold and bursts 90 confetti, then 40 more at 300, 600
                    // and 900 ms. The rising notes 0, 4, 7 and 12 semitones give pitches 1, about
                    // 1.26, about 1.50 and 2, starting 200 ms later.
                    if (localWon) {
                        fx.flash(0xFFD64A, 0.25f); fx.confetti(90)
                        for (k in 0..2) fx.schedule(300f + k * 300f) { fx.confetti(40) }
                        playSound(class_3417.field_14709, 1.0f)
                        playSound(CobblemonSounds.EVOLUTION_UI, 1.0f)
                        queueNotes(animNow + 200L, intArrayOf(0, 4, 7, 12)) { p -> playSound(class_3417.field_14624.comp_349(), p) }
                    } else {
                        playSound(class_3417.field_14624.comp_349(), 0.55f)
                        queue(animNow + 250L) { playSound(class_3417.field_15008, 0.9f) }
                    }
                    // Between-round trash talk: the winner crows, every other trainer reacts.
                    for ((s, id) in identityBySeat) {
                        // Every trainer seat, the winner included, picks a random line from its
                        // WIN or LOSE pool and shows it for 3000 ms. Seats with no trainer or no
                        // pool say nothing.
                        val trainer = id.trainer ?: continue
                        val pool = trainer.lines[if (s == event.seat) UnoTaunt.WIN else UnoTaunt.LOSE] ?: continue
                        pool.random(juiceRandom)?.let { fx.bubble(s, it, 3000f) }
                    }
                    // The top card's species cries a beat after the win.
                    if (UnoStats.getData().criesEnabled) {
                        // 700 ms after the win, the species of the top discard cries, as a shiny
                        // if that card is shiny.
                        discardStack.lastOrNull()?.let { topId ->
                            val species = UnoSpecies.speciesFor(UnoCard.fromId(topId))
                            val shiny = shinyCards.contains(topId)
                            fx.schedule(700f) { modelQueue.cry(species, shiny) }
                        }
                    }
                    refreshButtons()
                }
            }
        }

    }
    /**
     * Assumes seven cards per seat dealt 70 ms apart after a 350 ms lead, plus a 250 ms tail. This
     * matches the start times animateDeal uses, so cueBaseMs and the first flip line up with the
     * last dealt card.
     */
    private fun dealDurationMs(seatCount: Int): Long =
        350L + seatCount * 7 * 70L + 250L

    // Runs the action now, or delays it until the cue clock catches up.
    private fun animateDeal(event: UnoEvent.HandDealt) {
        // Each dealt card flies 210 ms from the deck to its fan slot with an arc of 10. The local
        // hand flips face up 65% of the way, and opponents get scale-12/26 backs. Unknown card ids
        // get synthetic backs counted in inboundFlights, and their visuals are dropped on landing,
        // since the fan draws the real count.
        val seat = seats.getOrNull(event.seat) ?: return
        val slots = UnoLayout.fanSlots(event.count.coerceAtMost(12), seat)
        for (i in 0 until event.count) {
            val cardId = event.cardIds?.getOrNull(i) ?: syntheticBack()
            if (event.cardIds == null) inboundFlights[event.seat]++
            val visual = anim.visual(cardId)
            visual.tx = 140f
            visual.ty = 100f
            visual.trot = 0f
            visual.snap()
            visual.flipT = 0f
            visual.tflipT = 0f
            // Cards past the twelfth share the last of the 12 slots.
            val slot = slots.getOrElse(i.coerceAtMost(slots.size - 1)) { slots.last() }
            // Round-robin order: card i of a seat goes out at position i · seatCount + seat. With
            // 3 seats, seat 1's third card (i = 2) has order 7 and starts 350 + 490 = 840 ms in.
            val order = i * seats.size + event.seat
            anim.add(
                UnoAnim.CardTween(
                    cardId, 140f, 100f, 0f, 1f, slot.x, slot.y, slot.rotDeg,
                    if (seat.local) 1f else 0.46153846f, animNow + 350 + order * 70L, 210L, 10f,
                    flipAtT = if (seat.local) 0.65f else -1f,
                    onLand = {
                        playCapped("deal", 45L, class_3417.field_14962, if (i % 2 == 0) 1.5f else 1.7f)
                        if (event.cardIds == null) {
                            // Face-down flights to other seats are discarded once they land
                            inboundFlights[event.seat] = (inboundFlights[event.seat] - 1).coerceAtLeast(0)
                            anim.visuals.remove(cardId)
                        }
                    }
                )
            )
        }
    }

    private fun animatePlay(event: UnoEvent.CardPlayed) {
        val seat = seats.getOrNull(event.seat) ?: return
        // A chosen wild colour wins over the printed colour for the landing burst.
        val effectiveColor = event.chosenColor ?: event.card.color
        val scatter = scatterFor(event.card.id)
        val toX = 186f + scatter.first
        val toY = 100f + scatter.second
        val cardId: Int
        val fromX: Float
        val fromY: Float
        val fromRot: Float
        val fromScale: Float
        val flipAt: Float
        // A local card flies from wherever its visual sits, already face up. An opponent's card is
        // a synthetic back that starts at the seat anchor at 12/26 scale, with the real face kept
        // in syntheticFaces so it can turn over at 35% of the flight.
        if (seat.local) {
            cardId = event.card.id
            val visual = anim.visual(cardId)
            fromX = visual.x
            fromY = visual.y
            fromRot = visual.rot
            fromScale = visual.scale
            flipAt = -1f
            if (cardId == drawnPromptCardId) drawnPromptCardId = -1
        } else {
            cardId = syntheticBack()
            syntheticFaces[cardId] = event.card
            fromX = seat.anchorX
            fromY = seat.anchorY
            fromRot = 0f
            fromScale = 0.46153846f
            flipAt = 0.35f
            val visual = anim.visual(cardId)
            visual.tx = fromX
            visual.ty = fromY
            visual.snap()
            visual.flipT = 0f
        }
        playSound(class_3417.field_14962, 1.6f)
        when (event.card.kind) {
            UnoKind.SKIP -> {
                playSound(class_3417.field_18310.comp_349(), 0.7f)
                queue(animNow + 120L) { playSound(class_3417.field_15008, 1.2f) }
            }
            UnoKind.WILD -> playSound(class_3417.field_43154, 0.8f)
            else -> {}
        }
        // When another seat plays a draw card, its trainer may taunt with a 50% chance.
        if (event.card.kind.isDrawKind && event.seat != localSeat) {
            taunt(event.seat, UnoTaunt.PLAYS_DRAW, 0.5f)
        }
        // A 260 ms arc of 22 units to the card's scatter spot, with a random ±180° spin. On
        // landing it pushes the pile, cleans up synthetic state, bursts the colour, squashes the
        // pile, plays the cry if enabled, and adds the shiny effects, recording the shiny only in
        // single-player.
        anim.add(
            UnoAnim.CardTween(
                cardId, fromX, fromY, fromRot, fromScale, toX, toY, scatter.third, 1f, animNow, 260L, 22f,
                if (juiceRandom.nextBoolean()) 180f else -180f, flipAt,
                onLand = {
                    pushDiscard(event.card.id)
                    if (event.seat != localSeat) {
                        syntheticFaces.remove(cardId)
                        anim.visuals.remove(cardId)
                    }
                    playCapped("land", 60L, class_3417.field_14658, 1.2f)
                    fx.typeBurst(toX, toY - 4f, effectiveColor)
                    discardSquashAt = animNow
                    if (UnoStats.getData().criesEnabled) {
                        modelQueue.cry(UnoSpecies.speciesFor(event.card), event.card.id in shinyCards)
                    }
                    if (event.card.id in shinyCards) {
                        if (!multiplayer) UnoStats.recordShinyPlayed()
                        fx.ring(toX, toY - 4f, 0xFFD64A, 20f)
                        fx.burstElectric(toX, toY - 4f, 10)
                        playSound(class_3417.field_26980, 1.6f)
                        fx.popup("\u2605 \u0455\u029c\u026a\u0274\u028f!", toX, toY - 22f, 0xFFD64A, true)
                    }
                }
            )
        )
    }

    private fun animateDraws(event: UnoEvent.CardsDrawn, endsPlayable: Boolean = false) {
        val seat = seats.getOrNull(event.seat) ?: return
        // A voluntary multi-card draw is a "dig" through the deck
        val dig = !event.penalty && event.count > 1
        // Spacing between cards in a dig shrinks with the card count within fixed bounds. A local
        // dig of 5 uses min(420, 480) = 420 ms and one of 20 uses 120 ms. An opponent's dig of 5
        // uses 220 ms and one of 20 uses 60 ms. Other draws use 60 ms.
        val stagger = if (!dig) 60L
            else if (seat.local) minOf(420L, maxOf(60L, 2400L / event.count))
            else minOf(220L, maxOf(60L, 1100L / event.count))
        if (!event.penalty && seat.local) {
            // Only voluntary local draws update this. A 5-card local dig sets it to now + 4 · 420
            // + 200 = now + 1880 ms.
            lastDigLandsAtMs = animNow + (event.count - 1) * stagger + 200L
        }
        for (i in 0 until event.count) {
            val cardId = event.cardIds?.getOrNull(i) ?: syntheticBack()
            if (event.cardIds == null) inboundFlights[event.seat]++
            val visual = anim.visual(cardId)
            visual.tx = 140f
            visual.ty = 100f
            visual.trot = 0f
            visual.snap()
            visual.flipT = 0f
            visual.tflipT = 0f
            // Card i lands at the end of a fan of i + 1 cards, capped at 12, so the drawn cards
            // line up one after another.
            val slots = UnoLayout.fanSlots((i + 1).coerceAtMost(12), seat)
            val slot = slots.last()
            // In a local dig every card is a dud, a wobble plus a low note, except the last one
            // when the next event says it is playable.
            val dud = dig && seat.local && (i < event.count - 1 || !endsPlayable)
            anim.add(
                UnoAnim.CardTween(
                    cardId, 140f, 100f, 0f, 1f, slot.x, slot.y, slot.rotDeg,
                    if (seat.local) 1f else 0.46153846f, animNow + i * stagger, 200L,
                    flipAtT = if (seat.local) 0.7f else -1f,
                    onLand = {
                        val pitch = if (event.penalty) 1.2f + 0.05f * i else 1.4f
                        playCapped("draw", 50L, class_3417.field_14962, pitch)
                        if (dud) {
                            anim.visual(cardId).wobbleMs = 200f
                            playCapped("digdud", 80L, class_3417.field_14624.comp_349(), 0.62f + 0.04f * (i % 3))
                        }
                        if (event.cardIds == null) {
                            inboundFlights[event.seat] = (inboundFlights[event.seat] - 1).coerceAtLeast(0)
                            anim.visuals.remove(cardId)
                        }
                    }
                )
            )
        }
    }

    /**
     * Removing first moves an id that is already present up to the top. Beyond six cards the
     * bottom one is dropped, and its visual too unless that id is back in the hand.
     */
    private fun pushDiscard(cardId: Int) {
        discardStack.remove(cardId)
        discardStack.add(cardId)
        while (discardStack.size > 6) {
            val evicted = discardStack.removeAt(0)
            if (evicted !in handOrder) anim.visuals.remove(evicted)
        }
    }

    /**
     * Returns the current value and then decrements, so the ids issued are -1000, -1001 and so on.
     */
    private fun syntheticBack(): Int = nextSyntheticId--

    private fun taunt(seatIndex: Int, kind: UnoTaunt, chance: Float) {
        // Never for the local seat or for seats without a trainer. `chance` is the probability
        // that a line is shown at all.
        if (seatIndex == localSeat) return
        if (juiceRandom.nextFloat() > chance) return
        val trainer = identityBySeat[seatIndex]?.trainer ?: return
        trainer.lines[kind]?.random(juiceRandom)?.let { fx.bubble(seatIndex, it) }
    }

    // Stable per-card offset and tilt on the discard pile
    private fun scatterFor(cardId: Int): Triple<Float, Float, Float> {
        // Seeded only by the card id. The x and y offsets fall within ±2.5 units and the tilt
        // within ±14°.
        val rng = Random(cardId * 31L + 7)
        return Triple(
            (rng.nextFloat() - 0.5f) * 5f,
            (rng.nextFloat() - 0.5f) * 5f,
            (rng.nextFloat() - 0.5f) * 28f
        )
    }

    /**
     * Negative synthetic ids have a face only while they are in syntheticFaces. Null makes
     * renderFlights draw a back.
     */
    private fun faceFor(cardId: Int): UnoCard? =
        if (cardId >= 0) UnoCard.fromId(cardId) else syntheticFaces[cardId]

    /**
     * Sorts by colour, then non-draw before draw cards, then kind, then id. Kotlin's compareBy
     * puts null values first, so a card with a null colour sorts before coloured ones.
     */
    private fun sortedHand(view: UnoView): List<Int> =
        view.hand.map { it.id }.sortedWith(
            compareBy(
                { UnoCard.fromId(it).color },
                { UnoCard.fromId(it).kind.isDrawKind },
                { UnoCard.fromId(it).kind },
                { it }
            )
        )

    // Grants model slots by priority: top discard, hovered card, flying cards, then hand from the middle out.
    private fun buildModelBudget() {
        // Grants up to 12 model slots. HashSet.add returns false for an id already granted, so
        // duplicates use no slot. Hand cards go out from the middle: with 7 cards the order is 3,
        // 2, 4, 1, 5, 0, 6, since a stable sort keeps the lower index first on ties.
        modelBudget.clear()
        var left = 12
        fun grant(id: Int) {
            if (left > 0 && modelBudget.add(id)) left--
        }
        discardStack.lastOrNull()?.let { grant(it) }
        if (hoveredCardId >= 0) grant(hoveredCardId)
        for (tween in anim.tweens) {
            if (faceFor(tween.cardId) != null) grant(tween.cardId)
        }
        val mid = (handOrder.size - 1) / 2f
        for (i in handOrder.indices.sortedBy { abs(it - mid) }) {
            grant(handOrder[i])
        }
    }

    /**
     * Returns true only when a model request was actually queued. The caller then draws the card
     * face without its flat art.
     */
    private fun requestCardModel(
        cardId: Int, card: UnoCard, cardX: Float, cardY: Float, rotDeg: Float,
        cardScale: Float, priority: Int
    ): Boolean {
        if (cardId !in modelBudget) return false
        val species = UnoSpecies.speciesFor(card)
        val shiny = card.id in shinyCards
        if (!modelQueue.resolvable(species, shiny)) return false
        // The art centre sits ART_CY · cardScale along the card's rotated vertical axis. It is
        // then taken into GUI space with the same transform as drawing.
        val rad = Math.toRadians(rotDeg.toDouble())
        val artOffset = UnoCardRenderer.ART_CY * cardScale
        val artX = cardX - artOffset * sin(rad).toFloat()
        val artY = cardY + artOffset * cos(rad).toFloat()
        val sax = tableOx + shakeX + artX * tableScale
        val say = tableOy + shakeY + artY * tableScale
        val unit = cardScale * tableScale
        val half = 9f * unit
        val tilt = Math.toRadians(rotDeg.toDouble())
        // At 0° tiltFactor is 1 and the scissor half-size is min(9.7, 12.4) = 9.7 units. At 45° it
        // is √2, giving min(13.43, 8.77) = 8.77. The box stays inside the card outline even when
        // the card is rotated.
        val tiltFactor = (abs(cos(tilt)) + abs(sin(tilt))).toFloat()
        // Scissor box around the rotated art, clamped to the card bounds
        val scissorHalf = minOf(9f * tiltFactor + 0.7f, 12.4f / tiltFactor) * unit
        modelQueue.request(
            UnoCardRenderer.ModelQueue.Req(
                species, sax, say, half * 2f, rotDeg,
                intArrayOf(
                    (sax - scissorHalf).toInt(),
                    (say - scissorHalf).toInt(),
                    (sax + scissorHalf).toInt(),
                    (say + scissorHalf).toInt()
                ),
                priority,
                shiny = shiny,
                portrait = true,
                overlayCard = card,
                cardCx = tableOx + shakeX + cardX * tableScale,
                cardCy = tableOy + shakeY + cardY * tableScale,
                cardUnit = unit
            )
        )
        return true
    }
    /**
     * Submits for the local seat and drains the resulting events at once when accepted, so a play
     * animates in the same frame. Returns false when there is no table or the action is rejected.
     */
    private fun submitLocal(action: UnoAction): Boolean {
        val bound = table ?: return false
        lastInteractionMs = animNow
        val ok = bound.sink.submit(localSeat, action)
        if (ok) handleEvents(bound.drainEvents())
        return ok
    }

    /**
     * Undoes the table transform. At scale 1.75 with tableOx 129, mouse x 374 gives (374 - 129) /
     * 1.75 = 140, the deck's centre.
     */
    private fun mouseToVirtual(mouseX: Double, mouseY: Double): Pair<Float, Float> {
        val vx = ((mouseX - tableOx - shakeX) / tableScale).toFloat()
        val vy = ((mouseY - tableOy - shakeY) / tableScale).toFloat()
        return vx to vy
    }

    private fun hoverTest(mouseX: Int, mouseY: Int): Int {
        val (vx, vy) = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())
        // Check the hovered card first so a card lifted over another wins.
        val order = (listOfNotNull(hoveredCardId.takeIf { it in handOrder }) + handOrder.reversed()).distinct()
        // Tests the hovered card first, then the hand in reverse drawing order, so the topmost
        // card under the pointer wins. Each test rotates the pointer into the card's frame and
        // divides by its scale, then checks the 26 by 36 rectangle.
        for (cardId in order) {
            if (anim.isInFlight(cardId)) continue
            val visual = anim.visual(cardId)
            val rad = Math.toRadians(-visual.rot.toDouble())
            val dx = vx - visual.x
            val dy = vy - visual.y
            val lx = (dx * cos(rad) - dy * kotlin.math.sin(rad)).toFloat() / visual.scale
            val ly = (dx * kotlin.math.sin(rad) + dy * cos(rad)).toFloat() / visual.scale
            if (abs(lx) <= 13f && abs(ly) <= 18f) return cardId
        }
        return -1
    }

    /**
     * The deck box is 32 by 42 units around (140, 100).
     */
    private fun deckHit(vx: Float, vy: Float): Boolean =
        abs(vx - 140f) <= 16f && abs(vy - 100f) <= 21f

    /**
     * The discard box is 40 by 48 units around (186, 100), a little larger than a card, as a
     * forgiving drop target.
     */
    private fun discardHit(vx: Float, vy: Float): Boolean =
        abs(vx - 186f) <= 20f && abs(vy - 100f) <= 24f

    /**
     * Only the left button is handled here; other buttons go to the base class.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        if (mode == Mode.SETUP) {
            if (super.method_25402(mouseX, mouseY, button)) return true
            for ((id, rect) in setupRects) {
                if (mouseX.toInt() in rect[0]..rect[2] && mouseY.toInt() in rect[1]..rect[3]) {
                    val trainer = UnoTrainers.byId(id) ?: continue
                    // Clicking a picked trainer unpicks it. Picking a new one past three is
                    // ignored, and the loop moves on to other rectangles.
                    if (!chosen.remove(trainer)) {
                        if (chosen.size >= 3) continue // max three opponents
                        chosen.add(trainer)
                    }
                    playSound(CobblemonSounds.GUI_CLICK, 1.2f)
                    refreshButtons()
                    return true
                }
            }
            return false
        }

        val bound = table ?: return super.method_25402(mouseX, mouseY, button)
        // Paused or round-over clicks go only to the widgets, never to the table.
        if (paused || roundOver) return super.method_25402(mouseX, mouseY, button)

        // Sub-modals intercept the hand while open.
        if (targetPickerForCardId >= 0) {
            // The open picker takes every click: a seat picks it, anything else cancels and drops
            // the staged colour.
            val hitSeat = targetSeatAt(mouseX.toInt(), mouseY.toInt())
            if (hitSeat >= 0) chooseTarget(hitSeat)
            else {
                targetPickerForCardId = -1
                stagedColor = null
                playSound(class_3417.field_15204.comp_349(), 0.8f)
            }
            return true
        }
        // The wheel behaves the same way: a petal submits, anything else cancels with no play.
        if (wheelForCardId >= 0) {
            val petal = wheelPetalAt(mouseX.toInt(), mouseY.toInt())
            if (petal >= 0) chooseWheel(wheelColors[petal])
            else {
                wheelForCardId = -1
                playSound(class_3417.field_15204.comp_349(), 0.8f)
            }
            return true
        }

        val (vx, vy) = mouseToVirtual(mouseX, mouseY)
        val view = bound.view() ?: return false
        // Off turn, or while an animation blocks input, the table ignores clicks.
        if (!view.isMyTurn || anim.inputBlocked) return super.method_25402(mouseX, mouseY, button)
        lastInteractionMs = animNow

        // Deck click.
        if (deckHit(vx, vy)) {
            // The deck click depends on the phase: draw in AWAIT_PLAY; a reminder during a
            // drawn-card decision; in a stack response, accept at once when nothing can stack,
            // otherwise start the hold timer.
            when (view.phase) {
                UnoGame.Phase.AWAIT_PLAY -> tryDrawLocal(view)
                UnoGame.Phase.AWAIT_DRAWN_DECISION -> {
                    fx.popup("\u028F\u1D0F\u1D1C \u1D0D\u1D1C\u0455\u1D1B \u1D18\u029F\u1D00\u028F \u1D1B\u029C\u1D07 \u1D05\u0280\u1D00\u1D21\u0274 \u1D04\u1D00\u0280\u1D05", 140f, 76f, 0x9AA4B0)
                    playSound(class_3417.field_14624.comp_349(), 0.6f)
                }
                UnoGame.Phase.AWAIT_STACK_RESPONSE -> {
                    // Nothing to stack: take the penalty; otherwise start holding the deck.
                    if (view.playableCards().isEmpty()) submitLocal(UnoAction.AcceptPenalty)
                    else {
                        holdingDeck = true
                        holdStartedAt = animNow
                    }
                }
                else -> Unit
            }
            return true
        }

        // Pressing a card only arms it. The play or drop is decided on release, depending on
        // whether the drag threshold was crossed.
        val cardId = hoverTest(mouseX.toInt(), mouseY.toInt())
        if (cardId >= 0) {
            dragCardId = cardId
            dragStartX = mouseX
            dragStartY = mouseY
            dragging = false
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Draws a card only when nothing in hand is playable; otherwise shows a toast. */
    private fun tryDrawLocal(view: UnoView) {
        // Drawing is refused while any card in hand is playable.
        if (view.playableCards().isNotEmpty()) {
            fx.popup("\u028F\u1D0F\u1D1C \u029C\u1D00\u1D20\u1D07 \u1D00 \u1D18\u029F\u1D00\u028F\u1D00\u0299\u029F\u1D07 \u1D04\u1D00\u0280\u1D05", 140f, 76f, 0x9AA4B0)
            playSound(class_3417.field_14624.comp_349(), 0.6f)
        } else {
            submitLocal(UnoAction.DrawCard)
        }
    }

    /**
     * A card that cannot be played wobbles for 260 ms and plays two rejection sounds 90 ms apart
     * instead of being submitted.
     */
    private fun tryPlayLocal(cardId: Int, view: UnoView) {
        if (view.playableCards().none { it.id == cardId }) {
            anim.visual(cardId).wobbleMs = 260f
            playSound(class_3417.field_14624.comp_349(), 0.6f)
            val holdUntil = animNow + 90
            queue(holdUntil) { playSound(class_3417.field_15008, 1.2f) }
            return
        }
        // Wild cards, +4 included, open the wheel first. Non-wild draw cards go straight to the
        // victim step with no colour. All other cards are submitted directly.
        val card = UnoCard.fromId(cardId)
        when {
            card.kind.isWild -> openWheel(cardId)
            card.kind.isDrawKind -> stageTarget(cardId, null)
            else -> submitLocal(UnoAction.PlayCard(cardId))
        }
        dragCardId = -1
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (button == 0 && dragCardId >= 0 && !anim.isInFlight(dragCardId)) {
            // The drag begins once the pointer moves more than 14.4 table units converted to
            // pixels, about 28.8 px at scale 2. Smaller moves still count as a click on release.
            if (!dragging && hypot(mouseX - dragStartX, mouseY - dragStartY) > 14.4 * tableScale) dragging = true
            if (dragging) {
                val (vx, vy) = mouseToVirtual(mouseX, mouseY)
                dragX = vx
                dragY = vy
                return true
            }
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Any left release ends a deck hold, so a hold shorter than 350 ms never accepts the
            // penalty.
            holdingDeck = false
            val cardId = dragCardId
            val wasDrag = dragging
            dragging = false
            dragCardId = -1
            if (cardId >= 0 && !paused && !roundOver) {
                val view = table?.view()
                if (view != null && view.isMyTurn && !anim.inputBlocked) {
                    if (!wasDrag) {
                        tryPlayLocal(cardId, view)
                    } else {
                        val (vx, vy) = mouseToVirtual(mouseX, mouseY)
                        // Dropping on the discard pile, or anywhere above table y 130, plays the
                        // card. A drop lower down returns it to the hand with a soft sound.
                        if (discardHit(vx, vy) || vy < 130f) tryPlayLocal(cardId, view)
                        else playSound(class_3417.field_15204.comp_349(), 0.8f)
                    }
                }
                return true
            }
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, keyModifiers: Int): Boolean {
        // Escape closes the innermost thing first: the picker, then the wheel. In setup or after
        // the round it closes the screen; otherwise it toggles pause.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            when {
                targetPickerForCardId >= 0 -> {
                    targetPickerForCardId = -1
                    stagedColor = null
                }
                wheelForCardId >= 0 -> wheelForCardId = -1
                mode == Mode.SETUP -> method_25419()
                roundOver -> method_25419()
                else -> setPaused(!paused)
            }
            return true
        }
        if (mode == Mode.SETUP) {
            if (keyCode == GLFW.GLFW_KEY_ENTER && chosen.isNotEmpty()) {
                startMatch()
                return true
            }
            if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
                method_25419()
                return true
            }
            return super.method_25404(keyCode, scanCode, keyModifiers)
        }
        if (table == null) return super.method_25404(keyCode, scanCode, keyModifiers)

        // R — rematch (single-player only).
        if (keyCode == GLFW.GLFW_KEY_R && (paused || roundOver) && !multiplayer) {
            // R restarts with the same trainers, but only from the pause or round-end overlay and
            // only in single-player.
            startMatch()
            return true
        }
        if (paused || roundOver) {
            if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
                method_25419()
                return true
            }
            return super.method_25404(keyCode, scanCode, keyModifiers)
        }

        // Sub-modal numeric pick-ups.
        if (targetPickerForCardId >= 0) {
            // Keys 1 to n pick opponents ordered by seat distance after the local seat. With 4
            // seats and local seat 2, seats 3, 0 and 1 get keys 1, 2 and 3. Other keys are
            // swallowed while the picker is open.
            val opponents = seats.filter { !it.local }.sortedBy { Math.floorMod(it.index - localSeat, seats.size) }
            val pick = keyCode - GLFW.GLFW_KEY_1
            if (pick in opponents.indices) chooseTarget(opponents[pick].index)
            return true
        }
        if (wheelForCardId >= 0) {
            // Keys 1 to 4 follow wheelColors. Other keys are swallowed while the wheel is open.
            if (keyCode in GLFW.GLFW_KEY_1..GLFW.GLFW_KEY_4) {
                chooseWheel(wheelColors[keyCode - GLFW.GLFW_KEY_1])
            }
            return true
        }

        val bound = table ?: return false
        val view = bound.view() ?: return false
        if (!view.isMyTurn || anim.inputBlocked) return super.method_25404(keyCode, scanCode, keyModifiers)
        when (keyCode) {
            GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT -> {
                if (handOrder.isEmpty()) return true
                val dir = if (keyCode == GLFW.GLFW_KEY_RIGHT) 1 else -1
                // The first arrow press starts from the middle card: with 7 cards and no cursor,
                // Right selects index 4. Moves wrap around both ends.
                var cur = if (keyboardCursor < 0) handOrder.size / 2 else keyboardCursor
                cur = Math.floorMod(cur + dir, handOrder.size)
                keyboardCursor = cur
                hoveredCardId = handOrder[cur]
                playCapped("cursor", 40L, class_3417.field_15204.comp_349(), 1.2f)
                lastInteractionMs = animNow
                return true
            }
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_SPACE -> {
                // Enter and Space play the drawn-prompt card first when there is one, otherwise
                // the highlighted card.
                val target = if (drawnPromptCardId >= 0) drawnPromptCardId else hoveredCardId
                if (target >= 0) tryPlayLocal(target, view)
                return true
            }
            GLFW.GLFW_KEY_D -> {
                // D draws only in the normal play phase. tryDrawLocal still refuses while a
                // playable card is in hand.
                if (view.phase == UnoGame.Phase.AWAIT_PLAY) tryDrawLocal(view)
                return true
            }
            else -> {
                if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
                    method_25419(); return true
                }
                return super.method_25404(keyCode, scanCode, keyModifiers)
            }
        }
    }

    override fun method_25421(): Boolean = false

    override fun method_57734(partialTick: Float) {} // no background blur

    /**
     * Left empty. The render method fills its own dim background.
     */
    override fun method_57735(guiGraphics: class_332) {}

    internal fun playSound(event: class_3414, pitch: Float) {
        // Does nothing when the screen has no client.
        val c = field_22787 ?: return
        c.method_1483()?.method_4873(class_1109.method_4758(event, pitch))
    }

    /**
     * Throttles per key, measured on animNow. Several dealt cards landing within 45 ms of each
     * other make one "deal" click.
     */
    private fun playCapped(key: String, minIntervalMs: Long, event: class_3414, pitch: Float) {
        val last = lastPlayedAt[key]
        if (last != null && animNow - last < minIntervalMs) return
        lastPlayedAt[key] = animNow
        playSound(event, pitch)
    }
    /**
     * Times are animNow values, so queued actions hold still while the clock is paused.
     */
    private fun queue(atMs: Long, action: () -> Unit) {
        pendingSounds.addLast(atMs to action)
    }

    /** Queue one note per semitone offset, 70 ms apart, passing each note's pitch to [play]. */
    private fun queueNotes(startMs: Long, semitones: IntArray, play: (Float) -> Unit) {
        semitones.forEachIndexed { i, n ->
            queue(startMs + i * 70L) { play(2f.pow(n / 12f)) }
        }
    }

    /**
     * Trainer skins are resolved under the "delta" namespace from the trainer's skinPath.
     */
    private fun skinFor(trainer: UnoTrainer): class_2960 =
        class_2960.method_60654("delta:" + trainer.skinPath)

    /**
     * Alpha is scaled to 0..255 and placed in the top byte over the low 24 bits of rgb. For
     * example 0.45 gives 114 (0x72).
     */
    private fun withAlpha(rgb: Int, alpha: Float): Int =
        ((alpha * 255f).toInt().coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /**
     * Draws with no shadow. x and y are the scaled text's top-left corner in the current pose.
     */
    private fun drawScaled(
        guiGraphics: class_332, font: class_327, x: Float, y: Float, text: class_2561, color: Int, scale: Float
    ) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416(x, y, 0f)
        pose.method_22905(scale, scale, 1f)
        guiGraphics.method_51439(font, text, 0, 0, color, false)
        pose.method_22909()
    }

    private fun drawScaledCentered(
        guiGraphics: class_332, font: class_327, cx: Float, y: Float, text: class_2561, color: Int, scale: Float
    ) {
        // The font width is scaled before halving, so the text's scaled centre sits on cx.
        drawScaled(guiGraphics, font, cx - font.method_27525(text) * scale / 2f, y, text, color, scale)
    }

    private fun drawScaledCenteredScreen(
        guiGraphics: class_332, font: class_327, cx: Int, y: Int, text: class_2561, scale: Float
    ) {
        drawScaled(guiGraphics, font, cx - font.method_27525(text) * scale / 2f, y.toFloat(), text, 0xFFFFFF, scale)
    }

    /**
     * Picks the whole trainer roster without the three-opponent limit of the click handler, then
     * starts a match.
     */
    internal fun devAutoStart() {
        chosen.clear()
        chosen.addAll(UnoTrainers.ROSTER)
        startMatch()
    }

    /**
     * True once a match is bound and input is not blocked by an animation.
     */
    internal fun devReady(): Boolean =
        mode == Mode.PLAYING && table != null && !anim.inputBlocked

    /**
     * Returns a hand-built JSON string of the current state. Positions are given in GUI pixels
     * through the same transform as drawing, so clicks can be aimed at the deck, the discard pile
     * or each hand card.
     */
    internal fun devState(): String {
        val view = table?.view() ?: return "{\"mode\": \"$mode\"}"

        // Table-space to GUI-space coordinates.
        fun gx(vx: Float): Float = tableOx + shakeX + vx * tableScale
        fun gy(vy: Float): Float = tableOy + shakeY + vy * tableScale

        val hand = handOrder.joinToString(",") { id ->
            val v = anim.visual(id)
            "{\"id\":$id,\"gx\":${gx(v.x).toInt()},\"gy\":${gy(v.y).toInt()}}"
        }
        // handCounts and topCard are written from their toString forms.
        return buildString {
            append("{\"mode\":\"$mode\",\"paused\":$paused,\"phase\":\"${view.phase}\",")
            append("\"currentSeat\":${view.currentSeat},\"pendingDraw\":${view.pendingDraw},")
            append("\"handCounts\":${view.handCounts},")
            append("\"topCard\":\"${view.topCard}\",\"activeColor\":\"${view.activeColor}\",")
            append("\"transform\":{\"ox\":$tableOx,\"oy\":$tableOy,\"scale\":$tableScale},")
            append("\"deckGui\":[${gx(140f).toInt()},${gy(100f).toInt()}],")
            append("\"discardGui\":[${gx(186f).toInt()},${gy(100f).toInt()}],")
            append("\"wheelOpen\":${wheelForCardId >= 0},\"targetPickerOpen\":${targetPickerForCardId >= 0},")
            append("\"drawnPrompt\":$drawnPromptCardId,\"inputBlocked\":${anim.inputBlocked},")
            append("\"hand\":[$hand]}")
        }
    }

}
