/*
 * Carries one flag telling whether the player gave up when leaving a run, registered under the
 * smeargle_slash_quit id and serialized by CODEC as a single boolean.
 */
package com.dorsalio.deltaclient.network.smeargleslash

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Signals that the player left the run; [gaveUp] tells whether they gave up. */
public class SlashQuitPacket(
    public val gaveUp: Boolean,
) : class_8710 {
    /**
     * Returns the shared companion ID, which is how the networking layer matches this payload to
     * its registered type and CODEC.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    public companion object {
        public val ID: class_8710.class_9154<SlashQuitPacket> =
            class_8710.class_9154(modResource("smeargle_slash_quit"))

        public val CODEC: class_9139<class_2540, SlashQuitPacket> = object :
            class_9139<class_2540, SlashQuitPacket> {
            // encode and decode must touch the buffer in the same order; here that is only the one
            // flag, which decode reads back with readBoolean.
            override fun encode(buffer: class_2540, packet: SlashQuitPacket) {
                buffer.method_52964(packet.gaveUp)
            }

            override fun decode(buffer: class_2540): SlashQuitPacket =
                SlashQuitPacket(gaveUp = buffer.readBoolean())
        }
    }
}
