/*
 * Carries the mode in which a run of the slash game should start, registered under the
 * smeargle_slash_start id and serialized by CODEC as one value.
 */
package com.dorsalio.deltaclient.network.smeargleslash

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Starts a run in the given mode. */
public class SlashStartPacket(
    public val mode: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    public companion object {
        public val ID: class_8710.class_9154<SlashStartPacket> =
            class_8710.class_9154(modResource("smeargle_slash_start"))

        public val CODEC: class_9139<class_2540, SlashStartPacket> = object :
            class_9139<class_2540, SlashStartPacket> {
            override fun encode(buffer: class_2540, packet: SlashStartPacket) {
                // decode reads the mode back with readByte().toInt(), the same way
                // SlashRoundPacket reads its mode, so only modes from -128 to 127 arrive
                // unchanged.
                buffer.method_52997(packet.mode)
            }

            override fun decode(buffer: class_2540): SlashStartPacket =
                SlashStartPacket(mode = buffer.readByte().toInt())
        }
    }
}
