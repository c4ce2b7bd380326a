/*
 * Describes one user action on a GTS screen as a payload: the session, the revision it expects, an
 * action code from the companion constants, and the paging, view, query, filter, sort, listing,
 * Pokemon and price values that go with it. The CODEC writes these eleven fields in order, using
 * GtsWire helpers for the query, the filter list and the two nullable UUIDs, and decode reads them
 * back in that order.
 */
package com.dorsalio.deltaclient.network.gts

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import kotlin.jvm.JvmField
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class GtsActionPacket(
    val sessionId: UUID,
    val expectedRevision: Long,
    val action: Int,
    val page: Int,
    val view: Int,
    val query: String,
    val filterIds: List<Int>,
    val sortId: Int,
    val listingId: UUID?,
    val pokemonId: UUID?,
    val price: Long
) : class_8710 {
    companion object {
        /**
         * Codes carried in the action field; it is a plain Int, so decode itself does not reject a
         * value outside 0 to 11.
         */
        const val CLOSE = 0
        const val REFRESH = 1
        const val PAGE = 2
        const val SET_QUERY = 3
        const val SET_FILTERS = 4
        const val SET_SORT = 5
        const val SET_VIEW = 6
        const val BUY = 7
        const val REMOVE = 8
        const val OPEN_SELL = 9
        const val LIST = 10
        const val PC_BOX = 11

        @JvmField val ID: class_8710.class_9154<GtsActionPacket> = class_8710.class_9154(modResource("gts_action"))
        @JvmField val CODEC: class_9139<class_2540, GtsActionPacket> = object : class_9139<class_2540, GtsActionPacket> {
            override fun encode(out: class_2540, value: GtsActionPacket) {
                out.method_10797(value.sessionId)
                out.method_52974(value.expectedRevision)
                out.method_10804(value.action)
                out.method_10804(value.page)
                out.method_10804(value.view)
                // The 256 for query and 16 for filterIds are passed again on the read side in
                // decode, so both ends use matching limits.
                GtsWire.writeUtf(out, value.query, 256, "query")
                GtsWire.writeList(out, value.filterIds, 16, "filterIds") { out.method_10804(it) }
                out.method_10804(value.sortId)
                GtsWire.writeNullableUuid(out, value.listingId)
                GtsWire.writeNullableUuid(out, value.pokemonId)
                out.method_52974(value.price)
            }

            override fun decode(input: class_2540): GtsActionPacket {
                val sessionId = input.method_10790()
                // Kotlin evaluates these arguments left to right, so their position is the read
                // order and must track encode exactly; sessionId is read into a local first,
                // before the rest.
                return GtsActionPacket(
                    sessionId, input.readLong(), input.method_10816(), input.method_10816(),
                    input.method_10816(), input.method_10800(256),
                    GtsWire.readList(input, 16, "filterIds") { input.method_10816() },
                    input.method_10816(), GtsWire.readNullableUuid(input),
                    GtsWire.readNullableUuid(input), input.readLong()
                )
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
