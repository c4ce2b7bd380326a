/*
 * Streams one frame of a tutorial camera: which camera, at which tick, and the position and
 * rotation for that tick. CODEC writes the two integers, then the three doubles, then the two
 * floats, and decode reads them in that same order, so sender and receiver must agree on this
 * layout field by field.
 */
package com.dorsalio.deltaclient.network.tutorial

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class TutorialCameraFramePacket(
    val cameraId: Int,
    val tick: Int,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float,
    val pitch: Float,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TutorialCameraFramePacket> = ID

    companion object {
        val ID: class_8710.class_9154<TutorialCameraFramePacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:tutorial_camera_frame"))

        val CODEC: class_9139<class_2540, TutorialCameraFramePacket> =
            object : class_9139<class_2540, TutorialCameraFramePacket> {
                override fun encode(buffer: class_2540, packet: TutorialCameraFramePacket) {
                    // Both integers use the writer that is paired with method_10816 on read;
                    // writing one with any other integer form would shift every later field.
                    buffer.method_10804(packet.cameraId)
                    buffer.method_10804(packet.tick)
                    buffer.method_52940(packet.x)
                    buffer.method_52940(packet.y)
                    buffer.method_52940(packet.z)
                    // Rotation is sent as floats while the position uses doubles, so the decoder
                    // must call readFloat here and not readDouble.
                    buffer.method_52941(packet.yaw)
                    buffer.method_52941(packet.pitch)
                }

                override fun decode(buffer: class_2540): TutorialCameraFramePacket =
                    TutorialCameraFramePacket(
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.readDouble(),
                        buffer.readDouble(),
                        buffer.readDouble(),
                        buffer.readFloat(),
                        buffer.readFloat(),
                    )
            }
    }
}
