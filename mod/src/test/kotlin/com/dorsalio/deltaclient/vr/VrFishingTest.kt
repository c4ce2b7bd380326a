package com.dorsalio.deltaclient.vr

import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftFishingHud
import java.util.UUID
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1787
import net.minecraft.class_1792
import net.minecraft.class_1799
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.vivecraft.api.client.VRClientAPI

/** The fishing HUD in a standing VR session (Vivecraft loaded). */
class VrFishingTest {
    private val host = run {
        FabricLoaderImpl.INSTANCE.addMod("vivecraft", "1.21.1-1.3.15")
        StandInHost.start().also { VRClientAPI.instance().setVRState(true, false, false, 1f) }
    }

    @Test
    fun `in VR the reel HUD leaves the screen for the rod hand and follows the rod`() {
        val player = host.client().field_1724!!
        player.method_6122(class_1268.field_5810, class_1799(class_1787(class_1792.class_1793())))
        val id = UUID.randomUUID()
        host.deliver(FishingStartPacket(id, "poke_rod", 2, false, 10, 80, 7L))
        try {
            assertTrue(VrFishingHud.redirectsHud())
            assertEquals(class_1268.field_5810, VrFishingController.hudHand())
            assertTrue(host.renderHud().isEmpty())
            // Before a frame was prepared there is no panel texture, so the hand draws nothing.
            VivecraftFishingHud.draw(0f)

            // The reel is worked by tilting the rod captured at the start; once that rod leaves the
            // hand, the HUD leaves it too and comes back to the screen.
            assertTrue(VrFishingController.usesTiltControls())
            val rod = player.method_6079()
            player.method_6122(class_1268.field_5808, rod)
            player.method_6122(class_1268.field_5810, class_1799.field_8037)
            assertEquals(null, VrFishingController.hudHand())
            assertFalse(VrFishingHud.redirectsHud())
            player.method_6122(class_1268.field_5810, rod)
            player.method_6122(class_1268.field_5808, class_1799.field_8037)
            assertEquals(class_1268.field_5810, VrFishingController.hudHand())

            VRClientAPI.instance().setVRState(false, false, false, 1f)
            assertFalse(VrFishingHud.redirectsHud())
            assertTrue(host.renderHud().isNotEmpty())
        } finally {
            VRClientAPI.instance().setVRState(true, false, false, 1f)
            host.deliver(FishingStopPacket(id))
        }
    }
}
