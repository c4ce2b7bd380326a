/*
 * Shows a fixed-size panel menu whose content comes entirely from the latest server state packet,
 * and sends numbered action packets back when the user clicks. applyState stores each incoming
 * packet as the snapshot, re-sorts its moves, takes over any toast and the server clock reading,
 * and resets local paging when the server's page number changes. The render override dispatches on
 * that page number to one render method, and the click handler dispatches to a matching click
 * method that uses the same rectangle helpers, so hit areas line up with what was drawn. Local
 * state covers paging inside a server page, the leave/release confirmation overlay, a toast, a
 * short action throttle, and caches for icons, Pokemon floating states and player skins. Closing
 * the screen sends one close action, unless the server closed it first.
 */
package com.dorsalio.deltaclient.gui.pokegames

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.authlib.GameProfile
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.adventure.AdventureTheme
import com.dorsalio.deltaclient.network.pokegames.PokeGamesActionPacket
import com.dorsalio.deltaclient.network.pokegames.PokeGamesMenuStatePacket
import com.dorsalio.deltaclient.network.pokegames.PokeGamesMoveOption
import com.dorsalio.deltaclient.network.pokegames.PokeGamesParticipant
import com.dorsalio.deltaclient.network.pokegames.PokeGamesPartyPokemon
import com.dorsalio.deltaclient.skin.DeltaSkins
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps

import java.util.UUID
import java.util.concurrent.CompletableFuture

import kotlin.math.ceil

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
import net.minecraft.class_437
import net.minecraft.class_5481
import net.minecraft.class_7532
import net.minecraft.class_7923
import net.minecraft.class_8685
import net.minecraft.class_9296
import net.minecraft.class_9334

import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/** Menu screen for PokeGames, driven by server state packets. */
class PokeGamesScreen(private val parent: class_437?) : class_437(class_2561.method_43470("PokeGames")) {
    /**
     * Latest server state. It is null until the first applyState, and while null the screen shows
     * "Connecting..." and the click and scroll handlers fall through to the superclass.
     */
    private var snapshot: PokeGamesMenuStatePacket? = null
    /**
     * Copied from each packet and echoed in every outgoing action, so actions carry the session of
     * the most recently received state.
     */
    private var sessionId = 0
    /**
     * The packet's moves ordered case-insensitively by shown name. It is computed once per packet
     * so render, click and pageCount all index the same order.
     */
    private var sortedMoves: List<PokeGamesMoveOption> = emptyList()
    /**
     * Set by serverClosed so that sendCloseIfNeeded does nothing afterwards.
     */
    private var serverClosing = false
    /**
     * Ensures the close action goes out at most once per screen instance.
     */
    private var closeSent = false
    /**
     * Local time of the last sent action, with 0 meaning none. applyState resets it to 0, so a
     * fresh server state lifts the throttle before PENDING_ACTION_MS has passed.
     */
    private var pendingAt = 0L
    /**
     * Server time carried by the latest packet. It is paired with localClockReceivedAt to
     * extrapolate the server clock in estimatedServerNow.
     */
    private var serverClockAtSnapshot = 0L
    private var localClockReceivedAt = 0L
    /**
     * Text of the toast currently shown. A blank value means no toast, and drawToast blanks it
     * once it expires.
     */
    private var toastText = ""
    /**
     * Toast style from the server. drawToast gives value 2 a red border and every other value a
     * green one.
     */
    private var toastKind = 0
    private var toastShownAt = 0L
    /**
     * Zero-based sub-page inside the current server page. The render pass clamps it every frame,
     * and applyState resets it when the server page changes.
     */
    private var pageIndex = 0
    /**
     * While this is set or releaseTarget is non-null, the overlay is drawn and clicks, scrolls and
     * keys go only to it. If both are set, the leave text takes precedence.
     */
    private var confirmLeave = false
    /**
     * The Pokemon chosen on the party page for release. It is held until the overlay is confirmed
     * or dismissed, and its slot is the one sent.
     */
    private var releaseTarget: PokeGamesPartyPokemon? = null
    /**
     * Kept from the render call because drawMonPortrait is reached through render helpers that are
     * not passed the tick.
     */
    private var lastPartialTick = 0f
    /**
     * Cleared at the start of each frame. Every hover check overwrites it, so the last hovered
     * element drawn wins, and it is drawn after everything else.
     */
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Keyed by item id string. The fallback stack is cached too, so an id that fails to resolve is
     * only parsed once.
     */
    private val iconCache = HashMap<String, class_1799>()
    /**
     * One FloatingState per species plus sorted aspects, so portrait animation continues across
     * frames. Two party members with the same species and aspects share one state.
     */
    private val monStates = HashMap<String, FloatingState>()
    /**
     * Skins keyed by lowercased player name. Entries are filled from the tab list or from
     * completed async lookups.
     */
    private val playerSkins = HashMap<String, class_8685>()
    /**
     * Lowercased names already sent for async lookup, so each name is requested at most once per
     * screen, even if the lookup fails.
     */
    private val requestedPlayerProfiles = HashSet<String>()
    /**
     * The profile the cached head stack was built from. It is compared by identity, so the stack
     * is rebuilt only when a different profile instance resolves.
     */
    private var hubHeadProfile: GameProfile? = null
    private var hubHead: class_1799 = class_1799.field_8037

    /**
     * The previous page is read before the snapshot is overwritten, so a server page switch can be
     * detected below.
     */
    fun applyState(packet: PokeGamesMenuStatePacket) {
        val previousPage = snapshot?.page
        snapshot = packet
        sessionId = packet.sessionId
        pendingAt = 0L
        // Offset is measured when the packet arrives; extrapolate from its local arrival time.
        serverClockAtSnapshot = packet.serverNowEpochMillis.takeIf { it > 0L } ?: now()
        // If the packet's server time is 0 or less, local time is used instead, and
        // estimatedServerNow then reduces to plain local time.
        localClockReceivedAt = now()
        // Sorting by lowercased name puts "Tackle" before "thunder". moveName falls back to the
        // translated id when displayName is blank.
        sortedMoves = packet.moves.sortedBy { moveName(it).lowercase() }
        // A toast is taken over only when its kind is non-zero and its text is not blank. Any
        // other packet clears the current toast, and a repeated toast restarts its 3500 ms timer.
        if (packet.toastKind != 0 && packet.toast.isNotBlank()) {
            toastText = packet.toast
            toastKind = packet.toastKind
            toastShownAt = now()
        } else {
            toastText = ""
        }
        // Reset pagination when the server switches pages.
        if (previousPage != packet.page) {
            // The overlay state is cleared along with the sub-page, so a leave or release prompt
            // from the old page does not carry over.
            pageIndex = 0
            releaseTarget = null
            confirmLeave = false
        }
    }

    /**
     * The flag is set before switching to the parent screen, so any later sendCloseIfNeeded
     * returns without sending.
     */
    fun serverClosed() {
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    /**
     * Sends only when the client is not disabled and the channel can send. pendingAt is stamped
     * only after an actual send, so a send that is skipped does not start the throttle.
     */
    private fun sendAction(action: Int, value: Int = 0, str1: String = "", str2: String = "") {
        if (!DeltaClient.isDisabled && ClientPlayNetworking.canSend(PokeGamesActionPacket.ID)) {
            ClientPlayNetworking.send(PokeGamesActionPacket(sessionId, action, value, str1, str2))
            pendingAt = now()
        }
    }

    // Prevents rapid duplicate packets.
    private fun actionsBlocked(): Boolean = pendingAt > 0L && now() - pendingAt < PENDING_ACTION_MS

    /**
     * Sends action 0 with the target page as value and an optional context string. The visible
     * page only changes when the server replies with a new state.
     */
    private fun navigate(page: Int, context: String = "") {
        if (actionsBlocked()) return
        playClick()
        sendAction(0, page, context)
    }

    /**
     * Records lastUserClosedSessionId in the companion even when the packet cannot be sent. The
     * close action 1 bypasses the throttle and does not touch pendingAt.
     */
    private fun sendCloseIfNeeded() {
        if (serverClosing || closeSent) return
        closeSent = true
        lastUserClosedSessionId = sessionId
        if (!DeltaClient.isDisabled && ClientPlayNetworking.canSend(PokeGamesActionPacket.ID)) {
            ClientPlayNetworking.send(PokeGamesActionPacket(sessionId, 1))
        }
    }

    /**
     * Close override: sends the close action first, then returns to the parent screen, which may
     * be null.
     */
    override fun method_25419() {
        sendCloseIfNeeded()
        field_22787?.method_1507(parent)
    }

    override fun method_25421(): Boolean = false
    override fun method_57734(partialTick: Float) = Unit
    override fun method_57735(graphics: class_332) = Unit

    /**
     * Centres the panel using integer division. For example, a screen width of 427 gives (427 -
     * 191) / 2 = 118.
     */
    private fun originX(): Int = (field_22789 - PANEL_W) / 2
    private fun originY(): Int = (field_22790 - PANEL_H) / 2
    /**
     * The content area spans 139 px across (26 to 165) and 133 px down (44 to 177) inside the
     * panel.
     */
    private fun contentLeft(): Int = originX() + 26
    private fun contentRight(): Int = originX() + 165
    private fun contentTop(): Int = originY() + 44
    private fun contentBottom(): Int = originY() + 177
    /**
     * Rectangles here are [left, top, right, bottom], with right and bottom exclusive in hit().
     */
    private fun backRect(): IntArray = intArrayOf(originX() + 144, originY() + 14, originX() + 166, originY() + 25)
    /**
     * A 55 px wide button flush with the content's right edge. It is drawn and clickable only on
     * page 7.
     */
    private fun rewardsButtonRect(): IntArray = intArrayOf(contentRight() - 55, contentTop(), contentRight(), contentTop() + 14)

    /**
     * Maps a page to its back destination: Rewards (2) goes back to Event Info (7), Move Types (4)
     * to Choose Pokemon (3), Move Shop (5) to Move Types (4), and Reset EVs (9) to Party (6).
     * Every other page goes to the hub (0).
     */
    private fun backTarget(page: Int): Int = when (page) {
        2 -> 7; 4 -> 3; 5 -> 4; 9 -> 6; else -> 0
    }

    /**
     * Any page number not listed shows "Apps", the same subtitle as the hub.
     */
    private fun pageSubtitle(page: Int): String = when (page) {
        1 -> "Players"; 2 -> "Rewards"; 3 -> "TMs - Choose Pokemon"; 4 -> "TMs - Move Types"
        5 -> "TMs - Move Shop"; 6 -> "Party"; 7 -> "Event Info"; 8 -> "Stats"
        9 -> "Reset EVs"; else -> "Apps"
    }

    /**
     * Drawing order matters: background, chrome, page body, footer, confirmation overlay, toast,
     * superclass widgets, and the tooltip last so it sits on top.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        lastPartialTick = partialTick
        pendingTooltip = null
        graphics.method_25296(0, 0, field_22789, field_22790, 0x60060B12, 0x90060B12.toInt())
        drawPanelChrome(graphics, mouseX, mouseY)
        val state = snapshot
        if (state == null) {
            drawCenteredScaled(graphics, "Connecting...", originX() + 95, originY() + 100, 0xFFFFFFFF.toInt(), 0.8f)
        } else {
            // Lists can shrink when a new state arrives, so the index is clamped each frame.
            // pageCount is at least 1, so the range is never empty. For example, pageIndex 1 with
            // 7 players, followed by a packet with 4 players, gives a count of 1 and clamps
            // pageIndex to 0.
            pageIndex = pageIndex.coerceIn(0, pageCount(state) - 1)
            // Pages 7 and 8 share the text-line renderer. Unknown page numbers get a fixed message
            // and no click handling.
            when (state.page) {
                0 -> renderHub(graphics, state, mouseX, mouseY)
                1 -> renderPlayers(graphics, state, mouseX, mouseY)
                2 -> renderRewards(graphics, state, mouseX, mouseY)
                3 -> renderTmParty(graphics, state, mouseX, mouseY)
                4 -> renderTmTypes(graphics, state, mouseX, mouseY)
                5 -> renderTmMoves(graphics, state, mouseX, mouseY)
                6 -> renderParty(graphics, state, mouseX, mouseY)
                7, 8 -> renderLines(graphics, state, mouseX, mouseY)
                9 -> renderResetEvStats(graphics, state, mouseX, mouseY)
                else -> drawWrapped(graphics, "This page requires a newer client.", contentLeft(), contentTop() + 40, PANEL_W - 52, TEXT)
            }
            drawFooter(graphics, state, mouseX, mouseY)
        }
        // The overlay and toast are drawn after the page body and raised in z, so they cover it.
        drawConfirmation(graphics, mouseX, mouseY)
        drawToast(graphics, now())
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        // Tooltips are suppressed while an overlay is open, even though the page renderers below
        // it still compute them.
        if (!confirmLeave && releaseTarget == null) {
            pendingTooltip?.let { graphics.method_51434(field_22793, it, mouseX, mouseY) }
        }
    }

    /**
     * Blending is enabled before the textured draws so the panel textures draw with transparency.
     */
    private fun drawPanelChrome(graphics: class_332, mouseX: Int, mouseY: Int) {
        val ox = originX()
        val oy = originY()
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        blitk(graphics.method_51448(), BACKGROUND_TEXTURE, ox, oy, PANEL_H, PANEL_W)
        graphics.method_25293(BACKGROUND_TEXTURE, ox + 22, oy + 14, 147, 11, 110f, 14f, 12, 11, PANEL_W, PANEL_H)
        drawScaled(graphics, smallCaps("PokeGames"), ox + 27, oy + 16, TEXT, 0.85f)
        blitk(graphics.method_51448(), OVERLAY_TEXTURE, ox + 26, oy + 30, 163, 139)
        // Without a snapshot only the static frame and title are drawn, with no subtitle, balance
        // or back button.
        val state = snapshot ?: return
        drawScaled(graphics, pageSubtitle(state.page), ox + 29, oy + 33, TEXT, 0.7f)
        if (state.page == 0) {
            // The balance is right-aligned by subtracting its scaled width, so its right edge sits
            // at 162 px.
            val balance = "O ${state.oreheartCount}  P ${state.prismaticCount}"
            drawScaled(graphics, balance, ox + 162 - sw(balance, 0.6f), oy + 34, TEXT, 0.6f)
            // Uses inclusive ranges, unlike hit(). It covers the right part of the subtitle row
            // where the balance is drawn.
            if (mouseX in (ox + 92)..(ox + 165) && mouseY in (oy + 30)..(oy + 43)) {
                pendingTooltip = listOf(class_2561.method_43470("${state.oreheartCount} Oreheart Fragments"), class_2561.method_43470("${state.prismaticCount} Prismatic Fragments"))
            }
        }
        // Every page except the hub gets a Back button, which the click handler routes through
        // backTarget.
        if (state.page != 0) drawButton(graphics, backRect(), "Back", mouseX, mouseY)
    }

    /**
     * A 3-column grid of 45×41 cards with 47 px and 44 px pitch. For example, index 4 is column 1,
     * row 1, at left + 47, top + 44. Seven entries fill two rows and put Leave alone in the third.
     */
    private fun hubCardRect(index: Int): IntArray {
        val x = contentLeft() + (index % 3) * 47
        val y = contentTop() + (index / 3) * 44
        return intArrayOf(x, y, x + 45, y + 41)
    }

    /**
     * Entries marked aliveOnly need both eventStarted and participantAlive. All other entries are
     * always enabled.
     */
    private fun hubEntryEnabled(entry: HubEntry, state: PokeGamesMenuStatePacket): Boolean =
        !entry.aliveOnly || (state.eventStarted && state.participantAlive)

    /**
     * A disabled card gets a dark overlay and no hover highlight. Its tooltip still appears and
     * explains why it is unavailable.
     */
    private fun renderHub(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        HUB_ENTRIES.forEachIndexed { index, entry ->
            val r = hubCardRect(index)
            val enabled = hubEntryEnabled(entry, state)
            val hovered = hit(r, mx, my)
            drawTile(graphics, r, hovered && enabled)
            if (!enabled) graphics.method_25294(r[0], r[1], r[2], r[3], 0x540E4054)
            // The Players entry (page 1) shows the current player's head instead of the icon from
            // its item id.
            val icon = if (entry.page == 1) currentPlayerHead() else iconStack(entry.icon)
            icon?.let { renderScaledGuiItemIcon(it, r[0] + 12.5, r[1] + 4.0, 1.25, matrix = graphics.method_51448()) }
            drawCenteredScaled(graphics, entry.label, (r[0] + r[2]) / 2, r[3] - 11, if (enabled) TEXT else MUTED, 0.64f)
            if (hovered) pendingTooltip = listOf(class_2561.method_43470(entry.label), class_2561.method_43470(if (enabled) entry.description else "Available while you are alive in PokeGames."))
        }
    }

    /**
     * A click on a disabled card is consumed with the denied sound. Battle Shop sends action 2
     * directly without changing page, and Leave only opens the confirmation, which sends action 12
     * itself.
     */
    private fun clickHub(state: PokeGamesMenuStatePacket, mx: Int, my: Int): Boolean {
        HUB_ENTRIES.forEachIndexed { index, entry ->
            if (hit(hubCardRect(index), mx, my)) {
                if (!hubEntryEnabled(entry, state)) {
                    playDenied(); return true
                }
                when (entry.kind) {
                    HubKind.PAGE -> navigate(entry.page)
                    HubKind.BATTLE_SHOP -> if (!actionsBlocked()) { playPick(); sendAction(2) }
                    HubKind.LEAVE -> { playClick(); confirmLeave = true }
                }
                return true
            }
        }
        return false
    }

    /**
     * Orders by points descending and breaks ties by name ascending, using case-sensitive string
     * order.
     */
    private fun sortedParticipants(state: PokeGamesMenuStatePacket): List<PokeGamesParticipant> =
        state.participants.sortedWith(compareByDescending<PokeGamesParticipant> { it.points }.thenBy { it.name })

    /**
     * Rows are 24 px tall on a 26 px pitch, so five fit in the 133 px content height. The rank
     * counts across pages: pageIndex 1 and row 2 give 1 * 5 + 2 + 1 = 8.
     */
    private fun renderPlayers(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        val players = sortedParticipants(state)
        if (players.isEmpty()) return drawEmpty(graphics, "No players are in this event.")
        players.drop(pageIndex * PLAYERS_PER_PAGE).take(PLAYERS_PER_PAGE).forEachIndexed { index, player ->
            val y = contentTop() + index * 26
            val r = intArrayOf(contentLeft(), y, contentRight(), y + 24)
            drawTile(graphics, r, hit(r, mx, my))
            val rank = pageIndex * PLAYERS_PER_PAGE + index + 1
            // Draws the skin chosen by playerSkin as a 14 px icon at the row's left edge.
            class_7532.method_52722(graphics, playerSkin(player.name), r[0] + 4, y + 5, 14)
            // Names are truncated to 110 px after scaling, which is about 146 px in unscaled font
            // units.
            drawScaled(graphics, ellipsizeScaled(player.name, 110, 0.75f), r[0] + 23, y + 4, 0xFFFFFFFF.toInt(), 0.75f)
            val status = "#$rank ${if (player.alive) "Alive" else "Out"}"
            // The status line is tinted with ALIVE_TEXT only for participants still alive.
            drawScaled(graphics, status, r[0] + 23, y + 14, if (player.alive) ALIVE_TEXT else 0xFFFFFFFF.toInt(), 0.63f)
            val points = "${player.points} points"
            drawScaled(graphics, points, r[2] - 5 - sw(points, 0.63f), y + 14, TEXT, 0.63f)
            if (hit(r, mx, my)) pendingTooltip = listOf(class_2561.method_43470(player.name), class_2561.method_43470(points))
        }
    }

    private fun renderRewards(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        if (state.rewards.isEmpty()) return drawEmpty(graphics, "No rewards are configured.")
        state.rewards.drop(pageIndex * REWARDS_PER_PAGE).take(REWARDS_PER_PAGE).forEachIndexed { index, reward ->
            val y = contentTop() + index * 32
            val r = intArrayOf(contentLeft(), y, contentRight(), y + 30)
            drawTile(graphics, r, hit(r, mx, my))
            drawWrapped(graphics, reward.label, r[0] + 5, y + 3, 128, TEXT, 0.7f, maxLines = 2)
            drawScaled(graphics, "${reward.points} points", r[0] + 5, y + 21, TEXT, 0.7f)
            if (hit(r, mx, my)) pendingTooltip = listOf(class_2561.method_43470(reward.label), class_2561.method_43470("${reward.points} points"))
        }
    }

    private fun tmPartyRect(index: Int): IntArray {
        val y = contentTop() + index * 44
        return intArrayOf(contentLeft(), y, contentRight(), y + 41)
    }

    /**
     * Sorted by slot so that render and click see the same rows. It depends on pageIndex, so both
     * must run against the same sub-page.
     */
    private fun visibleTmParty(state: PokeGamesMenuStatePacket): List<PokeGamesPartyPokemon> =
        state.party.sortedBy(PokeGamesPartyPokemon::slot).drop(pageIndex * PARTY_PER_PAGE).take(PARTY_PER_PAGE)

    /**
     * Shows slot numbers one-based, so slot 0 reads "Slot 1".
     */
    private fun renderTmParty(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        if (state.party.isEmpty()) return drawEmpty(graphics, "Your party is empty.")
        visibleTmParty(state).forEachIndexed { index, mon ->
            val r = tmPartyRect(index)
            val hovered = hit(r, mx, my)
            drawTile(graphics, r, hovered)
            drawMonPortrait(graphics, mon, r[0] + 2, r[1] + 2, 36)
            drawWrapped(graphics, mon.displayName, r[0] + 41, r[1] + 5, 93, TEXT, 0.75f, 2)
            drawScaled(graphics, "Slot ${mon.slot + 1} - Choose", r[0] + 41, r[1] + 29, MUTED, 0.65f)
            if (hovered) pendingTooltip = pokemonTooltip(mon)
        }
    }

    /**
     * Sends action 4 with the Pokemon's party slot, not its row index on the page.
     */
    private fun clickTmParty(state: PokeGamesMenuStatePacket, mx: Int, my: Int): Boolean {
        visibleTmParty(state).forEachIndexed { index, mon ->
            if (hit(tmPartyRect(index), mx, my)) {
                if (!actionsBlocked()) { playPick(); sendAction(4, mon.slot) }
                return true
            }
        }
        return false
    }

    /**
     * The same 3-column, 45×41 grid as the hub cards.
     */
    private fun typeCellRect(index: Int): IntArray {
        val x = contentLeft() + (index % 3) * 47
        val y = contentTop() + (index / 3) * 44
        return intArrayOf(x, y, x + 45, y + 41)
    }

    /**
     * The 18 standard types at nine per page make two sub-pages. Each cell is tinted with its type
     * hue at alpha 0x45.
     */
    private fun renderTmTypes(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        STANDARD_TYPES.drop(pageIndex * TYPES_PER_PAGE).take(TYPES_PER_PAGE).forEachIndexed { index, type ->
            val r = typeCellRect(index)
            val hovered = hit(r, mx, my)
            drawTile(graphics, r, hovered)
            graphics.method_25294(r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, argb(0x45, type.hue))
            TypeIcon((r[0] + r[2]) / 2, r[1] + 5, type, null, true).render(graphics)
            val label = type.displayName.string
            drawCenteredScaled(graphics, label, (r[0] + r[2]) / 2, r[3] - 11, TEXT, 0.65f)
            if (hovered) {
                // The tooltip falls back to "your Pokemon" when the state's selected slot is not
                // in the party.
                val pokemonName = selectedPokemon(state)?.displayName ?: "your Pokemon"
                pendingTooltip = listOf(class_2561.method_43470(type.displayName.string), class_2561.method_43470("Teach $pokemonName a move"))
            }
        }
    }

    /**
     * Sends action 5 with the type's name in the first string. The selection does not depend on
     * state, only on pageIndex and the fixed type list.
     */
    private fun clickTmTypes(mx: Int, my: Int): Boolean {
        STANDARD_TYPES.drop(pageIndex * TYPES_PER_PAGE).take(TYPES_PER_PAGE).forEachIndexed { index, type ->
            if (hit(typeCellRect(index), mx, my)) {
                if (!actionsBlocked()) { playPick(); sendAction(5, str1 = type.name) }
                return true
            }
        }
        return false
    }

    /**
     * Rows start 14 px below the content top, leaving the fragment count line above them. With a
     * 29 px pitch, the fourth row spans top + 101 to top + 128.
     */
    private fun moveRect(index: Int): IntArray {
        val y = contentTop() + 14 + index * 29
        return intArrayOf(contentLeft(), y, contentRight(), y + 27)
    }

    private fun renderTmMoves(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        drawScaled(graphics, "${state.oreheartCount} Oreheart Fragments", contentLeft() + 2, contentTop() + 3, TEXT, 0.67f)
        if (sortedMoves.isEmpty()) return drawEmpty(graphics, "No learnable ${typeDisplayName(state.selectedMoveType)} moves.")
        // Lowercased current move ids of the selected Pokemon. Comparing them with lowercased move
        // ids makes the known check case-insensitive, matching clickTmMoves.
        val learned = selectedPokemon(state)?.currentMoves.orEmpty().map { it.lowercase() }.toSet()
        sortedMoves.drop(pageIndex * MOVES_PER_PAGE).take(MOVES_PER_PAGE).forEachIndexed { index, move ->
            val r = moveRect(index)
            val knownAlready = move.id.lowercase() in learned
            val hovered = hit(r, mx, my)
            drawTile(graphics, r, hovered && !knownAlready)
            // A 3 px stripe on the row's left edge in the move type's colour at full alpha.
            graphics.method_25294(r[0], r[1], r[0] + 3, r[3], argb(255, AdventureTheme.typeColor(move.type)))
            drawScaled(graphics, ellipsizeScaled(moveName(move), 126, 0.75f), r[0] + 7, r[1] + 4, if (knownAlready) MUTED else TEXT, 0.75f)
            val detail = if (knownAlready) {
                "Already known"
            } else {
                "${categoryName(move.category)}  PP ${move.pp}  P ${move.power.takeIf { it > 0 } ?: "-"}  A ${move.accuracy.takeIf { it >= 0 } ?: "-"}"
            }
            drawScaled(graphics, detail, r[0] + 7, r[1] + 16, if (knownAlready) ALIVE_TEXT else MUTED, 0.58f)
            if (hovered) pendingTooltip = listOf(
                class_2561.method_43470(moveName(move)),
                class_2561.method_43470("${typeDisplayName(move.type)} - ${categoryName(move.category)}"),
                class_2561.method_43470("PP: ${move.pp}  Power: ${move.power.takeIf { it > 0 } ?: "-"}  Accuracy: ${move.accuracy.takeIf { it >= 0 } ?: "-"}"),
                class_2561.method_43470(if (knownAlready) "Already known" else "Cost: 1 Oreheart Fragment - click to teach")
            )
        }
    }

    /**
     * A move the Pokemon already knows only plays the denied sound. Otherwise action 6 carries the
     * state's selected slot and the move id.
     */
    private fun clickTmMoves(state: PokeGamesMenuStatePacket, mx: Int, my: Int): Boolean {
        sortedMoves.drop(pageIndex * MOVES_PER_PAGE).take(MOVES_PER_PAGE).forEachIndexed { index, move ->
            if (hit(moveRect(index), mx, my)) {
                val alreadyKnown = selectedPokemon(state)?.currentMoves.orEmpty().any { it.equals(move.id, true) }
                if (alreadyKnown) playDenied()
                else if (!actionsBlocked()) { playPick(); sendAction(6, state.selectedPartySlot, move.id) }
                return true
            }
        }
        return false
    }

    /**
     * On the party page pageIndex selects one Pokemon by sorted position, not by slot number. For
     * example, slots [0, 2, 5] with pageIndex 2 give slot 5.
     */
    private fun partyPokemon(state: PokeGamesMenuStatePacket): PokeGamesPartyPokemon? =
        state.party.sortedBy(PokeGamesPartyPokemon::slot).getOrNull(pageIndex)

    /**
     * Three 45 px buttons on a 47 px pitch under the 78 px info card.
     */
    private fun partyButtonRect(index: Int): IntArray {
        val x = contentLeft() + index * 47
        return intArrayOf(x, contentTop() + 83, x + 45, contentTop() + 101)
    }

    /**
     * Two 68 px buttons on a 71 px pitch, reaching down to contentBottom. They are drawn even when
     * the party is empty.
     */
    private fun globalButtonRect(index: Int): IntArray {
        val x = contentLeft() + index * 71
        return intArrayOf(x, contentTop() + 108, x + 68, contentBottom())
    }

    /**
     * Moves are laid out in two columns with a 13 px row pitch. Blank entries are filtered before
     * indexing, so the columns stay packed.
     */
    private fun renderParty(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        val pokemon = partyPokemon(state)
        if (pokemon == null) drawWrapped(graphics, "Your party is empty.", contentLeft() + 6, contentTop() + 25, PANEL_W - 64, TEXT)
        else {
            val r = intArrayOf(contentLeft(), contentTop(), contentRight(), contentTop() + 78)
            drawTile(graphics, r, false)
            drawMonPortrait(graphics, pokemon, r[0] + 3, r[1] + 3, 38)
            drawWrapped(graphics, pokemon.displayName, r[0] + 45, r[1] + 7, 88, TEXT, 0.75f, 2)
            drawScaled(graphics, "Party slot ${pokemon.slot + 1}", r[0] + 45, r[1] + 29, MUTED, 0.65f)
            pokemon.currentMoves.filter(String::isNotBlank).forEachIndexed { index, move ->
                drawScaled(graphics, ellipsizeScaled(moveDisplayName(move), 64, 0.65f), r[0] + 5 + (index % 2) * 68, r[1] + 47 + (index / 2) * 13, TEXT, 0.65f)
            }
            if (hit(r, mx, my)) pendingTooltip = pokemonTooltip(pokemon)
            drawButton(graphics, partyButtonRect(0), "EVs", mx, my)
            drawButton(graphics, partyButtonRect(1), "Size", mx, my)
            drawButton(graphics, partyButtonRect(2), "Release", mx, my, danger = true)
        }
        // The label switches with heightEvolutionActive, but clickParty sends action 10 in both
        // cases.
        drawButton(graphics, globalButtonRect(0), if (state.heightEvolutionActive) "Return" else "Height Evo", mx, my)
        drawButton(graphics, globalButtonRect(1), "Refresh", mx, my)
        if (hit(globalButtonRect(0), mx, my)) pendingTooltip = listOf(class_2561.method_43470(if (state.heightEvolutionActive) "Return from height evolution" else "Teleport for height evolution"))
        if (hit(globalButtonRect(1), mx, my)) pendingTooltip = listOf(class_2561.method_43470("Refresh your event party"))
    }

    /**
     * EVs navigates to page 9 with the slot as context text, Size sends action 9 with the slot,
     * and Release only opens the confirmation. Release plays its sound without checking the
     * throttle, since it sends nothing.
     */
    private fun clickParty(state: PokeGamesMenuStatePacket, mx: Int, my: Int): Boolean {
        partyPokemon(state)?.let { pokemon ->
            if (hit(partyButtonRect(0), mx, my)) { navigate(9, pokemon.slot.toString()); return true }
            if (hit(partyButtonRect(1), mx, my)) { if (!actionsBlocked()) { playPick(); sendAction(9, pokemon.slot) }; return true }
            if (hit(partyButtonRect(2), mx, my)) { playClick(); releaseTarget = pokemon; return true }
        }
        (0..1).forEach { index ->
            if (hit(globalButtonRect(index), mx, my)) {
                // Global button 0 sends action 10 and button 1 sends action 11. Both are
                // throttled.
                if (!actionsBlocked()) { playPick(); sendAction(if (index == 0) 10 else 11) }
                return true
            }
        }
        return false
    }

    /**
     * The hub grid shifted 45 px down below the portrait. The six stats fill two rows of three.
     */
    private fun resetStatRect(index: Int): IntArray {
        val x = contentLeft() + (index % 3) * 47
        val y = contentTop() + 45 + (index / 3) * 44
        return intArrayOf(x, y, x + 45, y + 41)
    }

    /**
     * Works from the server's selected slot rather than pageIndex. If that slot has left the
     * party, only a message is shown.
     */
    private fun renderResetEvStats(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        val pokemon = selectedPokemon(state) ?: return drawEmpty(graphics, "That Pokemon is no longer in your party.")
        drawMonPortrait(graphics, pokemon, contentLeft(), contentTop(), 36)
        drawWrapped(graphics, pokemon.displayName, contentLeft() + 40, contentTop() + 4, PANEL_W - 93, TEXT, 0.75f, 2)
        drawScaled(graphics, "Reset a stat to 0 EVs", contentLeft() + 40, contentTop() + 27, MUTED, 0.6f)
        RESET_STATS.forEachIndexed { index, stat ->
            val r = resetStatRect(index)
            drawTile(graphics, r, hit(r, mx, my))
            drawCenteredScaled(graphics, stat.shortName, (r[0] + r[2]) / 2, r[1] + 8, TEXT, 0.85f)
            drawCenteredScaled(graphics, "Reset", (r[0] + r[2]) / 2, r[1] + 26, MUTED, 0.65f)
            if (hit(r, mx, my)) pendingTooltip = listOf(class_2561.method_43470("Reset ${stat.displayName} EVs to 0"))
        }
    }

    /**
     * Returns false when no Pokemon is selected, so the click falls through to the superclass.
     * Otherwise action 8 carries the selected slot and the stat id.
     */
    private fun clickResetEvStats(state: PokeGamesMenuStatePacket, mx: Int, my: Int): Boolean {
        if (selectedPokemon(state) == null) return false
        RESET_STATS.forEachIndexed { index, stat ->
            if (hit(resetStatRect(index), mx, my)) {
                if (!actionsBlocked()) { playPick(); sendAction(8, state.selectedPartySlot, stat.id) }
                return true
            }
        }
        return false
    }

    /**
     * Wraps each server line at 180 px in unscaled units, which is 135 px when drawn at 0.75
     * scale, inside the 139 px content width. Blank lines become one empty line so gaps survive.
     * It is recomputed on every call.
     */
    private fun flattenedLines(lines: List<String>): List<class_5481> =
        lines.flatMap { line -> if (line.isBlank()) listOf(class_2561.method_43473().method_30937()) else field_22793.method_1728(class_2561.method_43470(line), 180) }

    /**
     * Page 7 adds a heading and Rewards button and shows 11 rows starting 20 px down. Page 8 shows
     * 13 rows from 3 px down. Both use a 10 px pitch, so 13 rows take 130 px.
     */
    private fun renderLines(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        val isInfo = state.page == 7
        if (isInfo) {
            drawScaled(graphics, "Event rules", contentLeft() + 2, contentTop() + 4, TEXT, 0.7f)
            drawButton(graphics, rewardsButtonRect(), "Rewards", mx, my)
        }
        val rows = if (isInfo) INFO_LINES_PER_PAGE else LINES_PER_PAGE
        val lines = flattenedLines(state.lines).drop(pageIndex * rows).take(rows)
        if (lines.isEmpty()) return drawEmpty(graphics, "Nothing to show yet.")
        val top = contentTop() + if (isInfo) 20 else 3
        lines.forEachIndexed { index, line ->
            val pose = graphics.method_51448(); pose.method_22903(); pose.method_46416((contentLeft() + 2).toFloat(), (top + index * 10).toFloat(), 0f)
            pose.method_22905(0.75f, 0.75f, 1f); graphics.method_51430(field_22793, line, 0, 0, TEXT, true); pose.method_22909()
        }
    }

    /**
     * Always at least 1. The party page has one sub-page per Pokemon, and pages 7 and 8 differ
     * only in rows per sub-page.
     */
    private fun pageCount(state: PokeGamesMenuStatePacket): Int = when (state.page) {
        1 -> pagesFor(state.participants.size, PLAYERS_PER_PAGE)
        2 -> pagesFor(state.rewards.size, REWARDS_PER_PAGE)
        3 -> pagesFor(state.party.size, PARTY_PER_PAGE)
        4 -> pagesFor(STANDARD_TYPES.size, TYPES_PER_PAGE)
        5 -> pagesFor(sortedMoves.size, MOVES_PER_PAGE)
        6 -> state.party.size.coerceAtLeast(1)
        7 -> pagesFor(flattenedLines(state.lines).size, INFO_LINES_PER_PAGE)
        8 -> pagesFor(flattenedLines(state.lines).size, LINES_PER_PAGE)
        else -> 1
    }

    /**
     * Ceiling division with a floor of 1. For example, 11 players at 5 per page give (11 + 4) / 5
     * = 3, and 0 items give 1.
     */
    private fun pagesFor(size: Int, perPage: Int): Int = ((size + perPage - 1) / perPage).coerceAtLeast(1)

    private fun pagerRect(next: Boolean): IntArray {
        val x = originX() + if (next) 150 else 28
        return intArrayOf(x, originY() + 180, x + 14, originY() + 192)
    }

    /**
     * The hub footer shows elapsed event time, or a waiting text before the start. Other pages
     * show "n / count" only when there are several sub-pages, and pager buttons are disabled at
     * either end.
     */
    private fun drawFooter(graphics: class_332, state: PokeGamesMenuStatePacket, mx: Int, my: Int) {
        val count = pageCount(state)
        val footer: String = when {
            state.page == 0 -> if (state.eventStarted) formatDuration(eventElapsedMillis(state)) else "Waiting for event"
            count > 1 -> "${pageIndex + 1} / $count"
            else -> "PokeGames"
        }
        drawCenteredScaled(graphics, footer, originX() + 95, originY() + 183, TEXT, 0.7f)
        if (count > 1) {
            drawButton(graphics, pagerRect(false), "<", mx, my, enabled = pageIndex > 0)
            drawButton(graphics, pagerRect(true), ">", mx, my, enabled = pageIndex < count - 1)
        }
    }

    /**
     * Purely local and sends no packet. Because of the clamp, pushing past either end leaves the
     * index unchanged and plays no sound.
     */
    private fun changePage(delta: Int, state: PokeGamesMenuStatePacket) {
        val next = (pageIndex + delta).coerceIn(0, pageCount(state) - 1)
        if (next != pageIndex) { pageIndex = next; playClick() }
    }

    /**
     * A 157×105 box offset 17 px right and 50 px down inside the panel.
     */
    private fun confirmationRect(): IntArray {
        val x = originX() + 17; val y = originY() + 50
        return intArrayOf(x, y, x + 157, y + 105)
    }

    /**
     * The confirm button sits at the left (8 px in) and Cancel at the right (83 px in). Both are
     * 66×19 and end 7 px above the box bottom.
     */
    private fun confirmationButtonRect(confirm: Boolean): IntArray {
        val r = confirmationRect()
        val x = r[0] + if (confirm) 8 else 83
        return intArrayOf(x, r[3] - 26, x + 66, r[3] - 7)
    }

    /**
     * Translated 200 in z and dims the whole screen, so it covers page content, item icons and the
     * toast at z 180.
     */
    private fun drawConfirmation(graphics: class_332, mx: Int, my: Int) {
        val target = releaseTarget
        if (!confirmLeave && target == null) return
        val r = confirmationRect()
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        graphics.method_25294(0, 0, field_22789, field_22790, 0x90000000.toInt())
        fillRounded(graphics, r[0], r[1], r[2], r[3], 0xFF174D64.toInt())
        drawBorder(graphics, r, 0xFF9DECF0.toInt())
        val title = if (confirmLeave) "Leave PokeGames?" else "Release ${target?.displayName}?"
        val body = if (confirmLeave) "You will leave the event." else "This removes the Pokemon from your event party."
        drawWrapped(graphics, title, r[0] + 9, r[1] + 10, PANEL_W - 52, TEXT, 0.85f, 3)
        drawWrapped(graphics, body, r[0] + 9, r[1] + 43, PANEL_W - 52, MUTED, 0.72f, 3)
        drawButton(graphics, confirmationButtonRect(true), if (confirmLeave) "Leave" else "Release", mx, my, danger = true)
        drawButton(graphics, confirmationButtonRect(false), "Cancel", mx, my)
        pose.method_22909()
    }

    /**
     * Always returns true, so no click reaches the page underneath. A confirm click while
     * throttled does nothing and leaves the overlay open. Cancel or any click outside the box
     * dismisses it, and other clicks inside the box are ignored.
     */
    private fun clickConfirmation(mx: Int, my: Int): Boolean {
        when {
            hit(confirmationButtonRect(true), mx, my) -> if (!actionsBlocked()) {
                playClick()
                // Release sends action 7 with the slot captured when the overlay opened,
                // regardless of later state changes.
                if (confirmLeave) sendAction(12) else releaseTarget?.let { sendAction(7, it.slot) }
                confirmLeave = false; releaseTarget = null
            }
            hit(confirmationButtonRect(false), mx, my) || !hit(confirmationRect(), mx, my) -> {
                playClick(); confirmLeave = false; releaseTarget = null
            }
        }
        return true
    }

    /**
     * Expiry is checked only here at draw time, clearing the text after 3500 ms. For example, two
     * lines give a height of 2 * 9 + 10 = 28, and the box is anchored 16 px above the panel
     * bottom, so it grows upward.
     */
    private fun drawToast(graphics: class_332, time: Long) {
        if (toastText.isBlank()) return
        if (time - toastShownAt >= TOAST_TOTAL_MS) { toastText = ""; return }
        // Wrapping at 193 unscaled px matches drawWrapped's 145 px at 0.75 scale (145 / 0.75 ≈
        // 193), so the measured height fits the lines drawn.
        val lines = field_22793.method_1728(class_2561.method_43470(toastText), 193)
        val h = lines.size * 9 + 10
        val x = originX() + 17; val y = originY() + PANEL_H - h - 16
        val pose = graphics.method_51448(); pose.method_22903(); pose.method_46416(0f, 0f, 180f)
        fillRounded(graphics, x, y, x + PANEL_W - 34, y + h, 0xF0174D64.toInt())
        drawBorder(graphics, intArrayOf(x, y, x + PANEL_W - 34, y + h), if (toastKind == 2) 0xFFFFA7A7.toInt() else 0xFFBDFFC6.toInt())
        drawWrapped(graphics, toastText, x + 6, y + 5, 145, TEXT, 0.75f)
        pose.method_22909()
    }

    /**
     * Only the left button (0) is handled here. Checks run in order: overlay, Back, pager, the
     * Rewards button on page 7, then the page-specific handler.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        if (confirmLeave || releaseTarget != null) return clickConfirmation(mx, my)
        val state = snapshot ?: return super.method_25402(mouseX, mouseY, button)
        if (state.page != 0 && hit(backRect(), mx, my)) { navigate(backTarget(state.page)); return true }
        if (pageCount(state) > 1) {
            if (hit(pagerRect(false), mx, my)) { changePage(-1, state); return true }
            if (hit(pagerRect(true), mx, my)) { changePage(1, state); return true }
        }
        if (state.page == 7 && hit(rewardsButtonRect(), mx, my)) { navigate(2); return true }
        val handled = when (state.page) {
            0 -> clickHub(state, mx, my)
            3 -> clickTmParty(state, mx, my)
            4 -> clickTmTypes(mx, my)
            5 -> clickTmMoves(state, mx, my)
            6 -> clickParty(state, mx, my)
            9 -> clickResetEvStats(state, mx, my)
            else -> false
        }
        return handled || super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Scrolling is swallowed while the overlay is open. Scrolling up (positive) moves to the
     * previous sub-page.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (confirmLeave || releaseTarget != null) return true
        val state = snapshot ?: return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        if (scrollY != 0.0 && pageCount(state) > 1) { changePage(if (scrollY > 0) -1 else 1, state); return true }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    /**
     * While the overlay is open, Escape or the inventory key only dismiss it and every key is
     * swallowed, so Escape does not close the screen. Outside the overlay, the inventory key
     * closes through the close override, sending the close action.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (confirmLeave || releaseTarget != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
                confirmLeave = false; releaseTarget = null
            }
            return true
        }
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) { method_25419(); return true }
        val state = snapshot
        if (state != null && (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_LEFT)) {
            changePage(if (keyCode == GLFW.GLFW_KEY_LEFT) -1 else 1, state); return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Stretches the 25×25 slot texture to the rectangle. Hover adds a faint fill and a 1 px frame.
     */
    private fun drawTile(graphics: class_332, r: IntArray, hovered: Boolean) {
        graphics.method_25293(SLOT_TEXTURE, r[0], r[1], r[2] - r[0], r[3] - r[1], 0f, 0f, 25, 25, 25, 25)
        if (hovered) {
            graphics.method_25294(r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, 0x26FFFFFF)
            drawBorder(graphics, r, 0xFFD6FFFF.toInt())
        }
    }

    /**
     * A disabled button is never treated as hovered. Label centring assumes about 6 px of text
     * height: an 18 px tall button puts the label 6 px below its top.
     */
    private fun drawButton(graphics: class_332, r: IntArray, label: String, mx: Int, my: Int, danger: Boolean = false, enabled: Boolean = true) {
        val hovered = enabled && hit(r, mx, my)
        val fill = when {
            !enabled -> 0x503A96B6
            danger -> if (hovered) 0xECA85564.toInt() else 0xCF93475A.toInt()
            else -> if (hovered) 0xDD247996.toInt() else 0xA82B7B94.toInt()
        }
        graphics.method_25294(r[0], r[1], r[2], r[3], fill)
        if (hovered) drawBorder(graphics, r, 0xBBE0FFFF.toInt())
        val y = r[1] + ((r[3] - r[1] - 6) / 2)
        drawCenteredScaled(graphics, label, (r[0] + r[2]) / 2, y, if (enabled) TEXT else MUTED, 0.68f)
    }

    /**
     * Wraps at width / scale in unscaled font units, so lines fit the given width after scaling.
     * The line pitch stays 9 px at any scale, and lines beyond maxLines are dropped.
     */
    private fun drawWrapped(graphics: class_332, text: String, x: Int, y: Int, width: Int, color: Int, scale: Float = 0.75f, maxLines: Int = Int.MAX_VALUE) {
        field_22793.method_1728(class_2561.method_43470(text), (width / scale).toInt()).take(maxLines).forEachIndexed { index, line ->
            val pose = graphics.method_51448(); pose.method_22903(); pose.method_46416(x.toFloat(), (y + index * 9).toFloat(), 0f)
            pose.method_22905(scale, scale, 1f); graphics.method_51430(field_22793, line, 0, 0, color, true); pose.method_22909()
        }
    }

    private fun drawEmpty(graphics: class_332, text: String) = drawWrapped(graphics, text, contentLeft() + 6, contentTop() + 45, PANEL_W - 64, TEXT)

    /**
     * The first line is the name. Blank move slots are skipped, and "No current moves" is used
     * when none remain.
     */
    private fun pokemonTooltip(mon: PokeGamesPartyPokemon): List<class_2561> {
        val lines = mutableListOf<class_2561>(class_2561.method_43470(mon.displayName))
        val moves = mon.currentMoves.filter(String::isNotBlank)
        if (moves.isEmpty()) lines += class_2561.method_43470("No current moves")
        else moves.forEach { lines += class_2561.method_43470(moveDisplayName(it)) }
        return lines
    }

    /**
     * Takes the player's profile, or the session profile when there is no player. It then prefers
     * the profile from the network player list entry with the same id, and builds a new head stack
     * only when the resolved instance changes.
     */
    private fun currentPlayerHead(): class_1799? {
        val minecraft = field_22787 ?: return null
        val profile = minecraft.field_1724?.method_7334() ?: minecraft.method_53462()
        val resolved: GameProfile = minecraft.method_1562()?.method_2871(profile.id)?.method_2966() ?: profile
        if (hubHeadProfile !== resolved) {
            hubHeadProfile = resolved
            hubHead = class_1799(class_1802.field_8575).also {
                it.method_57379(class_9334.field_49617, class_9296(resolved))
            }
        }
        return hubHead
    }

    // Prefers the tab-list skin, then the cache, then an async profile lookup; falls back to the offline-UUID default skin.
    private fun playerSkin(name: String): class_8685 {
        val minecraft = field_22787
        val key = name.lowercase()
        // The tab-list lookup uses the exact name and also refreshes the cache under the
        // lowercased key.
        minecraft?.method_1562()?.method_2874(name)?.method_52810()?.let {
            playerSkins[key] = it
            return it
        }
        playerSkins[key]?.let { return it }
        // add() returns false for a name already requested, so the lookup starts once. The result
        // is stored through minecraft.execute on the client thread, and any failure is discarded
        // by exceptionally.
        if (minecraft != null && requestedPlayerProfiles.add(key)) {
            class_2631.method_52580(name).thenCompose { profile ->
                if (profile.isPresent) {
                    DeltaSkins.load(profile.get().id)
                } else {
                    CompletableFuture.completedFuture<class_8685?>(null)
                }
            }.thenAccept { loadedSkin ->
                if (loadedSkin != null) minecraft.execute { playerSkins[key] = loadedSkin }
            }.exceptionally { null }
        }
        // The fallback is computed on every call from a name-based UUID, so it stays stable for
        // the same name until a real skin is cached.
        return class_1068.method_4648(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8)))
    }

    /**
     * Matches by slot value rather than list position, returning null when no Pokemon has that
     * slot.
     */
    private fun selectedPokemon(state: PokeGamesMenuStatePacket): PokeGamesPartyPokemon? =
        state.party.firstOrNull { it.slot == state.selectedPartySlot }

    /**
     * Ids that fail to parse give null instead of throwing, and drawMonPortrait then draws
     * nothing.
     */
    private fun resolveSpecies(id: String): Species? =
        runCatching { class_2960.method_60654(id) }.getOrNull()?.let(PokemonSpecies::getByIdentifier)

    private fun moveName(move: PokeGamesMoveOption): String =
        move.displayName.ifBlank { moveDisplayName(move.id) }

    private fun moveDisplayName(id: String): String =
        if (id.isBlank()) "" else class_2561.method_43471("cobblemon.move.$id").string

    /**
     * Names not found among the elemental types are only capitalised, so "fire" becomes "Fire".
     */
    private fun typeDisplayName(name: String): String =
        ElementalTypes.get(name)?.displayName?.string ?: name.replaceFirstChar { it.uppercase() }

    private fun categoryName(category: String): String = when (category.lowercase()) {
        "physical" -> "Physical"; "special" -> "Special"; "status" -> "Status"
        else -> category.replaceFirstChar { it.uppercase() }
    }

    /**
     * Cached stacks that report empty give null, so callers draw no icon for them. An unparseable
     * id falls back to a fixed item stack.
     */
    private fun iconStack(id: String): class_1799? = iconCache.getOrPut(id) {
        val item = runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(id)) }.getOrNull() ?: class_1802.field_8162
        class_1799(item)
    }.takeUnless { it.method_7960() }

    /**
     * The scale is 2.5 * size / 28, so a 36 px portrait scales by about 3.21. runCatching keeps a
     * model rendering error from escaping, and the pose pop and method_44380 below still run.
     */
    private fun drawMonPortrait(graphics: class_332, mon: PokeGamesPartyPokemon, x: Int, y: Int, size: Int) {
        val species = resolveSpecies(mon.speciesId) ?: return
        // Aspects are sorted so the same set always maps to the same FloatingState.
        val key = "${mon.speciesId}|${mon.aspects.sorted().joinToString(",")}"
        graphics.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val pose = graphics.method_51448(); pose.method_22903()
        pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
        val scale = 2.5f * size / 28f; pose.method_22905(scale, scale, 1f)
        runCatching {
            drawProfilePokemon(
                renderablePokemon = RenderablePokemon(species, mon.aspects.toSet()),
                matrixStack = pose,
                rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
                state = monStates.getOrPut(key) { FloatingState() },
                partialTicks = lastPartialTick,
                scale = 4.5f
            )
        }
        pose.method_22909(); graphics.method_44380()
    }

    /**
     * Local wall-clock time in milliseconds, used for the throttle, toasts and clock
     * extrapolation.
     */
    private fun now(): Long = System.currentTimeMillis()
    // Accounts for client/server wall-clock offset without requiring synchronized clocks.
    private fun estimatedServerNow(): Long = serverClockAtSnapshot + (now() - localClockReceivedAt).coerceAtLeast(0L)
    /**
     * Returns 0 before the start or when there is no start time, and clamps negative results. For
     * example, a snapshot server time of 1,000,000, 5,000 ms since arrival and a start of 940,000
     * give 65,000 ms.
     */
    private fun eventElapsedMillis(state: PokeGamesMenuStatePacket): Long =
        if (!state.eventStarted || state.eventStartEpochMillis <= 0L) 0L else (estimatedServerNow() - state.eventStartEpochMillis).coerceAtLeast(0L)

    /**
     * For example, 3,725,000 ms is 3725 s, which gives "1:02:05". Under an hour the format is
     * "MM:SS", such as "01:05".
     */
    private fun formatDuration(millis: Long): String {
        val seconds = millis / 1000L
        val hours = seconds / 3600L
        val minutes = seconds % 3600L / 60L
        val remaining = seconds % 60L
        return if (hours > 0L) "%d:%02d:%02d".format(hours, minutes, remaining) else "%02d:%02d".format(minutes, remaining)
    }

    /**
     * Half-open test: right and bottom edges are outside the rectangle.
     */
    private fun hit(r: IntArray, x: Int, y: Int): Boolean = x in r[0] until r[2] && y in r[1] until r[3]
    /**
     * Alpha is clamped and any high bits of rgb are dropped. For example, argb(0x45, 0x12345678)
     * gives 0x45345678.
     */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
    /**
     * Rounds the scaled width up so right-aligned text never overruns its edge.
     */
    private fun sw(text: String, scale: Float): Int = ceil(field_22793.method_1727(text) * scale).toInt()

    /**
     * Scales about the origin, so coordinates are divided by the scale and rounded. For example, x
     * = 29 at 0.7 becomes 41, drawn at 28.7.
     */
    private fun drawScaled(graphics: class_332, text: String, x: Int, y: Int, color: Int, scale: Float, shadow: Boolean = true) {
        val pose = graphics.method_51448(); pose.method_22903(); pose.method_22905(scale, scale, 1f)
        graphics.method_51433(field_22793, text, Math.round(x / scale), Math.round(y / scale), color, shadow); pose.method_22909()
    }

    /**
     * Translates before scaling, so the centring offset is in unscaled font units and the text
     * centres exactly on centerX.
     */
    private fun drawCenteredScaled(graphics: class_332, text: String, centerX: Int, y: Int, color: Int, scale: Float, shadow: Boolean = true) {
        val pose = graphics.method_51448(); pose.method_22903(); pose.method_46416(centerX.toFloat(), y.toFloat(), 0f); pose.method_22905(scale, scale, 1f)
        graphics.method_51433(field_22793, text, -field_22793.method_1727(text) / 2, 0, color, shadow); pose.method_22909()
    }

    /**
     * Both widths are in unscaled font units. The text is cut to leave room for "..." and the cut
     * width floors at 0.
     */
    private fun ellipsize(text: String, maxWidth: Int): String =
        if (field_22793.method_1727(text) <= maxWidth) text else field_22793.method_27523(text, (maxWidth - field_22793.method_1727("...")).coerceAtLeast(0)) + "..."

    /**
     * For example, 110 px at 0.75 scale allows 146 unscaled px.
     */
    private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String =
        ellipsize(text, (maxWidth / scale).toInt())

    /**
     * A 1 px frame inside the rectangle. The side strips skip the corner rows so no pixel is drawn
     * twice.
     */
    private fun drawBorder(graphics: class_332, r: IntArray, color: Int) {
        graphics.method_25294(r[0], r[1], r[2], r[1] + 1, color)
        graphics.method_25294(r[0], r[3] - 1, r[2], r[3], color)
        graphics.method_25294(r[0], r[1] + 1, r[0] + 1, r[3] - 1, color)
        graphics.method_25294(r[2] - 1, r[1] + 1, r[2], r[3] - 1, color)
    }

    /**
     * Rectangles under 6 px in either dimension get a plain fill. Otherwise five fills trim the
     * corners into a stepped rounded shape.
     */
    private fun fillRounded(graphics: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        if (x1 - x0 < 6 || y1 - y0 < 6) return graphics.method_25294(x0, y0, x1, y1, color)
        graphics.method_25294(x0 + 2, y0, x1 - 2, y1, color); graphics.method_25294(x0 + 1, y0 + 1, x0 + 2, y1 - 1, color)
        graphics.method_25294(x1 - 2, y0 + 1, x1 - 1, y1 - 1, color); graphics.method_25294(x0, y0 + 2, x0 + 1, y1 - 2, color)
        graphics.method_25294(x1 - 1, y0 + 2, x1, y1 - 2, color)
    }

    /**
     * Sound failures are discarded by runCatching.
     */
    private fun playClick() { runCatching { field_22787?.method_1483()?.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1f)) } }
    private fun playPick() { runCatching { field_22787?.method_1483()?.method_4873(class_1109.method_4758(CobblemonSounds.POKEDEX_CLICK_SHORT, 1f)) } }
    private fun playDenied() { runCatching { field_22787?.method_1483()?.method_4873(class_1109.method_4758(class_3417.field_15008, 1f)) } }

    /**
     * page is used only for PAGE entries, and icon is an item id resolved through iconStack.
     */
    private data class HubEntry(
        val label: String,
        val description: String,
        val icon: String,
        val kind: HubKind = HubKind.PAGE,
        val page: Int = 0,
        val aliveOnly: Boolean = false
    )

    private enum class HubKind { PAGE, BATTLE_SHOP, LEAVE }
    /**
     * The id is sent in action 8's first string, and shortName labels the tile.
     */
    private data class ResetStat(val id: String, val shortName: String, val displayName: String)

    companion object {
        /**
         * Written by sendCloseIfNeeded and shared by all instances, so it outlives the screen.
         */
        internal var lastUserClosedSessionId = 0
        /**
         * The time window in which actionsBlocked rejects a new action after a send.
         */
        private const val PENDING_ACTION_MS = 400L
        private const val TOAST_TOTAL_MS = 3500L
        private const val PANEL_W = 191
        private const val PANEL_H = 207
        private const val TEXT = 0xFFFFFFFF.toInt()
        private const val MUTED = 0xFFE0F7FA.toInt()
        private const val ALIVE_TEXT = 0xFFEDFFD1.toInt()
        private const val TEXT_SCALE = 0.75f
        private val BACKGROUND_TEXTURE = assetResource("textures/gui/pokegames/background.png")

        private val OVERLAY_TEXTURE = assetResource("textures/gui/pokegames/search_overlay.png")

        private val SLOT_TEXTURE = assetResource("textures/gui/pokegames/slot.png")
        /**
         * Per-page counts match row pitch and content height. For example, 5 players * 26 px = 130
         * px, within the 133 px content height.
         */
        private const val PLAYERS_PER_PAGE = 5
        private const val REWARDS_PER_PAGE = 4
        private const val PARTY_PER_PAGE = 3
        private const val TYPES_PER_PAGE = 9
        private const val MOVES_PER_PAGE = 4
        private const val LINES_PER_PAGE = 13
        private const val INFO_LINES_PER_PAGE = 11
        /**
         * List order fixes grid position. The Players entry is recognised by page 1 for the head
         * icon.
         */
        private val HUB_ENTRIES = listOf(
            HubEntry("Party", "Release Pokemon, reset EVs or size, and refresh your party.", "cobblemon:poke_ball", page = 6, aliveOnly = true),
            HubEntry("Players", "See players, their status, and leaderboard points.", "minecraft:player_head", page = 1),
            HubEntry("TMs", "Spend Oreheart Fragments to teach TM, tutor, and egg moves.", "cobblemon:technical_machine", page = 3, aliveOnly = true),
            HubEntry("Battle Shop", "Spend Prismatic Fragments to improve your Pokemon.", "cobblemon:ability_capsule", kind = HubKind.BATTLE_SHOP, aliveOnly = true),
            HubEntry("Info", "Review the event rules, crates, and placement rewards.", "minecraft:book", page = 7),
            HubEntry("Stats", "Review your PokeGames statistics.", "minecraft:nether_star", page = 8),
            HubEntry("Leave", "Leave PokeGames and return to the event spawn.", "minecraft:barrier", kind = HubKind.LEAVE)
        )
        /**
         * Display order of the type grid. 18 entries at nine per page make two sub-pages.
         */
        private val STANDARD_TYPES = listOf(
            ElementalTypes.NORMAL, ElementalTypes.FIRE, ElementalTypes.WATER, ElementalTypes.GRASS,
            ElementalTypes.ELECTRIC, ElementalTypes.ICE, ElementalTypes.FIGHTING, ElementalTypes.POISON,
            ElementalTypes.GROUND, ElementalTypes.FLYING, ElementalTypes.PSYCHIC, ElementalTypes.BUG,
            ElementalTypes.ROCK, ElementalTypes.GHOST, ElementalTypes.DRAGON, ElementalTypes.DARK,
            ElementalTypes.STEEL, ElementalTypes.FAIRY
        )
        /**
         * Six stats in a fixed order, filling the two-row reset grid.
         */
        private val RESET_STATS = listOf(
            ResetStat("hp", "HP", "HP"), ResetStat("attack", "ATK", "Attack"), ResetStat("defense", "DEF", "Defense"),
            ResetStat("specialattack", "SPA", "Sp. Attack"), ResetStat("specialdefense", "SPD", "Sp. Defense"),
            ResetStat("speed", "SPE", "Speed")
        )
    }
}
