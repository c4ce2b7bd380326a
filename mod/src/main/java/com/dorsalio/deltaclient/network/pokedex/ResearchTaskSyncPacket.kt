/*
 * Decodes a research-task sync message into a completed count and a map from task id to
 * PokedexData.ResearchTaskData. CODEC sends decoding to read and encoding to write, and ID
 * identifies the message type.
 */
package com.dorsalio.deltaclient.network.pokedex

import com.dorsalio.deltaclient.pokedex.PokedexData
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ResearchTaskSyncPacket(
    val completedCount: Int,
    val updates: Map<Int, PokedexData.ResearchTaskData>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    // Writes nothing; only the read side of this packet is implemented.
    fun write(buffer: class_2540) {
    }

    companion object {
        val ID: class_8710.class_9154<ResearchTaskSyncPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:research_task_sync"))

        val CODEC: class_9139<class_2540, ResearchTaskSyncPacket> =
            object : class_9139<class_2540, ResearchTaskSyncPacket> {
                override fun encode(buffer: class_2540, packet: ResearchTaskSyncPacket) =
                    packet.write(buffer)

                override fun decode(buffer: class_2540): ResearchTaskSyncPacket = read(buffer)
            }

        /**
         * Fields are read in a fixed order: the completed count, then the entry count, then an id
         * and its task data for each entry. For example, a size of 2 reads two id/data pairs. A
         * size of zero or less does no iterations and gives an empty map, and a repeated id keeps
         * the last data read for it.
         */
        fun read(buffer: class_2540): ResearchTaskSyncPacket {
            val completedCount = buffer.readInt()
            val updates = mutableMapOf<Int, PokedexData.ResearchTaskData>()
            val size = buffer.readInt()
            repeat(size) {
                val id = buffer.readInt()
                val data = PokedexData.ResearchTaskData.read(buffer)
                updates[id] = data
            }
            return ResearchTaskSyncPacket(completedCount, updates)
        }
    }
}
