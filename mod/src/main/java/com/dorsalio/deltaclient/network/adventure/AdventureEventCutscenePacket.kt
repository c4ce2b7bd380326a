/*
 * Carries one adventure event cutscene as a network payload and converts it to bytes and back. The
 * companion object holds the single identifier that every instance reports and a codec whose
 * encode and decode walk the same eight fields in the same order. Because of the defaults, an
 * inactive packet can be built from the active flag alone.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Payload describing an adventure event cutscene: whether it is active, the
 * point the camera focuses on, an accent colour, its timing and which shot
 * to play.
 */
class AdventureEventCutscenePacket(
    val active: Boolean,
    val focusX: Double = 0.0,
    val focusY: Double = 0.0,
    val focusZ: Double = 0.0,
    val accentArgb: Int = 0,
    /** Length of the cutscene, in game ticks. */
    val totalTicks: Int = 160,
    /** Tick within `totalTicks` at which the cry moment falls. */
    val cryTick: Int = 60,
    /** Which shot this packet frames: [SHOT_INTRO] or [SHOT_ZOOM_OUT]. */
    val shot: Int = SHOT_INTRO,
) : class_8710 {
    /**
     * Every instance returns the same companion ID, so the identifier belongs to the payload type
     * rather than to each packet.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Decode accepts any int for the shot, so a receiver may see values other than these two.
         */
        const val SHOT_INTRO = 0

        const val SHOT_ZOOM_OUT = 1

        val ID: class_8710.class_9154<AdventureEventCutscenePacket> =
            class_8710.class_9154(modResource("adventure_event_cutscene"))

        val CODEC: class_9139<class_2540, AdventureEventCutscenePacket> =
            object : class_9139<class_2540, AdventureEventCutscenePacket> {
                // This field order is the wire format, because decode reads positionally. Adding
                // or moving a field means changing both methods together.
                override fun encode(buffer: class_2540, packet: AdventureEventCutscenePacket) {
                    buffer.method_52964(packet.active)
                    buffer.method_52940(packet.focusX)
                    buffer.method_52940(packet.focusY)
                    buffer.method_52940(packet.focusZ)
                    buffer.method_53002(packet.accentArgb)
                    buffer.method_10804(packet.totalTicks)
                    buffer.method_10804(packet.cryTick)
                    buffer.method_10804(packet.shot)
                }

                // Named arguments are still evaluated in the order they are written, which keeps
                // each read matched to its write.
                override fun decode(buffer: class_2540): AdventureEventCutscenePacket =
                    AdventureEventCutscenePacket(
                        active = buffer.readBoolean(),
                        focusX = buffer.readDouble(),
                        focusY = buffer.readDouble(),
                        focusZ = buffer.readDouble(),
                        accentArgb = buffer.readInt(),
                        totalTicks = buffer.method_10816(),
                        cryTick = buffer.method_10816(),
                        shot = buffer.method_10816(),
                    )
            }
    }
}
