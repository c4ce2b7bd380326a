/*
 * Carries one step of an adventure finale cutscene: a token, a step number, and optional target
 * entity, focus point, timings, cry, shake and accent color. Its companion holds the packet ID and
 * a codec whose encode and decode handle the fields in one fixed order, so adding or moving a
 * field means changing both together.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Defaults let a packet be built from token and step alone, which gives entityId -1, a zero focus
 * point and timings, and an empty cryId.
 */
data class AdventureFinaleCutscenePacket(
    val token: Int,
    val step: Int,
    val entityId: Int = -1,
    val focusX: Double = 0.0,
    val focusY: Double = 0.0,
    val focusZ: Double = 0.0,
    val moveTicks: Int = 0,
    val holdTicks: Int = 0,
    val cryId: String = "",
    val cryVolume: Float = 0f,
    val shakeIntensity: Float = 0f,
    val shakeTicks: Int = 0,
    val accentArgb: Int = 0
) : class_8710 {
    /**
     * Returns the companion's shared ID, so every instance reports the same packet type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Values carried in the step field; decode does not check step, so any int read from the
         * buffer is kept.
         */
        const val STEP_STOP = 0
        const val STEP_INTRO = 1
        const val STEP_PAN = 2
        const val STEP_FOCUS = 3
        const val STEP_ROAR = 4
        /**
         * Used as the cryId limit in both encode and decode, so the writer and reader agree on it.
         */
        const val MAX_CRY_ID_LENGTH = 256

        val ID: class_8710.class_9154<AdventureFinaleCutscenePacket> =
            class_8710.class_9154(modResource("adventure_finale_cutscene"))

        val CODEC: class_9139<class_2540, AdventureFinaleCutscenePacket> =
            object : class_9139<class_2540, AdventureFinaleCutscenePacket> {
                override fun encode(buffer: class_2540, packet: AdventureFinaleCutscenePacket) {
                    buffer.method_10804(packet.token)
                    buffer.method_10804(packet.step)
                    // entityId and accentArgb pair with readInt in decode, while token, step and
                    // the tick counts pair with method_10816.
                    buffer.method_53002(packet.entityId)
                    buffer.method_52940(packet.focusX)
                    buffer.method_52940(packet.focusY)
                    buffer.method_52940(packet.focusZ)
                    buffer.method_10804(packet.moveTicks)
                    buffer.method_10804(packet.holdTicks)
                    buffer.method_10788(packet.cryId, MAX_CRY_ID_LENGTH)
                    buffer.method_52941(packet.cryVolume)
                    buffer.method_52941(packet.shakeIntensity)
                    buffer.method_10804(packet.shakeTicks)
                    buffer.method_53002(packet.accentArgb)
                }

                override fun decode(buffer: class_2540): AdventureFinaleCutscenePacket =
                    AdventureFinaleCutscenePacket(
                        token = buffer.method_10816(),
                        step = buffer.method_10816(),
                        entityId = buffer.readInt(),
                        focusX = buffer.readDouble(),
                        focusY = buffer.readDouble(),
                        focusZ = buffer.readDouble(),
                        moveTicks = buffer.method_10816(),
                        holdTicks = buffer.method_10816(),
                        cryId = buffer.method_10800(MAX_CRY_ID_LENGTH),
                        cryVolume = buffer.readFloat(),
                        shakeIntensity = buffer.readFloat(),
                        shakeTicks = buffer.method_10816(),
                        accentArgb = buffer.readInt()
                    )
            }
    }
}
