/*
 * Carries a focus point and one boolean flag as a network payload. It is paired with the id it
 * reports and a codec that writes the four fields in a fixed order.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class PalkiaCutscenePacket(
    val focusX: Double,
    val focusY: Double,
    val focusZ: Double,
    val originTransformation: Boolean
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> =
        ID

    companion object {
        val ID: class_8710.class_9154<PalkiaCutscenePacket> =
            class_8710.class_9154(modResource("s2c_palkia_cutscene"))

        val CODEC: class_9139<class_2540, PalkiaCutscenePacket> =
            object : class_9139<class_2540, PalkiaCutscenePacket> {
                override fun encode(buffer: class_2540, packet: PalkiaCutscenePacket) {
                    buffer.method_52940(packet.focusX)
                    buffer.method_52940(packet.focusY)
                    buffer.method_52940(packet.focusZ)
                    // The flag goes last, after the three doubles, and decode reads it with
                    // readBoolean only after all three readDouble calls.
                    buffer.method_52964(packet.originTransformation)
                }

                // Arguments are read positionally, so the x, y, z order here must match the write
                // order above or the focus coordinates end up swapped.
                override fun decode(buffer: class_2540): PalkiaCutscenePacket =
                    PalkiaCutscenePacket(
                        buffer.readDouble(),
                        buffer.readDouble(),
                        buffer.readDouble(),
                        buffer.readBoolean()
                    )
            }
    }
}
