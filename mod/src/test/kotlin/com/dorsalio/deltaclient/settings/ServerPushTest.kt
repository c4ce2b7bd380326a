/*
 * Checks how the client reacts to server pushes on a started host. A ClientSettingsPacket replaces
 * the whole settings map, and a disconnect followed by a join empties it. A PromptURLPacket opens
 * a confirm screen, and closing that screen leaves nothing open. A TaskSyncPacket fills
 * TaskClientState.
 */
package com.dorsalio.deltaclient.settings

import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.settings.ClientSettingsPacket
import com.dorsalio.deltaclient.network.tasks.SyncedObjective
import com.dorsalio.deltaclient.network.tasks.SyncedTask
import com.dorsalio.deltaclient.network.tasks.TaskClientState
import com.dorsalio.deltaclient.network.tasks.TaskSyncPacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_407
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ServerPushTest {
    private val host = StandInHost.start()

    @Test
    fun `the client settings packet replaces the settings, and leaving clears them`() {
        host.deliver(ClientSettingsPacket(mapOf(ClientSettings.BATTLE_MINIMAP to "true")))
        assertTrue(ClientSettings.bool(ClientSettings.BATTLE_MINIMAP, false))
        // This packet replaces the first one, so BATTLE_MINIMAP falls back to its default, and
        // "TRUE" in capitals reads as false.
        host.deliver(ClientSettingsPacket(mapOf(ClientSettings.HIDE_SHOULDER_POKEMON to "TRUE")))
        assertFalse(ClientSettings.bool(ClientSettings.BATTLE_MINIMAP, false))
        assertFalse(ClientSettings.bool(ClientSettings.HIDE_SHOULDER_POKEMON, false))
        host.deliver(ClientSettingsPacket(mapOf(ClientSettings.BATTLE_MINIMAP to "true")))
        host.disconnect()
        // Settings delivered before the disconnect do not survive the rejoin.
        host.join()
        assertFalse(ClientSettings.bool(ClientSettings.BATTLE_MINIMAP, false))
    }

    @Test
    fun `a prompted link asks first, and cancelling opens nothing`() {
        // Clearing the screen first lets the null check below show that the empty link opened
        // nothing.
        host.client().method_1507(null)
        host.deliver(PromptURLPacket(""))
        assertNull(host.client().field_1755)
        host.deliver(PromptURLPacket("https://example.org/vote"))
        assertEquals("https://example.org/vote", (host.client().field_1755 as class_407).link())
        // Closing the confirm screen is the cancel, and afterwards no screen is left.
        host.client().field_1755!!.method_25419()
        assertNull(host.client().field_1755)
    }

    @Test
    fun `the task sync fills the task state`() {
        val tasks = listOf(SyncedTask("catch", listOf(SyncedObjective("Catch 5 Pokemon", 2, 5))))
        host.deliver(TaskSyncPacket(tasks))
        // The synced flag is set as soon as the packet is delivered.
        assertTrue(TaskClientState.synced)
        assertEquals("Catch 5 Pokemon", TaskClientState.tasks.single().objectives.single().description)
        assertEquals(2, TaskClientState.tasks.single().objectives.single().current)
    }
}
