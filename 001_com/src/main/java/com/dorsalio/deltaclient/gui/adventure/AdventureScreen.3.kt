/*
 * Holds the fixed data of a multi-page "Battle Factory Rogue" menu screen and sets up its
 * per-instance state. The companion object gathers menu entry lists, texture identifiers, label
 * strings, page-number sets, layout sizes and stat limits that the screen's pages read. The init
 * block resets selections, caches, hover animation arrays and reveal state whenever a screen is
 * built. The three overrides at the end turn off the background pass and keep the game running
 * while the screen is open.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.dorsalio.deltaclient.util.assetResource
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * TITLE_TEXT is a const, so it is inlined and available for the superclass constructor call before
 * any instance field is set.
 */
class AdventureScreen(
    private val parent: class_437?
) : class_437(class_2561.method_43470(TITLE_TEXT)) {

    /**
     * Companion values are shared by every instance and initialised once, top to bottom, so any
     * entry that reads another value (such as HUB_ENTRIES_LAB or SHOP_ENTRIES) must stay below the
     * value it reads.
     */
    companion object {
        private const val TITLE_TEXT = "Battle Factory Rogue"

        private val BACK_ICON: class_2960 = assetResource("textures/gui/currency/back_icon.png")

        /**
         * Membership is tested by Int value, so the order inside setOf doesn't matter, and a
         * repeated number would just collapse into one element.
         */
        private val BALANCE_PAGES: Set<Int> = setOf(1, 3, 4, 5, 23, 25, 6, 7, 11, 16, 18, 19, 20, 29, 32)
        /**
         * Shares 4, 5, 6, 7, 16, 23 and 25 with BALANCE_PAGES; 15 appears only here.
         */
        private val STARTER_CONTEXT_PAGES: Set<Int> = setOf(4, 5, 23, 25, 6, 7, 15, 16)

        /**
         * Positions matter: index 0 is Shop, 1 Play, 2 Stats and 3 Leaderboard, and
         * HUB_ENTRIES_LAB picks entries by these indices.
         */
        private val HUB_ENTRIES: List<HubEntry> = listOf(
            HubEntry("Shop",        "Spend your winnings on starter upgrades and event offers.",         "minecraft:emerald",     16763210,  1),
            HubEntry("Play",        "Play Solo or Duos: pick your restrictions, then start a run.",      "cobblemon:poke_ball",    5826784, 17),
            HubEntry("Stats",       "Your adventure record and highest clears.",                         "minecraft:writable_book", 5626218,  9),
            HubEntry("Leaderboard", "Top Solo and Duos scores.",                                         "minecraft:nether_star",  16763210,  8),
        )

        /**
         * Reorders the base entries by index to give Play, Steven's Lab, Shop, Stats, Leaderboard;
         * inserting or reordering entries in HUB_ENTRIES silently changes which entries land here.
         */
        private val HUB_ENTRIES_LAB: List<HubEntry> = listOf(
            HUB_ENTRIES[1],
            HubEntry("Steven's Lab", "Spend Tickets to unlock starters and raise their Perk Levels.", "cobblemon:master_ball", 11898111, 18),
            HUB_ENTRIES[0], HUB_ENTRIES[2], HUB_ENTRIES[3]
        )

        private val ROGUE_PATH_HUB_ICON: class_2960 = assetResource("textures/gui/roguelike/eclipse_core.png")
        /**
         * Unlike the base hub entries, this one passes an explicit texture as a sixth argument.
         */
        private val HUB_ROGUE_PATH_ENTRY = HubEntry(
            "Rogue Path", "Daily and weekly tasks that level up your Rogue Path.",
            "", 0x6CB4FF, 32, ROGUE_PATH_HUB_ICON
        )

        private val SEAL_ICON = assetResource("textures/gui/roguelike/seal.png")
        private val HALLOWEEN_KEY_ICON = assetResource("textures/gui/roguelike/halloween_key.png")
        private val HALLOWEEN_FRAGMENT_ICON = assetResource("textures/gui/roguelike/halloween_fragment.png")
        private val POKECARD_ICON = assetResource("textures/gui/roguelike/pokedex.png")

        private const val ACH_NEW_LABEL = "New"
        private const val ACH_COMPLETE_LABEL = "Complete: "
        private const val ACH_LEVELS_LABEL = "Levels: "
        /**
         * Locale.ENGLISH keeps month abbreviations in English whatever locale the player's system
         * uses.
         */
        private val ACH_DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH)

        /**
         * Covers only 1 through 10, stored at index n - 1, so index 0 gives "I" and index 9 gives
         * "X".
         */
        private val ROMAN_NUMERALS: Array<String> = arrayOf("I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X")

        private val RP_TAB_LABELS: Array<String> = arrayOf("Daily", "Weekly")
        /**
         * Parallel to RP_TAB_LABELS: index 0 pairs with "Daily" and index 1 with "Weekly", so both
         * arrays must keep the same order and length.
         */
        private val RP_RESET_TIMES: Array<String> = arrayOf("Every day at 00:00 (UTC)", "Every Monday at 00:00 (UTC)")

        /**
         * Built with class_2960.method_60656 instead of assetResource, unlike the other textures
         * declared here.
         */
        private val RP_ROGUE_POINTS_ICON = class_2960.method_60656("textures/delta/items/loot_orb.png")

        private val SHOP_ENTRIES: List<ShopEntry> = listOf(
            ShopEntry("Starter Upgrades", "Perks, natures, moves, EVs and items for the starters you own.", "cobblemon:poke_ball", 5826784, 3),
            ShopEntry("Halloween Exchange", "Trade Rogue Points for Event Tokens in one-time offers.", "minecraft:carved_pumpkin", 16747051, 11, HALLOWEEN_KEY_ICON),
        )

        private val TICKET_VOUCHER_ICON = assetResource("textures/gui/roguelike/vouchers/voucher_tier_5.png")
        /**
         * Its icon path is the same as tier 5 in VOUCHER_TIERS, and it takes one more trailing
         * argument than the entries in SHOP_ENTRIES.
         */
        private val TICKET_EXCHANGE_SHOP_ENTRY = ShopEntry("Ticket Exchange", "Trade Rogue Points for Tickets to spend in Steven's Lab.", "minecraft:paper", 11898111, 29, TICKET_VOUCHER_ICON, 32)
        private val TX_FAN_OFFSETS = intArrayOf(-6, -4, 0, -1, 6, 2)

        private const val TX_TICKETS_LABEL = "Your Tickets"
        private const val TX_USED_LABEL = "Exchanged today"

        private val STAT_LABELS = arrayOf("HP", "Atk", "Def", "SpA", "SpD", "Spe")
        /**
         * Parallel to STAT_LABELS, so index 0 pairs HP with 0xFF5959. These are plain 24-bit
         * values with no top byte, unlike HELP_TIP_BASE and PLAY_INK.
         */
        private val STAT_COLORS = intArrayOf(0xFF5959, 0xF5AC78, 0xFAE078, 0x9DB7F5, 0xA7DB8D, 0xFA92B2)

        private const val STARTER_UPGRADES_LABEL = "Starter Upgrades"
        private const val CHOOSE_STARTER_LABEL = "Choose Starter"

        // Voucher icons, tiers 1-7
        private val VOUCHER_TIERS: List<class_2960> = (1..7).map { assetResource("textures/gui/roguelike/vouchers/voucher_tier_$it.png") }

        private const val CLAIM_ALL_LABEL = "Claim All"

        /**
         * The literal exceeds Int.MAX_VALUE, so Kotlin types it as a Long; toInt() keeps the same
         * 32 bits, and these read back as a negative Int.
         */
        private const val HELP_TIP_BASE = 0xF00E1116.toInt()

        private const val FILTERS_LABEL = "Filters"

        private const val PREVIEW_NEXT_PERK = "Next: Research it in Steven's Lab"

        private val STARTER_COSMETICS: List<StarterCosmetic> = listOf(
            StarterCosmetic(
                "shiny", "Shiny", "shiny", "a shiny",
                "Your starter begins every run shiny while this is on.",
                false
            ),
            StarterCosmetic(
                "radiant", "Radiant", "radiant", "a radiant shiny",
                "Your starter begins every run radiant while this is on.",
                true
            )
        )

        private val PULL_COUNTS = listOf(
            1, 10
        )

        private val PERK_TRACK_MARKS = listOf(
            2 to "EX"
        )

        // The 18 standard types
        private val STANDARD_TYPES: List<ElementalType> = listOf(
            ElementalTypes.NORMAL, ElementalTypes.FIRE, ElementalTypes.WATER, ElementalTypes.GRASS,
            ElementalTypes.ELECTRIC, ElementalTypes.ICE, ElementalTypes.FIGHTING, ElementalTypes.POISON,
            ElementalTypes.GROUND, ElementalTypes.FLYING, ElementalTypes.PSYCHIC, ElementalTypes.BUG,
            ElementalTypes.ROCK, ElementalTypes.GHOST, ElementalTypes.DRAGON, ElementalTypes.DARK,
            ElementalTypes.STEEL, ElementalTypes.FAIRY
        )

        private val LB_BOARDS: List<LbBoard> = listOf(
            LbBoard("normal", "Solo"), LbBoard("duos_normal", "Duos"),
        )

        private const val HIST_BEST_LABEL = "✦ Best Run"
        private const val HIST_RECENT_LABEL = "Recent Runs"
        private const val HIST_BEST_TAG = "Best"
        private const val HIST_COINS_LABEL = "Rogue Coins "
        private const val HIST_NO_RECENT_TEXT = "No runs yet"
        private const val HIST_REDEEM_LABEL = "Redeem"
        private const val HIST_REDEEMED_LABEL = "Redeemed"
        private const val HIST_REDEEM_TITLE = "Redeem Run?"

        private const val ATT_COINS_LABEL = "Rogue Coins"

        private const val SUM_SCORE_LABEL = "Score"
        private const val SUM_BONUS_LABEL = "bonus"
        private const val SUM_POINTS_LABEL = "Rogue Points"
        private const val SUM_NO_POINTS_LABEL = "No Rogue Points"
        /**
         * The trailing space here and in SUM_COINS_LABEL lets a value be appended straight after
         * the label, while SUM_WITH_LABEL pads both sides.
         */
        private const val SUM_TIME_LABEL = "Time "
        private const val SUM_COINS_LABEL = "Rogue Coins "
        private const val SUM_PB_LABEL = "★ New Personal Best!"
        private const val SUM_PREVIOUS_BEST_LABEL = "Previous best: "
        private const val SUM_WITH_LABEL = " with "
        private const val SUM_RETRY_LABEL = "Retry"
        private const val SUM_WAITING_LABEL = "Waiting…"
        private const val SUM_STARTING_LABEL = "Starting…"
        private const val SUM_CANCEL_LABEL = "Cancel"
        private const val SUM_LEAVE_LABEL = "Leave"
        private const val SUM_POINTS_REDEEM_LABEL = "Rogue Points to redeem"
        private const val SUM_POINTS_REDEEMED_LABEL = "Rogue Points redeemed"
        private const val SUM_REDEEM_LABEL = "Redeem"
        private const val SUM_NO_POKECARDS_LABEL = "No Pokecards"
        private const val SUM_REDEEMED_LABEL = "Redeemed"
        private const val UNREDEEMED_TITLE = "Unredeemed Rewards"

        private val PICK_LOCK_ICON = assetResource("textures/gui/roguelike/ultraspace_levels_locked.png")
        /**
         * Same Long-to-Int conversion as HELP_TIP_BASE, giving a negative Int with identical bits.
         */
        private const val PLAY_INK: Int = 0xFF2B1C05.toInt()
        private const val DUOS_RUN_SUBTITLE = "Double battles"

        private const val DUOS_BTN_W = 76
        private const val DUOS_BTN_H = 20
        private const val DUOS_BTN_GAP = 6
        private const val DUOS_BTN_BOTTOM = 14
        private const val DUOS_COUNTDOWN_GAP = 4

        private const val DUOS_INFO_PAD = 4
        private const val DUOS_INFO_SCALE = 0.75f
        private const val DUOS_INFO_LINE_H = 8
        private const val DUOS_INFO_MAX_LINES = 3
        private const val DUOS_STATUS_W = 280
        private const val DUOS_STATUS_TEXT_PAD = 10
        private const val DUOS_STATUS_MAX_LINES = 12

        private const val DUOS_PICK_Z = 200f
        private const val DUOS_PICK_CARD_W = 232
        private const val DUOS_PICK_CARD_H = 128
        private const val DUOS_PICK_SLOT_TOP = 18
        private const val DUOS_PICK_SLOT_W = 84
        private const val DUOS_PICK_SLOT_H = 72
        private const val DUOS_PICK_SLOT_GAP = 28
        private const val DUOS_PICK_PORTRAIT = 56
        private const val DUOS_PICK_STATUS_DY = 14
        private val DUOS_PICK_TITLE = "Your pick is locked in"
        private val DUOS_PICK_CHOOSING = "Choosing…"
        private const val DUOS_PICK_HINT = "Back or Esc cancels the run for both."
        private const val DUOS_PICK_KEY_PREFIX = "#duospick"

        // Ogerpon mask form aspects
        private val OGERPON_MASK_ASPECTS = setOf(
            "shadowcrest", "hearthflame", "wellspring", "cornerstone", "stormpeak"
        )

        // Crown pattern, one string per row; each row is 2 px tall
        private val DUOS_CROWN = listOf(
            "h...h...h",
            "#h.#h#.##",
            "#########",
            "##t#r#t##",
            "#########",
            "ddddddddd",
        )
        /**
         * Follows the pattern length, so six rows give 12 px; adding a row grows it with no other
         * change. Every row is nine characters wide.
         */
        private val DUOS_CROWN_H = DUOS_CROWN.size * 2

        private const val EV_HEADER_H = 14
        /**
         * Each row plus its gap takes 20 + 4 = 24 px below the 14 px header.
         */
        private const val EV_ROW_H = 20
        private const val EV_ROW_GAP = 4
        private const val EV_STAT_MAX = 252
        /**
         * Equals 2 × EV_STAT_MAX + 4, so two stats can both reach 252 and leave exactly one
         * EV_SMALL_STEP for the rest.
         */
        private const val EV_TOTAL_MAX = 508

        private const val EV_SMALL_STEP = 4
        /**
         * Big steps don't divide the per-stat cap: 4 × 52 = 208, and a fifth step would reach 260,
         * past EV_STAT_MAX. Small steps land on it exactly, since 63 × 4 = 252.
         */
        private const val EV_BIG_STEP = 52
    }

    /**
     * Runs after the superclass constructor and assigns every shared field afresh, so each new
     * screen starts with empty selections, caches and reveal state instead of carrying them over.
     */
    init {
        sortedMoves = emptyList()
        toastText = ""
        selectedRestrictions = LinkedHashSet()
        playSeedMode = ""
        duosSentRestrictions = ArrayDeque()
        duosModels = HashMap()
        duosBrokenModels = HashSet()
        achExpanded = HashSet()
        achNewKeys = HashSet()
        rpRowHover = FloatArray(5)
        attemptBackPage = 27
        attemptBackBoard = ""
        revealBatchId = ""
        revealTell = PullTellPlan(1, false)
        revealFired = HashSet()
        revealAudio = RevealAudio()
        revealToast = ""
        revealCryBatch = ""
        exchangeBackBanner = ""
        // The size is a literal 6, which matches the five HUB_ENTRIES_LAB entries plus
        // HUB_ROGUE_PATH_ENTRY; rpRowHover and statsHover are literals too.
        hubHover = FloatArray(6)
        // Sized from SHOP_ENTRIES, so the two listed entries give 3 slots, and adding a shop entry
        // grows this array to match.
        shopHover = FloatArray(SHOP_ENTRIES.size + 1)
        statsHover = FloatArray(3)
        // Stamped at construction, so frame timing counts from when the screen is built.
        lastFrameAt = now()
        monStates = HashMap()
        iconCache = HashMap()
        mintCache = HashMap()
        moveNameCache = HashMap()
        // Int.MIN_VALUE is far below any real position, so the first comparison against it won't
        // match.
        pokemonListCacheLeft = Int.MIN_VALUE
    }

    // No blur or darkening behind the screen, and it doesn't pause the game.
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    /**
     * A constant answer that doesn't depend on parent or on which page is showing.
     */
    override fun method_25421(): Boolean = false

}
