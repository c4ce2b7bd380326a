package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import kotlin.math.max
import kotlin.math.pow
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class TournamentScreen : class_437(class_2561.method_43470("Tournament")) {

    private companion object {
        const val MATCH_WIDTH  = 178.0
        const val MATCH_HEIGHT = 52.0
        const val COLUMN_GAP   = MATCH_WIDTH + 74.0
        const val ROW_PITCH    = MATCH_HEIGHT + 20.0
    }

    private fun buildBracketLayout(state: TournamentStatePacket): BracketLayout {
        val main = state.matches.filter { it.bracketType == 0 }
        val third = state.matches.filter { it.bracketType == 1 }
        val matchesById = state.matches.associateBy { it.matchId }
        val participantsById = state.participants.associateBy { it.entryId }
        val rounds = main.map { it.round }.distinct().sorted()
        val layouts = mutableListOf<MatchLayout>()
        val labels = mutableListOf<RoundLabel>()
        var mainBottom = 70.0
        rounds.forEachIndexed { roundIndex, round ->
            val roundMatches = main
                .filter { it.round == round }
                .sortedBy { it.position }
            val x = 34.0 + roundIndex * COLUMN_GAP
            // Each later round doubles the vertical spacing so matches sit between their sources.
            val pitch = ROW_PITCH * 2.0.pow(roundIndex.coerceAtMost(8))
            // This centres each match between the two matches that feed it. Round 0 has pitch 72
            // and offset 48; round 1 has pitch 144 and offset 84, which is midway between the
            // first two round-0 rows.
            val offset = (pitch - MATCH_HEIGHT) / 2.0 + 38.0
            roundMatches.forEach { match ->
                val y = offset + match.position * pitch
                val (player1, player2) = displaySlots(match, matchesById, participantsById)
                layouts.add(MatchLayout(match, x, y, player1, player2, isStructuralBye(match)))
                mainBottom = max(mainBottom, y + MATCH_HEIGHT)
            }
            // The first matching branch wins. A single round is labelled "Final", and with two
            // rounds the first one is "Semifinals".
            val name = when (roundIndex) {
                rounds.lastIndex -> "Final"
                rounds.lastIndex - 1 -> "Semifinals"
                rounds.lastIndex - 2 -> "Quarterfinals"
                else -> "Round ${roundIndex + 1}"
            }
            labels.add(RoundLabel(name, x + MATCH_WIDTH / 2, 18.0))
        }
        // This falls back to the left margin of 34 when no main-bracket match exists.
        val finalX = layouts
            .filter { it.match.bracketType == 0 }
            .maxOfOrNull { it.x } ?: 34.0
        // Third-place matches are stacked below the main bracket, in the final's column.
        third
            .sortedBy { it.position }
            .forEachIndexed { index, match ->
                val y = mainBottom + 86.0 + index * 70.0
                val (player1, player2) = displaySlots(match, matchesById, participantsById)
                layouts.add(MatchLayout(match, finalX, y, player1, player2, isStructuralBye(match)))
                mainBottom = max(mainBottom, y + MATCH_HEIGHT)
            }
        // minOf throws on an empty list, so it is only reached when third-place matches exist.
        if (third.isNotEmpty()) {
            val thirdTop = layouts
                .filter { it.match.bracketType == 1 }
                .minOf { it.y }
            labels.add(RoundLabel("Third Place", finalX + MATCH_WIDTH / 2, thirdTop - 17.0))
        }
        // The 34 right margin mirrors the 34 left start of the first column.
        val graphW = (layouts.maxOfOrNull { it.x + MATCH_WIDTH } ?: MATCH_WIDTH) + 34.0
        val graphH = mainBottom + 42.0
        return BracketLayout(layouts, labels, graphW, graphH)
    }

    private fun drawBracketEdges(
        g: class_332,
        layout: BracketLayout
    ) {
        val matchesById = layout.matches.associateBy { it.match.matchId }
        val mainRounds = layout.matches
            .filter { it.match.bracketType == 0 }
            .groupBy { it.match.round }
            .toSortedMap()
        layout.matches
            .filterNot { it.structuralBye }
            .forEach { destination ->
                val match = destination.match
                val explicitSources = listOfNotNull(
                    match.source1MatchId?.let { matchesById[it] }?.let { 0 to it },
                    match.source2MatchId?.let { matchesById[it] }?.let { 1 to it }
                )
                // Any source id counts here, even one missing from the layout. In that case no
                // edges are drawn and the positional fallback is not used.
                val hasExplicitSources = match.source1MatchId != null || match.source2MatchId != null
                // A main match that already has a seeded participant but no sources gets no
                // incoming edges.
                val isByeOnlyBridge = match.bracketType == 0 &&
                    (match.participant1EntryId != null || match.participant2EntryId != null)
                val sources: List<Pair<Int, MatchLayout>> = when {
                    hasExplicitSources -> explicitSources
                    isByeOnlyBridge -> emptyList()
                    // A third-place match is fed by the first two matches of the round before the
                    // last main round. In a full bracket that is the semifinals, in their layout
                    // order.
                    match.bracketType == 1 -> mainRounds.values
                        .toList()
                        .dropLast(1)
                        .lastOrNull()
                        ?.take(2)
                        ?.mapIndexed { index, source -> index to source }
                        .orEmpty()
                    else -> {
                        // The nearest earlier round is used, not round minus one, so gaps in round
                        // numbering still connect.
                        val previousRound = mainRounds.entries
                            .toList()
                            .takeWhile { (round, _) -> round < match.round }
                            .lastOrNull()
                            ?.value
                            .orEmpty()
                            .sortedBy { it.match.position }
                        // The match at position p takes positions 2p and 2p+1 of that round. For
                        // example, p = 1 takes 2 and 3.
                        previousRound
                            .drop(match.position * 2)
                            .take(2)
                            .mapIndexed { index, source -> index to source }
                    }
                }
                // Edges from structural byes are skipped, so byes show no line.
                sources
                    .filter { (_, source) -> !source.structuralBye }
                    .forEach { (targetSlot, source) ->
                    val color = if (match.bracketType == 1) 0xC7834A else 0xFFC94A
                    drawElbow(
                        g,
                        source.x + MATCH_WIDTH,
                        source.y + MATCH_HEIGHT / 2,
                        destination.x,
                        destination.y + if (targetSlot == 0) 15.6 else 36.4,
                        argb(144, color)
                    )
                }
            }
    }

}
