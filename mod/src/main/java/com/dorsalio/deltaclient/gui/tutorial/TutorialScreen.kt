/*
 * Shows a server-driven tutorial menu: a scrollable two-column grid of tutorial tiles, a details
 * tray with a launch button for the selected tile, and header buttons for close, an optional
 * reward claim and an optional intro replay. The server pushes TutorialMenuPacket and
 * TutorialMenuRewardPacket into applyState and applyRewardState, and every change rebuilds all
 * widgets through rebuildControls. User choices go back as TutorialMenuActionPacket actions tied
 * to the session id: 0 starts a tutorial, 1 closes, 2 replays the intro and 3 claims the reward.
 * Scrolling keeps a target and an eased offset; each frame moves tile positions, visibility and
 * hit areas to match the offset.
 */
package com.dorsalio.deltaclient.gui.tutorial

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme.Rect
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuActionPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuEntry
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuRewardPacket
import com.dorsalio.deltaclient.util.assetResource
import java.time.Duration
import java.util.UUID
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.roundToInt
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_156
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_437
import net.minecraft.class_6382
import net.minecraft.class_7919
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.lwjgl.glfw.GLFW

/**
 * A single instance serves one server session. Packets for any other session id are ignored, and
 * once a hand-off or close has been sent, later presses send nothing more.
 */
class TutorialScreen(
    private val parent: class_437?,
    initialState: TutorialMenuPacket,
) : class_437(class_2561.method_43470(initialState.title)) {
    private var state = initialState
    val sessionId: UUID get() = state.sessionId
    /**
     * Holds only the id, so the selection can survive a state refresh; the selection property
     * looks it up again in the current entries each time it is read.
     */
    private var selectedId: String? = initialState.entries.firstOrNull()?.id
    /**
     * scrollOffset is the rendered pixel offset that tiles are drawn at. scrollTarget is where
     * easing is heading. Both stay within 0..maxScroll.
     */
    private var scrollOffset = 0.0
    private var scrollTarget = 0.0
    /**
     * Timestamp of the last eased frame. It is reset in init so the first frame after opening or
     * resizing does not count a long gap.
     */
    private var lastScrollFrame = class_156.method_658()
    /**
     * Distance in pixels from the top of the thumb to where the pointer grabbed it while a
     * scrollbar drag is active, otherwise null.
     */
    private var scrollbarGrab: Double? = null
    /**
     * Set once a start or replay action has gone out. It stops the close action from also being
     * sent when the screen goes away.
     */
    private var handedOff = false
    private var closeSent = false
    private var rewardState: TutorialMenuRewardPacket? = null
    /**
     * True between a claim send and the next reward packet. It disables the claim button and
     * changes its label so the claim cannot be sent twice.
     */
    private var claimingReward = false
    /**
     * Parsed icon frames keyed by the raw spec string, so each spec is parsed only once per
     * screen.
     */
    private val iconCache = HashMap<String, List<class_1799>>()

    private lateinit var layout: Layout
    private lateinit var launch: TrayButton
    private var tiles: List<TutorialTile> = emptyList()

    fun applyState(packet: TutorialMenuPacket) {
        // A packet from a different session is dropped without any change.
        if (packet.sessionId != state.sessionId) return
        state = packet
        // The old selection is kept if its id still exists in the new entries; otherwise the first
        // entry is selected, or none when the list is empty.
        if (selection == null) selectedId = state.entries.firstOrNull()?.id
        rebuildControls()
    }

    fun applyRewardState(packet: TutorialMenuRewardPacket) {
        if (packet.sessionId != sessionId) return
        rewardState = packet
        // Any reward packet ends the pending claim, whether or not the claim succeeded.
        claimingReward = false
        rebuildControls()
    }

    override fun method_25426() {
        // The layout is recomputed from the current screen size on every init, which includes
        // resizes.
        layout = Layout(field_22789, field_22790)
        scrollbarGrab = null
        lastScrollFrame = class_156.method_658()
        rebuildControls()
    }

    private fun rebuildControls() {
        // Packets can arrive before the first init. In that case the state is only stored, and
        // widgets are built later from init.
        if (!::layout.isInitialized) return
        // Re-clamps both scroll values because the new entry list or a resize can shrink
        // maxScroll. For example, going from 8 entries to 4 entries lowers the row count from 4 to
        // 2.
        scrollOffset = scrollOffset.coerceIn(0.0, maxScroll.toDouble())
        scrollTarget = scrollTarget.coerceIn(0.0, maxScroll.toDouble())
        if (maxScroll == 0) scrollbarGrab = null
        // Clears focus and every child widget before adding new ones, so a stale widget never
        // stays focused or clickable. The order of the adds below is also the keyboard traversal
        // order.
        method_25395(null)
        method_37067()

        val close = TrayButton(layout.close, "\u00D7", PARCHMENT) { method_25419() }
        close.method_47400(class_7919.method_47407(class_2561.method_43470("Close")))
        method_37063(close)

        val reward = rewardState
        if (reward != null) {
            val text = when {
                claimingReward -> "Claiming..."
                // Reward status 1 is claimable, 2 is already claimed, 3 is unavailable and 0 means
                // not enough tutorials are complete yet.
                reward.status == 2 -> "Claimed"
                else -> "Claim Reward"
            }
            val claim = TrayButton(layout.claim, text, SAGE) { claimReward() }
            claim.field_22763 = !claimingReward && reward.status == 1
            val hint = when (reward.status) {
                2 -> "You already claimed your Small Bag."
                3 -> "The Small Bag reward is temporarily unavailable."
                0 -> "Small Bag\nComplete ${reward.required} tutorials to claim it (${reward.completed}/${reward.required})."
                else -> "Claim your one-time Small Bag."
            }
            claim.method_47400(class_7919.method_47407(class_2561.method_43470(hint)))
            method_37063(claim)
        }

        // The intro replay button appears only when the entries do not include the spawn-tour
        // tutorial. It is placed left of the claim button when that button exists, otherwise left
        // of close.
        if (state.entries.none { it.id == "spawn-tour" }) {
            method_37063(TrayButton(layout.replay(reward != null), "Replay Intro", PARCHMENT) {
                handOff(2, "")
            })
        }
        // Tiles are only added as children; they are drawn under the grid scissor in drawTiles.
        tiles = state.entries.mapIndexed { index, entry ->
            method_25429(TutorialTile(layout.tile(index), entry))
        }
        // Applies the current scroll offset to the new tiles at once, so they do not show at
        // unscrolled positions for a frame.
        positionTiles()

        launch = method_37063(TrayButton(layout.action, "", SAGE) {
            // Checks canStart again at press time, because the launch button can be pressed
            // through keyboard focus.
            selection?.takeIf(::canStart)?.let { handOff(0, it.id) }
        })
        updateLaunch()
    }

    private fun updateLaunch() {
        val entry = selection
        // The launch button is hidden with no selection and disabled for locked or unavailable
        // entries. Its label follows the selected entry's status.
        launch.field_22764 = entry != null
        launch.field_22763 = entry != null && canStart(entry)
        launch.method_25355(class_2561.method_43470(entry?.let { statusLabel(it.status) }.orEmpty()))
    }

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    /**
     * Returns false so the game does not pause while the menu is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Easing runs at the start of each frame, so tiles and the thumb are drawn at this frame's
        // offset.
        advanceScroll()
        graphics.method_25296(0, 0, field_22789, field_22790, 0x7517120D, 0xA4100A06.toInt())

        val panel = layout.frame
        graphics.method_25294(panel.x + 3, panel.y + 3, panel.right - 3, panel.bottom - 3, LINING)
        UltraSpaceTheme.texturedBacking(graphics, FRAME, panel, 345, 207, 20, 48)

        val header = layout.header
        UltraSpaceTheme.card(graphics, header, PARCHMENT)
        // The title may extend only up to the leftmost header button that is showing, minus a 12
        // px margin.
        val headerEdge = when {
            state.entries.none { it.id == "spawn-tour" } -> layout.replay(rewardState != null).x
            rewardState != null -> layout.claim.x
            else -> layout.close.x
        }
        UltraSpaceTheme.text(
            graphics, field_22793, state.title.ifBlank { "Tutorials" },
            header.x + 8, header.y + (header.h - field_22793.field_2000) / 2,
            headerEdge - header.x - 12, INK,
        )
        if (state.entries.isEmpty()) {
            graphics.method_25300(
                field_22793,
                "No tutorials are available yet.",
                panel.x + panel.w / 2,
                panel.y + (panel.h - field_22793.field_2000) / 2,
                PARCHMENT,
            )
        }

        drawTiles(graphics, mouseX, mouseY, partialTick)

        // The scrollbar track and thumb are drawn only when the content is taller than the grid
        // viewport.
        if (maxScroll > 0) {
            val track = layout.scrollbar
            graphics.method_25294(track.x, track.y, track.right, track.bottom, TRACK_BORDER)
            graphics.method_25294(track.x + 1, track.y + 1, track.right - 1, track.bottom - 1, TRACK)
            val thumb = layout.thumb(rowCount, scrollOffset)
            UltraSpaceTheme.card(graphics, thumb, PARCHMENT)
        }

        selection?.let { drawDetails(graphics, it) }
        // The inherited render draws only the drawable children, which are the tray buttons. Tiles
        // were added as selectable only and are drawn in drawTiles.
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    /** Draw the tiles under a scissor so partially scrolled cells vanish at the grid bounds. */
    private fun drawTiles(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val grid = layout.grid
        // A grid with zero or negative size, as on a very small window, skips drawing the tiles
        // altogether.
        if (grid.w <= 0 || grid.h <= 0) return
        graphics.method_44379(grid.x, grid.y, grid.right, grid.bottom)
        // The finally block always removes the scissor, so an exception while drawing a tile
        // cannot leave clipping active for the rest of the frame.
        try {
            tiles.forEach { it.method_25394(graphics, mouseX, mouseY, partialTick) }
        } finally {
            graphics.method_44380()
        }
    }

    private fun drawDetails(graphics: class_332, entry: TutorialMenuEntry) {
        val tray = layout.details
        UltraSpaceTheme.card(graphics, tray, PARCHMENT)
        val textX = tray.x + 8
        // Text stops 6 px short of the launch button, and the width never drops below 1 even when
        // the tray is very narrow.
        val textWidth = (layout.action.x - textX - 6).coerceAtLeast(1)
        val reward = rewardLabel(entry)
        // Keep the description and any reward line fully inside the parchment
        // tray; smaller screens get one reward line beneath one or two body lines.
        val bodyLines = ((tray.h - 8) / field_22793.field_2000 - if (reward.isEmpty()) 0 else 1)
            .coerceIn(1, 2)
        val body = field_22793.method_1728(class_2561.method_43470(entry.description), textWidth).take(bodyLines)
        // Centres the combined body and reward block vertically. With a font height of 9, two body
        // lines plus a reward line make a 27 px block, which starts (38 − 27) / 2 = 5 px down in a
        // 38 px tray.
        val blockHeight = (body.size + if (reward.isEmpty()) 0 else 1) * field_22793.field_2000
        var textY = tray.y + (tray.h - blockHeight) / 2
        body.forEach {
            graphics.method_51430(field_22793, it, textX, textY, INK, false)
            textY += field_22793.field_2000
        }
        if (reward.isNotEmpty()) {
            // Longer reward labels shrink within the space available beside the
            // action button instead of spilling past the parchment tray.
            val scale = (textWidth.toFloat() / field_22793.method_1727(reward)).coerceIn(0.85F, 1F)
            UltraSpaceTheme.text(graphics, field_22793, reward, textX, textY, textWidth, MUTED_INK, scale)
        }
    }

    // -- Scrolling ------------------------------------------------------------

    /** Number of tile rows in the grid. */
    private val rowCount: Int get() = (state.entries.size + COLUMNS - 1) / COLUMNS

    private val maxScroll: Int get() = layout.maxScroll(rowCount)

    private fun scrollTo(offset: Double, immediate: Boolean = false): Boolean {
        val target = offset.coerceIn(0.0, maxScroll.toDouble())
        // Returns false when the target and, for immediate moves, the offset are already there.
        // Wheel and key handlers then pass the event on to the inherited handler.
        if (target == scrollTarget && (!immediate || target == scrollOffset)) return false
        scrollTarget = target
        if (immediate) {
            // Immediate moves skip easing, which scrollbar dragging needs so the thumb stays under
            // the pointer.
            scrollOffset = target
            positionTiles()
        }
        return true
    }

    /** Eased scrolling: render the offset closing `1 - e^(-dt/k)` of the gap to target. */
    private fun advanceScroll() {
        val now = class_156.method_658()
        // Capping the time at 50 ms means a stalled frame advances easing at most one step.
        // Negative clock differences count as no time passed.
        val elapsed = (now - lastScrollFrame).coerceIn(0L, 50L)
        lastScrollFrame = now
        if (scrollOffset == scrollTarget) return
        // At 16 ms per frame, exp(−0.4) ≈ 0.67. A 100 px gap therefore shrinks to about 67 px, so
        // roughly a third of the remaining distance is closed each frame.
        val next = scrollTarget + (scrollOffset - scrollTarget) * exp(-elapsed / 40.0)
        // Snaps to the target once under half a pixel away. Without the snap, the exponential
        // approach would never exactly reach the target and easing would run forever.
        scrollOffset = if (abs(scrollTarget - next) < 0.5) scrollTarget else next
        positionTiles()
    }

    /** Rendering and hit testing both use each tile's y, so moving it here moves its hit area too. */
    private fun positionTiles() {
        // Offsets are rounded to whole pixels because widget positions are integers.
        val offset = scrollOffset.roundToInt()
        tiles.forEach { it.scroll(offset) }
        val focusedTile = method_25399() as? TutorialTile
        // Drops focus from a tile that has scrolled fully out of view, so keyboard activation
        // cannot reach a hidden tile.
        if (focusedTile != null && !focusedTile.field_22764) method_25395(null)
    }

    private fun dragScroll(mouseY: Double, grab: Double) {
        val track = layout.scrollbar
        // Room is the distance the thumb can travel. When it is zero or less, the thumb fills the
        // track and dragging does nothing.
        val room = track.h - layout.thumb(rowCount, scrollOffset).h
        if (room <= 0) return
        // Maps the thumb's top edge (pointer minus grab offset) onto 0..1 of the track's free
        // room, then onto 0..maxScroll pixels.
        val fraction = ((mouseY - track.y - grab) / room).coerceIn(0.0, 1.0)
        scrollTo(fraction * maxScroll, immediate = true)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && maxScroll > 0 && layout.scrollbar.contains(mouseX, mouseY)) {
            val thumb = layout.thumb(rowCount, scrollOffset)
            if (thumb.contains(mouseX, mouseY)) {
                // Grabbing the thumb keeps the pointer's offset inside it. The immediate scrollTo
                // stops any easing in progress, so the thumb does not slide out from under the
                // pointer.
                scrollbarGrab = mouseY - thumb.y
                scrollTo(scrollOffset, immediate = true)
            } else {
                // Clicking the bare track centres the thumb on the pointer and jumps there at
                // once.
                val grab = thumb.h / 2.0
                scrollbarGrab = grab
                dragScroll(mouseY, grab)
            }
            // Clicks on the scrollbar are consumed so they never reach the tiles or the buttons.
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // A drag scrolls only with the left button, only while a grab is active, and only while
        // there is something to scroll.
        scrollbarGrab?.takeIf { button == 0 && maxScroll > 0 }?.let {
            dragScroll(mouseY, it)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && scrollbarGrab != null) {
            scrollbarGrab = null
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollY != 0.0 && layout.frame.contains(mouseX, mouseY)) {
            // Each wheel notch moves the target by 24 px from the current target, not from the
            // eased offset, so fast notches add up.
            if (scrollTo(scrollTarget - scrollY * SCROLL_STEP)) return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Page up and page down move by one full viewport height.
            GLFW.GLFW_KEY_PAGE_UP -> if (scrollTo(scrollTarget - layout.grid.h)) return true
            GLFW.GLFW_KEY_PAGE_DOWN -> if (scrollTo(scrollTarget + layout.grid.h)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // The close action is sent at most once, and never after a hand-off. The session id is
        // recorded in the companion before returning to the parent screen.
        if (!closeSent && !handedOff) {
            closeSent = true
            lastClosedSessionId = state.sessionId
            sendAction(1, "")
        }
        field_22787?.let { it.method_1507(parent) }
    }

    private fun handOff(action: Int, tutorialId: String) {
        if (handedOff) return
        handedOff = true
        sendAction(action, tutorialId)
        // A hand-off closes all screens instead of returning to the parent.
        field_22787?.let { it.method_1507(null) }
    }

    private fun claimReward() {
        if (claimingReward || rewardState?.status != 1) return
        // The claiming state begins only when the packet was actually sent. Otherwise the button
        // stays available for another try.
        if (sendAction(3, "")) {
            claimingReward = true
            rebuildControls()
        }
    }

    private fun sendAction(action: Int, tutorialId: String): Boolean {
        // Both checks return false without sending, and callers use that result to decide whether
        // to change state.
        if (DeltaClient.isDisabled) return false
        if (!ClientPlayNetworking.canSend(TutorialMenuActionPacket.ID)) return false
        ClientPlayNetworking.send(TutorialMenuActionPacket(state.sessionId, action, tutorialId))
        return true
    }

    private val selection: TutorialMenuEntry?
        get() = state.entries.firstOrNull { it.id == selectedId }

    private fun icon(spec: String): class_1799 {
        // A spec is a ';'-separated list of frames. Each frame is an item id, optionally followed
        // by '|' and an integer that is attached to the stack as custom model data.
        val frames = iconCache.getOrPut(spec) {
            spec.split(';').map { frame ->
                val id = frame.substringBefore('|')
                // A malformed id or an id not found in the item registry falls back to one fixed
                // item, so every frame still yields a stack.
                val item = class_2960.method_12829(id)
                    ?.let { class_7923.field_41178.method_17966(it).orElse(class_1802.field_8529) }
                    ?: class_1802.field_8529
                class_1799(item).also {
                    frame.substringAfter('|', "").toIntOrNull()?.let { modelData ->
                        it.method_57379(class_9334.field_49637, class_9280(modelData))
                    }
                }
            }
        }
        // Changes frame once per second using the wall clock. With three frames, 7,500 ms gives 7
        // % 3 = frame 1.
        return frames[((class_156.method_658() / KEY_FRAME_MILLIS) % frames.size).toInt()]
    }

    /**
     * Only statuses 1 (start), 2 (continue) and 3 (replay) can be launched.
     */
    private fun canStart(entry: TutorialMenuEntry) = entry.status in 1..3

    private fun statusLabel(status: Int) = when (status) {
        1 -> "Start"
        2 -> "Continue"
        3 -> "Replay"
        0 -> "Locked"
        else -> "Unavailable"
    }

    /**
     * The result is empty when the reward text is blank. For status 3 the reward is reported as
     * already claimed.
     */
    private fun rewardLabel(entry: TutorialMenuEntry) = entry.reward
        .takeIf { it.isNotBlank() }
        ?.let { "${if (entry.status == 3) "Reward claimed" else "First reward"}: $it" }
        .orEmpty()

    /** Every tutorial is a small tile in a fixed two-column grid; the panel never resizes to fit the content. */
    private inner class TutorialTile(
        private val bounds: Rect,
        private val entry: TutorialMenuEntry,
    ) : class_4264(bounds.x, bounds.y, bounds.w, bounds.h, class_2561.method_43470(entry.title)) {
        // The tooltip joins the description and reward label, skips blank parts, and appears after
        // a 750 ms hover delay.
        init {
            val tip = listOf(entry.description, rewardLabel(entry)).filter(String::isNotBlank).joinToString("\n")
            if (tip.isNotEmpty()) {
                method_47400(class_7919.method_47407(class_2561.method_43470(tip)))
                method_47402(Duration.ofMillis(750L))
            }
        }

        override fun method_25306() {
            // Pressing a tile only selects it; starting a tutorial goes through the launch button.
            selectedId = entry.id
            updateLaunch()
        }

        /** Move the tile and let it render only where it overlaps the grid's viewport. */
        fun scroll(offset: Int) {
            // bounds keeps the unscrolled position. The widget's y is that value minus the offset.
            method_46419(bounds.y - offset)
            val grid = layout.grid
            // A tile counts as visible while any part of it overlaps the grid's viewport.
            // Invisible tiles are neither drawn nor selectable.
            field_22764 = method_46427() < grid.bottom && method_46427() + field_22759 > grid.y
        }

        // Hits outside the grid's viewport don't count, even where the tile extends past it.
        override fun method_25361(mouseX: Double, mouseY: Double): Boolean =
            layout.grid.contains(mouseX, mouseY) && super.method_25361(mouseX, mouseY)

        // The same viewport check as for clicks also limits hover, so tiles clipped by the scissor
        // show no tooltip or hover tint.
        override fun method_25405(mouseX: Double, mouseY: Double): Boolean =
            layout.grid.contains(mouseX, mouseY) && super.method_25405(mouseX, mouseY)

        override fun method_48579(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            val selected = entry.id == selectedId
            // A tile is highlighted when the pointer is over it, or when it has focus while the
            // client is in keyboard navigation.
            val hovered = field_22762 ||
                (method_25370() && field_22787?.method_48186()?.method_48183() == true)
            // Uses the current y instead of bounds.y, so the backing follows the scroll.
            UltraSpaceTheme.buttonBacking(
                graphics, bounds.copy(y = method_46427()), true, selected, !selected && hovered,
                if (selected) GOLD else if (hovered) PARCHMENT_HOVER else PARCHMENT,
            )

            // The icon is at most 21 px and leaves 4 px above and below. Items are drawn at 16 px,
            // so the scale is size / 16.
            val size = min(21, field_22759 - 8).coerceAtLeast(1)
            val iconX = method_46426() + 8
            val iconY = method_46427() + (field_22759 - size) / 2
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(iconX.toFloat(), iconY.toFloat(), 0.0F)
            graphics.method_51448().method_22905(size / 16.0F, size / 16.0F, 1.0F)
            graphics.method_51427(icon(entry.icon), 0, 0)
            graphics.method_51448().method_22909()

            val textX = iconX + size + 7
            val available = (bounds.right - textX - 7).coerceAtLeast(1)
            // Titles get two lines only when the tile fits two lines plus 8 px of padding. Any
            // further wrapped lines are dropped.
            val maxLines = if (field_22759 >= field_22793.field_2000 * 2 + 8) 2 else 1
            val lines = field_22793.method_1728(method_25369(), available).take(maxLines)
            // Entries that cannot be started have their title drawn in muted ink.
            val color = if (canStart(entry)) INK else MUTED_INK
            val textY = method_46427() + (field_22759 - lines.size * field_22793.field_2000) / 2
            lines.forEachIndexed { index, line ->
                graphics.method_51430(field_22793, line, textX, textY + index * field_22793.field_2000, color, false)
            }
        }

        override fun method_47399(output: class_6382) =
            method_37021(output)
    }

    /** Tray buttons: close, claim, replay and the launch action. */
    private inner class TrayButton(
        private val bounds: Rect,
        label: String,
        private val face: Int,
        private val click: () -> Unit,
    ) : class_4264(bounds.x, bounds.y, bounds.w, bounds.h, class_2561.method_43470(label)) {
        override fun method_25306() = click()

        override fun method_48579(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            // Disabled buttons never show hover, and their tint overrides the face colour.
            val hovered = field_22763 && (field_22762 ||
                (method_25370() && field_22787?.method_48186()?.method_48183() == true))
            val tint = when {
                !field_22763 -> DISABLED
                hovered && face == SAGE -> SAGE_HOVER
                hovered -> PARCHMENT_HOVER
                else -> face
            }
            // Tray buttons do not scroll, so their stored bounds are used as they are.
            UltraSpaceTheme.buttonBacking(graphics, bounds, field_22763, false, hovered, tint)

            val textWidth = field_22793.method_27525(method_25369())
            graphics.method_51439(
                field_22793,
                method_25369(),
                method_46426() + (field_22758 - textWidth) / 2,
                method_46427() + (field_22759 - field_22793.field_2000) / 2,
                if (field_22763) INK else MUTED_INK,
                false,
            )
        }

        override fun method_47399(output: class_6382) =
            method_37021(output)
    }

    /**
     * Every rectangle comes from the screen size. For a 428×248 screen the frame is 388×240 at
     * (20, 4), the header is 22 px tall, the details tray is 38 px tall, and the grid is 333×136
     * px with 42 px tiles at a 47 px row stride.
     */
    class Layout(width: Int, height: Int) {
        /**
         * The frame keeps a 4 px margin on each side and never exceeds 388×240 px. Tiny screens
         * still get a frame at least 1 px in size.
         */
        private val frameWidth = (width - 8).coerceIn(1, PANEL_W)
        private val frameHeight = (height - 8).coerceIn(1, PANEL_H)
        val frame = Rect((width - frameWidth) / 2, (height - frameHeight) / 2, frameWidth, frameHeight)

        private val insetX = min(21, frameWidth / 12)
        private val insetY = min(15, frameHeight / 12)
        private val innerWidth = frame.w - 2 * insetX
        private val paddingY = min(7, frameHeight / 18)

        val header = Rect(frame.x + insetX, frame.y + insetY, innerWidth, (frameHeight / 9).coerceIn(14, 22))
        private val closeSize = header.h - 6
        val close = Rect(header.right - closeSize - 4, header.y + 3, closeSize, closeSize)
        /**
         * The claim button is 78 px wide and sits 4 px left of close.
         */
        val claim = Rect(close.x - 82, close.y, 78, close.h)

        private val detailsHeight = (frameHeight / 5).coerceIn(22, 38)
        val details = Rect(header.x, frame.bottom - insetY - detailsHeight, innerWidth, detailsHeight)
        private val actionWidth = min(63, innerWidth / 3)
        val action = Rect(details.right - actionWidth - 6, details.y + (details.h - 20) / 2, actionWidth, 20)

        /**
         * The grid leaves 13 px on the right for the gap and the 5 px scrollbar.
         */
        val grid = Rect(header.x + 2, header.bottom + paddingY, innerWidth - 13, details.y - header.bottom - 2 * paddingY)
        val scrollbar = Rect(grid.right + 5, grid.y, 5, grid.h)

        /**
         * Sized so exactly VISIBLE_ROWS rows with gaps fill the grid height: (136 − 10) / 3 = 42.
         */
        private val tileHeight = ((grid.h - (VISIBLE_ROWS - 1) * ROW_GAP) / VISIBLE_ROWS).coerceAtLeast(1)
        private val rowStride = tileHeight + ROW_GAP

        /** Full height of [rows] tile rows, without a gap after the last. */
        fun contentHeight(rows: Int) = (rows * rowStride - ROW_GAP).coerceAtLeast(0)
        /**
         * With 4 rows and a 136 px grid, the content is 4 × 47 − 5 = 183 px, giving a maxScroll of
         * 47.
         */
        fun maxScroll(rows: Int) = if (grid.h > 1) (contentHeight(rows) - grid.h).coerceAtLeast(0) else 0

        fun replay(showClaim: Boolean): Rect {
            val right = if (showClaim) claim.x else close.x
            return Rect(right - 67, close.y, 63, close.h)
        }

        fun tile(index: Int): Rect {
            // Two columns share the width minus one gap. A 333 px grid gives (333 − 5) / 2 = 164
            // px tiles.
            val tileWidth = (grid.w - COLUMN_GAP) / COLUMNS
            return Rect(
                grid.x + index % COLUMNS * (tileWidth + COLUMN_GAP),
                grid.y + index / COLUMNS * rowStride,
                tileWidth,
                tileHeight,
            )
        }

        /** Scrollbar thumb for a grid of [rows] scrolled by [scrollOffset] pixels. */
        fun thumb(rows: Int, scrollOffset: Double): Rect {
            val track = scrollbar
            // The thumb height is proportional to the visible fraction of the content: 136 × 136 /
            // 183 gives 101 px. It is kept at least 10 px and always 1 px shorter than the track.
            val height = (track.h * grid.h / contentHeight(rows)).coerceIn(min(10, track.h - 1), track.h - 1)
            val room = track.h - height
            // The thumb's position in the free room matches offset / maxScroll. An offset of 47
            // out of 47 puts the thumb 35 px down the 136 px track.
            val y = track.y + (room * scrollOffset / maxScroll(rows)).roundToInt()
            return Rect(track.x, y, track.w, height)
        }
    }

    companion object {
        private const val PANEL_W = 388
        private const val PANEL_H = 240

        /** Two tiles across, three rows visible; further rows scroll. */
        private const val COLUMNS = 2
        private const val VISIBLE_ROWS = 3
        private const val COLUMN_GAP = 5
        private const val ROW_GAP = 5

        /** Pixels one wheel notch scrolls. */
        private const val SCROLL_STEP = 24.0

        private const val KEY_FRAME_MILLIS = 1_000L
        private const val LINING = 0xFF392C24.toInt()
        private const val INK = 0xFF2D2017.toInt()
        private const val MUTED_INK = 0xFF624B37.toInt()
        private const val PARCHMENT = 0xFFE3D19E.toInt()
        private const val PARCHMENT_HOVER = 0xFFFBE7BD.toInt()
        private const val GOLD = 0xFFEAB873.toInt()
        private val FRAME = assetResource("textures/gui/underground/frame.png")
        private const val SAGE = 0xFFADBFA1.toInt()
        private const val SAGE_HOVER = 0xFFC2D6B2.toInt()
        private const val DISABLED = 0xFFC4B49C.toInt()
        private const val TRACK_BORDER = 0xFF21190F.toInt()
        private const val TRACK = 0xFF5D4938.toInt()

        /** Session the player last dismissed. */
        internal var lastClosedSessionId: UUID? = null
    }
}
