package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.network.tournament.TournamentRuleItem
import com.dorsalio.deltaclient.network.tournament.TournamentRulePokemon
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.roundToInt
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9280
import net.minecraft.class_9334

class TournamentScreen : class_437(null) {
    private enum class Page { REGISTRATION, ADMIN, BRACKET, BATTLES, READY_BATTLES, SPECTATE, PARTICIPANTS, RULES, SETTINGS, CREATE, HISTORY, USAGE }

    private var nameBox: class_342? = null
    private var nameDraft: String = ""
    private lateinit var selectedRuleId: String

    private fun ruleItemStack(entry: TournamentRuleItem): class_1799? {
        val rawId = entry.rawId.trim()
        // A raw id is read as a server item id only with the "serveritem:" prefix, or when it has
        // neither an "item." prefix nor a namespace colon; anything else falls through to the icon
        // item.
        val legacyServerItemId = when {
            rawId.startsWith("serveritem:", ignoreCase = true) -> rawId.substringAfter(':').trim()
            !rawId.startsWith("item.", ignoreCase = true) && ':' !in rawId -> rawId
            else -> null
        }
        // The explicit server item id wins over one derived from the raw id
        val serverItemId = sequenceOf(entry.serverItemId, legacyServerItemId)
            .filterNotNull()
            .map { it.trim() }
            .firstOrNull { it.isNotEmpty() && ServerItemRepository.items.containsKey(it) }
        // A known server item is shown as a fixed base stack carrying a "ServerItem" tag in its
        // custom data, so the icon item and icon data of the entry are ignored.
        if (serverItemId != null) {
            val fallback = class_1799(class_1802.field_8407)
            val tag = class_2487().apply {
                method_10582("ServerItem", serverItemId)
            }
            fallback.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
            return fallback
        }
        // An unparsable icon id yields no stack; a parsable id that maps to an empty stack is also
        // dropped below.
        val itemId = class_2960.method_12829(entry.iconItem) ?: return null
        val stack = class_1799(class_7923.field_41178.method_10223(itemId))
        if (stack.method_7960()) return null
        // Icon data of zero or less leaves the stack without the extra component.
        if (entry.iconData > 0) stack.method_57379(class_9334.field_49637, class_9280(entry.iconData))
        return stack
    }

    private fun rulePokemonName(entry: TournamentRulePokemon): String =
        entry.displayName.ifBlank { humanizeRuleId(entry.species) }.ifBlank { "Unknown Pokémon" }

    private fun ruleItemName(entry: TournamentRuleItem): String =
        entry.displayName.ifBlank { humanizeRuleId(entry.rawId) }.ifBlank { "Unknown item" }

    /**
     * Drops the namespace before the first colon, turns underscores and hyphens into spaces and
     * capitalises each word, so "minecraft:iron_ingot" becomes "Iron Ingot".
     */
    private fun humanizeRuleId(value: String): String = value.substringAfter(':')
        .replace('_', ' ')
        .replace('-', ' ')
        .split(Regex("\\s+"))
        .filter(String::isNotBlank)
        .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

    private var searchOpen = false
    private lateinit var bracketLayout: BracketLayout
    private var zoom = 1.0
    private var panX = 0.0
    private var panY = 0.0
    private var fitRequested = true
    private var pendingBracketView: BracketViewState? = null

    private fun drawBracket(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        val c = contentRect(); val y = c.y0
        val actions = mutableListOf<Triple<String, Int, () -> Unit>>()
        // Structural byes sit in state 1 but never become playable battles, so they are left out
        // of the ready count.
        val pendingBattles = state.matches.count { it.state == 1 && !isStructuralBye(it) }
        if (state.admin && !state.viewingArchive) {
            val activeMatches = state.matches.count { it.state == 2 || it.state == 3 }
            val issueMatches = state.matches.count { it.issueSeverity != 0 }
            // The issue count is appended only when nonzero, e.g. 3 active and 1 flagged gives
            // "Battles 3 · !1".
            val battleLabel = buildString { append("Battles "); append(activeMatches); if (issueMatches > 0) { append(" · !"); append(issueMatches) } }
            actions += Triple("Players", 0x58E8E0) { openPage(Page.PARTICIPANTS) }
            actions += Triple(battleLabel, if (issueMatches > 0) 0xE5533C else 0x58E8E0) { openPage(Page.BATTLES) }
            actions += Triple("Settings", 0xFFC94A) { openPage(Page.SETTINGS) }
        } else if (!state.bracketHidden && state.spectatableMatches.isNotEmpty()) {
            actions += Triple("Live Battles ${state.spectatableMatches.size}", 0x58E8E0) { openPage(Page.SPECTATE) }
        }
        if (state.viewingArchive) actions += Triple("Current", 0x55D96A) { sendAction(15) }
        val showNewTournament = state.admin && !state.viewingArchive && state.phase >= 2
        val showBattlesReady = state.admin && !state.viewingArchive && pendingBattles > 0
        if (actions.isNotEmpty() || showNewTournament || showBattlesReady) {
            // The right-hand button takes a quarter of the content width, held between 94 and 118
            // pixels, plus a 7-pixel gap before the left row.
            val rightActionWidth = if (showBattlesReady || showNewTournament) minOf(118, maxOf(94, c.width / 4)) else 0
            val rowRight = c.x1 - rightActionWidth - if (rightActionWidth > 0) 7 else 0
            val gap = 5
            if (actions.isNotEmpty()) {
                // Width is shared evenly after the gaps but never below 36; each button is still
                // clipped to rowRight, so narrow rows can overlap.
                val buttonWidth = ((rowRight - c.x0 - gap * (actions.size - 1).coerceAtLeast(0)) / actions.size).coerceAtLeast(36)
                actions.forEachIndexed { index, (label, color, action) ->
                    val bx = c.x0 + index * (buttonWidth + gap)
                    drawButton(g, Rect(bx, y, minOf(bx + buttonWidth, rowRight), y + 22), label, color, true, mouseX, mouseY, action)
                }
            }
            // Only one right-hand button fits, and ready battles take priority over starting a new
            // tournament.
            if (showBattlesReady) {
                drawButton(g, Rect(c.x1 - rightActionWidth, y, c.x1, y + 22), "Battles Ready $pendingBattles", 0xA78BFA, true, mouseX, mouseY) { openPage(Page.READY_BATTLES) }
            } else if (showNewTournament) {
                drawButton(g, Rect(c.x1 - rightActionWidth, y, c.x1, y + 22), "+ New Tournament", 0x55D96A, true, mouseX, mouseY) {
                    nameDraft = ""; nameBox?.method_1852("")
                    // With no rule options the selection becomes an empty string so the lateinit
                    // field is always set before the create page opens.
                    selectedRuleId = state.ruleOptions.firstOrNull()?.id ?: ""
                    openPage(Page.CREATE)
                }
            }
        }
        val canvas = bracketCanvasRect(state)
        // Non-admins see only the battle list while the bracket is hidden; admins still get the
        // full bracket.
        if (state.bracketHidden && !state.admin) { drawSpectatorBattleList(g, state, canvas, mouseX, mouseY, privateBracket = true); return }
        if (state.matches.isEmpty()) { g.method_25300(field_22793, smallCaps("The bracket is being prepared…"), (canvas.x0 + canvas.x1) / 2, (canvas.y0 + canvas.y1) / 2, 0xFF9AA3B2.toInt()); return }
        // The layout must be rebuilt before restoring a saved view or fitting, since both measure
        // against it.
        bracketLayout = buildBracketLayout(state)
        pendingBracketView?.let { restoreBracketView(canvas, it) }
        if (fitRequested) fitBracket(canvas)
        // Clamping runs every frame after any fit or restore so the pan stays in range when the
        // canvas or layout size changes.
        clampPan(canvas)

        fillRounded(g, canvas, argb(208, 0x080D13))
        // Background grid that scrolls with the pan offset
        val grid = 0x0CFFFFFF
        // A double modulo keeps the grid offset in 0 to 24 even for negative pan, e.g. panX = -30
        // gives 18.
        var gx0 = canvas.x0 + ((panX % 24.0 + 24.0) % 24.0).roundToInt()
        while (gx0 < canvas.x1) { g.method_25294(gx0, canvas.y0, gx0 + 1, canvas.y1, grid); gx0 += 24 }
        var gy0 = canvas.y0 + ((panY % 24.0 + 24.0) % 24.0).roundToInt()
        while (gy0 < canvas.y1) { g.method_25294(canvas.x0, gy0, canvas.x1, gy0 + 1, grid); gy0 += 24 }

        // The scissor clips the zoomed bracket to the canvas and must be popped together with the
        // pose stack below.
        g.method_44379(canvas.x0, canvas.y0, canvas.x1, canvas.y1)
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22904(canvas.x0 + panX, canvas.y0 + panY, 0.0); pose.method_22905(zoom.toFloat(), zoom.toFloat(), 1.0f)
        drawBracketEdges(g, bracketLayout)
        drawRoundLabels(g, bracketLayout)
        // Mouse position is converted into bracket coordinates so hover tests match the panned and
        // zoomed cards.
        val world = screenToWorld(canvas, mouseX.toDouble(), mouseY.toDouble())
        bracketLayout.matches.filter { !it.structuralBye }.forEach { drawMatchCard(g, state, it, world.first, world.second) }
        pose.method_22909()
        g.method_44380()
        if (searchOpen) drawBracketSearch(g, canvas, mouseX, mouseY)
    }
}
