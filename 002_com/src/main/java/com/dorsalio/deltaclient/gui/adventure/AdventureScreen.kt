/*
 * Runs a server-driven adventure menu. The server pushes AdventureMenuStatePacket snapshots, and
 * applyState stores each one. Player actions go back through sendAction and navigate, and new
 * actions are held off until the next snapshot arrives or a short lockout ends. applyState keeps
 * per-page UI state (scroll offsets, open popups, picked restrictions) while the page number stays
 * the same and resets it when the page changes. Closing sends ACTION_CLOSE at most once per
 * screen, and never after serverClosed. The panel layout comes from fixed size constants centred
 * in the window.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Battle Factory Rogue menu, driven by the server. Each received [AdventureMenuStatePacket]
 * replaces the shown state; the player's actions are forwarded back as [AdventureActionPacket]s.
 */
class AdventureScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Battle Factory Rogue")) {

    /**
     * Has the same fields as ShopEntry but is a separate type used only for HUB_ENTRIES.
     */
    private class HubEntry(val label: String, val description: String, val icon: String, val accent: Int, val page: Int)

    private class ShopEntry(val label: String, val description: String, val icon: String, val accent: Int, val page: Int)

    /**
     * Null until the first applyState call.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Copied from every snapshot and stamped on every outgoing action, including the close.
     */
    private var sessionId = 0
    /**
     * The snapshot's moves ordered by lowercase display name, rebuilt on each applyState.
     */
    private var sortedMoves: List<AdventureMove> = emptyList()
    /**
     * Set only by serverClosed, and it suppresses sendCloseIfNeeded.
     */
    private var serverClosing = false
    /**
     * Guards sendCloseIfNeeded so a close is attempted once per screen instance.
     */
    private var closeSent = false
    /**
     * Zero means nothing is pending. sendAction sets it to the send time, and applyState clears
     * it.
     */
    private var pendingAt = 0L
    private var toastText = ""
    /**
     * Zero means the last snapshot carried no toast.
     */
    private var toastKind = 0
    private var toastShownAt = 0L
    private var starterScroll = 0
    private var moveScroll = 0
    private var moveReplaceTarget: AdventureMove? = null
    private var starterBuyTarget: AdventureStarter? = null
    private var playScroll = 0
    /**
     * Ordered set of chosen restriction tokens. Insertion order is kept, and duplicates are
     * ignored.
     */
    private val selectedRestrictions = LinkedHashSet<String>()
    /**
     * One slot per button: the sizes 4, 3 and 2 match HUB_ENTRIES, SHOP_ENTRIES and STATS_BUTTONS.
     */
    private val hubHover = FloatArray(4)
    private val shopHover = FloatArray(3)
    private val statsHover = FloatArray(2)
    /**
     * Drag flags for the two scrollbars. applyState clears both on a page change.
     */
    private var sbDragging = false
    private var sbGrab = 0
    private var playSbDragging = false
    private var playSbGrab = 0

    private var lastFrameAt = now()
    private var lastPartialTick = 0f
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Caches keyed by string that applyState does not clear, so entries live as long as the
     * screen.
     */
    private val monStates = HashMap<String, FloatingState>()
    private val iconCache = HashMap<String, class_1799>()
    private val mintCache = HashMap<String, class_1799>()
    private val moveNameCache = HashMap<String, String>()

    // No background blur or darkening behind the menu.
    override fun method_57734(partialTick: Float) {}

    /**
     * Also left empty, so no default background is drawn here either.
     */
    override fun method_57735(graphics: class_332) {}

    /**
     * Returning false tells the game not to pause while this menu is open.
     */
    override fun method_25421(): Boolean = false

    fun applyState(packet: AdventureMenuStatePacket) {
        // With no earlier snapshot the null page never equals the packet's page, so the first
        // packet always counts as a page change.
        val samePage = snapshot?.page == packet.page
        snapshot = packet
        sessionId = packet.sessionId
        // A fresh snapshot counts as the answer to the pending action, so actions unblock at once
        // instead of waiting out PENDING_ACTION_MS.
        pendingAt = 0L
        // A toast needs both a non-zero kind and non-blank text. Otherwise the text is cleared,
        // which drops any older toast.
        if (packet.toastKind != 0 && packet.toast.isNotBlank()) {
            toastText = packet.toast
            toastKind = packet.toastKind
            toastShownAt = now()
        } else {
            toastText = ""
        }
        // Sorting lowercase names ignores case, so "Aqua Jet" sorts before "bite".
        sortedMoves = packet.moves.sortedBy { moveDisplayName(it.id).lowercase() }
        if (!samePage) {
            starterBuyTarget = null
            starterScroll = 0
            moveScroll = 0
            playScroll = 0
            moveReplaceTarget = null
            sbDragging = false
            playSbDragging = false
            // Page change: every per-page selection, scroll offset and drag is reset before the
            // checks below run.
            selectedRestrictions.clear()
        }
        // Only restrictions that are still offered stay selected.
        selectedRestrictions.retainAll(packet.restrictions.mapTo(HashSet()) { it.token })
        // Re-resolve open popups against the fresh snapshot by id rather than instance;
        // a starter that is now unlocked drops its buy popup.
        val prevMove = moveReplaceTarget
        // If the open popup's move id is no longer in the snapshot, the popup closes (becomes
        // null). Otherwise it points at the fresh instance.
        moveReplaceTarget = prevMove?.let { t -> packet.moves.firstOrNull { it.id == t.id } }
        val prevStarter = starterBuyTarget
        // The buy popup survives only while the matching species is still listed and still locked.
        starterBuyTarget = prevStarter?.let { t ->
            packet.starters.firstOrNull { it.speciesId == t.speciesId }?.takeIf { !it.unlocked }
        }
    }

    fun serverClosed() {
        // A close from the server is not answered with a close action.
        serverClosing = true
        // Returns to the parent screen without going through method_25419, so the close path there
        // is skipped.
        field_22787?.method_1507(parent)
    }

    private fun sendAction(action: Int, value: Int = 0, text: String = "", extra: String = "") {
        // If disabled or the channel cannot be sent on, nothing is sent and pendingAt stays
        // unchanged, so no lockout starts.
        if (DeltaClient.isDisabled || !ClientPlayNetworking.canSend(AdventureActionPacket.ID)) return
        ClientPlayNetworking.send(AdventureActionPacket(sessionId, action, value, text, extra))
        pendingAt = now()
    }

    /** Blocks new actions for a short while after one was sent. */
    private fun actionsBlocked(): Boolean {
        // Example: an action sent at 1000 ms blocks until 1399 ms, and at 1400 ms actions are
        // allowed again.
        return pendingAt > 0 && now() - pendingAt < PENDING_ACTION_MS
    }

    /** Asks the server to switch to another page. */
    private fun navigate(page: Int, context: String = "") {
        // While blocked, the request is dropped without the click sound.
        if (actionsBlocked()) return
        playClick()
        sendAction(ACTION_NAVIGATE, page, context)
    }

    private fun sendCloseIfNeeded() {
        // Skipped when the server started the close or a close was already attempted.
        if (serverClosing || closeSent) return
        // The flag and session id are recorded before the send check, so a close that cannot be
        // sent still counts as done.
        closeSent = true
        lastUserClosedSessionId = sessionId
        if (DeltaClient.isDisabled || !ClientPlayNetworking.canSend(AdventureActionPacket.ID)) return
        ClientPlayNetworking.send(AdventureActionPacket(sessionId, ACTION_CLOSE))
    }

    /**
     * The player's close: notify the server once, then show the parent screen.
     */
    public override fun method_25419() {
        sendCloseIfNeeded()
        field_22787?.method_1507(parent)
    }

    /**
     * Example: a 480-wide window gives (480 - 360) / 2 = 60. A window narrower than the panel
     * gives a negative origin.
     */
    private fun originX(): Int = (field_22789 - PANEL_W) / 2
    private fun originY(): Int = (field_22790 - PANEL_H) / 2

    /** Edges of the content area inside the panel. */
    private fun contentLeft(): Int = originX() + PAD
    private fun contentRight(): Int = originX() + PANEL_W - PAD
    /**
     * Content starts below the 18-pixel title band plus an 8-pixel gap.
     */
    private fun contentTop(): Int = originY() + TITLE_H + 8
    private fun contentBottom(): Int = originY() + PANEL_H - 10

    /** Bounds of the back arrow as left, top, right, bottom. */
    private fun backRect(): IntArray {
        // The arrow starts at originX + 341 and ends at originX + 353, inside the 360-wide panel.
        val ax = originX() + PANEL_W - PAD - 7
        val ay = originY() + 5
        return intArrayOf(ax, ay, ax + BACK_W, ay + BACK_H)
    }

    companion object {
        /**
         * Shared across all instances. Holds the session id of the last close the player started,
         * and is written only by sendCloseIfNeeded.
         */
        internal var lastUserClosedSessionId = 0

        /**
         * Minimum time between two actions sent without a reply in between.
         */
        private const val PENDING_ACTION_MS = 400L
        private const val TOAST_TOTAL_MS = 2500L
        private const val TOAST_FADE_MS = 500L
        private const val TOAST_POP_MS = 160L

        private const val PANEL_W = 360
        private const val PANEL_H = 230
        private const val TITLE_H = 18
        private const val PAD = 12
        private const val TITLE_SCALE = 1.1f
        private const val BALANCE_SCALE = 0.75f
        private const val SCROLL_STEP = 16
        private const val SCROLLBAR_W = 3

        private val TITLE_TEXT = smallCaps("Battle Factory Rogue")

        private val BACKGROUND_TEXTURE = assetResource("textures/gui/roguelike/background.png")
        /**
         * Texture size and its inner hole. The hole leaves 18 pixels on each side horizontally (18
         * + 309 + 18 = 345) and 13 above and 11 below (13 + 183 + 11 = 207).
         */
        private const val BG_TEX_W = 345f
        private const val BG_TEX_H = 207f
        private const val BG_HOLE_X = 18f
        private const val BG_HOLE_Y = 13f
        private const val BG_HOLE_W = 309f
        private const val BG_HOLE_H = 183f

        private val BACK_ICON = assetResource("textures/gui/currency/back_icon.png")
        private const val BACK_W = 12
        private const val BACK_H = 7
        private const val BACK_TEX_H = 14

        // Pages that show the currency balance.
        private val BALANCE_PAGES: Set<Int> = setOf(1, 2, 3, 4, 5, 6, 7, 11)

        private const val HUB_GAP = 8
        private const val HUB_HINT_H = 14

        // Hub buttons in display order: label, description, icon item, accent colour, target page.
        private val HUB_ENTRIES = listOf(
            HubEntry("Shop", "Spend your winnings on run and starter upgrades.", "minecraft:emerald", 0xFFC94A, 1),
            HubEntry("Play", "Choose restrictions and start an adventure run.", "cobblemon:poke_ball", 0x58E8E0, 10),
            HubEntry("Stats", "Your adventure record and highest clears.", "minecraft:writable_book", 0x55D96A, 9),
            HubEntry("Leaderboard", "The top adventurers by highscore.", "minecraft:nether_star", 0xFFC94A, 8),
        )

        private const val SHOP_BTN_H = 52
        private const val SHOP_BTN_GAP = 14

        // Shop buttons in display order: label, description, icon item, accent colour, target page.
        private val SHOP_ENTRIES = listOf(
            ShopEntry("Run Upgrades", "Boost item chance, buff rerolls, shiny and legendary odds.", "minecraft:experience_bottle", 0xFFC94A, 2),
            ShopEntry("Starter Upgrades", "Levels, EX abilities, natures and custom moves for your starters.", "cobblemon:poke_ball", 0x58E8E0, 3),
            ShopEntry("Summer Exchange", "Trade Rogue Points for Event Tokens in one-time offers.", "minecraft:sunflower", 0x55D96A, 11),
        )

        // Summer Exchange page (page 11).
        private const val SUMMER_HEADER_H = 20
        private const val SUMMER_ROW_H = 48
        private const val SUMMER_ROW_GAP = 7
        private const val SUMMER_CLAIM_W = 66
        private const val SUMMER_CLAIM_H = 18

        // Run Upgrades rows (page 2).
        private const val RUN_ROW_H = 40
        private const val RUN_ROW_GAP = 8

        // Small-caps stat labels and their colours, in HP, Atk, Def, SpA, SpD, Spe order.
        private val STAT_LABELS = arrayOf("ʜᴘ", "ᴀᴛᴋ", "ᴅᴇғ", "sᴘᴀ", "sᴘᴅ", "sᴘᴇ")
        /**
         * Matched to STAT_LABELS by index.
         */
        private val STAT_COLORS = intArrayOf(0xFF5959, 0xF5AC78, 0xFAE078, 0x9DB7F5, 0xA7DB8D, 0xFA92B2)

        /**
         * Five 64-pixel cells with four 4-pixel gaps span 336 pixels, exactly PANEL_W minus both
         * PAD margins. The row pitch of 62 is the 58-pixel cell plus a 4-pixel gap.
         */
        private const val STARTER_COLS = 5
        private const val STARTER_CELL_W = 64
        private const val STARTER_CELL_H = 58
        private const val STARTER_GAP_X = 4
        private const val STARTER_PITCH_Y = 62
        private const val TIER_HEADER_H = 14

        private const val BUY_POPUP_W = 220
        private const val BUY_POPUP_H = 104

        /**
         * Three 108-pixel cells plus two gaps span 332 pixels, inside the 336-pixel content width.
         */
        private const val MASK_COLS = 3
        private const val MASK_CELL_W = 108
        private const val MASK_CELL_H = 92
        private const val MASK_GAP = 4

        private const val DETAIL_PORTRAIT_W = 64
        private const val DETAIL_GAP = 8
        private const val DETAIL_ABILITY_H = 58
        private const val DETAIL_LEVEL_H = 26
        private const val DETAIL_MOVES_H = 44
        private const val DETAIL_NATURE_H = 24

        /**
         * Seven cells plus six gaps span 334 pixels, inside the content width.
         */
        private const val NATURE_COLS = 7
        private const val NATURE_CELL_W = 46
        private const val NATURE_CELL_H = 40
        private const val NATURE_GAP = 2
        private const val NATURE_HEADER_H = 14

        /**
         * Six cells plus five gaps span 331 pixels, inside the content width.
         */
        private const val TYPE_COLS = 6
        private const val TYPE_CELL_W = 51
        private const val TYPE_CELL_H = 50
        private const val TYPE_GAP = 5
        private const val TYPE_HEADER_H = 14

        /**
         * The eighteen standard types in their usual order.
         */
        private val STANDARD_TYPES: List<ElementalType> = listOf(
            ElementalTypes.NORMAL,
            ElementalTypes.FIRE,
            ElementalTypes.WATER,
            ElementalTypes.GRASS,
            ElementalTypes.ELECTRIC,
            ElementalTypes.ICE,
            ElementalTypes.FIGHTING,
            ElementalTypes.POISON,
            ElementalTypes.GROUND,
            ElementalTypes.FLYING,
            ElementalTypes.PSYCHIC,
            ElementalTypes.BUG,
            ElementalTypes.ROCK,
            ElementalTypes.GHOST,
            ElementalTypes.DRAGON,
            ElementalTypes.DARK,
            ElementalTypes.STEEL,
            ElementalTypes.FAIRY,
        )

        private const val MOVE_HEADER_H = 24
        private const val MOVE_ROW_H = 13
        private const val COL_CAT = 46
        private const val COL_PP = 24
        private const val COL_POW = 26
        private const val COL_ACC = 26

        private const val POPUP_W = 240
        private const val POPUP_H = 138

        private const val LB_ROW_H = 16

        private const val STATS_ROW_H = 26
        private const val STATS_ROW_GAP = 6
        private const val STATS_LEFT_W = 192
        private const val STATS_COL_GAP = 8
        private const val STATS_WINS_PANEL_H = 96
        private const val STATS_WINS_ROW_H = 19
        private const val STATS_BTN_H = 20
        private const val STATS_BTN_GAP = 6

        // Stats page buttons: label and accent colour.
        private val STATS_BUTTONS = listOf(
            smallCaps("Starter Win Tracker") to 0x55D96A,
            smallCaps("Best Attempt") to 0xFFC94A,
        )

        private const val BEST_HEADER_H = 28
        private const val BEST_STARTER_H = 40
        private const val BEST_TEAM_LABEL_Y = 80
        private const val BEST_TEAM_Y = 90
        private const val BEST_TEAM_CELL = 42
        private const val BEST_TEAM_GAP = 4
        private const val BEST_LISTS_Y = 138
        private const val BEST_LIST_GAP = 12
        private const val BEST_LIST_MAX = 4
        private const val BEST_LIST_PITCH = 8

        private const val PLAY_ROW_H = 26
        private const val PLAY_ROW_GAP = 4
        private const val PLAY_SB_W = 5
        private const val PLAY_SUMMARY_H = 36
        private const val PLAY_BTN_W = 64
        private const val PLAY_BTN_H = 20
        /**
         * The ARGB literal exceeds Int's range as a Long, so toInt keeps its bit pattern with full
         * alpha.
         */
        private val PLAY_INK = 0xFF2B1C05.toInt()
    }
}

/**
 * Action codes sent in the action field of AdventureActionPacket.
 */
private const val ACTION_NAVIGATE = 0
private const val ACTION_CLOSE = 1
