/*
 * Reports a catch as a payload made of three string ids and a loaded flag. The codec writes the
 * biome, species and ball ids and then the flag. Decode reads them back in exactly that order, so
 * both sides must change together. Every string uses the same length limit on write and on read.
 */
package com.dorsalio.deltaclient.network.nuzlocke

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class NuzlockeBiomeCatchPacket(
    val biomeId: String,
    val speciesId: String,
    val ballId: String,
    val loaded: Boolean,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<NuzlockeBiomeCatchPacket> = ID

    companion object {
        /**
         * This is passed to every string write and read, so sender and receiver agree on the
         * bound.
         */
        private const val MAX_ID_LENGTH = 256

        @JvmField
        val ID: class_8710.class_9154<NuzlockeBiomeCatchPacket> =
            class_8710.class_9154<NuzlockeBiomeCatchPacket>(modResource("nuzlocke_biome_catch"))

        @JvmField
        val CODEC: class_9139<class_2540, NuzlockeBiomeCatchPacket> =
            object : class_9139<class_2540, NuzlockeBiomeCatchPacket> {
                override fun encode(buffer: class_2540, packet: NuzlockeBiomeCatchPacket) {
                    buffer.method_10788(packet.biomeId, MAX_ID_LENGTH)
                    buffer.method_10788(packet.speciesId, MAX_ID_LENGTH)
                    buffer.method_10788(packet.ballId, MAX_ID_LENGTH)
                    buffer.method_52964(packet.loaded)
                }

                // Constructor arguments are evaluated top to bottom, which keeps these reads in
                // the order encode wrote the fields.
                override fun decode(buffer: class_2540): NuzlockeBiomeCatchPacket =
                    NuzlockeBiomeCatchPacket(
                        biomeId = buffer.method_10800(MAX_ID_LENGTH),
                        speciesId = buffer.method_10800(MAX_ID_LENGTH),
                        ballId = buffer.method_10800(MAX_ID_LENGTH),
                        loaded = buffer.readBoolean(),
                    )
            }
    }
}
