/*
 * Builds and draws a multi-page adventure menu inside a fixed 360x230 panel, centred on the
 * screen, from the latest state snapshot. Each frame clears the queued tooltip and help tip, fills
 * the background, and draws the shared chrome: title, page subtitle, filters chip, balance chip
 * and back arrow. It then calls the renderer for the snapshot's page number and draws the modal
 * overlays and the toast on top. The back arrow, subtitle and chips are all chosen by page number,
 * and the starter filters persist in the companion object. When the screen is removed on the run
 * summary page without a close, the snapshot is passed on so that page can come back.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.UUID

class AdventureScreen() : class_437(class_2561.method_43471("delta.continueadventure.title")) {

    /**
     * Null until a state arrives; while null, the panel shows only the frame, the title and a
     * connecting message.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * When set, removing the screen on page 30 is logged as closed instead of being handed off for
     * reopening.
     */
    private var serverClosing = false

    /** Whether the close was already sent. */
    private var closeSent = false

    /** Ability upgrade awaiting confirmation. */
    private var abilityConfirm: AdventureRunUpgrade? = null

    /** Item upgrade awaiting confirmation. */
    private var itemConfirm: AdventureRunUpgrade? = null

    /** Whether the filter menu is open on the grid pages (3 and 12). */
    private var filtersOpen = false

    /** Trainer-card models for the Duos lobby, keyed by player UUID; animated every tick. */
    private val duosModels = hashMapOf<UUID, TrainerCardPlayer>()

    /** Where the attempt page goes back to, e.g. Leaderboard (8) or History (27). */
    private var attemptBackPage: Int = 8
    /**
     * Board identity returned as the back context on page 28, but only when the attempt page
     * returns to the Leaderboard (8).
     */
    private var attemptBackBoard: String = ""

    /** Non-zero while the unredeemed prompt is shown. */
    private var unredeemedPrompt = 0

    /** Non-zero while a history redeem confirmation is shown, for that id. */
    private var historyRedeemId = 0

    /** Sounds for the reveal screen. */
    private val revealAudio = RevealAudio()

    /** Floating state for the reveal-screen cry. */
    private var revealCryState: FloatingState? = null
    /** Ticket prompt amount; 0 = no prompt. */
    private var ticketPromptCount = 0

    /** Banner to return to from the ticket exchange; empty goes back to page 1. */
    private var exchangeBackBanner = ""

    /** Time of the last frame, for the frame delta. */
    private var lastFrameAt = 0L
    /**
     * Overwritten every frame; nothing in this class reads it back.
     */
    private var lastPartialTick = 0f

    /** Tooltip queued by a page this frame, drawn after everything else. */
    private var pendingTooltip: List<class_2561>? = null

    /** Starter list help tip queued this frame. */
    private var starterListHelpAt: IntArray? = null

    /**
     * Data for the claim-all chip on the list pages; claimAllState returns null when the chip
     * should not be drawn.
     */
    private class ClaimAllState(val borders: Int, val total: Long, val currency: String)

    /**
     * Besides the base behaviour, steps every Duos trainer-card model's animation once per call,
     * so models keep moving at a steady rate whatever the frame rate.
     */
    override fun method_25393() {
        super.method_25393()
        duosModels.values.forEach { it.advanceAnimation() }
    }

    /**
     * Always stops reveal sounds and drops the cry state first, so nothing from the reveal screen
     * outlives the screen.
     */
    override fun method_25432() {
        revealAudio.stopAll()
        revealCryState = null
        val s = snapshot
        // A run summary (page 30) removed without a server close or a sent close counts as
        // replaced by another screen, and the snapshot is handed to the hooks to reopen later.
        if (!serverClosing && !closeSent && s != null && s.page == 30) {
            AdventureClientHooks.summaryLog("replaced by another screen (not closed): reopens once no screen is up")
            AdventureClientHooks.onRunSummaryReplaced(s)
        } else if (s?.page == 30) {
            AdventureClientHooks.summaryLog(
                "closed (" + (if (serverClosing) "by the server" else "by the player: Leave") + ")"
            )
        }
        super.method_25432()
    }

    /** Left edge of the panel, recomputed from the current scaled screen width. */
    private fun originX() = (field_22789 - 360) / 2

    /**
     * Top edge of the panel; for example, a scaled height of 270 gives (270 - 230) / 2 = 20.
     */
    private fun originY() = (field_22790 - 230) / 2

    // Content area, padded inside the panel (panel is 360x230).
    private fun contentLeft() = originX() + 12
    /**
     * The content area spans panel x + 12 to x + 348, and from y + 26 (the 18-pixel header plus 8)
     * down to y + 220.
     */
    private fun contentRight() = originX() + 360 - 12
    private fun contentTop() = originY() + 18 + 8
    private fun contentBottom() = originY() + 230 - 10

    /** X where the subtitle slot starts, right of the scaled title. */
    private fun subtitleX() =
        originX() + 8 +
            (field_22793.method_1727(TITLE_TEXT) * 1.1f).toInt() + 6

    /**
     * Width reserved for a subtitle including its 6-pixel gap; an empty subtitle takes no room.
     */
    private fun subtitleSlotWidth(subtitle: String) =
        if (subtitle.isEmpty()) 0 else 6 + field_22793.method_1727(subtitle)

    /** Left edge of the balance chip, which right-aligns against the back arrow. */
    private fun balanceChipLeft(s: AdventureMenuStatePacket): Int {
        // The chip's right edge sits 6 pixels left of the back arrow.
        val right = backRect()[0] - 6
        // Width is the 0.75-scaled text width plus 10 pixels of padding, using the same format
        // string as the chip's own text so the two stay aligned.
        val w = sw("%,d %s".format(s.balance, s.currencyName), 0.75f) + 10
        return right - w
    }

    /** Back arrow hit area (left, top, right, bottom). */
    private fun backRect(): IntArray {
        // Arrow is 12x7, placed 7 pixels inside the content's right edge; with originX 60 it spans
        // x 401 to 413.
        val x = originX() + 360 - 12 - 7
        val y = originY() + 5
        return intArrayOf(x, y, x + 12, y + 7)
    }

    /** Where the back arrow goes from the current page. */
    private fun backTarget(page: Int): Int = when (page) {
        // Most pages return to a fixed parent, and any unlisted page falls back to the hub (0).
        1 -> 0
        3 -> 1
        // The starter detail returns to the starter pick (12) while a pick is being edited,
        // otherwise to the starter grid (3).
        4 -> if (starterPickEditorIndex() != null) {
            12
        } else {
            3
        }
        5 -> 4
        6 -> 4
        7 -> 6
        10 -> 17
        11 -> 1
        12 -> 10
        13 -> 9
        14 -> 9
        15 -> 4
        16 -> 4
        17 -> 0
        18 -> 0
        19 -> 18
        20 -> 19
        21 -> 17
        22 -> 21
        23 -> 4
        24 -> 0
        25 -> 4
        27 -> 9
        // The attempt page returns to wherever it was opened from, stored in attemptBackPage.
        28 -> attemptBackPage
        // The ticket exchange returns to the banner (19) only when a banner was remembered,
        // otherwise to the shop (1).
        29 -> if (exchangeBackBanner.isNotEmpty()) {
            19
        } else {
            1
        }
        30 -> 0
        31 -> 9
        32 -> 0
        else -> 0
    }

    /** Page-relative back context: banner identity, or board identity. */
    private fun backContext(s: AdventureMenuStatePacket): String = when (s.page) {
        // On the pull result page the context is the first run upgrade's key, or empty when the
        // list is empty.
        20 -> s.runUpgrades.firstOrNull()?.key ?: ""
        28 -> if (attemptBackPage == 8) {
            attemptBackBoard
        } else {
            ""
        }
        29 -> exchangeBackBanner
        else -> ""
    }

    /** Section title beside the logo for sub-pages (empty on the hub). */
    private fun pageSubtitle(s: AdventureMenuStatePacket): String = when (s.page) {
        1 -> "Shop"
        // The starter detail shows the selected starter's species name, or a generic label when
        // none is selected.
        4 -> selectedStarter()?.let { speciesDisplayName(it.speciesId) } ?: "Starter"
        5 -> "Natures"
        6 -> "Move Types"
        7 -> typeDisplayName(s.selectedMoveType) + " Moves"
        8 -> "Leaderboard"
        9 -> "Stats"
        10 -> "Start a Run"
        11 -> "Halloween Exchange"
        12 -> "Choose Your Starter"
        13 -> "Starter List"
        14 -> "Best Attempt"
        15 -> "Choose a Mask"
        16 -> ""
        17 -> "Choose a Mode"
        18 -> "Steven's Lab"
        // The banner page uses the first run upgrade's name as its subtitle.
        19 -> s.runUpgrades.firstOrNull()?.name ?: "Banner"
        20 -> "Research Results"
        21 -> "Duos"
        22 -> "Duos   Restrictions"
        23 -> "Abilities"
        24 -> "Achievements"
        25 -> "Change Item"
        27 -> "History"
        28 -> "Run"
        29 -> "Ticket Exchange"
        30 -> "Run Summary"
        31 -> "Pokémon List"
        32 -> "Rogue Path"
        else -> ""
    }

    /**
     * Each frame resets the queued tooltip and help tip first, so anything a page does not queue
     * again this frame disappears.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val frameNow = now()
        // Frame delta in seconds, clamped to 0 to 100 ms; a 250 ms stall or the very first frame
        // (lastFrameAt 0) both yield 0.1, so animations never jump far.
        val dt = (frameNow - lastFrameAt).coerceIn(0L, 100L) / 1000f
        lastFrameAt = frameNow
        lastPartialTick = partialTick
        pendingTooltip = null
        starterListHelpAt = null

        guiGraphics.method_25296(0, 0, field_22789, field_22790, -0x6FF9F4EE, -0x3FF9F4EE)
        val ox = originX()
        val oy = originY()

        drawPanelChrome(guiGraphics, ox, oy, mouseX, mouseY)

        val s = snapshot
        if (s == null) {
            guiGraphics.method_25300(field_22793, "Connecting…", ox + 180, oy + 115 - 4, -0x655C4E)
        } else {
            // While a modal is open, the hover-sensitive pages get the mouse moved off-screen.
            val modalOpen = filtersOpen || abilityConfirm != null || itemConfirm != null ||
                ticketPromptCount > 0 || unredeemedPrompt != 0 || historyRedeemId != 0
            // Pages given mx and my get -1 while a modal is open, so nothing under the modal
            // highlights; other pages still get the real mouse position.
            val mx = if (modalOpen) -1 else mouseX
            val my = if (modalOpen) -1 else mouseY
            // Pages 10 and 22 share one renderer, and page numbers this class does not know show
            // an update message instead.
            when (s.page) {
                0 -> renderHub(guiGraphics, mouseX, mouseY, dt)
                1 -> renderShop(guiGraphics, s, mouseX, mouseY, dt)
                3 -> renderStarters(guiGraphics, s, mx, my)
                4 -> renderStarterDetail(guiGraphics, mouseX, mouseY)
                5 -> renderNatures(guiGraphics, mouseX, mouseY)
                6 -> renderMoveTypes(guiGraphics, mouseX, mouseY)
                7 -> renderMoveList(guiGraphics, s, mouseX, mouseY)
                8 -> renderLeaderboard(guiGraphics, s, mouseX, mouseY)
                9 -> renderStats(guiGraphics, s, mouseX, mouseY, dt)
                10 -> renderPlay(guiGraphics, s, mouseX, mouseY)
                11 -> renderSummerExchange(guiGraphics, s, mouseX, mouseY)
                12 -> renderStarterPick(guiGraphics, s, mx, my)
                13 -> renderStarterList(guiGraphics, s, mouseX, mouseY)
                14 -> renderBestRun(guiGraphics, s, mouseX, mouseY)
                15 -> renderOgerponMask(guiGraphics, s, mouseX, mouseY)
                16 -> renderEvEdit(guiGraphics, mouseX, mouseY)
                17 -> renderModeSelect(guiGraphics, mouseX, mouseY)
                18 -> renderOakLab(guiGraphics, s, mouseX, mouseY)
                19 -> renderBanner(guiGraphics, s, mx, my)
                20 -> renderPullResult(guiGraphics, s, mx, my)
                21 -> renderDuosLobby(guiGraphics, mouseX, mouseY)
                22 -> renderPlay(guiGraphics, s, mouseX, mouseY)
                23 -> renderAbilities(guiGraphics, s, mx, my)
                24 -> renderAchievements(guiGraphics, mouseX, mouseY)
                25 -> renderStarterItems(guiGraphics, s, mx, my)
                27 -> renderHistory(guiGraphics, mx, my)
                28 -> renderAttempt(guiGraphics, mouseX, mouseY)
                29 -> renderTicketExchange(guiGraphics, s, mouseX, mouseY)
                30 -> renderRunSummary(guiGraphics, mx, my)
                31 -> renderPokemonList(guiGraphics, s, mouseX, mouseY)
                32 -> renderRoguePath(guiGraphics, mx, my, dt)
                else -> guiGraphics.method_25300(
                    field_22793,
                    "Update DeltaClient to view this page",
                    ox + 180,
                    oy + 115 - 4,
                    -0x655C4E,
                )
            }
        }
        // Runs even with no snapshot, so the reveal cry state is updated every frame.
        tickRevealCry(s, partialTick, frameNow)

        // Overlays are drawn after the page in a fixed order, so later prompts sit above earlier
        // ones and all sit above the page.
        drawMovePopup(guiGraphics, mouseX, mouseY)
        drawFilterMenu(guiGraphics, mouseX, mouseY)
        drawAbilityConfirm(guiGraphics, mouseX, mouseY)
        drawItemConfirm(guiGraphics, mouseX, mouseY)
        drawTicketPrompt(guiGraphics, mouseX, mouseY)
        drawUnredeemedPrompt(guiGraphics, mouseX, mouseY)
        drawHistoryRedeemConfirm(guiGraphics, mouseX, mouseY)
        drawToast(guiGraphics, ox, oy, frameNow)
        // The tooltip and the starter help tip are drawn after the base render call, so they end
        // up on top of everything else.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        pendingTooltip?.let { guiGraphics.method_51434(field_22793, it, mouseX, mouseY) }
        starterListHelpAt?.let { drawStarterListHelpTip(guiGraphics, it) }
    }

    /**
     * Draws the parts common to every page; the subtitle needs the snapshot for its text but does
     * not need a page-specific chip.
     */
    private fun drawPanelChrome(guiGraphics: class_332, ox: Int, oy: Int, mouseX: Int, mouseY: Int) {
        val x1 = ox + 360
        val y1 = oy + 230
        val s = snapshot
        AdventureTheme.menuFrame(guiGraphics, ox, oy, x1, y1, 18)

        val m = guiGraphics.method_51448()
        m.method_22903()
        // The title is drawn at (ox + 8, oy + 5) with a 1.1 scale inside a pushed pose, and
        // subtitleX relies on that same 1.1 factor.
        m.method_46416((ox + 8).toFloat(), (oy + 5).toFloat(), 0f)
        m.method_22905(1.1f, 1.1f, 1f)
        guiGraphics.method_51433(field_22793, TITLE_TEXT, 0, 0, -0x1, true)
        m.method_22909()

        // Section subtitle beside the logo; where the Filters chip or the balance chip takes
        // the far corner, the subtitle is shortened so the two don't overlap.
        val subtitle = s?.let { pageSubtitle(it) } ?: ""
        // The subtitle starts 6 pixels past subtitleX, which already includes a 6-pixel gap after
        // the title.
        if (subtitle.isNotEmpty()) {
            val x = subtitleX() + 6
            var shown = subtitle
            when {
                // The filters chip takes priority over the balance chip, and the text is
                // ellipsized to end 6 pixels before whichever chip occupies the corner.
                s != null && filtersShown(s) -> shown = ellipsize(shown, filtersRect(s)[0] - 6 - x)
                s != null && s.page in BALANCE_PAGES ->
                    shown = ellipsize(shown, balanceChipLeft(s) - 4 - x)
            }
            guiGraphics.method_51433(field_22793, shown, x, oy + 6, argb(0xFF, 0x9DDCFA), false)
        }
        // With no snapshot, only the frame and the title are drawn.
        s ?: return

        if (filtersShown(s)) drawFiltersChip(guiGraphics, s, mouseX, mouseY)

        // Starter List and Pokémon List: help box and claim-all chip.
        if (s.page == 13 || s.page == 31) {
            drawStarterListHelpBox(guiGraphics, s, mouseX, mouseY)

            // Drawn after the help box, so the chip sits on top.
            claimAllState(s)?.let { drawClaimAllChip(guiGraphics, it, mouseX, mouseY) }
        }

        // Top-right chip: currency balance, left of the back arrow.
        if (s.page in BALANCE_PAGES) {
            val text = "%,d %s".format(s.balance, s.currencyName)
            val rr = backRect()
            val right = rr[0] - 6
            val chipLeft = balanceChipLeft(s)
            // The chip is 12 pixels high, from oy + 3 to oy + 15, inside the 18-pixel header.
            val chip = intArrayOf(chipLeft, oy + 3, right, oy + 18 - 3)
            drawPlate(guiGraphics, chip)
            drawScaled(guiGraphics, text, chipLeft + 5, oy + 7, argb(0xFF, 0xFFC94A), 0.75f)
        }

        // Back arrow.
        if (s.page != 0) {
            val rr = backRect()
            // Hover uses inclusive bounds, so the right and bottom edges also count as hits.
            val hovered = mouseX in rr[0]..rr[2] && mouseY in rr[1]..rr[3]
            val pose = guiGraphics.method_51448()
            // The texture is 12x14 with two 7-pixel rows, and the vOffset picks the lower row
            // while hovered.
            blitk(
                matrixStack = pose,
                texture = BACK_ICON,
                x = rr[0],
                y = rr[1],
                height = 7,
                width = 12,
                vOffset = if (hovered) 7 else 0,
                textureWidth = 12,
                textureHeight = 14,
            )
        }
    }

    /** Pages that show the Filters chip: the starter grid (3), and the starter pick (12) while not locked. */
    private fun filtersShown(s: AdventureMenuStatePacket) =
        s.page == 3 ||
            (s.page == 12 && !duosPickLocked())

    /** Labels for each active filter. */
    private fun activeFilterLabels(s: AdventureMenuStatePacket): List<String> {
        val labels = mutableListOf<String>()
        if (unlockedOnly) labels += FilterRow.UNLOCKED.label
        if (filterShiny) labels += FilterRow.SHINY.label
        if (filterRadiant) labels += FilterRow.RADIANT.label
        if (filterMinPerk > 0) labels += FilterRow.PERK.label + " " + filterMinPerk
        return labels
    }

    /** True when the starter passes every enabled filter (AND). */
    private fun passesFilters(s: AdventureMenuStatePacket, starter: AdventureStarter): Boolean {
        // Filters combine with AND, and any one failing rejects the starter.
        if (unlockedOnly && !starter.unlocked) return false
        // The shiny filter reads bit 0 of unlockPrice and the radiant filter reads bit 1; an
        // unlockPrice of 3 passes both, and 2 fails shiny.
        if (filterShiny && (starter.unlockPrice and 1L) == 0L) return false
        if (filterRadiant && (starter.unlockPrice and 2L) == 0L) return false
        // Locked starters count as 0 perks, so any minimum perk filter above 0 hides every locked
        // starter.
        val perks = if (starter.unlocked) starter.levelUpgrades else 0
        if (perks < filterMinPerk) return false
        return true
    }

    /** Starters shown on the grid: filtered on pages 3 and 12, unfiltered elsewhere. */
    private fun gridStarters(s: AdventureMenuStatePacket): List<IndexedValue<AdventureStarter>> {
        // withIndex keeps each starter's position in s.starters, so filtered grid entries still
        // point at the right entry in the full list.
        val indexed = s.starters.withIndex()
        return if (s.page == 3 || s.page == 12) {
            indexed.filter { passesFilters(s, it.value) }
        } else {
            indexed.toList()
        }
    }

    /** Filters chip rect (left, top, right, bottom). */
    private fun filtersRect(s: AdventureMenuStatePacket): IntArray {
        // The count badge adds 3 pixels of spacing plus its own width only when at least one
        // filter is active.
        val active = activeFilterLabels(s).size
        val badgeW = if (active > 0) 3 + filterBadgeW(active) else 0
        // For example, a 30-pixel scaled label with no active filters gives 14 + 30 + 0 + 5 = 49
        // pixels.
        val w = 14 + sw(FILTERS_LABEL, 0.75f) + badgeW + 5
        // On page 3 the chip sits at the content's top-right; elsewhere left of the back arrow.
        val right = if (s.page == 3) {
            contentRight()
        } else {
            backRect()[0] - 6
        }
        val top = if (s.page == 3) {
            contentTop()
        } else {
            originY() + 3
        }
        // The chip is 12 pixels high, since 18 - 6 = 12.
        return intArrayOf(right - w, top, right, top + 18 - 6)
    }

    /**
     * Badge width is the 0.75-scaled width of the count digits plus 4 pixels of padding.
     */
    private fun filterBadgeW(active: Int) = sw(active.toString(), 0.75f) + 4

    /**
     * The lateinit values below must be assigned before the screen first draws; reading one before
     * then throws UninitializedPropertyAccessException.
     */
    companion object {
        // Filter state, shared by both grid pages (3 and 12) and kept across screen instances.
        private var unlockedOnly = false
        /**
         * These two flags test bits 0 and 1 of each starter's unlockPrice in passesFilters.
         */
        private var filterShiny = false
        private var filterRadiant = false
        /**
         * A starter must have at least this many level upgrades to pass, and only unlocked
         * starters can have more than 0.
         */
        private var filterMinPerk = 0 // 0 off

        private lateinit var TITLE_TEXT: String
        private lateinit var BACK_ICON: class_2960

        /** Pages whose top-right shows the currency chip. */
        private lateinit var BALANCE_PAGES: Set<Int>

        /** Filters chip label. */
        private lateinit var FILTERS_LABEL: String

    }
}
