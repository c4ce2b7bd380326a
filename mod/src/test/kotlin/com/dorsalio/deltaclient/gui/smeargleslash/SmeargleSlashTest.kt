/*
 * Drives SmeargleSlashScreen through one round on the host. The open packet shows the screen,
 * clicking a mode button sends SlashStartPacket, a round packet adds move buttons whose click
 * sends SlashPickPacket, and a result packet's text shows up in the render. The steps must run in
 * this order, because each click looks up a button that only the previous packet put on the
 * screen.
 */
package com.dorsalio.deltaclient.gui.smeargleslash

import com.dorsalio.deltaclient.network.smeargleslash.SlashMoveEntry
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashPickPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashProfile
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashStartPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SmeargleSlashTest {
    /**
     * The open packet and the result packet share this one profile.
     */
    private val profile = SlashProfile(false, false, 50, 75, listOf(0, 0, 0), listOf(0, 0, 0), listOf(0, 0, 0), listOf(emptyList(), emptyList(), emptyList()))

    @Test
    fun `the open packet shows the screen, rounds and results reach it and a pick is sent`() {
        val host = StandInHost.start()
        // Clearing the sent log first lets the later single() calls demand exactly one packet of
        // each kind.
        ClientPlayNetworking.clearSent()
        host.client().method_1507(null)
        host.deliver(SlashOpenPacket(10, 10, 3, 10, 1, 10, 2, 5, 20, false, "", profile))
        assertTrue(host.client().field_1755 is SmeargleSlashScreen)
        // Children are kept only when field_22764 is set, and they are matched by label prefix.
        // The click lands one pixel inside the method_46426/method_46427 corner.
        fun button(label: String) = host.client().field_1755!!.children().first { it.field_22764 && it.method_25369().string.startsWith(label) }
        host.click(button("Easy").method_46426() + 1.0, button("Easy").method_46427() + 1.0)
        // The Easy button is expected to start mode 0.
        assertEquals(0, host.sent().filterIsInstance<SlashStartPacket>().single().mode)

        val moves = listOf(SlashMoveEntry("Ember", "fire"), SlashMoveEntry("Surf", "water"), SlashMoveEntry("Tackle", "normal"), SlashMoveEntry("Shadow Ball", "ghost"))
        host.deliver(SlashRoundPacket(1, 0, 3, "cobblemon:bulbasaur", emptyList(), listOf("grass", "poison"), moves, 10, 200, 0, 0, 0))
        host.click(button("Ember").method_46426() + 1.0, button("Ember").method_46427() + 1.0)
        // The pick carries the round packet's round number, 1, and the move's list index, which is
        // 0 for Ember.
        val pick = host.sent().filterIsInstance<SlashPickPacket>().single()
        assertEquals(1, pick.roundNumber)
        assertEquals(0, pick.index)

        host.deliver(SlashResultPacket(1, 0, 0, listOf(3, 1, 2, 0), 4, 4, 1, 1, 1, 30, false, "", false, profile))
        assertTrue(host.renderScreen().any { it.text == "Correct! +4" })
        host.client().method_1507(null)
    }
}
