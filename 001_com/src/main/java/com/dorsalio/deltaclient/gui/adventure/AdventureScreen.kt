/*
 * Declares AdventureScreen, a class_437 subclass that keeps an optional parent class_437 and
 * passes class_2561.method_43473() to its superclass constructor. Its instance fields hold
 * per-screen state: the latest AdventureMenuStatePacket, scroll offsets, scrollbar drag flags,
 * toast and reveal timestamps, hover fades and lookup caches. Each new instance starts from the
 * defaults declared here. The companion object holds layout and timing constants, token strings
 * and a few mutable vars. Because those vars belong to the companion rather than to an instance,
 * they outlive any single screen and are seen by the next AdventureScreen that is opened.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import java.time.format.DateTimeFormatter
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.UUID
import kotlin.collections.ArrayDeque
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_437

/**
 * parent is nullable, so a screen built with null has no class_437 reference to hand back to.
 */
class AdventureScreen(private val parent: class_437?) : class_437(class_2561.method_43473()) {

    /**
     * Plain private class rather than a data class, so two PickerRow values compare by identity,
     * not by their top, height, tier and restriction. A null restriction is allowed and is a
     * distinct case from any real AdventureDifficultyRestriction.
     */
    private class PickerRow(
        val top: Int,
        val height: Int,
        val tier: Int,
        val restriction: AdventureDifficultyRestriction?,
    )

    /**
     * Starts null, so every reader must handle the state before the first AdventureMenuStatePacket
     * is assigned.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    private var sessionId = 0

    /**
     * Starts as an empty list rather than null, so iterating it before any moves are set simply
     * does nothing.
     */
    private var sortedMoves: List<AdventureMove> = emptyList()

    private var serverClosing = false

    private var closeSent = false
    /**
     * Like the other Long timestamp fields here, it starts at 0L.
     */
    private var pendingAt = 0L

    /**
     * toastText, toastKind, toastShownAt and toastSurvivesRefresh together describe one toast. The
     * timing constants TOAST_TOTAL_MS 2500, TOAST_FADE_MS 500 and TOAST_POP_MS 160 both fit inside
     * the total span.
     */
    private var toastText = ""
    private var toastKind = 0
    private var toastShownAt = 0L
    private var toastSurvivesRefresh = false

    private var starterScroll = 0

    private var starterListScroll = 0

    private var moveScroll = 0

    /**
     * These three nullable fields start null. Each holds at most one AdventureMove or
     * AdventureRunUpgrade at a time.
     */
    private var moveReplaceTarget: AdventureMove? = null
    private var abilityConfirm: AdventureRunUpgrade? = null
    private var itemConfirm: AdventureRunUpgrade? = null

    private var filtersOpen = false

    private var playScroll = 0

    /**
     * Starts at -1, unlike the Int scroll and id fields, which start at 0, so an unset value
     * cannot be confused with 0.
     */
    private var pendingModeValue = -1

    /**
     * Nullable IntArray, so "no draft" and "a draft of any length" are separate states.
     */
    private var evDraft: IntArray? = null

    /**
     * A LinkedHashSet keeps restriction keys in insertion order and silently drops a repeated key,
     * so adding the same string twice leaves one entry in its first position.
     */
    private val selectedRestrictions = LinkedHashSet<String>()

    private var playSeedMode = ""

    private var duosSeeded = false

    /**
     * ArrayDeque of whole String sets: each element is one set snapshot, and entries can be added
     * or taken from either end in order.
     */
    private val duosSentRestrictions = ArrayDeque<Set<String>>()

    /**
     * Typed Any?, so any object reference (or null) can be stored here. pickerRulesCache is a
     * separate nullable AdventureDifficultyRules.
     */
    private var pickerRulesFor: Any? = null

    private var pickerRulesCache: AdventureDifficultyRules? = null

    /**
     * pickerRowsFor and pickerRowsCache mirror the pair above, one level on: an
     * AdventureDifficultyRules reference beside the List<PickerRow> stored with it.
     */
    private var pickerRowsFor: AdventureDifficultyRules? = null

    private var pickerRowsCache: List<PickerRow>? = null

    /**
     * Keyed by UUID, so one TrainerCardPlayer per UUID. duosBrokenModels is a separate UUID set,
     * and a UUID can be in either collection independently.
     */
    private val duosModels = HashMap<UUID, TrainerCardPlayer>()
    private val duosBrokenModels = HashSet<UUID>()
    private var duosNavSentAt = 0L

    private var achScroll = 0
    /**
     * HashSet membership only: the order of expanded or new achievement keys is not kept.
     */
    private val achExpanded = HashSet<String>()
    private val achNewKeys = HashSet<String>()

    /**
     * Starts on RP_TAB_DAILY (0). RP_TAB_WEEKLY is 1, so the tab is an Int index rather than an
     * enum.
     */
    private var rpTab = RP_TAB_DAILY

    private var rpRefreshFor = 0L

    /**
     * Float rather than Int like the other scroll fields, so the track offset can sit between
     * whole pixels.
     */
    private var rpTrackScroll = 0f

    private var rpDragging = false
    /**
     * rpDragStartX and rpDragStartScroll are a pair that only has meaning together with
     * rpDragging.
     */
    private var rpDragStartX = 0
    private var rpDragStartScroll = 0f

    /** Hover fade per task row, keyed by visible index. */
    private val rpRowHover = FloatArray(RP_MAX_ROWS)

    private var historyScroll = 0
    private var historyListScroll = 0

    /**
     * Starts at 1, not 0, unlike the other Int page and scroll fields.
     */
    private var attemptBackPage = 1
    private var attemptBackBoard = ""

    private var summaryViewId = 0

    private var summaryShownSession = 0

    private var summaryShownId = 0

    private var summaryShownAt = 0L

    private var summaryCountUp = false
    private var summaryRetryIgnoredAt = 0L

    private var summaryKeyTypedAt = 0L
    private var summaryEscHeld = false
    private var summaryInvHeld = false

    private var summarySentAt = 0L

    private var unredeemedPrompt = 0
    private var unredeemedPromptAt = 0L

    private var historyRedeemId = 0
    private var historyRedeemAt = 0L

    private var historyRedeemSentAt = 0L

    private var revealBatchId = ""
    private var revealStartAt = 0L

    private var revealCardsAt = 0L

    /**
     * lateinit with no initial value: reading revealTell before it is first assigned throws
     * UninitializedPropertyAccessException. This differs from revealCardPlan, which is nullable
     * instead.
     */
    private lateinit var revealTell: PullTellPlan

    private var revealCardPlan: PullCardsPlan? = null

    /**
     * Set of Int, so recording the same index twice has no extra effect.
     */
    private val revealFired = HashSet<Int>()

    /**
     * Created once per screen instance, so each AdventureScreen owns its own RevealAudio.
     */
    private val revealAudio = RevealAudio()

    private var revealTellSfxUntil = 0L

    private var revealCryAt = 0L
    private var revealCryDone = false

    private var revealNamesAt = 0L

    private var revealSilhouetteSeenAt = 0L

    private var revealMasterSeenAt = 0L

    private var revealToast = ""
    private var revealToastKind = 0

    /**
     * revealCryState, revealCryStartedAt and revealCryBatch start null, 0L and "" respectively.
     */
    private var revealCryState: FloatingState? = null
    private var revealCryStartedAt = 0L
    private var revealCryBatch = ""

    private var pageShownAt = 0L

    private var pullInFlight = false

    private var pullIgnoredAt = 0L

    private var ticketPromptCount = 0
    private var ticketPromptAt = 0L

    private var exchangeInFlight = false

    private var exchangeBackBanner = ""
    private var exchangeReceivedAt = 0L

    /** Hover fades, keyed by index. */
    private val hubHover = FloatArray(HUB_ENTRIES.size)
    /**
     * Sized from SHOP_ENTRIES.size and STAT_LABELS.size when the screen is constructed, so valid
     * indices run from 0 to size minus 1. An entry added to those collections later would not grow
     * these arrays.
     */
    private val shopHover = FloatArray(SHOP_ENTRIES.size)
    private val statsHover = FloatArray(STAT_LABELS.size)

    /**
     * Each scrollbar (sb, playSb, gridSb, achSb, histSb) has its own dragging flag and grab offset
     * pair, so two scrollbars never share drag state.
     */
    private var sbDragging = false
    private var sbGrab = 0

    private var playSbDragging = false
    private var playSbGrab = 0

    private var gridSbDragging = false
    private var gridSbGrab = 0

    private var achSbDragging = false
    private var achSbGrab = 0

    /** Run History list scrollbar drag. */
    private var histSbDragging = false
    private var histSbGrab = 0

    private var lastFrameAt = 0L

    private var lastPartialTick = 0f

    /**
     * Nullable list of class_2561 lines, with null meaning no tooltip is held.
     */
    private var pendingTooltip: List<class_2561>? = null

    private var starterListHelpAt: IntArray? = null
    /**
     * These maps are instance fields, so their cached FloatingState values and class_1799 stacks
     * are rebuilt for each new AdventureScreen.
     */
    private val monStates = HashMap<String, FloatingState>()
    private val iconCache = HashMap<String, class_1799>()
    private val mintCache = HashMap<String, class_1799>()
    private val moveNameCache = HashMap<String, String>()

    /**
     * pokemonListCacheFor is typed like snapshot, so it can hold the same AdventureMenuStatePacket
     * reference alongside the cached PokemonList.
     */
    private var pokemonListCache: PokemonList? = null
    private var pokemonListCacheFor: AdventureMenuStatePacket? = null

    /**
     * Starts at -1, outside the range of non-negative pixel positions.
     */
    private var pokemonListCacheLeft = -1

    /**
     * The vars in this companion (last closed session, filter toggles, fullCeremonySeen,
     * pokecardIconChecked) are shared by all AdventureScreen instances and keep their values when
     * a screen is closed and another opened.
     */
    companion object {
        private var lastUserClosedSessionId = 0
        private var lastUserClosedAt = 0L
        /**
         * 10000L, written with the same MS suffix as the other duration constants.
         */
        private const val USER_CLOSE_DROP_MS = 10000L
        private var unlockedOnly = false
        private var filterShiny = false
        private var filterRadiant = false
        private var filterMinPerk = 0
        private var fullCeremonySeen = false
        private const val PENDING_ACTION_MS = 400L
        private const val PULL_ARM_MS = 500L
        private const val TOAST_TOTAL_MS = 2500L
        private const val TOAST_FADE_MS = 500L
        private const val TOAST_POP_MS = 160L
        /**
         * Panel is 360 wide and 230 tall. With PAD 12 on both sides, 336 remains across.
         */
        private const val PANEL_W = 360
        private const val PANEL_H = 230
        private const val TITLE_H = 18
        private const val PAD = 12
        private const val TITLE_SCALE = 1.1f
        private const val SUBTITLE_GAP = 6
        private const val BALANCE_SCALE = 0.75f
        private const val SCROLL_STEP = 16
        private const val SCROLLBAR_W = 3
        private val TITLE_TEXT: String
        private val BACK_ICON: class_2960
        private const val BACK_W = 12
        private const val BACK_H = 7
        private const val BACK_TEX_H = 14
        private val BALANCE_PAGES: Set<Int>
        private val STARTER_CONTEXT_PAGES: Set<Int>
        private const val HUB_GAP = 8
        private const val HUB_HINT_H = 14
        /**
         * Capability tokens share the "cap:" prefix, while the claimable and unseen flags use a
         * "name:" prefix of their own. Matching depends on these exact strings.
         */
        private const val OAK_LAB_CAPABILITY = "cap:oaklab"
        private const val ROGUE_PATH_CAPABILITY = "cap:roguepath"
        private const val ROGUE_PATH_CLAIMABLE = "roguepath:claimable"
        private val HUB_ENTRIES: List<HubEntry>
        private val HUB_ENTRIES_LAB: List<HubEntry>
        private const val HUB_TEXTURE_ICON_SIZE = 16
        private val ROGUE_PATH_HUB_ICON: class_2960
        private val HUB_ROGUE_PATH_ENTRY: HubEntry
        private val SEAL_ICON: class_2960
        private val HALLOWEEN_KEY_ICON: class_2960
        private val HALLOWEEN_FRAGMENT_ICON: class_2960
        private const val ACHIEVEMENTS_CAPABILITY = "cap:achievements"
        private const val ACHIEVEMENTS_UNSEEN = "achievements:new"
        private const val ACH_ICON = 16
        private val POKECARD_ICON: class_2960
        private const val POKECARD_ICON_SIZE = 16
        private const val POKECARD_BUTTON_GAP = 1
        private const val POKECARD_DISABLED_ALPHA = 0.5f
        private const val POKECARD_FALLBACK_ITEM = "minecraft:paper"
        /**
         * Boolean? gives three states: null, true and false. Being in the companion, the value is
         * kept across screen instances.
         */
        private var pokecardIconChecked: Boolean? = null
        private const val POKECARD_HUB_HINT = "Spend one on the Run Summary to redeem a run's Rogue Points."
        private const val ROGUE_POINTS_NAME = "Rogue Points"
        private const val ACH_HEADER_H = 12
        private const val ACH_ROW_H = 30
        private const val ACH_ROW_GAP = 4
        private const val ACH_LEVEL_H = 10
        private const val ACH_LEVEL_PAD = 3
        private const val ACH_TEXT_X = 28
        private const val ACH_RIGHT_PAD = 16
        private const val ACH_LEVEL_GAP = 5
        private const val ACH_NUMERAL_W = 12
        private const val ACH_BAR_W = 56
        private const val ACH_BAR_H = 4
        private const val ACH_STATUS_W = 72
        private val ACH_NEW_LABEL: String
        private const val ACH_NEW_W = 18
        private const val ACH_NEW_H = 7
        private const val ACH_NAME_SCALE = 0.75f
        private const val ACH_TEXT_SCALE = 0.62f
        private const val ACH_LOCKED_SHADE = 0.35f
        private val ACH_COMPLETE_LABEL: String
        private val ACH_LEVELS_LABEL: String
        private const val ACH_SECRET_TEXT = "A secret achievement \u2014 keep playing to find it."
        private val ACH_DATE_FORMAT: DateTimeFormatter
        private val ROMAN_NUMERALS: Array<String>
        /**
         * The two tab ids are plain Ints 0 and 1, matching the Int rpTab field.
         */
        private const val RP_TAB_DAILY = 0
        private const val RP_TAB_WEEKLY = 1
        private val RP_TAB_LABELS: Array<String>
        private val RP_RESET_TIMES: Array<String>
        private const val RP_HEADER_H = 24
        private const val RP_BAR_LEFT = 78
        private const val RP_BAR_RIGHT_GAP = 8
        private const val RP_PILL_W = 54
        private const val RP_PILL_H = 14
        private const val RP_PILL_BG = 0x0E1418
        /**
         * The track spans from 28 to 28 + 38 = 66, which ends above RP_TABS_Y at 70.
         */
        private const val RP_TRACK_Y = 28
        private const val RP_TRACK_H = 38
        private const val RP_TRACK_INSET = 4
        private const val RP_NODE_Y = 40
        private const val RP_WINDOW = 7
        private const val RP_TABS_Y = 70
        private const val RP_TAB_W = 64
        private const val RP_TAB_H = 14
        private const val RP_TAB_GAP = 4
        /**
         * Five rows of 19 with four gaps of 2 run from 88 to 88 + 95 + 8 = 191, inside PANEL_H
         * 230.
         */
        private const val RP_ROWS_Y = 88
        private const val RP_ROW_H = 19
        private const val RP_ROW_GAP = 2
        /**
         * Also sizes the rpRowHover array, so at most five task rows have a hover slot.
         */
        private const val RP_MAX_ROWS = 5
        private const val RP_ROW_PAD = 8
        private const val RP_SIDE_W = 56
        private const val RP_CLAIM_W = 46
        private const val RP_CLAIM_H = 13
        private const val RP_TOOLTIP_REWARDS = 8
        private const val RP_REFRESH_GRACE_MS = 5000L
        private const val RP_LEVEL_SCALE = 0.9f
        private const val RP_TEXT_SCALE = 0.75f
        private const val RP_SMALL_SCALE = 0.6f
        private const val RP_COUNTDOWN_SCALE = 0.7f
        private const val RP_CLAIMED_GREY = 0x6E7A86
        private const val RP_EGG_ITEM = "minecraft:egg"
        private val RP_ROGUE_POINTS_ICON: class_2960
        private const val RP_CLAIM_PILL_LABEL = "CLAIM"
        private const val RP_CLAIM_LABEL = "Claim"
        private const val RP_CLAIMED_LABEL = "Claimed"
        private const val RP_NEXT_LEVEL_LABEL = "Next level"
        private const val RP_COMPLETE_TEXT = "Rogue Path complete!"
        private const val RP_LOAD_FAILED = "Could not load your Rogue Path."
        private const val RP_NO_TASKS = "No tasks right now."
        private const val RP_NO_REWARDS = "No rewards this season."
        private const val ROGUE_PATH_CLAIM_HINT = "Rogue Path rewards are waiting to be claimed."
        private const val SHOP_BTN_H = 52
        private const val SHOP_BTN_GAP = 14
        private val SHOP_ENTRIES: List<ShopEntry>
        private const val TICKET_EXCHANGE_CAPABILITY = "cap:ticketexchange"
        private val TICKET_VOUCHER_ICON: class_2960
        private val TICKET_EXCHANGE_SHOP_ENTRY: ShopEntry
        /**
         * These tokens are literal strings. TX_RESET_TOKEN "reset" is a prefix of
         * TX_RESET_IN_TOKEN "reset_in".
         */
        private const val TX_BUNDLE_PREFIX = "tickets:"
        private const val TX_TICKETS_TOKEN = "tickets"
        private const val TX_RESET_TOKEN = "reset"
        private const val TX_RESET_IN_TOKEN = "reset_in"
        /**
         * Holds the same text as ROGUE_POINTS_NAME, but as a separate constant, so editing one
         * leaves the other unchanged.
         */
        private const val ROGUE_POINTS = "Rogue Points"
        private const val TX_HEADER_H = 44
        private const val TX_TERMS_Y = 50
        /**
         * Cards start at y 62 and are 116 tall, ending at 178.
         */
        private const val TX_CARDS_Y = 62
        private const val TX_CARD_H = 116
        private const val TX_CARD_GAP = 8
        private const val TX_CARD_MAX_W = 164
        private const val TX_MAX_BUNDLES = 4
        private const val TX_USAGE_W = 150
        private const val TX_ICON = 64
        private const val TX_ICON_Y = -8
        private val TX_FAN_OFFSETS: IntArray
        private const val TX_NAME_Y = 48
        private const val TX_PRICE_Y = 61
        private const val TX_BLOCK_Y = 73
        private const val TX_BTN_W = 96
        private const val TX_BTN_H = 18
        private const val TX_BTN_BOTTOM = 10
        private const val TX_BLOCKED_ALPHA = 0.45f
        private const val TX_BALANCE_SCALE = 1.2f
        private const val TX_VALUE_SCALE = 0.75f
        private const val TX_PRICE_SCALE = 0.8f
        private const val TX_SMALL_SCALE = 0.62f
        private val TX_TICKETS_LABEL: String
        private val TX_USED_LABEL: String
        private const val TX_EXCHANGE_LABEL = "Exchange"
        private const val TX_UNAVAILABLE = "The Ticket Exchange is unavailable right now."
        private const val SUMMER_HEADER_H = 20
        private const val SUMMER_ROW_H = 48
        private const val SUMMER_ROW_GAP = 7
        private const val SUMMER_CLAIM_W = 66
        private const val SUMMER_CLAIM_H = 18
        /**
         * SUMMER_REQ_PREFIX "req:" and SUMMER_REQ_UNMET "unmet" are exact literal strings.
         */
        private const val SUMMER_REQ_PREFIX = "req:"
        private const val SUMMER_REQ_UNMET = "unmet"
        private const val SUMMER_REQ_MET_MARK = "\u2714"
        private const val SUMMER_REQ_UNMET_MARK = "\u2718"
        /**
         * The requirement text scale ranges between 0.7 and a floor of 0.6. FIT_EPSILON 0.01 is a
         * small float tolerance beside these scales.
         */
        private const val SUMMER_REQ_SCALE = 0.7f
        private const val SUMMER_REQ_MIN_SCALE = 0.6f
        private const val FIT_EPSILON = 0.01f
        private const val SUMMER_REQ_GAP = 6
        private val STAT_LABELS: Array<String>
        private val STAT_COLORS: IntArray
        /**
         * Five columns of 64 with four gaps of 4 give 5×64 + 4×4 = 336, the same width as PANEL_W
         * minus PAD on both sides.
         */
        private const val STARTER_COLS = 5
        private const val STARTER_CELL_W = 64
        private const val STARTER_CELL_H = 58
        private const val STARTER_GAP_X = 4
        /**
         * Row pitch 62 is STARTER_CELL_H 58 plus 4, the same spacing as STARTER_GAP_X.
         */
        private const val STARTER_PITCH_Y = 62
        private const val STARTER_PICK_EDITOR = "cap:starterpickeditor"
        private const val STARTER_SHOP_TOOLBAR_H = 18
        private val STARTER_UPGRADES_LABEL: String
        private val CHOOSE_STARTER_LABEL: String
        private const val TIER_HEADER_H = 14
        private const val GRID_SB_INSET = 3
        private const val GRID_SB_GRAB_PAD = 3
        private const val STARTER_LIST_CAPABILITY = "cap:starterlist"
        private const val STARTER_LIST_CLAIMABLE = "starterlist:claimable"
        private const val STARTER_LIST_CLAIM_HINT = "Tickets to claim in the Starter List!"
        /**
         * Long thresholds: 1 ticket here and 300 Rogue Points for POKEMON_BORDER_ROGUE_POINTS.
         */
        private const val STARTER_BORDER_TICKETS = 1L
        private const val TICKETS = "Tickets"
        private val VOUCHER_TIERS: List<class_2960>
        private const val BANNER_RATE_VOUCHER = 10
        private const val VOUCHER_SIZE = 32
        private const val VOUCHER_CX_INSET = 14
        private const val VOUCHER_CY_OFFSET = 12
        private const val VOUCHER_Z = 200.0f
        /**
         * A 500 wiggle sits inside each 1800 period, and neighbours are offset by 270.
         */
        private const val VOUCHER_WIGGLE_PERIOD_MS = 1800L
        private const val VOUCHER_WIGGLE_MS = 500L
        private const val VOUCHER_WIGGLE_DEG = 7.0f
        private const val VOUCHER_WIGGLE_STAGGER_MS = 270L
        private const val VOUCHER_COUNT_RIGHT = 4
        private const val VOUCHER_COUNT_Y = 22
        private const val VOUCHER_COUNT_SCALE = 0.62f
        /**
         * The netherite shimmer uses a 2600 period with a 330 stagger between neighbours.
         */
        private const val NETHERITE_SHIMMER_PERIOD_MS = 2600L
        private const val NETHERITE_SHIMMER_STAGGER_MS = 330L
        private const val NETHERITE_SHIMMER_HEAD = 0xF2E8FF
        private const val NETHERITE_SHIMMER_Z = 150.0f
        private const val STARTER_LIST_UNKNOWN = "???"
        private const val POKEMON_LIST_CAPABILITY = "cap:pokemonlist"
        private const val POKEMON_LIST_CLAIMABLE = "pokemonlist:claimable"
        private const val POKEMON_LIST_CLAIM_HINT = "Rogue Points to claim in the Pokemon List!"
        private const val POKEMON_BORDER_ROGUE_POINTS = 300L
        private const val CLAIM_ALL_CAPABILITY = "cap:claimall"
        private val CLAIM_ALL_LABEL: String
        private const val HELP_BOX_SIZE = 9
        private const val HELP_BOX_GAP = 4
        private const val HELP_BOX_Y = 5
        private const val HELP_TIP_TEXT_W = 176
        private const val HELP_TIP_ENTRY_GAP = 3
        private val HELP_TIP_BASE: Int
        /**
         * At 400.0f, HELP_TIP_Z is the largest of the Z constants, compared with 200.0f for
         * MODAL_Z, VOUCHER_Z and PREVIEW_RIBBON_Z, and 150.0f for NETHERITE_SHIMMER_Z.
         */
        private const val HELP_TIP_Z = 400.0f
        private val FILTERS_LABEL: String
        private const val FILTER_ICON_W = 7
        private const val FILTER_ICON_H = 6
        private const val FILTER_CHIP_GAP = 6
        private const val FILTER_BOX = 7
        private const val FILTER_MENU_W = 116
        private const val FILTER_MENU_PAD = 3
        private const val FILTER_ROW_H = 14
        private const val FILTER_STEP_W = 11
        private const val FILTER_PERK_VALUE_W = 12
        private const val NO_FILTER_MATCH = "No starters match these filters."
        /**
         * Distinct single bits, 1 and 2, so both flags can be set together in one Long as 3 and
         * tested separately with a bitwise and.
         */
        private const val COSMETIC_BIT_SHINY = 1L
        private const val COSMETIC_BIT_RADIANT = 2L
        private const val MODAL_Z = 200.0f
        /**
         * Three columns of 108 with two gaps of 4 give 3×108 + 2×4 = 332.
         */
        private const val MASK_COLS = 3
        private const val MASK_CELL_W = 108
        private const val MASK_CELL_H = 92
        private const val MASK_GAP = 4
        /**
         * The detail section heights (58, 26, 44 and 24) are fixed pixel blocks, with DETAIL_GAP 8
         * and DETAIL_GAP_TIGHT 4 as the two spacing choices.
         */
        private const val DETAIL_PORTRAIT_W = 64
        private const val DETAIL_GAP = 8
        private const val DETAIL_GAP_TIGHT = 4
        private const val DETAIL_ABILITY_H = 58
        private const val DETAIL_LEVEL_H = 26
        private const val DETAIL_MOVES_H = 44
        private const val DETAIL_NATURE_H = 24
        private const val EX_PERK = 2
        private const val PICK_EX_DESCRIPTION_WIDTH = 240
        private const val PREVIEW_LABEL = "Locked Preview"
        private const val PREVIEW_RIBBON_H = 10
        private const val PREVIEW_RIBBON_Z = 200.0f
        private val PREVIEW_NEXT_PERK: String
        private const val PREVIEW_NOTICE_H = 12
        private val STARTER_COSMETICS: List<StarterCosmetic>
        private const val COSMETIC_TOKEN_PREFIX = "cosmetic:"
        /**
         * LAB_MAX_BANNERS is 3. Each lab row is 54 tall with a 6 gap, and its 46-wide portrait is
         * 8 less than the row height.
         */
        private const val LAB_MAX_BANNERS = 3
        private const val LAB_HEADER_H = 16
        private const val LAB_ROW_H = 54
        private const val LAB_ROW_GAP = 6
        private const val LAB_PORTRAIT = 46
        private const val LAB_PITY_BAR_W = 150
        private const val FEATURED_TIER = 6
        private const val BANNER_PORTRAIT = 108
        /**
         * BANNER_MAX_RATES 6 rows at BANNER_RATE_ROW_H 11 each span 66.
         */
        private const val BANNER_MAX_RATES = 6
        private const val BANNER_RATE_ROW_H = 11
        private const val BANNER_BTN_H = 20
        private const val BANNER_BTN_GAP = 8
    }
}
