package com.dorsalio.deltaclient.skinoverlay

import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_8685
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SkinOverlayTest {
    private val host = StandInHost.start()
    private val player = host.client().field_1724!!
    private val blue = 0xFF0000FF.toInt()

    /** The player's skin as the skin getter (and so the mixin on it) hands it out, waiting out the compose. */
    private fun skinAfterCompose(base: class_8685): class_8685? {
        repeat(100) {
            SkinOverlayClient.maybeOverlay(player.method_5667(), base)?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun `a skin overlay sync composes the costume over the player's skin pixels`() {
        val base = player.method_52814()
        val skin = class_1011(64, 64, true)
        for (y in 0 until 64) for (x in 0 until 64) skin.method_4305(x, y, blue)
        host.client().field_1764.method_4616(base.comp_1626(), class_1043(skin))

        host.deliver(SkinOverlaySyncPacket(true, listOf(SkinOverlaySyncPacket.Entry(player.method_5667(), "test_costume"))))
        val composed = skinAfterCompose(base)!!
        assertEquals(base.comp_1629(), composed.comp_1629())
        val pixels = (host.client().field_1764.method_4619(composed.comp_1626()) as class_1043).method_4525().method_48463()
        assertEquals(0xFFFF0000.toInt(), pixels[8 * 64 + 8]) // the costume's face over the skin
        assertEquals(blue, pixels[20 * 64 + 20]) // the skin's body where the costume is clear
        assertEquals(0x8000FF00.toInt(), pixels[8 * 64 + 40]) // the hat layer keeps the costume's alpha
        assertEquals(0, pixels[20 * 64 + 60]) // outside every region

        // A full replace without the player takes the costume off again.
        host.deliver(SkinOverlaySyncPacket(true, emptyList()))
        assertNull(SkinOverlayClient.maybeOverlay(player.method_5667(), base))
        assertEquals(false, SkinOverlayClient.isCompositeActive(player.method_5667()))
    }

    @Test
    fun `a legacy 64x32 skin gets mirrored left limbs`() {
        val legacy = IntArray(64 * 32)
        legacy[20 * 64 + 0] = blue // right leg, outer face, first column
        legacy[20 * 64 + 40] = 7 // right arm, outer face, first column
        val expanded = SkinOverlayComposer.expandLegacy(legacy)
        assertArrayEquals(legacy, expanded.copyOf(64 * 32))
        assertEquals(blue, expanded[52 * 64 + 27]) // mirrored into the left leg's inner face
        assertEquals(7, expanded[52 * 64 + 43]) // and into the left arm's inner face
    }
}
