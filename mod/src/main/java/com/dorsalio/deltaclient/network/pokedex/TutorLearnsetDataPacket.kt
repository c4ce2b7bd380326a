/*
 * Turns a map from species id to tutor learnset data into an entry count followed by id/data
 * pairs, and builds the map back from that form. write and the companion read use the same field
 * order. CODEC wraps them: encode calls write, and decode wraps the map returned by read in a new
 * packet.
 */
package com.dorsalio.deltaclient.network.pokedex

import com.dorsalio.deltaclient.pokedex.PokedexData
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Carries the tutor learnset data of each species, keyed by species id.
 */
class TutorLearnsetDataPacket(
    val tutorLearnset: Map<Int, PokedexData.TutorLearnsetData>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * The count goes first so the reader knows how many pairs follow. Each data value writes
     * itself right after its id, so PokedexData.TutorLearnsetData.read must consume exactly what
     * data.write produces, or every later pair is misread.
     */
    fun write(buffer: class_2540) {
        buffer.method_53002(tutorLearnset.size)
        for ((id, data) in tutorLearnset) {
            buffer.method_53002(id)
            data.write(buffer)
        }
    }

    companion object {
        val ID: class_8710.class_9154<TutorLearnsetDataPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:tutor_learnset_data"))

        val CODEC: class_9139<class_2540, TutorLearnsetDataPacket> =
            object : class_9139<class_2540, TutorLearnsetDataPacket> {
                override fun encode(buffer: class_2540, packet: TutorLearnsetDataPacket) =
                    packet.write(buffer)

                override fun decode(buffer: class_2540): TutorLearnsetDataPacket =
                    TutorLearnsetDataPacket(read(buffer))
            }

        /**
         * Returns only the map, not a packet, so decode must wrap it. A count of zero or less
         * gives an empty map, and a repeated id keeps the last entry read for it.
         */
        fun read(buffer: class_2540): Map<Int, PokedexData.TutorLearnsetData> {
            val map = mutableMapOf<Int, PokedexData.TutorLearnsetData>()
            val size = buffer.readInt()
            repeat(size) {
                val id = buffer.readInt()
                map[id] = PokedexData.TutorLearnsetData.read(buffer)
            }
            return map
        }
    }
}
