/*
 * Drives the VR voice-chat control through the same refresh, press and release sequence the party
 * controller uses, with vivecraft and voicechat registered on the loader, the host started and VR
 * switched on. Taps are aimed at points inside the rectangles of a VrVoiceChatLayout built from
 * the party HUD layout. Their effects are read back from the voice-chat mod's ClientManager, its
 * mute-tooltip flag, the VoiceChatBridge snapshot and the host client's screen.
 */
package com.dorsalio.deltaclient.vr

import de.maxhenkel.voicechat.gui.VoiceChatSettingsScreen
import de.maxhenkel.voicechat.gui.tooltips.MuteTooltipSupplier
import de.maxhenkel.voicechat.voice.client.ClientManager
import de.maxhenkel.voicechat.voice.client.ClientVoicechat
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.vivecraft.api.client.VRClientAPI

/** The VR voice control with Simple Voice Chat loaded: its menu reaches the mod through the bridge. */
class VrVoiceChatTest {
    /**
     * Runs again for each test, because JUnit creates a new instance of the class for every test
     * method.
     */
    private val host = run {
        FabricLoaderImpl.INSTANCE.addMod("vivecraft", "1.21.1-1.3.15")
        FabricLoaderImpl.INSTANCE.addMod("voicechat", "2.5.0")
        StandInHost.start().also { VRClientAPI.instance().setVRState(true, false, false, 1f) }
    }
    private val place = VrVoiceChatLayout(VrPartyHud.layout(), 120)

    /** Points the hand at x, y and clicks the controller there, as VrPartyController does. */
    private fun tap(x: Double, y: Double, now: Double) {
        VrVoiceChatHud.refresh(x to y, now)
        VrVoiceChatHud.press()
        VrVoiceChatHud.release(now)
    }

    @Test
    fun `the icon opens the menu, the mute row mutes the microphone and the settings row opens the mod's settings`() {
        ClientManager.setClient(ClientVoicechat())
        val rowX = place.icon.right - 5.0
        tap(place.icon.x + 5.0, place.icon.y + 5.0, 0.0)
        // Half a second after the icon tap, a refresh with no hand point must leave the menu
        // claiming controller input.
        VrVoiceChatHud.refresh(null, 0.5)
        assertTrue(VrVoiceChatHud.claimsInput)
        // Every row tap uses rowX, 5 units left of the icon's right edge, and the row's top y plus
        // 5. Tap times rise by one per tap.
        tap(rowX, place.mute.y + 5.0, 1.0)
        assertTrue(ClientManager.getPlayerStateManager().isMuted)

        // The icon is tapped again before the settings row is tapped.
        tap(place.icon.x + 5.0, place.icon.y + 5.0, 2.0)
        tap(rowX, place.settings.y + 5.0, 3.0)
        assertTrue(host.client().field_1755 is VoiceChatSettingsScreen)
        // Passes null to the client's method_1507 after the settings screen check.
        host.client().method_1507(null)
    }

    @Test
    fun `with push to talk the mute row is greyed and a release on it changes nothing`() {
        // Starts from an unmuted state and with setCanMute false, which is the push-to-talk case
        // the test name describes.
        ClientManager.getPlayerStateManager().setMuted(false)
        MuteTooltipSupplier.setCanMute(false)
        try {
            tap(place.icon.x + 5.0, place.icon.y + 5.0, 10.0)
            tap(place.icon.right - 5.0, place.mute.y + 5.0, 11.0)
            assertFalse(ClientManager.getPlayerStateManager().isMuted)
            // The bridge snapshot must report the same canMute flag that the tooltip supplier was
            // given.
            assertEquals(false, VoiceChatBridge.snapshot()!!.canMute)
        } finally {
            // Restores the flag and resets the HUD even when an assertion fails, so neither leaks
            // into other tests.
            MuteTooltipSupplier.setCanMute(true)
            VrVoiceChatHud.reset()
        }
    }
}
