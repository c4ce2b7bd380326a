/*
 * Sends one page of the fainted-archive listing, tied to a session UUID and a positive request id,
 * with at most PAGE_SIZE entries and a bounded message. Encode checks the header, then writes the
 * session, request id, page, total pages, entry count, each entry's UUID, timestamp and NBT, and
 * finally the message. Decode reads the fields in that same order and repeats the checks.
 */
package com.dorsalio.deltaclient.network.nuzlocke

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import kotlin.jvm.JvmField
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class FaintedArchivePagePacket(
    val sessionId: UUID,
    val requestId: Long,
    val page: Int,
    val totalPages: Int,
    val entries: List<FaintedArchiveEntry>,
    val message: String,
) : class_8710 {
    override fun method_56479() = ID

    companion object {
        /**
         * This is the upper bound on entries per page, checked on both sides, so a page with 31
         * entries fails require.
         */
        const val PAGE_SIZE = 30
        const val MAX_MESSAGE_LENGTH = 256

        @JvmField
        val ID: class_8710.class_9154<FaintedArchivePagePacket> =
            class_8710.class_9154(modResource("nuzlocke_fainted_page_v1"))

        @JvmField
        val CODEC: class_9139<class_2540, FaintedArchivePagePacket> =
            object : class_9139<class_2540, FaintedArchivePagePacket> {
                override fun encode(buffer: class_2540, packet: FaintedArchivePagePacket) {
                    // The page must index into totalPages: with totalPages 3, pages 0 to 2 pass
                    // and page 3 throws IllegalArgumentException before anything is written.
                    require(packet.requestId > 0 && packet.totalPages > 0 && packet.page in 0 until packet.totalPages)
                    require(packet.entries.size <= PAGE_SIZE)
                    buffer.method_10797(packet.sessionId)
                    buffer.method_52974(packet.requestId)
                    buffer.method_10804(packet.page)
                    buffer.method_10804(packet.totalPages)
                    // This count prefix tells decode how many entry records follow.
                    buffer.method_10804(packet.entries.size)
                    packet.entries.forEach { entry ->
                        buffer.method_10797(entry.pokemonId)
                        buffer.method_52974(entry.lostAtEpochMillis)
                        buffer.method_10794(entry.pokemonNbt)
                    }
                    buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH)
                }

                override fun decode(buffer: class_2540): FaintedArchivePagePacket {
                    val sessionId = buffer.method_10790()
                    val requestId = buffer.readLong()
                    val page = buffer.method_10816()
                    val totalPages = buffer.method_10816()
                    // These checks run after the header is read but before any entry, so a bad
                    // header aborts decoding early.
                    require(requestId > 0 && totalPages > 0 && page in 0 until totalPages)
                    val count = buffer.method_10816()
                    require(count in 0..PAGE_SIZE)
                    val entries = ArrayList<FaintedArchiveEntry>(count)
                    repeat(count) {
                        // If the NBT read returns null, requireNotNull throws, so every decoded
                        // entry holds NBT data.
                        entries += FaintedArchiveEntry(
                            buffer.method_10790(),
                            buffer.readLong(),
                            requireNotNull(buffer.method_10798()),
                        )
                    }
                    val message = buffer.method_10800(MAX_MESSAGE_LENGTH)
                    return FaintedArchivePagePacket(sessionId, requestId, page, totalPages, entries, message)
                }
            }
    }
}
