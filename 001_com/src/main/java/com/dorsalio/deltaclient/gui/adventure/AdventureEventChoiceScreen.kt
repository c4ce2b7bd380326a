/*
 * Runs a client-side chooser window for a server-run event. Each incoming
 * AdventureEventChoicePacket goes to applyState, which either keeps or reseeds the local
 * selection. Every frame the window lays itself out from that packet and records the rects of the
 * cards, rows and buttons it drew. The mouse and key handlers hit-test those recorded rects,
 * change the selection and re-check it with sanitize. The selection is echoed to the server as a
 * throttled, deduplicated cursor action, and Confirm sends a pick action that locks input until
 * the next packet or a timeout; closing paths set flags so removal reports an exit only when
 * nothing else explains it.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventChoicePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventMember
import com.dorsalio.deltaclient.network.adventure.AdventureEventMove
import com.dorsalio.deltaclient.network.adventure.AdventureEventOption
import com.dorsalio.deltaclient.network.adventure.AdventureEventTeam
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * The Random Event chooser. The packet's mode decides the flow:
 *
 *  * `1` — a three-step drill-down: pick a Pokémon, pick one of its moves, then pick one
 *    of that move's upgrades.
 *  * `3` — replace: pick a Pokémon or a team's free slot, with an optional two-click cancel.
 *  * anything else — pick a single Pokémon.
 *
 * A side that cannot act gets the same window read-only, mirroring the chooser's cursor
 * from the packet, with every input gated off.
 */
class AdventureEventChoiceScreen(private val parent: class_437?) :
    class_437(class_2561.method_43470("Random Event")) {

    /** The event's accent colour, or the default when the packet gives none. */
    private val eventAccent: Int get() = state?.accentRgb?.takeIf { it != 0 } ?: ACCENT_LUNAR

    /** The latest packet — the source of truth. `null` until the first one lands. */
    private var state: AdventureEventChoicePacket? = null

    /** The Pokémon whose moves are open, and the move within it awaiting an upgrade. */
    private var openMember: String = ""
    /**
     * -1 when no move is open; otherwise a move's slot, matched against AdventureEventMove.slot
     * rather than against its list index.
     */
    private var openMove: Int = -1
    /**
     * The upgrade id picked within the open move; empty until chosen, and filled in automatically
     * by sanitize when the move offers exactly one upgrade.
     */
    private var selectedOption: String = ""

    /** The selection awaiting Confirm outside the drill-down mode. */
    private var selected: String = ""

    /** A pick has been sent; cleared by the next state. */
    private var pickSent = false

    /** Input stays locked until this time after a pick is sent. */
    private var actionLockedUntil = 0L

    /** The server closed this window. */
    private var serverClosing = false

    /** The user closed the screen; `removed()` then sends nothing. */
    private var userClosing = false

    /**
     * Millis until which a first Cancel click stays armed; 0 means disarmed. Picking a card, a
     * second Cancel click or a reseeded state resets it to 0.
     */
    private var cancelArmedUntil = 0L

    /** The last cursor actually sent — echoes are suppressed. */
    private var sentCursor: Cursor? = null
    /**
     * When the last cursor echo went out, used by the throttle in flushCursor.
     */
    private var cursorSentAt = 0L

    /**
     * Per-key portrait animation state: render opens each frame with beginFrame, drawPortrait
     * advances one key at a time, and applyState retains only the keys that portraitKeys lists for
     * the current packet.
     */
    private val portraits = TimedPortraitStates()

    /** What is under the mouse this frame, for the deferred tooltip pass. */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * Display names per full item id string, filled lazily by itemName and kept for the life of
     * the screen.
     */
    private val itemNames = HashMap<String, String>()
    /**
     * Icon stacks per full item id, including empty stacks for ids that did not resolve, so a
     * failed lookup is not repeated every frame.
     */
    private val iconCache = HashMap<String, class_1799>()

    /**
     * These hit-test lists are rebuilt by every draw pass and read by the click handler, so a
     * click always targets what was last drawn.
     */
    private var partyCards: List<PartyCard> = emptyList()
    private var moveRows: List<Pair<IntArray, AdventureEventMove>> = emptyList()
    private var upgradeCards: List<Pair<IntArray, AdventureEventOption>> = emptyList()
    private var buttons: List<Button> = emptyList()

    /**
     * The selection in its wire shape; data-class equality is what lets flushCursor skip unchanged
     * cursors. Outside mode 1, move is -1 and option is empty.
     */
    private data class Cursor(val member: String, val move: Int, val option: String)

    /**
     * Only mode 1 ever goes past PARTY, and step derives the current value from the selection
     * instead of storing it.
     */
    private enum class Step { PARTY, MOVE, UPGRADE }

    /** One party card's on-screen rect plus what it stands for. */
    private class PartyCard(
        val rect: IntArray,
        val team: AdventureEventTeam,
        val member: AdventureEventMember?,
        val addId: String,
    )

    /**
     * A footer button as drawn this frame; enabled is fixed at draw time and checked again when
     * the click arrives.
     */
    private class Button(
        val rect: IntArray,
        val label: String,
        val accent: Int,
        val enabled: Boolean,
        val onClick: () -> Unit,
    )

    /**
     * Returns 0 before any packet has arrived.
     */
    val sessionId: Int get() = state?.sessionId ?: 0

    /** No blur or darkening: the gradient drawn in render is the backdrop. */
    override fun method_57734(partialTick: Float) = Unit
    override fun method_57735(graphics: class_332) = Unit

    override fun method_25421() = false

    /**
     * Called for every packet. Clearing pickSent and the action lock first means any new state,
     * even one that repeats the old, reopens input after a pick.
     */
    fun applyState(packet: AdventureEventChoicePacket) {
        val prev = state
        state = packet
        pickSent = false
        actionLockedUntil = 0L
        // fresh is true for the first packet or for a new session id; prev!! below is only reached
        // when fresh is false, so prev is non-null there.
        val fresh = prev == null || prev.sessionId != packet.sessionId
        // For example, a same-session packet with canAct true after one with canAct false is a
        // hand-over and falls through to reseed; two packets that both have canAct false keep the
        // mirrored view.
        if (!fresh && (!packet.canAct || prev!!.canAct)) {
            // Same session and no hand-over to this side: keep the local selection,
            // only dropping what the new packet no longer allows.
            sanitize()
            portraits.retain(portraitKeys(packet))
            return
        }
        // A new session, or the menu passing to this side: seed the selection from the
        // server's cursor.
        openMember = ""; openMove = -1; selectedOption = ""; selected = ""
        cancelArmedUntil = 0L
        // A side that cannot act leaves every local field empty, because the view helpers read the
        // packet's cursor for it instead.
        if (packet.canAct) {
            if (packet.mode == 1) {
                openMember = packet.cursorMember
                openMove = packet.cursorMove
                selectedOption = packet.cursorOption
            } else {
                selected = packet.cursorMember
            }
        }
        // sentCursor is set to the server's cursor before sanitize runs, so the first flushCursor
        // only sends when sanitize or a click has changed the seeded selection.
        sentCursor = wireCursor(packet)
        sanitize()
        portraits.retain(portraitKeys(packet))
    }

    /** The server closed the menu: return to the parent without reporting anything. */
    fun serverClosed() {
        // Set before switching screens, so the removal hook and flushCursor both see it and send
        // nothing.
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    /**
     * Per-frame draw. The portrait frame is opened and the tooltip cleared first, because the
     * helpers below set them; flushCursor runs here so that a throttled echo goes out once its
     * interval has passed.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        portraits.beginFrame()
        pendingTooltip = null
        flushCursor()
        graphics.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())

        val s = state
        // With no packet yet, every hit list is emptied, so clicks do nothing until a state lands.
        if (s == null) {
            partyCards = emptyList()
            moveRows = emptyList()
            upgradeCards = emptyList()
            buttons = emptyList()
        } else {
            val step = step(s)
            // Evaluated once per frame and passed down, so every card and button in this frame
            // agrees on whether input is live.
            val live = inputLive(s)
            val headerH = headerHeight(s)
            val contentH = contentHeight(s, step, headerH)
            // Height of the stacked sections, built from the same helpers that the draw calls use
            // for their own sizes.
            val totalH = headerH + SECTION_GAP + contentH + SECTION_GAP + FOOTER_H
            // Centres the block vertically but never starts it above MARGIN: a 200 px block on a
            // 240 px screen starts at 20, while a 260 px block starts at 6 and runs past the
            // bottom.
            val top = max(MARGIN, (field_22790 - totalH) / 2)

            drawHeader(graphics, s, step, top)

            val contentTop = top + headerH + SECTION_GAP
            // Cleared before drawing so that lists from a different step cannot be hit; only the
            // active step's draw refills its own list.
            partyCards = emptyList(); moveRows = emptyList(); upgradeCards = emptyList()
            when (step) {
                Step.PARTY -> drawParty(graphics, s, contentTop, contentH, mouseX, mouseY, live)
                Step.MOVE -> drawMoves(graphics, s, contentTop, mouseX, mouseY, live)
                // The upgrade step takes its card height from upgradeCardH, the same value
                // contentHeight added to 25 for this step.
                Step.UPGRADE -> drawUpgrades(graphics, s, contentTop, upgradeCardH(headerH), mouseX, mouseY, live)
            }

            drawFooter(graphics, s, step, contentTop + contentH + SECTION_GAP, mouseX, mouseY, live)
        }

        super.method_25394(graphics, mouseX, mouseY, delta)

        // Deferred until everything else has drawn.
        pendingTooltip?.let { graphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    // region Header

    /**
     * The title, up to two prompt lines and the step line as one centred block, with the
     * optional species portrait to the left of all three.
     */
    private fun drawHeader(graphics: class_332, s: AdventureEventChoicePacket, step: Step, top: Int) {
        // The width and scale choices here are repeated in headerHeight. Both must change
        // together, or the section positions and portrait centring derived from headerHeight stop
        // matching what is drawn.
        val species = resolveSpecies(s.headerSpeciesId)
        val portraitPx = if (species != null) HEADER_PORTRAIT + HEADER_PORTRAIT_GAP else 0
        // The text width is the screen less both gutters and any portrait column, capped at
        // HEADER_TEXT_MAX_W.
        val maxW = (field_22789 - 2 * SIDE_MARGIN - portraitPx).coerceAtMost(HEADER_TEXT_MAX_W)
        val title = s.title.ifBlank { "Random Event" }
        // The title is drawn at 1.5x only when it fits at that size; otherwise it is drawn at 1x
        // and ellipsized below if it is still too wide.
        val titleScale = if (field_22793.method_1727(title) * TITLE_SCALE <= maxW) TITLE_SCALE else 1f
        // The prompt wraps to at least 40 px even on a very narrow screen, and only the first
        // PROMPT_MAX_LINES lines are kept.
        val blurb = field_22793.method_1728(class_2561.method_43470(s.prompt), maxW.coerceAtLeast(40))
            .take(PROMPT_MAX_LINES)
        val stepParts = stepLine(s, step)
        // Step line width: the prefix plus its 6 px gap, counted only when a prefix exists, then
        // the instruction.
        val lineW = (if (stepParts.first.isNotEmpty()) field_22793.method_1727(stepParts.first) + STEP_PREFIX_GAP else 0) +
            field_22793.method_1727(stepParts.second)
        // Width rounds up to what actually draws.
        val titleW = ceil(field_22793.method_1727(title) * titleScale).toInt()
        val blurbW = blurb.maxOfOrNull { field_22793.method_30880(it) } ?: 0
        // The block is as wide as its widest line but no wider than maxW, so it centres on its
        // real width rather than on the cap.
        val contentW = max(titleW, max(blurbW, lineW)).coerceAtMost(maxW)
        // Centres portrait and text together; the text then starts one portrait column to the
        // right.
        val contentLeft = (field_22789 - portraitPx - contentW) / 2
        val textLeft = contentLeft + portraitPx

        if (species != null) {
            // Centres the 34 px portrait on the header's full height as computed by headerHeight.
            val portraitTop = top + (headerHeight(s) - HEADER_PORTRAIT) / 2
            fillRounded(graphics, contentLeft, portraitTop, contentLeft + HEADER_PORTRAIT,
                portraitTop + HEADER_PORTRAIT, (0x50 shl 24))
            // A thin accent line over the portrait.
            graphics.method_25294(contentLeft + 1, portraitTop, contentLeft + HEADER_PORTRAIT - 1,
                portraitTop + 1, hex(0xC0, eventAccent))
            drawPortrait(graphics, species, s.headerAspects, HEADER_KEY, contentLeft,
                portraitTop, HEADER_PORTRAIT, 1f)
        }

        var cursorY = top
        val pose = graphics.method_51448()
        pose.method_22903()
        // Translating before scaling keeps the title's origin at textLeft while its glyphs grow.
        pose.method_46416(textLeft.toFloat(), cursorY.toFloat(), 0f)
        pose.method_22905(titleScale, titleScale, 1f)
        // The width budget is divided by the scale because ellipsize measures unscaled text: a 300
        // px budget at 1.5x allows 200 unscaled pixels.
        graphics.method_51433(field_22793, ellipsize(title, (maxW / titleScale).toInt()), 0, 0,
            hex(0xFF, eventAccent), true)
        pose.method_22909()
        // Advances past the scaled title, rounded up, plus 3 px; headerHeight adds exactly the
        // same amounts.
        cursorY += ceil(field_22793.field_2000 * titleScale).toInt() + 3

        for (line in blurb) {
            graphics.method_51430(field_22793, line, textLeft, cursorY, TEXT_PRIMARY, true)
            // Each prompt line takes field_2000 + 1 px, as counted in headerHeight.
            cursorY += field_22793.field_2000 + 1
        }

        if (stepParts.second.isNotEmpty()) {
            var x = textLeft
            if (stepParts.first.isNotEmpty()) {
                // Step text is drawn 1 px below the cursor; the extra 2 px that headerHeight adds
                // after field_2000 makes room for it.
                graphics.method_51433(field_22793, stepParts.first, x, cursorY + 1, TEXT_MUTED, true)
                x += field_22793.method_1727(stepParts.first) + STEP_PREFIX_GAP
            }
            // The instruction gets whatever width is left in the content block after the prefix.
            graphics.method_51433(field_22793, ellipsize(stepParts.second, textLeft + contentW - x),
                x, cursorY + 1, hex(0xFF, ACCENT_TEAL), true)
        }
    }

    /**
     * The header block's height is the larger of its text stack and the portrait. With a line step
     * of 9, a 1.5x title and two prompt lines, the text is ceil(13.5)+3 + 2*10 + 9+2 = 48, which
     * beats the 34 px portrait.
     */
    private fun headerHeight(s: AdventureEventChoicePacket): Int {
        val species = resolveSpecies(s.headerSpeciesId)
        val portraitPx = if (species != null) HEADER_PORTRAIT + HEADER_PORTRAIT_GAP else 0
        val maxW = (field_22789 - 2 * SIDE_MARGIN - portraitPx).coerceAtMost(HEADER_TEXT_MAX_W)
        val titleScale = if (field_22793.method_1727(s.title.ifBlank { "Random Event" }) * TITLE_SCALE <= maxW) TITLE_SCALE else 1f
        val blurbLines = field_22793.method_1728(class_2561.method_43470(s.prompt), maxW.coerceAtLeast(40))
            .take(PROMPT_MAX_LINES).size
        val textH = ceil(field_22793.field_2000 * titleScale).toInt() + 3 +
            blurbLines * (field_22793.field_2000 + 1) + field_22793.field_2000 + 2
        return max(textH, if (species != null) HEADER_PORTRAIT else 0)
    }

    /** The step line's two tones: the "Step x of 3" prefix, and the instruction in teal. */
    private fun stepLine(s: AdventureEventChoicePacket, step: Step): Pair<String, String> = when (s.mode) {
        1 -> when (step) {
            Step.PARTY -> "Step 1 of 3" to "Choose a Pokémon"
            // memberName falls back to "this Pokémon" when the id is unknown or the name is blank.
            Step.MOVE -> "Step 2 of 3" to "Choose one of ${memberName(viewMember(s))}'s moves"
            Step.UPGRADE -> "Step 3 of 3" to "Choose an upgrade for ${moveName(viewMoveOf(s))}"
        }
        // Modes other than 1 have no prefix, so drawHeader omits both the prefix and its gap.
        3 -> "" to "Choose a Pokémon to replace, or a free slot"
        else -> "" to "Choose a Pokémon"
    }

    // endregion

    // region Step layout

    private fun contentHeight(s: AdventureEventChoicePacket, step: Step, headerH: Int): Int = when (step) {
        // Each team takes a header plus one row of cards, with TEAM_GAP between bands; with no
        // teams, a fixed EMPTY_H box holds the empty message.
        Step.PARTY -> {
            val teams = s.teams.size
            if (teams == 0) EMPTY_H else teams * (TEAM_HEADER_H + partyCardH(s, headerH)) + (teams - 1) * TEAM_GAP
        }
        Step.MOVE -> {
            val member = findMember(s, viewMember(s))
            // At least one row is reserved, so the "No moves." line has room when the member has
            // no moves or cannot be found.
            MEMBER_ROW_H + COLUMN_HEADER_H + max(1, member?.moves?.size ?: 0) * MOVE_ROW_H
        }
        // 25 is MOVE_ROW_H (17) plus UPGRADE_GAP (8): the chosen-move row and the gap above the
        // cards.
        Step.UPGRADE -> 25 + upgradeCardH(headerH)
    }

    /** The upgrade cards' height: what is left between the header and the footer, clamped. */
    private fun upgradeCardH(headerH: Int): Int {
        // Chrome is everything that is not an upgrade card: both margins, the header, both section
        // gaps, the footer, the move row and its gap. With headerH 48 this is 126, so a 240 px
        // screen leaves 114 px, inside the 100–126 clamp.
        val chrome = 2 * MARGIN + headerH + 2 * SECTION_GAP + FOOTER_H + MOVE_ROW_H + UPGRADE_GAP
        return (field_22790 - chrome).coerceIn(UPGRADE_CARD_H_MIN, UPGRADE_CARD_H_MAX)
    }

    /** The party card height: the free band split across the teams, clamped. */
    private fun partyCardH(s: AdventureEventChoicePacket, headerH: Int): Int {
        // Kept at least 1, so a packet with no teams does not divide by zero.
        val teams = s.teams.size.coerceAtLeast(1)
        val available = field_22790 - 2 * MARGIN - headerH - 2 * SECTION_GAP -
            FOOTER_H - (teams - 1) * TEAM_GAP
        // Worked example: 240 px screen, header 48, two teams: 240-12-48-12-29-4 = 135, half is
        // 67, minus the 12 px team header is 55, clamped up to CARD_H_MIN 58.
        return (available / teams - TEAM_HEADER_H).coerceIn(CARD_H_MIN, CARD_H_MAX)
    }

    /** Replace mode shows an add card on a team with a free slot and an add option. */
    private fun showsAdd(s: AdventureEventChoicePacket, team: AdventureEventTeam): Boolean =
        s.mode == 3 && team.freeSlots > 0 && team.addOptionId.isNotEmpty()

    // endregion

    // region Party step

    /** Teams stack in their own bands, each under its header. */
    private fun drawParty(
        graphics: class_332,
        s: AdventureEventChoicePacket,
        top: Int,
        contentH: Int,
        mouseX: Int,
        mouseY: Int,
        live: Boolean,
    ) {
        // Uses the same EMPTY_H box that contentHeight reserved, with the message near its middle.
        if (s.teams.isEmpty()) {
            graphics.method_25300(field_22793, "Nothing to choose from.", field_22789 / 2, top + EMPTY_H / 2 - 4, TEXT_MUTED)
            return
        }
        // Undoes contentHeight's sum to get the card height back, so it equals partyCardH without
        // that value being passed in.
        val cardH = (contentH - (s.teams.size - 1) * TEAM_GAP) / s.teams.size - TEAM_HEADER_H
        // The portrait fills the card less CARD_TEXT_H for the name and note, kept between 28 and
        // 64 px; a 58 px card gives 32.
        val portrait = (cardH - CARD_TEXT_H).coerceIn(PORTRAIT_MIN, PORTRAIT_MAX)
        // Both teams' cards share one width, so the bands line up.
        val slots = max(1, s.teams.maxOf { it.members.size + if (showsAdd(s, it)) 1 else 0 })
        // For example, six slots on a 427 px screen give (427-16-30)/6 = 63 px each, under the 92
        // px cap.
        val cardW = ((field_22789 - 2 * SIDE_MARGIN - (slots - 1) * CARD_GAP) / slots).coerceAtMost(CARD_W_MAX)
        // The portrait is never wider than the card less 8 px, so a narrow card still keeps a
        // margin around it.
        val portraitPx = min(portrait, cardW - 8)

        val rects = ArrayList<PartyCard>()
        var rowTop = top
        for (team in s.teams) {
            drawTeamHeader(graphics, team, rowTop)
            rowTop += TEAM_HEADER_H
            val cells = team.members.size + if (showsAdd(s, team)) 1 else 0
            // Each team's row is centred on its own cell count; coerceAtLeast keeps the gap count
            // at zero for a team with no cells.
            val rowW = cells * cardW + (cells - 1).coerceAtLeast(0) * CARD_GAP
            var x = (field_22789 - rowW) / 2
            for (member in team.members) {
                val rect = intArrayOf(x, rowTop, x + cardW, rowTop + cardH)
                // Member cards carry an empty addId, while the add card below carries a null
                // member; that difference is how clickPartyCard tells them apart.
                rects += PartyCard(rect, team, member, "")
                drawMemberCard(graphics, s, member, rect, portraitPx, mouseX, mouseY, live)
                x += cardW + CARD_GAP
            }
            if (showsAdd(s, team)) {
                val rect = intArrayOf(x, rowTop, x + cardW, rowTop + cardH)
                rects += PartyCard(rect, team, null, team.addOptionId)
                drawAddCard(graphics, team, rect, portraitPx, mouseX, mouseY, live)
            }
            rowTop += cardH + TEAM_GAP
        }
        partyCards = rects
    }

    /** The team name centred between two short rules: gold for your own team, muted for a
     *  partner's. */
    private fun drawTeamHeader(graphics: class_332, team: AdventureEventTeam, top: Int) {
        // The label is shortened so there is still room for the two side rules.
        val label = ellipsize(teamLabel(team), field_22789 - 2 * SIDE_MARGIN - 60)
        val half = field_22793.method_1727(label) / 2
        val cx = field_22789 / 2
        graphics.method_25300(field_22793, label, cx, top + 1, if (team.ownerIsYou) hex(0xFF, ACCENT_GOLD) else TEXT_MUTED)

        // A short rule either side of the word.
        val y = top + 5
        val rule = hex(0x60, if (team.ownerIsYou) ACCENT_GOLD else 0xFFFFFF)
        // Each rule is TEAM_LINE_W long, starts 8 px from the label's edge, and sits at top + 5.
        graphics.method_25294(cx - half - 8 - TEAM_LINE_W, y, cx - half - 8, y + 1, rule)
        graphics.method_25294(cx + half + 8, y, cx + half + 8 + TEAM_LINE_W, y + 1, rule)
    }

    private fun drawMemberCard(
        graphics: class_332,
        s: AdventureEventChoicePacket,
        member: AdventureEventMember,
        rect: IntArray,
        portraitPx: Int,
        mouseX: Int,
        mouseY: Int,
        live: Boolean,
    ) {
        val enabled = member.enabled
        // Party cards only show a picked state outside mode 1; in the drill-down, a card just
        // opens the move step.
        val picked = s.mode != 1 && viewSelected(s) == member.id
        // Hover needs live input and an enabled member, so read-only viewers and disabled cards
        // get no highlight.
        val hovered = live && enabled && hit(rect, mouseX, mouseY)
        // Gold for the pick, the event accent for an enabled card, otherwise the muted text colour
        // with its alpha stripped, because drawPlate applies alpha through hex.
        val accent = when {
            picked -> ACCENT_GOLD
            enabled -> eventAccent
            else -> TEXT_MUTED and 0xFFFFFF
        }
        drawPlate(graphics, rect, accent, engaged = picked || hovered, solid = picked, hovered = hovered)

        val centre = (rect[0] + rect[2]) / 2
        val portraitLeft = centre - portraitPx / 2
        val portraitTop = rect[1] + CARD_PORTRAIT_TOP
        graphics.method_25294(portraitLeft, portraitTop, portraitLeft + portraitPx, portraitTop + portraitPx, (0x50 shl 24))
        val species = resolveSpecies(member.speciesId)
        if (species != null) {
            // Keyed by member id, so each card keeps its own animation across frames.
            drawPortrait(graphics, species, member.aspects, "$CARD_KEY${member.id}", portraitLeft, portraitTop,
                portraitPx, if (enabled) 1f else DISABLED_TINT)
        }
        // The held item in the corner, with the extra item tucked beside it.
        val held = heldItemId(member.itemId)
        val extra = extraItemId(member.itemId)
        // The held icon sits 10 px in from the portrait's right edge and 1 px above its top.
        drawItemIcon(graphics, held, portraitLeft + portraitPx - 10, portraitTop - 1)
        // The extra item moves a further 9 px left when a held item is present; otherwise it takes
        // the held item's corner. Either way it is drawn at the smaller EXTRA_ITEM_SCALE.
        if (extra.isNotBlank()) {
            drawItemIcon(graphics, extra,
                portraitLeft + portraitPx - (if (held.isNotBlank()) 9 + 10 else 10), portraitTop, EXTRA_ITEM_SCALE)
        }
        val portraitRect = intArrayOf(portraitLeft, portraitTop, portraitLeft + portraitPx, portraitTop + portraitPx)
        // The tooltip only fires over the portrait well, not the whole card, and it does not need
        // live input.
        if (hit(portraitRect, mouseX, mouseY)) {
            memberTooltip(member)?.let { pendingTooltip = it }
        }

        // Leaves 3 px of padding on each side for the name and the note.
        val wrap = rect[2] - rect[0] - 6
        val nameY = portraitTop + portraitPx + 3
        val name = member.name.ifBlank { "Pokémon" }
        graphics.method_25300(field_22793, ellipsize(name, wrap), centre, nameY,
            if (enabled) TEXT_PRIMARY else TEXT_MUTED)

        // The note under the name; a disabled card without one says so plainly.
        if (member.note.isNotBlank()) {
            // A note is teal on an enabled card and red on a disabled one.
            val noteColor = if (enabled) hex(0xFF, ACCENT_TEAL) else hex(0xFF, ACCENT_RED)
            drawCenteredScaled(graphics, ellipsizeScaled(member.note, wrap, NOTE_SCALE),
                centre, nameY + field_22793.field_2000 + 1, noteColor, NOTE_SCALE)
        } else if (!enabled) {
            drawCenteredScaled(graphics, "Unavailable", centre, nameY + field_22793.field_2000 + 1,
                hex(0xFF, ACCENT_RED), NOTE_SCALE)
        }
    }

    /** A card for a team's free slot: a plus in the portrait well, the label wrapped below,
     *  and the free-slot count on hover. */
    private fun drawAddCard(
        graphics: class_332,
        team: AdventureEventTeam,
        rect: IntArray,
        portraitPx: Int,
        mouseX: Int,
        mouseY: Int,
        live: Boolean,
    ) {
        // Reads state directly, because only the team is passed in.
        val s = state ?: return
        val picked = viewSelected(s) == team.addOptionId
        // Unlike a member card, an add card shows hover whenever input is live, with no enabled
        // check.
        val hovered = live && hit(rect, mouseX, mouseY)
        val accent = if (picked) ACCENT_GOLD else ACCENT_GREEN
        drawPlate(graphics, rect, accent, engaged = picked || hovered, solid = picked, hovered = hovered)

        val centre = (rect[0] + rect[2]) / 2
        val portraitLeft = centre - portraitPx / 2
        val portraitTop = rect[1] + CARD_PORTRAIT_TOP
        // Quieter than a Pokémon slot: there is nothing in it yet.
        graphics.method_25294(portraitLeft, portraitTop, portraitLeft + portraitPx, portraitTop + portraitPx, (0x30 shl 24))
        // The plus arm is a quarter of the well and at least 4 px long: a 32 px well gives 8.
        val arm = (portraitPx / 4).coerceAtLeast(4)
        val rim = hex(if (hovered || picked) 0xF0 else 0xB0, accent)
        // The plus is drawn as one horizontal bar and two vertical halves that skip the bar's
        // rows, so the translucent rim colour is never blended twice at the centre.
        graphics.method_25294(centre - arm, portraitTop + portraitPx / 2 - 1, centre + arm, portraitTop + portraitPx / 2 + 1, rim)
        graphics.method_25294(centre - 1, portraitTop + portraitPx / 2 - arm, centre + 1, portraitTop + portraitPx / 2 - 1, rim)
        graphics.method_25294(centre - 1, portraitTop + portraitPx / 2 + 1, centre + 1, portraitTop + portraitPx / 2 + arm, rim)

        val wrap = rect[2] - rect[0] - 6
        // Your own team reads "Add to your team"; a partner's team uses ownerName exactly as
        // given.
        val label = if (team.ownerIsYou) "Add to your team" else "Add to ${team.ownerName}'s team"
        // Wraps to at most two lines.
        var lineY = portraitTop + portraitPx + 3
        for (line in field_22793.method_1728(class_2561.method_43470(label), wrap).take(2)) {
            graphics.method_35719(field_22793, line, centre, lineY, if (picked) hex(0xFF, ACCENT_GOLD) else TEXT_PRIMARY)
            lineY += field_22793.field_2000
        }
        if (hovered) {
            // Singular only for exactly one slot. Zero never reaches here, because showsAdd
            // requires freeSlots > 0.
            val slots = "${team.freeSlots} free slot${if (team.freeSlots == 1) "" else "s"}"
            pendingTooltip = listOf(
                class_2561.method_43470(label).method_54663(0xFFFFFF),
                class_2561.method_43470(slots).method_54663(TEXT_MUTED and 0xFFFFFF),
            )
        }
    }

    // endregion

    // region Move step

    private fun movesLeft(): Int = (field_22789 - movesWidth()) / 2

    /** The width shared by the move step's header, captions and rows. */
    private fun movesWidth(): Int = (field_22789 - 2 * SIDE_MARGIN).coerceAtMost(MOVES_MAX_W)

    /** The open Pokémon's portrait, name and items, then its moves as rows under shared
     *  column captions. */
    private fun drawMoves(
        graphics: class_332,
        s: AdventureEventChoicePacket,
        top: Int,
        mouseX: Int,
        mouseY: Int,
        live: Boolean,
    ) {
        // Nothing is drawn if the viewed member no longer exists; moveRows then stays empty from
        // render's reset.
        val member = findMember(s, viewMember(s)) ?: return
        val left = movesLeft()
        val right = left + movesWidth()
        // A fixed 26 px portrait, smaller than the smallest party-card portrait.
        val portraitPx = 26
        graphics.method_25294(left, top, left + portraitPx, top + portraitPx, (0x50 shl 24))
        val species = resolveSpecies(member.speciesId)
        if (species != null) {
            // The open-step key differs from the card key, so this portrait's animation state is
            // kept apart from the member's card.
            drawPortrait(graphics, species, member.aspects, "$OPEN_KEY${member.id}", left, top, portraitPx, 1f)
        }
        val portraitRect = intArrayOf(left, top, left + portraitPx, top + portraitPx)
        if (hit(portraitRect, mouseX, mouseY)) {
            memberTooltip(member)?.let { pendingTooltip = it }
        }
        val name = member.name.ifBlank { "Pokémon" }
        graphics.method_51433(field_22793, ellipsize(name, right - left - portraitPx - 8),
            left + portraitPx + 6, top + 4, TEXT_PRIMARY, true)

        // Held and extra item, each with its name.
        val items = listOf(heldItemId(member.itemId), extraItemId(member.itemId)).filter { it.isNotBlank() }
        if (items.isNotEmpty()) {
            // The width to the right of the portrait is split evenly between the one or two items.
            val slotW = (right - left - portraitPx - 6) / items.size
            var ix = left + portraitPx + 6
            for (item in items) {
                drawItemIcon(graphics, item, ix, top + 13)
                // Each name gets its slot less 24 px for the icon and spacing; ellipsizeScaled
                // turns that into unscaled width.
                drawScaled(graphics, ellipsizeScaled(itemName(item), slotW - 24, NOTE_SCALE),
                    ix + 16, top + 17, TEXT_MUTED, NOTE_SCALE)
                ix += slotW
            }
        }

        // Column captions, laid out from the right edge.
        val captionY = top + MEMBER_ROW_H + 1
        // The captions use the same right-edge offsets as drawMoveRow, so each one sits over its
        // values.
        drawColumnCaptions(graphics, right, captionY)

        val rowsTop = top + MEMBER_ROW_H + COLUMN_HEADER_H
        if (member.moves.isEmpty()) {
            graphics.method_25300(field_22793, "No moves.", (left + right) / 2, rowsTop + 4, TEXT_MUTED)
            return
        }

        val rows = ArrayList<Pair<IntArray, AdventureEventMove>>()
        for ((index, move) in member.moves.withIndex()) {
            // Rows stack by list index, while a click records the move's slot instead.
            val rowTop = rowsTop + index * MOVE_ROW_H
            val rect = intArrayOf(left, rowTop, right, rowTop + MOVE_ROW_H)
            rows += rect to move
            val pickable = moveOpenable(move)
            // Only openable rows highlight, and only while input is live.
            val hovered = live && pickable && hit(rect, mouseX, mouseY)
            drawMoveRow(graphics, move, rect, hovered, dim = !pickable)
            // Any row under the mouse shows its tooltip, dim or not, and on the read-only side as
            // well.
            if (hit(rect, mouseX, mouseY)) {
                pendingTooltip = moveTooltip(move)
            }
        }
        moveRows = rows
    }

    private fun drawColumnCaptions(graphics: class_332, right: Int, y: Int) {
        val color = TEXT_MUTED
        val s = 0.62f
        val offset = 2
        // Captions are drawn at 0.62 scale, each 2 px in from its column start: Upgrades at
        // right-66, Acc at right-92, Pow at right-118, PP at right-142 and Category at right-188.
        drawScaled(graphics, "Upgrades", right - COL_OPT + offset, y, color, s)
        drawScaled(graphics, "Acc", right - COL_OPT - COL_ACC + offset, y, color, s)
        drawScaled(graphics, "Pow", right - COL_OPT - COL_ACC - COL_POW + offset, y, color, s)
        drawScaled(graphics, "PP", right - COL_OPT - COL_ACC - COL_POW - COL_PP + offset, y, color, s)
        drawScaled(graphics, "Category", right - COL_OPT - COL_ACC - COL_POW - COL_PP - COL_CAT + offset, y, color, s)
    }

    /**
     * One move row, shared by the move list and the upgrade step's plate; when trailing is given,
     * it replaces the text of the last column.
     */
    private fun drawMoveRow(
        graphics: class_332,
        move: AdventureEventMove,
        rect: IntArray,
        hovered: Boolean,
        dim: Boolean,
        trailing: String? = null,
    ) {
        // The backing stops 1 px short of the rect's bottom, which leaves a gap between stacked 17
        // px rows.
        val left = rect[0]
        val right = rect[2]
        val top = rect[1]
        // A solid row backing.
        fillRounded(graphics, left, top, right, rect[3] - 1,
            hex(if (hovered) 0xF0 else 0xC8, 0x0E1116))
        if (hovered) {
            graphics.method_25294(left + 1, top + 1, right - 1, rect[3] - 2, 0x22FFFFFF)
        }
        // A type-coloured bar at the row's left edge.
        graphics.method_25294(left + 1, top + 2, left + 4, rect[3] - 3,
            hex(if (dim) 0x80 else 0xE6, AdventureTheme.typeColor(move.type)))

        // Centres the line in the row's top 16 px, then moves it down 1 px.
        val textY = top + (16 - field_22793.field_2000) / 2 + 1
        // The name column ends where Category begins, 188 px in from the right, and the name is
        // ellipsized to that width less 12 px.
        val right0 = right - COL_OPT - COL_ACC - COL_POW - COL_PP - COL_CAT
        graphics.method_51433(field_22793, ellipsize(moveName(move), right0 - (left + 8) - 4),
            left + 8, textY, if (dim) TEXT_MUTED else TEXT_PRIMARY, false)

        // Column values sit 2 px lower than the name and are drawn at 0.75 scale.
        val cy = textY + 2
        val s = 0.75f
        val offset = 2
        drawScaled(graphics, AdventureTheme.categoryName(move.category),
            right - COL_OPT - COL_ACC - COL_POW - COL_PP - COL_CAT + offset,
            cy, hex(if (dim) 0x90 else 0xFF, AdventureTheme.categoryColor(move.category)), s)
        drawScaled(graphics, move.pp.toString(), right - COL_OPT - COL_ACC - COL_POW - COL_PP + offset, cy, TEXT_PRIMARY, s)
        // Power of 0 or below shows a dash; accuracy shows a dash only when negative, so an
        // accuracy of 0 prints as 0.
        drawScaled(graphics, if (move.power > 0) move.power.toString() else "—",
            right - COL_OPT - COL_ACC - COL_POW + offset, cy, TEXT_PRIMARY, s)
        drawScaled(graphics, if (move.accuracy < 0) "—" else move.accuracy.toString(),
            right - COL_OPT - COL_ACC + offset, cy, TEXT_PRIMARY, s)

        // Last column: the given trailing text, the upgrade count, or why there are none.
        val (label, color) = when {
            // The upgrade step passes the member's name as the trailing text.
            trailing != null -> trailing to TEXT_MUTED
            // A dim row shows its note, or "No upgrades" when the note is blank.
            dim -> (if (move.note.isBlank()) "No upgrades" else move.note) to hex(0xFF, ACCENT_RED)
            else -> {
                val count = if (move.options.size == 1) "1 upgrade" else "${move.options.size} upgrades"
                count to hex(0xFF, ACCENT_TEAL)
            }
        }
        // 62 px of scaled space is 82 unscaled pixels at 0.75.
        drawScaled(graphics, ellipsizeScaled(label, 62, s),
            right - COL_OPT + offset, cy, color, s)
    }

    // endregion

    // region Upgrade step

    /** The chosen move as a plate row, then one card per upgrade on offer. */
    private fun drawUpgrades(
        graphics: class_332,
        s: AdventureEventChoicePacket,
        top: Int,
        cardH: Int,
        mouseX: Int,
        mouseY: Int,
        live: Boolean,
    ) {
        // Nothing is drawn without a matching member and move slot.
        val member = findMember(s, viewMember(s)) ?: return
        val move = member.moves.firstOrNull { it.slot == viewMove(s) } ?: return
        val left = movesLeft()
        val right = left + movesWidth()

        // The chosen move stays on top, trailed by the Pokémon's name.
        val plate = intArrayOf(left, top, right, top + MOVE_ROW_H)
        // The plate is drawn neither hovered nor dim.
        drawMoveRow(graphics, move, plate, hovered = false, dim = false, trailing = member.name)

        val options = move.options
        if (options.isEmpty()) return

        val gap = UPGRADE_CARD_GAP
        // Cards take equal shares of the width, clamped to 84–120: three options on a 427 px
        // screen give (427-16-24)/3 = 129, cut to 120, so the row is 384 px wide and starts at 21.
        val cardW = ((field_22789 - 2 * SIDE_MARGIN - (options.size - 1) * gap) / options.size)
            .coerceIn(UPGRADE_CARD_W_MIN, UPGRADE_CARD_W_MAX)
        val rowW = options.size * cardW + (options.size - 1) * gap
        val rowLeft = (field_22789 - rowW) / 2
        val rowTop = top + MOVE_ROW_H + UPGRADE_GAP

        val rects = ArrayList<Pair<IntArray, AdventureEventOption>>()
        // The picked id comes through viewOption, so a read-only viewer sees the chooser's current
        // pick highlighted.
        val picked = viewOption(s)
        for ((index, option) in options.withIndex()) {
            val cardLeft = rowLeft + index * (cardW + gap)
            val rect = intArrayOf(cardLeft, rowTop, cardLeft + cardW, rowTop + cardH)
            rects += rect to option
            // Hover requires live input; the selected flag does not.
            drawUpgradeCard(graphics, option, rect, picked == option.id, live && hit(rect, mouseX, mouseY))
        }
        upgradeCards = rects
    }

    /** An upgrade card: the name in the accent, a short rule, then the description, its
     *  last visible line ellipsized when the text runs over. */
    private fun drawUpgradeCard(
        graphics: class_332,
        option: AdventureEventOption,
        rect: IntArray,
        selected: Boolean,
        hovered: Boolean,
    ) {
        val accent = if (selected) ACCENT_GOLD else eventAccent
        drawPlate(graphics, rect, accent, engaged = selected || hovered,
            solid = selected, hovered = hovered)

        val cx = (rect[0] + rect[2]) / 2
        val wrap = rect[2] - rect[0] - 10
        var y = rect[1] + 8
        // Falls back to the id when the name is blank, and wraps to at most two lines.
        val name = option.name.ifBlank { option.id }
        for (line in field_22793.method_1728(class_2561.method_43470(name), wrap).take(2)) {
            graphics.method_35719(field_22793, line, cx, y, hex(0xFF, accent))
            y += field_22793.field_2000 + 1
        }
        y += 2
        // A centred rule two thirds of the wrap width.
        graphics.method_25294(cx - wrap / 3, y, cx + wrap / 3, y + 1, hex(0x60, accent))
        y += 5
        val lineH = field_22793.field_2000 + 1
        // Counts the lines that fit above the bottom 16 px, where "Selected" is drawn; always at
        // least one, even on a short card.
        val maxLines = ((rect[3] - 16 - y) / lineH).coerceAtLeast(1)
        val descLines = field_22793.method_1728(class_2561.method_43470(option.description), wrap)
        for ((index, line) in descLines.take(maxLines).withIndex()) {
            // On the last allowed line, when more text remains, the rest of the description is
            // rejoined and ellipsized instead of drawing only the wrapped line. With five lines
            // and room for three, the third slot shows lines three to five joined and cut to width
            // with an ellipsis.
            if (index == maxLines - 1 && descLines.size > maxLines) {
                val tail = buildString {
                    for (sequence in descLines.drop(index)) {
                        // Collects the plain code points and drops any style.
                        sequence.accept { _, _, codePoint -> appendCodePoint(codePoint); true }
                        append(' ')
                    }
                }.trim()
                graphics.method_25300(field_22793, ellipsize(tail, wrap), cx, y, TEXT_PRIMARY)
            } else {
                graphics.method_35719(field_22793, line, cx, y, TEXT_PRIMARY)
            }
            y += lineH
        }
        if (selected) {
            // Drawn 13 px above the bottom edge, inside the space that maxLines left free.
            graphics.method_25300(field_22793, "Selected", cx, rect[3] - 13, hex(0xFF, ACCENT_GOLD))
        }
    }

    // endregion

    // region Footer

    /** The status line, then a centred row of buttons. */
    private fun drawFooter(
        graphics: class_332,
        s: AdventureEventChoicePacket,
        step: Step,
        top: Int,
        mouseX: Int,
        mouseY: Int,
        live: Boolean,
    ) {
        // The status line shows at most one message; an acting side with no send pending gets
        // none.
        when {
            // Another side is choosing: say so.
            !s.canAct -> {
                val actor = s.actorName.ifBlank { "Your partner" }
                graphics.method_25300(field_22793, fitName("", actor, " is choosing..."), field_22789 / 2, top + 2, TEXT_MUTED)
            }
            // Shown only while the post-pick lock is still running; after ACTION_LOCK_MS it
            // disappears, even if no new packet has come.
            pickSent && now() < actionLockedUntil ->
                graphics.method_25300(field_22793, "Sending...", field_22789 / 2, top + 2, TEXT_MUTED)
        }

        // Each spec is a label, an accent and an (enabled, onClick) pair; the order they are added
        // is their left-to-right order on screen.
        val specs = ArrayList<Triple<String, Int, Pair<Boolean, () -> Unit>>>()
        if (s.mode == 1 && step != Step.PARTY) {
            // Back appears only past the first drill-down step, is gated on live input like the
            // others, and plays its sound after stepping back.
            specs += Triple("Back", ACCENT_TEAL, live to {
                back()
                playSound(class_3417.field_15015.comp_349(), 0.9f, 0.8f)
            })
        }
        // Cancel appears only in replace mode, and only when the packet allows it.
        if (s.mode == 3 && s.allowCancel) {
            val armed = now() < cancelArmedUntil
            // The label switches to the confirm prompt while the first click's arm window runs.
            val label = if (armed) "Click again to confirm" else (s.cancelLabel.ifBlank { "Cancel" })
            specs += Triple(label, ACCENT_RED, live to { clickCancel() })
        }
        // Confirm is always present but is enabled only when input is live and canConfirm holds.
        specs += Triple(confirmLabel(s), ACCENT_GOLD, (live && canConfirm(s)) to { sendPick() })

        // Each button is its label width plus 24 px of padding, so a 40 px label gives a 64 px
        // button.
        val widths = specs.map { field_22793.method_1727(it.first) + BUTTON_PAD }
        val total = widths.sum() + (specs.size - 1) * BUTTON_GAP
        var x = (field_22789 - total) / 2
        // Buttons sit STATUS_H below the footer top, under the status line.
        val y = top + STATUS_H
        val out = ArrayList<Button>()
        for ((index, spec) in specs.withIndex()) {
            val rect = intArrayOf(x, y, x + widths[index], y + BUTTON_H)
            val (label, accent, gate) = spec
            val (enabled, onClick) = gate
            out += Button(rect, label, accent, enabled, onClick)
            drawPill(graphics, rect, label, accent, mouseX, mouseY, enabled)
            x += widths[index] + BUTTON_GAP
        }
        // Stored for the click handler, which runs a button's onClick only if it was enabled when
        // drawn.
        buttons = out
    }

    /**
     * Replace mode names the action: "Add" when the selection is a team's add option and "Replace"
     * for a Pokémon. Other modes, and an empty selection, say "Confirm".
     */
    private fun confirmLabel(s: AdventureEventChoicePacket): String = when {
        s.mode != 3 -> "Confirm"
        viewSelected(s).isEmpty() -> "Confirm"
        s.teams.any { it.addOptionId == viewSelected(s) && it.addOptionId.isNotEmpty() } -> "Add"
        else -> "Replace"
    }

    // endregion

    // region Input

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; any other button goes to the base class.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Without a state, or while input is not live, the click is consumed and ignored.
        val s = state ?: return true
        if (!inputLive(s)) return true
        val mx = mouseX.toInt()
        val my = mouseY.toInt()

        // Buttons are tested before cards, so a button wins wherever both rects cover the click.
        buttons.firstOrNull { hit(it.rect, mx, my) }?.let {
            // A disabled button still swallows the click.
            if (it.enabled) it.onClick()
            return true
        }

        // The hit tests use the lists from the last drawn frame.
        when (step(s)) {
            Step.PARTY -> partyCards.firstOrNull { hit(it.rect, mx, my) }?.let { clickPartyCard(s, it) }
            Step.MOVE -> moveRows.firstOrNull { hit(it.first, mx, my) }?.second?.let { move ->
                if (moveOpenable(move)) {
                    // Opening a move clears the upgrade; sanitize then picks it automatically when
                    // the move offers exactly one.
                    openMove = move.slot
                    selectedOption = ""
                    sanitize()
                    playSound(class_3417.field_15015.comp_349(), 1f, 0.8f)
                }
            }
            Step.UPGRADE -> upgradeCards.firstOrNull { hit(it.first, mx, my) }?.second?.let { option ->
                if (selectedOption != option.id) {
                    selectedOption = option.id
                    playSound(class_3417.field_15015.comp_349(), 1.1f, 0.8f)
                }
            }
        }
        return true
    }

    private fun clickPartyCard(s: AdventureEventChoicePacket, card: PartyCard) {
        // Drill-down mode: an enabled card opens that Pokémon's moves.
        if (s.mode == 1) {
            val member = card.member
            // In mode 1, disabled members and the add card (null member) are ignored.
            if (member != null && member.enabled) {
                openMember = member.id
                openMove = -1
                selectedOption = ""
                sanitize()
                playSound(class_3417.field_15015.comp_349(), 1f, 0.8f)
            }
            return
        }
        // Other modes: a selectable card becomes the selection for Confirm.
        val id = card.member?.id ?: card.addId
        // Unselectable ids and re-clicks of the current selection are ignored; a new pick disarms
        // Cancel.
        if (!selectable(s, id) || selected == id) return
        selected = id
        cancelArmedUntil = 0L
        playSound(class_3417.field_15015.comp_349(), 1.1f, 0.8f)
    }

    /** Step back one level of the drill-down. */
    private fun back() {
        // Mirrors the drill-down: from MOVE it clears the whole selection, and from UPGRADE only
        // the move and option. It only ever removes selection, so no sanitize follows.
        val s = state ?: return
        when (step(s)) {
            Step.PARTY -> Unit
            Step.MOVE -> { openMember = ""; openMove = -1; selectedOption = "" }
            Step.UPGRADE -> { openMove = -1; selectedOption = "" }
        }
    }

    /** Cancel takes two clicks: the first arms it for [CANCEL_ARM_MS], the second sends it. */
    private fun clickCancel() {
        // A second click inside the arm window sends a pick with member "cancel" and move -1. It
        // goes through sendPickRaw, so it is dropped when input is not live.
        val at = now()
        if (at < cancelArmedUntil) {
            cancelArmedUntil = 0L
            sendPickRaw("cancel", -1, "")
        } else {
            cancelArmedUntil = at + CANCEL_ARM_MS
            playSound(class_3417.field_15015.comp_349(), 0.8f, 0.8f)
        }
    }

    /**
     * Enter and keypad Enter are consumed whenever a state exists, even when confirming is not
     * possible; other keys go to the base class.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val s = state
        if (s != null && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            if (inputLive(s) && canConfirm(s)) sendPick()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        val s = state
        // Before any packet arrives, or once the server has closed it, the window just returns to
        // parent; userClosing stops removal from reporting.
        if (s == null || serverClosing) {
            userClosing = true
            field_22787?.method_1507(parent)
            return
        }
        // A side that cannot act may close its read-only view.
        if (!s.canAct) {
            userClosing = true
            // The dismissal hook is given the session being viewed.
            AdventureClientHooks.onEventChoiceDismissed(s.sessionId)
            field_22787?.method_1507(parent)
            return
        }
        // For the acting side, Escape only walks back one drill-down level.
        if (inputLive(s) && s.mode == 1 && step(s) != Step.PARTY) {
            back()
            playSound(class_3417.field_15015.comp_349(), 0.9f, 0.8f)
        }
    }

    /**
     * Runs whenever the window is removed, whatever the cause.
     */
    override fun method_25432() {
        val s = state
        // Reports only when neither serverClosed, a user close path nor a sent pick accounts for
        // the window going away.
        if (s != null && !serverClosing && !userClosing && !pickSent) {
            // Left without a pick and without the server closing it: report that.
            send(AdventureActionPacket(s.sessionId, 34))
            AdventureClientHooks.onEventChoiceReplaced()
        }
        super.method_25432()
    }

    override fun method_25393() {
        super.method_25393()
        // Flushes a throttled cursor even between frames.
        flushCursor()
    }

    /**
     * Mode 1 sends the opened member, move slot and upgrade; other modes send the selected id with
     * move -1 and no option.
     */
    private fun sendPick() {
        val s = state ?: return
        if (!canConfirm(s)) return
        if (s.mode == 1) {
            sendPickRaw(openMember, openMove, selectedOption)
        } else {
            sendPickRaw(selected, -1, "")
        }
    }

    private fun sendPickRaw(member: String, move: Int, option: String) {
        val s = state ?: return
        // Nothing leaves unless input is live.
        if (!inputLive(s)) return
        // Forcing the flush first sends the final cursor ahead of the pick, past the throttle. It
        // must come before pickSent = true, because flushCursor sends nothing once a pick has been
        // sent.
        flushCursor(force = true)
        pickSent = true
        // Locks input for 1.5 s; applyState clears the lock early when the next packet arrives.
        actionLockedUntil = now() + ACTION_LOCK_MS
        playSound(class_3417.field_15015.comp_349(), 1.2f, 0.8f)
        // Action 32 carries the move slot, the member id and the option.
        send(AdventureActionPacket(s.sessionId, 32, move, member, option))
    }

    /**
     * Echo the local selection to the server as the cursor, deduplicated and throttled to
     * [CURSOR_THROTTLE_MS] unless forced.
     */
    private fun flushCursor(force: Boolean = false) {
        val s = state ?: return
        // Only the acting side echoes, and nothing goes out after a pick or once the server has
        // closed the window.
        if (!s.canAct || pickSent || serverClosing) return

        val current = currentCursor(s)
        // An unchanged selection sends nothing, whatever the throttle says.
        if (current == sentCursor) return
        val at = now()
        // A change within 100 ms of the last echo waits; render and the tick call this again, so
        // it still goes out once the interval has passed.
        if (!force && at - cursorSentAt < CURSOR_THROTTLE_MS) return
        // sentCursor is updated even when send drops the packet for lack of a channel.
        sentCursor = current
        cursorSentAt = at
        send(AdventureActionPacket(s.sessionId, 33,
            current.move, current.member, current.option))
    }

    /** Sends only when the channel is available. */
    private fun send(packet: AdventureActionPacket) {
        // When the channel cannot send, the packet is dropped without any error.
        if (TestMenuNet.canSend(AdventureActionPacket.ID)) TestMenuNet.send(packet)
    }

    /** Input is live for the acting side while the screen is open and no send lock runs. */
    private fun inputLive(s: AdventureEventChoicePacket): Boolean =
        s.canAct && !serverClosing && now() >= actionLockedUntil

    // endregion

    // region Navigation

    private fun step(s: AdventureEventChoicePacket): Step {
        // The step is derived, not stored: outside mode 1 it is always PARTY. In mode 1, no viewed
        // member means PARTY, a viewed move with upgrades means UPGRADE, and anything else means
        // MOVE.
        if (s.mode != 1) return Step.PARTY
        val member = findMember(s, viewMember(s)) ?: return Step.PARTY
        val move = member.moves.firstOrNull { it.slot == viewMove(s) }
        // A viewed move with no upgrades, or slot -1, keeps the MOVE step open.
        return if (move != null && move.options.isNotEmpty()) Step.UPGRADE else Step.MOVE
    }

    /** A non-actor mirrors the chooser's cursor from the packet; the chooser uses its own selection. */
    private fun viewMember(s: AdventureEventChoicePacket) = if (s.canAct) openMember else s.cursorMember
    /**
     * These read the packet's cursor for a viewer who cannot act, so the same draw code mirrors
     * the chooser.
     */
    private fun viewMove(s: AdventureEventChoicePacket) = if (s.canAct) openMove else s.cursorMove
    private fun viewOption(s: AdventureEventChoicePacket) = if (s.canAct) selectedOption else s.cursorOption
    private fun viewSelected(s: AdventureEventChoicePacket) = if (s.canAct) selected else s.cursorMember

    /**
     * Returns null when the member or slot is not found; moveName then says "this move".
     */
    private fun viewMoveOf(s: AdventureEventChoicePacket): AdventureEventMove? =
        findMember(s, viewMember(s))?.moves?.firstOrNull { it.slot == viewMove(s) }

    private fun currentCursor(s: AdventureEventChoicePacket): Cursor = when (s.mode) {
        // Only mode 1 fills move and option; other modes use selected alone, the same shape as
        // wireCursor.
        1 -> Cursor(openMember, openMove, selectedOption)
        else -> Cursor(selected, -1, "")
    }

    /** The packet's cursor in the same shape as [currentCursor], so an unchanged selection
     *  is not echoed back. */
    private fun wireCursor(s: AdventureEventChoicePacket): Cursor =
        if (s.mode == 1)
            Cursor(s.cursorMember, s.cursorMove, s.cursorOption)
        else Cursor(s.cursorMember, -1, "")

    /**
     * Drop any part of the local selection the latest packet no longer allows; when a move
     * offers a single upgrade, it is picked automatically.
     */
    private fun sanitize() {
        val s = state ?: return
        if (s.mode == 1) {
            // The open member must still exist and be enabled; otherwise the whole drill-down
            // resets to the party step.
            val member = findMember(s, openMember)?.takeIf { it.enabled }
            if (member == null) { openMember = ""; openMove = -1; selectedOption = ""; return }
            // The open move must still exist by slot and be openable; otherwise the move and the
            // upgrade are cleared.
            val move = member.moves.firstOrNull { it.slot == openMove }?.takeIf { moveOpenable(it) }
            if (move == null) { openMove = -1; selectedOption = ""; return }
            if (move.options.none { it.id == selectedOption })
                // A stale or empty option is replaced by the only option when there is exactly
                // one, so a single-upgrade move reaches UPGRADE already picked and confirmable.
                selectedOption = if (move.options.size == 1) move.options[0].id else ""
            return
        }
        // Other modes keep selected only while selectable holds for it.
        if (!selectable(s, selected)) selected = ""
    }

    /**
     * Applies the same rules as sanitize but reads the local fields, not the view helpers; a side
     * that cannot act has them empty and so can never confirm.
     */
    private fun canConfirm(s: AdventureEventChoicePacket): Boolean {
        if (s.mode == 1) {
            val member = findMember(s, openMember)?.takeIf { it.enabled } ?: return false
            val move = member.moves.firstOrNull { it.slot == openMove } ?: return false
            if (!moveOpenable(move)) return false
            // A pick needs an option id that the move actually offers.
            return move.options.any { it.id == selectedOption }
        }
        return selectable(s, selected)
    }

    private fun selectable(s: AdventureEventChoicePacket, id: String): Boolean {
        // Empty ids never match, which keeps a cleared selection unconfirmable.
        if (id.isEmpty()) return false
        val member = findMember(s, id)
        // An enabled member in any team qualifies, in any mode.
        if (member?.enabled == true) return true
        // In replace mode a shown add card is selectable too.
        return s.mode == 3 &&
            s.teams.any { showsAdd(s, it) && it.addOptionId == id }
    }

    /** A move can be opened when it is enabled and offers upgrades. */
    private fun moveOpenable(move: AdventureEventMove) = move.enabled && move.options.isNotEmpty()

    private fun findMember(s: AdventureEventChoicePacket, id: String): AdventureEventMember? {
        // Empty ids return null without scanning; otherwise the first team that holds the id wins.
        if (id.isEmpty()) return null
        for (team in s.teams) team.members.firstOrNull { member -> member.id == id }?.let { return it }
        return null
    }

    private fun memberName(id: String): String = state?.let { s -> findMember(s, id)?.name }
        ?.takeIf { it.isNotBlank() } ?: "this Pokémon"

    private fun moveName(move: AdventureEventMove?): String = when {
        move == null -> "this move"
        move.name.isNotBlank() -> move.name
        // With no name but an id, the text is built from the key cobblemon.move.<id>.
        move.id.isNotBlank() -> class_2561.method_43471("cobblemon.move.${move.id}").string
        else -> "this move"
    }

    /**
     * A partner with a blank name reads "Partner's team".
     */
    private fun teamLabel(team: AdventureEventTeam): String =
        if (team.ownerIsYou) "Your team" else "${team.ownerName.ifBlank { "Partner" }}'s team"

    // endregion

    // region Pieces

    /** The keys every portrait of this state is filed under — so stale ones get swept. */
    private fun portraitKeys(s: AdventureEventChoicePacket): List<String> {
        // Lists the header key, plus a card key and an open key for every member, whether or not
        // that portrait is drawn in the current step, so switching steps keeps their states.
        val out = ArrayList<String>()
        out += HEADER_KEY
        for (team in s.teams) for (member in team.members) {
            out += "$CARD_KEY${member.id}"
            out += "$OPEN_KEY${member.id}"
        }
        return out
    }

    /** Card tooltip: the name, the parsed set's lines and the note; `null` when there is
     *  nothing beyond the name. */
    private fun memberTooltip(member: AdventureEventMember): List<class_2561>? {
        val lines = ArrayList<class_2561>()
        val name = member.name.ifBlank { "Pokémon" }
        lines += class_2561.method_43470(name).method_54663(0xFFFFFF)
        // Set lines appear only when AdventureSet.parse yields a set; held and extra item names
        // are passed only when present.
        AdventureSet.parse(member.set)?.let { set ->
            lines += set.tooltipLines(
                heldItemId(member.itemId).takeIf { it.isNotBlank() }?.let(::itemName),
                extraItemId(member.itemId).takeIf { it.isNotBlank() }?.let(::itemName),
            )
        }
        if (member.note.isNotBlank()) {
            val color = if (member.enabled) ACCENT_TEAL else ACCENT_RED
            lines += class_2561.method_43470(member.note).method_54663(color)
        }
        // A bare name gives null, and the callers then leave any earlier tooltip in place.
        return if (lines.size > 1) lines else null
    }

    /** Move tooltip: the name, the type, and the upgrades on offer or why there are none. */
    private fun moveTooltip(move: AdventureEventMove): List<class_2561> {
        val lines = ArrayList<class_2561>()
        lines += class_2561.method_43470(moveName(move)).method_54663(0xFFFFFF)
        lines += class_2561.method_43470(typeName(move.type)).method_54663(AdventureTheme.typeColor(move.type))
        // An openable move lists each upgrade's name, or its id when the name is blank, in the
        // event accent.
        if (moveOpenable(move)) {
            lines += class_2561.method_43470("Upgrades on offer:").method_54663(TEXT_MUTED and 0xFFFFFF)
            for (option in move.options) {
                lines += class_2561.method_43470(option.name.ifBlank { option.id }).method_54663(eventAccent)
            }
        } else {
            val reason = move.note.ifBlank { "No upgrades" }
            lines += class_2561.method_43470(reason).method_54663(ACCENT_RED)
        }
        return lines
    }

    /** The type's display name, or the key with its first letter capitalised. */
    private fun typeName(name: String): String =
        ElementalTypes.get(name)?.displayName?.string
            ?: name.replaceFirstChar { it.uppercase() }

    // endregion

    // region Held item and sprites

    /** The held item is whatever precedes the `|`. */
    private fun heldItemId(itemId: String): String = itemId.substringBefore('|').trim()

    /** The extra item follows the `|`; blank when there is none. */
    private fun extraItemId(itemId: String): String = itemId.substringAfter('|', "").trim()

    /**
     * The display name for an item id of the form `id#number#name`: an explicit name wins,
     * then the registry item's name, then the id's path capitalised.
     */
    private fun itemName(id: String): String = itemNames.getOrPut(id) {
        // Splitting into at most three parts keeps any '#' inside the name: "mymod:gem#3#Blue #
        // Gem" gives id "mymod:gem", number "3" and name "Blue # Gem".
        val parts = id.split('#', limit = 3)
        // A non-blank explicit name wins. Otherwise the id is looked up through
        // class_7923.field_41178 with parse failures caught, and a result equal to
        // class_1802.field_8162 counts as not found. Last, the path after ':' is capitalised, so
        // "mymod:gem" becomes "Gem".
        parts.getOrNull(2)?.trim()?.takeIf { it.isNotEmpty() }
            ?: runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(parts[0].trim())) }.getOrNull()
                ?.takeIf { it != class_1802.field_8162 }
                ?.let { class_1799(it).method_7964().string }
            ?: parts[0].substringAfter(':').replaceFirstChar { it.uppercase() }
    }

    /** The icon stack for an item id; the optional number after `#` is its custom model data. */
    private fun iconStack(id: String): class_1799? {
        // Cached per full id string, so the same item with different numbers gets separate stacks.
        val stack = iconCache.getOrPut(id) {
            val parts = id.split('#', limit = 3)
            // Unparseable or unknown ids fall back to class_1802.field_8162.
            val item = runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(parts[0].trim())) }
                .getOrNull() ?: class_1802.field_8162
            class_1799(item).also { built ->
                if (!built.method_7960()) {
                    parts.getOrNull(1)?.trim()?.toIntOrNull()?.let {
                        built.method_57379(class_9334.field_49637, class_9280(it))
                    }
                }
            }
        }
        // Empty stacks stay cached but are reported as null, so drawItemIcon skips them.
        return stack.takeIf { !it.method_7960() }
    }

    private fun resolveSpecies(id: String): Species? {
        // Blank ids have no portrait.
        if (id.isBlank()) return null
        val identifier = runCatching {
            // Ids that contain ':' are parsed as given, and bare names go through
            // cobblemonResource; a malformed id gives null rather than throwing.
            if (':' in id) class_2960.method_60654(id) else cobblemonResource(id)
        }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(identifier)
    }

    // endregion

    // region Drawing helpers

    /** Draws text at a scale while keeping its unscaled position. */
    private fun drawScaled(
        graphics: class_332,
        text: String,
        x: Int,
        y: Int,
        color: Int,
        scale: Float,
    ) {
        // Dividing the position by the scale cancels the pose scale: x of 100 at 0.75 becomes 133,
        // which draws at 99.75.
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        graphics.method_51433(field_22793, text, (x / scale).roundToInt(), (y / scale).roundToInt(), color, true)
        pose.method_22909()
    }

    private fun drawCenteredScaled(graphics: class_332, text: String, cx: Int, y: Int, color: Int, scale: Float) {
        // Shifts left by half the scaled width, rounded up.
        drawScaled(graphics, text, cx - ceil(field_22793.method_1727(text) * scale / 2f).toInt(), y, color, scale)
    }

    /** A footer button: the shared backing with its label centred on it. */
    private fun drawPill(
        graphics: class_332,
        rect: IntArray,
        label: String,
        accent: Int,
        mouseX: Int,
        mouseY: Int,
        enabled: Boolean,
    ) {
        // Disabled pills never show hover.
        val hovered = enabled && hit(rect, mouseX, mouseY)
        AdventureTheme.buttonBacking(graphics, rect, hovered, enabled)

        val textColor = when {
            !enabled -> hex(0x80, TEXT_MUTED)
            hovered -> TEXT_PRIMARY
            else -> hex(0xFF, accent)
        }
        // The label is centred, 4 px above the vertical midpoint.
        graphics.method_25300(field_22793, label, (rect[0] + rect[2]) / 2, (rect[1] + rect[3]) / 2 - 4, textColor)
    }

    /**
     * The shared card look. engaged brightens all four edges, solid adds the selection wash, and
     * hovered adds a white wash on top; callers pass picked as solid and picked-or-hovered as
     * engaged.
     */
    private fun drawPlate(
        graphics: class_332,
        rect: IntArray,
        accent: Int,
        engaged: Boolean,
        solid: Boolean,
        hovered: Boolean,
    ) {
        val x0 = rect[0]
        val y0 = rect[1]
        val x1 = rect[2]
        val y1 = rect[3]
        // Near-opaque slate body with a faint light band at the top.
        fillRounded(graphics, x0, y0, x1, y1, CARD_BASE)
        // The sheen covers the top 11 px inside the border.
        graphics.method_25294(x0 + 1, y0 + 1, x1 - 1, y0 + 12, HEADER_SHEEN)
        // Accent outline: the top edge always bright, the others bright only when engaged.
        val side = hex(if (engaged) 0xE6 else 0x55, accent)
        graphics.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, hex(0xE6, accent))                        // top
        graphics.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, side)                                     // left
        graphics.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, side)                                     // right
        graphics.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, hex(if (engaged) 0xE6 else 0x40, accent)) // bottom
        // A selected card gets a faint accent wash.
        if (solid) {
            graphics.method_25294(x0 + 1, y0 + 1, x1 - 1, y1 - 1, hex(0x1E, accent))
        }
        if (hovered) {
            graphics.method_25294(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0x28FFFFFF)
        }
    }

    /** A species portrait clipped to its well, animated through a per-key state. */
    private fun drawPortrait(
        graphics: class_332,
        species: Species,
        aspects: List<String>,
        key: String,
        x: Int,
        y: Int,
        size: Int,
        tint: Float,
    ) {
        // advance returns this key's state and the time step that is passed as partialTicks.
        val (portraitState, deltaSeconds) = portraits.advance(key)
        // Scissored so the scaled model stays inside its well.
        graphics.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val pose = graphics.method_51448()
        pose.method_22903()
        try {
            // Centres the model horizontally and places its origin size/14 below the top, which is
            // 2 px for a 28 px well.
            pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
            // The scale grows with the well: 2.5 at 28 px and 5 at 56 px.
            val scale = 2.5f * size / 28f
            pose.method_22905(scale, scale, 1f)
            // A failing model render is swallowed, so one broken species does not stop the frame.
            runCatching {
                drawProfilePokemon(
                    renderablePokemon = RenderablePokemon(species, aspects.toSet()),
                    matrixStack = pose,
                    rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
                    state = portraitState,
                    partialTicks = deltaSeconds,
                    scale = 4.5f,
                    r = tint,
                    g = tint,
                    b = tint,
                )
            }
        } finally {
            // Always runs, even if setup throws, so the pose push and the scissor are balanced.
            pose.method_22909()
            graphics.method_44380()
        }
    }

    /** Draws an item icon, skipping blank or unresolvable ids. */
    private fun drawItemIcon(graphics: class_332, itemId: String, x: Int, y: Int, scale: Double = ITEM_SCALE) {
        // Blank ids and unresolvable items draw nothing, and render errors are swallowed.
        if (itemId.isBlank()) return
        val stack = iconStack(itemId) ?: return
        runCatching {
            renderScaledGuiItemIcon(stack, x.toDouble(), y.toDouble(), scale, matrix = graphics.method_51448())
        }
    }

    /** Fits `prefix + name + suffix` to the screen width by shortening only [name]. */
    private fun fitName(prefix: String, name: String, suffix: String): String {
        // The budget is the screen less the gutters, prefix and suffix, but never below the width
        // of the ellipsis.
        val budget = field_22789 - 2 * SIDE_MARGIN - field_22793.method_1727(prefix) - field_22793.method_1727(suffix)
        return prefix + ellipsize(name, budget.coerceAtLeast(field_22793.method_1727("…"))) + suffix
    }

    private fun ellipsize(text: String, maxWidth: Int): String {
        // Text that fits comes back unchanged. Otherwise it is cut to the width less the ellipsis
        // and the ellipsis is appended, so a width narrower than the ellipsis yields just "…".
        if (field_22793.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        val budget = (maxWidth - field_22793.method_1727(ellipsis)).coerceAtLeast(0)
        return field_22793.method_27523(text, budget) + ellipsis
    }

    private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String =
        ellipsize(text, (maxWidth / scale).toInt())

    /**
     * A half-open test: left and top edges hit, right and bottom edges do not, so adjacent rects
     * never both claim a pixel.
     */
    private fun hit(r: IntArray, x: Int, y: Int) =
        x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    /**
     * Errors are swallowed, and nothing plays when field_22787 is null.
     */
    private fun playSound(sound: class_3414, pitch: Float, volume: Float) {
        runCatching {
            field_22787?.method_1483()?.method_4873(class_1109.method_4757(sound, pitch, volume))
        }
    }

    /**
     * Clamps alpha to 0–255 and replaces any alpha already in rgb: hex(0xC0, 0xFFC94A) is
     * 0xC0FFC94A.
     */
    private fun hex(alpha: Int, rgb: Int) = (alpha.coerceIn(0, 0xFF) shl 24) or (rgb and 0xFFFFFF)

    /** A fill with its four corner pixels cut. */
    private fun fillRounded(graphics: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Too small to cut corners, so it is filled as a plain rectangle.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            graphics.method_25294(x0, y0, x1, y1, color)
            return
        }
        // The top and bottom rows are inset by 1 px and the middle spans the full width, which
        // leaves the four corner pixels empty.
        graphics.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        graphics.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        graphics.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    /**
     * Wall-clock millis; every lock, arm and throttle deadline uses it.
     */
    private fun now() = System.currentTimeMillis()

    // endregion

    companion object {
        /** At most one cursor echo per this interval, unless forced. */
        const val CURSOR_THROTTLE_MS = 100L

        /** Input stays locked this long after a pick is sent. */
        private const val ACTION_LOCK_MS = 1_500L
        /** The two-click cancel stays armed this long. */
        private const val CANCEL_ARM_MS = 3_000L

        // Layout.
        private const val MARGIN = 6             // top and bottom margin
        private const val SIDE_MARGIN = 8        // left and right gutter
        private const val SECTION_GAP = 6        // between header, content and footer
        // Header.
        private const val HEADER_PORTRAIT = 34
        private const val HEADER_PORTRAIT_GAP = 8
        private const val HEADER_TEXT_MAX_W = 320
        private const val TITLE_SCALE = 1.5f
        private const val PROMPT_MAX_LINES = 2
        private const val STEP_PREFIX_GAP = 6    // "Step 2 of 3" | the instruction
        private const val EMPTY_H = 40
        // Party.
        private const val TEAM_HEADER_H = 12
        private const val TEAM_GAP = 4
        private const val TEAM_LINE_W = 24
        private const val CARD_H_MIN = 58
        private const val CARD_H_MAX = 92
        private const val CARD_W_MAX = 92
        private const val CARD_GAP = 6
        private const val CARD_PORTRAIT_TOP = 4
        private const val CARD_TEXT_H = 26        // the space under a card's portrait
        private const val PORTRAIT_MIN = 28
        private const val PORTRAIT_MAX = 64
        private const val NOTE_SCALE = 0.75f
        private const val DISABLED_TINT = 0.45f
        private const val ITEM_SCALE = 0.75
        private const val EXTRA_ITEM_SCALE = 0.6
        // Moves.
        private const val MOVES_MAX_W = 320
        private const val MEMBER_ROW_H = 30
        private const val COLUMN_HEADER_H = 9
        private const val MOVE_ROW_H = 17
        // Column widths, counted in from the row's right edge.
        private const val COL_OPT = 66
        private const val COL_CAT = 46
        private const val COL_PP = 24
        private const val COL_POW = 26
        private const val COL_ACC = 26
        // Upgrades.
        private const val UPGRADE_GAP = 8
        private const val UPGRADE_CARD_H_MIN = 100
        private const val UPGRADE_CARD_H_MAX = 126
        private const val UPGRADE_CARD_W_MIN = 84
        private const val UPGRADE_CARD_W_MAX = 120
        private const val UPGRADE_CARD_GAP = 12
        private const val CARD_FOOT_H = 16
        // Footer.
        private const val STATUS_H = 13
        private const val BUTTON_H = 16
        private const val BUTTON_PAD = 24
        private const val BUTTON_GAP = 10
        // 29 is STATUS_H (13) plus BUTTON_H (16).
        private const val FOOTER_H = 29

        // Portrait-state keys: stable per slot so the animation carries over between frames.
        private const val HEADER_KEY = "event_choice|header"
        // The card and open keys get the member id appended.
        private const val CARD_KEY = "event_choice|card|"
        private const val OPEN_KEY = "event_choice|open|"

        private val CARD_BASE = 0xE60E1116.toInt()          // card body, near-opaque
        private const val HEADER_SHEEN = 0x14FFFFFF         // faint light band at a card's top

        // Accents.
        private const val ACCENT_LUNAR = 0xE8A8F0           // default event accent
        private const val ACCENT_GOLD = 0xFFC94A            // selection, your own team, Confirm
        private const val ACCENT_TEAL = 0x58E8E0            // step line, notes, Back
        private const val ACCENT_GREEN = 0x55D96A           // add cards
        private const val ACCENT_RED = 0xE5533C             // unavailable, Cancel
        // Full ARGB colours, unlike the accents, which are plain RGB and get their alpha from hex.
        private val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
        private val TEXT_MUTED = 0xFF9AA3B2.toInt()
    }
}
