/*
 * Shows a server-driven tutorial menu as a scrolling two-column grid of tutorial tiles, with a
 * details strip and launch button for the selected entry and tray buttons for close, reward claim
 * and intro replay. Menu and reward state arrive through applyState and applyRewardState, which
 * ignore packets for other sessions and then call rebuildControls to recreate every widget from
 * the Layout built in method_25426. User choices go back to the server through sendAction as
 * TutorialMenuActionPacket. The handedOff and closeSent flags stop the close and hand-off actions
 * from being sent again. Wheel, Page Up/Down and scrollbar dragging all go through scrollTo, which
 * clamps firstRow and rebuilds the tiles.
 */
package com.dorsalio.deltaclient.gui.tutorial

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuActionPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuEntry
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuRewardPacket
import com.dorsalio.deltaclient.util.assetResource

import java.time.Duration
import java.util.UUID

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
 * parent is reopened by method_25419. The title passed to the superclass comes only from
 * initialState, while the header always draws state.title from the latest packet.
 */
class TutorialScreen(
    private val parent: class_437?,
    initialState: TutorialMenuPacket,
) : class_437(class_2561.method_43470(initialState.title)) {
    private var state = initialState
    /**
     * Holds an id rather than an entry so the selection survives state replacement while an entry
     * with that id still exists. It is null when the list is empty.
     */
    private var selectedId: String? = initialState.entries.firstOrNull()?.id
    private var firstRow = 0
    /**
     * Non-null only during a left-button scrollbar drag. It holds the pointer's offset from the
     * thumb's top so the thumb doesn't jump under the cursor.
     */
    private var scrollbarGrab: Double? = null
    /**
     * Set once a start or replay action is sent. After that, closing sends nothing more.
     */
    private var handedOff = false
    private var closeSent = false
    /**
     * Stays null until the first reward packet arrives. While it is null there is no claim button,
     * and the replay button sits directly left of close.
     */
    private var rewardState: TutorialMenuRewardPacket? = null
    /**
     * True from a successful claim send until the next reward packet. While true, the claim button
     * is disabled and reads "Claiming...".
     */
    private var claimingReward = false
    /**
     * Keyed by the whole icon spec string, so each spec's item frames are built once per screen.
     */
    private val iconCache = HashMap<String, List<class_1799>>()

    val sessionId: UUID
        get() = state.sessionId

    /**
     * Ceiling division over COLUMNS. With 5 entries this gives (5 + 1) / 2 = 3 rows.
     */
    private val rowCount: Int get() = (state.entries.size + COLUMNS - 1) / COLUMNS
    /**
     * With 3 visible rows, 5 entries give 0, so no scrollbar is shown. 8 entries give 4 rows and a
     * maximum of 1.
     */
    private val maxFirstRow: Int get() = (rowCount - VISIBLE_ROWS).coerceAtLeast(0)
    private val selection: TutorialMenuEntry? get() = state.entries.firstOrNull { it.id == selectedId }

    /**
     * Replaces the whole menu state and keeps selection and scroll position valid for the new
     * entry list.
     */
    fun applyState(packet: TutorialMenuPacket) {
        if (packet.sessionId != state.sessionId) return
        state = packet
        // If the selected id vanished, this falls back to the first entry, or to null for an empty
        // list.
        if (selection == null) selectedId = state.entries.firstOrNull()?.id
        // The list may have shrunk. For example, firstRow 2 with a new 6-entry list (3 rows)
        // clamps to 0.
        firstRow = firstRow.coerceIn(0, maxFirstRow)
        rebuildControls()
    }

    /**
     * Any matching packet clears claimingReward. So after a failed claim, the button becomes
     * usable again if the status is still 1.
     */
    fun applyRewardState(packet: TutorialMenuRewardPacket) {
        if (packet.sessionId != sessionId) return
        rewardState = packet
        claimingReward = false
        rebuildControls()
    }

    /**
     * Rebuilds the Layout from field_22789 and field_22790 and drops any drag in progress. Layout
     * must exist before rebuildControls or rendering reads it.
     */
    override fun method_25426() {
        layout = Layout(field_22789, field_22790)
        scrollbarGrab = null
        rebuildControls()
    }

    /**
     * Clears all widgets with method_37067 and re-adds them. The visible tiles depend on firstRow,
     * so every scroll goes through here, and launch is replaced each time.
     */
    private fun rebuildControls() {
        method_37067()
        method_37063(TrayButton(layout.close, "×", PARCHMENT, ::method_25419).also {
            it.method_47400(class_7919.method_47407(class_2561.method_43470("Close")))
        })
        // Reward status: 0 = not enough tutorials completed, 1 = claimable, 2 = claimed, 3 = unavailable.
        rewardState?.let { reward ->
            val label = when {
                // Checked before the status so that a claim in flight shows "Claiming..." whatever
                // the last status was.
                claimingReward -> "Claiming..."
                reward.status == 2 -> "Claimed"
                else -> "Claim Reward"
            }
            method_37063(TrayButton(layout.claim, label, SAGE, ::claimReward).also {
                // The claim button is enabled only for status 1 with no claim in flight. Otherwise
                // TrayButton draws it with DISABLED fill and MUTED_INK text.
                it.field_22763 = !claimingReward && reward.status == 1
                val hint = when (reward.status) {
                    0 -> "Small Bag\nComplete ${reward.required} tutorials to claim it (${reward.completed}/${reward.required})."
                    2 -> "You already claimed your Small Bag."
                    3 -> "The Small Bag reward is temporarily unavailable."
                    else -> "Claim your one-time Small Bag."
                }
                it.method_47400(class_7919.method_47407(class_2561.method_43470(hint)))
            })
        }
        // Replay Intro is offered only when no entry has id "spawn-tour". It sends action 2 with
        // an empty tutorial id.
        if (state.entries.none { it.id == "spawn-tour" }) {
            method_37063(TrayButton(layout.replay(rewardState != null), "Replay Intro", PARCHMENT) {
                handOff(2, "")
            })
        }

        // Index of the first visible entry. The loop covers at most 6 entries; with firstRow 1 and
        // 9 entries it shows indices 2 to 7 in tile slots 0 to 5.
        val first = firstRow * COLUMNS
        for (index in first until minOf(first + VISIBLE_ROWS * COLUMNS, state.entries.size)) {
            method_37063(TutorialTile(layout.tile(index - first), state.entries[index]))
        }

        // The label starts empty and updateLaunch fills it in. The click handler re-checks
        // canStart, so a locked selection sends nothing.
        launch = method_37063(TrayButton(layout.action, "", SAGE) {
            selection?.takeIf(::canStart)
                ?.let { handOff(0, it.id) }
        })
        updateLaunch()
    }

    /**
     * Called from both rebuildControls and tile clicks, so changing the selection only refreshes
     * this button. The button is hidden without a selection and enabled only when canStart allows
     * it.
     */
    private fun updateLaunch() {
        val entry = selection
        launch.field_22764 = entry != null
        launch.field_22763 = entry != null && canStart(entry)
        launch.method_25355(class_2561.method_43470(entry?.let { statusLabel(it.status) }.orEmpty()))
    }

    override fun method_57735(graphics: class_332) {}
    override fun method_57734(partialTick: Float) {}

    override fun method_25421(): Boolean = false

    /**
     * Draws back to front: gradient, lining, textured frame, header, empty-list message, scrollbar
     * and details. The widgets come last through super so they sit on top.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.method_25296(0, 0, field_22789, field_22790, 0x7517120D, 0xA4100A06.toInt())
        val frame = layout.frame
        graphics.method_25294(frame.x + 3, frame.y + 3, frame.right - 3, frame.bottom - 3, LINING)
        UltraSpaceTheme.texturedBacking(graphics, FRAME, frame, 345, 207, 20, 48)

        val header = layout.header
        UltraSpaceTheme.card(graphics, header, PARCHMENT)
        // The title is clipped at the leftmost tray button: replay if shown, else claim, else
        // close. The 12 px accounts for the 8 px left padding plus a 4 px gap.
        val headerTextRight = when {
            state.entries.none { it.id == "spawn-tour" } -> layout.replay(rewardState != null).x
            rewardState != null -> layout.claim.x
            else -> layout.close.x
        }
        UltraSpaceTheme.text(
            graphics,
            field_22793,
            state.title.ifBlank { "Tutorials" },
            header.x + 8,
            header.y + (header.h - field_22793.field_2000) / 2,
            headerTextRight - header.x - 12,
            INK,
        )

        if (state.entries.isEmpty()) {
            graphics.method_25300(field_22793, "No tutorials are available yet.", frame.x + frame.w / 2, frame.y + (frame.h - field_22793.field_2000) / 2, PARCHMENT)
        }

        // The track and thumb are drawn only when there are more rows than fit on screen.
        if (maxFirstRow > 0) {
            val bar = layout.scrollbar
            graphics.method_25294(bar.x, bar.y, bar.right, bar.bottom, TRACK_BORDER)
            graphics.method_25294(bar.x + 1, bar.y + 1, bar.right - 1, bar.bottom - 1, TRACK)
            val thumb = scrollThumb()
            UltraSpaceTheme.card(graphics, thumb, PARCHMENT)
        }

        selection?.let { drawDetails(graphics, it) }
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * The description is wrapped to end 6 px before the launch button, and the text block is
     * centred vertically in the box.
     */
    private fun drawDetails(graphics: class_332, entry: TutorialMenuEntry) {
        val box = layout.details
        UltraSpaceTheme.card(graphics, box, PARCHMENT)
        val padding = 8
        val x = box.x + padding
        val availableWidth = (layout.action.x - x - 6).coerceAtLeast(1)
        val rewardText = rewardLabel(entry)
        val rewardLines = if (rewardText.isEmpty()) 0 else 1
        // Lines that fit, minus one for the reward line, kept within 1 to 2. For example, box.h 38
        // with a line height of 9 gives 30 / 9 = 3, minus 1 = 2 lines.
        val lineCount = ((box.h - padding) / field_22793.field_2000 - rewardLines).coerceIn(1, 2)
        val description = field_22793.method_1728(class_2561.method_43470(entry.description), availableWidth).take(lineCount)
        var textY = box.y + (box.h - (description.size + rewardLines) * field_22793.field_2000) / 2
        description.forEach { line ->
            graphics.method_51430(field_22793, line, x, textY, INK, false)
            textY += field_22793.field_2000
        }
        if (rewardText.isNotEmpty()) {
            // Shrinks the reward text to fit availableWidth, but never below 85 %. Anything still
            // too long is left to UltraSpaceTheme.text with the width limit.
            val scale = (availableWidth.toFloat() / field_22793.method_1727(rewardText)).coerceIn(0.85f, 1f)
            UltraSpaceTheme.text(graphics, field_22793, rewardText, x, textY, availableWidth, MUTED_INK, scale)
        }
    }

    /**
     * Thumb height is proportional to VISIBLE_ROWS / rowCount, at least 10 px unless the track is
     * shorter. Every caller first checks maxFirstRow > 0, which keeps the division defined.
     */
    private fun scrollThumb(): UltraSpaceTheme.Rect {
        val track = layout.scrollbar
        val height = (track.h * VISIBLE_ROWS / rowCount).coerceIn(minOf(10, track.h), track.h)
        // For example, a 120 px track with 6 rows gives a 60 px thumb. With maxFirstRow 3 and
        // firstRow 1, the top is 60 * 1 / 3 = 20.
        val top = ((track.h - height).toDouble() * firstRow / maxFirstRow).roundToInt()
        return UltraSpaceTheme.Rect(track.x, track.y + top, track.w, height)
    }

    /**
     * Returns false when the clamped row is unchanged, so wheel and key handlers can pass the
     * event on to super.
     */
    private fun scrollTo(row: Int): Boolean {
        val clamped = row.coerceIn(0, maxFirstRow)
        if (clamped == firstRow) return false
        firstRow = clamped
        rebuildControls()
        return true
    }

    /**
     * Maps the thumb top (pointer minus grab) across the free travel to a row. With bar.y 50,
     * thumb 60, bar 120, mouseY 95 and grab 15: (95 - 50 - 15) / 60 = 0.5, times maxFirstRow 3
     * gives 1.5, which rounds to 2.
     */
    private fun dragScroll(mouseY: Double, grab: Double) {
        val bar = layout.scrollbar
        val range = bar.h - scrollThumb().h
        if (range <= 0) return
        val fraction = ((mouseY - bar.y - grab) / range).coerceIn(0.0, 1.0)
        scrollTo((fraction * maxFirstRow).roundToInt())
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && maxFirstRow > 0 && layout.scrollbar.contains(mouseX, mouseY)) {
            val thumb = scrollThumb()
            // Pressing on the thumb keeps the pointer's offset. Pressing elsewhere on the track
            // centres the thumb on the pointer and jumps there at once.
            val grab = if (thumb.contains(mouseX, mouseY)) mouseY - thumb.y else thumb.h / 2.0
            scrollbarGrab = grab
            dragScroll(mouseY, grab)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // Dragging scrolls only while a grab started on the scrollbar is active.
        scrollbarGrab?.let { grab ->
            if (button == 0 && maxFirstRow > 0) {
                dragScroll(mouseY, grab)
                return true
            }
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Ends a scrollbar drag and consumes the release. Other releases go to super.
        if (button == 0 && scrollbarGrab != null) {
            scrollbarGrab = null
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollY != 0.0 && layout.frame.contains(mouseX, mouseY)) {
            // Rounds the wheel delta to whole rows, but any nonzero fraction still moves one row
            // its way. A positive delta moves toward the top.
            val rows = if (scrollY.roundToInt() != 0) scrollY.roundToInt() else if (scrollY > 0) 1 else -1
            if (scrollTo(firstRow - rows)) return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Page keys move by a full visible page, and fall through to super at either end.
            GLFW.GLFW_KEY_PAGE_UP -> if (scrollTo(firstRow - VISIBLE_ROWS)) return true
            GLFW.GLFW_KEY_PAGE_DOWN -> if (scrollTo(firstRow + VISIBLE_ROWS)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // Menu actions sent to the server: 0 = start tutorial, 1 = close, 2 = replay intro, 3 = claim reward.
    override fun method_25419() {
        // Sends action 1 at most once, and never after a hand-off. It records the session in
        // lastClosedSessionId, then always reopens parent.
        if (!closeSent && !handedOff) {
            closeSent = true
            lastClosedSessionId = state.sessionId
            sendAction(1, "")
        }
        field_22787?.method_1507(parent)
    }

    /**
     * Sends the start or replay action once, then calls method_1507 with null instead of returning
     * to parent.
     */
    private fun handOff(action: Int, tutorialId: String) {
        if (handedOff) return
        handedOff = true
        sendAction(action, tutorialId)
        field_22787?.method_1507(null)
    }

    private fun claimReward() {
        if (claimingReward || rewardState?.status != 1) return
        // claimingReward is set only if the packet was actually sent. When sendAction refuses, the
        // button stays enabled.
        if (sendAction(3, "")) {
            claimingReward = true
            rebuildControls()
        }
    }

    /**
     * Returns false without sending when DeltaClient.isDisabled() or the action channel can't be
     * sent on.
     */
    private fun sendAction(action: Int, tutorialId: String): Boolean {
        if (DeltaClient.isDisabled() ||
            !ClientPlayNetworking.canSend(TutorialMenuActionPacket.ID)
        ) return false
        ClientPlayNetworking.send(TutorialMenuActionPacket(state.sessionId, action, tutorialId))
        return true
    }

    // Spec is a ';'-separated list of frames, each "item_id" or "item_id|custom_model_data"; frames cycle once per second.
    private fun icon(spec: String): class_1799 {
        // Each frame's item id falls back to class_1802.field_8529 when it doesn't parse or isn't
        // registered. A number after '|' is applied through method_57379, and any other suffix is
        // ignored.
        return iconCache.getOrPut(spec) {
            spec.split(';').map { part ->
                val itemId = class_2960.method_12829(part.substringBefore('|'))
                val item = itemId?.let { class_7923.field_41178.method_17966(it).orElse(class_1802.field_8529) } ?: class_1802.field_8529
                class_1799(item).also { stack ->
                    part.substringAfter('|', "").toIntOrNull()?.let { stack.method_57379(class_9334.field_49637, class_9280(it)) }
                }
            }
        }[((class_156.method_658() / KEY_FRAME_MILLIS) % spec.split(';').size).toInt()]
    }

    // Entry status: 0 = locked, 1 = available, 2 = in progress, 3 = completed (replayable).
    private fun canStart(entry: TutorialMenuEntry) = entry.status in 1..3

    /**
     * Statuses 1 to 3 get action labels matching canStart. Any value not listed reads
     * "Unavailable".
     */
    private fun statusLabel(status: Int) = when (status) {
        1 -> "Start"
        2 -> "Continue"
        3 -> "Replay"
        0 -> "Locked"
        else -> "Unavailable"
    }

    /**
     * A blank reward gives an empty string, which drawDetails treats as no reward line and
     * TutorialTile drops from its tooltip.
     */
    private fun rewardLabel(entry: TutorialMenuEntry): String {
        if (entry.reward.isBlank()) return ""
        val prefix = if (entry.status == 3) "Reward claimed" else "First reward"
        return "$prefix: ${entry.reward}"
    }

    /**
     * Tile for one entry. Clicking selects it, but only the launch button starts a tutorial.
     */
    private inner class TutorialTile(
        private val bounds: UltraSpaceTheme.Rect,
        private val entry: TutorialMenuEntry,
    ) : class_4264(bounds.x, bounds.y, bounds.w, bounds.h, class_2561.method_43470(entry.title)) {
        init {
            // The tooltip joins the description and reward label, skipping blank parts. It is set
            // only when something remains, along with a 750 ms Duration for method_47402.
            val detail = listOf(entry.description, rewardLabel(entry))
                .filter { it.isNotBlank() }
                .joinToString("\n")
            if (detail.isNotEmpty()) {
                method_47400(class_7919.method_47407(class_2561.method_43470(detail)))
                method_47402(Duration.ofMillis(750))
            }
        }

        override fun method_25306() {
            selectedId = entry.id
            updateLaunch()
        }

        override fun method_48579(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            val selected = entry.id == selectedId
            val hovered = field_22762 || (method_25370() && field_22787?.method_48186()?.method_48183() == true)
            // Selection wins over hover, so a selected tile stays GOLD under the pointer.
            val fill = when {
                selected -> GOLD
                hovered -> PARCHMENT_HOVER
                else -> PARCHMENT
            }
            UltraSpaceTheme.buttonBacking(graphics, bounds, true, selected, !selected && hovered, fill)

            // The icon side is min(21, tile height - 8), at least 1 px. It is scaled from a 16 px
            // base, so a 25 px tile gives 17 px and a scale of 1.0625.
            val icon = minOf(21, field_22759 - 8).coerceAtLeast(1)
            val iconX = method_46426() + 8
            val iconY = method_46427() + (field_22759 - icon) / 2
            // The push and pop around the translate and scale keep the icon transform from
            // reaching the title text.
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(iconX.toFloat(), iconY.toFloat(), 0f)
            graphics.method_51448().method_22905(icon / 16f, icon / 16f, 1f)
            graphics.method_51427(this@TutorialScreen.icon(entry.icon), 0, 0)
            graphics.method_51448().method_22909()

            val textLeft = iconX + icon + 7
            val textRight = bounds.right - 7
            val availableWidth = (textRight - textLeft).coerceAtLeast(1)
            // Two title lines are used only when the tile fits two lines plus 8 px.
            val maxLines = if (field_22759 >= field_22793.field_2000 * 2 + 8) 2 else 1
            val lines = field_22793.method_1728(method_25369(), availableWidth).take(maxLines)
            // Locked or unknown-status tiles draw their title in MUTED_INK.
            val color = if (canStart(entry)) INK else MUTED_INK
            var lineY = method_46427() + (field_22759 - lines.size * field_22793.field_2000) / 2
            lines.forEach { line ->
                graphics.method_51430(field_22793, line, textLeft, lineY, color, false)
                lineY += field_22793.field_2000
            }
        }

        override fun method_47399(narration: class_6382) = method_37021(narration)
    }

    private inner class TrayButton(
        private val bounds: UltraSpaceTheme.Rect,
        label: String,
        private val face: Int,
        private val click: () -> Unit,
    ) : class_4264(bounds.x, bounds.y, bounds.w, bounds.h, class_2561.method_43470(label)) {
        override fun method_25306() = click()

        override fun method_48579(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            // Hover counts only when the button is enabled, so a disabled button never shows a
            // hover fill.
            val hovered = field_22763 && (field_22762 || (method_25370() && field_22787?.method_48186()?.method_48183() == true))
            val fill = when {
                !field_22763 -> DISABLED
                hovered && face == SAGE -> SAGE_HOVER
                hovered -> PARCHMENT_HOVER
                else -> face
            }
            UltraSpaceTheme.buttonBacking(graphics, bounds, field_22763, false, hovered, fill)
            val width = field_22793.method_27525(method_25369())
            graphics.method_51439(field_22793, method_25369(), method_46426() + (field_22758 - width) / 2, method_46427() + (field_22759 - field_22793.field_2000) / 2, if (field_22763) INK else MUTED_INK, false)
        }

        override fun method_47399(narration: class_6382) = method_37021(narration)
    }

    /**
     * The frame is the screen minus a 4 px margin per side, capped at PANEL_W by PANEL_H, at least
     * 1 px and centred. A 300 by 200 screen gives 292 by 192 at (4, 4).
     */
    private class Layout(width: Int, height: Int) {
        private val frameWidth = (width - 8).coerceIn(1, PANEL_W)
        private val frameHeight = (height - 8).coerceIn(1, PANEL_H)
        val frame = UltraSpaceTheme.Rect(
            (width - frameWidth) / 2,
            (height - frameHeight) / 2,
            frameWidth,
            frameHeight,
        )
        private val insetX = minOf(21, frameWidth / 12)
        private val insetY = minOf(15, frameHeight / 12)
        private val innerWidth = frame.w - 2 * insetX
        private val paddingY = minOf(7, frameHeight / 18)
        val header = UltraSpaceTheme.Rect(
            frame.x + insetX,
            frame.y + insetY,
            innerWidth,
            (frameHeight / 9).coerceIn(14, 22),
        )
        /**
         * The close button is a square 6 px shorter than the header, 3 px down and 4 px in from
         * its right edge. Claim is 78 px wide, 4 px left of close.
         */
        private val closeSize = header.h - 6
        val close = UltraSpaceTheme.Rect(header.right - closeSize - 4, header.y + 3, closeSize, closeSize)
        val claim = UltraSpaceTheme.Rect(close.x - 78 - 4, close.y, 78, close.h)
        private val detailsHeight = (frameHeight / 5).coerceIn(22, 38)
        val details = UltraSpaceTheme.Rect(header.x, frame.bottom - insetY - detailsHeight, innerWidth, detailsHeight)
        private val actionWidth = minOf(63, innerWidth / 3)
        /**
         * The action button is 20 px tall, centred vertically in details and 6 px from its right
         * edge.
         */
        val action = UltraSpaceTheme.Rect(details.right - actionWidth - 6, details.y + (details.h - 20) / 2, actionWidth, 20)

        /**
         * The grid is 13 px narrower than the header so that the 5 px gap and 5 px scrollbar end 1
         * px inside it. Its height is the space between header and details minus paddingY on each
         * side.
         */
        private val grid = UltraSpaceTheme.Rect(
            header.x + 2,
            header.bottom + paddingY,
            innerWidth - 13,
            details.y - header.bottom - paddingY * 2,
        )
        val scrollbar = UltraSpaceTheme.Rect(grid.right + 5, grid.y, 5, grid.h)

        /**
         * Replay is 63 px wide and placed 4 px left of claim when claim is shown, otherwise left
         * of close.
         */
        fun replay(claim: Boolean): UltraSpaceTheme.Rect {
            val right = if (claim) this.claim.x else close.x
            return UltraSpaceTheme.Rect(right - 63 - 4, close.y, 63, close.h)
        }

        /**
         * With a 300 by 150 grid, tiles are (300 - 5) / 2 = 147 wide and (150 - 10) / 3 = 46 tall.
         * Slot 3 falls in column 1, row 1, at grid.x + 152 and grid.y + 51.
         */
        fun tile(index: Int): UltraSpaceTheme.Rect {
            val tileWidth = (grid.w - COLUMN_GAP) / COLUMNS
            val tileHeight = (grid.h - ROW_GAP * (VISIBLE_ROWS - 1)) / VISIBLE_ROWS
            val tileX = grid.x + index % COLUMNS * (tileWidth + COLUMN_GAP)
            val tileY = grid.y + index / COLUMNS * (tileHeight + ROW_GAP)
            return UltraSpaceTheme.Rect(tileX, tileY, tileWidth, tileHeight)
        }
    }

    companion object {
        private const val PANEL_W = 388
        private const val PANEL_H = 240
        private const val COLUMNS = 2
        private const val VISIBLE_ROWS = 3
        private const val COLUMN_GAP = 5
        private const val ROW_GAP = 5
        /**
         * Each icon frame is shown for this many milliseconds before icon moves to the next.
         */
        private const val KEY_FRAME_MILLIS = 1_000L
        private const val LINING = 0xFF392C24.toInt()
        private const val INK = 0xFF2D2017.toInt()
        private const val MUTED_INK = 0xFF624B37.toInt()
        private const val PARCHMENT = 0xFFE3D19E.toInt()
        private const val PARCHMENT_HOVER = 0xFFFBE7BD.toInt()
        private const val GOLD = 0xFFEAB873.toInt()
        private const val SAGE = 0xFFADBFA1.toInt()
        private const val SAGE_HOVER = 0xFFC2D6B2.toInt()
        private const val DISABLED = 0xFFC4B49C.toInt()
        private const val TRACK_BORDER = 0xFF21190F.toInt()
        private const val TRACK = 0xFF5D4938.toInt()
        private val FRAME = assetResource("textures/gui/underground/frame.png")

        /**
         * Shared across instances. It is set only when the close action is actually sent, and
         * outlives the screen.
         */
        internal var lastClosedSessionId: UUID? = null
    }

    private lateinit var layout: Layout
    /**
     * Reassigned on every rebuildControls. updateLaunch always works on the current instance.
     */
    private lateinit var launch: TrayButton
}
