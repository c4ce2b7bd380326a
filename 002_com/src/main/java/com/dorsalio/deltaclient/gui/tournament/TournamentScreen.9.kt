package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch
import com.dorsalio.deltaclient.network.tournament.TournamentParticipant
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class TournamentScreen : class_437(null) {
    private var snapshot: TournamentStatePacket? = null
    private var selectedMatchId: UUID? = null
    private var pendingWinnerSlotId: UUID? = null
    private var pendingUndoResult = false
    private val clickTargets = mutableListOf<ClickTarget>()
    private var pendingTooltip: List<class_2561>? = null
    private var bracketDragging = false

    private fun drawMatchControls(context: class_332, state: TournamentStatePacket, match: TournamentMatch, mouseX: Int, mouseY: Int) {
        // Click targets and the tooltip are rebuilt on every draw, so only buttons from the
        // current frame respond to clicks.
        clickTargets.clear()
        pendingTooltip = null
        val root = panelRect()
        context.method_25294(root.x0, root.y0 + 30, root.x1, root.y1, -1207959552)
        // The modal keeps 24 px of margin inside the panel but never gets narrower than 260 px;
        // for a 200 px panel the result is 260, even though it overflows.
        val modalWidth = minOf(430, root.width - 24).coerceAtLeast(260)
        val modalHeight = minOf(248, root.height - 38).coerceAtLeast(176)
        // The modal is centred on the whole screen, not on the panel rect.
        val modal = Rect((field_22789 - modalWidth) / 2, (field_22790 - modalHeight) / 2, (field_22789 + modalWidth) / 2, (field_22790 + modalHeight) / 2)
        fillRounded(context, modal, argb(248, 0x111923))
        // Issue severity takes priority over match state when choosing the accent colour.
        val accent = when {
            match.issueSeverity == 1 -> AMBER
            match.issueSeverity == 2 -> DANGER
            match.state == 1 -> VIOLET
            match.state == 3 -> CYAN
            match.state == 4 -> GREEN
            else -> AMBER
        }
        context.method_25294(modal.x0 + 2, modal.y0, modal.x1 - 2, modal.y0 + 2, argb(240, accent))
        context.method_51433(field_22793, smallCaps("Match Controls"), modal.x0 + 16, modal.y0 + 13, argb(255, accent), true)
        drawButton(context, Rect(modal.x1 - 30, modal.y0 + 7, modal.x1 - 10, modal.y0 + 27), "×", DANGER, true, mouseX, mouseY) { closeMatchControls() }

        val participants = state.participants.associateBy { it.entryId }
        val matchesById = state.matches.associateBy { it.matchId }
        val p1 = match.participant1EntryId?.let(participants::get)
        val p2 = match.participant2EntryId?.let(participants::get)
        val (displayP1, displayP2) = displaySlots(match, matchesById, participants)
        context.method_25300(field_22793, ellipsize(displayLabel(displayP1) + "  vs  " + displayLabel(displayP2), modal.width - 42), (modal.x0 + modal.x1) / 2, modal.y0 + 38, -1512206)
        context.method_25300(field_22793, smallCaps(matchStatusLabel(match)), (modal.x0 + modal.x1) / 2, modal.y0 + 55, argb(255, accent))

        val issueRect = Rect(modal.x0 + 16, modal.y0 + 72, modal.x1 - 16, modal.y0 + 99)
        if (match.issueSeverity != 0) {
            fillRounded(context, issueRect, argb(85, accent))
            val issueText = "! ${match.issueCode.ifBlank { "MATCH ISSUE" }} · ${match.issueReason.ifBlank { "No details were supplied." }}"
            context.method_51433(field_22793, ellipsize(issueText, issueRect.width - 12), issueRect.x0 + 6, issueRect.y0 + 9, argb(255, accent), false)
            if (issueRect.contains(mouseX, mouseY)) pendingTooltip = issueTooltip(match)
        } else {
            context.method_25300(field_22793, smallCaps("No reported match issues."), (issueRect.x0 + issueRect.x1) / 2, issueRect.y0 + 9, -6642766)
        }

        // The pending winner is copied into a local so the confirm lambda sends the id shown now,
        // even after closeMatchControls clears the field.
        val pendingWinner = pendingWinnerSlotId
        if (pendingWinner != null) {
            val winner = participants[pendingWinner]?.name ?: "selected player"
            val prompt = "Confirm $winner as winner? Live battles will end and affected later matches will reset."
            context.method_25300(field_22793, ellipsize(prompt, modal.width - 44), (modal.x0 + modal.x1) / 2, modal.y1 - 78, argb(255, DANGER))
            drawButton(context, Rect(modal.x0 + 20, modal.y1 - 52, modal.x0 + 128, modal.y1 - 26), "Cancel", CYAN, true, mouseX, mouseY) { pendingWinnerSlotId = null }
            drawButton(context, Rect(modal.x1 - 156, modal.y1 - 52, modal.x1 - 20, modal.y1 - 26), "Confirm Winner", DANGER, !actionsBlocked(), mouseX, mouseY) {
                closeMatchControls(playSound = false)
                sendAction(ACTION_SET_MANUAL_WINNER, match.matchId, pendingWinner.toString(), confirmed = true)
            }
            // While a confirmation is pending, only Cancel and Confirm are drawn; the early return
            // hides the winner and action buttons.
            return
        }

        if (pendingUndoResult) {
            val prompt = "Undo this result? This match and every dependent result will be reset."
            context.method_25300(field_22793, ellipsize(prompt, modal.width - 44), (modal.x0 + modal.x1) / 2, modal.y1 - 78, argb(255, DANGER))
            drawButton(context, Rect(modal.x0 + 20, modal.y1 - 52, modal.x0 + 128, modal.y1 - 26), "Cancel", CYAN, true, mouseX, mouseY) { pendingUndoResult = false }
            drawButton(context, Rect(modal.x1 - 156, modal.y1 - 52, modal.x1 - 20, modal.y1 - 26), "Confirm Undo", DANGER, !actionsBlocked(), mouseX, mouseY) {
                closeMatchControls(playSound = false)
                sendAction(ACTION_UNDO_MATCH, match.matchId, confirmed = true)
            }
            // Same early return as the winner prompt: nothing but the undo confirmation is
            // clickable here.
            return
        }

        // A winner can only be recorded with both entrants known and the match neither waiting nor
        // a bye.
        val canRecord = p1 != null && p2 != null && match.state != MATCH_WAITING && match.state != MATCH_BYE
        val winButtonY = modal.y1 - 82
        val winWidth = (modal.width - 48) / 2
        val p1Winner = p1 != null && p1.entryId == match.winnerEntryId
        val p2Winner = p2 != null && p2.entryId == match.winnerEntryId
        drawButton(context, Rect(modal.x0 + 16, winButtonY, modal.x0 + 16 + winWidth, winButtonY + 25), "${if (p1Winner) "Current" else "Winner"}: ${displayLabel(displayP1)}", GREEN, canRecord && !p1Winner, mouseX, mouseY) {
            // The !! cannot fail here because the button is only enabled when canRecord holds,
            // which requires p1 and p2 to be non-null.
            chooseManualWinner(state, match, p1!!.entryId)
        }
        drawButton(context, Rect(modal.x1 - 16 - winWidth, winButtonY, modal.x1 - 16, winButtonY + 25), "${if (p2Winner) "Current" else "Winner"}: ${displayLabel(displayP2)}", GREEN, canRecord && !p2Winner, mouseX, mouseY) {
            chooseManualWinner(state, match, p2!!.entryId)
        }

        val canStartBattle = match.state == MATCH_READY && p1 != null && p2 != null
        // Spectating is only offered for matches the server has listed as spectatable in this
        // snapshot.
        val isRegistered = state.spectatableMatches.any { option -> option.matchId == match.matchId }
        val actionButton = Rect(modal.x0 + 16, modal.y1 - 43, modal.x1 - 16, modal.y1 - 17)
        if (match.state == MATCH_COMPLETED) {
            drawButton(context, actionButton, "Undo Result", DANGER, !actionsBlocked(), mouseX, mouseY) {
                pendingUndoResult = true
                playClick()
            }
        } else if (canStartBattle) {
            drawButton(context, actionButton, "Start Battle", VIOLET, !actionsBlocked(), mouseX, mouseY) {
                closeMatchControls(playSound = false)
                sendAction(ACTION_START_MATCH, match.matchId)
            }
        } else if (isRegistered) {
            drawButton(context, actionButton, "Spectate Battle", CYAN, !actionsBlocked(), mouseX, mouseY) {
                closeMatchControls(playSound = false)
                sendAction(ACTION_SPECTATE_MATCH, match.matchId)
            }
        } else {
            // The disabled placeholder keeps the action row laid out the same when no action
            // applies.
            drawButton(context, actionButton, "Start Battle", CYAN, enabled = false, mouseX, mouseY) {}
        }
        if (match.state == MATCH_COMPLETED) {
            context.method_25300(field_22793, smallCaps("Undoing clears this match and all dependent results."), (modal.x0 + modal.x1) / 2, modal.y1 - 95, -6642766)
        }
    }

    /**
     * The pose is pushed and moved 200 units forward in z so the modal draws above the bracket;
     * the finally block pops it even if drawing throws, keeping the matrix stack balanced.
     */
    private fun drawModalLayer(context: class_332, draw: () -> Unit) {
        val pose = context.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        try {
            draw()
        } finally {
            pose.method_22909()
        }
    }

    private fun chooseManualWinner(state: TournamentStatePacket, match: TournamentMatch, winnerSlotId: UUID) {
        if (actionsBlocked()) return
        if (manualWinnerNeedsConfirmation(state, match)) {
            // Setting the pending id switches the next frame into the confirmation prompt instead
            // of sending the action.
            pendingWinnerSlotId = winnerSlotId
            playClick()
        } else {
            closeMatchControls(playSound = false)
            // No confirmation is needed here, so the action is sent without the confirmed flag.
            sendAction(ACTION_SET_MANUAL_WINNER, match.matchId, winnerSlotId.toString())
        }
    }

    private fun manualWinnerNeedsConfirmation(state: TournamentStatePacket, match: TournamentMatch): Boolean {
        // Live, starting or finished matches always need confirmation, since changing their winner
        // ends battles or rewrites a recorded result.
        if (match.state == MATCH_ACTIVE || match.state == MATCH_STARTING || match.state == MATCH_COMPLETED) return true
        // Walk every match fed by this one; any that has left the waiting state would be reset.
        val queue = ArrayDeque<UUID>()
        // seen guards against visiting a dependent twice when both of its source slots point at
        // matches already queued.
        val seen = LinkedHashSet<UUID>()
        queue.add(match.matchId)
        while (queue.isNotEmpty()) {
            val source = queue.removeFirst()
            state.matches.filter { it.source1MatchId == source || it.source2MatchId == source }.forEach { dependent ->
                if (seen.add(dependent.matchId)) {
                    // Returning on the first non-waiting dependent is enough: a single one that
                    // would be reset already forces the confirm prompt.
                    if (dependent.state != MATCH_WAITING) return true
                    queue.add(dependent.matchId)
                }
            }
        }
        return false
    }

    private fun openMatchControls(matchId: UUID) {
        if (actionsBlocked()) return
        // The match is looked up in the current snapshot; if there is no snapshot or the id is
        // gone, nothing opens.
        val match = snapshot?.matches?.firstOrNull { it.matchId == matchId } ?: return
        // Structural byes have no controls to show.
        if (isStructuralBye(match)) return
        selectedMatchId = matchId
        pendingWinnerSlotId = null
        pendingUndoResult = false
        // Dragging is cleared so a press that opens the modal does not keep panning the bracket.
        bracketDragging = false
        playClick()
    }

    private fun closeMatchControls(playSound: Boolean = true) {
        selectedMatchId = null
        pendingWinnerSlotId = null
        pendingUndoResult = false
        if (playSound) playClick()
    }

    private fun matchStatusLabel(match: TournamentMatch): String = when (match.state) {
        MATCH_READY -> if (match.issueSeverity == 0) "Ready" else "Needs attention"
        MATCH_STARTING -> "Starting battle"
        // Severity 1 marks a live match as unverified; severity 2 shows as plain "In progress".
        MATCH_ACTIVE -> if (match.issueSeverity == 1) "In progress · unverified" else "In progress"
        MATCH_COMPLETED -> "Complete"
        MATCH_BYE -> "Bye"
        else -> "Waiting"
    }

    /**
     * A winner-bracket match counts as a structural bye when exactly one slot is filled and it was
     * completed with that entrant as winner and no loser, as well as any match in the bye state.
     */
    private fun isStructuralBye(match: TournamentMatch): Boolean {
        if (match.state == MATCH_BYE) return true
        if (match.state == MATCH_COMPLETED && match.bracketType == BRACKET_WINNER) {
            val only = listOfNotNull(match.participant1EntryId, match.participant2EntryId).singleOrNull()
            return only != null && match.winnerEntryId == only && match.loserEntryId == null
        }
        return false
    }

    private fun displaySlot(
        match: TournamentMatch,
        explicitEntryId: UUID?,
        sourceMatchId: UUID?,
        matchesById: Map<UUID, TournamentMatch>,
        participantsById: Map<UUID, TournamentParticipant>
    ): DisplaySlot {
        val source = sourceMatchId?.let(matchesById::get)
        if (explicitEntryId != null) {
            // An explicit entrant in a round above 1 is tagged as a bye advance when it has no
            // source match or its source was a structural bye, meaning it reached this round
            // without playing.
            return DisplaySlot(explicitEntryId, participantsById[explicitEntryId]?.name ?: "Unknown entrant", match.round > 1 && (sourceMatchId == null || source?.let(::isStructuralBye) == true))
        }
        if (source != null) {
            val resolved = source.state == MATCH_COMPLETED || source.state == MATCH_BYE
            // Loser-bracket slots take the loser of their source match; every other bracket takes
            // the winner.
            val outcome = if (match.bracketType == BRACKET_LOSER) source.loserEntryId else source.winnerEntryId
            if (resolved && outcome != null) {
                val name = participantsById[outcome]?.name ?: "Unknown entrant"
                return DisplaySlot(
                    outcome,
                    name,
                    match.bracketType != BRACKET_LOSER && isStructuralBye(source)
                )
            }
            val role = if (match.bracketType == BRACKET_LOSER) "Loser" else "Winner"
            // Position is zero-based, so position 0 in round 2 reads as "R2 M1".
            return DisplaySlot(null, "$role of R${source.round} M${source.position + 1}")
        }
        val role = if (match.bracketType == BRACKET_LOSER) "Loser" else "Winner"
        return DisplaySlot(null, if (match.round > 1) "$role of prior match" else "Open slot")
    }

    private fun displaySlots(
        match: TournamentMatch,
        matchesById: Map<UUID, TournamentMatch>,
        participantsById: Map<UUID, TournamentParticipant>
    ): Pair<DisplaySlot, DisplaySlot> =
        displaySlot(match, match.participant1EntryId, match.source1MatchId, matchesById, participantsById) to
            displaySlot(match, match.participant2EntryId, match.source2MatchId, matchesById, participantsById)

    private fun displayLabel(slot: DisplaySlot): String = if (slot.byeAdvance) "${slot.label} [BYE]" else slot.label

    companion object {
        private const val ACTION_START_MATCH = 11
        private const val ACTION_SET_MANUAL_WINNER = 12
        private const val ACTION_SPECTATE_MATCH = 17
        private const val ACTION_UNDO_MATCH = 18
        private const val MATCH_WAITING = 0
        private const val MATCH_READY = 1
        private const val MATCH_STARTING = 2
        private const val MATCH_ACTIVE = 3
        private const val MATCH_COMPLETED = 4
        private const val MATCH_BYE = 5
        private const val BRACKET_WINNER = 0
        private const val BRACKET_LOSER = 1
        private const val CYAN = 0x58E8E0
        private const val VIOLET = 0xA78BFA
        private const val GREEN = 0x55D96A
        private const val AMBER = 0xFFC94A
        private const val DANGER = 0xE5533C
    }
}
