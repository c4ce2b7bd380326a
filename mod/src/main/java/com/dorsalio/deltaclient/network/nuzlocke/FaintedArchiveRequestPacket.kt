/*
 * Carries a session id, a request id and a page number as a custom payload. Its codec writes the
 * three fields in a fixed order and reads them back in that same order. Both directions require a
 * request id above zero and a page of zero or more.
 */
package com.dorsalio.deltaclient.network.nuzlocke

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Asks for one page of the fainted archive. */
data class FaintedArchiveRequestPacket(
    val sessionId: UUID,
    val requestId: Long,
    val page: Int,
) : class_8710 {

    /**
     * Returns the shared ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<FaintedArchiveRequestPacket> = ID

    companion object {
        @JvmField val ID: class_8710.class_9154<FaintedArchiveRequestPacket> =
            class_8710.class_9154<FaintedArchiveRequestPacket>(modResource("nuzlocke_fainted_request_v1"))

        @JvmField val CODEC: class_9139<class_2540, FaintedArchiveRequestPacket> =
            object : class_9139<class_2540, FaintedArchiveRequestPacket> {
                override fun encode(buffer: class_2540, packet: FaintedArchiveRequestPacket) {
                    // This check runs before anything is written, so an invalid packet, such as
                    // requestId 0 or page -1, throws IllegalArgumentException and leaves the
                    // buffer untouched.
                    require(packet.requestId > 0L && packet.page >= 0)
                    buffer.method_10797(packet.sessionId)
                    buffer.method_52974(packet.requestId)
                    buffer.method_10804(packet.page)
                }

                override fun decode(buffer: class_2540): FaintedArchiveRequestPacket {
                    // Reads follow the order encode writes, so reordering either side would
                    // misread the stream.
                    val packet = FaintedArchiveRequestPacket(
                        sessionId = buffer.method_10790(),
                        requestId = buffer.readLong(),
                        page = buffer.method_10816(),
                    )
                    // Incoming bytes get the same check, so requestId 0 or page -1 from a peer
                    // fails decoding instead of producing a packet.
                    require(packet.requestId > 0L && packet.page >= 0)
                    return packet
                }
            }
    }
}
