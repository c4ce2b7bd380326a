/*
 * Carries one camera beat of an adventure event presentation as a custom payload. The data class
 * holds the pose, timing, shake, sound and accent fields, ID names the payload type, and CODEC
 * writes the fields to a buffer and reads them back one by one. Both directions must visit the
 * fields in the same order with the same call pairs, because nothing in the stream marks where one
 * field ends and the next begins.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * One camera beat of an adventure event presentation script.
 *
 * Steps: [STEP_SHOT] moves the camera to the pose over [moveTicks] and holds
 * [holdTicks]; [STEP_BEAT] carries shake and a sound cue; [STEP_STOP] stops;
 * [STEP_RETURN] returns the camera.
 *
 * The pose is the camera position ([camX]/[camY]/[camZ]), an optional target
 * entity ([targetEntityId], -1 = none) and a look offset ([lookX]/[lookY]/[lookZ]).
 */
data class AdventureEventCameraPacket(
    val token: Int,
    val step: Int,
    val camX: Double = 0.0, val camY: Double = 0.0, val camZ: Double = 0.0,
    val targetEntityId: Int = -1,
    val lookX: Double = 0.0, val lookY: Double = 0.0, val lookZ: Double = 0.0,
    val moveTicks: Int = 0,
    val holdTicks: Int = 0,
    val shakeIntensity: Float = 0f,
    val shakeTicks: Int = 0,
    /** Beat sound id; empty = none. */
    val soundId: String = "",
    val soundVolume: Float = 0f,
    val soundPitch: Float = 0f,
    /** Accent colour (ARGB); 0 = none. */
    val accentArgb: Int = 0,
) : class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same payload type whatever
     * its step.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Step codes travel as plain ints and decode does not check them, so a receiver can get
         * values outside 0 to 3.
         */
        const val STEP_STOP = 0
        const val STEP_SHOT = 1
        const val STEP_BEAT = 2
        const val STEP_RETURN = 3
        /**
         * The same limit is passed when soundId is written and when it is read back.
         */
        const val MAX_SOUND_ID_LENGTH = 256
        const val DEFAULT_ACCENT = 0xFF4DFFF9.toInt()

        val ID = class_8710.class_9154<AdventureEventCameraPacket>(
            modResource("adventure_event_camera")
        )

        val CODEC: class_9139<class_2540, AdventureEventCameraPacket> =
            object : class_9139<class_2540, AdventureEventCameraPacket> {
                // Writes all seventeen fields in declaration order: token, step and the tick
                // counts share one write call, the doubles another, and the floats a third.
                override fun encode(buffer: class_2540, packet: AdventureEventCameraPacket) {
                    buffer.method_10804(packet.token)
                    buffer.method_10804(packet.step)
                    buffer.method_52940(packet.camX)
                    buffer.method_52940(packet.camY)
                    buffer.method_52940(packet.camZ)
                    // Paired with readInt in decode, like accentArgb, instead of the call used for
                    // token and the tick counts.
                    buffer.method_53002(packet.targetEntityId)
                    buffer.method_52940(packet.lookX)
                    buffer.method_52940(packet.lookY)
                    buffer.method_52940(packet.lookZ)
                    buffer.method_10804(packet.moveTicks)
                    buffer.method_10804(packet.holdTicks)
                    buffer.method_52941(packet.shakeIntensity)
                    buffer.method_10804(packet.shakeTicks)
                    buffer.method_10788(packet.soundId, MAX_SOUND_ID_LENGTH)
                    buffer.method_52941(packet.soundVolume)
                    buffer.method_52941(packet.soundPitch)
                    buffer.method_53002(packet.accentArgb)
                }

                // Reads in exactly the order encode writes. A new field has to go in at the same
                // position in both methods, or every later field is read from the wrong bytes.
                override fun decode(buffer: class_2540): AdventureEventCameraPacket {
                    return AdventureEventCameraPacket(
                        token = buffer.method_10816(),
                        step = buffer.method_10816(),
                        camX = buffer.readDouble(),
                        camY = buffer.readDouble(),
                        camZ = buffer.readDouble(),
                        targetEntityId = buffer.readInt(),
                        lookX = buffer.readDouble(),
                        lookY = buffer.readDouble(),
                        lookZ = buffer.readDouble(),
                        moveTicks = buffer.method_10816(),
                        holdTicks = buffer.method_10816(),
                        shakeIntensity = buffer.readFloat(),
                        shakeTicks = buffer.method_10816(),
                        soundId = buffer.method_10800(MAX_SOUND_ID_LENGTH),
                        soundVolume = buffer.readFloat(),
                        soundPitch = buffer.readFloat(),
                        accentArgb = buffer.readInt(),
                    )
                }
            }
    }
}
