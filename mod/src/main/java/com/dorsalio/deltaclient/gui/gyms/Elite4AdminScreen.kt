/*
 * Shows a panel for managing Elite 4 gyms and sends admin actions for them. The server pushes
 * Elite4AdminStatePacket snapshots, which applyState accepts only for this session and only when
 * the revision is newer. Every draw pass rebuilds a flat list of typed rows from the current
 * snapshot and lays them out in a scrolled, clipped view. Buttons register ClickTarget entries as
 * they are drawn, and the mouse handler resolves clicks against them. Sending an action blocks
 * further actions until a newer state arrives or the timeout passes. The add-leader prompt and the
 * confirm dialog are modals that take over input while they are open.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.cobblemon.mod.common.api.gui.blitk
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.network.gyms.Elite4AdminActionPacket
import com.dorsalio.deltaclient.network.gyms.Elite4AdminGym
import com.dorsalio.deltaclient.network.gyms.Elite4AdminHolder
import com.dorsalio.deltaclient.network.gyms.Elite4AdminLeader
import com.dorsalio.deltaclient.network.gyms.Elite4AdminStatePacket
import com.dorsalio.deltaclient.skin.DeltaSkins
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1068
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2631
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7532
import net.minecraft.class_8685
import org.lwjgl.glfw.GLFW
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds the parent to return to on close and seeds every piece of session state from the first
 * snapshot.
 */
class Elite4AdminScreen(
    private val parent: class_437?,
    initial: Elite4AdminStatePacket
) : class_437(class_2561.method_43470("Elite 4 Admin")) {

    /**
     * Incoming state packets and every outgoing action carry this id, and applyState rejects
     * packets with a different one.
     */
    val sessionId: UUID = initial.sessionId

    /**
     * The latest accepted snapshot; its revision is sent with each action and captured by confirm
     * dialogs.
     */
    private var state = initial
    /**
     * Time the current snapshot was accepted, used to age the server's last-seen values while the
     * panel stays open.
     */
    private var stateAt: Long = now()
    private var closed = false
    /**
     * Send time of the last action still waiting for an answer; 0 means nothing is pending.
     */
    private var pendingAt = 0L

    /**
     * Message shown in the toast; a blank string means no toast is shown.
     */
    private var toast = initial.notice
    private var toastError = initial.noticeError
    /**
     * Starts the toast clock only when the first snapshot carries a notice, so an empty notice
     * never opens a fade timer.
     */
    private var toastAt = if (initial.notice.isNotBlank()) now() else 0L

    /**
     * Kept outside the text box so the typed name survives when the box is rebuilt.
     */
    private var usernameDraft = ""
    private var usernameBox: class_342? = null
    /**
     * Set only while the add prompt is drawn; clicks inside it give focus to the username box.
     */
    private var promptFieldRect: Rect? = null
    /**
     * Non-null while the add-leader modal is open, holding the target gym.
     */
    private var addPrompt: AddPrompt? = null
    /**
     * Non-null while a confirm dialog is open; it takes priority over the prompt for keys and
     * clicks.
     */
    private var confirm: Confirm? = null

    /**
     * Pixel offset of the list, clamped to 0..maxScroll on every draw and every wheel step.
     */
    private var scroll = 0
    /**
     * Recomputed by drawBody as content height minus view height, never below 0.
     */
    private var maxScroll = 0
    /**
     * Inner list area from the last draw, or null when the body was too short to draw; scrolling
     * and drag hit-tests use it.
     */
    private var listRect: Rect? = null
    /**
     * True between a button press on the scrollbar and the matching release.
     */
    private var scrollbarDragging = false
    /**
     * Distance from the thumb top to the cursor at the start of a drag, kept so the thumb does not
     * jump under the cursor.
     */
    private var scrollbarGrab = 0

    /**
     * Cleared at the start of each draw and refilled in draw order, so later entries sit on top
     * and win hit-tests.
     */
    private val clickTargets = ArrayList<ClickTarget>()
    /**
     * Tooltip chosen during the draw; the last writer wins and it is drawn after everything else.
     */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * Skins found by player name, keyed by lowercase name.
     */
    private val nameSkins = HashMap<String, class_8685>()
    /**
     * Lowercase names whose profile lookup has already been started, so each name is requested at
     * most once.
     */
    private val requestedNameSkins = HashSet<String>()

    override fun method_57734(partialTick: Float) {
    }

    override fun method_57735(graphics: class_332) {
    }

    override fun method_25421() = false

    /**
     * Builds the username text box, centred on screen until drawAddPrompt moves it into the
     * modal's field.
     */
    override fun method_25426() {
        super.method_25426()
        // The box is registered as a child through method_25429 and starts from usernameDraft, so
        // text typed earlier is restored.
        usernameBox = method_25429(
            class_342(
                field_22793,
                field_22789 / 2 - 100,
                field_22790 / 2 - 5,
                200,
                12,
                class_2561.method_43470("Minecraft username")
            )
        ).apply {
            method_1880(USERNAME_MAX)
            method_1858(false)
            method_1868(0xFFE8ECF2.toInt())
            method_47404(class_2561.method_43470("Minecraft username"))
            method_1852(usernameDraft)
            method_1863 { usernameDraft = it }
            // Visibility and focus follow addPrompt, so if this runs again while the prompt is
            // open, the field stays usable and focused.
            val promptOpen = addPrompt != null
            field_22764 = promptOpen
            field_22763 = promptOpen
            if (promptOpen) {
                method_25365(true)
                this@Elite4AdminScreen.method_25395(this)
            }
        }
    }

    /**
     * Returns true only when the packet was taken. Accepting it clears the pending action,
     * replaces the toast only if the packet has a notice, and drops modals that no longer fit the
     * new roster.
     */
    fun applyState(packet: Elite4AdminStatePacket): Boolean {
        // Revisions must strictly increase: a packet with revision 7 is ignored while state holds
        // revision 7, but revision 8 is taken. A closed panel or an inactive packet is never
        // applied.
        if (closed || !packet.active || packet.sessionId != sessionId || packet.revision <= state.revision) {
            return false
        }
        state = packet
        stateAt = now()
        // Any newer state counts as the answer to the pending action and unblocks the buttons.
        pendingAt = 0L
        if (packet.notice.isNotBlank()) {
            toast = packet.notice
            toastError = packet.noticeError
            toastAt = now()
        }
        // Every accepted packet has a newer revision than the one captured when the dialog opened,
        // so an open confirmation is always dismissed here.
        confirm?.let { target ->
            if (target.revision != packet.revision || !confirmTargetExists(target, packet)) {
                confirm = null
            }
        }
        // The prompt stays open only while its gym is still listed; it closes silently otherwise.
        addPrompt?.let { prompt ->
            if (packet.gyms.none { it.id == prompt.gymId }) closeAddPrompt(play = false)
        }
        return true
    }

    /**
     * Called when the server ends the session. Nothing is sent back, and the parent is restored
     * only if this panel is still the client's current screen.
     */
    fun serverClosed() {
        closeSession(send = false)
        if (field_22787?.field_1755 === this) {
            field_22787?.method_1507(parent)
        }
    }

    /**
     * Ends the session, notifying the server, then hands the client back to the parent.
     */
    override fun method_25419() {
        closeSession(send = true)
        field_22787?.method_1507(parent)
    }

    /**
     * Also ends the session, so leaving this panel by any route notifies the server, and the
     * closed flag keeps that to a single message.
     */
    override fun method_25432() {
        closeSession(send = true)
        super.method_25432()
    }

    /**
     * Runs only once per instance. It drops both modals, retires the session id with the hooks,
     * and sends the close action only when send is true and canSend allows it.
     */
    private fun closeSession(send: Boolean) {
        if (closed) return
        closed = true
        addPrompt = null
        confirm = null
        // Retiring happens before the close message is sent and happens even when nothing is sent.
        Elite4AdminClientHooks.retire(sessionId)
        if (send && Elite4AdminClientHooks.canSend()) {
            // Action 1 closes the admin session on the server.
            ClientPlayNetworking.send(Elite4AdminActionPacket(sessionId, state.revision, 1))
        }
    }

    /**
     * Ends an unanswered action after PENDING_TIMEOUT_MS and tells the admin to refresh.
     */
    override fun method_25393() {
        super.method_25393()
        // Example: an action sent at t=0 with no reply shows the error at t=95000 and unblocks the
        // buttons.
        if (pendingAt > 0L && now() - pendingAt >= PENDING_TIMEOUT_MS) {
            pendingAt = 0L
            localToast("No answer from the server. Press Refresh to try again.", error = true)
        }
    }

    /**
     * True only inside the timeout window after a send; once a reply arrives or the window passes,
     * actions are allowed again.
     */
    private fun actionsBlocked() = pendingAt > 0L && now() - pendingAt < PENDING_TIMEOUT_MS

    /**
     * Returns false without sending when closed, blocked, or when canSend reports false; only the
     * last case shows a toast. A successful send starts the pending window.
     */
    private fun sendAction(action: Int, gymId: String = "", name: String = "", uuid: UUID? = null): Boolean {
        if (closed || actionsBlocked()) return false
        if (!Elite4AdminClientHooks.canSend()) {
            localToast("Elite 4 admin connection is unavailable.", error = true)
            return false
        }
        // The action carries the revision of the snapshot the admin was looking at.
        val current = state
        ClientPlayNetworking.send(Elite4AdminActionPacket(current.sessionId, current.revision, action, gymId, name, uuid))
        // Starts blocking further actions until applyState or the timeout clears pendingAt.
        pendingAt = now()
        playClick()
        return true
    }

    /**
     * Draws the whole panel and fills clickTargets for the mouse handler. Order matters: the list
     * first, then the modal layer, then the toast layer, and the tooltip last so it sits above all
     * of them.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Hit targets, tooltip, list rect and prompt field rect are per-draw state, so they are
        // reset before anything is drawn.
        clickTargets.clear()
        pendingTooltip = null
        listRect = null
        promptFieldRect = null
        val prompt = addPrompt
        val confirmTarget = confirm
        // The box's two flags follow the prompt on every draw, so the box only takes part while
        // the prompt is open.
        usernameBox?.field_22764 = prompt != null
        usernameBox?.field_22763 = prompt != null

        guiGraphics.method_25296(0, 0, field_22789, field_22790, 0xA0060B12.toInt(), 0xE0060B12.toInt())

        // The panel size depends on the current width and height fields, so it is recomputed on
        // every draw.
        val panel = panelRect()
        drawPanel(guiGraphics, panel)
        drawHeader(guiGraphics, panel, mouseX, mouseY)
        // The body starts below whatever warning lines were drawn, and its edges sit 8 px inside
        // the panel.
        val bodyTop = drawWarnings(guiGraphics, panel)
        drawBody(guiGraphics, Rect(panel.x0 + 8, bodyTop, panel.x1 - 8, panel.y1 - 8), mouseX, mouseY)

        // The prompt and the confirm dialog are drawn in a raised layer. Both clear clickTargets
        // first, so the list buttons underneath cannot be clicked.
        prompt?.let { active ->
            drawModalLayer(guiGraphics, MODAL_Z) {
                drawAddPrompt(guiGraphics, panel, active, mouseX, mouseY)
                val box = usernameBox
                // The box is drawn inside the modal layer, so it appears above the dimmed panel.
                if (box != null) box.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            }
        }
        confirmTarget?.let { active ->
            drawModalLayer(guiGraphics, MODAL_Z) {
                drawConfirm(guiGraphics, panel, active, mouseX, mouseY)
            }
        }
        // The toast layer sits above the modals and is drawn after them, so its click target is
        // added last and wins hit-tests.
        drawModalLayer(guiGraphics, TOAST_Z) {
            drawToast(guiGraphics, panel, mouseX, mouseY)
        }

        // The base draw runs after the custom layers, and the collected tooltip is drawn after it.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        pendingTooltip?.let { tooltip -> guiGraphics.method_51434(field_22793, tooltip, mouseX, mouseY) }
    }

    /**
     * Draws the backdrop fills, then stretches the frame texture so its inner hole covers the
     * panel exactly.
     */
    private fun drawPanel(g: class_332, panel: Rect) {
        g.method_25294(panel.x0 - 2, panel.y0 - 2, panel.x1 + 2, panel.y1 + 2, argb(238, 0x0E1116))
        g.method_25294(panel.x0, panel.y0, panel.x1, panel.y0 + HEADER_H, 0x14FFFFFF)
        g.method_25294(panel.x0, panel.y0 + HEADER_H, panel.x1, panel.y1, 0x33000000)
        // Scale the frame so its inner hole lines up with the panel.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Separate x and y scales. Example: a 480x300 panel gives sx = 480/309 ≈ 1.553 and sy =
        // 300/183 ≈ 1.639, so the frame is drawn 536 px wide starting 28 px left of the panel.
        val sx = panel.width / BG_HOLE_W
        val sy = panel.height / BG_HOLE_H
        g.method_25293(
            FRAME,
            (panel.x0 - BG_HOLE_X * sx).roundToInt(),
            (panel.y0 - BG_HOLE_Y * sy).roundToInt(),
            (BG_TEX_W * sx).roundToInt(),
            (BG_TEX_H * sy).roundToInt(),
            0f, 0f,
            BG_TEX_W.toInt(), BG_TEX_H.toInt(),
            BG_TEX_W.toInt(), BG_TEX_H.toInt()
        )
    }

    /**
     * Lays the header out from right to left: the back icon, Refresh, an optional busy label, then
     * the title and season in whatever width remains.
     */
    private fun drawHeader(g: class_332, panel: Rect, mouseX: Int, mouseY: Int) {
        val backHitbox = Rect(
            panel.x1 - BACK_ICON_WIDTH - BACK_ICON_RIGHT_INSET,
            panel.y0 + BACK_ICON_TOP_INSET,
            panel.x1 - BACK_ICON_RIGHT_INSET,
            panel.y0 + BACK_ICON_TOP_INSET + BACK_ICON_HEIGHT
        )
        val backHovered = backHitbox.contains(mouseX, mouseY)
        blitk(
            g.method_51448(),
            BACK_ICON,
            backHitbox.x0,
            backHitbox.y0,
            BACK_ICON_HEIGHT,
            BACK_ICON_WIDTH,
            0f,
            if (backHovered) BACK_ICON_HEIGHT.toFloat() else 0f,
            BACK_ICON_WIDTH,
            BACK_ICON_TEXTURE_HEIGHT.toFloat()
        )
        // The click area is 2 px wider and 3 px taller than the icon on each side, which makes the
        // small arrow easier to hit.
        clickTargets.add(
            ClickTarget(Rect(backHitbox.x0 - 2, backHitbox.y0 - 3, backHitbox.x1 + 2, backHitbox.y1 + 3), true) {
                playClick()
                method_25419()
            }
        )
        if (backHovered) {
            pendingTooltip = plainTooltip("Close")
        }

        // Refresh sits 8 px left of the back icon and is at least REFRESH_W wide.
        val refresh = Rect(backHitbox.x0 - 8 - buttonWidth("Refresh", REFRESH_W), panel.y0 + 7, backHitbox.x0 - 8, panel.y0 + 21)
        // Action 0 asks the server for a fresh state.
        drawButton(g, refresh, "Refresh", 0x58E8E0, !actionsBlocked(), mouseX, mouseY) { sendAction(0) }
        if (refresh.contains(mouseX, mouseY)) {
            pendingTooltip = plainTooltip("Reload LuckPerms groups, gym stats and last seen. gyms.json itself is only re-read by /bloom reload gyms.")
        }

        // The right edge the title must stay inside; it moves left when the busy label is shown.
        var right = refresh.x0 - 6
        if (actionsBlocked()) {
            val label = smallCaps("Working…")
            val width = field_22793.method_1727(label)
            g.method_51433(field_22793, label, right - width, panel.y0 + 11, argb(255, 0xFFC94A), false)
            right -= width + 6
        }
        val titleX = panel.x0 + 10
        // The title is drawn scaled, so the free width is divided by TITLE_SCALE to get an
        // unscaled width for ellipsize.
        val titleMax = (right - titleX) / TITLE_SCALE
        val title = ellipsize(smallCaps("Elite 4 Admin"), titleMax.toInt())
        drawScaled(g, title, titleX, panel.y0 + 9, -1, TITLE_SCALE)
        // The season starts 7 px after the title's scaled width.
        val seasonX = titleX + (field_22793.method_1727(title) * TITLE_SCALE).roundToInt() + 7
        val season = "Season ${state.season}"
        // The season label is left out entirely when it would cross the right limit.
        if (seasonX + field_22793.method_1727(season) <= right) {
            g.method_51433(field_22793, season, seasonX, panel.y0 + 11, 0xFF9AA3B2.toInt(), false)
        }
    }

    /**
     * Returns the y where the body should start. It shows one joined line of availability
     * warnings, wrapped to at most 3 lines.
     */
    private fun drawWarnings(g: class_332, panel: Rect): Int {
        var y = panel.y0 + HEADER_H + 4
        val warnings = buildList {
            if (!state.groupsAvailable) add("LuckPerms unavailable — group checks hidden")
            if (!state.statsAvailable) add("Stats unavailable")
        }
        if (warnings.isEmpty()) return y
        // The wrap width leaves 10 px of margin on each side of the panel.
        val lines = field_22793.method_1728(class_2561.method_43470(warnings.joinToString(" · ")), panel.width - 20).take(3)
        lines.forEachIndexed { index, line ->
            g.method_51430(field_22793, line, panel.x0 + 10, y + index * 10, argb(255, 0xFFC94A), false)
        }
        // Example: two wrapped lines move y down by 2*10 + 2 = 22 px.
        y += lines.size * 10 + 2
        return y
    }

    /**
     * Builds the rows, clamps the scroll, then draws only the rows that overlap the clipped view,
     * followed by the scrollbar.
     */
    private fun drawBody(g: class_332, frame: Rect, mouseX: Int, mouseY: Int) {
        // A body under 24 px draws nothing and leaves listRect null, which also turns off wheel
        // scrolling and scrollbar dragging.
        if (frame.height < 24) {
            maxScroll = 0
            return
        }
        fillRounded(g, frame, argb(168, 0x111923))
        val view = Rect(frame.x0 + 4, frame.y0 + 4, frame.x1 - 4, frame.y1 - 4)
        listRect = view
        val items = buildItems()
        val contentHeight = items.sumOf { it.height }
        // Example: 500 px of rows in a 200 px view gives maxScroll 300; content that fits gives 0.
        maxScroll = (contentHeight - view.height).coerceAtLeast(0)
        // The clamp keeps the offset valid after the content shrinks, for instance when a leader
        // is removed.
        scroll = scroll.coerceIn(0, maxScroll)
        // Rows stop 6 px before the view edge, leaving space for the 3 px scrollbar at view.x1 -
        // 3.
        val contentRight = view.x1 - 3 - 3
        val listHovered = view.contains(mouseX, mouseY)

        // Clips drawing to the view until method_44380 below, so partly scrolled rows are cut at
        // the edges.
        g.method_44379(view.x0, view.y0, view.x1, view.y1)
        var y = view.y0 - scroll
        for (item in items) {
            val itemRect = Rect(view.x0, y, contentRight, y + item.height)
            // Rows wholly above or below the view are skipped, but y still advances past them.
            if (itemRect.y1 > view.y0 && itemRect.y0 < view.y1) {
                // Only rows fully inside the view get clickable buttons, so a button clipped by
                // the view edge cannot be clicked.
                val visible = view.encloses(itemRect)
                when (item) {
                    is GymItem -> drawGymHeader(g, item.gym, Rect(itemRect.x0, itemRect.y0, itemRect.x1, itemRect.y1 - 3), visible, listHovered, mouseX, mouseY)
                    is LeaderItem -> drawLeader(g, item, itemRect, visible, listHovered, mouseX, mouseY)
                    is HolderItem -> drawHolder(g, item, itemRect, visible, listHovered, mouseX, mouseY)
                    is SectionItem -> drawSection(g, item, itemRect)
                    is NoteItem -> g.method_51433(field_22793, ellipsize(item.text, itemRect.width - item.indent - 12), itemRect.x0 + item.indent + 6, itemRect.y0 + 3, item.color, false)
                    is SpacerItem -> Unit
                }
            }
            y += item.height
        }
        g.method_44380()
        drawScrollbar(g, view.x1 - 3, view.y0, view.y1, scroll, maxScroll)
    }

    /**
     * Flattens the snapshot into rows whose heights add up to the scroll content height. Gaps sit
     * between gyms, and the holders section always comes last.
     */
    private fun buildItems(): List<Item> {
        val result = ArrayList<Item>()
        if (state.gyms.isEmpty()) {
            result.add(NoteItem("No Elite 4 gyms in season ${state.season}.", 0xFF9AA3B2.toInt(), 0, 15))
        }
        state.gyms.forEachIndexed { gymIndex, gym ->
            if (gymIndex > 0) result.add(SpacerItem(8))
            // Example: a gym missing its LuckPerms group is 30 + 11 + 3 = 44 px tall, and 33 px
            // otherwise.
            result.add(GymItem(gym, 30 + (if (showGroupMissing(gym)) 11 else 0) + 3))
            if (gym.leaders.isEmpty()) {
                result.add(NoteItem("No leaders yet", 0xFF9AA3B2.toInt(), 8, 15))
            }
            gym.leaders.forEachIndexed { index, leader ->
                val notes = leaderNotes(gym, leader)
                // Each note line takes 13 px plus 2 px of padding. Two notes make a leader row 24
                // + 28 + 3 = 55 px tall.
                val noteHeight = if (notes.isEmpty()) 0 else notes.size * 13 + 2
                result.add(LeaderItem(gym, leader, index, notes, LEADER_ROW_H + noteHeight + 3))
            }
        }
        result.add(SpacerItem(10))
        // The holder count is shown only when group data is available.
        val title = if (state.groupsAvailable) {
            "Other Elite 4 group holders (${state.holders.size})"
        } else {
            "Other Elite 4 group holders"
        }
        result.add(SectionItem(title, "Hold Elite 4 LuckPerms groups but lead no Elite 4 gym this season", SECTION_H))
        if (!state.groupsAvailable) {
            result.add(NoteItem("LuckPerms data unavailable.", 0xFF9AA3B2.toInt(), 0, 15))
        } else if (state.holders.isEmpty()) {
            result.add(NoteItem("No one else holds Elite 4 groups.", 0xFF9AA3B2.toInt(), 0, 15))
        } else {
            // Each holder row takes HOLDER_ROW_H plus ROW_GAP, which is 38 px.
            state.holders.forEachIndexed { index, holder ->
                result.add(HolderItem(holder, index, HOLDER_ROW_H + ROW_GAP))
            }
        }
        return result
    }

    /**
     * The missing-group warning is shown only when LuckPerms data is available, so a missing
     * source does not look like a missing group.
     */
    private fun showGroupMissing(gym: Elite4AdminGym) = state.groupsAvailable && !gym.groupExists

    /**
     * Picks the warning lines for one leader. Leaders without a UUID get exactly one account note,
     * while leaders with a UUID may get both group notes.
     */
    private fun leaderNotes(gym: Elite4AdminGym, leader: Elite4AdminLeader): List<LeaderNote> = buildList {
        if (leader.uuid == null) {
            // A null UUID counts as "no account" only when stats are available; otherwise the
            // account is reported as unchecked.
            add(if (state.statsAvailable) LeaderNote.NO_ACCOUNT else LeaderNote.ACCOUNT_UNKNOWN)
        } else {
            // The missing-group note is added only when the gym's group exists, because a Grant
            // button could not help if the group itself is absent.
            if (state.groupsAvailable && gym.groupExists && !leader.hasGroup) {
                add(LeaderNote.MISSING_GROUP)
            }
            if (leader.staleGroups.isNotEmpty()) add(LeaderNote.STALE_GROUPS)
        }
    }

    /**
     * Draws the gym's header card: accent bar, Add button, title, id and event badge on the first
     * line, the totals summary below, and the group warning when needed.
     */
    private fun drawGymHeader(
        g: class_332,
        gym: Elite4AdminGym,
        box: Rect,
        visible: Boolean,
        listHovered: Boolean,
        mouseX: Int,
        mouseY: Int
    ) {
        fillRounded(g, box, argb(128, 0x1A2532))
        g.method_25294(box.x0 + 1, box.y0 + 2, box.x0 + 4, box.y1 - 2, argb(224, GYM_ACCENT))

        // The Add button is right-aligned 6 px from the card edge; the title elements must stay 8
        // px left of it.
        val add = Rect(box.x1 - 6 - buttonWidth("+ Add leader", ADD_W), box.y0 + 5, box.x1 - 6, box.y0 + 19)
        drawButton(g, add, "+ Add leader", 0x55D96A, !actionsBlocked(), mouseX, mouseY, visible) { openAddPrompt(gym) }

        val titleX = box.x0 + 10
        val rightLimit = add.x0 - 8
        val eventLabel = if (gym.event) smallCaps("Event") else null
        // The badge is the label width plus 8 px; titleReserve also keeps a 5 px gap before it.
        val eventWidth = if (eventLabel != null) field_22793.method_1727(eventLabel) + 8 else 0
        val titleReserve = if (eventLabel != null) eventWidth + 5 else 0
        var x = titleX

        // The title keeps at least 24 px even when space is tight, so it may push the id and badge
        // out.
        val title = ellipsize(smallCaps(gymTitle(gym)), (rightLimit - x - titleReserve).coerceAtLeast(24))
        g.method_51433(field_22793, title, x, box.y0 + 6, argb(255, GYM_TITLE), false)
        x += field_22793.method_1727(title) + 5
        // The id is drawn only when at least 20 px remain after the title.
        if (rightLimit - x - titleReserve >= 20) {
            val id = ellipsize(gym.id, rightLimit - x - titleReserve)
            g.method_51433(field_22793, id, x, box.y0 + 6, 0xFF9AA3B2.toInt(), false)
            x += field_22793.method_1727(id) + 5
        }
        // The badge is drawn only if it still fits after the title and id; otherwise it is left
        // out.
        if (eventLabel != null && x + eventWidth <= rightLimit) {
            val badge = Rect(x, box.y0 + 5, x + eventWidth, box.y0 + 16)
            fillRounded(g, badge, argb(85, 0xFFC94A))
            g.method_25300(field_22793, eventLabel, (badge.x0 + badge.x1) / 2, box.y0 + 6, argb(255, 0xFFC94A))
        }

        // Totals are summed over the gym's leaders. Example: leaders at 10/6 and 5/2 give 15
        // battles and winRate(8, 15) = 53%.
        val totalBattles = gym.leaders.sumOf { it.battlesDone }
        val totalWins = gym.leaders.sumOf { it.battlesWon }
        val leadersText = "${gym.leaders.size} leader${if (gym.leaders.size == 1) "" else "s"}"
        val summary = if (state.statsAvailable) {
            "$leadersText   $totalBattles battles   ${winRate(totalWins, totalBattles)} WR"
        } else {
            "$leadersText   — battles   — WR"
        }
        // The summary may run under the Add button's column because it sits on a lower line than
        // the button.
        g.method_51433(field_22793, ellipsize(summary, box.x1 - 6 - titleX), titleX, box.y0 + 18, 0xFF9AA3B2.toInt(), false)

        // The full warning text appears as a tooltip only when it was shortened and the cursor is
        // over it inside the list.
        if (showGroupMissing(gym)) {
            val warning = "No LuckPerms group '${gym.id}' — adding leaders cannot grant it"
            val text = ellipsize(warning, box.x1 - 6 - titleX)
            g.method_51433(field_22793, text, titleX, box.y0 + 29, argb(255, 0xE5533C), false)
            val warningHitbox = Rect(titleX, box.y0 + 28, titleX + field_22793.method_1727(text), box.y0 + 39)
            if (text != warning && listHovered && warningHitbox.contains(mouseX, mouseY)) {
                pendingTooltip = plainTooltip(warning)
            }
        }
    }

    /**
     * Draws one leader row: head, Remove button, right-aligned battle and win-rate columns,
     * identity, and one line per note with its own action button.
     */
    private fun drawLeader(
        g: class_332,
        item: LeaderItem,
        rect: Rect,
        visible: Boolean,
        listHovered: Boolean,
        mouseX: Int,
        mouseY: Int
    ) {
        val gym = item.gym
        val leader = item.leader
        // Leader rows are indented LEADER_INDENT px under their gym; the last 3 px of the item are
        // the gap to the next row.
        val row = Rect(rect.x0 + LEADER_INDENT, rect.y0, rect.x1, rect.y1 - 3)
        fillRounded(g, row, argb(if (item.index % 2 == 0) 88 else 64, 0x1A2532))

        // Uses the UUID skin when the leader has one, and otherwise falls back to a lookup by
        // name.
        val skin = leader.uuid?.let { skinFor(it) } ?: nameSkin(leader.name)
        class_7532.method_52722(g, skin, row.x0 + 4, row.y0 + 4, HEAD_SIZE)

        // Remove only opens a confirm dialog; the server action is sent from submitConfirm.
        val remove = Rect(row.x1 - 4 - buttonWidth("Remove", REMOVE_W), row.y0 + 5, row.x1 - 4, row.y0 + 19)
        drawButton(g, remove, "Remove", 0xE5533C, !actionsBlocked(), mouseX, mouseY, visible) {
            openConfirm(RemoveConfirm(gym.id, gymTitle(gym), leader.name, state.revision))
        }

        val battlesHeader = smallCaps("battles")
        val rateHeader = smallCaps("win rate")
        // The columns are laid out leftwards from the Remove button, each at least 28 px wide and
        // separated by 6 px.
        val rateRight = remove.x0 - 8
        val rateWidth = max(field_22793.method_1727(rateHeader), 28)
        // Every column value is right-aligned to its edge, and the header sits under the value.
        val battlesRight = rateRight - rateWidth - 6
        val battlesWidth = max(field_22793.method_1727(battlesHeader), 28)
        val battles = if (state.statsAvailable) leader.battlesDone.toString() else "—"
        val rate = if (state.statsAvailable) winRate(leader.battlesWon, leader.battlesDone) else "—"
        drawRight(g, battles, battlesRight, row.y0 + 4, 0xFFE8ECF2.toInt())
        drawRight(g, battlesHeader, battlesRight, row.y0 + 14, 0xFF9AA3B2.toInt())
        drawRight(g, rate, rateRight, row.y0 + 4, 0xFFE8ECF2.toInt())
        drawRight(g, rateHeader, rateRight, row.y0 + 14, 0xFF9AA3B2.toInt())

        val identityX = row.x0 + HEAD_SIZE + 9
        // The name and last-seen text get whatever remains left of the battles column, but never
        // less than 20 px.
        val identityMax = (battlesRight - battlesWidth - 8 - identityX).coerceAtLeast(20)
        drawIdentity(g, leader.name, leader.uuid, leader.lastSeenSecondsAgo, row, identityX, identityMax, listHovered, mouseX, mouseY)

        // One width is shared by Grant and Clear stale, so the note buttons line up down the row.
        val noteAction = buttonWidth("Clear stale", NOTE_BUTTON_W)
        item.notes.forEachIndexed { index, note ->
            val noteY = row.y0 + LEADER_ROW_H + index * 13
            // The note's action button sits at the right edge on the note's own line.
            val action = Rect(row.x1 - 4 - noteAction, noteY, row.x1 - 4, noteY + 11)
            val textMax = (action.x0 - 6 - identityX).coerceAtLeast(20)
            when (note) {
                LeaderNote.NO_ACCOUNT -> {
                    val text = "No account found for this name"
                    g.method_51433(field_22793, ellipsize(text, row.x1 - 6 - identityX), identityX, noteY + 2, argb(255, 0xE5533C), false)
                }
                LeaderNote.ACCOUNT_UNKNOWN -> {
                    val text = "Account not checked (lookups unavailable)"
                    g.method_51433(field_22793, ellipsize(text, row.x1 - 6 - identityX), identityX, noteY + 2, 0xFF9AA3B2.toInt(), false)
                }
                LeaderNote.MISSING_GROUP -> {
                    drawNoteText(g, "Missing '${gym.id}' group", identityX, noteY + 2, textMax, 0xFFC94A, listHovered, mouseX, mouseY)
                    // Action 2 re-adds the leader, which grants the gym group again.
                    drawButton(g, action, "Grant", 0x55D96A, !actionsBlocked(), mouseX, mouseY, visible) {
                        sendAction(2, gym.id, leader.name)
                    }
                    if (visible && action.contains(mouseX, mouseY)) {
                        pendingTooltip = plainTooltip("Re-adds ${leader.name} to ${gymTitle(gym)}, which re-syncs their '${gym.id}' group.")
                    }
                }
                LeaderNote.STALE_GROUPS -> {
                    // leaderNotes only adds this note when the UUID is non-null, so this early
                    // return only satisfies the type.
                    val uuid = leader.uuid ?: return@forEachIndexed
                    drawNoteText(g, "Stale groups: ${leader.staleGroups.joinToString(", ")}", identityX, noteY + 2, textMax, 0xFFC94A, listHovered, mouseX, mouseY)
                    drawButton(g, action, "Clear stale", 0xE5533C, !actionsBlocked(), mouseX, mouseY, visible) {
                        openConfirm(ClearConfirm(uuid, leader.name, leader.staleGroups, state.revision))
                    }
                }
            }
        }
    }

    /**
     * Draws a group holder row: head, Clear button, identity, and the list of held groups on the
     * line below.
     */
    private fun drawHolder(
        g: class_332,
        item: HolderItem,
        rect: Rect,
        visible: Boolean,
        listHovered: Boolean,
        mouseX: Int,
        mouseY: Int
    ) {
        val holder = item.holder
        val row = Rect(rect.x0, rect.y0, rect.x1, rect.y1 - 3)
        fillRounded(g, row, argb(if (item.index % 2 == 0) 88 else 64, 0x1A2532))
        class_7532.method_52722(g, skinFor(holder.uuid), row.x0 + 4, row.y0 + 4, HEAD_SIZE)

        val clear = Rect(row.x1 - 4 - buttonWidth("Clear", CLEAR_W), row.y0 + 5, row.x1 - 4, row.y0 + 19)
        drawButton(g, clear, "Clear", 0xE5533C, !actionsBlocked(), mouseX, mouseY, visible) {
            openConfirm(ClearConfirm(holder.uuid, holder.name, holder.groups, state.revision))
        }

        val identityX = row.x0 + HEAD_SIZE + 9
        val identityMax = (clear.x0 - 8 - identityX).coerceAtLeast(20)
        drawIdentity(g, holder.name, holder.uuid, holder.lastSeenSecondsAgo, row, identityX, identityMax, listHovered, mouseX, mouseY)
        val groups = if (holder.groups.isEmpty()) "Groups: —" else "Groups: ${holder.groups.joinToString(", ")}"
        // The groups line uses the full row width, because no button shares its line.
        drawNoteText(g, groups, identityX, row.y0 + LEADER_ROW_H, row.x1 - 6 - identityX, 0xFFC94A, listHovered, mouseX, mouseY)
    }

    /**
     * Draws the name and last-seen lines. Hovering the name or the head inside the list shows the
     * name and UUID, and a shortened last-seen line shows in full on hover.
     */
    private fun drawIdentity(
        g: class_332,
        name: String,
        uuid: UUID?,
        lastSeenSecondsAgo: Long,
        row: Rect,
        x: Int,
        maxWidth: Int,
        listHovered: Boolean,
        mouseX: Int,
        mouseY: Int
    ) {
        val displayName = ellipsize(name, maxWidth)
        g.method_51433(field_22793, displayName, x, row.y0 + 4, 0xFFE8ECF2.toInt(), false)
        // The name hitbox reaches 1 px left and 2 px right of the drawn text, covering the rows
        // just above and below it.
        val nameHitbox = Rect(x - 1, row.y0 + 2, x + field_22793.method_1727(displayName) + 2, row.y0 + 13)
        val headHitbox = Rect(row.x0 + 3, row.y0 + 3, row.x0 + HEAD_SIZE + 5, row.y0 + HEAD_SIZE + 5)
        // The listHovered check keeps rows clipped out of view from raising tooltips when the
        // cursor is outside the list.
        if (listHovered && (nameHitbox.contains(mouseX, mouseY) || headHitbox.contains(mouseX, mouseY))) {
            val uuidText = uuid?.toString() ?: "unknown account"
            pendingTooltip = listOf(
                class_2561.method_43470(name).method_54663(0xFFFFFF),
                class_2561.method_43470(uuidText).method_54663(0x8D98A8)
            )
        }

        // The line is built first so its shortened form can be compared with the full text for the
        // tooltip.
        val status = lastSeenLine(lastSeenSecondsAgo)
        val lastSeen = ellipsize(status, maxWidth)
        g.method_51433(field_22793, lastSeen, x, row.y0 + 14, 0xFF9AA3B2.toInt(), false)
        val lastSeenHitbox = Rect(x, row.y0 + 13, x + field_22793.method_1727(lastSeen), row.y0 + 23)
        if (lastSeen != status && listHovered && lastSeenHitbox.contains(mouseX, mouseY)) {
            pendingTooltip = plainTooltip(status)
        }
    }

    /**
     * Draws one line of note text in the given colour at full alpha, with the full text as a
     * tooltip when it had to be shortened.
     */
    private fun drawNoteText(
        g: class_332,
        text: String,
        x: Int,
        y: Int,
        maxWidth: Int,
        color: Int,
        listHovered: Boolean,
        mouseX: Int,
        mouseY: Int
    ) {
        val visible = ellipsize(text, maxWidth)
        g.method_51433(field_22793, visible, x, y, argb(255, color), false)
        // The hitbox covers the drawn text from 1 px above to 10 px below y.
        if (visible != text && listHovered && Rect(x, y - 1, x + field_22793.method_1727(visible), y + 10).contains(mouseX, mouseY)) {
            pendingTooltip = plainTooltip(text)
        }
    }

    /**
     * The heading card leaves its bottom 4 px of the item empty as a gap.
     */
    private fun drawSection(g: class_332, item: SectionItem, rect: Rect) {
        val heading = Rect(rect.x0, rect.y0, rect.x1, rect.y1 - 4)
        fillRounded(g, heading, argb(128, 0x1A2532))
        g.method_25294(heading.x0 + 1, heading.y0 + 2, heading.x0 + 4, heading.y1 - 2, argb(224, 0xFFC94A))
        g.method_51433(field_22793, ellipsize(smallCaps(item.heading), heading.width - 16), heading.x0 + 10, heading.y0 + 5, argb(255, 0xFFC94A), false)
        g.method_51433(field_22793, ellipsize(item.subtitle, heading.width - 16), heading.x0 + 10, heading.y0 + 16, 0xFF9AA3B2.toInt(), false)
    }

    /** The age the server measured when the snapshot was taken, advanced by local receive time. */
    private fun lastSeenLine(lastSeenSecondsAgo: Long): String {
        if (lastSeenSecondsAgo < 0L) return "Last seen unknown"
        // Example: the server reported 100 s and the snapshot arrived 30 s ago, so 130 s is shown
        // as "2m ago". Negative values from the server mean unknown.
        val elapsed = ((now() - stateAt) / 1000L).coerceAtLeast(0L)
        return "Last seen ${agoText(lastSeenSecondsAgo + elapsed)}"
    }

    /**
     * Draws the add-leader modal and positions the real text box over its field. Clearing
     * clickTargets first leaves only the modal buttons clickable while it is open.
     */
    private fun drawAddPrompt(g: class_332, panel: Rect, prompt: AddPrompt, mouseX: Int, mouseY: Int) {
        // The tooltip is reset too, so list tooltips do not leak through the dimmed overlay.
        clickTargets.clear()
        pendingTooltip = null
        g.method_25294(panel.x0, panel.y0 + HEADER_H, panel.x1, panel.y1, 0xB0000000.toInt())
        // The modal is 290 px wide, or 28 px narrower than the panel when the panel is small, and
        // 124 px tall, centred on screen.
        val modalWidth = min(290, panel.width - 28)
        val modal = Rect(
            field_22789 / 2 - modalWidth / 2,
            field_22790 / 2 - 62,
            field_22789 / 2 + modalWidth / 2,
            field_22790 / 2 + 62
        )
        fillRounded(g, modal, argb(244, 0x111923))
        g.method_25294(modal.x0 + 2, modal.y0, modal.x1 - 2, modal.y0 + 2, argb(224, 0x55D96A))
        g.method_25300(field_22793, smallCaps("Add leader"), field_22789 / 2, modal.y0 + 10, argb(255, 0x55D96A))
        g.method_25300(field_22793, ellipsize("${prompt.gymTitle} (${prompt.gymId})", modal.width - 32), field_22789 / 2, modal.y0 + 23, 0xFF9AA3B2.toInt())
        g.method_51433(field_22793, "Minecraft username", modal.x0 + 26, modal.y0 + 38, 0xFF9AA3B2.toInt(), false)

        // The field rect is kept so the mouse handler can route clicks inside it to the box.
        val fieldRect = Rect(modal.x0 + 22, modal.y0 + 48, modal.x1 - 22, modal.y0 + 70)
        promptFieldRect = fieldRect
        fillRounded(g, fieldRect, argb(192, 0x060A0F))
        g.method_25294(fieldRect.x0 + 2, fieldRect.y1 - 2, fieldRect.x1 - 2, fieldRect.y1 - 1, argb(170, 0x55D96A))
        // The box sits 6 px inside the field, with 12 px total taken from the width.
        usernameBox?.method_46421(fieldRect.x0 + 6)
        usernameBox?.method_46419(fieldRect.y0 + 7)
        usernameBox?.method_25358(fieldRect.width - 12)

        // Validation and the Add button both use the trimmed draft, so leading and trailing spaces
        // are ignored but inner spaces block adding.
        val trimmed = usernameDraft.trim()
        val hasSpace = trimmed.any { it.isWhitespace() }
        val validationText = when {
            hasSpace -> "Names cannot contain spaces."
            else -> "Added to gyms.json and granted the '${prompt.gymId}' group."
        }
        g.method_51433(field_22793, ellipsize(validationText, modal.width - 44), modal.x0 + 22, modal.y0 + 76, if (hasSpace) argb(255, 0xE5533C) else 0xFF9AA3B2.toInt(), false)

        val cancel = Rect(modal.x0 + 22, modal.y1 - 31, modal.x0 + 108, modal.y1 - 10)
        drawButton(g, cancel, "Cancel", 0x58E8E0, true, mouseX, mouseY) { closeAddPrompt() }
        val accept = Rect(modal.x1 - 108, modal.y1 - 31, modal.x1 - 22, modal.y1 - 10)
        // Cancel is always enabled, while Add needs a valid name and no action pending.
        drawButton(g, accept, "Add", 0x55D96A, validUsername(trimmed) && !actionsBlocked(), mouseX, mouseY) { submitAddPrompt() }
    }

    /**
     * Opens the prompt for one gym with an empty draft. It closes any confirm dialog and focuses
     * the box; nothing happens while closed or blocked.
     */
    private fun openAddPrompt(gym: Elite4AdminGym) {
        if (closed || actionsBlocked()) return
        confirm = null
        addPrompt = AddPrompt(gym.id, gymTitle(gym))
        usernameDraft = ""
        // The box is cleared and made active right away, so typing works before the next draw.
        usernameBox?.apply {
            method_1852("")
            field_22764 = true
            field_22763 = true
            method_25365(true)
            this@Elite4AdminScreen.method_25395(this)
        }
        playClick()
    }

    /**
     * Hides the box and clears focus; play controls the click sound for silent closes from state
     * changes.
     */
    private fun closeAddPrompt(play: Boolean = true) {
        addPrompt = null
        usernameBox?.apply {
            method_25365(false)
            field_22764 = false
            field_22763 = false
        }
        // Focus is cleared on the panel, so later keys no longer reach the hidden box.
        method_25395(null)
        if (play) playClick()
    }

    /**
     * Sends the add action after checking the name, that no action is pending, and that the gym is
     * still listed.
     */
    private fun submitAddPrompt() {
        val prompt = addPrompt ?: return
        val username = usernameDraft.trim()
        if (!validUsername(username) || actionsBlocked()) return
        // Guards against a snapshot that removed the gym while the prompt was open; the admin gets
        // an error instead of a send.
        if (state.gyms.none { it.id == prompt.gymId }) {
            closeAddPrompt(play = false)
            localToast("${prompt.gymTitle} is no longer listed. Review the new state first.", error = true)
            return
        }
        closeAddPrompt(play = false)
        // Action 2 adds the leader to the gym.
        sendAction(2, prompt.gymId, username)
    }

    /**
     * A name counts as valid when it is non-empty and has no whitespace, so "Ash" passes and "" or
     * "Ash K" fail. Length is capped separately by the box at USERNAME_MAX.
     */
    private fun validUsername(value: String) = value.isNotEmpty() && value.none { it.isWhitespace() }

    /**
     * Draws the confirm dialog with its text sized to its contents. Clearing clickTargets leaves
     * only Cancel and the action button clickable.
     */
    private fun drawConfirm(g: class_332, panel: Rect, target: Confirm, mouseX: Int, mouseY: Int) {
        // The tooltip is reset so nothing from the list shows through the overlay.
        clickTargets.clear()
        pendingTooltip = null
        g.method_25294(panel.x0, panel.y0 + HEADER_H, panel.x1, panel.y1, 0xB8000000.toInt())

        val title: String
        val body: String
        val detail: String?
        val note: String?
        val action: String
        when (target) {
            is RemoveConfirm -> {
                title = "Remove leader"
                body = "Remove ${target.name} from ${target.gymTitle}? Their '${target.gymId}' LuckPerms group is removed too."
                detail = null
                note = null
                action = "Remove"
            }
            is ClearConfirm -> {
                title = "Clear stale groups"
                body = "Remove these Elite 4 LuckPerms groups from ${target.name}?"
                // An empty group list appears as a dash rather than a blank line.
                detail = target.groups.joinToString(", ").ifBlank { "—" }
                note = "Bloom recomputes what is stale before removing anything."
                action = "Clear"
            }
        }

        val modalWidth = min(320, panel.width - 28)
        val textWidth = modalWidth - 36
        // Body text is capped at 4 wrapped lines, the detail at 3 and the note at 2.
        val bodyLines = field_22793.method_1728(class_2561.method_43470(body), textWidth).take(4)
        val detailLines = detail?.let { field_22793.method_1728(class_2561.method_43470(it), textWidth).take(3) }.orEmpty()
        val noteLines = note?.let { field_22793.method_1728(class_2561.method_43470(it), textWidth).take(2) }.orEmpty()
        // Each line is 11 px, and each optional block adds a 4 px gap before it.
        val textHeight =
            bodyLines.size * 11 +
                (if (detailLines.isEmpty()) 0 else 4 + detailLines.size * 11) +
                (if (noteLines.isEmpty()) 0 else 4 + noteLines.size * 11)
        // Fixed parts: 12 top padding, 18 for the title, 12 below the text, 22 for buttons and 12
        // bottom padding. Example: 2 body lines alone give 76 + 22 = 98 px.
        val modalHeight = 12 + 18 + textHeight + 12 + 22 + 12
        val modal = Rect(
            (field_22789 - modalWidth) / 2,
            (field_22790 - modalHeight) / 2,
            (field_22789 + modalWidth) / 2,
            (field_22790 + modalHeight) / 2
        )
        fillRounded(g, modal, argb(248, 0x111923))
        g.method_25294(modal.x0 + 2, modal.y0, modal.x1 - 2, modal.y0 + 2, argb(240, 0xE5533C))
        g.method_25300(field_22793, smallCaps(title), field_22789 / 2, modal.y0 + 12, argb(255, 0xE5533C))
        var y = modal.y0 + 30
        for (line in bodyLines) {
            g.method_51430(field_22793, line, modal.x0 + 18, y, 0xFFE8ECF2.toInt(), false)
            y += 11
        }
        if (detailLines.isNotEmpty()) {
            y += 4
            for (line in detailLines) {
                g.method_51430(field_22793, line, modal.x0 + 18, y, argb(255, 0xFFC94A), false)
                y += 11
            }
        }
        if (noteLines.isNotEmpty()) {
            y += 4
            for (line in noteLines) {
                g.method_51430(field_22793, line, modal.x0 + 18, y, 0xFF9AA3B2.toInt(), false)
                y += 11
            }
        }

        val cancel = Rect(modal.x0 + 18, modal.y1 - 34, modal.x0 + 104, modal.y1 - 12)
        drawButton(g, cancel, "Cancel", 0x58E8E0, true, mouseX, mouseY) { closeConfirm() }
        val accept = Rect(modal.x1 - 104, modal.y1 - 34, modal.x1 - 18, modal.y1 - 12)
        // The action button is disabled while an action is pending, but Cancel always works.
        drawButton(g, accept, action, 0xE5533C, !actionsBlocked(), mouseX, mouseY) { submitConfirm(target) }
    }

    /**
     * Opens a confirmation, replacing any open add prompt; nothing happens while closed or
     * blocked.
     */
    private fun openConfirm(target: Confirm) {
        if (closed || actionsBlocked()) return
        // The prompt closes silently so only one click sound plays.
        if (addPrompt != null) closeAddPrompt(play = false)
        confirm = target
        playClick()
    }

    /**
     * Dismisses the dialog with a click sound; nothing is sent.
     */
    private fun closeConfirm() {
        confirm = null
        playClick()
    }

    /**
     * Sends the confirmed action only if the snapshot still matches the dialog; otherwise it
     * closes the dialog and asks the admin to review.
     */
    private fun submitConfirm(target: Confirm) {
        if (actionsBlocked()) return
        val current = state
        // The revision must be the same one the dialog opened with, and the target must still
        // exist in the current state.
        if (target.revision != current.revision || !confirmTargetExists(target, current)) {
            confirm = null
            localToast("The roster changed. Review the new state first.", error = true)
            return
        }
        confirm = null
        // Action 3 removes a leader, action 4 clears stale groups.
        when (target) {
            is RemoveConfirm -> sendAction(3, target.gymId, target.name)
            is ClearConfirm -> sendAction(4, name = target.name, uuid = target.uuid)
        }
    }

    /**
     * RemoveConfirm needs the same gym id with a leader of that exact name. ClearConfirm needs the
     * UUID to be a listed holder or a leader that still has stale groups.
     */
    private fun confirmTargetExists(target: Confirm, packet: Elite4AdminStatePacket) = when (target) {
        is RemoveConfirm -> packet.gyms.any { gym ->
            gym.id == target.gymId && gym.leaders.any { it.name == target.name }
        }
        is ClearConfirm -> packet.holders.any { it.uuid == target.uuid } ||
            packet.gyms.any { gym -> gym.leaders.any { it.uuid == target.uuid && it.staleGroups.isNotEmpty() } }
    }

    /**
     * Raises everything drawn by draw to depth z. The pop runs in finally, so the pose stack stays
     * balanced even if drawing throws.
     */
    private fun drawModalLayer(g: class_332, z: Float, draw: () -> Unit) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, z)
        try {
            draw()
        } finally {
            pose.method_22909()
        }
    }

    /**
     * Draws the toast near the top of the body. It fades over its last 600 ms, can be dismissed by
     * clicking, and shows the full message on hover when shortened.
     */
    private fun drawToast(g: class_332, panel: Rect, mouseX: Int, mouseY: Int) {
        if (toast.isBlank()) return
        val age = now() - toastAt
        // Once expired, the toast is cleared, so the next draw exits at the blank check.
        if (age >= TOAST_MS) {
            toast = ""
            return
        }
        // Example: at age 4700 ms the alpha is (300 / 600) * 232 = 116; full strength until 4400
        // ms.
        var alpha = 232
        if (age > TOAST_MS - TOAST_FADE_MS) {
            alpha = ((TOAST_MS - age).toDouble() / TOAST_FADE_MS * 232).roundToInt().coerceIn(0, 232)
        }
        val tint = if (toastError) 0xE5533C else 0x55D96A
        val maxWidth = min(TOAST_MAX_W, panel.width - 40)
        // The text wraps 24 px narrower than the box, leaving 12 px of padding per side.
        val rawLines = wrapText(toast, maxWidth - 24)
        val lines = rawLines.take(TOAST_MAX_LINES).toMutableList()
        // When the text wraps past 5 lines, the fifth line gets an ellipsis so the cut is visible.
        if (rawLines.size > TOAST_MAX_LINES) {
            lines[lines.lastIndex] = ellipsize("${lines.last()} …", maxWidth - 24)
        }
        val lineWidth = lines.maxOfOrNull { field_22793.method_1727(it) } ?: 0
        // The box shrinks to fit the longest line plus padding, but never grows beyond maxWidth.
        val width = (lineWidth + 24).coerceAtMost(maxWidth)
        val height = lines.size * 10 + 12
        val x = (field_22789 - width) / 2
        val y = panel.y0 + HEADER_H + 6
        val toastRect = Rect(x, y, x + width, y + height)
        fillRounded(g, toastRect, argb(alpha, 0x0B1118))
        g.method_25294(x + 2, y, x + width - 2, y + 2, argb(alpha, tint))
        if (alpha >= 16) {
            lines.forEachIndexed { index, line ->
                g.method_25300(field_22793, line, field_22789 / 2, y + 7 + index * 10, argb(alpha, 0xFFFFFF))
            }
        }
        // The toast target is added after any modal targets, so a click on it dismisses the toast
        // before anything below sees it.
        clickTargets.add(ClickTarget(toastRect, true) { toast = "" })
        if (toastRect.contains(mouseX, mouseY)) {
            // The tooltip is shown only when lines were dropped, re-wrapped at the usual 290 px
            // tooltip width.
            pendingTooltip = if (rawLines.size > lines.size) {
                wrapText(toast, 290).map { class_2561.method_43470(it) }
            } else {
                null
            }
        }
    }

    /**
     * Shows a client-side message and restarts the toast timer; server notices use the same fields
     * in applyState.
     */
    private fun localToast(message: String, error: Boolean) {
        toast = message
        toastError = error
        toastAt = now()
    }

    /**
     * Handles a mouse button event. Modals swallow everything, and the primary button tries the
     * scrollbar, then the topmost click target, then the text field.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val modalOpen = addPrompt != null || confirm != null
        // Other buttons do nothing while a modal is open, and are otherwise passed to the base
        // handler.
        if (button != 0) {
            return if (modalOpen) true else super.method_25402(mouseX, mouseY, button)
        }
        // Scrollbar drags start only when no modal is open, and before buttons are tested.
        if (!modalOpen && beginScrollbarDrag(mouseX, mouseY)) return true
        // Topmost target first: modals and toasts are drawn above the buttons underneath.
        val target = clickTargets.asReversed().firstOrNull { it.rect.contains(mouseX, mouseY) }
        if (target != null) {
            if (target.enabled) target.click()
            return true
        }
        // With the prompt open, only a click in its field goes to the base handler, after focusing
        // the box; every other click is swallowed.
        if (addPrompt != null) {
            if (promptFieldRect?.contains(mouseX, mouseY) == true) {
                usernameBox?.let { method_25395(it) }
                super.method_25402(mouseX, mouseY, button)
            }
            return true
        }
        // The confirm dialog swallows clicks outside its buttons.
        if (confirm != null) return true
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * While a scrollbar drag is active, moving with the primary button held drives the scroll from
     * the cursor's y.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (scrollbarDragging && button == 0) {
            updateScrollbar(mouseY)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    /**
     * Releasing the primary button ends a scrollbar drag and consumes the event.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && scrollbarDragging) {
            scrollbarDragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Scrolls the list by SCROLL_STEP px per wheel event while the cursor is over it; a modal
     * swallows wheel input.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (addPrompt != null || confirm != null) return true
        val view = listRect
        if (scrollY != 0.0 && view != null && view.contains(mouseX, mouseY)) {
            // Positive scrollY moves the content up by 20 px. The result is clamped, so scrolling
            // at either end does nothing.
            scroll = (scroll + if (scrollY > 0.0) -SCROLL_STEP else SCROLL_STEP).coerceIn(0, maxScroll)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    /**
     * Key routing: the confirm dialog takes all keys, the prompt handles Escape and Enter and
     * passes the rest on for typing, and otherwise Escape closes the panel.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val prompt = addPrompt
        // Every key is swallowed while the dialog is open, so typing cannot reach the hidden box.
        if (confirm != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) closeConfirm()
            return true
        }
        if (prompt != null) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> closeAddPrompt()
                // Both Enter keys submit; an invalid name makes submitAddPrompt return without
                // closing.
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> submitAddPrompt()
                else -> return super.method_25404(keyCode, scanCode, modifiers)
            }
            return true
        }
        // Escape closes through the same path as the back icon, so the server is notified.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Starts a drag when the press lands on the scrollbar column, which gets 2 px of padding on
     * both sides. It returns false when there is nothing to scroll.
     */
    private fun beginScrollbarDrag(mouseX: Double, mouseY: Double): Boolean {
        val view = listRect ?: return false
        val thumb = scrollbarThumb(view.y0, view.y1, scroll, maxScroll) ?: return false
        val scrollbarX = view.x1 - 3
        // The hit area runs from view.x1 - 5 to view.x1 + 2 and covers the full height of the
        // view.
        if (mouseX < scrollbarX - SCROLLBAR_HIT_PADDING || mouseX >= view.x1 + SCROLLBAR_HIT_PADDING ||
            mouseY < view.y0 || mouseY >= view.y1
        ) return false
        val mouseYInt = mouseY.roundToInt()
        // A press on the thumb keeps the grab offset; a press on the track centres the thumb on
        // the cursor.
        scrollbarGrab = if (mouseYInt >= thumb.top && mouseYInt < thumb.top + thumb.height) {
            mouseYInt - thumb.top
        } else {
            thumb.height / 2
        }
        scrollbarDragging = true
        updateScrollbar(mouseY)
        return true
    }

    /**
     * Maps the cursor back to a scroll offset, the inverse of scrollbarThumb. If the list vanished
     * or no longer scrolls, the drag ends.
     */
    private fun updateScrollbar(mouseY: Double) {
        val view = listRect
        // A resize or new snapshot can remove the need to scroll mid-drag.
        if (view == null || maxScroll <= 0) {
            scrollbarDragging = false
            return
        }
        val thumb = scrollbarThumb(view.y0, view.y1, scroll, maxScroll) ?: return
        val travel = view.height - thumb.height
        // If the thumb fills the track there is no travel, so the scroll stays at 0.
        if (travel <= 0) {
            scroll = 0
            return
        }
        val mouseYInt = mouseY.roundToInt()
        val thumbTop = (mouseYInt - scrollbarGrab).coerceIn(view.y0, view.y0 + travel)
        // Example: a 200 px view with maxScroll 300 has an 80 px thumb and 120 px of travel, so a
        // thumb top 60 px down gives scroll 60*300/120 = 150. The Long math keeps the product from
        // overflowing.
        scroll = (((thumbTop - view.y0).toLong() * maxScroll) / travel).toInt().coerceIn(0, maxScroll)
    }

    /**
     * Sizes the panel so the frame's outer edge fits within the screen minus 8 px, clamped between
     * the min and max sizes, and centres it.
     */
    private fun panelRect(): Rect {
        // Example: a 640x360 screen gives fitW = 632*309/345 = 566 and fitH = 311, so the panel is
        // 480x300 at (80, 30). The minimums win on small screens even if the frame then overflows.
        val fitW = ((field_22789 - 8) * BG_HOLE_W / BG_TEX_W).toInt()
        val fitH = ((field_22790 - 8) * BG_HOLE_H / BG_TEX_H).toInt()
        val w = min(PANEL_MAX_W, fitW).coerceAtLeast(PANEL_MIN_W)
        val h = min(PANEL_MAX_H, fitH).coerceAtLeast(PANEL_MIN_H)
        return Rect((field_22789 - w) / 2, (field_22790 - h) / 2, (field_22789 + w) / 2, (field_22790 + h) / 2)
    }

    /**
     * A blank title falls back to the gym id.
     */
    private fun gymTitle(gym: Elite4AdminGym): String = gym.title.ifBlank { gym.id }

    /**
     * Draws a rounded button and registers its click. A disabled button still registers a target,
     * which swallows the click without acting. A non-interactive button is drawn but adds no
     * target.
     */
    private fun drawButton(
        g: class_332,
        rect: Rect,
        label: String,
        accent: Int,
        enabled: Boolean,
        mouseX: Int,
        mouseY: Int,
        interactive: Boolean = true,
        click: () -> Unit
    ) {
        // The hover highlight needs the button to be enabled, interactive and under the cursor.
        val hovered = enabled && interactive && rect.contains(mouseX, mouseY)
        val bodyAlpha = if (!enabled) 48 else if (hovered) 160 else 98
        fillRounded(g, rect, argb(bodyAlpha, if (enabled) accent else 0x4C5360))
        if (enabled) {
            g.method_25294(rect.x0 + 2, rect.y0, rect.x1 - 2, rect.y0 + 1, argb(if (hovered) 255 else 160, accent))
        }
        val color = if (enabled) 0xFFE8ECF2.toInt() else 0xFF697383.toInt()
        g.method_25300(field_22793, ellipsize(smallCaps(label), rect.width - 8), (rect.x0 + rect.x1) / 2, rect.y0 + (rect.height - 8) / 2, color)
        // Rows partly outside the list pass interactive = false, so their buttons cannot be hit
        // through the clipped edge.
        if (interactive) {
            clickTargets.add(ClickTarget(rect, enabled, click))
        }
    }

    /**
     * The width is the small-caps label plus 14 px of padding, or the minimum if that is larger.
     */
    private fun buttonWidth(label: String, minimum: Int) = max(minimum, field_22793.method_1727(smallCaps(label)) + 14)

    private fun drawRight(g: class_332, text: String, right: Int, y: Int, color: Int) {
        g.method_51433(field_22793, text, right - field_22793.method_1727(text), y, color, false)
    }

    /**
     * Fills a rectangle with 2 px stepped corners made from five fills; anything under 6 px on
     * either side is drawn square.
     */
    private fun fillRounded(g: class_332, r: Rect, color: Int) {
        if (r.width >= 6 && r.height >= 6) {
            g.method_25294(r.x0 + 2, r.y0, r.x1 - 2, r.y1, color)
            g.method_25294(r.x0 + 1, r.y0 + 1, r.x0 + 2, r.y1 - 1, color)
            g.method_25294(r.x1 - 2, r.y0 + 1, r.x1 - 1, r.y1 - 1, color)
            g.method_25294(r.x0, r.y0 + 2, r.x0 + 1, r.y1 - 2, color)
            g.method_25294(r.x1 - 1, r.y0 + 2, r.x1, r.y1 - 2, color)
            return
        }
        g.method_25294(r.x0, r.y0, r.x1, r.y1, color)
    }

    /**
     * Returns null when nothing scrolls. The thumb height is proportional to view over content, at
     * least 12 px, and its top moves linearly with scroll.
     */
    private fun scrollbarThumb(top: Int, bottom: Int, scroll: Int, maxScroll: Int): ScrollbarThumb? {
        if (maxScroll <= 0) return null
        val viewH = bottom - top
        // Example: viewH 200 and maxScroll 300 give 40000 / 500 = 80 px.
        val thumbH = max(12, viewH * viewH / (viewH + maxScroll))
        // Continuing: scroll 150 of 300 puts the thumb at top + 120*150/300 = top + 60.
        val thumbY = top + (viewH - thumbH) * scroll / maxScroll
        return ScrollbarThumb(thumbY, thumbH)
    }

    private fun drawScrollbar(g: class_332, x: Int, top: Int, bottom: Int, scroll: Int, maxScroll: Int) {
        val thumb = scrollbarThumb(top, bottom, scroll, maxScroll) ?: return
        g.method_25294(x, top, x + SCROLLBAR_WIDTH, bottom, argb(80, 0))
        g.method_25294(x, thumb.top, x + SCROLLBAR_WIDTH, thumb.top + thumb.height, argb(200, GYM_ACCENT))
    }

    /**
     * Draws text scaled about the origin. The position is divided by scale so the text still lands
     * at (x, y) after scaling.
     */
    private fun drawScaled(g: class_332, text: String, x: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // This is the only text drawn with the final argument true; all other calls pass false.
        g.method_51433(field_22793, text, (x / scale).roundToInt(), (y / scale).roundToInt(), color, true)
        pose.method_22909()
    }

    /**
     * Returns "" for a width of 0 or less, the text unchanged if it fits, and otherwise a prefix
     * from method_27523 with "…" appended, sized so the result stays within maxWidth.
     */
    private fun ellipsize(text: String, maxWidth: Int): String {
        if (maxWidth <= 0) return ""
        if (field_22793.method_1727(text) <= maxWidth) return text
        // The ellipsis width is taken off first, and the remaining width never drops below 0.
        return field_22793.method_27523(text, (maxWidth - field_22793.method_1727("…")).coerceAtLeast(0)) + "…"
    }

    /**
     * Tooltips wrap at 290 px, the same width drawToast uses for its full-message tooltip.
     */
    private fun plainTooltip(text: String): List<class_2561> = wrapText(text, 290).map { class_2561.method_43470(it) }

    /**
     * Splits text into lines no wider than maxWidth. Paragraphs are broken at newlines and blank
     * ones are dropped. Long lines break at spaces, or mid-word when a word is too long.
     */
    private fun wrapText(text: String, maxWidth: Int): List<String> {
        val lines = ArrayList<String>()
        // CRLF and lone CR are turned into LF first, so every line ending splits the same way.
        text.replace("\r\n", "\n").replace('\r', '\n').split('\n').forEach { paragraph ->
            var remaining = paragraph.trim()
            if (remaining.isEmpty()) return@forEach
            while (field_22793.method_1727(remaining) > maxWidth) {
                // When even one character is too wide, the first character is taken anyway, so the
                // loop always makes progress.
                val candidate = field_22793.method_27523(remaining, maxWidth).ifEmpty { remaining.take(1) }
                // Break at the last space that fits, otherwise mid-word.
                val breakAt = candidate.lastIndexOf(' ').takeIf { it > 0 } ?: candidate.length
                lines.add(remaining.substring(0, breakAt).trimEnd())
                remaining = remaining.substring(breakAt).trimStart()
            }
            if (remaining.isNotEmpty()) lines.add(remaining)
        }
        // Text with no visible content gives a single trimmed entry, so callers always get at
        // least one line.
        return lines.ifEmpty { listOf(text.trim()) }
    }

    /**
     * Rounded percentage, with won clamped to 0..done. Example: 7 of 9 gives 78%, 12 of 10 gives
     * 100%, and 0 battles gives a dash.
     */
    private fun winRate(won: Int, done: Int): String =
        if (done <= 0) "—" else "${(won.coerceIn(0, done) * 100.0 / done).roundToInt()}%"

    /**
     * Uses the largest whole unit with integer division: 5400 s is "1h ago", 90000 s is "1d ago",
     * 59 s is "59s ago".
     */
    private fun agoText(seconds: Long): String = when {
        seconds >= 86400L -> "${seconds / 86400}d ago"
        seconds >= 3600L -> "${seconds / 3600}h ago"
        seconds >= 60L -> "${seconds / 60}m ago"
        else -> "${seconds}s ago"
    }

    /**
     * Tries the skin from method_1562's entry for the UUID, then DeltaSkins.resolve, then the
     * class_1068 default for the UUID, so a skin is always returned.
     */
    private fun skinFor(uuid: UUID): class_8685 =
        field_22787?.method_1562()?.method_2871(uuid)?.method_52810()
            ?: DeltaSkins.resolve(uuid)
            ?: class_1068.method_4648(uuid)

    /**
     * Resolves a skin by name. It prefers method_1562's entry for the name and caches it, then the
     * cache, then an asynchronous profile lookup started once, and meanwhile returns a default
     * derived from a name-based UUID.
     */
    private fun nameSkin(name: String): class_8685 {
        val client = field_22787
        // Lowercase keys make the cache and the request set ignore letter case.
        val key = name.lowercase(Locale.ROOT)
        // A hit by name also fills the cache, so the skin stays available if that entry later
        // disappears.
        client?.method_1562()?.method_2874(name)?.method_52810()?.let { skin ->
            nameSkins[key] = skin
            return skin
        }
        // A cached skin from an earlier lookup is used when the name has no entry.
        nameSkins[key]?.let { return it }
        // Look the profile up once per name; the result is cached for the next frames.
        if (client != null && requestedNameSkins.add(key)) {
            class_2631.method_52580(name)
                .thenCompose { profile ->
                    if (profile.isPresent) DeltaSkins.load(profile.get().id) else CompletableFuture.completedFuture(null)
                }
                .thenAccept { skin ->
                    if (skin != null) client.execute { nameSkins[key] = skin }
                }
                .exceptionally { null }
        }
        // UUID.nameUUIDFromBytes always gives the same UUID for the same name, so the fallback
        // skin stays stable between draws while the lookup runs.
        return class_1068.method_4648(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8)))
    }

    /**
     * Plays the click sound; runCatching ignores any failure from the sound calls.
     */
    private fun playClick() {
        runCatching {
            field_22787?.method_1483()?.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
        }
    }

    /**
     * Wall-clock milliseconds, used for pending timeouts, toast ageing and last-seen ageing.
     */
    private fun now(): Long = System.currentTimeMillis()

    /**
     * Alpha is clamped to 0..255 and the colour masked to 24 bits. Example: argb(238, 0x0E1116)
     * gives 0xEE0E1116.
     */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /**
     * Screen rectangle with exclusive right and bottom edges.
     */
    private data class Rect(val x0: Int, val y0: Int, val x1: Int, val y1: Int) {
        val width get() = x1 - x0
        val height get() = y1 - y0
        // Half-open test: a point on x1 or y1 falls outside, so adjacent rects never both claim
        // the same point.
        fun contains(x: Double, y: Double) = x >= x0 && x < x1 && y >= y0 && y < y1
        fun contains(x: Int, y: Int) = contains(x.toDouble(), y.toDouble())
        // Full containment, used to decide whether a list row's buttons may be clicked.
        fun encloses(inner: Rect) = inner.x0 >= x0 && inner.x1 <= x1 && inner.y0 >= y0 && inner.y1 <= y1
    }

    /**
     * Hit area registered during drawing; a disabled target still consumes the click.
     */
    private data class ClickTarget(val rect: Rect, val enabled: Boolean, val click: () -> Unit)

    /**
     * Gym chosen for the add prompt, with its title kept for messages after the gym disappears.
     */
    private data class AddPrompt(val gymId: String, val gymTitle: String)

    /**
     * A pending confirmation; revision is the snapshot revision when it opened and must still
     * match at submit.
     */
    private sealed interface Confirm {
        val revision: Int
    }

    private data class RemoveConfirm(
        val gymId: String,
        val gymTitle: String,
        val name: String,
        override val revision: Int
    ) : Confirm

    private data class ClearConfirm(
        val uuid: UUID,
        val name: String,
        val groups: List<String>,
        override val revision: Int
    ) : Confirm

    /**
     * One row of the scroll list; the sum of all heights is the content height used for scrolling.
     */
    private sealed interface Item {
        val height: Int
    }

    private data class SpacerItem(override val height: Int) : Item

    private data class SectionItem(
        val heading: String,
        val subtitle: String,
        override val height: Int
    ) : Item

    private data class NoteItem(
        val text: String,
        val color: Int,
        val indent: Int,
        override val height: Int
    ) : Item

    private data class GymItem(val gym: Elite4AdminGym, override val height: Int) : Item

    /**
     * index drives alternating row shading, and notes decide the extra note lines included in
     * height.
     */
    private data class LeaderItem(
        val gym: Elite4AdminGym,
        val leader: Elite4AdminLeader,
        val index: Int,
        val notes: List<LeaderNote>,
        override val height: Int
    ) : Item

    private data class HolderItem(val holder: Elite4AdminHolder, val index: Int, override val height: Int) : Item

    /**
     * Warning lines under a leader row, drawn in list order, each 13 px tall.
     */
    private enum class LeaderNote {
        NO_ACCOUNT,
        ACCOUNT_UNKNOWN,
        MISSING_GROUP,
        STALE_GROUPS
    }

    /**
     * Thumb position in screen y and its height, both in pixels.
     */
    private data class ScrollbarThumb(val top: Int, val height: Int)

    companion object {
        private const val PANEL_MAX_W = 480
        private const val PANEL_MAX_H = 300
        private const val PANEL_MIN_W = 320
        private const val PANEL_MIN_H = 220
        private const val HEADER_H = 28
        private const val TITLE_SCALE = 1.15f

        /**
         * The toast layer is raised above the modal layer so messages stay visible over open
         * dialogs.
         */
        private const val MODAL_Z = 200f
        private const val TOAST_Z = 300f
        /**
         * Longest wait for a reply before actions unblock and an error toast appears.
         */
        private const val PENDING_TIMEOUT_MS = 95_000L
        /**
         * Total toast lifetime; the last TOAST_FADE_MS of it is the fade-out.
         */
        private const val TOAST_MS = 5_000L
        private const val TOAST_FADE_MS = 600L
        /**
         * Wrapped toast text beyond this many lines is shortened, and the full message is shown as
         * a tooltip.
         */
        private const val TOAST_MAX_LINES = 5
        private const val TOAST_MAX_W = 380

        /**
         * Passed to the username box as its maximum text length.
         */
        private const val USERNAME_MAX = 32
        private const val SCROLL_STEP = 20
        private const val SCROLLBAR_WIDTH = 3
        private const val SCROLLBAR_HIT_PADDING = 2

        private const val GYM_HEADER_H = 30
        private const val GYM_WARNING_H = 11
        private const val GYM_GAP = 8
        private const val LEADER_INDENT = 8
        private const val LEADER_ROW_H = 24
        private const val LEADER_NOTE_H = 13
        private const val HOLDER_ROW_H = 35
        private const val ROW_GAP = 3
        private const val SECTION_H = 32
        private const val SECTION_GAP = 10
        private const val NOTE_H = 15
        private const val HEAD_SIZE = 16
        private const val REFRESH_W = 52
        private const val ADD_W = 74
        private const val REMOVE_W = 46
        private const val CLEAR_W = 46
        private const val NOTE_BUTTON_W = 58

        // Back arrow sprite: two 12x7 frames stacked in a 12x14 texture, the lower one for hover.
        private const val BACK_ICON_WIDTH = 12
        private const val BACK_ICON_HEIGHT = 7
        private const val BACK_ICON_TEXTURE_HEIGHT = 14
        private const val BACK_ICON_RIGHT_INSET = 6
        private const val BACK_ICON_TOP_INSET = 8

        private const val GYM_ACCENT = 0xD52A98
        private const val GYM_TITLE = 0xF5A3D7

        private val FRAME: class_2960 = assetResource("textures/gui/gyms/background.png")
        private val BACK_ICON: class_2960 = assetResource("textures/gui/currency/back_icon.png")

        // Size of background.png and the inner hole that the panel is fitted to.
        // The texture is scaled so that the hole covers the panel rect.
        private const val BG_HOLE_X = 18f
        private const val BG_HOLE_Y = 13f
        private const val BG_HOLE_W = 309f
        private const val BG_HOLE_H = 183f
        private const val BG_TEX_W = 345f
        private const val BG_TEX_H = 207f
    }
}
