package com.dorsalio.deltaclient.client.texture

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpriteMipmapScalingTest {
    private fun plan(frameWidth: Int, frameHeight: Int, imageWidth: Int, imageHeight: Int, mip: Int) =
        SpriteMipmapScaling.plan(frameWidth, frameHeight, imageWidth, imageHeight, mip, 16384, 16_777_216L)

    @Test
    fun `block-atlas frames grow to the mip level, exactly when that adds little, else compactly`() {
        // Aligned frames keep their size.
        assertFalse(plan(16, 16, 16, 64, 4).get().changesSize())
        // A 24x16 frame survives 3 halvings; mip 4 doubles it exactly, for each of its 2 frames.
        val exact = plan(24, 16, 24, 32, 4).get()
        assertEquals(listOf(48, 32, 48, 64, false), listOf(exact.frameWidth(), exact.frameHeight(), exact.imageWidth(), exact.imageHeight(), exact.compactResize()))
        // Quadrupling a 300x300 frame would add far too many pixels: it is rounded up to 304 instead.
        val compact = plan(300, 300, 300, 300, 4).get()
        assertEquals(listOf(304, 304, true), listOf(compact.frameWidth(), compact.frameHeight(), compact.compactResize()))
        // A sheet that is not a whole number of frames gets no plan.
        assertTrue(plan(24, 16, 24, 40, 4).isEmpty)

        // The nearest-neighbour copy reads each frame from its own frame in the sheet.
        val copied = IntArray(48 * 64)
        SpriteMipmapScaling.copyNearest(exact, { x, y -> y * 24 + x }) { x, y, argb -> copied[y * 48 + x] = argb }
        assertEquals(23, copied[47])
        assertEquals(16 * 24 + 1, copied[32 * 48 + 3])
    }
}
