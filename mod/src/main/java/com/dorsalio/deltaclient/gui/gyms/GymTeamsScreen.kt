/*
 * Shows one server session's Elite 4 leaders, each with three team slots that expand into a grid
 * of Pokémon read from a pasted team link. Server data arrives through applyState (the leader
 * list, ordered by revision) and applyTeam (one fetched team per link). User actions leave through
 * sendAction, which allows only one outstanding request, and requestTeam, which fetches teams
 * separately. Every frame, method_25394 rebuilds the row list from the expanded-key sets and the
 * link-keyed team cache, and drawing registers click targets that the next mouse press consults. A
 * tick pass expires requests that get no answer, and closeSession ends the session so that later
 * packets are ignored.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.adventure.TimedPortraitStates
import com.dorsalio.deltaclient.network.gyms.GymTeamsActionPacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsLeader
import com.dorsalio.deltaclient.network.gyms.GymTeamsMember
import com.dorsalio.deltaclient.network.gyms.GymTeamsStatePacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsTeamPacket
import com.dorsalio.deltaclient.skin.DeltaSkins
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps

import java.util.Locale
import java.util.UUID
import java.util.concurrent.CompletableFuture

import kotlin.math.roundToInt

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1068
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2631
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7532
import net.minecraft.class_7923
import net.minecraft.class_8685
import net.minecraft.class_9280
import net.minecraft.class_9334

import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * parent is the screen restored on close; initial seeds the state, the session id and any opening
 * notice shown as a toast.
 */
class GymTeamsScreen(
    private val parent: class_437?,
    initial: GymTeamsStatePacket,
) : class_437(class_2561.method_43470("Gym Teams")) {
    /**
     * Fixed for the screen's life; applyState and applyTeam drop any packet carrying a different
     * session id.
     */
    val sessionId: UUID = initial.sessionId

    private var state = initial
    private var closed = false
    /**
     * pendingAt is non-zero while an action awaits its reply; pendingRevision is the state
     * revision it was sent against, and pendingSet marks that it was action 3.
     */
    private var pendingAt = 0L
    private var pendingSet = false
    private var pendingRevision = -1
    private var toast = initial.notice
    private var toastError = initial.noticeError
    /**
     * With no opening notice the toast text is blank, so toastBox shows nothing and the zero
     * timestamp is never read.
     */
    private var toastAt = if (initial.notice.isNotBlank()) now() else 0L
    /**
     * Kept outside the widget so a rebuilt link field can be refilled, and so canSubmit and
     * submitPrompt read the draft without touching the widget.
     */
    private var linkDraft = ""
    private var linkBox: class_342? = null
    /**
     * Set only while the prompt is drawn; the mouse handler passes clicks through to the widgets
     * only when they fall inside this rect.
     */
    private var promptFieldRect: Rect? = null

    private var prompt: TeamPrompt? = null
    /**
     * Leader keys are lowercased names; slot keys are "leaderKey|slot", so expansion survives a
     * change in letter case. Teams are keyed by link, so two slots sharing a link share one fetch
     * and one view.
     */
    private val expandedLeaders = HashSet<String>()
    private val expandedSlots = HashSet<String>()
    private val teams = HashMap<String, TeamView>()
    /**
     * reveal is consumed by the next drawBody. lastSlotReveal is kept so that a team arriving
     * shortly afterwards, which makes its row taller, can replay the scroll.
     */
    private var reveal: Reveal? = null
    private var lastSlotReveal: Reveal? = null
    private var scroll = 0
    private var maxScroll = 0
    private var listRect: Rect? = null
    private var scrollbarDragging = false
    private var scrollbarGrab = 0

    /**
     * Both are rebuilt during every draw; tooltip writers later in the frame override earlier
     * ones.
     */
    private val clickTargets = ArrayList<ClickTarget>()
    private var pendingTooltip: List<class_2561>? = null
    private val portraits = TimedPortraitStates()
    /**
     * iconCache keeps one built stack per item id string, including failed ones.
     * requestedNameSkins makes sure each name's skin lookup starts at most once.
     */
    private val iconCache = HashMap<String, class_1799>()
    private val nameSkins = HashMap<String, class_8685>()
    private val requestedNameSkins = HashSet<String>()

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    override fun method_25421() = false

    /**
     * The link field is rebuilt on every call, so its visibility, editability and focus are
     * re-derived from prompt and its text from linkDraft. A rebuild while a prompt is open keeps
     * that prompt usable, and a rebuild during a submission keeps the field locked.
     */
    override fun method_25426() {
        super.method_25426()
        // The link field is only shown and drawn while the team prompt is open.
        val box = method_25429(
            class_342(field_22793, field_22789 / 2 - 100, field_22790 / 2 - 5, 200, 12, class_2561.method_43470("Pokepaste link"))
        )
        box.method_1880(LINK_MAX)
        box.method_1858(false)
        box.method_1868(0xFFE8ECF2.toInt())
        box.method_1860(0xFF9AA3B2.toInt())
        box.method_47404(class_2561.method_43470("https://pokepast.es/…"))
        box.method_1852(linkDraft)
        box.method_1863 { linkDraft = it }
        val current = prompt
        box.field_22764 = current != null
        box.field_22763 = current != null
        // Editing stays disabled while a submission is in flight, matching the lock set in
        // submitPrompt.
        box.method_1888(current?.submitting != true)
        if (current != null) {
            box.method_25365(true)
            method_25395(box)
        }
        linkBox = box
    }

    /**
     * Drops packets that arrive after closing, that are inactive, that belong to another session,
     * or whose revision is not newer. With state at revision 7, a packet at 7 is ignored and one
     * at 8 is applied. Returns true only when the packet was applied.
     */
    fun applyState(packet: GymTeamsStatePacket): Boolean {
        if (closed || !packet.active || packet.sessionId != sessionId || packet.revision <= state.revision) return false
        state = packet
        val noticeChanged = packet.notice.isNotBlank()
        // A reply counts only if an action is outstanding and replyTo equals the revision that
        // action was sent against; a replyTo of -1 never matches. Sending at revision 5 accepts
        // only a packet with replyTo 5.
        val responseAccepted = pendingAt > 0 && packet.replyTo != -1 && packet.replyTo == pendingRevision
        val acceptedSetRequest = responseAccepted && pendingSet
        if (responseAccepted) {
            pendingAt = 0L
            pendingSet = false
            pendingRevision = -1
        }
        // A blank notice leaves the current toast alone, so a quiet update does not erase a local
        // message.
        if (noticeChanged) {
            toast = packet.notice
            toastError = packet.noticeError
            toastAt = now()
        }
        // Expansion is pruned first, so the prompt, the team requests and the portrait pruning all
        // see only rows that still exist.
        pruneExpansion(packet)
        prompt?.let { modal -> resolvePrompt(modal, packet, acceptedSetRequest) }
        // Only Loading views for links that no leader uses any more are dropped. Loaded and Failed
        // views stay cached, keyed by link.
        teams.entries.removeIf { (link, view) -> view is TeamView.Loading && packet.leaders.none { link in it.slots } }
        // Fetches links that newly appeared under slots that are already open.
        requestMissingTeams()
        retainPortraits()
        return true
    }

    /**
     * Accepts a team for any link in this session without a revision check, replacing a Loading or
     * older view. A blank error means success.
     */
    fun applyTeam(packet: GymTeamsTeamPacket) {
        if (closed || packet.sessionId != sessionId) return
        teams[packet.url] = if (packet.error.isBlank()) TeamView.Loaded(packet) else TeamView.Failed(packet.error)
        retainPortraits()
        // If the latest slot expansion or retry was for this link and under REVEAL_WINDOW_MS (3 s)
        // has passed, the reveal is queued again so the now-taller team row scrolls into view.
        lastSlotReveal?.let { pending ->
            if (pending.link == packet.url && now() - pending.at < REVEAL_WINDOW_MS) reveal = pending
        }
    }

    /**
     * The server already ended the session, so no close action is sent back. Screens are switched
     * only if this screen is still the current one.
     */
    fun serverClosed() {
        closeSession(sendClose = false)
        if (field_22787?.field_1755 === this) field_22787?.method_1507(parent)
    }

    /**
     * Reached from Escape and from the back icon. It sends the close action, then returns to the
     * parent screen.
     */
    override fun method_25419() {
        closeSession(sendClose = true)
        field_22787?.method_1507(parent)
    }

    /**
     * Also ends the session when the screen is left some other way; the closed flag keeps the
     * close packet from being sent twice.
     */
    override fun method_25432() {
        closeSession(sendClose = true)
        super.method_25432()
    }

    /**
     * Once closed, applyState, applyTeam, sendAction and requestTeam all do nothing. Clearing the
     * prompt and the portrait states releases what the screen held.
     */
    private fun closeSession(sendClose: Boolean) {
        if (closed) return
        closed = true
        prompt = null
        portraits.clear()
        GymTeamsClientHooks.retire(sessionId)
        if (sendClose && GymTeamsClientHooks.canSend()) {
            // Action 1 closes the session on the server.
            ClientPlayNetworking.send(GymTeamsActionPacket(sessionId, state.revision, 1))
        }
    }

    /**
     * Runs the timeouts. An action with no matching reply after PENDING_TIMEOUT_MS (45 s) is
     * forgotten, and a submitting prompt becomes editable again. A team still Loading after
     * TEAM_TIMEOUT_MS (40 s) turns into a Failed view with a Retry button.
     */
    override fun method_25393() {
        super.method_25393()
        val now = now()
        if (pendingAt > 0 && now - pendingAt >= PENDING_TIMEOUT_MS) {
            pendingAt = 0L
            pendingSet = false
            pendingRevision = -1
            prompt?.let { modal ->
                if (modal.submitting) {
                    prompt = modal.copy(submitting = false)
                    linkBox?.method_1888(true)
                }
            }
            localToast("No answer from the server. Press Refresh to try again.", error = true)
        }
        // setValue replaces views in place, so the map is never structurally changed while it is
        // being iterated.
        for (entry in teams.entries) {
            val view = entry.value
            if (view is TeamView.Loading && now - view.sentAt >= TEAM_TIMEOUT_MS) {
                entry.setValue(TeamView.Failed("No answer from the server."))
            }
        }
    }

    /**
     * The time bound also unlocks buttons on the exact timeout frame, even before the tick pass
     * has cleared pendingAt.
     */
    private fun actionsBlocked() = pendingAt > 0L && now() - pendingAt < PENDING_TIMEOUT_MS

    // Only one action may be outstanding at a time; action 3 sets a team link.
    private fun sendAction(
        action: Int,
        leader: String = "",
        slot: Int = 0,
        url: String = "",
    ): Boolean {
        if (closed || actionsBlocked()) return false
        if (!GymTeamsClientHooks.canSend()) {
            localToast("Gym teams connection is unavailable.", error = true)
            return false
        }
        // The revision recorded here is what applyState later matches against replyTo to recognise
        // this action's answer.
        val current = state
        ClientPlayNetworking.send(GymTeamsActionPacket(current.sessionId, current.revision, action, leader, slot, url))
        pendingAt = now()
        pendingSet = action == 3
        pendingRevision = current.revision
        playClick()
        return true
    }

    /**
     * Team fetches bypass sendAction, so they are neither blocked by nor counted as the single
     * outstanding action. The Loading entry, stamped with its send time, stops requestMissingTeams
     * from sending the same request again and gives the tick timeout its start.
     */
    private fun requestTeam(leader: String, slot: Int, link: String) {
        if (closed || link.isBlank()) return
        if (!GymTeamsClientHooks.canSend()) {
            teams[link] = TeamView.Failed("Gym teams connection is unavailable.")
            return
        }
        // Action 2 fetches the team behind a link.
        ClientPlayNetworking.send(
            GymTeamsActionPacket(sessionId, state.revision, 2, leader, slot, link)
        )
        teams[link] = TeamView.Loading(now())
    }

    // Fetches every expanded slot's team that has no view yet.
    private fun requestMissingTeams() {
        for (leader in state.leaders) {
            val leaderKey = leaderKey(leader.name)
            if (leaderKey !in expandedLeaders) continue
            for (slot in 0 until 3) {
                val link = slotLink(leader, slot)
                // Any existing view, Failed included, suppresses a fetch, so a failed team is
                // fetched again only through Retry or by collapsing and reopening its slot.
                if (link.isBlank() || slotKey(leaderKey, slot) !in expandedSlots || teams[link] != null) continue
                requestTeam(leader.name, slot, link)
            }
        }
    }

    /**
     * The slot number is taken after the last '|', so a leader name containing '|' still splits
     * correctly. A slot key is dropped when its leader is gone, its number does not parse, or its
     * link is now blank.
     */
    private fun pruneExpansion(packet: GymTeamsStatePacket) {
        val leaders = packet.leaders.associateBy { leaderKey(it.name) }
        expandedLeaders.retainAll(leaders.keys)
        expandedSlots.removeIf { key ->
            val leader = leaders[key.substringBeforeLast('|')]
            val slot = key.substringAfterLast('|').toIntOrNull()
            leader == null || slot == null || slotLink(leader, slot).isBlank()
        }
    }

    /**
     * Matches the prompt's leader exactly, then ignoring case, and adopts the server's spelling.
     * The prompt closes if the leader vanished or editing rights were lost. When the reply to this
     * prompt's save arrives without an error notice, the slot is expanded and revealed. With an
     * error, editing is re-enabled so the link can be corrected.
     */
    private fun resolvePrompt(modal: TeamPrompt, packet: GymTeamsStatePacket, accepted: Boolean) {
        val leader = packet.leaders.firstOrNull { it.name == modal.leader }
            ?: packet.leaders.firstOrNull { it.name.equals(modal.leader, ignoreCase = true) }
        if (leader == null || !packet.canEdit) {
            closePrompt(playSound = false)
            return
        }
        // The shown current link is refreshed from the new state, so the heading switches between
        // Add and Change if someone else edited the slot.
        var next = modal.copy(leader = leader.name, current = slotLink(leader, modal.slot))
        if (modal.submitting && accepted) {
            if (!packet.noticeError) {
                closePrompt(playSound = false)
                val leaderKey = leaderKey(leader.name)
                expandedLeaders.add(leaderKey)
                expandedSlots.add(slotKey(leaderKey, modal.slot))
                reveal = Reveal(leaderKey, modal.slot, next.current, now()).also { lastSlotReveal = it }
                return
            }
            next = next.copy(submitting = false)
            linkBox?.method_1888(true)
        }
        prompt = next
    }

    /**
     * Collects a key for every member that is currently visible and lets portraits drop all other
     * animation states. Because a key includes species and aspects, a changed member starts a
     * fresh animation.
     */
    private fun retainPortraits() {
        val live = ArrayList<String>()
        for (leader in state.leaders) {
            val key = leaderKey(leader.name)
            if (key !in expandedLeaders) continue
            for (slot in 0 until 3) {
                if (slotKey(key, slot) !in expandedSlots) continue
                val team = (teams[slotLink(leader, slot)] as? TeamView.Loaded)?.team ?: continue
                team.members.forEachIndexed { index, member -> live.add(portraitKey(key, slot, index, member)) }
            }
        }
        portraits.retain(live)
    }

    /**
     * Per-frame state is reset before drawing, because the body, the prompt and the toast each
     * register their own click targets and tooltips while they draw.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        clickTargets.clear()
        pendingTooltip = null
        listRect = null
        promptFieldRect = null
        portraits.beginFrame()

        val modal = prompt != null
        linkBox?.field_22764 = modal
        linkBox?.field_22763 = modal

        graphics.method_25296(0, 0, field_22789, field_22790, 0xA0060B12.toInt(), 0xE0060B12.toInt())
        val panel = panelRect()
        drawPanel(graphics, panel)
        val toastBox = toastBox(panel)
        // While the prompt is open, or the pointer is over the toast, the header and list receive
        // OFFSCREEN coordinates, so nothing beneath the overlay shows hover or tooltips. The
        // overlays themselves get the real pointer.
        val overlayContains = modal || toastBox?.rect?.contains(mouseX, mouseY) == true
        val mx = if (overlayContains) OFFSCREEN else mouseX
        val mz = if (overlayContains) OFFSCREEN else mouseY
        drawHeader(graphics, panel, mx, mz)
        drawBody(graphics, Rect(panel.x0 + 8, panel.y0 + HEADER_H + 4, panel.x1 - 8, panel.y1 - 8), mx, mz)

        // The prompt is drawn after the list, and drawPrompt clears the list's click targets. The
        // toast comes last, so its target is the topmost one.
        prompt?.let { current ->
            drawModalLayer(graphics, MODAL_Z) {
                drawPrompt(graphics, panel, current, mouseX, mouseY)
                linkBox?.method_25394(graphics, mouseX, mouseY, partialTick)
            }
        }
        toastBox?.let { box ->
            drawModalLayer(graphics, TOAST_Z) { drawToast(graphics, box, mouseX, mouseY) }
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick)
        pendingTooltip?.let { graphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    private fun drawPanel(g: class_332, panel: Rect) {
        g.method_25294(panel.x0 - 2, panel.y0 - 2, panel.x1 + 2, panel.y1 + 2, argb(238, 0x0E1116))
        g.method_25294(panel.x0, panel.y0, panel.x1, panel.y0 + HEADER_H, 0x14FFFFFF)
        g.method_25294(panel.x0, panel.y0 + HEADER_H, panel.x1, panel.y1, 0x33000000)
        // The frame texture is stretched so that its inner hole covers the panel.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Scales the frame texture so its hole matches the panel. For a 480-wide panel, scaleX =
        // 480 / 309 ≈ 1.553, so the texture starts about 18 × 1.553 ≈ 28 px left of the panel and
        // is 345 × 1.553 ≈ 536 px wide.
        val scaleX = panel.width / BG_HOLE_W
        val scaleY = panel.height / BG_HOLE_H
        g.method_25293(FRAME,
            (panel.x0 - BG_HOLE_X * scaleX).roundToInt(),
            (panel.y0 - BG_HOLE_Y * scaleY).roundToInt(),
            (BG_TEX_W * scaleX).roundToInt(),
            (BG_TEX_H * scaleY).roundToInt(),
            0f, 0f, BG_TEX_W.toInt(), BG_TEX_H.toInt(), BG_TEX_W.toInt(), BG_TEX_H.toInt(),
        )
    }

    /**
     * Lays out from the right: back icon, Refresh, an optional "Working…" label, then the title,
     * the season and "View only" in whatever width is left. The season is dropped completely if it
     * does not fit, and the view-only note goes with it.
     */
    private fun drawHeader(g: class_332, panel: Rect, mouseX: Int, mouseY: Int) {
        val backRect = Rect(
            panel.x1 - BACK_ICON_RIGHT_INSET - BACK_ICON_WIDTH,
            panel.y0 + BACK_ICON_TOP_INSET,
            panel.x1 - BACK_ICON_RIGHT_INSET,
            panel.y0 + BACK_ICON_TOP_INSET + BACK_ICON_HEIGHT)
        val backHovered = backRect.contains(mouseX, mouseY)
        // The icon texture is BACK_ICON_TEXTURE_HEIGHT (14) tall with two 7-px states stacked;
        // hover moves the source v down by 7.
        blitk(g.method_51448(), BACK_ICON, backRect.x0, backRect.y0, BACK_ICON_HEIGHT, BACK_ICON_WIDTH, 0,
            if (backHovered) BACK_ICON_HEIGHT else 0,
            BACK_ICON_WIDTH, BACK_ICON_TEXTURE_HEIGHT)
        // The click area reaches a few pixels past the icon, which is easier to hit than the 12×7
        // image.
        clickTargets.add(ClickTarget(Rect(backRect.x0 - 2, backRect.y0 - 3, backRect.x1 + 2, backRect.y1 + 3), true) {
            playClick()
            method_25419()
        })
        if (backHovered) pendingTooltip = plainTooltip("Close")

        val refreshRect = Rect(
            backRect.x0 - 8 - buttonWidth("Refresh", REFRESH_W),
            panel.y0 + 7,
            backRect.x0 - 8,
            panel.y0 + 21,
        )
        // Action 0 reloads the leader list.
        drawButton(g, refreshRect, "Refresh", 0x58E8E0, enabled = !actionsBlocked(), mouseX, mouseY) { sendAction(0) }
        if (refreshRect.contains(mouseX, mouseY)) pendingTooltip = plainTooltip("Reload the Elite 4 leaders and their team links.")

        var rightLimit = refreshRect.x0 - 6
        if (actionsBlocked()) {
            val text = smallCaps("Working…")
            rightLimit -= field_22793.method_1727(text)
            g.method_51433(field_22793, text, rightLimit, panel.y0 + 11, argb(255, 0xFFC94A), false)
            rightLimit -= 6
        }

        val titleX = panel.x0 + 10
        // The width budget is divided by TITLE_SCALE because the title is drawn scaled up by that
        // factor.
        val titleText = ellipsize(smallCaps("Gym Teams"), ((rightLimit - titleX) / TITLE_SCALE).toInt())
        drawScaled(g, titleText, titleX, panel.y0 + 9, 0xFFFFFFFF.toInt(), TITLE_SCALE)
        var cursor = titleX + (field_22793.method_1727(titleText) * TITLE_SCALE).roundToInt() + 7
        val season = "Season ${state.season}"
        if (cursor + field_22793.method_1727(season) > rightLimit) return
        g.method_51433(field_22793, season, cursor, panel.y0 + 11, 0xFF9AA3B2.toInt(), false)
        cursor += field_22793.method_1727(season) + 10
        if (!state.canEdit) {
            val viewOnly = "View only"
            if (cursor + field_22793.method_1727(viewOnly) <= rightLimit) {
                g.method_51433(field_22793, viewOnly, cursor, panel.y0 + 11, 0xFF9AA3B2.toInt(), false)
                if (Rect(cursor - 1, panel.y0 + 9, cursor + field_22793.method_1727(viewOnly) + 1, panel.y0 + 20)
                        .contains(mouseX, mouseY)
                ) pendingTooltip = plainTooltip("Adding or changing teams needs the gyms.uploadteam permission.")
            }
        }
    }

    /**
     * Frames under 24 px tall draw nothing and reset maxScroll, so the scroll wheel and the
     * scrollbar do nothing.
     */
    private fun drawBody(g: class_332, frame: Rect, mouseX: Int, mouseY: Int) {
        if (frame.height < 24) { maxScroll = 0; return }
        fillRounded(g, frame, argb(168, 0x111923))
        val view = Rect(frame.x0 + 4, frame.y0 + 4, frame.x1 - 4, frame.y1 - 4)
        listRect = view
        val scrollbar = 3
        val contentX1 = view.x1 - scrollbar - 3
        val items = buildItems(view.x0, contentX1)
        val total = items.sumOf { it.height }
        // With 500 px of rows in a 250-px view, maxScroll is 250. A queued reveal adjusts scroll
        // before it is clamped to that range.
        maxScroll = (total - view.height).coerceAtLeast(0)
        reveal?.let { pending ->
            reveal = null
            applyReveal(items, pending, view.height)
        }
        scroll = scroll.coerceIn(0, maxScroll)

        val pointerInView = view.contains(mouseX, mouseY)
        g.method_44379(view.x0, view.y0, view.x1, view.y1)
        var y = view.y0 - scroll
        for (item in items) {
            val row = Rect(view.x0, y, contentX1, y + item.height)
            if (row.y1 > view.y0 && row.y0 < view.y1) {
                // Rows only partly inside the view are drawn but register no click targets, so a
                // click on a clipped edge cannot trigger them.
                val headerActive = view.encloses(row)
                when (item) {
                    is CategoryItem -> drawCategory(g, item, row)
                    is NoteItem -> g.method_51433(
                        field_22793,
                        ellipsize(item.text, row.width - item.indent - 12),
                        row.x0 + item.indent + 6,
                        row.y0 + 3,
                        0xFF9AA3B2.toInt(),
                        false,
                    )

                    is LeaderItem -> drawLeader(g, item, row, headerActive, pointerInView, mouseX, mouseY)
                    is SlotItem -> drawSlot(g, item, row, headerActive, pointerInView, mouseX, mouseY)
                    is TeamItem -> drawTeam(g, item, row, view, pointerInView, mouseX, mouseY)
                    is SpacerItem -> {}
                }
            }
            y += item.height
        }
        g.method_44380()
        drawScrollbar(g, view.x1 - scrollbar, view.y0, view.y1, scroll, maxScroll)
    }

    /**
     * Order: one category row, then for each leader its row and, when open, three slot rows, each
     * open slot followed by its team row, and a spacer. Each height already includes the gap after
     * the row, which drawBody and applyReveal both rely on.
     */
    private fun buildItems(x0: Int, x1: Int): List<Item> {
        val current = state
        val items = ArrayList<Item>()
        items.add(CategoryItem(current.leaders.size, CATEGORY_H + ROW_GAP))
        if (current.leaders.isEmpty()) {
            items.add(NoteItem("No Elite 4 leaders this season.", LEADER_INDENT, NOTE_H))
            return items
        }
        val perLine = cellsPerLine(x0, x1)
        current.leaders.forEachIndexed { index, leader ->
            val key = leaderKey(leader.name)
            val open = key in expandedLeaders
            items.add(LeaderItem(leader, key, index, open, LEADER_ROW_H + ROW_GAP))
            if (!open) return@forEachIndexed
            for (slot in 0 until 3) {
                val link = slotLink(leader, slot)
                // A slot with no link never counts as open, even if a stale expansion key remains.
                val slotOpen = link.isNotBlank() && slotKey(key, slot) in expandedSlots
                items.add(SlotItem(leader, key, slot, link, slotOpen, SLOT_ROW_H + SLOT_GAP))
                if (slotOpen) {
                    val view = teams[link]
                    items.add(TeamItem(leader, key, slot, link, view, perLine, teamHeight(view, perLine)))
                }
            }
            items.add(SpacerItem(GROUP_GAP))
        }
        return items
    }

    /**
     * Cells that fit beside the indents and padding, clamped to 1..6. With x0 = 0 and x1 = 440,
     * available is 440 - 34 - 10 = 396, and (396 + 4) / 38 = 10, clamped to 6. With 100 px
     * available, (100 + 4) / 38 = 2.
     */
    private fun cellsPerLine(x0: Int, x1: Int): Int {
        val available = x1 - (x0 + SLOT_INDENT + TEAM_INDENT) - TEAM_PAD_X * 2
        return ((available + CELL_GAP) / (CELL + CELL_GAP)).coerceIn(1, CELLS_PER_LINE)
    }

    /**
     * Ceiling division: 5 members at 3 per line gives 2 lines.
     */
    private fun gridLines(members: Int, perLine: Int) = (members + perLine - 1) / perLine

    /**
     * Six members at 3 per line give 2 lines: 10 padding + 68 for cells + 4 for the gap = 82, plus
     * 12 if extra sets are noted, plus TEAM_GAP 3. Any view that is not a loaded team with members
     * gets the 18-px message height plus the gap.
     */
    private fun teamHeight(view: TeamView?, perLine: Int): Int {
        val team = (view as? TeamView.Loaded)?.team
        val body = if (team == null || team.members.isEmpty()) {
            TEAM_MSG_H
        } else {
            val lines = gridLines(team.members.size, perLine)
            TEAM_PAD * 2 + lines * CELL + (lines - 1) * CELL_GAP + if (team.extraSets > 0) EXTRA_LINE_H else 0
        }
        return body + TEAM_GAP
    }

    // Scrolls so that the revealed leader or slot, together with its rows, is in view.
    private fun applyReveal(items: List<Item>, target: Reveal, viewH: Int) {
        // Finds the leader row when no slot is given, otherwise that slot's row.
        val start = items.indexOfFirst { item ->
            when (item) {
                is LeaderItem -> target.slot == null && item.key == target.leaderKey
                is SlotItem -> target.slot != null && item.leaderKey == target.leaderKey && item.slot == target.slot
                else -> false
            }
        }
        if (start < 0) return
        var end = start
        // A leader reveal also covers the leader's slot and team rows; a slot reveal covers only
        // its own team row.
        for (index in start + 1 until items.size) {
            val included = when (val item = items[index]) {
                is SlotItem -> target.slot == null && item.leaderKey == target.leaderKey
                is TeamItem -> item.leaderKey == target.leaderKey && (target.slot == null || item.slot == target.slot)
                else -> false
            }
            if (!included) break
            end = index
        }
        val top = items.take(start).sumOf { it.height }
        val bottom = top + items.subList(start, end + 1).sumOf { it.height }
        // If the block's bottom is below the view, scroll down just enough, but never past its
        // top. With top 300, bottom 420 and a 200-px view, scroll becomes min(300, 220) = 220. A
        // 300-px block at top 300 stops at 300, showing its start.
        if (bottom - scroll > viewH) scroll = minOf(top, bottom - viewH)
        if (top < scroll) scroll = top
    }

    private fun drawCategory(g: class_332, item: CategoryItem, row: Rect) {
        val box = Rect(row.x0, row.y0, row.x1, row.y0 + CATEGORY_H)
        fillRounded(g, box, argb(128, 0x1A2532))
        g.method_25294(box.x0 + 1, box.y0 + 2, box.x0 + 4, box.y1 - 2, argb(224, GYM_ACCENT))
        val tx = box.x0 + 10
        val maxText = box.width - 16
        g.method_51433(field_22793, ellipsize(smallCaps("Elite 4"), maxText), tx, box.y0 + 6, argb(255, GYM_TITLE), false)
        val text = "${item.count} leader${if (item.count == 1) "" else "s"}"
        g.method_51433(field_22793, ellipsize(text, maxText), tx, box.y0 + 18, 0xFF9AA3B2.toInt(), false)
    }

    private fun drawLeader(g: class_332, item: LeaderItem, row: Rect, headerActive: Boolean, pointerInView: Boolean, mouseX: Int, mouseY: Int) {
        val leader = item.leader
        val card = Rect(row.x0 + LEADER_INDENT, row.y0, row.x1, row.y0 + LEADER_ROW_H)
        val hovered = headerActive && pointerInView && card.contains(mouseX, mouseY)
        // Rows alternate between alpha 88 and 64, and hovering adds 36.
        val tint = argb((if (item.index % 2 == 0) 88 else 64) + if (hovered) 36 else 0, 0x1A2532)
        fillRounded(g, card, tint)
        if (item.expanded) g.method_25294(card.x0 + 1, card.y0 + 3, card.x0 + 3, card.y1 - 3, argb(192, GYM_ACCENT))
        if (headerActive) clickTargets.add(ClickTarget(card, true) { toggleLeader(item) })

        val y = card.y0 + 8
        g.method_51433(
            field_22793,
            if (item.expanded) "▾" else "▸",
            card.x0 + 6,
            y,
            if (hovered || item.expanded) 0xFFE8ECF2.toInt() else 0xFF9AA3B2.toInt(),
            false,
        )
        val head = Rect(card.x0 + HEAD_SIZE + 1, card.y0 + 4, card.x0 + HEAD_SIZE + 1 + HEAD_SIZE, card.y0 + 4 + HEAD_SIZE)
        // nameSkin returns a default skin until the named player's skin is known.
        class_7532.method_52722(g, nameSkin(leader.name), head.x0, head.y0, HEAD_SIZE)

        val teamCount = (0 until 3).count { slotLink(leader, it).isNotBlank() }
        val countText = "$teamCount/3 teams"
        val countLeft = card.x1 - 8 - field_22793.method_1727(countText)
        g.method_51433(field_22793, countText, countLeft, y, 0xFF9AA3B2.toInt(), false)

        val nameAreaEnd = countLeft - 10
        val name = ellipsize(leader.name, nameAreaEnd - head.x1 - 6)
        val nameX = head.x1 + 6
        g.method_51433(field_22793, name, nameX, y, 0xFFE8ECF2.toInt(), false)
        val tagText = tagsText(leader)
        var tagRect: Rect? = null
        // Tags are drawn only when at least MIN_TAGS_W (20) px remain after the name and spacing;
        // otherwise they appear only in the hover tooltip.
        if (tagText.isNotEmpty() && nameAreaEnd - (nameX + field_22793.method_1727(name) + field_22793.method_1727(TAG_SPACING)) >= MIN_TAGS_W) {
            val tagX = nameX + field_22793.method_1727(name) + field_22793.method_1727(TAG_SPACING)
            val shown = ellipsize(tagText, nameAreaEnd - tagX)
            g.method_51433(field_22793, shown, tagX, y, 0xFF9AA3B2.toInt(), false)
            tagRect = Rect(tagX - 1, card.y0 + 6, tagX + field_22793.method_1727(shown) + 1, card.y0 + 18)
        }
        if (pointerInView) {
            val nameRect = Rect(nameX - 1, card.y0 + 6, nameX + field_22793.method_1727(name) + 1, card.y0 + 18)
            val headRect = Rect(head.x0 - 1, head.y0 - 1, head.x1 + 1, head.y1 + 1)
            if (nameRect.contains(mouseX, mouseY) || headRect.contains(mouseX, mouseY) || tagRect?.contains(mouseX, mouseY) == true) {
                pendingTooltip = buildList<class_2561> {
                    add(class_2561.method_43470(leader.name).method_54663(0xFFFFFF))
                    if (tagText.isNotEmpty()) add(class_2561.method_43470(tagText).method_54663(MUTED_RGB))
                }
            }
        }
    }

    /**
     * The edit button exists only with edit rights. The link text drops its http(s) prefix, and
     * clicking it copies the full link. Clicks are registered only when the row is fully visible.
     */
    private fun drawSlot(g: class_332, item: SlotItem, row: Rect, headerActive: Boolean, pointerInView: Boolean, mouseX: Int, mouseY: Int) {
        val line = Rect(row.x0 + SLOT_INDENT, row.y0, row.x1, row.y0 + SLOT_ROW_H)
        val hasLink = item.link.isNotBlank()
        val hovered = hasLink && headerActive && pointerInView && line.contains(mouseX, mouseY)
        fillRounded(g, line, argb(if (hovered) 80 else 48, 0x1A2532))
        if (hasLink && headerActive) clickTargets.add(ClickTarget(line, true) { toggleSlot(item) })

        val y = line.y0 + 5
        if (hasLink) {
            g.method_51433(field_22793, if (item.expanded) "▾" else "▸", line.x0 + 5, y, if (hovered || item.expanded) 0xFFE8ECF2.toInt() else 0xFF9AA3B2.toInt(), false)
        }
        val label = SLOT_NAMES[item.slot]
        val labelX = line.x0 + 15
        g.method_51433(field_22793, label, labelX, y, 0xFFE8ECF2.toInt(), false)
        // The label column is as wide as the widest slot name, so links line up across all three
        // slots.
        val labelWidth = SLOT_NAMES.maxOf { field_22793.method_1727(it) }
        val linkX = labelX + labelWidth + 10

        var linkRight = line.x1 - 6
        if (state.canEdit) {
            val buttonText = if (hasLink) "Change" else "+ Add team"
            val button = Rect(
                line.x1 - 3 - buttonWidth(buttonText, if (hasLink) CHANGE_W else ADD_W),
                line.y0 + 2,
                line.x1 - 3,
                line.y0 + 16,
            )
            drawButton(g, button, buttonText, if (hasLink) 0x58E8E0 else 0x55D96A, enabled = !actionsBlocked(), mouseX, mouseY, interactive = headerActive) { openPrompt(item) }
            linkRight = button.x0 - 8
        }

        if (!hasLink) {
            g.method_51433(field_22793, ellipsize("No team", linkRight - linkX), linkX, y, 0xFF9AA3B2.toInt(), false)
            return
        }

        val text = ellipsize(LINK_SCHEME.replaceFirst(item.link, ""), linkRight - linkX)
        // With no room left for the link, nothing is drawn and no copy target is registered.
        if (text.isEmpty()) return
        val textWidth = field_22793.method_1727(text)
        val click = Rect(linkX - 1, line.y0 + 3, linkX + textWidth + 1, line.y0 + 15)
        val linkHovered = pointerInView && click.contains(mouseX, mouseY)
        val color = if (linkHovered && headerActive) LINK_HOVER else 0x58E8E0
        g.method_51433(field_22793, text, linkX, y, argb(255, color), false)
        if (linkHovered) {
            if (headerActive) g.method_25294(linkX, y + 9, linkX + textWidth, y + 10, argb(192, color))
            pendingTooltip = buildList<class_2561> {
                add(class_2561.method_43470(item.link).method_54663(0xFFFFFF))
                if (headerActive) add(class_2561.method_43470("Click to copy").method_54663(MUTED_RGB))
            }
        }
        if (headerActive) clickTargets.add(ClickTarget(click, true) { copyLink(item.link) })
    }

    private fun drawTeam(g: class_332, item: TeamItem, row: Rect, view: Rect, pointerInView: Boolean, mouseX: Int, mouseY: Int) {
        val well = Rect(row.x0 + SLOT_INDENT + TEAM_INDENT, row.y0, row.x1, row.y1 - TEAM_GAP)
        fillRounded(g, well, argb(72, 0x000000))
        val innerX = well.x0 + TEAM_PAD
        val innerY = well.y0 + TEAM_PAD

        // A null view, meaning not requested yet, shows the same loading text as a request in
        // flight.
        when (val current = item.view) {
            null, is TeamView.Loading -> g.method_51433(
                field_22793,
                ellipsize("Loading team…", well.x1 - 4 - innerX),
                innerX,
                innerY,
                0xFF9AA3B2.toInt(),
                false,
            )

            is TeamView.Failed -> {
                val retry = Rect(well.x1 - 4 - buttonWidth("Retry", RETRY_W), well.y0 + 3, well.x1 - 4, well.y0 + 15)
                // Retry responds only when its button lies fully inside the list view.
                drawButton(g, retry, "Retry", 0x58E8E0, enabled = !closed, mouseX, mouseY, interactive = view.encloses(retry)) { retryTeam(item) }
                drawNoteText(g, current.error, innerX, innerY, retry.x0 - 8 - innerX, 0xE5533C, pointerInView, mouseX, mouseY)
            }

            is TeamView.Loaded -> if (current.team.members.isEmpty()) {
                g.method_51433(field_22793, ellipsize("The paste has no Pokémon.", well.x1 - 4 - innerX), innerX, innerY, 0xFF9AA3B2.toInt(), false)
            } else {
                drawCells(g, item, current.team, well, view, pointerInView, mouseX, mouseY)
            }
        }
    }

    private fun drawCells(g: class_332, item: TeamItem, team: GymTeamsTeamPacket, well: Rect, view: Rect, pointerInView: Boolean, mouseX: Int, mouseY: Int) {
        val originX = well.x0 + TEAM_PAD
        val originY = well.y0 + TEAM_PAD
        team.members.forEachIndexed { index, member ->
            val x = originX + (index % item.perLine) * (CELL + CELL_GAP)
            val y = originY + (index / item.perLine) * (CELL + CELL_GAP)
            val rect = Rect(x, y, x + CELL, y + CELL)
            // Cells entirely outside the list view are skipped, which also skips advancing their
            // portrait animation that frame.
            if (rect.y1 <= view.y0 || rect.y0 >= view.y1) return@forEachIndexed
            val hovered = pointerInView && rect.contains(mouseX, mouseY)
            drawCell(g, rect, if (member.shiny) 0xFFC94A else 0x58E8E0, hovered || member.shiny)

            val species = resolveSpecies(member.speciesId)
            if (species != null) {
                drawPortrait(g, species, member.aspects, rect.x0 + 1, rect.y0 + 1, CELL - 2, portraitKey(item.leaderKey, item.slot, index, member))
            } else {
                val text = "?"
                // A blank species id shows a red "?"; an id that resolves to no species shows a
                // grey one.
                val color = if (member.speciesId.isBlank()) argb(255, 0xE5533C) else 0xFF9AA3B2.toInt()
                // Centers the 1.5× glyph by halving its scaled width, and vertically centers it as
                // if it were 12 px tall.
                drawScaled(g, text, (rect.x0 + rect.x1) / 2 - (field_22793.method_1727(text) * 1.5f / 2f).roundToInt(), rect.y0 + (CELL - 12) / 2, color, 1.5f)
            }

            if (member.shiny) {
                // The badge is pushed forward in z so that it draws over the portrait model.
                val pose = g.method_51448()
                pose.method_22903()
                pose.method_46416(0f, 0f, CELL_OVERLAY_Z)
                g.method_25293(SHINY_BADGE, rect.x1 - 2 - SHINY_BADGE_PX, rect.y0 + 2, SHINY_BADGE_PX, SHINY_BADGE_PX, 0f, 0f, 16, 16, 16, 16)
                pose.method_22909()
            }
            member.item.takeIf { it.isNotBlank() }?.let { itemId ->
                iconStack(itemId)?.let { stack ->
                    runCatching {
                        renderScaledGuiItemIcon(
                            stack,
                            (rect.x1 - ICON_PX - 1).toDouble(),
                            (rect.y1 - ICON_PX - 1).toDouble(),
                            ICON_SCALE,
                            matrix = g.method_51448(),
                        )
                    }
                }
            }
            if (hovered) pendingTooltip = memberTooltip(member)
        }
        if (team.extraSets > 0) {
            val lines = gridLines(team.members.size, item.perLine)
            val y = originY + lines * CELL + (lines - 1) * CELL_GAP + 3
            val note = "+${team.extraSets} more set${if (team.extraSets == 1) "" else "s"} not shown"
            g.method_51433(field_22793, ellipsize(note, well.x1 - 4 - originX), originX, y, 0xFF9AA3B2.toInt(), false)
        }
    }

    /**
     * Each key has its own animation state, and the time advanced since its last frame is passed
     * as partial ticks. The pose push and the clip are undone in the finally block even if drawing
     * fails. The model render itself is wrapped in runCatching.
     */
    private fun drawPortrait(g: class_332, species: Species, aspects: List<String>, x: Int, y: Int, size: Int, key: String) {
        val (portraitState, deltaTicks) = portraits.advance(key)
        g.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val m = g.method_51448()
        m.method_22903()
        try {
            m.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
            // Scales linearly with cell size; for the 32-px inner cell, 2.5 × 32 / 28 ≈ 2.86.
            val scale = 2.5f * size / 28f
            m.method_22905(scale, scale, 1f)
            runCatching {
                drawProfilePokemon(
                    renderablePokemon = RenderablePokemon(species, aspects.toSet()),
                    matrixStack = m,
                    rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
                    state = portraitState,
                    partialTicks = deltaTicks,
                    scale = 4.5f,
                )
            }
        } finally {
            m.method_22909()
            g.method_44380()
        }
    }

    /**
     * The species name comes first, then the set text line by line with CR and tabs normalised.
     * The first line and "- " move lines are white. Lines with ": " at index 1 to 24 get a muted
     * key and a white value, so "Ability: Levitate" splits at index 7. Each line is capped at 320
     * px.
     */
    private fun memberTooltip(member: GymTeamsMember): List<class_2561> = buildList {
        if (member.speciesId.isNotBlank()) {
            add(class_2561.method_43470(speciesDisplayName(member.speciesId)).method_54663(0xFFFFFF))
        }
        if (member.shiny) add(class_2561.method_43470("✦ Shiny").method_54663(0xFFC94A))
        member.set.replace("\r", "").split('\n')
            .map { it.replace('\t', ' ').trim() }
            .filter { it.isNotEmpty() }
            .forEachIndexed { index, raw ->
                val line = ellipsize(raw, 320)
                val colon = line.indexOf(": ")
                val rendered = when {
                    index == 0 || line.startsWith("- ") ->
                        class_2561.method_43470(line).method_54663(0xFFFFFF)

                    colon in 1..24 ->
                        class_2561.method_43470(line.substring(0, colon + 2)).method_54663(MUTED_RGB)
                            .method_10852(class_2561.method_43470(line.substring(colon + 2)).method_54663(0xFFFFFF))

                    else -> class_2561.method_43470(line).method_54663(MUTED_RGB)
                }
                add(rendered)
            }
        if (member.speciesId.isBlank()) add(class_2561.method_43470("Could not read this set.").method_54663(0xE5533C))
    }

    /**
     * Width is min(300, panel width - 28), and height grows by PROMPT_CURRENT_H when a current
     * link is shown. The box is centred on the whole screen, not on the panel.
     */
    private fun promptRect(panel: Rect, modal: TeamPrompt): Rect {
        val w = minOf(PROMPT_W, panel.width - 28)
        val h = PROMPT_H + if (modal.current.isNotBlank()) PROMPT_CURRENT_H else 0
        val top = (field_22790 - h) / 2
        return Rect((field_22789 - w) / 2, top, (field_22789 + w) / 2, top + h)
    }

    private fun drawPrompt(g: class_332, panel: Rect, modal: TeamPrompt, mouseX: Int, mouseY: Int) {
        // Discarding the list's targets and tooltip leaves only the prompt buttons and, after it,
        // the toast clickable.
        clickTargets.clear()
        pendingTooltip = null
        g.method_25294(panel.x0, panel.y0 + HEADER_H, panel.x1, panel.y1, 0xB0000000.toInt())
        val rect = promptRect(panel, modal)
        val editing = modal.current.isNotBlank()
        val accent = if (editing) 0x58E8E0 else 0x55D96A
        fillRounded(g, rect, argb(244, 0x111923))
        g.method_25294(rect.x0 + 2, rect.y0, rect.x1 - 2, rect.y0 + 2, argb(224, accent))

        val heading = smallCaps("${if (editing) "Change" else "Add"} ${SLOT_NAMES[modal.slot].lowercase(Locale.ROOT)} team")
        g.method_25300(field_22793, ellipsize(heading, rect.width - 24), field_22789 / 2, rect.y0 + 10, argb(255, accent))
        g.method_25300(field_22793, ellipsize(modal.leader, rect.width - 32), field_22789 / 2, rect.y0 + 23, 0xFF9AA3B2.toInt())

        val innerX = rect.x0 + 22
        val innerW = rect.width - 44
        var y = rect.y0 + 38
        if (editing) {
            drawNoteText(g, "Current: ${modal.current}", innerX, y, innerW, MUTED_RGB, true, mouseX, mouseY)
            y += PROMPT_CURRENT_H
        }

        g.method_51433(field_22793, "Pokepaste link", innerX + 4, y, 0xFF9AA3B2.toInt(), false)
        val fieldRect = Rect(innerX, y + 10, rect.x1 - 22, y + 32)
        promptFieldRect = fieldRect
        fillRounded(g, fieldRect, argb(192, 0x060A0F))
        g.method_25294(fieldRect.x0 + 2, fieldRect.y1 - 2, fieldRect.x1 - 2, fieldRect.y1 - 1, argb(170, accent))
        // The link field is repositioned to fit fieldRect on every frame, so it follows window
        // resizes.
        linkBox?.method_46421(fieldRect.x0 + 6)
        linkBox?.method_46419(fieldRect.y0 + 7)
        linkBox?.method_25358(fieldRect.width - 12)

        val draft = linkDraft.trim()
        // Hints in priority order: submitting, a draft that does not contain the paste host, then
        // the default.
        val (hint, hintColor) = when {
            modal.submitting -> "Checking the paste…" to argb(255, 0xFFC94A)
            draft.isNotEmpty() && !draft.contains(PASTE_HOST, ignoreCase = true) -> "Must be a pokepast.es link" to argb(255, 0xE5533C)
            else -> "Checked before saving: 1-6 Pokémon." to 0xFF9AA3B2.toInt()
        }
        g.method_51433(field_22793, ellipsize(hint, innerW), innerX, fieldRect.y1 + 6, hintColor, false)

        val cancel = Rect(rect.x0 + 22, rect.y1 - 31, rect.x0 + 108, rect.y1 - 10)
        drawButton(g, cancel, "Cancel", 0x58E8E0, true, mouseX, mouseY) { closePrompt() }
        val save = Rect(rect.x1 - 108, rect.y1 - 31, rect.x1 - 22, rect.y1 - 10)
        drawButton(g, save, "Save", 0x55D96A, canSubmit(modal), mouseX, mouseY) { submitPrompt() }
    }

    /**
     * Requires no submission and no other action in flight, plus a non-empty draft containing the
     * paste host in any letter case. This is a substring test only.
     */
    private fun canSubmit(modal: TeamPrompt): Boolean {
        val draft = linkDraft.trim()
        return !modal.submitting && !actionsBlocked() && draft.isNotEmpty() && draft.contains(PASTE_HOST, ignoreCase = true)
    }

    // Draws an overlay layer in front of the list by moving the pose forward in z.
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
     * Each open starts with an empty draft. For an existing link, current carries it so the prompt
     * shows it and reads "Change".
     */
    private fun openPrompt(item: SlotItem) {
        if (closed || actionsBlocked() || !state.canEdit) return
        prompt = TeamPrompt(item.leader.name, item.slot, item.link)
        linkDraft = ""
        linkBox?.let { box ->
            box.method_1888(true)
            box.method_1852("")
            box.field_22764 = true
            box.field_22763 = true
            box.method_25365(true)
            method_25395(box)
        }
        playClick()
    }

    /**
     * Editing is re-enabled on close, so the next prompt never inherits the submitting lock.
     */
    private fun closePrompt(playSound: Boolean = true) {
        prompt = null
        linkBox?.apply {
            method_25365(false)
            field_22764 = false
            field_22763 = false
            method_1888(true)
        }
        method_25395(null)
        if (playSound) playClick()
    }

    private fun submitPrompt() {
        val modal = prompt ?: return
        if (!canSubmit(modal)) return
        // resolvePrompt keeps modal.leader in the server's spelling, so an exact match is enough
        // here.
        val leader = state.leaders.firstOrNull { it.name == modal.leader }
        if (leader == null) {
            closePrompt(playSound = false)
            localToast("${modal.leader} is no longer listed. Review the new state first.", error = true)
            return
        }
        // If the action cannot be sent, the prompt stays editable. Otherwise it waits, locked,
        // until the reply in applyState or the tick timeout.
        if (!sendAction(3, leader.name, modal.slot, linkDraft.trim())) return
        prompt = modal.copy(submitting = true)
        linkBox?.method_1888(false)
    }

    /**
     * Collapsing keeps the slot expansions, so reopening restores them. Expanding fetches any open
     * slot's missing team and queues a leader reveal.
     */
    private fun toggleLeader(item: LeaderItem) {
        if (expandedLeaders.remove(item.key)) {
            retainPortraits()
        } else {
            expandedLeaders.add(item.key)
            reveal = Reveal(item.key, null, null, now())
            requestMissingTeams()
        }
        playClick()
    }

    private fun toggleSlot(item: SlotItem) {
        val key = slotKey(item.leaderKey, item.slot)
        if (expandedSlots.remove(key)) {
            retainPortraits()
        } else {
            expandedSlots.add(key)
            reveal = Reveal(item.leaderKey, item.slot, item.link, now()).also { lastSlotReveal = it }
            // Failed views are fetched again on expand; Loaded and Loading views are reused.
            if (teams[item.link] !is TeamView.Loaded && teams[item.link] !is TeamView.Loading) {
                requestTeam(item.leader.name, item.slot, item.link)
            }
        }
        playClick()
    }

    /**
     * No scroll happens now; lastSlotReveal only lets the arriving team scroll itself into view.
     */
    private fun retryTeam(item: TeamItem) {
        requestTeam(item.leader.name, item.slot, item.link)
        lastSlotReveal = Reveal(item.leaderKey, item.slot, item.link, now())
        playClick()
    }

    private fun copyLink(link: String) {
        field_22787?.field_1774?.method_1455(link)
        localToast("Link copied.", error = false)
        playClick()
    }

    /**
     * A toast lasts TOAST_MS and fades during the last 600 ms. At 4700 ms elapsed, alpha = 300 /
     * 600 × 232 = 116. Text wraps to at most five lines, and the fifth gets an ellipsis when more
     * would follow. An expired toast is cleared here.
     */
    private fun toastBox(panel: Rect): ToastBox? {
        if (toast.isBlank()) return null
        val elapsed = now() - toastAt
        if (elapsed >= TOAST_MS) { toast = ""; return null }
        val alpha = if (elapsed > TOAST_MS - TOAST_FADE_MS) {
            ((TOAST_MS - elapsed).toDouble() / TOAST_FADE_MS * 232).roundToInt().coerceIn(0, 232)
        } else 232
        val maxWidth = minOf(TOAST_MAX_W, panel.width - 40)
        val rawLines = wrapText(toast, maxWidth - 24)
        val visible = rawLines.take(TOAST_MAX_LINES).toMutableList()
        if (rawLines.size > TOAST_MAX_LINES) {
            visible[visible.lastIndex] = ellipsize("${visible.last()} …", maxWidth - 24)
        }
        val width = ((visible.maxOfOrNull { field_22793.method_1727(it) } ?: 0) + 24).coerceAtMost(maxWidth)
        val height = visible.size * 10 + 12
        val x = (field_22789 - width) / 2
        val y = toastTop(panel, height)
        return ToastBox(Rect(x, y, x + width, y + height), visible, rawLines.size, alpha)
    }

    /**
     * Prefers a spot just below the open prompt, then just above it, then falls back to the top of
     * the list area.
     */
    private fun toastTop(panel: Rect, height: Int): Int {
        val minY = panel.y0 + HEADER_H + 6
        val modal = prompt ?: return minY
        val rect = promptRect(panel, modal)
        return when {
            rect.y1 + 6 + height <= panel.y1 - 4 -> rect.y1 + 6
            rect.y0 - 6 - height >= minY -> rect.y0 - 6 - height
            else -> minY
        }
    }

    private fun drawToast(g: class_332, box: ToastBox, mouseX: Int, mouseY: Int) {
        val rect = box.rect
        val accent = if (toastError) 0xE5533C else 0x55D96A
        fillRounded(g, rect, argb(box.alpha, 0x0B1118))
        g.method_25294(rect.x0 + 2, rect.y0, rect.x1 - 2, rect.y0 + 2, argb(box.alpha, accent))
        // Near the end of the fade only the background remains; the text is skipped once alpha
        // drops below 16.
        if (box.alpha >= 16) {
            box.lines.forEachIndexed { index, line ->
                g.method_25300(field_22793, line, (rect.x0 + rect.x1) / 2, rect.y0 + 7 + index * 10, argb(box.alpha, 0xFFFFFF))
            }
        }
        clickTargets.add(ClickTarget(rect, true) { toast = "" })
        if (rect.contains(mouseX, mouseY)) {
            // The full text appears as a tooltip only when lines were cut; otherwise this clears
            // any tooltip set earlier, which belonged to content the toast covers.
            pendingTooltip = if (box.wrappedLines > box.lines.size) {
                wrapText(toast, 290).map { class_2561.method_43470(it) }
            } else null
        }
    }

    private fun localToast(message: String, error: Boolean) {
        toast = message
        toastError = error
        toastAt = now()
    }

    /**
     * While the prompt is open, other mouse buttons are swallowed. A left click tries the
     * scrollbar first, then the topmost click target. A disabled target still consumes the click.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val promptOpen = prompt != null
        if (button != 0) return if (promptOpen) true else super.method_25402(mouseX, mouseY, button)
        if (!promptOpen && beginScrollbarDrag(mouseX, mouseY)) return true
        // The most recently registered target wins, so overlays take precedence.
        val target = clickTargets.lastOrNull { it.rect.contains(mouseX, mouseY) }
        target?.let {
            if (it.enabled) it.click()
            return true
        }
        if (promptOpen) {
            // Only clicks inside the link field reach the widgets while the prompt is open.
            if (promptFieldRect?.contains(mouseX, mouseY) == true) {
                linkBox?.let { method_25395(it) }
                super.method_25402(mouseX, mouseY, button)
            }
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (scrollbarDragging && button == 0) {
            updateScrollbar(mouseY)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && scrollbarDragging) {
            scrollbarDragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        val promptOpen = prompt != null
        if (promptOpen) return true
        val view = listRect
        if (scrollY != 0.0 && view != null && view.contains(mouseX, mouseY)) {
            // Wheel up (positive scrollY) moves 20 px toward the top, and the result is clamped to
            // 0..maxScroll.
            scroll = (scroll + if (scrollY > 0) -SCROLL_STEP else SCROLL_STEP).coerceIn(0, maxScroll)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    /**
     * With the prompt open, Escape closes only the prompt and Enter tries to save. Other keys go
     * on to the focused link field.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val promptOpen = prompt != null
        if (promptOpen) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> {
                    closePrompt()
                    return true
                }

                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    submitPrompt()
                    return true
                }
            }
            return super.method_25404(keyCode, scanCode, modifiers)
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun beginScrollbarDrag(mouseX: Double, mouseY: Double): Boolean {
        val view = listRect ?: return false
        val thumb = scrollbarThumb(view.y0, view.y1, scroll, maxScroll) ?: return false
        val x = view.x1 - 3
        // The hit lane is the 3-px bar plus 2 px of slack on each side, over the full view height.
        val inLane = mouseX >= x - 2 && mouseX < view.x1 + 2 && mouseY >= view.y0 && mouseY < view.y1
        if (!inLane) return false
        val pointer = mouseY.roundToInt()
        // Grabbing inside the thumb keeps the pointer's offset, so the thumb does not jump.
        // Clicking elsewhere in the lane centres the thumb on the pointer.
        scrollbarGrab = if (pointer in thumb.top until thumb.top + thumb.height) pointer - thumb.top else thumb.height / 2
        scrollbarDragging = true
        updateScrollbar(mouseY)
        return true
    }

    private fun updateScrollbar(mouseY: Double) {
        val view = listRect ?: run {
            scrollbarDragging = false
            return
        }
        if (maxScroll <= 0) {
            scrollbarDragging = false
            return
        }
        val thumb = scrollbarThumb(view.y0, view.y1, scroll, maxScroll) ?: return
        val travel = view.height - thumb.height
        if (travel <= 0) {
            scroll = 0
            return
        }
        val top = (mouseY.roundToInt() - scrollbarGrab).coerceIn(view.y0, view.y0 + travel)
        // Maps the thumb top linearly onto scroll: with a 200-px view, an 80-px thumb gives 120 px
        // of travel, so with maxScroll 300 a thumb 60 px down yields 150. The Long product avoids
        // overflow.
        scroll = ((top - view.y0).toLong() * maxScroll / travel).toInt().coerceIn(0, maxScroll)
    }

    private fun panelRect(): Rect {
        // Fits the frame texture inside the screen minus 8 px, then takes the size of its hole. A
        // 400-px-wide screen gives 392 × 309 / 345 = 351. The min and max bounds then apply, and
        // the minimum wins even on screens narrower than the panel.
        val fittedW = ((field_22789 - 8) * BG_HOLE_W / BG_TEX_W).toInt()
        val fittedH = ((field_22790 - 8) * BG_HOLE_H / BG_TEX_H).toInt()
        val w = minOf(PANEL_MAX_W, fittedW).coerceAtLeast(PANEL_MIN_W)
        val h = minOf(PANEL_MAX_H, fittedH).coerceAtLeast(PANEL_MIN_H)
        return Rect((field_22789 - w) / 2, (field_22790 - h) / 2, (field_22789 + w) / 2, (field_22790 + h) / 2)
    }

    private fun leaderKey(name: String) = name.lowercase(Locale.ROOT)

    private fun slotKey(leaderKey: String, slot: Int) = "$leaderKey|$slot"

    private fun slotLink(leader: GymTeamsLeader, slot: Int) = leader.slots.getOrElse(slot) { "" }

    private fun portraitKey(leaderKey: String, slot: Int, index: Int, member: GymTeamsMember) =
        "$leaderKey|$slot|$index|${member.speciesId}|${member.aspects.joinToString(",")}"

    private fun tagsText(leader: GymTeamsLeader) = leader.tags.filter { it.isNotBlank() }.joinToString(TAG_SPACING)

    private fun resolveSpecies(id: String): Species? = if (id.isBlank()) {
        null
    } else {
        runCatching { class_2960.method_60654(id) }.getOrNull()?.let(PokemonSpecies::getByIdentifier)
    }

    /**
     * Falls back to the id's path, capitalised, so "cobblemon:pikachu" reads "Pikachu".
     */
    private fun speciesDisplayName(id: String) = resolveSpecies(id)?.translatedName?.string
        ?: id.substringAfter(':').replaceFirstChar { it.uppercase() }

    /**
     * The id is "item", optionally followed by "#number" and "#text", at most three parts. The
     * number and the text set two components only on a non-empty stack. An unparsable id falls
     * back to class_1802.field_8162. A stack that reports empty is cached but returned as null, so
     * it is not rebuilt every frame.
     */
    private fun iconStack(id: String): class_1799? {
        val stack = iconCache.getOrPut(id) {
            val parts = id.split('#', limit = 3)
            val item = runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(parts[0])) }.getOrNull()
                ?: class_1802.field_8162
            class_1799(item).apply {
                if (!method_7960()) {
                    parts.getOrNull(1)?.trim()?.toIntOrNull()?.let { method_57379(class_9334.field_49637, class_9280(it)) }
                    parts.getOrNull(2)?.takeIf { it.isNotBlank() }?.let { method_57379(class_9334.field_49631, class_2561.method_43470(it)) }
                }
            }
        }
        return stack.takeUnless { it.method_7960() }
    }

    private fun drawCell(g: class_332, r: Rect, accent: Int, highlight: Boolean) {
        g.method_25294(r.x0, r.y0, r.x1, r.y1, argb(102, 0x000000))
        val edge = if (highlight) argb(230, accent) else argb(64, 0xFFFFFF)
        g.method_25294(r.x0, r.y0, r.x1, r.y0 + 1, edge)
        g.method_25294(r.x0, r.y1 - 1, r.x1, r.y1, edge)
        g.method_25294(r.x0, r.y0 + 1, r.x0 + 1, r.y1 - 1, edge)
        g.method_25294(r.x1 - 1, r.y0 + 1, r.x1, r.y1 - 1, edge)
    }

    /**
     * The untruncated text is offered as a tooltip only when it was shortened and the pointer is
     * over it.
     */
    private fun drawNoteText(g: class_332, text: String, x: Int, y: Int, maxWidth: Int, rgb: Int, pointerInView: Boolean, mouseX: Int, mouseY: Int) {
        val shown = ellipsize(text, maxWidth)
        g.method_51433(field_22793, shown, x, y, argb(255, rgb), false)
        if (shown != text && pointerInView && Rect(x, y - 1, x + field_22793.method_1727(shown), y + 10).contains(mouseX, mouseY)) {
            pendingTooltip = plainTooltip(text)
        }
    }

    private fun drawButton(g: class_332, rect: Rect, label: String, accent: Int, enabled: Boolean, mouseX: Int, mouseY: Int, interactive: Boolean = true, onClick: () -> Unit) {
        val hovered = enabled && interactive && rect.contains(mouseX, mouseY)
        fillRounded(g, rect, argb(if (!enabled) 48 else if (hovered) 160 else 98, if (enabled) accent else 0x4C5360))
        if (enabled) g.method_25294(rect.x0 + 2, rect.y0, rect.x1 - 2, rect.y0 + 1, argb(if (hovered) 255 else 160, accent))
        val color = if (enabled) 0xFFE8ECF2.toInt() else 0xFF697383.toInt()
        g.method_25300(field_22793, ellipsize(smallCaps(label), rect.width - 8), (rect.x0 + rect.x1) / 2, rect.y0 + (rect.height - 8) / 2, color)
        // Disabled buttons still register a target so they consume clicks; non-interactive buttons
        // register none.
        if (interactive) clickTargets.add(ClickTarget(rect, enabled, onClick))
    }

    private fun buttonWidth(label: String, minimum: Int) = maxOf(minimum, field_22793.method_1727(smallCaps(label)) + 14)

    private fun fillRounded(g: class_332, r: Rect, color: Int) {
        // Rects under 6 px in either dimension are filled plainly; larger ones get corners cut by
        // up to 2 px.
        if (r.width < 6 || r.height < 6) { g.method_25294(r.x0, r.y0, r.x1, r.y1, color); return }
        g.method_25294(r.x0 + 2, r.y0, r.x1 - 2, r.y1, color)
        g.method_25294(r.x0 + 1, r.y0 + 1, r.x0 + 2, r.y1 - 1, color)
        g.method_25294(r.x1 - 2, r.y0 + 1, r.x1 - 1, r.y1 - 1, color)
        g.method_25294(r.x0, r.y0 + 2, r.x0 + 1, r.y1 - 2, color)
        g.method_25294(r.x1 - 1, r.y0 + 2, r.x1, r.y1 - 2, color)
    }

    private fun scrollbarThumb(top: Int, bottom: Int, scroll: Int, maxScroll: Int): ScrollbarThumb? {
        if (maxScroll <= 0) return null
        val h = bottom - top
        // The thumb is proportional, with a 12-px minimum: h = 200 and maxScroll = 300 give 40000
        // / 500 = 80 px, placed (200 - 80) × scroll / 300 below the top.
        val thumb = maxOf(12, h * h / (h + maxScroll))
        val y = top + (h - thumb) * scroll / maxScroll
        return ScrollbarThumb(y, thumb)
    }

    private fun drawScrollbar(g: class_332, x: Int, top: Int, bottom: Int, scroll: Int, maxScroll: Int) {
        val thumb = scrollbarThumb(top, bottom, scroll, maxScroll) ?: return
        g.method_25294(x, top, x + 3, bottom, argb(80, 0x000000))
        g.method_25294(x, thumb.top, x + 3, thumb.top + thumb.height, argb(200, GYM_ACCENT))
    }

    private fun drawScaled(g: class_332, text: String, x: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // The position is divided by the scale so that the scaled text lands at the unscaled x and
        // y.
        g.method_51433(field_22793, text, (x / scale).roundToInt(), (y / scale).roundToInt(), color, true)
        pose.method_22909()
    }

    private fun ellipsize(text: String, maxWidth: Int): String {
        if (maxWidth <= 0) return ""
        if (field_22793.method_1727(text) <= maxWidth) return text
        // Trims to the width left after the ellipsis glyph; a width of zero or less yields an
        // empty string.
        return field_22793.method_27523(text, (maxWidth - field_22793.method_1727("…")).coerceAtLeast(0)) + "…"
    }

    private fun plainTooltip(text: String): List<class_2561> = wrapText(text, 290).map { class_2561.method_43470(it) }

    private fun wrapText(text: String, maxWidth: Int): List<String> {
        val lines = ArrayList<String>()
        for (paragraph in text.replace("\r\n", "\n").replace('\r', '\n').split('\n')) {
            var rest = paragraph.trim()
            if (rest.isEmpty()) continue
            // Cuts each paragraph at the last space that fits, or hard-cuts when there is none. At
            // least one character is taken per pass, so the loop always moves forward. Text with
            // no content returns a single trimmed entry.
            while (field_22793.method_1727(rest) > maxWidth) {
                val clipped = field_22793.method_27523(rest, maxWidth).ifEmpty { rest.take(1) }
                val space = clipped.lastIndexOf(' ')
                val cut = if (space > 0) space else clipped.length
                lines.add(rest.substring(0, cut).trimEnd())
                rest = rest.substring(cut).trimStart()
            }
            if (rest.isNotEmpty()) lines.add(rest)
        }
        return lines.ifEmpty { listOf(text.trim()) }
    }

    private fun nameSkin(name: String): class_8685 {
        val client = field_22787
        val key = name.lowercase(Locale.ROOT)
        // A skin from a currently listed player is preferred and cached. Otherwise a cached one is
        // used, and a one-time background lookup by name is started.
        client?.method_1562()?.method_2874(name)?.method_52810()?.let {
            nameSkins[key] = it
            return it
        }
        nameSkins[key]?.let { return it }
        if (client != null && requestedNameSkins.add(key)) {
            class_2631.method_52580(name)
                .thenCompose { optional -> if (optional.isPresent) DeltaSkins.load(optional.get().id) else CompletableFuture.completedFuture(null) }
                .thenAccept { skin -> if (skin != null) client.execute { nameSkins[key] = skin } }
                .exceptionally { null }
        }
        // The default comes from the conventional offline-mode UUID for the name, so the fallback
        // look is stable per name.
        return class_1068.method_4648(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()))
    }

    private fun playClick() {
        runCatching {
            field_22787?.method_1483()?.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1f))
        }
    }

    private fun now() = System.currentTimeMillis()
    /**
     * Alpha is clamped and rgb masked: argb(300, 0x123456) gives 0xFF123456.
     */
    private fun argb(alpha: Int, rgb: Int) = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /**
     * Containment is half-open: x0 and y0 are inside, x1 and y1 are not.
     */
    private data class Rect(val x0: Int, val y0: Int, val x1: Int, val y1: Int) {
        val width get() = x1 - x0
        val height get() = y1 - y0
        fun contains(x: Double, y: Double) = x >= x0 && x < x1 && y >= y0 && y < y1
        fun contains(x: Int, y: Int) = contains(x.toDouble(), y.toDouble())
        fun encloses(other: Rect) = other.x0 >= x0 && other.x1 <= x1 && other.y0 >= y0 && other.y1 <= y1
    }

    private data class ClickTarget(
        val rect: Rect,
        val enabled: Boolean,
        val click: () -> Unit,
    )

    /**
     * The per-link fetch states; Loading keeps its send time for the tick timeout.
     */
    private sealed interface TeamView {
        data class Loading(val sentAt: Long) : TeamView
        data class Loaded(val team: GymTeamsTeamPacket) : TeamView
        data class Failed(val error: String) : TeamView
    }

    /**
     * Each height includes the gap after its row, so summing heights gives exact offsets.
     */
    private sealed interface Item { val height: Int }
    private data class CategoryItem(val count: Int, override val height: Int) : Item
    private data class LeaderItem(val leader: GymTeamsLeader, val key: String, val index: Int, val expanded: Boolean, override val height: Int) : Item
    private data class SlotItem(val leader: GymTeamsLeader, val leaderKey: String, val slot: Int, val link: String, val expanded: Boolean, override val height: Int) : Item
    private data class TeamItem(val leader: GymTeamsLeader, val leaderKey: String, val slot: Int, val link: String, val view: TeamView?, val perLine: Int, override val height: Int) : Item
    private data class NoteItem(val text: String, val indent: Int, override val height: Int) : Item
    private data class SpacerItem(override val height: Int) : Item

    /**
     * current holds the slot's existing link, blank when adding. submitting locks the prompt until
     * a reply or the timeout.
     */
    private data class TeamPrompt(val leader: String, val slot: Int, val current: String, val submitting: Boolean = false)

    /**
     * A null slot means the reveal covers a whole leader; at is the time checked against
     * REVEAL_WINDOW_MS.
     */
    private data class Reveal(
        val leaderKey: String,
        val slot: Int?,
        val link: String?,
        val at: Long,
    )

    private data class ScrollbarThumb(val top: Int, val height: Int)

    private data class ToastBox(
        val rect: Rect,
        val lines: List<String>,
        val wrappedLines: Int,
        val alpha: Int,
    )

    companion object {
        private const val PANEL_MAX_W = 480
        private const val PANEL_MAX_H = 300
        private const val PANEL_MIN_W = 320
        private const val PANEL_MIN_H = 220
        private const val HEADER_H = 28

        private const val TITLE_SCALE = 1.15f
        private const val MODAL_Z = 200f
        private const val TOAST_Z = 300f
        private const val CELL_OVERLAY_Z = 150f
        private val SHINY_BADGE = class_2960.method_60655("cobblemon", "textures/item/advancements/shiny_icon.png")
        private const val SHINY_BADGE_PX = 8
        private const val PENDING_TIMEOUT_MS = 45_000L
        private const val TEAM_TIMEOUT_MS = 40_000L
        private const val REVEAL_WINDOW_MS = 3_000L
        private const val TOAST_MS = 5_000L
        private const val TOAST_FADE_MS = 600L
        private const val TOAST_MAX_LINES = 5
        private const val TOAST_MAX_W = 380
        private const val LINK_MAX = 200
        private const val PASTE_HOST = "pokepast.es"
        private val LINK_SCHEME = Regex("^https?://", RegexOption.IGNORE_CASE)
        private const val SCROLL_STEP = 20
        private const val SCROLLBAR_WIDTH = 3
        private const val SCROLLBAR_HIT_PADDING = 2
        private const val OFFSCREEN = -10_000

        private const val CATEGORY_H = 30
        private const val LEADER_INDENT = 8
        private const val LEADER_ROW_H = 24
        private const val ROW_GAP = 3
        private const val GROUP_GAP = 4
        private const val NOTE_H = 15
        private const val HEAD_SIZE = 16
        private const val MIN_TAGS_W = 20

        private const val SLOT_INDENT = 24
        private const val SLOT_ROW_H = 18
        private const val SLOT_GAP = 2
        private const val TEAM_INDENT = 10
        private const val TEAM_PAD = 5
        private const val TEAM_PAD_X = 5
        private const val TEAM_MSG_H = 18
        private const val TEAM_GAP = 3
        private const val EXTRA_LINE_H = 12

        private const val CELL = 34
        private const val CELL_GAP = 4
        private const val CELLS_PER_LINE = 6
        private const val ICON_SCALE = 0.75
        private const val ICON_PX = 12
        private const val TOOLTIP_LINE_MAX_W = 320
        private const val SET_KEY_MAX = 24

        private const val REFRESH_W = 52
        private const val CHANGE_W = 46
        private const val ADD_W = 62
        private const val RETRY_W = 40

        private const val PROMPT_W = 300
        private const val PROMPT_H = 126
        private const val PROMPT_CURRENT_H = 12
        private const val TAG_SPACING = "   "

        private val SLOT_NAMES = arrayOf("Regular", "Challenge", "Event")
        private const val MUTED_RGB = 0x9AA3B2
        private const val LINK_HOVER = 0xA6F5F0

        private const val BACK_ICON_WIDTH = 12
        private const val BACK_ICON_HEIGHT = 7
        private const val BACK_ICON_TEXTURE_HEIGHT = 14
        private const val BACK_ICON_RIGHT_INSET = 6
        private const val BACK_ICON_TOP_INSET = 8
        private const val GYM_ACCENT = 0xD52A98
        private const val GYM_TITLE = 0xF5A3D7
        private val FRAME = assetResource("textures/gui/gyms/background.png")
        private val BACK_ICON = assetResource("textures/gui/currency/back_icon.png")
        /**
         * The frame texture's size and the inner hole that panelRect and drawPanel fit to the
         * panel.
         */
        private const val BG_TEX_W = 345f
        private const val BG_TEX_H = 207f
        private const val BG_HOLE_X = 18f
        private const val BG_HOLE_Y = 13f
        private const val BG_HOLE_W = 309f
        private const val BG_HOLE_H = 183f
    }
}
