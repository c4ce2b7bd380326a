/*
 * Shows the daycare as one fixed-size layout, designed in its own coordinates and scaled down to
 * fit the window. Every user action goes to the server as a DaycareActionPacket carrying the
 * session and the current pen. Server updates arrive through applyView, applyBackpack,
 * applyHabitatBlocks and applySnacks, which replace state and rebuild the widgets only when the
 * controls would change. The main pen view, the egg backpack, the linked-pasture list and the
 * habitat-block page exclude each other. backpack, habitatBlocks and pasturesOpen pick between
 * them, in that order, both when building buttons and when rendering. Buttons take their screen
 * position from left, top and uiScale, so the layout must be computed before they are built. While
 * the tutorial is active, several actions send BACKPACK_BACK instead of doing their own work.
 */
package com.dorsalio.deltaclient.gui.daycare

import com.cobblemon.mod.common.CobblemonItems
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.util.cobblemonResource
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.gui.gts.GtsUi
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme.Rect
import com.dorsalio.deltaclient.network.daycare.DaycareAction
import com.dorsalio.deltaclient.network.daycare.DaycareActionPacket
import com.dorsalio.deltaclient.network.daycare.DaycareBackpackView
import com.dorsalio.deltaclient.network.daycare.DaycareEggView
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatBlockGroup
import com.dorsalio.deltaclient.network.daycare.DaycareParent
import com.dorsalio.deltaclient.network.daycare.DaycareSnackView
import com.dorsalio.deltaclient.network.daycare.DaycareSnacksPacket
import com.dorsalio.deltaclient.network.daycare.DaycareView
import com.dorsalio.deltaclient.util.assetResource

import java.util.Locale
import java.util.UUID

import kotlin.math.min
import kotlin.math.roundToInt

import net.minecraft.class_1087
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_308
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_437
import net.minecraft.class_4608
import net.minecraft.class_6382
import net.minecraft.class_7919
import net.minecraft.class_7923
import net.minecraft.class_811

/**
 * The session id goes into every outgoing packet, and the constructor's view seeds the mutable
 * view field that later server pushes replace.
 */
class DaycareScreen(
    val session: UUID,
    view: DaycareView
) : class_437(class_2561.method_43470("Daycare")) {
    /**
     * Always the newest server snapshot; send reads its pen, so actions target whatever pen the
     * server last reported.
     */
    private var view = view
    /**
     * Shared portrait renderer; each draw pass calls beginFrame before any portrait draw, and
     * every layout pass calls resetClock.
     */
    private val portraits = DaycarePokemonPortraits()
    /**
     * These item stacks are built once and reused as draw icons every frame.
     */
    private val pastureItem = CobblemonItems.PASTURE.method_7854()
    private val snackItem = CobblemonItems.POKE_SNACK.method_7854()
    private val ballItem = CobblemonItems.POKE_BALL.method_7854()
    private val eggItem = class_1799(class_1802.field_8803)
    /**
     * Cache from a server sprite key to a resolved texture, or to null when the key fails
     * EGG_SPRITE_KEY or the resource is missing. Null entries are stored too, so each key is
     * checked once, and the cache is cleared on every layout pass.
     */
    private val eggSprites = HashMap<String, class_2960?>()
    /**
     * Built once and appended to hover tooltips for eggs that canQuickRelease accepts.
     */
    private val quickReleaseHint = clickHint("ุ + ม", "Release")
    /**
     * eggArt and backpackArt are set only when their resource exists; otherwise drawing falls back
     * to an item or the daycare icon.
     */
    private var eggArt: class_2960? = null
    private var backpackArt: class_2960? = null
    /**
     * Non-null means the backpack page is showing; it takes precedence over the habitat and
     * pasture pages.
     */
    private var backpack: DaycareBackpackView? = null
    /**
     * The egg shown in the backpack detail panel; applyView clears it and applyBackpack picks the
     * first egg when the old one is gone.
     */
    private var selectedEgg: UUID? = null
    /**
     * While true, the detail panel shows Cancel and Release and the text switches to the release
     * prompt.
     */
    private var confirmingRelease = false
    private var pasturesOpen = false
    /**
     * Non-null means the habitat page is open; an empty page counts as loading until
     * applyHabitatBlocks fills it.
     */
    private var habitatBlocks: HabitatBlocksPage? = null
    /**
     * Set by closeFromServer so that teardown does not send CLOSE back.
     */
    private var closedByServer = false
    /**
     * The pen the snack timers belong to; snacks are drawn and hovered only while it equals
     * view.pen.
     */
    private var snackPen: Int? = null
    /**
     * Maps a slot index to a timer with an absolute System.nanoTime deadline; applySnacks replaces
     * the whole map.
     */
    private var snacks = emptyMap<Int, SnackTimer>()
    /**
     * Design-to-screen mapping: screenX = left + designX * uiScale, and likewise for y with top.
     */
    private var uiScale = 1f
    private var left = 0
    private var top = 0
    override fun method_25421() = false
    /**
     * Computes the scale and offsets that centre FRAME in the available height. Example: a 400x260
     * window without the tutorial gives scale min(1, 392/374, 252/230) = 1, left = 13 + 11 = 24
     * and top = 15 + 7 = 22.
     */
    override fun method_25426() {
        // The tutorial reserves up to 108 px at the bottom for its dialogue but always leaves at
        // least 80 px; at height 260 this gives screenH 152.
        val screenH = if (DaycareTutorialClient.active) field_22790 - min(108, (field_22790 - 80).coerceAtLeast(0)) else field_22790
        // The scale never exceeds 1 and has a floor of 0.1, so a very small window cannot produce
        // a zero or negative scale.
        uiScale = min(1f, minOf((field_22789 - 8).toFloat() / FRAME.w, (screenH - 8).toFloat() / FRAME.h)).coerceAtLeast(0.1f)
        // FRAME starts at -11,-7, so its origin offset is subtracted to centre the frame's visible
        // edges rather than design point 0,0.
        left = ((field_22789 - FRAME.w * uiScale) / 2f - FRAME.x * uiScale).roundToInt()
        top = ((screenH - FRAME.h * uiScale) / 2f - FRAME.y * uiScale).roundToInt()
        val manager = field_22787?.method_1478()
        // Clearing the cache lets a re-layout pick up egg textures that have appeared since.
        eggSprites.clear()
        eggArt = EGG_ART.takeIf { manager?.method_14486(it)?.isPresent == true }
        backpackArt = BACKPACK_ART.takeIf { manager?.method_14486(it)?.isPresent == true }
        portraits.resetClock()
        // Must run after left, top and uiScale are set, because each DaycareButton fixes its
        // screen rectangle when it is constructed.
        rebuildButtons()
    }
    /**
     * Applies a new server snapshot and leaves the backpack page, the egg selection and any
     * release confirmation. Example: a tick that changes only progress leaves controlsChanged
     * false, so the existing widgets and their focus stay in place.
     */
    fun applyView(next: DaycareView) {
        val previous = view
        val returningFromBackpack = backpack != null
        val wasViewingPasture = pasturesOpen
        val wasViewingHabitat = habitatBlocks != null
        backpack = null
        selectedEgg = null
        confirmingRelease = false
        view = next
        // Switching pens, or losing every linked pasture, also closes the pasture and habitat
        // pages.
        if (previous.pen != next.pen || next.pastures.isEmpty()) {
            pasturesOpen = false
            habitatBlocks = null
        }
        // Progress, status and habitat updates alone don't need new buttons
        val controlsChanged = previous.copy(progress = next.progress, status = next.status, habitat = next.habitat) != next
        // A rebuild is also needed when the backpack was open (it has just been cleared) or when a
        // page flag flipped above.
        if (returningFromBackpack || controlsChanged || wasViewingPasture != pasturesOpen || wasViewingHabitat != (habitatBlocks != null)) rebuildButtons()
    }
    /**
     * Opens the backpack page and drops the habitat page. The selection survives when its egg is
     * still listed; otherwise it moves to the first egg, or to null on an empty page, and any
     * confirmation is cancelled.
     */
    fun applyBackpack(next: DaycareBackpackView) {
        habitatBlocks = null
        backpack = next
        if (next.eggs.none { it.id == selectedEgg }) {
            selectedEgg = next.eggs.firstOrNull()?.id
            confirmingRelease = false
        }
        rebuildButtons()
    }
    /**
     * Replies for another pen, or replies arriving after the habitat page was closed, are dropped,
     * so a late reply cannot reopen the page.
     */
    fun applyHabitatBlocks(pen: Int, groups: List<DaycareHabitatBlockGroup>) {
        if (pen != view.pen || habitatBlocks == null) return
        val active = view.habitat?.eggGroup
        // The pen's current egg group is passed so the page opens on the matching group.
        habitatBlocks = HabitatBlocksPage(groups, active)
        rebuildButtons()
    }
    /**
     * Snacks for another pen are ignored. Remaining time becomes an absolute deadline, e.g. 90_500
     * ms becomes now + 90_500_000_000 ns, so the countdown keeps running without further packets.
     */
    fun applySnacks(packet: DaycareSnacksPacket) {
        if (packet.pen != view.pen) return
        snackPen = packet.pen
        val now = System.nanoTime()
        snacks = packet.snacks.associate { it.slot to SnackTimer(it, now + it.remainingMillis * 1_000_000L) }
    }
    /**
     * The flag must be set before the screen is cleared, because teardown reads it.
     */
    fun closeFromServer() {
        closedByServer = true
        field_22787?.method_1507(null)
    }
    /**
     * Teardown hook: any close the client starts tells the server with CLOSE.
     */
    override fun method_25432() {
        if (!closedByServer) send(DaycareAction.CLOSE)
        super.method_25432()
    }
    /**
     * Steps back one level per press: tutorial closes outright, then confirmation, backpack,
     * pasture list, habitat page, and finally the screen closes. Leaving the backpack only asks
     * the server; the page closes when the resulting applyView clears backpack.
     */
    override fun method_25419() {
        when {
            DaycareTutorialClient.active -> super.method_25419()
            confirmingRelease -> { confirmingRelease = false; rebuildButtons() }
            backpack != null -> send(DaycareAction.BACKPACK_BACK)
            pasturesOpen -> showPastures(false)
            habitatBlocks != null -> closeHabitatBlocks()
            else -> super.method_25419()
        }
    }
    /**
     * The pen always comes from the current view. index defaults to 0 and subject to null for
     * actions that need neither.
     */
    private fun send(action: DaycareAction, index: Int = 0, subject: UUID? = null) {
        DaycareClientHooks.send(DaycareActionPacket(session, view.pen, action, index, subject))
    }
    private fun showPastures(open: Boolean) {
        // In the tutorial the page never opens; BACKPACK_BACK is sent instead.
        if (DaycareTutorialClient.active) { send(DaycareAction.BACKPACK_BACK); return }
        pasturesOpen = open
        rebuildButtons()
    }
    /**
     * Shows an empty loading page at once, then requests the data. The page must already exist,
     * because applyHabitatBlocks ignores replies when habitatBlocks is null.
     */
    internal fun openHabitatBlocks() {
        if (DaycareTutorialClient.active) { send(DaycareAction.BACKPACK_BACK); return }
        habitatBlocks = HabitatBlocksPage()
        rebuildButtons()
        DaycareClientHooks.requestHabitatBlocks(session, view.pen)
    }
    internal fun closeHabitatBlocks() {
        habitatBlocks = null
        rebuildButtons()
    }
    /**
     * Resolved again on every access; null when there is no client.
     */
    private val linkedPastureModel: class_1087?
        get() = field_22787?.method_1554()?.let { DaycarePastureModels.linkedItemModel(it) }
    /**
     * Throws away every widget and re-adds those for the current page. Focus survives through the
     * button key, e.g. a focused "pen-2" becomes the new "pen-2" button.
     */
    private fun rebuildButtons() {
        val focused = method_25399() as? DaycareButton
        val focusedKey = focused?.key
        // The old focus is dropped before the children are cleared, so no removed widget stays
        // focused.
        method_25395(null)
        method_37067()
        // The close button is added on every page, before any page-specific buttons.
        button("close", CLOSE, "×", action = { field_22787?.method_1507(null) })
            .method_47400(class_7919.method_47407(clickHint("ย", "Close", 0xD03C3D)))
        val bag = backpack
        val habitat = habitatBlocks
        if (bag != null) {
            backpackButtons(bag)
        } else if (habitat != null) {
            habitatBlockButtons(habitat)
        } else if (!pasturesOpen) {
            repeat(PEN_COUNT) { pen ->
                val locked = view.unlockedPens and (1 shl pen) == 0
                val label = (pen + 1).toString()
                // Tabs are 22 px apart: PEN_TAB_SIZE 17 plus PEN_TAB_GAP 5.
                val tab = FIRST_PEN_TAB.copy(x = FIRST_PEN_TAB.x + pen * 22)
                button("pen-$pen", tab, label, accent = pen == view.pen, locked = locked, hint = if (locked) "Unlock Pen ${pen + 1}" else "Pen ${pen + 1}", penTab = true) { send(DaycareAction.SELECT_PEN, pen) }
            }
            // The collect-all line is added only when canCollectAll is set, matching the
            // rightClick handler, which is null otherwise.
            val backpackHint = clickHint("ภ", "Open Egg Backpack")
                .apply { if (view.canCollectAll) method_27693("\n").method_10852(clickHint("ม", "Collect all eggs")) }
            button("backpack", BACKPACK, "Egg Backpack", icon = { g, bounds -> drawSprite(g, backpackArt ?: DAYCARE_ICON, bounds.x + (bounds.w - 13) / 2, bounds.y + (bounds.h - 13) / 2, 13) }, rightClick = if (view.canCollectAll) { { send(DaycareAction.COLLECT_ALL) } } else null) { send(DaycareAction.OPEN_BACKPACK) }
                .method_47400(class_7919.method_47407(backpackHint))
            parentButtons(FIRST, view.first, 0)
            parentButtons(SECOND, view.second, 1)
            if (view.eggReady) {
                // The claim button appears only for a ready egg and is disabled when the backpack
                // is full, e.g. eggCount 54 of eggCapacity 54.
                val canClaim = view.eggCount < view.eggCapacity
                val claimHint = if (canClaim) clickHint("ภ", "Claim Egg") else class_2561.method_43470("Egg Backpack is full")
                button("claim-egg", BREEDING_EGG, "Claim Egg", enabled = canClaim, readyEgg = true) { send(DaycareAction.COLLECT_EGG) }
                    .method_47400(class_7919.method_47407(claimHint))
            }
            // With no pastures, only the Link button shows. Otherwise View is shown, plus Outline
            // when the hooks support region display.
            if (view.pastures.isEmpty()) linkButton(Rect(PASTURE_PANEL.right - 90, PASTURE_PANEL.y + 8, 84, 21))
            else {
                button("view-pastures", Rect(PASTURE_TEXT_X, PASTURE_PANEL.y + 16, 34, 15), "View") { showPastures(true) }
                if (DaycareClientHooks.supportsShowRegions()) {
                    // Right-click on Outline opens the habitat page only when
                    // supportsHabitatBlocks holds; otherwise the button has no right-click
                    // handler.
                    val canViewBlocks = DaycareClientHooks.supportsHabitatBlocks()
                    val hint = clickHint("ภ", "Show habitat outlines").apply { if (canViewBlocks) method_27693("\n").method_10852(clickHint("ม", "View habitat blocks")) }
                    button("show-regions", Rect(PASTURE_TEXT_X + 38, PASTURE_PANEL.y + 16, 45, 15), "Outline", rightClick = if (canViewBlocks) this::openHabitatBlocks else null) { DaycareClientHooks.requestShowRegions(session, view.pen) }
                        .method_47400(class_7919.method_47407(hint))
                }
            }
        } else {
            // One Unlink button per pasture row, at the same 25 px pitch as drawPastures (rows
            // start at 67, buttons sit 2 px lower).
            view.pastures.forEachIndexed { index, pasture ->
                button("unlink-${pasture.id}", Rect(280, 69 + index * 25, 60, 18), "Unlink", hint = "Unlink ${pasture.location}") { send(DaycareAction.UNLINK_PASTURE, subject = pasture.id) }
            }
            button("back", Rect(15, 185, 63, 17), "Back") { showPastures(false) }
        }
        // Restores focus to the new button with the saved key, if that button still exists.
        if (focusedKey != null) method_25396().filterIsInstance<DaycareButton>().firstOrNull { it.key == focusedKey }?.let { method_25395(it) }
    }
    private fun habitatBlockButtons(habitat: HabitatBlocksPage) {
        button("back", Rect(15, 185, 63, 17), "Back", action = this::closeHabitatBlocks)
            .method_47400(class_7919.method_47407(clickHint("ภ", "Back")))
        // Group arrows appear only with two or more groups, and are disabled at the first and last
        // group.
        if (habitat.groups.size > 1) {
            button("previous-habitat-group", Rect(183, 48, 18, 15), "‹", hint = "Previous Egg Group", enabled = habitat.groupIndex > 0) { changeHabitatGroup(habitat, -1) }
            button("next-habitat-group", Rect(322, 48, 18, 15), "›", hint = "Next Egg Group", enabled = habitat.groupIndex < habitat.groups.lastIndex) { changeHabitatGroup(habitat, 1) }
        }
        if (habitat.pageCount > 1) {
            button("previous-block-page", Rect(239, 185, 21, 17), "‹", hint = "Previous page", enabled = habitat.page > 0) { changeHabitatPage(habitat, -1) }
            button("next-block-page", Rect(319, 185, 21, 17), "›", hint = "Next page", enabled = habitat.page < habitat.pageCount - 1) { changeHabitatPage(habitat, 1) }
        }
    }
    /**
     * The group index is not clamped here; it stays in range because the arrow buttons are
     * disabled at both ends. Resetting page keeps visibleSlots inside the new group.
     */
    private fun changeHabitatGroup(habitat: HabitatBlocksPage, step: Int) {
        habitat.groupIndex += step
        habitat.page = 0
        rebuildButtons()
    }
    /**
     * Clamps to the valid pages and skips the rebuild when nothing changes; both the arrow buttons
     * and mouse scrolling use it.
     */
    private fun changeHabitatPage(habitat: HabitatBlocksPage, step: Int) {
        val next = (habitat.page + step).coerceIn(0, habitat.pageCount - 1)
        if (next == habitat.page) return
        habitat.page = next
        rebuildButtons()
    }
    private fun backpackButtons(bag: DaycareBackpackView) {
        button("back", BACKPACK, "Back", icon = { g, bounds -> val w = 11; val h = 6; g.method_25293(PC_BACK_ICON, bounds.x + (bounds.w - w) / 2, bounds.y + (bounds.h - h) / 2, w, h, 0f, 0f, 21, 11, 21, 11) }) { send(DaycareAction.BACKPACK_BACK) }
            .method_47400(class_7919.method_47407(clickHint("ภ", "Back")))
        // The egg buttons draw their slots themselves through drawBackpackSlot, because each one
        // carries its egg.
        bag.eggs.forEachIndexed { index, egg ->
            val hatchling = egg.hatchling
            // A plain hint is used only when there is no server tooltip and no quick release,
            // since the render override draws those tooltips itself. Hatched eggs show the name,
            // unhatched ones the hatching text.
            val hint = if (egg.tooltip.isEmpty() && !canQuickRelease(egg)) hatchling?.name ?: hatchingHint(egg.cyclesLeft) else null
            button("egg-${egg.id}", eggSlot(index), hatchling?.name ?: "Egg", hint = hint, egg = egg) {
                if (DaycareTutorialClient.active) send(DaycareAction.BACKPACK_BACK)
                else { selectedEgg = egg.id; confirmingRelease = false; rebuildButtons() }
            }
        }
        if (DaycareClientHooks.supportsReleaseAll()) {
            // Release All stays enabled while other pages exist, because eggs on those pages may
            // qualify even when none shown here do.
            val canRelease = bag.eggs.any { it.releasable } || bag.pageCount > 1
            button("release-all", Rect(14, 185, 80, 18), "Release All", hint = if (canRelease) "Release eligible hatched Pokémon" else "No Pokémon eligible for release", enabled = canRelease) {
                if (DaycareTutorialClient.active) send(DaycareAction.BACKPACK_BACK) else DaycareClientHooks.requestReleaseAll(session)
            }
        }
        if (bag.pageCount > 1) {
            // Paging is done by the server; the new page arrives through applyBackpack.
            button("previous-page", Rect(102, 185, 16, 18), "‹", hint = "Previous page", enabled = bag.page > 0) { send(DaycareAction.BACKPACK_PAGE, bag.page - 1) }
            button("next-page", Rect(140, 185, 16, 18), "›", hint = "Next page", enabled = bag.page + 1 < bag.pageCount) { send(DaycareAction.BACKPACK_PAGE, bag.page + 1) }
        }
        // Collect Pending and Claim All sit in the bottom row next to the paging arrows.
        if (bag.canCollectPending) button("collect-pending", Rect(162, 185, 88, 18), "Collect Pending", hint = "Move ready eggs from your pens into the backpack") { send(DaycareAction.COLLECT_ALL) }
        button("claim-all", Rect(256, 185, 83, 18), "Claim All", hint = "Claim all eligible hatched Pokémon in the backpack", enabled = bag.claimableCount > 0) { send(DaycareAction.CLAIM_ALL_HATCHLINGS) }
        // Detail buttons exist only for a selected egg that has hatched; an unhatched egg gets
        // none.
        val egg = bag.eggs.firstOrNull { it.id == selectedEgg } ?: return
        if (egg.hatchling == null) return
        if (confirmingRelease) {
            button("cancel-release", BACKPACK_DETAIL_LEFT_ACTION, "Cancel") { confirmingRelease = false; rebuildButtons() }
            button("confirm-release", BACKPACK_DETAIL_RIGHT_ACTION, "Release") { releaseHatchling(egg) }
        } else {
            button("claim", BACKPACK_DETAIL_LEFT_ACTION, "Claim", hint = if (egg.claimable) "Claim ${egg.hatchling?.name}" else "This Pokémon cannot be claimed", enabled = egg.claimable) { send(DaycareAction.CLAIM_HATCHLING, subject = egg.id) }
            // In the tutorial, Release acts at once; otherwise the first click only enters
            // confirmation.
            button("release", BACKPACK_DETAIL_RIGHT_ACTION, "Release", hint = if (egg.releasable) "Release ${egg.hatchling?.name}" else "Shiny and Radiant Pokémon are protected", enabled = egg.releasable) { if (DaycareTutorialClient.active) releaseHatchling(egg) else { confirmingRelease = true; rebuildButtons() } }
        }
    }
    /**
     * Shared by confirm, quick release and the tutorial path; after sending, it leaves the
     * confirmation state if it was set.
     */
    private fun releaseHatchling(egg: DaycareEggView) {
        send(DaycareAction.RELEASE_HATCHLING, subject = egg.id)
        if (confirmingRelease) { confirmingRelease = false; rebuildButtons() }
    }
    /**
     * The pick button shrinks by 20 px when a parent is present to make room for the 18 px remove
     * button, e.g. 108 px card gives 92 px empty and 72 px filled. index 0 or 1 names the slot.
     */
    private fun parentButtons(card: Rect, parent: DaycareParent?, index: Int) {
        val width = if (parent == null) card.w - 16 else card.w - 36
        val pickLabel = if (parent == null) "Add Pokémon" else "Swap"
        val pickHint = if (parent == null) class_2561.method_43470("Choose from your party") else clickHint("ภ", "Swap ${parent.name}")
        button("pick-$index", Rect(card.x + 8, card.bottom - 26, width, 18), pickLabel) { send(DaycareAction.PICK_PARENT, index) }
            .method_47400(class_7919.method_47407(pickHint))
        if (parent != null) {
            val removeHint = clickHint("ย", "Remove ${parent.name}", 0xD03C3D)
            button("remove-$index", Rect(card.right - 26, card.bottom - 26, 18, 18), "×") { send(DaycareAction.REMOVE_PARENT, index, parent.id) }
                .method_47400(class_7919.method_47407(removeHint))
        }
    }
    private fun linkButton(bounds: Rect) = button("link", bounds, "Link", accent = true, hint = "Right-click a Pasture Block in the world to link it") { send(DaycareAction.LINK_PASTURE) }
    /**
     * The default background is skipped; the render override draws its own full-screen tint.
     */
    override fun method_25420(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = Unit
    /**
     * Draws the active page in design space, then the widgets, then tooltips. The mouse position
     * is converted to design coordinates once for every hit test below.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0xA007100EL.toInt())
        val x = (mouseX - left) / uiScale
        val y = (mouseY - top) / uiScale
        val bag = backpack
        val habitat = habitatBlocks
        var blockTooltip: class_2561? = null
        panelSpace(guiGraphics) {
            drawFrame(guiGraphics)
            when {
                bag != null -> drawBackpack(guiGraphics, bag)
                // The habitat page returns the hovered block's name, which is drawn after the
                // widgets so it appears above them.
                habitat != null -> blockTooltip = drawHabitatBlocks(guiGraphics, habitat, x.toDouble(), y.toDouble())
                pasturesOpen -> drawPastures(guiGraphics)
                else -> drawDaycare(guiGraphics)
            }
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        // While the tutorial dialogue is showing, it is drawn last and the tooltips are skipped so
        // they cannot cover it.
        if (DaycareTutorialClient.hostsDialogue(this) && DialogueHudState.active) {
            DaycareTutorialClient.renderDialogue(this, guiGraphics, partialTick)
            return
        }
        blockTooltip?.let { guiGraphics.method_51438(field_22793, it, mouseX, mouseY) }
        if (bag != null) {
            backpackEggAt(bag, x.toDouble(), y.toDouble())?.let { egg ->
                val lines = if (canQuickRelease(egg)) {
                    val stats = egg.tooltip.ifEmpty { listOf(class_2561.method_43470(egg.hatchling?.name ?: "Hatched Pokémon")) }
                    stats + quickReleaseHint
                } else egg.tooltip
                if (lines.isNotEmpty()) guiGraphics.method_51434(field_22793, lines, mouseX, mouseY)
            }
        } else if (habitat == null && !pasturesOpen) {
            // Hovering a parent's info area shows that parent's tooltip when it has lines.
            parentIndexAt(x.toDouble(), y.toDouble())?.let(::parent)?.tooltip?.takeIf { it.isNotEmpty() }?.let {
                guiGraphics.method_51434(field_22793, it, mouseX, mouseY)
            }
        }
        // Snack tooltips only on the main page and only for the current pen's timers. A slot whose
        // deadline has passed reads as empty.
        if (bag == null && habitat == null && !pasturesOpen && snackPen == view.pen) {
            val index = SNACK_SLOTS.indexOfFirst { it.contains(x.toDouble(), y.toDouble()) }
            if (index >= 0) {
                val timer = snacks[index]
                val snack = timer?.takeIf { it.deadline > System.nanoTime() }?.view
                val tooltip = if (snack == null) listOf(
                    class_2561.method_43470("Empty Poké Snack slot"),
                    class_2561.method_43470("Place in a Daycare Pen's Habitat to use.")
                ) else listOf(
                    class_2561.method_43470(snack.name),
                    class_2561.method_43470(snack.description)
                )
                guiGraphics.method_51434(field_22793, tooltip, mouseX, mouseY)
            }
        }
        // The hover band y 139..165 covers the up to three status lines drawDaycare prints at 139
        // + index * 9. The tooltip shows the full wrapped status, including lines cut off there.
        if (bag == null && habitat == null && !pasturesOpen && !view.eggReady && view.status.isNotEmpty() &&
            x in BREEDING_BAR.x.toFloat()..BREEDING_BAR.right.toFloat() && y in 139f..165f
        ) guiGraphics.method_51447(field_22793, field_22793.method_1728(class_2561.method_43470(view.status), minOf(field_22789 - 18, 220)), mouseX, mouseY)
    }
    /**
     * A right click while method_25442 holds releases at once: a quick-releasable backpack egg, or
     * a releasable parent on the main page. Any other click uses the default handling.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 1 && method_25442()) {
            val x = (mouseX - left) / uiScale
            val y = (mouseY - top) / uiScale
            val bag = backpack
            if (bag != null) {
                backpackEggAt(bag, x, y)?.takeIf(::canQuickRelease)?.let { releaseHatchling(it); return true }
            } else if (habitatBlocks == null && !pasturesOpen) {
                // RELEASE_PARENT carries the slot index and the parent id; the index lookup is
                // repeated because the chain only kept the parent.
                parentIndexAt(x, y)?.let(::parent)?.takeIf { it.releasable }?.let { send(DaycareAction.RELEASE_PARENT, parentIndexAt(x, y)!!, it.id); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    /**
     * The large detail portrait maps to the selected egg, so hovering or quick-releasing works
     * there as well as on its grid slot.
     */
    private fun backpackEggAt(bag: DaycareBackpackView, x: Double, y: Double): DaycareEggView? {
        if (BACKPACK_DETAIL_PORTRAIT.contains(x, y)) return bag.eggs.firstOrNull { it.id == selectedEgg }
        return bag.eggs.indices.firstOrNull { eggSlot(it).contains(x, y) }?.let { bag.eggs[it] }
    }
    /**
     * Quick release needs a hatched, releasable egg, and is never offered during the tutorial.
     */
    private fun canQuickRelease(egg: DaycareEggView) = egg.hatchling != null && egg.releasable && !DaycareTutorialClient.active
    private fun parent(index: Int) = if (index == 0) view.first else view.second
    /**
     * Each info area ends 26 px above the card bottom, exactly where the pick and remove buttons
     * begin, so hovering those buttons shows no parent tooltip.
     */
    private fun parentIndexAt(x: Double, y: Double) = when { FIRST_INFO.contains(x, y) -> 0; SECOND_INFO.contains(x, y) -> 1; else -> null }
    /**
     * Scrolling over the block grid turns habitat pages (scroll down goes to the next page);
     * elsewhere the scroll passes through.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        val habitat = habitatBlocks
        if (habitat != null && habitat.pageCount > 1 && scrollY != 0.0 && HABITAT_BLOCK_GRID.contains((mouseX - left) / uiScale, (mouseY - top) / uiScale)) {
            changeHabitatPage(habitat, if (scrollY < 0) 1 else -1)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }
    private fun drawFrame(g: class_332) {
        g.method_25294(7, 6, 345, 213, GREEN_DARK); g.method_25294(7, 6, 345, 39, GREEN_HEADER)
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); g.method_51422(1f, 1f, 1f, 1f)
        g.method_25293(FRAME_TEXTURE, FRAME.x, FRAME.y, FRAME.w, FRAME.h, 0f, 0f, FRAME_TEXTURE_WIDTH, FRAME_TEXTURE_HEIGHT, FRAME_TEXTURE_WIDTH, FRAME_TEXTURE_HEIGHT)
        val headerEgg = 17
        drawEggIcon(g, 15, HEADER_CENTER_Y - headerEgg / 2, headerEgg, null)
        GtsUi.drawScaled(g, field_22793, field_22785.string, 36, 20, TEXT, 1.2f, true)
    }
    /**
     * Draws a 1 px edge, then the content, then a tinted glow texture 17 px larger on every side.
     * The tint is reset in finally so later draws are not tinted.
     */
    private inline fun drawLitDisplay(g: class_332, screen: Rect, drawSurface: () -> Unit) {
        g.method_25294(screen.x - 1, screen.y - 1, screen.right + 1, screen.bottom + 1, GREEN_EDGE)
        drawSurface()
        val glowMargin = 17
        val glow = Rect(screen.x - glowMargin, screen.y - glowMargin, screen.w + glowMargin * 2, screen.h + glowMargin * 2)
        try {
            g.method_51422(0.43f, 1f, 0.82f, 0.6f)
            UltraSpaceTheme.texturedBacking(g, PC_SCREEN_GLOW, glow, 208, 189, glowMargin)
        } finally { g.method_51422(1f, 1f, 1f, 1f) }
    }
    /**
     * The backpack grid is 54 slots (9x6). Its screen spans slot 0 to slot 53 plus a 1 px border:
     * slot 53 ends at 218,181, giving Rect(12, 44, 207, 138).
     */
    private fun drawBackpack(g: class_332, bag: DaycareBackpackView) {
        portraits.beginFrame()
        cutRect(g, Rect(224, 45, 117, 136), 4, GREEN_EDGE); cutRect(g, Rect(225, 46, 115, 134), 3, GREEN_PANEL)
        val first = eggSlot(0)
        val last = eggSlot(53)
        val screen = Rect(first.x - 1, first.y - 1, last.right - first.x + 2, last.bottom - first.y + 2)
        drawLitDisplay(g, screen) {
            GtsUi.listingGridBackground(g, GtsUi.Rect(screen.x, screen.y, screen.right, screen.bottom), BREEDING_BACKGROUND)
            repeat(54) { slot ->
                val place = eggSlot(slot)
                GtsUi.listingSlotBackground(g, GtsUi.Rect(place.x, place.y, place.right, place.bottom), BREEDING_SLOT, BREEDING_BACKGROUND)
            }
        }
        if (bag.pageCount > 1) {
            val pageLabel = "${bag.page + 1}/${bag.pageCount}"
            // The page label shrinks to fit 20 px, e.g. a 25 px "10/12" draws at scale 0.8.
            centered(g, pageLabel, 129, 190, 20, MUTED, minOf(1f, 20f / field_22793.method_1727(pageLabel).coerceAtLeast(1)))
        }
        // Without a selected egg, only the empty message is drawn in the detail panel.
        val egg = bag.eggs.firstOrNull { it.id == selectedEgg } ?: run { centered(g, "Backpack is empty", 282, 102, 104, MUTED); return }
        drawSelectedEgg(g, egg)
    }
    /**
     * A hatched egg gets a clipped portrait and a claim status; an unhatched egg gets a 28 px icon
     * and wrapped hatching text.
     */
    private fun drawSelectedEgg(g: class_332, egg: DaycareEggView) {
        val hatchling = egg.hatchling
        val name = hatchling?.name ?: "Egg"
        val portraitArea = BACKPACK_DETAIL_PORTRAIT
        if (hatchling != null) panelScissor(g, portraitArea) { portraits.draw(g, hatchling.species, hatchling.aspects, portraitArea) }
        else drawEggIcon(g, portraitArea.x + (portraitArea.w - 28) / 2, portraitArea.y + (portraitArea.h - 28) / 2, 28, egg.sprite)
        centered(g, if (confirmingRelease) "Release $name?" else name, 282, if (hatchling == null) 118 else 124, 108, TEXT)
        val parentsY: Int
        if (hatchling == null) {
            val eggH = 0.8f
            // The text is wrapped at 106 / 0.8 = 132 unscaled pixels so it fills 106 px once drawn
            // at scale 0.8.
            val hint = field_22793.method_27527().method_27498(hatchingHint(egg.cyclesLeft), (106 / eggH).toInt(), class_2583.field_24360)
            hint.forEachIndexed { index, line -> centered(g, line.string, 282, 129 + index * 8, 108, MUTED, eggH) }
            // The parents line moves below the hint: three lines give max(144, 131 + 24) = 155.
            parentsY = maxOf(144, 131 + hint.size * 8)
        } else {
            val status = if (confirmingRelease) "Permanent release" else if (egg.claimable) "Ready to claim" else "Claim unavailable"
            centered(g, status, 282, 134, 108, if (egg.claimable && !confirmingRelease) MINT else MUTED)
            parentsY = 144
        }
        if (!confirmingRelease) {
            val parents = localizedParents(egg.parents)
            centered(g, "Parents:", 282, parentsY, 108, MUTED)
            centered(g, parents, 282, parentsY + 9, 108, TEXT, minOf(1f, 106f / field_22793.method_1727(parents).coerceAtLeast(1)))
        }
    }
    /**
     * Replaces each species language tag with translated text, using the species name as the
     * fallback. Example: <lang:cobblemon.species.eevee.name> uses key
     * "cobblemon.species.eevee.name", looks up cobblemon:eevee, and falls back to "Eevee" when no
     * species matches. Text outside tags is kept unchanged.
     */
    private fun localizedParents(parents: String): String = PARENT_LANG_TAG.replace(parents) { match ->
        val key = match.groupValues[1]
        val identifier = class_2960.method_60655(match.groupValues[2], match.groupValues[3])
        val name = PokemonSpecies.getByIdentifier(identifier)?.name ?: match.groupValues[3].replaceFirstChar { it.uppercase(Locale.ROOT) }
        class_2561.method_48321(key, name).string
    }
    private fun drawBackpackSlot(g: class_332, bounds: Rect, egg: DaycareEggView, highlighted: Boolean) {
        val x = bounds.x + (bounds.w - 16) / 2
        val y = bounds.y + (bounds.h - 16) / 2
        val hatchling = egg.hatchling
        if (hatchling == null) drawEggIcon(g, x, y, 16, egg.sprite) else {
            val portraitArea = Rect(bounds.x + 1, bounds.y + 1, bounds.w - 2, bounds.h - 2)
            panelScissor(g, portraitArea) { portraits.draw(g, hatchling.species, hatchling.aspects, portraitArea) }
            // Radiant takes precedence over shiny; at most one badge is drawn.
            val badge = when { hatchling.aspects.contains("radiant") -> RADIANT_ICON; hatchling.aspects.contains("shiny") -> SHINY_ICON; else -> null }
            if (badge != null) {
                val pose = g.method_51448(); pose.method_22903()
                // The badge is pushed 40 units forward in depth so it draws above the portrait;
                // the pose is popped in finally.
                try { pose.method_46416(0f, 0f, 40f); drawSprite(g, badge, bounds.right - 10, bounds.y + 2, 8) }
                finally { pose.method_22909() }
            }
        }
        // Brackets mark the selected egg and any highlighted slot.
        if (selectedEgg == egg.id || highlighted) drawEggSelection(g, bounds)
    }
    /**
     * Draws 4 px corner brackets, inset by one pixel on the right and bottom edges.
     */
    private fun drawEggSelection(g: class_332, bounds: Rect) {
        val l = bounds.x; val t = bounds.y; val r = bounds.right - 1; val b = bounds.bottom - 1; val len = 4
        g.method_25292(l, l + len, t, TEXT); g.method_25292(r - len, r, t, TEXT); g.method_25292(l, l + len, b, TEXT); g.method_25292(r - len, r, b, TEXT)
        g.method_25301(l, t, t + len, TEXT); g.method_25301(r, t, t + len, TEXT); g.method_25301(l, b - len, b, TEXT); g.method_25301(r, b - len, b, TEXT)
    }
    /**
     * Nine columns on a 23 px pitch with 21 px slots; index 10 is column 1, row 1, at 36,68.
     */
    private fun eggSlot(index: Int) = Rect(13 + index % 9 * 23, 45 + index / 9 * 23, 21, 21)
    /**
     * Counts of zero or below, and those above 40, fall to the final message.
     */
    private fun hatchingHint(cycles: Int) = when (cycles) {
        in 1..5 -> "Sounds can be heard coming from inside! It may be close to hatching."
        in 6..10 -> "It appears to move occasionally. It may be close to hatching."
        in 11..40 -> "What Pokemon will hatch from this Egg? It doesn't seem close to hatching."
        else -> "It looks as though this Egg will take a long time yet to hatch."
    }
    private fun drawDaycare(g: class_332) {
        drawLitDisplay(g, BREEDING_SCREEN) { g.method_25294(BREEDING_SCREEN.x, BREEDING_SCREEN.y, BREEDING_SCREEN.right, BREEDING_SCREEN.bottom, BREEDING_BACKGROUND) }
        portraits.beginFrame(); drawParent(g, FIRST, view.first); drawParent(g, SECOND, view.second)
        if (snackPen == view.pen) drawSnacks(g)
        cutRect(g, BREEDING_EGG, 4, BREEDING_EDGE); cutRect(g, Rect(BREEDING_EGG.x + 1, BREEDING_EGG.y + 1, BREEDING_EGG.w - 2, BREEDING_EGG.h - 2), 3, BREEDING_SLOT)
        val eggCenterY = BREEDING_EGG.y + BREEDING_EGG.h / 2
        drawArrow(g, BREEDING_CENTER - 34, eggCenterY, 1); drawArrow(g, BREEDING_CENTER + 34, eggCenterY, -1)
        cutRect(g, BREEDING_BAR, 2, BREEDING_EDGE)
        // progress is read as a percentage, so 50 fills half the bar.
        UltraSpaceTheme.bar(g, Rect(BREEDING_BAR.x + 1, BREEDING_BAR.y + 1, BREEDING_BAR.w - 2, BREEDING_BAR.h - 2), view.progress / 100.0, MINT)
        // The status is wrapped to the bar width; at most three lines are drawn, centred under the
        // bar.
        if (!view.eggReady && view.status.isNotEmpty()) field_22793.method_1728(class_2561.method_43470(view.status), BREEDING_BAR.w)
            .take(3).forEachIndexed { index, line ->
                g.method_51430(field_22793, line, BREEDING_CENTER - field_22793.method_30880(line) / 2, 139 + index * 9, BREEDING_TEXT, false)
            }
        val panel = PASTURE_PANEL
        val pastureLinked = view.pastures.isNotEmpty()
        cutRect(g, panel, 4, GREEN_EDGE); cutRect(g, Rect(panel.x + 1, panel.y + 1, panel.w - 2, panel.h - 2), 3, GREEN_PANEL)
        // The pasture icon uses the linked model only while at least one pasture is linked.
        drawItem(g, pastureItem, panel.x + 5, panel.y + 4, 27, if (pastureLinked) linkedPastureModel else null)
        g.method_25301(PASTURE_TEXT_X - 5, panel.y + 6, panel.bottom - 6, GREEN_EDGE); g.method_51433(field_22793, "Pasture Block", PASTURE_TEXT_X, panel.y + 5, TEXT, false)
        if (!pastureLinked) g.method_51433(field_22793, "Not Linked", PASTURE_TEXT_X, panel.y + 19, MUTED, false)
        view.habitat?.let { habitat ->
            val center = HABITAT_STATS.x + HABITAT_STATS.w / 2
            centered(g, "${habitat.secondsPerEgg}s per egg", center, panel.y + 7, HABITAT_STATS.w, TEXT)
            val group = habitat.eggGroup?.let { " ($it)" }.orEmpty()
            val line = "${habitat.percentage}% Habitat$group"
            // The habitat line shrinks to fit HABITAT_STATS minus 2 px and never grows above scale
            // 1.
            centered(g, line, center, panel.y + 19, HABITAT_STATS.w, MUTED, minOf(1f, (HABITAT_STATS.w - 2).toFloat() / field_22793.method_1727(line).coerceAtLeast(1)))
        }
    }
    /**
     * Every slot gets its frame; only slots with a live timer get the snack icon and countdown.
     */
    private fun drawSnacks(g: class_332) {
        val now = System.nanoTime()
        SNACK_SLOTS.forEachIndexed { slot, rect ->
            cutRect(g, rect, 2, BREEDING_EDGE)
            cutRect(g, Rect(rect.x + 1, rect.y + 1, rect.w - 2, rect.h - 2), 1, BREEDING_SLOT)
            val snack = snacks[slot]?.takeIf { it.deadline > now } ?: return@forEachIndexed
            // Round the remaining time up to whole seconds
            val seconds = (snack.deadline - now + 999_999_999L) / 1_000_000_000L
            // 62 seconds formats as 1:02; minutes are not capped, so 3725 s shows 62:05.
            val label = "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
            drawItem(g, snackItem, rect.x + (rect.w - 14) / 2, rect.y + 1, 14)
            centered(g, label, rect.x + rect.w / 2, rect.y + 15, rect.w - 2, TEXT, 0.75f)
        }
    }
    /**
     * The shadow copy sits 2 px lower. The portrait area leaves the bottom 46 px for the name and
     * buttons.
     */
    private fun drawParent(g: class_332, card: Rect, parent: DaycareParent?) {
        cutRect(g, Rect(card.x, card.y + 2, card.w, card.h), 4, GREEN_SHADOW); cutRect(g, card, 4, BREEDING_EDGE); cutRect(g, Rect(card.x + 2, card.y + 2, card.w - 4, card.h - 4), 3, BREEDING_SLOT)
        val portraitArea = Rect(card.x + 5, card.y + 5, card.w - 10, card.h - 46)
        if (parent == null) { drawItem(g, ballItem, portraitArea.x + (portraitArea.w - 22) / 2, portraitArea.y + (portraitArea.h - 22) / 2, 22); centered(g, "Empty", card.x + card.w / 2, card.bottom - 39, card.w - 10, BREEDING_TEXT) }
        else { panelScissor(g, portraitArea) { portraits.draw(g, parent.species, parent.aspects, portraitArea) }; centered(g, parent.name, card.x + card.w / 2, card.bottom - 39, card.w - 10, BREEDING_TEXT) }
    }
    /**
     * Rows are 25 px apart, starting at y 67, matching the Unlink buttons in rebuildButtons.
     */
    private fun drawPastures(g: class_332) {
        g.method_51433(field_22793, "Linked Pasture Blocks", 17, 52, TEXT, false)
        if (view.pastures.isEmpty()) g.method_51433(field_22793, "Not Linked", 17, 71, MUTED, false)
        view.pastures.forEachIndexed { index, pasture ->
            val y = 67 + index * 25
            cutRect(g, Rect(15, y, 327, 22), 3, GREEN_PANEL); drawItem(g, pastureItem, 18, y + 2, 17, linkedPastureModel)
            UltraSpaceTheme.text(g, field_22793, pasture.location, 41, y + 7, 234)
        }
    }
    /**
     * Returns the hovered block's name, or null. Without a group or slots it shows a loading or
     * empty message instead of the grid.
     */
    private fun drawHabitatBlocks(g: class_332, habitat: HabitatBlocksPage, mouseX: Double, mouseY: Double): class_2561? {
        g.method_51433(field_22793, "Habitat Blocks", 17, 52, TEXT, false)
        cutRect(g, HABITAT_BLOCK_GRID, 3, GREEN_PANEL)
        val group = habitat.group
        if (group == null || group.slots.isEmpty()) {
            val message = when {
                habitat.loading -> "Loading habitat blocks…"
                group == null -> "No matching Egg Groups for this pen"
                else -> "No matching blocks for this Egg Group"
            }
            group?.let { centered(g, it.title, 261, 52, 112, MUTED) }
            centered(g, message, 178, 117, HABITAT_BLOCK_GRID.w - 12, MUTED)
            return null
        }
        centered(g, group.title, 261, 52, 112, TEXT)
        if (habitat.pageCount > 1) centered(g, "${habitat.page + 1}/${habitat.pageCount}", 289, 190, 48, MUTED)
        var tooltip: class_2561? = null
        // One cycle step per frame picks which variant each stacked slot shows, so slots with
        // several blocks rotate.
        val cycle = HabitatBlockSlots.cycleStep()
        habitat.visibleSlots().forEachIndexed { index, stackEntries ->
            val entry = HabitatBlockSlots.variantAt(stackEntries, cycle)
            // 14 columns on a 23 px pitch, 5 rows per 70-slot page, inset 4 px inside
            // HABITAT_BLOCK_GRID.
            val x = HABITAT_BLOCK_GRID.x + 4 + index % HABITAT_BLOCK_COLUMNS * HABITAT_BLOCK_STEP
            val y = HABITAT_BLOCK_GRID.y + 4 + index / HABITAT_BLOCK_COLUMNS * HABITAT_BLOCK_STEP
            val slot = Rect(x, y, 20, 20)
            val hovered = slot.contains(mouseX, mouseY)
            cutRect(g, slot, 2, if (hovered) GREEN_ACCENT else GREEN_DARK)
            drawItem(g, entry.stack, x + 1, y + 1, 18)
            if (hovered) tooltip = entry.name
        }
        return tooltip
    }
    /**
     * Nine columns: the first four form a 3 px shaft, and the rest taper from 9 px to a 1 px tip.
     * direction 1 points right, -1 points left; drawDaycare uses both to aim at the egg.
     */
    private fun drawArrow(g: class_332, x: Int, y: Int, direction: Int) { for (column in 0..8) { val extent = if (column < 4) 1 else 8 - column; g.method_25294(x + column * direction, y - extent, x + column * direction + 1, y + extent + 1, TEXT) } }
    /**
     * Truncates to the unscaled width first, e.g. 20 px at scale 0.75 allows 26 px of text, then
     * offsets x by half the scaled width.
     */
    private fun centered(g: class_332, text: String, x: Int, y: Int, maxWidth: Int, color: Int, scale: Float = 1f) {
        val fitted = truncate(text, (maxWidth / scale).toInt())
        val drawX = x - (field_22793.method_1727(fitted) * scale / 2).roundToInt()
        UltraSpaceTheme.text(g, field_22793, fitted, drawX, y, maxWidth, color, scale)
    }
    /**
     * Text that is too wide is cut to fit together with "...", so the result stays within
     * maxWidth.
     */
    private fun truncate(text: String, maxWidth: Int): String = if (field_22793.method_1727(text) <= maxWidth) text else field_22793.method_27523(text, maxWidth - field_22793.method_1727("...")) + "..."
    /**
     * Scales a 16 px item to size. With a model, it re-centres, moves forward in depth, flips y,
     * and draws the stack through the item renderer with that model instead of the stack's own.
     */
    private fun drawItem(g: class_332, item: class_1799, x: Int, y: Int, size: Int, model: class_1087? = null) {
        val pose = g.method_51448(); pose.method_22903()
        try {
            pose.method_22904(x.toDouble(), y.toDouble(), 0.0); pose.method_22905(size / 16f, size / 16f, 1f)
            if (model == null) g.method_51427(item, 0, 0)
            else {
                pose.method_46416(8f, 8f, 150f); pose.method_22905(16f, -16f, 16f)
                // When method_24304 is false, lighting is switched before the draw and restored in
                // finally.
                val flatLighting = !model.method_24304()
                if (flatLighting) class_308.method_24210()
                try {
                    class_310.method_1551().method_1480().method_23179(item, class_811.field_4317, false, pose, g.method_51450(), 0xF000F0, class_4608.field_21444, model)
                    // The buffered draw is flushed while the switched lighting still applies.
                    g.method_51452()
                } finally { if (flatLighting) class_308.method_24211() }
            }
        } finally { pose.method_22909() }
    }
    /**
     * Stretches the whole 16x16 texture to size x size.
     */
    private fun drawSprite(g: class_332, sprite: class_2960, x: Int, y: Int, size: Int) { g.method_25293(sprite, x, y, size, size, 0f, 0f, 16, 16, 16, 16) }
    /**
     * Resolves a server sprite key to a texture at most once per layout pass. Missing or invalid
     * keys fall back to eggArt, then to the plain egg item.
     */
    private fun drawEggIcon(g: class_332, x: Int, y: Int, size: Int, sprite: String?) {
        if (sprite != null && sprite !in eggSprites) {
            val checkedSprite = sprite.takeIf { it.matches(EGG_SPRITE_KEY) }
            val texture = checkedSprite?.let { class_2960.method_60656("textures/delta/daycare/eggs/$it.png") }
            eggSprites[sprite] = texture?.takeIf { field_22787?.method_1478()?.method_14486(it)?.isPresent == true }
        }
        val texture = sprite?.let(eggSprites::get) ?: eggArt
        if (texture == null) drawItem(g, eggItem, x, y, size) else drawSprite(g, texture, x, y, size)
    }
    /**
     * Fills a rectangle with corners cut diagonally by cut pixels: the middle band first, then
     * each top and bottom row inset by cut - index. With cut 2, row 0 is inset 2 and row 1 is
     * inset 1.
     */
    private fun cutRect(g: class_332, r: Rect, cut: Int, color: Int) { g.method_25294(r.x, r.y + cut, r.right, r.bottom - cut, color); repeat(cut) { index -> val inset = cut - index; g.method_25292(r.x + inset, r.right - inset - 1, r.y + index, color); g.method_25292(r.x + inset, r.right - inset - 1, r.bottom - index - 1, color) } }
    /**
     * Everything drawn inside uses design coordinates; the pose is always popped, even when
     * drawing throws.
     */
    private inline fun panelSpace(g: class_332, draw: () -> Unit) { val pose = g.method_51448(); pose.method_22903(); try { pose.method_22904(left.toDouble(), top.toDouble(), 0.0); pose.method_22905(uiScale, uiScale, 1f); draw() } finally { pose.method_22909() } }
    /**
     * The scissor takes window coordinates, so the design rectangle is converted with the same
     * left, top and uiScale mapping.
     */
    private inline fun panelScissor(g: class_332, bounds: Rect, draw: () -> Unit) { g.method_44379(left + (bounds.x * uiScale).roundToInt(), top + (bounds.y * uiScale).roundToInt(), left + (bounds.right * uiScale).roundToInt(), top + (bounds.bottom * uiScale).roundToInt()); try { draw() } finally { g.method_44380() } }
    /**
     * The glyph is drawn in white, followed by the label in the given colour.
     */
    private fun clickHint(glyph: String, label: String, color: Int = 0x41D247) = class_2561.method_43470("$glyph ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470(label).method_54663(color))
    /**
     * Builds and registers a button, sets whether it is active, and attaches a plain hint when one
     * is given. It returns the widget so callers can replace the tooltip.
     */
    private fun button(key: String, bounds: Rect, label: String, accent: Boolean = false, locked: Boolean = false, hint: String? = null, icon: ((class_332, Rect) -> Unit)? = null, rightClick: (() -> Unit)? = null, enabled: Boolean = true, egg: DaycareEggView? = null, readyEgg: Boolean = false, penTab: Boolean = false, action: () -> Unit): DaycareButton {
        val widget = DaycareButton(key, bounds, label, accent, locked, icon, rightClick, egg, readyEgg, penTab, action)
        widget.field_22763 = enabled
        if (hint != null) widget.method_47400(class_7919.method_47407(class_2561.method_43470(hint)))
        return method_37063(widget)
    }
    /**
     * Screen position and size are computed from the design rectangle at construction, so a layout
     * change requires rebuildButtons. key identifies the button across rebuilds.
     */
    private inner class DaycareButton(
        val key: String,
        private val bounds: Rect,
        label: String,
        private val accent: Boolean,
        private val locked: Boolean,
        private val icon: ((class_332, Rect) -> Unit)?,
        private val rightClick: (() -> Unit)?,
        private val egg: DaycareEggView?,
        private val readyEgg: Boolean,
        private val penTab: Boolean,
        private val action: () -> Unit
    ) : class_4264(
        left + (bounds.x * uiScale).roundToInt(), top + (bounds.y * uiScale).roundToInt(),
        (bounds.right * uiScale).roundToInt() - (bounds.x * uiScale).roundToInt(),
        (bounds.bottom * uiScale).roundToInt() - (bounds.y * uiScale).roundToInt(),
        class_2561.method_43470(label)
    ) {
        override fun method_25306() = action()
        /**
         * A right click is handled only when a handler exists and the pointer is inside: it plays
         * the press sound and runs the handler. Every other click goes to the default handling,
         * which runs action.
         */
        override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
            if (button == 1 && rightClick != null && method_25405(mouseX, mouseY)) {
                method_25354(class_310.method_1551().method_1483()); rightClick(); return true
            }
            return super.method_25402(mouseX, mouseY, button)
        }
        override fun method_47399(output: class_6382) = method_37021(output)
        /**
         * Draws in design space. Egg slots, the ready egg and normal buttons each take their own
         * path.
         */
        override fun method_48579(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = panelSpace(g) {
            val highlight = field_22762 || (method_25370() && class_310.method_1551().method_48186().method_48183())
            val currentEgg = egg
            if (currentEgg != null) drawBackpackSlot(g, bounds, currentEgg, highlight)
            else if (readyEgg) {
                // The ready egg grows from 24 to 28 px while it is highlighted and active.
                val size = if (highlight && field_22763) 28 else 24
                drawEggIcon(g, bounds.x + (bounds.w - size) / 2, bounds.y + (bounds.h - size) / 2, size, view.eggSprite)
            } else {
                if (penTab) {
                    // The pen texture is a 51x17 strip of three 17 px frames: 0 normal, 1
                    // highlighted, 2 current pen. Highlight takes precedence.
                    val column = if (highlight) 1 else if (accent) 2 else 0; val slot = 17
                    g.method_25290(PEN_BUTTON_TEXTURE, bounds.x, bounds.y, (column * slot).toFloat(), 0f, slot, slot, 51, slot)
                } else {
                    val fill = if (accent) { if (highlight) GREEN_ACCENT_HOVER else GREEN_ACCENT } else null
                    UltraSpaceTheme.buttonBacking(g, bounds, field_22763, accent, field_22763 && highlight, fill)
                }
                icon?.invoke(g, bounds) ?: if (locked) g.method_25290(PEN_LOCK_ICON, bounds.x + (bounds.w - 9) / 2, bounds.y + (bounds.h - 10) / 2, 0f, 0f, 9, 10, 9, 10)
                else {
                    val font = this@DaycareScreen.field_22793
                    // The label is scaled to fit the button width minus 7, clamped to 0.65..1; an
                    // 80 px label on a 60 px button draws at 53/80 ≈ 0.66.
                    val labelWidth = bounds.w - 7; val scale = (labelWidth.toFloat() / font.method_1727(method_25369().string).coerceAtLeast(1)).coerceIn(0.65f, 1f)
                    centered(g, method_25369().string, bounds.x + if (penTab) (bounds.w + 1) / 2 else bounds.w / 2, bounds.y + ((bounds.h - 8 * scale) / 2).roundToInt(), labelWidth, if (field_22763) TEXT else MUTED, scale)
                }
            }
        }
    }
    /**
     * A null list means the page is still loading. Each block id is looked up in the item
     * registry, and ids that cannot be parsed or found fall back to field_8615.
     */
    class HabitatBlocksPage(received: List<DaycareHabitatBlockGroup>? = null, activeGroup: String? = null) {
        val loading = received == null
        val groups = (received ?: emptyList()).map { group ->
            Group(group.title, HabitatBlockSlots.group(group.items) { it.item }.map { variants ->
                variants.map { block ->
                    val item = class_2960.method_12829(block.item)?.let { class_7923.field_41178.method_17966(it).orElse(null) } ?: class_1802.field_8615
                    val stack = item.method_7854()
                    Entry(stack, class_2561.method_48321(block.nameKey, block.name).method_54663(0x41D247))
                }
            })
        }
        /**
         * Opens on the group whose title matches the active egg group, otherwise on the first.
         */
        var groupIndex = groups.indexOfFirst { it.title == activeGroup }.coerceAtLeast(0)
        var page = 0
        val group: Group? get() = groups.getOrNull(groupIndex)
        /**
         * Pages are rounded up and never fewer than one: 71 slots give 2 pages, and 0 slots give
         * 1.
         */
        val pageCount get() = (((group?.slots ?: emptyList()).size + HABITAT_BLOCKS_PER_PAGE - 1) / HABITAT_BLOCKS_PER_PAGE).coerceAtLeast(1)
        /**
         * Returns the slice for the current page, clipped at the end of the list, so the last page
         * can be short.
         */
        fun visibleSlots(): List<List<Entry>> { val slots = group?.slots ?: emptyList(); return slots.subList(page * HABITAT_BLOCKS_PER_PAGE, minOf(slots.size, (page + 1) * HABITAT_BLOCKS_PER_PAGE)) }
        data class Group(val title: String, val slots: List<List<Entry>>)
        data class Entry(val stack: class_1799, val name: class_2561)
    }
    /**
     * Pairs a snack with the nanoTime at which it expires.
     */
    private data class SnackTimer(val view: DaycareSnackView, val deadline: Long)
    companion object {
        private val FRAME_TEXTURE = assetResource("textures/gui/daycare/frame.png")
        private val PEN_BUTTON_TEXTURE = assetResource("textures/gui/daycare/pen_buttons.png")
        private val PC_BACK_ICON = cobblemonResource("textures/gui/common/back_button_icon.png")
        private val PC_SCREEN_GLOW = cobblemonResource("textures/gui/pc/pc_screen_glow.png")
        private const val FRAME_TEXTURE_WIDTH = 345; private const val FRAME_TEXTURE_HEIGHT = 207
        /**
         * FRAME's design rectangle starts left of and above design 0,0; the layout pass centres
         * this rectangle.
         */
        private val FRAME = Rect(-11, -7, 374, 230)
        private const val HEADER_CENTER_Y = 24
        private const val PEN_COUNT = 6
        /**
         * PEN_ROW_WIDTH = 6 * 17 + 5 * 5 = 127, so the first tab starts at -11 + (374 - 127) / 2 =
         * 112.
         */
        private const val PEN_TAB_SIZE = 17; private const val PEN_TAB_GAP = 5; private const val PEN_ROW_WIDTH = PEN_COUNT * PEN_TAB_SIZE + (PEN_COUNT - 1) * PEN_TAB_GAP
        private val FIRST_PEN_TAB = Rect(FRAME.x + (FRAME.w - PEN_ROW_WIDTH) / 2, 16, PEN_TAB_SIZE, PEN_TAB_SIZE)
        private val BREEDING_SCREEN = Rect(12, 45, 329, 122)
        private val FIRST = Rect(BREEDING_SCREEN.x + 3, BREEDING_SCREEN.y + 3, 108, BREEDING_SCREEN.h - 6)
        private val SECOND = FIRST.copy(x = BREEDING_SCREEN.right - FIRST.w - 3)
        private val FIRST_INFO = Rect(FIRST.x + 5, FIRST.y + 5, FIRST.w - 10, FIRST.h - 31)
        private val SECOND_INFO = FIRST_INFO.copy(x = SECOND.x + 5)
        /**
         * FIRST ends at 123 and SECOND starts at 230, so the middle column is centred on 176.
         */
        private val BREEDING_CENTER = (FIRST.right + SECOND.x) / 2
        /**
         * Three 26 px snack slots at x 133, 163 and 193, all centred on BREEDING_CENTER.
         */
        private val SNACK_SLOTS = List(3) { index -> Rect(BREEDING_CENTER - 43 + index * 30, 53, 26, 24) }
        private val BREEDING_BAR = Rect(BREEDING_CENTER - 42, 127, 84, 9)
        private const val BREEDING_EGG_SIZE = 34
        /**
         * The egg box sits 6 px above the progress bar: y 127 - 34 - 6 = 87.
         */
        private val BREEDING_EGG = Rect(BREEDING_CENTER - 17, BREEDING_BAR.y - BREEDING_EGG_SIZE - 6, BREEDING_EGG_SIZE, BREEDING_EGG_SIZE)
        private val PASTURE_PANEL = Rect(12, 171, 329, 34)
        private val PASTURE_TEXT_X = PASTURE_PANEL.x + 39
        private val HABITAT_STATS = Rect(PASTURE_PANEL.x + 128, PASTURE_PANEL.y, 106, PASTURE_PANEL.h)
        /**
         * 14 columns x 5 rows = 70 blocks per page; 14 x 23 plus the 4 px inset fits the 327 px
         * grid.
         */
        private const val HABITAT_BLOCK_COLUMNS = 14; private const val HABITAT_BLOCKS_PER_PAGE = 70; private const val HABITAT_BLOCK_STEP = 23
        private val HABITAT_BLOCK_GRID = Rect(15, 65, 327, 119)
        private val CLOSE = Rect(322, 15, 19, 19)
        /**
         * The backpack button sits 6 px left of the close button, at x 297.
         */
        private val BACKPACK = CLOSE.copy(x = CLOSE.x - CLOSE.w - 6)
        private val BACKPACK_DETAIL_PORTRAIT = Rect(227, 47, 111, 76)
        private val BACKPACK_DETAIL_LEFT_ACTION = Rect(232, 163, 48, 15)
        private val BACKPACK_DETAIL_RIGHT_ACTION = Rect(286, 163, 48, 15)
        /**
         * Group 1 is the full translation key, group 2 the namespace and group 3 the species path.
         */
        private val PARENT_LANG_TAG = Regex("<lang:(([a-z0-9_.-]+)\\.species\\.([a-z0-9]+)\\.name)>")
        /**
         * Only keys made of lowercase letters, digits and underscores are turned into egg texture
         * paths.
         */
        private val EGG_SPRITE_KEY = Regex("[a-z0-9_]+")
        private val EGG_ART = class_2960.method_60656("textures/delta/daycare/egg.png")
        val BACKPACK_ART = class_2960.method_60656("textures/delta/daycare/backpack.png")
        private val DAYCARE_ICON = assetResource("textures/gui/inventory/icons/daycare.png")
        private val SHINY_ICON = cobblemonResource("textures/item/advancements/shiny_icon.png")
        private val RADIANT_ICON = assetResource("textures/gui/minimap/radiant_icon.png")
        private val PEN_LOCK_ICON = assetResource("textures/gui/cosmetic/wardrobe/locked.png")
        private const val GREEN_SHADOW = -15968711
        private const val GREEN_DARK = -15308727
        private const val GREEN_HEADER = -14776738
        private const val GREEN_EDGE = -9449298
        private const val GREEN_PANEL = -15244216
        private const val GREEN_ACCENT = -14112138
        private const val GREEN_ACCENT_HOVER = -12468851
        private const val BREEDING_BACKGROUND = -15600480
        private const val BREEDING_SLOT = -16592754
        private const val BREEDING_EDGE = -16619959
        private const val BREEDING_TEXT = -16176867
        private const val TEXT = -1050637
        private const val MUTED = -4271930
        private const val MINT = -11601478
    }
}
