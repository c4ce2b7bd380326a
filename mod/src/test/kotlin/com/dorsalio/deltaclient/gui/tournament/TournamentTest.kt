/*
 * Checks TournamentScreen through the host. An OpenTournamentScreenPacket opens it under a view
 * id, TournamentStatePackets for that view fill it, and clicks on drawn texts send
 * TournamentActionPacket. The helpers build packets with fixed players and defaults, so each test
 * varies only the revision, phase, matches, admin flag, name or tournament id. Texts are compared
 * in smallCaps form, which is how the screen draws them.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.tournament.OpenTournamentScreenPacket
import com.dorsalio.deltaclient.network.tournament.TournamentActionPacket
import com.dorsalio.deltaclient.network.tournament.TournamentHistoryEntry
import com.dorsalio.deltaclient.network.tournament.TournamentMatch
import com.dorsalio.deltaclient.network.tournament.TournamentParticipant
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class TournamentTest {
    private val tournamentId = UUID.randomUUID()
    /**
     * Four participants shared by every state. Matches refer to them by entryId.
     */
    private val players = (1..4).map { TournamentParticipant(UUID.randomUUID(), UUID.randomUUID(), "Player$it", it) }

    /**
     * All other state fields are empty, null or false, and players.size is passed alongside the
     * list.
     */
    private fun state(view: UUID, revision: Long, name: String = "Spring Cup", phase: Int = 0, matches: List<TournamentMatch> = emptyList(), admin: Boolean = false, id: UUID? = tournamentId) =
        TournamentStatePacket(view, id, revision, admin, false, false, name, "", phase, true, true, players.size, players, matches,
            null, null, null, false, emptyList(), null, emptyList(), false, null, emptyList(), "", false)

    /**
     * sources holds the two feeder match ids of a later match. For state, the tests use 1 for a
     * match the ready list counts and 4 for a finished one with a winner.
     */
    private fun match(round: Int, position: Int, state: Int, p1: UUID?, p2: UUID?, sources: Pair<UUID?, UUID?> = null to null, winner: UUID? = null, id: UUID = UUID.randomUUID()) =
        TournamentMatch(id, round, position, 0, state, p1, p2, winner, null, sources.first, sources.second, 0, "", "", null)

    /**
     * Resets the client and the sent log and repeats the handshake. It then opens the screen with
     * a new view id, which every later state must carry to be applied.
     */
    private fun open(host: StandInHost): UUID {
        host.client().method_1507(null)
        ClientPlayNetworking.clearSent()
        host.deliver(HandshakeResponsePacket(true))
        val view = UUID.randomUUID()
        host.deliver(OpenTournamentScreenPacket(view))
        return view
    }

    /**
     * Keeps only draws that carry text.
     */
    private fun texts(host: StandInHost) = host.renderScreen().mapNotNull { it.text }

    @Test
    fun `the open and state packets show the registration and joining sends the action`() {
        val host = StandInHost.start()
        val view = open(host)
        assertTrue(host.client().field_1755 is TournamentScreen)
        host.deliver(state(view, 1))
        assertTrue("Spring Cup".smallCaps() in texts(host))

        val join = host.renderScreen().first { it.text == "Join Tournament".smallCaps() }
        host.click(join.x1 + join.tx - 2.0, join.y1 + join.ty + 2.0)
        val sent = host.sent().filterIsInstance<TournamentActionPacket>().single()
        // The join carries the view id, the tournament id and revision 1 from the last state as
        // its expected revision.
        assertEquals(listOf<Any?>(view, tournamentId, 1L, TournamentActionPacket.JOIN), listOf(sent.viewId, sent.tournamentId, sent.expectedRevision, sent.action))

        // 256 is GLFW's escape key code. Leaving the screen sends CLOSE.
        host.key(256)
        assertEquals(TournamentActionPacket.CLOSE, host.sent().filterIsInstance<TournamentActionPacket>().last().action)
    }

    @Test
    fun `an older revision of the same tournament is dropped, another tournament starts afresh`() {
        val host = StandInHost.start()
        val view = open(host)
        host.deliver(state(view, 5, "Fifth"))
        // Revision 4 is below the stored 5 for the same tournament, so the Fifth name stays.
        host.deliver(state(view, 4, "Fourth"))
        assertTrue("Fifth".smallCaps() in texts(host))
        // A different tournament id is accepted even though its revision, 1, is lower.
        host.deliver(state(view, 1, "Other Cup", id = UUID.randomUUID()))
        assertTrue("Other Cup".smallCaps() in texts(host))
        // A state for a view that is not open is ignored.
        host.deliver(state(UUID.randomUUID(), 9, "Elsewhere"))
        assertTrue("Elsewhere".smallCaps() !in texts(host))
    }

    @Test
    fun `the bracket names its rounds and shows who waits on which match`() {
        val host = StandInHost.start()
        val view = open(host)
        val semi1 = match(1, 0, 4, players[0].entryId, players[1].entryId, winner = players[0].entryId)
        val semi2 = match(1, 1, 1, players[2].entryId, players[3].entryId)
        val final = match(2, 0, 0, null, null, semi1.matchId to semi2.matchId)
        // The matches arrive in reverse order, and phase 1 shows the bracket built from them.
        host.deliver(state(view, 1, phase = 1, matches = listOf(final, semi2, semi1)))
        val shown = texts(host)
        // Two rounds of matches give the names Semifinals and Final.
        assertTrue(smallCaps("Semifinals") in shown && smallCaps("Final") in shown)
        // The finished semifinal hands its winner on; the open one is named by round and position.
        assertTrue("Player1" in shown && "Winner of R1 M2" in shown)
        // The finished semifinal shows its winner instead of a placeholder.
        assertTrue("Winner of R1 M1" !in shown)
    }

    @Test
    fun `ready battles are listed by round then position and Start sends that match`() {
        val host = StandInHost.start()
        val view = open(host)
        val later = match(2, 0, 1, players[2].entryId, players[3].entryId)
        val second = match(1, 1, 1, players[1].entryId, players[0].entryId)
        val first = match(1, 0, 1, players[0].entryId, players[3].entryId)
        val done = match(1, 2, 4, players[0].entryId, players[1].entryId)
        // Admin state with three matches in state 1 and one finished match, so the ready count
        // reads 3.
        host.deliver(state(view, 1, phase = 1, matches = listOf(later, done, second, first), admin = true))
        val ready = host.renderScreen().first { it.text == "Battles Ready 3".smallCaps() }
        // Clicking the count opens the list of ready battles.
        host.click(ready.x1 + ready.tx + 2.0, ready.y1 + ready.ty + 2.0)
        // Rows are sorted by their drawn y, so the check confirms the screen's order and not the
        // delivery order (later, done, second, first).
        val rows = host.renderScreen().filter { it.text?.startsWith(smallCaps("Round")) == true }.sortedBy { it.y1 + it.ty }.map { it.text }
        assertEquals(listOf("Round 1 · Match 1", "Round 1 · Match 2", "Round 2 · Match 1").map { smallCaps(it) }, rows)

        ClientPlayNetworking.clearSent()
        // The first Start found is expected to belong to the Round 1 Match 1 row, so its target is
        // first.matchId.
        val start = host.renderScreen().first { it.text == "Start".smallCaps() }
        host.click(start.x1 + start.tx + 2.0, start.y1 + start.ty + 2.0)
        val sent = host.sent().filterIsInstance<TournamentActionPacket>().single()
        assertEquals(TournamentActionPacket.START_MATCH to first.matchId, sent.action to sent.targetId)
    }

    @Test
    fun `with no tournament the history lists newest first and a row asks for that archive`() {
        val host = StandInHost.start()
        val view = open(host)
        val old = TournamentHistoryEntry(UUID.randomUUID(), "Winter Cup", "", 8, "Ann", "Ben", "Cal", 1_000L, false)
        val new = TournamentHistoryEntry(UUID.randomUUID(), "Spring Cup", "", 8, "Dee", "Eve", "Fay", 2_000L, false)
        // A null tournament id shows the history, delivered oldest first.
        host.deliver(state(view, 1, id = null).copy(history = listOf(old, new)))
        val rows = host.renderScreen().filter { it.text?.startsWith("1st ") == true }
        // The entry with 2_000 is drawn above the one with 1_000.
        assertEquals(listOf("1st Dee", "1st Ann"), rows.sortedBy { it.y1 + it.ty }.map { it.text })

        val ann = rows.first { it.text == "1st Ann" }
        host.click(ann.x1 + ann.tx + 1.0, ann.y1 + ann.ty + 1.0)
        val sent = host.sent().filterIsInstance<TournamentActionPacket>().single()
        // Clicking a history row sends VIEW_HISTORY with that entry's tournamentId.
        assertEquals(TournamentActionPacket.VIEW_HISTORY to old.tournamentId, sent.action to sent.targetId)
    }
}
