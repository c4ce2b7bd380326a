/*
 * Declares AdventureScreen, a subclass of class_437 built with a null constructor argument,
 * together with a private table of constants that size, time and word its pages. The visible
 * strings show which pages these are: a pull flow with pity, rates, odds and a click-to-reveal
 * stage; pickers for nature, ability, held item and type; a move table; leaderboards; stats,
 * best-run and history views; a past-attempt view; an end-of-run summary with retry and redeem;
 * and a play/pick flow with a duos variant. Keeping pixel sizes, scales, millisecond timings,
 * tokens and text together means a layout or wording change happens in one place.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalType
import kotlin.Pair
import net.minecraft.class_2960
import net.minecraft.class_437

class AdventureScreen : class_437(null) {
    /**
     * Pairs a token with the label shown for a leaderboard. It is a nested class, not an inner
     * one, so an instance holds no reference to a screen and can be created inside the companion
     * for LB_BOARDS.
     */
    private class LbBoard(val token: String, val label: String)

    /**
     * Private, so only AdventureScreen can read these values. Every const entry is inlined where
     * it is used. The List, ElementalType, class_2960 and some String entries are plain vals,
     * because Kotlin allows const only for primitives and String literals.
     */
    private companion object {
        const val BANNER_PITY_H = 30
        const val TIER5_PITY_KEY = "tier5"
        const val BANNER_RATES_LABEL = "Rates"
        const val ODDS_SHINY_TOKEN = "shiny"
        const val ODDS_RADIANT_TOKEN = "radiant"
        /**
         * TIER5_PITY_KEY spells out this prefix followed by 5. Renaming the prefix does not update
         * that key, so the two spellings would then differ.
         */
        const val RATE_TIER_PREFIX = "tier"
        const val RATE_FEATURED_TOKEN = "featured"
        const val BANNER_ODDS_SCALE = 0.62f
        const val DEFAULT_MAX_PERK = 8
        val PULL_COUNTS: List<Int>
        /**
         * With PULL_COLS at 5, ten shown results fill exactly two rows if the cells are placed row
         * by row.
         */
        const val PULL_MAX_SHOWN = 10
        const val PULL_SPOTLIGHT = 132
        const val PULL_COLS = 5
        /**
         * Five 62-pixel cells with four 6-pixel gaps span 5*62 + 4*6 = 334 pixels. A seven-column
         * nature grid of 46-pixel cells with 2-pixel gaps comes to the same width (7*46 + 6*2 =
         * 334).
         */
        const val PULL_CELL_W = 62
        const val PULL_CELL_H = 78
        const val PULL_GAP = 6
        const val PULL_BTN_H = 18
        const val PULL_BACK_W = 64
        const val PULL_ACTION_W = 90
        const val PULL_LABEL_SCALE = 0.75f
        const val PULL_LABEL_PAD = 4
        const val PULL_TOAST_SCALE = 0.75f
        const val PULL_TOAST_HALF_H = 6
        const val POKE_BALL_ITEM = "cobblemon:poke_ball"
        const val MASTER_BALL_ITEM = "cobblemon:master_ball"
        /**
         * Packed RGB integer kept in decimal form. Edit it as a whole colour value, not digit by
         * digit.
         */
        const val PULL_CARD_RGB = 860467
        const val PULL_BALL_SCALE = 4.0f
        const val PULL_GLOW_R = 46.0f
        const val PULL_RAY_COUNT = 14
        const val PULL_SILHOUETTE_RAY_ALPHA = 144
        const val PULL_CELL_RAY_LEN = 44.0f
        const val PULL_RING_FROM = 20.0f
        const val PULL_RING_TO = 66.0f
        const val PULL_RING_W = 3.0f
        const val PULL_BALL_BOTTOM = 6.0f
        const val PULL_FX_Z = 200.0f
        /**
         * Millisecond durations are Long, so arithmetic with other Long values needs no widening.
         * The pull timings range from 150 for the skip fade to 5000 for the cry tick.
         */
        const val PULL_CRY_TICK_MS = 5000L
        const val REVEAL_KEY_PREFIX = "#pull"
        const val PULL_STALE_CUE_MS = 1000L
        const val PULL_SKIP_FADE_MS = 150L
        const val PULL_STAGE_CLICK_MS = 400L
        const val PULL_REVEAL_PROMPT = "Click to reveal"
        const val PULL_NAME_HOLD_MS = 800L
        const val CARD_CUE_KEY = 1000
        const val PULL_NAME_DY = 4
        const val PULL_NAME_ROW_W = 172
        const val PULL_NAME_BADGE_GAP = 4
        const val PERK_TRACK_DY = 16
        const val PERK_TRACK_W = 150
        const val PERK_TRACK_H = 4
        const val PERK_TRACK_TEXT_DY = 14
        /**
         * Each entry pairs an Int with a String. kotlin.Pair is imported explicitly, although
         * Kotlin already makes it visible by default.
         */
        val PERK_TRACK_MARKS: List<Pair<Int, String>>
        /**
         * States that a newly pulled entry starts at Perk 0 and that duplicates raise its level.
         * Any change to the perk numbering must be reflected in this text by hand.
         */
        const val PERK_NEW_LINE = "Perk 0 \u00b7 Unlocked \u2014 duplicates raise its Perk Level"
        const val PULL_CALLOUT_GAP = 10
        const val PULL_CALLOUT_LINE_H = 7
        const val PULL_CALLOUT_MAX_LINES = 4
        const val PULL_EX_TAG_H = 14
        const val PULL_CALLOUT_STACK_GAP = 4
        const val PULL_SHINY_TAG = "\u2726 Shiny"
        const val PULL_RADIANT_TAG = "\u2726 Radiant"
        const val PULL_TAG_H = 11
        const val PULL_TAG_INSET = 4
        const val PULL_CELL_TAG_H = 9
        const val PULL_CELL_TAG_INSET = 2
        const val PULL_SPARKLE_DRIFT = 6.0f
        const val PULL_CELL_SPARKLE_DRIFT = 2.0f
        const val PULL_SPARKLE_FOOT = 2
        /**
         * These lowercase tokens are separate from the user-facing tag strings above them.
         * Changing a tag's text does not change these tokens.
         */
        const val PULL_NEW = "new"
        const val PULL_MAX = "max"
        const val NATURE_COLS = 7
        const val NATURE_CELL_W = 46
        const val NATURE_CELL_H = 40
        const val NATURE_GAP = 2
        const val NATURE_HEADER_H = 14
        const val ABILITY_HEADER_H = 14
        const val ABILITY_PLATE_H = 52
        const val ABILITY_PLATE_GAP = 6
        const val ABILITY_DESC_TOP = 20
        const val ABILITY_LINE_H = 8
        const val ABILITY_DESC_LINES = 3
        /**
         * Has the same text as ITEM_CURRENT_LABEL but is a separate constant, so the two can drift
         * apart if only one is edited.
         */
        const val ABILITY_CURRENT_LABEL = "\u2714 Current"
        const val CONFIRM_W = 240
        const val CONFIRM_H = 96
        const val CONFIRM_BTN_W = 80
        const val CONFIRM_LINES = 3
        const val TICKET_PROMPT_TITLE = "Not enough tickets"
        /**
         * This 300 ms delay before the ticket prompt responds is shorter than the 500 ms
         * SUM_ARM_MS used on the summary page.
         */
        const val TICKET_PROMPT_ARM_MS = 300L
        const val ABILITY_ROW_TOKEN = "ability:current"
        const val ABILITY_HIDDEN_FLAG = "hidden"
        const val CHANGE_ABILITY_LABEL = "Change Ability"
        const val HIDDEN_TAG = "Hidden"
        const val HIDDEN_ABILITY_RGB = 15913101
        const val ITEM_HEADER_H = 14
        const val ITEM_COLS = 5
        const val ITEM_CELL_W = 64
        const val ITEM_CELL_H = 38
        const val ITEM_GAP = 4
        const val ITEM_ICON_TOP = 3
        const val ITEM_NAME_Y = 22
        const val ITEM_TAG_Y = 29
        const val ITEM_MASK_PORTRAIT = 18
        const val ITEM_NONE_GLYPH = "\u2205"
        const val ITEM_CURRENT_LABEL = "\u2714 Current"
        const val ITEM_FREE_LABEL = "Free"
        /**
         * ITEM_PERK_LABEL and ITEM_PERK both state perk 1. Nothing here derives the label from the
         * number, so changing one requires changing the other.
         */
        const val ITEM_PERK_LABEL = "Perk 1"
        const val ITEM_PERK = 1
        /**
         * The four item kinds use the values 0 to 3 and must stay distinct, or two kinds could not
         * be told apart.
         */
        const val ITEM_KIND_HELD = 0
        const val ITEM_KIND_MEGA = 1
        const val ITEM_KIND_MASK = 2
        const val ITEM_KIND_DEFAULT = 3
        /**
         * The item tokens share the "item:" prefix, just as ABILITY_ROW_TOKEN uses "ability:".
         */
        const val ITEM_ROW_TOKEN = "item:current"
        const val ITEM_LOCKED_TOKEN = "item:locked"
        const val ITEM_TEAL_PASSIVE_TOKEN = "item:passive:teal"
        const val CHANGE_ITEM_LABEL = "Change Item"
        const val CHANGE_ITEM_CONFIRM_TITLE = "Change Item?"
        const val ITEM_BUTTON_ICON_SCALE = 0.625
        const val ITEM_BUTTON_ICON_GAP = 3
        const val MEGA_STONE_RGB = 14712575
        const val OGERPON_KEY = "cobblemon:ogerpon"
        const val OGERPON_NO_MASK = "none"
        /**
         * Six 51-pixel type cells with five 5-pixel gaps span 6*51 + 5*5 = 331 pixels. That is
         * three less than the pull and nature grids.
         */
        const val TYPE_COLS = 6
        const val TYPE_CELL_W = 51
        const val TYPE_CELL_H = 50
        const val TYPE_GAP = 5
        const val TYPE_HEADER_H = 14
        /**
         * Holds Cobblemon ElementalType values, which is why it cannot be const.
         */
        val STANDARD_TYPES: List<ElementalType>
        const val MOVE_HEADER_H = 24
        const val MOVE_ROW_H = 13
        /**
         * The four fixed move columns add up to 46 + 24 + 26 + 26 = 122 pixels. Widening one of
         * them leaves less room for whatever shares the row.
         */
        const val COL_CAT = 46
        const val COL_PP = 24
        const val COL_POW = 26
        const val COL_ACC = 26
        const val POPUP_W = 240
        const val POPUP_H = 138
        const val LB_ROW_H = 16
        /**
         * The row height drops from 16 to 15 when tabs are shown. This wins back some of the
         * 14-pixel tab strip plus its 3-pixel gap.
         */
        const val LB_ROW_H_TABBED = 15
        const val LB_TAB_SEG_W = 80
        const val LB_TAB_H = 14
        const val LB_TAB_GAP = 3
        val LB_BOARDS: List<LbBoard>
        const val LB_DUOS_PREFIX = "duos_"
        const val LB_PAIR_HEAD_X = 44
        const val LB_PAIR_NAME_X = 61
        const val LB_SCORE_GAP = 6
        const val LB_PAIR_SEP = " & "
        /**
         * The text before the colon follows the same token style as "item:" and "ability:".
         */
        const val LB_ATTEMPT_PREFIX = "attempt:"
        const val LB_VIEW_RUN_HINT = "Click to view this run."
        const val STATS_ROW_H = 24
        const val STATS_ROW_GAP = 6
        const val STATS_LEFT_W = 192
        const val STATS_COL_GAP = 8
        const val STATS_BTN_H = 24
        const val STATS_BTN_GAP = 6
        const val STATS_WINS_TITLE_Y = 8
        const val STATS_WINS_TOP = 20
        const val STATS_WINS_ROW_H = 14
        const val STATS_WINS_ROW_GAP = 3
        const val STATS_LEGACY_WINS_SIZE = 4
        const val STATS_VALUE_MIN_SCALE = 0.6f
        /**
         * The capability token uses a "cap:" prefix, which keeps it apart from the row tokens
         * above.
         */
        const val HISTORY_CAPABILITY = "cap:history"
        const val BEST_HEADER_H = 28
        const val BEST_STARTER_H = 40
        const val BEST_TEAM_LABEL_Y = 80
        const val BEST_TEAM_Y = 90
        const val BEST_TEAM_CELL = 42
        const val BEST_TEAM_GAP = 4
        const val BEST_LISTS_Y = 138
        const val BEST_LIST_GAP = 12
        const val BEST_LIST_MAX = 4
        const val BEST_LIST_PITCH = 8
        const val HIST_LABEL_H = 11
        const val HIST_ROW_H = 26
        const val HIST_ROW_GAP = 3
        const val HIST_SECTION_GAP = 5
        const val HIST_PORTRAIT = 24
        const val HIST_TEXT_X = 32
        const val HIST_SCORE_RIGHT = 15
        const val HIST_CHEVRON_INSET = 10
        const val HIST_LABEL_SCALE = 0.75f
        const val HIST_LINE_SCALE = 0.75f
        const val HIST_SMALL_SCALE = 0.62f
        const val HIST_PART_GAP = 5
        const val HIST_PART_SPACE = "   "
        val HIST_BEST_LABEL: String
        val HIST_RECENT_LABEL: String
        val HIST_BEST_TAG: String
        val HIST_COINS_LABEL: String
        const val HIST_EMPTY_TEXT = "No runs yet \u2014 start one from Play!"
        val HIST_NO_RECENT_TEXT: String
        const val HIST_BEST_HINT = "Your best run"
        /**
         * The 100-versus-80 round count exists only in this string. It is not tied to
         * CLASSIC_NORMAL_TOKEN or to any number here.
         */
        const val HIST_CLASSIC_HINT = "A 100-round run, from before Normal became 80 rounds."
        const val HIST_VIEW_RUN_HINT = "Click to view this run."
        const val HIST_KEY_PREFIX = "#hist"
        const val HIST_REDEEM_H = 12
        val HIST_REDEEM_LABEL: String
        val HIST_REDEEMED_LABEL: String
        val HIST_REDEEM_TITLE: String
        /**
         * Together with SUM_REDEEM_LATER_TIP and UNREDEEMED_LEAVE_NOTE, this states one rule: only
         * the latest run can be redeemed, and only until another run starts. All three strings
         * need editing together.
         */
        const val HIST_REDEEM_RULE = "Only your most recent run can be redeemed."
        const val HIST_REDEEM_HINT = "Click to redeem."
        const val CLASSIC_NORMAL_TOKEN = "classic_normal"
        const val MODE_CLASSIC_RGB = 12888167
        const val ATT_STARTER_W = 170
        const val ATT_PLATE_GAP = 6
        const val ATT_DUOS_COL_GAP = 4
        const val ATT_DUOS_PLATE_Y = 32
        const val ATT_DUOS_PLATE_H = 42
        const val ATT_DUOS_HEAD = 10
        const val ATT_DUOS_TEAM_LABEL_Y = 78
        const val ATT_DUOS_TEAM_Y = 86
        const val ATT_DUOS_CELL = 26
        const val ATT_DUOS_CELL_GAP = 2
        const val ATT_DUOS_LISTS_Y = 120
        const val ATTEMPT_MISSING_TEXT = "That run isn't available."
        const val ATT_KEY_PREFIX = "#att"
        val ATT_COINS_LABEL: String
        const val ATT_COINS_GAP = 16
        const val SUM_HEADER_H = 34
        const val SUM_TITLE_SCALE = 1.5f
        const val SUM_SCORE_SCALE = 1.35f
        const val SUM_DETAIL_SCALE = 0.75f
        const val SUM_SMALL_SCALE = 0.62f
        const val SUM_RIBBON_Y = 37
        const val SUM_RIBBON_H = 9
        const val SUM_BODY_Y = 50
        const val SUM_PLATE_TEXT_H = 27
        const val SUM_SOLO_PLATE_H = 40
        const val SUM_SOLO_CELL = 32
        const val SUM_SOLO_CELL_GAP = 2
        const val SUM_SOLO_GAP = 6
        const val SUM_SOLO_LISTS_DY = 45
        const val SUM_SOLO_LIST_ROWS = 7
        const val SUM_DUOS_PLATE_H = 36
        const val SUM_DUOS_TEAM_LABEL_DY = 39
        const val SUM_DUOS_TEAM_DY = 46
        const val SUM_DUOS_LISTS_DY = 76
        const val SUM_DUOS_LIST_ROWS = 4
        const val SUM_BTN_H = 18
        const val SUM_BTN_GAP = 6
        const val SUM_RETRY_W = 70
        const val SUM_CANCEL_W = 58
        const val SUM_LEAVE_W = 58
        const val SUM_NOTE_SCALE = 0.7f
        const val SUM_NOTE_LINE_H = 8
        const val SUM_TIP_W = 220
        /**
         * SUM_ARM_MS (500), SUM_COUNT_MS (900) and SUM_INFLIGHT_MS (2500) increase in that order.
         * The first is the shortest and the last is the longest of the summary timings.
         */
        const val SUM_ARM_MS = 500L
        const val SUM_COUNT_MS = 900L
        const val SUM_INFLIGHT_MS = 2500L
        const val SUM_KEY_PREFIX = "#sum"
        val SUM_SCORE_LABEL: String
        val SUM_BONUS_LABEL: String
        val SUM_POINTS_LABEL: String
        val SUM_NO_POINTS_LABEL: String
        val SUM_TIME_LABEL: String
        val SUM_COINS_LABEL: String
        const val SUM_COINS_GAP = 10
        const val SUM_NOTES_ICON = "\u2726 "
        val SUM_PB_LABEL: String
        val SUM_PREVIOUS_BEST_LABEL: String
        val SUM_WITH_LABEL: String
        const val SUM_ACHIEVEMENTS_HEADING = "Achievements unlocked this run"
        const val SUM_ROGUE_PATH_HEADING = "Rogue Path tasks completed this run"
        const val SUM_NOTES_SEP = "   "
        val SUM_RETRY_LABEL: String
        val SUM_WAITING_LABEL: String
        val SUM_STARTING_LABEL: String
        val SUM_CANCEL_LABEL: String
        val SUM_LEAVE_LABEL: String
        /**
         * Each retry message comes in a solo and a duos wording. The duos texts add the rule that
         * both players must press Retry.
         */
        const val SUM_RETRY_HINT = "Retry keeps your starter, restrictions and mode."
        const val SUM_RETRY_DUOS_HINT = "Retry keeps your starters, restrictions and mode once you both press it."
        const val SUM_RETRY_TIP = "Start a new run with the same starter, restrictions and mode."
        const val SUM_RETRY_DUOS_TIP = "Both players must press Retry."
        const val SUM_WAITING_TIP = "You pressed Retry: the run restarts once your partner does too."
        const val SUM_STARTING_TIP = "The new run is starting\u2026"
        const val SUM_UNAVAILABLE_TIP = "Retry isn't available for this run."
        const val SUM_CANCEL_HINT = "Take back your Retry."
        const val SUM_LEAVE_HINT = "Leave and return to spawn."
        const val SUM_ESC_HINT = "Closing this menu (Esc) leaves too."
        /**
         * Begins with a space, so a key name placed before it reads as a sentence.
         */
        const val SUM_INVENTORY_HINT = " opens your inventory; this page comes back."
        val SUM_POINTS_REDEEM_LABEL: String
        val SUM_POINTS_REDEEMED_LABEL: String
        const val SUM_REDEEM_W = 86
        val SUM_REDEEM_LABEL: String
        val SUM_NO_POKECARDS_LABEL: String
        val SUM_REDEEMED_LABEL: String
        const val SUM_REDEEM_LATER_TIP = "You can still redeem this run from History until you start another run."
        /**
         * The three codes are distinct and nonzero, so zero can stand apart from all of them.
         */
        const val UNREDEEMED_LEAVE = 1
        const val UNREDEEMED_RETRY = 2
        const val UNREDEEMED_CLOSE = 3
        val UNREDEEMED_TITLE: String
        const val UNREDEEMED_LEAVE_NOTE = "You can still redeem it from History until you start another run."
        /**
         * Warns that retrying forfeits redemption. This matches the rule in HIST_REDEEM_RULE that
         * only the most recent run can be redeemed.
         */
        const val UNREDEEMED_RETRY_NOTE = "Starting a new run means this run can't be redeemed anymore."
        const val PLAY_SB_W = 5
        const val PLAY_BAND_H = 22
        const val PLAY_BTN_W = 64
        const val PLAY_BTN_H = 20
        const val PICK_HEADER_H = 36
        const val PICK_HEADER_PAD = 8
        const val PICK_BAR_CY = 19
        const val PICK_BAR_LABEL_Y = 26
        const val PICK_LABEL_GAP = 4
        const val PICK_LIST_GAP = 4
        const val PICK_BAND_GAP = 3
        const val PICK_BAND_GAP_X = 10
        const val PICK_GROUP_H = 13
        const val PICK_GROUP_GAP = 4
        const val PICK_ROW_H = 24
        const val PICK_ROW_GAP = 2
        const val PICK_ROW_SLOT = 16
        const val PICK_SMALL_SCALE = 0.75f
        const val PICK_TINY_SCALE = 0.62f
        /**
         * Typed as class_2960, so it is a plain val rather than const.
         */
        val PICK_LOCK_ICON: class_2960
        const val PICK_LOCK_ART_SIZE = 16
        const val PICK_LOCK_ART_RIGHT = 13
        const val PICK_LOCK_ART_BOTTOM = 13
        const val PICK_LOCK_W = 9
        const val PICK_LOCK_H = 10
        const val PICK_GROUP_SCALE = 0.7f
        const val PICK_DP_SCALE = 0.7f
        const val PICK_DP_UNIT = " DP"
        const val PICK_TIP_W = 200
        /**
         * The PICK colour constants are packed RGB integers. Each line names the text role it
         * colours.
         */
        const val PICK_LOCKED_TEXT = 8292244
        const val PICK_LOCKED_DESC = 6252663
        const val PICK_SHORT_TEXT = 16757575
        const val PICK_REASON_TEXT = 16747130
        /**
         * An upper bound of 16 for the count named here.
         */
        const val DUOS_SENT_SETS_MAX = 16
        val PLAY_INK: Int
        const val DUOS_NO_REPLY_MS = 2000L
        const val DUOS_AREA_GAP = 6
        const val DUOS_COL_W = 104
        const val DUOS_COL_GAP = 6
        /**
         * DUOS_PLAYER_SCALE, DUOS_MODEL_BLOCKS and DUOS_FACE_YAW are Float values. Changing them
         * alters how the duos player figures are drawn, not how the columns are laid out.
         */
        const val DUOS_PLAYER_SCALE = 50.0f
        const val DUOS_MODEL_BLOCKS = 1.91f
        const val DUOS_FACE_YAW = 30.0f
        const val DUOS_CROWN_PX = 2
        val DUOS_CROWN: List<String>
        val DUOS_CROWN_H: Int
        const val DUOS_CROWN_GAP = 2
        const val DUOS_NAME_GAP = 4
        const val DUOS_BADGE_GAP = 4
        const val DUOS_BADGE_H = 11
        const val DUOS_BADGE_PAD = 10
        const val DUOS_BADGE_SCALE = 0.75f
        const val DUOS_IDLE_RGB = 10134450
        const val DUOS_MODE_TOP = 12
        /**
         * The mode strip sits 12 pixels down and is 26 pixels tall, so it ends 38 pixels from its
         * top reference.
         */
        const val DUOS_MODE_H = 26
    }
}
