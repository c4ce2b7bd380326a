package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_437

// Nested helper types of TournamentScreen: display slots, match layout, page list, participant
// prompts, pending usage requests, and small geometry and label holders used while drawing the
// tournament screen.
class TournamentScreen : class_437(class_2561.method_43470("DeltaClient Tournaments")) {
    /**
     * A null entryId marks a slot with no entry yet; label is drawn in its place.
     */
    private data class DisplaySlot(
        val entryId: UUID?,
        val label: String,
        val byeAdvance: Boolean = false
    )

    private data class MatchLayout(
        val match: TournamentMatch,
        val x: Double,
        val y: Double,
        val player1: DisplaySlot,
        val player2: DisplaySlot,
        val structuralBye: Boolean
    )

    private enum class Page {
        REGISTRATION,
        ADMIN,
        BRACKET,
        BATTLES,
        READY_BATTLES,
        SPECTATE,
        PARTICIPANTS,
        RULES,
        SETTINGS,
        CREATE,
        HISTORY,
        USAGE
    }

    private data class RoundLabel(
        val text: String,
        val centerX: Double,
        val y: Double
    )

    private data class ParticipantPrompt(
        val action: Int,
        val targetId: UUID?,
        val title: String
    )

    /**
     * requestedAt stores when the request was made, so its age can be checked before the reply
     * arrives.
     */
    private data class PendingUsageRequest(
        val tournamentId: UUID,
        val pokemonKey: String,
        val openWhenLoaded: Boolean,
        val scrollIntoView: Boolean,
        val requestedAt: Long
    )

    private data class Rect(
        val x0: Int,
        val y0: Int,
        val x1: Int,
        val y1: Int
    ) {
        /**
         * Negative when x1 < x0, since the corners are never reordered; e.g. x0 = 10, x1 = 4 gives
         * -6.
         */
        val width: Int get() = x1 - x0
        val height: Int get() = y1 - y0
        /**
         * Half-open bounds: x0 and y0 are inside, x1 and y1 are not, so two rects sharing an edge
         * never both claim a point. A rect with x1 <= x0 or y1 <= y0 contains nothing.
         */
        fun contains(x: Double, y: Double): Boolean = x >= x0 && x < x1 && y >= y0 && y < y1
    }

    private data class ScrollbarThumb(
        val top: Int,
        val height: Int
    )

}
