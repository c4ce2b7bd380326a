/*
 * Carries a single on/off flag for the spawn tour letterbox under a fixed identifier; CODEC writes
 * it as one boolean and reads it back.
 */
package com.dorsalio.deltaclient.network.tutorial

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class SpawnTourLetterboxPacket(val active: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SpawnTourLetterboxPacket> = ID

    companion object {
        val ID: class_8710.class_9154<SpawnTourLetterboxPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:spawn_tour_letterbox"))

        val CODEC: class_9139<class_2540, SpawnTourLetterboxPacket> =
            object : class_9139<class_2540, SpawnTourLetterboxPacket> {
                // The encoded form is exactly one boolean, so any new field must be added to
                // encode and decode together, in the same place, or the reader will misalign.
                override fun encode(buffer: class_2540, packet: SpawnTourLetterboxPacket) {
                    buffer.method_52964(packet.active)
                }

                override fun decode(buffer: class_2540): SpawnTourLetterboxPacket =
                    SpawnTourLetterboxPacket(buffer.readBoolean())
            }
    }
}
