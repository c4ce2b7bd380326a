package com.dorsalio.deltaclient.gui.tournament

import com.cobblemon.mod.common.api.gui.blitk
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.tournament.TournamentActionPacket
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import java.util.UUID
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * Tournament UI screen, drawn entirely from the latest TournamentStatePacket snapshot; returns to
 * parent (which may be null) when closed by the user.
 */
class TournamentScreen(private val parent: class_437?) : class_437(class_2561.method_43473()) {
    companion object {
        private val BACKGROUND_TEXTURE: class_2960 = deltaclientId("textures/gui/tournament/tournament_page.png")
        private val BACK_ICON: class_2960 = deltaclientId("textures/gui/tournament/tournament_back_icon.png")
    }

    /**
     * Random per-screen id sent with every action and the close packet, so each open instance is
     * told apart from any other.
     */
    private val viewId = UUID.randomUUID()
    private var snapshot: TournamentStatePacket? = null
    private var page = Page.REGISTRATION
    private var selectedMatchId: UUID? = null
    private var closeSent = false
    private var suppressClose = false
    private var pendingAt = 0L
    private var nameBox: class_342? = null
    private var usernameBox: class_342? = null
    private var participantPrompt: ParticipantPrompt? = null
    private var createConfirmation: CreateConfirmation? = null
    private var participantRect: Rect? = null
    private var rulesRect: Rect? = null
    private var createRulesRect: Rect? = null
    private var battleRect: Rect? = null
    private var historyRect: Rect? = null
    private var usagePokemonRect: Rect? = null
    private var usageDetailRect: Rect? = null
    private var searchBox: class_342? = null
    private var searchOpen = false
    private var searchInputRect: Rect? = null
    private var searchFrameRect: Rect? = null

    private val clickTargets: MutableList<ClickTarget> = mutableListOf()
    private var lastPartialTick = 0f
    private var pendingTooltip: List<class_2561>? = null

    private enum class Page { REGISTRATION, ADMIN, BRACKET, BATTLES, READY_BATTLES, SPECTATE, PARTICIPANTS, RULES, SETTINGS, CREATE, HISTORY, USAGE }

    private fun sendAction(
        action: Int,
        targetId: UUID? = null,
        text: String = "",
        secondaryText: String = "",
        flag: Boolean = false,
        ignorePending: Boolean = false,
        clickSound: Boolean = true,
    ): Boolean {
        // Refuses while an earlier action is still pending unless the caller opts out; returns
        // false so callers know nothing was sent.
        if (!ignorePending && actionsBlocked()) return false

        val packet = snapshot

        return if (!DeltaClient.isDisabled() && ClientPlayNetworking.canSend(TournamentActionPacket.ID)) {
            ClientPlayNetworking.send(
                TournamentActionPacket(
                    viewId,
                    packet?.tournamentId,
                    packet?.revision ?: -1L,
                    UUID.randomUUID(),
                    action,
                    targetId,
                    text,
                    secondaryText,
                    flag,
                )
            )
            // Marks the time of sending so actionsBlocked can hold back further actions until this
            // one settles.
            pendingAt = now()
            if (clickSound) playClick()

            true
        } else {
            // Failure shows a local toast and returns false; pendingAt is left unchanged, so a
            // failed send never blocks later actions.
            localToast("Tournament connection is unavailable.", true)
            false
        }
    }

    /**
     * Sends the close packet at most once per screen even though both user close and screen
     * removal call this; suppressClose skips it entirely.
     */
    private fun sendClose() {
        if (closeSent || suppressClose) return
        closeSent = true
        val packet = snapshot
        if (!DeltaClient.isDisabled() && ClientPlayNetworking.canSend(TournamentActionPacket.ID)) {
            ClientPlayNetworking.send(
                TournamentActionPacket(
                    viewId,
                    packet?.tournamentId,
                    packet?.revision ?: -1L,
                    UUID.randomUUID(),
                    0,
                    null,
                )
            )
        }
        // Runs even when the packet could not be sent, so client hooks always learn of the close.
        TournamentClientHooks.onUserClosed(viewId)
    }

    override fun method_25419() {
        sendClose()
        field_22787?.method_1507(parent)
    }

    /**
     * Saves the bracket view before the close packet, and calls sendClose here too so removal
     * without method_25419 still reports the close.
     */
    override fun method_25432() {
        snapshot?.let(::saveBracketView)
        sendClose()
        super.method_25432()
    }

    override fun method_25394(
        guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float
    ) {
        lastPartialTick = partialTick
        // Click targets, hover rects and the tooltip are rebuilt from scratch every frame by the
        // draw calls below, so stale regions from another page never receive clicks.
        clickTargets.clear()
        pendingTooltip = null
        participantRect = null
        rulesRect = null
        createRulesRect = null
        battleRect = null
        historyRect = null
        usagePokemonRect = null
        usageDetailRect = null
        searchInputRect = null
        searchFrameRect = null

        // The name box is shown and editable only on the create page, for admins, and not while
        // the confirmation modal is open.
        val creating = page == Page.CREATE && snapshot?.admin == true && createConfirmation == null
        nameBox?.field_22764 = creating
        nameBox?.field_22763 = creating

        val prompting = participantPrompt != null
        usernameBox?.field_22764 = prompting
        usernameBox?.field_22763 = prompting
        val currentSnapshot = snapshot
        // Search is active only on a bracket the viewer may see (visible, or admin) with no modal,
        // prompt or match controls open.
        val searching =
            searchOpen &&
                    page == Page.BRACKET &&
                    currentSnapshot != null &&
                    (!currentSnapshot.bracketHidden || currentSnapshot.admin) &&
                    participantPrompt == null &&
                    createConfirmation == null &&
                    selectedMatchId == null
        searchBox?.apply {
            field_22764 = searching
            field_22763 = searching
        }

        guiGraphics.method_25296(0, 0, field_22789, field_22790, -1610216686, -536474862)
        drawPanel(guiGraphics, mouseX, mouseY)

        val state = snapshot
        if (state == null) {
            drawConnecting(guiGraphics)
        } else {
            when (page) {
                Page.REGISTRATION -> drawRegistration(guiGraphics, state, mouseX, mouseY)
                Page.ADMIN -> drawAdmin(guiGraphics, state, mouseX, mouseY)
                Page.BRACKET -> drawBracket(guiGraphics, state, mouseX, mouseY)
                Page.BATTLES -> drawBattleMonitor(guiGraphics, state, mouseX, mouseY)
                Page.READY_BATTLES -> drawReadyBattles(guiGraphics, state, mouseX, mouseY)
                Page.SPECTATE -> drawSpectatorBattles(guiGraphics, state, mouseX, mouseY)
                Page.PARTICIPANTS -> drawParticipantsPage(guiGraphics, state, mouseX, mouseY)
                Page.RULES -> drawRules(guiGraphics, state, mouseX, mouseY)
                Page.SETTINGS -> drawSettings(guiGraphics, state, mouseX, mouseY)
                Page.CREATE -> drawCreate(guiGraphics, state, mouseX, mouseY)
                Page.HISTORY -> drawHistory(guiGraphics, state, mouseX, mouseY)
                Page.USAGE -> drawUsage(guiGraphics, state, mouseX, mouseY)
            }
        }

        // Match controls close themselves once the match is gone from the snapshot, admin rights
        // are lost, an archive is being viewed, or the match is a structural bye.
        selectedMatchId?.let { matchId ->
            val match = state?.matches?.firstOrNull { it.matchId == matchId }
            if (state?.admin == true && !state.viewingArchive && match != null && !isStructuralBye(match)) {
                drawModalLayer(guiGraphics) { drawMatchControls(guiGraphics, state, match, mouseX, mouseY) }
            } else {
                closeMatchControls(playSound = false)
            }
        }
        participantPrompt?.let { drawParticipantPrompt(guiGraphics, it, mouseX, mouseY) }
        createConfirmation?.let { confirmation ->
            drawModalLayer(
                guiGraphics
            ) { drawCreateConfirmation(guiGraphics, confirmation, mouseX, mouseY) }
        }
        drawToast(guiGraphics)
        // Widgets draw after the page and modals; the tooltip draws last so it sits above
        // everything.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        pendingTooltip?.let { guiGraphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    private fun drawPanel(g: class_332, mouseX: Int, mouseY: Int) {
        val p = panelRect()
        g.method_25294(p.x0 - 2, p.y0 - 2, p.x1 + 2, p.y1 + 2, argb(238, 0x0E1116))

        g.method_25294(p.x0, p.y0, p.x1, p.y0 + 30, 0x14FFFFFF)
        g.method_25294(p.x0, p.y0 + 30, p.x1, p.y1, 0x33000000)

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()

        // The 345x207 background art frames a 309x183 panel; scale it to the panel's actual size.
        val s = p.width / 309f
        val v = p.height / 183f
        g.method_25293(
            BACKGROUND_TEXTURE,
            (p.x0 - 18f * s).roundToInt(),
            (p.y0 - 13f * v).roundToInt(),
            (345f * s).roundToInt(),
            (207f * v).roundToInt(),
            0f, 0f, 345, 207, 345, 207
        )

        val state = snapshot
        // Phase 2 is the completed tournament: a smaller title, no status chip, and placements
        // drawn in the header instead.
        val completedHeader = state != null && state.tournamentId != null && state.phase >= 2
        val headerScale = if (completedHeader) 1f else 1.18f

        val tournament = state?.takeIf { it.tournamentId != null }
        val fallbackTitle = if (page == Page.CREATE) "New Tournament" else "Tournament"

        // A blank tournament name falls back to "Tournament"; with no tournament, the create page
        // shows "New Tournament".
        val title = tournament?.name?.ifBlank { "Tournament" } ?: fallbackTitle

        val status =
            tournament?.let {
                when (it.phase) {
                    0 -> if (it.registrationOpen) "REGISTRATION OPEN" else "REGISTRATION CLOSED"
                    1 -> "IN PROGRESS"
                    2 -> "COMPLETE"
                    else -> "TOURNAMENT"
                }
            }
        val statusColor =
            tournament?.let {
                when (it.phase) {
                    1 -> 0x58E8E0
                    2 -> 0x55D96A
                    else -> if (it.registrationOpen) 0x55D96A else 0xE5533C
                }
            }
        val statusChip =
            status
                ?.takeIf { !completedHeader }
                ?.let { text ->
                    val chipWidth =
                        field_22793.method_1727(smallCaps(text)) + 12
                    Rect(p.x1 - chipWidth - 34, p.y0 + 6, p.x1 - 30, p.y0 + 21)
                }
        val actions =
            buildList {
                if (state != null && state.tournamentId != null && page == Page.BRACKET) {
                    add(Triple("Rules", 0x58E8E0) { openPage(Page.RULES) })
                    add(
                        Triple("History", 0xFFC94A) { openPage(Page.HISTORY) }
                    )
                    if (usageAvailable(state)) {
                        add(
                            Triple("Usage", 0x55D96A) {
                                state.tournamentId?.let {
                                    requestUsage(
                                        it,
                                        from = true,
                                    )
                                }
                            }
                        )
                    }
                }
            }
        val actionWidths =
            actions.map { field_22793.method_1727(smallCaps(it.first)) + 10 }
        // Widths plus 4 px gaps between buttons; coerceAtLeast keeps an empty list at 0 instead of
        // -4.
        val actionGroupWidth = actionWidths.sum() + 4 * (actionWidths.size - 1).coerceAtLeast(0)
        // Buttons end 4 px left of the status chip, or 30 px from the panel edge when there is no
        // chip.
        val eventLimit = if (statusChip != null) statusChip.x0 - 4 else p.x1 - 30
        val actionStart = eventLimit - actionGroupWidth
        val titleStart = p.x0 + 13
        val titleEnd = if (actions.isEmpty()) eventLimit else actionStart - 6
        // Title space is divided by the scale because ellipsize measures unscaled text; negative
        // space becomes 0.
        val maxTitleWidth = ((titleEnd - titleStart) / headerScale).toInt().coerceAtLeast(0)
        val drawnTitle = ellipsize(
            smallCaps(title),
            maxTitleWidth
        )
        drawScaled(
            g,
            drawnTitle,
            titleStart,
            p.y0 + if (completedHeader) 4 else 8, argb(255, 0xFFC94A), headerScale
        )
        if (actions.isNotEmpty()) {
            val titleEndX = titleStart + (field_22793.method_1727(drawnTitle) * headerScale).roundToInt() + 6
            // Buttons follow the drawn title closely but never start past actionStart, so a short
            // title pulls them left.
            var actionX = min(titleEndX, actionStart)
            val actionY = p.y0 + if (completedHeader) 2 else 6

            actions.forEachIndexed { index, (label, color, click) ->
                val width = actionWidths[index]
                drawButton(
                    g,
                    Rect(actionX, actionY, actionX + width, actionY + 14),
                    label,
                    color,
                    enabled = true,
                    mouseX,
                    mouseY,
                    click,
                )
                actionX += width + 4
            }
        }
        if (state != null && state.tournamentId != null) {
            val indicatorsStart = p.x0 + 146
            val indicatorEnd = p.x1 - 32
            if (completedHeader) {
                drawHeaderPlacements(
                    g,
                    state,
                    indicatorsStart,
                    indicatorEnd,
                    p.y0 + 17
                )
            }

            if (status != null && statusChip != null && statusColor != null) {
                fillRounded(g, statusChip, argb(85, statusColor))
                g.method_25300(
                    field_22793,
                    smallCaps(status),
                    (statusChip.x0 + statusChip.x1) / 2,
                    statusChip.y0 + 4, argb(255, statusColor)
                )
            }
        }

        // 12x7 close button, 6 px in from the right edge.
        val close = Rect(p.x1 - 12 - 6, p.y0 + 8, p.x1 - 6, p.y0 + 8 + 7)
        // The hovered icon sits in the lower half of the sprite sheet.
        blitk(
            matrixStack = g.method_51448(),
            texture = BACK_ICON,
            x = close.x0,
            y = close.y0,
            height = 7,
            width = 12,
            vOffset = if (close.contains(mouseX, mouseY)) 7 else 0,
            textureWidth = 12,
            textureHeight = 14,
        )
        // The close button routes through method_25419, so it sends the close packet and returns
        // to the parent screen.
        clickTargets.add(ClickTarget(close, true, ::method_25419))
    }

}
