/*
 * Checks CarbinkFusionScreen: a CarbinkFusionState opens it, and pressing Fuse sends nothing while
 * the state's outcome list is empty. Once a state with an outcome arrives, the request carries
 * that state's revision. A second press before a newer revision arrives sends nothing more.
 */
package com.dorsalio.deltaclient.gui.carbinkfusion

import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionAction
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionOutcome
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionPage
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionPokemon
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionRequest
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionState
import com.dorsalio.deltaclient.network.carbinkfusion.FusionPortrait
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CarbinkFusionTest {
    /**
     * The handshake is accepted before any fusion packet is delivered.
     */
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }
    private val session = UUID.randomUUID()
    private val pair = List(2) { CarbinkFusionPokemon(UUID.randomUUID(), "Carbink $it", FusionPortrait("cobblemon:carbink"), 1) }

    /**
     * Both ids of the pair are set as the chosen pair, and only the revision and the outcome list
     * vary between calls.
     */
    private fun state(revision: Int, outcomes: List<CarbinkFusionOutcome>) = CarbinkFusionState(session, revision, CarbinkFusionPage.REGULAR, pair,
        pair[0].id, pair[1].id, outcomes, 500, 0, 0, 2, null, 0, 3, "", false)

    /** The frame is drawn unscaled in the host's window, offset by its origin. */
    private fun pressFuse() {
        // The click point is the centre of the Fuse label's rectangle, shifted by its tx and ty.
        val d = host.renderScreen().first { it.text() == "Fuse" }
        host.click(d.tx() + (d.x1() + d.x2()) / 2.0, d.ty() + (d.y1() + d.y2()) / 2.0)
    }

    @Test
    fun `the state opens the fusion screen, fusing a pair sends the request once until the next revision`() {
        host.client().method_1507(null)
        host.deliver(state(1, emptyList()))
        assertTrue(host.client().field_1755 is CarbinkFusionScreen)
        pressFuse()
        assertTrue(host.sent().none { it is CarbinkFusionRequest }, "no outcomes: the pair can't be fused")

        host.deliver(state(2, listOf(CarbinkFusionOutcome(FusionPortrait("cobblemon:diancie"), "Diancie", 5))))
        pressFuse()
        // The second press is swallowed, because single fails if two requests went out for
        // revision 2.
        pressFuse()
        val sent = host.sent().filterIsInstance<CarbinkFusionRequest>().single()
        assertEquals(CarbinkFusionAction.FUSE to 2, sent.action to sent.revision)
        host.client().method_1507(null)
    }
}
