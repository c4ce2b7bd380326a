package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.AiController
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoTrainer
import kotlin.collections.ArrayDeque
import kotlin.math.floor
import kotlin.math.min
import kotlin.random.Random
import net.minecraft.class_2561
import net.minecraft.class_4185
import net.minecraft.class_437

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

    private enum class Mode {
        SETUP,
        PLAYING
    }

    private var mode = Mode.SETUP
    private val chosen = ArrayList<UnoTrainer>()

    private var game: UnoGame? = null
    private var table: UnoTable? = null
    private var seats: List<UnoLayout.Seat> = emptyList()
    private var ais: List<AiController> = emptyList()
    private var identityBySeat: Map<Int, SeatIdentity> = emptyMap()
    private var paused = false
    private var winnerSeat = -1
    private var winAtMs = 0L
    private var startSeat = 0
    private var matchGeneration = 0
    private var matchEndBanner: String? = null

    private var animNow = 0L
    private var lastRealMs = -1L

    private val anim = UnoAnim()
    private val fx = UnoFx()
    private val modelQueue = UnoCardRenderer.ModelQueue()

    private var tableScale = 2f
    private var tableOx = 0
    private var tableOy = 0
    private var shakeX = 0f
    private var shakeY = 0f

    private var handOrder: List<Int> = emptyList()
    private var hoveredCardId = -1
    private var keyboardCursor = -1
    private val discardStack = ArrayList<Int>()
    private val syntheticFaces = HashMap<Int, UnoCard>()
    /**
     * Synthetic ids count down from -1000, keeping them apart from the non-negative ids and the -1
     * "none" marker used elsewhere.
     */
    private var nextSyntheticId = -1000
    private val inboundFlights = IntArray(4)
    private var drawnPromptCardId = -1
    private var wheelForCardId = -1
    private var wheelOpenedAt = 0L
    private var targetPickerForCardId = -1
    private var stagedColor: UnoColor? = null
    private var targetPickerOpenedAt = 0L
    private var holdingDeck = false
    private var holdStartedAt = 0L
    private var dragCardId = -1
    private var dragging = false
    private var dragStartX = 0.0
    private var dragStartY = 0.0
    private var dragX = 0f
    private var dragY = 0f
    private var lastInteractionMs = 0L
    private var lastDigLandsAtMs = 0L
    private var ringAngle = 0f
    private var ringSpinVel = 0f
    /**
     * Starting far in the past means the banner, deck and discard effects read as long finished
     * before any real event.
     */
    private var bannerPoppedAt = -10000L
    private var deckSquashAt = -10000L
    private var discardSquashAt = -10000L
    private var dealTremorUntil = 0L
    private var cueBaseMs = 0L
    private val modelBudget = HashSet<Int>()
    private val shinyCards = HashSet<Int>()
    private val lastPlayedAt = HashMap<String, Long>()
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()
    /**
     * Fixed seed, so the cosmetic randomness repeats the same way on every run.
     */
    private val juiceRandom = Random(9137L)

    private lateinit var playButton: class_4185
    private lateinit var resumeButton: class_4185

    /** Starts a fresh match. */
    private lateinit var rematchButton: class_4185

    /** Back to opponent setup. */
    private lateinit var trainersButton: class_4185
    private lateinit var quitButton: class_4185
    private lateinit var criesButton: class_4185
    private lateinit var digRuleButton: class_4185
    private lateinit var targetRuleButton: class_4185
    private val setupRects = HashMap<String, IntArray>() // trainer -> x,y,w,h

    /**
     * A remote table starts its match at construction, skipping the opponent setup step.
     */
    init {
        remote?.let { startRemoteMatch(it) }
    }

    private val wheelColors = listOf(UnoColor.RED, UnoColor.BLUE, UnoColor.GREEN, UnoColor.YELLOW)

    /**
     * Multiplayer is decided once by whether a remote table was given; it never changes for this
     * screen.
     */
    private val multiplayer get() = remote != null
    /**
     * Falls back to seat 0 when no table exists yet.
     */
    private val localSeat get() = table?.localSeat ?: 0

    override fun method_25426() {
        val fitW = 392f
        val fitH = 268f
        // Scale that fits a 392x268 table into the window with a 4px margin on each side, times 4
        // so the floor below snaps it to quarter steps.
        val raw = min((field_22789 - 8) / fitW, (field_22790 - 8) / fitH) * 4f
        // Snapping to multiples of 0.25 and clamping to 0.75..3; e.g. a 854x480 window gives
        // min(846/392, 472/268)=1.76, so raw 7.04 floors to 7 and the scale is 1.75.
        tableScale = (floor(raw) / 4f).coerceIn(0.75f, 3f)
        // Centers the 340-unit-wide table horizontally at the chosen scale.
        tableOx = (field_22789 - (340f * tableScale).toInt()) / 2
        // Centers the 268-unit fit box vertically, then shifts down by 26 scaled units; at scale
        // 1.75 in a 480-high window that is (480-469)/2+45.5, so 51.
        tableOy = ((field_22790 - fitH * tableScale) / 2f + 26f * tableScale).toInt()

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
        // Stats are loaded before the toggle buttons so their labels reflect the saved settings.
        UnoStats.load()
        criesButton = method_37063(
            class_4185.method_46430(criesLabel()) {
                // Each toggle flips the stored flag, then relabels its own button, because the
                // label is read from UnoStats rather than cached.
                UnoStats.setCriesEnabled(!UnoStats.data.criesEnabled)
                criesButton.method_25355(criesLabel())
            }.method_46434(8, field_22790 - 28, 112, 20).method_46431()
        )
        digRuleButton = method_37063(
            class_4185.method_46430(digRuleLabel()) {
                UnoStats.setHouseRuleClassicDraw(!UnoStats.data.houseRuleClassicDraw)
                digRuleButton.method_25355(digRuleLabel())
            }.method_46434(8, field_22790 - 76, 112, 20).method_46431()
        )
        targetRuleButton = method_37063(
            class_4185.method_46430(targetRuleLabel()) {
                UnoStats.setHouseRuleUntargetedDraws(!UnoStats.data.houseRuleUntargetedDraws)
                targetRuleButton.method_25355(targetRuleLabel())
            }.method_46434(8, field_22790 - 52, 112, 20).method_46431()
        )
        refreshButtons()
    }

    private fun criesLabel(): class_2561 =
        class_2561.method_43470(if (UnoStats.data.criesEnabled) "Cries: ON" else "Cries: OFF")

    private fun digRuleLabel(): class_2561 =
        class_2561.method_43470(if (UnoStats.data.houseRuleClassicDraw) "Draw: One Card" else "Draw: To Match")

    private fun targetRuleLabel(): class_2561 =
        class_2561.method_43470(if (UnoStats.data.houseRuleUntargetedDraws) "+2/+4: Next Seat" else "+2/+4: Pick Victim")

    /**
     * A round counts as over once a winner seat is set or a match-end banner exists; the overlay
     * and button layout both depend on this.
     */
    private val roundOver get() = winnerSeat >= 0 || matchEndBanner != null

    private fun refreshButtons() {
        // Can run before the widgets exist, since the init block may start a remote match before
        // method_25426 has built any buttons.
        if (!::playButton.isInitialized) return
        val setup = mode == Mode.SETUP
        // Play stays hidden until at least one opponent is chosen.
        playButton.field_22764 = setup && chosen.isNotEmpty()
        // Every button's active flag mirrors its visibility, so a hidden button can never take a
        // click.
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
        // The pause/round-over menu only exists while a match is on screen.
        val overlay = mode == Mode.PLAYING && (paused || roundOver)
        // Resume is withheld once the round is over, since the only choices left are rematch,
        // setup or quit.
        resumeButton.field_22764 = mode == Mode.PLAYING && paused && !roundOver
        resumeButton.field_22763 = resumeButton.field_22764
        // Rematch and trainer setup are single-player only.
        rematchButton.field_22764 = overlay && !multiplayer
        rematchButton.field_22763 = rematchButton.field_22764
        trainersButton.field_22764 = overlay && !multiplayer
        trainersButton.field_22763 = trainersButton.field_22764
        quitButton.field_22764 = overlay
        quitButton.field_22763 = overlay
        // With the round over, the stack starts lower, leaving room above for the result;
        // otherwise it starts at the resume slot.
        var y = if (roundOver) field_22790 / 2 + 8 else field_22790 / 2 - 24
        // Visible overlay buttons are restacked 24px apart in this fixed order, so hidden ones
        // leave no gap.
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
}
