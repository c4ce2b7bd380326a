/*
 * Sends a session's tutorial menu: a title plus up to MAX_ENTRIES rows, each with an id, texts, an
 * icon, a reward and a status code. CODEC writes the session id, the title and the entry count,
 * then each entry's six fields in a fixed order. Decode reads them back in that same order and
 * rebuilds the list. The count limit is checked on both sides, so an oversized list fails before
 * anything is written.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.ArrayList
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Tutorial catalogue and player progress.
 *
 * The client renders these entries and returns the selected tutorial id.
 */
class TutorialMenuPacket(
    val sessionId: UUID,
    val title: String,
    val entries: List<TutorialMenuEntry>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Values for TutorialMenuEntry.status; decode passes the received number through
         * unchanged.
         */
        const val STATUS_LOCKED: Int = 0
        const val STATUS_AVAILABLE: Int = 1
        const val STATUS_IN_PROGRESS: Int = 2
        const val STATUS_COMPLETED: Int = 3
        const val MAX_ENTRIES: Int = 128

        val ID = class_8710.class_9154<TutorialMenuPacket>(modResource("tutorial_menu"))

        val CODEC: class_9139<class_2540, TutorialMenuPacket> = object : class_9139<class_2540, TutorialMenuPacket> {
            override fun encode(buffer: class_2540, packet: TutorialMenuPacket) {
                // The check runs before the first write, so a list that is too long never leaves a
                // partly written packet in the buffer. For example, 129 entries throws
                // IllegalArgumentException here.
                require(packet.entries.size <= MAX_ENTRIES) { "Tutorial menu supports at most $MAX_ENTRIES entries" }
                buffer.method_10797(packet.sessionId)
                buffer.method_10788(packet.title, 128)
                buffer.method_10804(packet.entries.size)
                for (entry in packet.entries) {
                    buffer.method_10788(entry.id, 64)
                    buffer.method_10788(entry.title, 128)
                    buffer.method_10788(entry.description, 512)
                    buffer.method_10788(entry.icon, 128)
                    buffer.method_10788(entry.reward, 256)
                    buffer.method_10804(entry.status)
                }
            }

            override fun decode(buffer: class_2540): TutorialMenuPacket {
                val session = buffer.method_10790()
                val title = buffer.method_10800(128)
                val count = buffer.method_10816()
                // The count comes from the wire, so it is bounded before it sizes the ArrayList. A
                // count of 200 or a negative number fails here.
                require(count in 0..MAX_ENTRIES) { "Invalid tutorial menu entry count: $count" }
                val entries = ArrayList<TutorialMenuEntry>(count)
                repeat(count) {
                    entries += TutorialMenuEntry(
                        buffer.method_10800(64),
                        buffer.method_10800(128),
                        buffer.method_10800(512),
                        buffer.method_10800(128),
                        buffer.method_10800(256),
                        buffer.method_10816(),
                    )
                }
                return TutorialMenuPacket(session!!, title!!, entries)
            }
        }
    }
}
