/*
 * Smooths camera poses sent by the server for one camera entity. It buffers tick-stamped frames
 * and replays them two ticks behind an estimated server clock. receive maps packet ticks to local
 * nanoTime through tickOrigin, and pose interpolates between the two frames around the target
 * time. A new camera id or an empty buffer restarts the timeline.
 */
package com.dorsalio.deltaclient.tutorial

import com.dorsalio.deltaclient.network.tutorial.TutorialCameraFramePacket
import kotlin.jvm.JvmStatic
import net.minecraft.class_3532

object TutorialCameraPlayback {
    data class Pose(val x: Double, val y: Double, val z: Double, val yaw: Float, val pitch: Float)

    private data class Frame(val tick: Int, val pose: Pose)

    /**
     * 20 ticks per second gives 50,000,000 ns per tick.
     */
    private const val TICK_NS = 1_000_000_000.0 / 20.0
    private const val BUFFER_TICKS = 2.0
    private val frames = ArrayDeque<Frame>()
    private var cameraId = -1
    private var tickOrigin = 0.0

    fun isTracking(entityId: Int): Boolean = entityId == cameraId && frames.isNotEmpty()

    fun clear() {
        cameraId = -1
        frames.clear()
    }

    fun receive(packet: TutorialCameraFramePacket) {
        val now = System.nanoTime().toDouble()
        // For example, tick 100 arriving now implies an origin 5 s before now.
        val arrivalOrigin = now - packet.tick * TICK_NS
        val last = frames.lastOrNull()
        if (cameraId != packet.cameraId || last == null) {
            clear()
            cameraId = packet.cameraId
            tickOrigin = arrivalOrigin
        } else if (packet.tick < last.tick) {
            return
        } else if (packet.tick == last.tick) {
            frames.removeLast()
        } else if (packet.tick - last.tick > 4) {
            frames.clear()
            frames.addLast(Frame(packet.tick - 1, last.pose))
            tickOrigin = arrivalOrigin
        } else {
            // Drifts the origin 8% toward the new estimate, capped at 3 ms per packet; a 10 ms
            // difference moves it 0.8 ms.
            tickOrigin += ((arrivalOrigin - tickOrigin) * 0.08).coerceIn(-3_000_000.0, 3_000_000.0)
        }
        frames.addLast(Frame(packet.tick, Pose(packet.x, packet.y, packet.z, packet.yaw, packet.pitch)))
        while (frames.size > 24) frames.removeFirst()
    }

    @JvmStatic
    fun pose(id: Int): Pose? {
        if (!isTracking(id)) return null
        val target = ((System.nanoTime() - tickOrigin) / TICK_NS) - BUFFER_TICKS
        // At least two frames are always kept, so interpolation has both ends.
        while (frames.size > 2 && frames[1].tick <= target) frames.removeFirst()
        val from = frames.firstOrNull() ?: return null
        val to = frames.getOrNull(1) ?: return from.pose
        // Clamping holds the end poses instead of extrapolating.
        val fraction = ((target - from.tick) / (to.tick - from.tick)).coerceIn(0.0, 1.0)
        // The yaw difference goes through class_3532.method_15393 before scaling, while pitch is
        // interpolated directly.
        return Pose(lerp(fraction, from.pose.x, to.pose.x), lerp(fraction, from.pose.y, to.pose.y),
            lerp(fraction, from.pose.z, to.pose.z), from.pose.yaw + class_3532.method_15393(to.pose.yaw - from.pose.yaw) *
                    fraction.toFloat(), lerp(fraction, from.pose.pitch.toDouble(), to.pose.pitch.toDouble()).toFloat())
    }

    private fun lerp(fraction: Double, a: Double, b: Double) = a + (b - a) * fraction
}
