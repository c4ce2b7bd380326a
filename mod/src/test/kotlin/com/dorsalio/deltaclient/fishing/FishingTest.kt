/*
 * Checks the client side of a fishing session. A FishingStartPacket opens a HUD whose bar moves
 * while a key is held, and a rare-catch packet marks the session only when its id matches. A stop
 * packet clears the session, and an empty main hand ends it with one FishingResultPacket. Session
 * state is read through FishingClientState.snapshot, which returns null once no session is
 * running.
 */
package com.dorsalio.deltaclient.fishing

import com.dorsalio.deltaclient.network.fishing.FishingRareCatchPacket
import com.dorsalio.deltaclient.network.fishing.FishingResultPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1787
import net.minecraft.class_1792
import net.minecraft.class_1799
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class FishingTest {
    private val host = StandInHost.start()
    /**
     * A getter, so each use reads the client's current field_1724.
     */
    private val player get() = host.client().field_1724

    /**
     * Every session starts with the same fixed parameters; only the session id varies.
     */
    private fun start(id: UUID) = host.deliver(FishingStartPacket(id, "poke_rod", 2, false, 10, 80, 7L))

    @Test
    fun `the reel HUD starts, the held button moves the bar, rare catch and stop change and end it`() {
        // The main hand holds a class_1787 item before the session starts.
        player.method_6122(class_1268.field_5808, class_1799(class_1787(class_1792.class_1793())))
        val id = UUID.randomUUID()
        start(id)
        assertTrue(host.renderHud().isNotEmpty())
        // The bar position is sampled before the key is held.
        val bar = FishingClientState.snapshot(1f)!!.skillBarPosition
        // field_1886 is held down for five ticks and then released, so any movement comes from
        // those ticks.
        host.client().field_1690.field_1886.method_23481(true)
        host.tick(5)
        host.client().field_1690.field_1886.method_23481(false)
        assertNotEquals(bar, FishingClientState.snapshot(1f)!!.skillBarPosition)
        // A rare catch for a different session id leaves rareFish false.
        host.deliver(FishingRareCatchPacket(UUID.randomUUID()))
        assertEquals(false, FishingClientState.snapshot(1f)!!.rareFish)
        host.deliver(FishingRareCatchPacket(id))
        assertEquals(true, FishingClientState.snapshot(1f)!!.rareFish)
        host.deliver(FishingStopPacket(id))
        assertNull(FishingClientState.snapshot(1f))
    }

    @Test
    fun `putting the rod away ends the session as not caught, sent once`() {
        // The main hand is emptied before the session starts.
        player.method_6122(class_1268.field_5808, class_1799.field_8037)
        val id = UUID.randomUUID()
        start(id)
        host.tick(3)
        // Only results for this session count. A single false entry shows the result was sent once
        // across three ticks.
        val results = host.sent().filterIsInstance<FishingResultPacket>().filter { it.sessionId == id }
        assertEquals(listOf(false), results.map { it.won })
        // Clears this session from FishingClientState after the check.
        host.deliver(FishingStopPacket(id))
    }
}
