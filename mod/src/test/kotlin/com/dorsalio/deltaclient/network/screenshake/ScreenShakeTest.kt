/*
 * Drives ScreenShakeState with delivered ScreenShakePayload values and host ticks. The size of the
 * shake is measured as the sum of the absolute yaw and pitch offsets at partial tick 1.
 */
package com.dorsalio.deltaclient.network.screenshake

import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.math.abs

class ScreenShakeTest {
    private val host = StandInHost.start()

    private fun amplitude() = abs(ScreenShakeState.yawOffset(1f)) + abs(ScreenShakeState.pitchOffset(1f))

    @Test
    fun `a shake payload shakes the camera, decays and ends after its ticks`() {
        host.deliver(ScreenShakePayload(2f, 40))
        assertTrue(ScreenShakeState.isActive())
        // The largest of five samples is used, so a single sample near zero cannot decide the
        // comparison.
        val early = (1..5).maxOf { host.tick(1); amplitude() }
        host.tick(25)
        val late = (1..5).maxOf { host.tick(1); amplitude() }
        assertTrue(early > 0f && late < early)
        // 5 + 25 + 5 + 10 = 45 ticks have passed by now, more than the payload's 40.
        host.tick(10)
        assertFalse(ScreenShakeState.isActive())
        assertEquals(0f, amplitude())
    }

    @Test
    fun `leaving the world stops a shake`() {
        host.deliver(ScreenShakePayload(1f, 100))
        // Disconnecting in the middle of a shake leaves it inactive one tick later.
        host.disconnect()
        host.tick(1)
        assertFalse(ScreenShakeState.isActive())
        host.join()
    }
}
