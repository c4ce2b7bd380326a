/*
 * Serializes and parses the GTS state message, which carries a session's page of listings,
 * filters, sort, query and a status message. The CODEC's encode and decode walk the same field
 * order and use nested helpers for each listing, its Pokémon and that Pokémon's summary. Every
 * write helper has a read twin that must consume fields in exactly the order they were produced.
 * Writers check sizes and ranges with require, readers repeat those checks on arriving values, and
 * a failed require throws IllegalArgumentException. An inactive state sends only a three-field
 * header and decodes into fixed defaults.
 */
package com.dorsalio.deltaclient.network.gts

import com.dorsalio.deltaclient.network.gts.GtsWire.readList
import com.dorsalio.deltaclient.network.gts.GtsWire.readNullableLong
import com.dorsalio.deltaclient.network.gts.GtsWire.readNullableUtf
import com.dorsalio.deltaclient.network.gts.GtsWire.readStringList
import com.dorsalio.deltaclient.network.gts.GtsWire.writeList
import com.dorsalio.deltaclient.network.gts.GtsWire.writeNullableLong
import com.dorsalio.deltaclient.network.gts.GtsWire.writeNullableUtf
import com.dorsalio.deltaclient.network.gts.GtsWire.writeStringList
import com.dorsalio.deltaclient.network.gts.GtsWire.writeUtf
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Snapshot of one GTS screen state; active, sessionId and revision are always sent, while every
 * other property is sent only when active is true.
 */
data class GtsStatePacket(
    val active: Boolean, val sessionId: UUID, val revision: Long, val processing: Boolean,
    val view: Int, val page: Int, val totalPages: Int, val hasPrevious: Boolean,
    val hasNext: Boolean, val selectedFilters: List<Int>, val sort: Int, val query: String,
    val listings: List<GtsListingData>, val message: String, val messageSuccess: Boolean
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Values for the view field; decode passes the number through unchanged, so both sides
         * must agree on this mapping.
         */
        const val VIEW_BROWSE = 0
        const val VIEW_MY_LISTINGS = 1
        const val VIEW_RECENT_SALES = 2
        const val VIEW_RECENT_PURCHASES = 3

        @JvmField val ID = class_8710.class_9154<GtsStatePacket>(modResource("gts_state_v5"))

        /**
         * Encode and decode must stay mirror images: each field written here is read back by the
         * call in the same position in decode, and reordering one side shifts every later field.
         */
        @JvmField val CODEC: class_9139<class_2540, GtsStatePacket> = object : class_9139<class_2540, GtsStatePacket> {
            override fun encode(buffer: class_2540, p: GtsStatePacket) {
                // The header is the active flag, the session UUID and the revision long, read back
                // at the start of decode in this same order.
                buffer.method_52964(p.active); buffer.method_10797(p.sessionId); buffer.method_52974(p.revision)
                // Inactive sessions carry only the header fields
                if (!p.active) return
                buffer.method_52964(p.processing); buffer.method_10804(p.view); buffer.method_10804(p.page)
                buffer.method_10804(p.totalPages); buffer.method_52964(p.hasPrevious); buffer.method_52964(p.hasNext)
                // The selectedFilters cap of 16 and the listings cap of 64 are also passed to
                // readList in decode, so each pair must change together.
                writeList(buffer, p.selectedFilters, 16, "selectedFilters") { value -> buffer.method_10804(value) }
                // The query cap of 256 and the message cap of 512 match the method_10800 limits
                // used when decoding.
                buffer.method_10804(p.sort); writeUtf(buffer, p.query, 256, "query")
                writeList(buffer, p.listings, 64, "listings") { listing -> writeListing(buffer, listing) }
                writeUtf(buffer, p.message, 512, "message"); buffer.method_52964(p.messageSuccess)
            }

            override fun decode(buffer: class_2540): GtsStatePacket {
                val active = buffer.readBoolean(); val session = buffer.method_10790(); val revision = buffer.readLong()
                // Fields of an inactive state become defaults: processing false, view 0
                // (VIEW_BROWSE), page 1, totalPages 1, no filters or listings, sort 0, and an
                // empty query and message.
                if (!active) return GtsStatePacket(false, session, revision, false, 0, 1, 1, false, false, emptyList(), 0, "", emptyList(), "", false)
                // Kotlin evaluates constructor arguments left to right, so this argument order is
                // the read order. For example, the three varints after processing are view, page
                // and totalPages, as in encode.
                return GtsStatePacket(
                    true, session, revision, buffer.readBoolean(), buffer.method_10816(), buffer.method_10816(),
                    buffer.method_10816(), buffer.readBoolean(), buffer.readBoolean(),
                    readList(buffer, 16, "selectedFilters") { buffer.method_10816() },
                    buffer.method_10816(), buffer.method_10800(256),
                    readList(buffer, 64, "listings") { readListing(buffer) },
                    buffer.method_10800(512), buffer.readBoolean()
                )
            }
        }

        /**
         * Writes one Pokémon as a fixed sequence: capped strings, nullable fields sent as a
         * presence flag plus the value, then IVs, moves, three optional counters and the summary.
         * readPokemon consumes the same sequence.
         */
        internal fun writePokemon(buffer: class_2540, p: GtsPokemonData) {
            writeUtf(buffer, p.speciesId, 160, "pokemon.speciesId")
            writeUtf(buffer, p.name, 128, "pokemon.name")
            writeStringList(buffer, p.aspects, 48, 64, "pokemon.aspects")
            writeNullableUtf(buffer, p.skin, 128, "pokemon.skin")
            writeStringList(buffer, p.labels, 32, 64, "pokemon.labels")
            writeUtf(buffer, p.gender, 64, "pokemon.gender")
            buffer.method_10804(p.level); writeUtf(buffer, p.primaryType, 64, "pokemon.primaryType")
            writeNullableUtf(buffer, p.secondaryType, 64, "pokemon.secondaryType")
            writeUtf(buffer, p.teraType, 64, "pokemon.teraType")
            writeUtf(buffer, p.caughtBall, 128, "pokemon.caughtBall")
            writeNullableUtf(buffer, p.caughtBallId, 160, "pokemon.caughtBallId")
            writeNullableUtf(buffer, p.heldItem, 128, "pokemon.heldItem")
            writeNullableUtf(buffer, p.heldItemId, 160, "pokemon.heldItemId")
            writeNullableUtf(buffer, p.heldItemServerItemId, 160, "pokemon.heldItemServerItemId")
            // An optional integer is a boolean presence flag, followed by the varint only when the
            // value is non-null.
            buffer.method_52964(p.heldItemCustomModelData != null)
            p.heldItemCustomModelData?.let {
                require(it >= 0) { "pokemon.heldItemCustomModelData must be nonnegative" }
                buffer.method_10804(it)
            }
            writeUtf(buffer, p.ability, 128, "pokemon.ability")
            buffer.method_52964(p.hiddenAbility)
            writeUtf(buffer, p.nature, 128, "pokemon.nature")
            buffer.method_52940(p.size); buffer.method_52964(p.neutered)
            require(p.ivs.size == 6) { "pokemon.ivs must contain exactly 6 values" }
            // The IVs use writeFixedStatList's layout: a count of 6, then six values in 0..31.
            // That shared layout lets readPokemon read them back with readFixedStatList.
            buffer.method_10804(6); p.ivs.forEachIndexed { index, value -> require(value in 0..31) { "pokemon.ivs[$index] is outside 0..31" } ; buffer.method_10804(value) }
            // Exactly four moves are required, and readPokemon checks the count again after
            // readStringList returns.
            require(p.moves.size == 4) { "pokemon.moves must contain exactly 4 values" }
            writeStringList(buffer, p.moves, 4, 128, "pokemon.moves")
            buffer.method_52964(p.ttCharges != null); p.ttCharges?.let { require(it >= 0) { "pokemon.ttCharges must be nonnegative" }; buffer.method_10804(it) }
            // celebiSummoned uses the same flag-then-value scheme, but its value is a second
            // boolean. A present false is written as true then false, while null is written as a
            // single false.
            buffer.method_52964(p.celebiSummoned != null); p.celebiSummoned?.let(buffer::method_52964)
            buffer.method_52964(p.pecharuntUses != null); p.pecharuntUses?.let { require(it >= 0) { "pokemon.pecharuntUses must be nonnegative" }; buffer.method_10804(it) }
            writeSummary(buffer, p.summary)
        }

        /**
         * Builds GtsPokemonData straight from the buffer, with argument order as read order. The
         * bare method_10800 calls take the caps that writePokemon passes to writeUtf, for example
         * 160 for speciesId and 128 for name.
         */
        internal fun readPokemon(buffer: class_2540) = GtsPokemonData(
            buffer.method_10800(160), buffer.method_10800(128),
            readStringList(buffer, 48, 64, "pokemon.aspects"),
            readNullableUtf(buffer, 128),
            readStringList(buffer, 32, 64, "pokemon.labels"),
            buffer.method_10800(64), buffer.method_10816(),
            buffer.method_10800(64), readNullableUtf(buffer, 64),
            buffer.method_10800(64), buffer.method_10800(128),
            readNullableUtf(buffer, 160), readNullableUtf(buffer, 128),
            readNullableUtf(buffer, 160), readNullableUtf(buffer, 160),
            if (buffer.readBoolean()) buffer.method_10816().also { require(it >= 0) { "pokemon.heldItemCustomModelData must be nonnegative" } } else null,
            buffer.method_10800(128), buffer.readBoolean(), buffer.method_10800(128),
            buffer.readDouble(), buffer.readBoolean(), readFixedStatList(buffer, 0..31, "pokemon.ivs"),
            readStringList(buffer, 4, 128, "pokemon.moves").also { require(it.size == 4) { "pokemon.moves must contain exactly 4 values" } },
            if (buffer.readBoolean()) buffer.method_10816().also { require(it >= 0) { "pokemon.ttCharges must be nonnegative" } } else null,
            if (buffer.readBoolean()) buffer.readBoolean() else null,
            if (buffer.readBoolean()) buffer.method_10816().also { require(it >= 0) { "pokemon.pecharuntUses must be nonnegative" } } else null,
            readSummary(buffer)
        )

        /**
         * Summary layout: effective IVs (0..31), EVs (0..252), current and max health, final
         * stats, the two nature indexes, and up to 32 extra stats.
         */
        private fun writeSummary(buffer: class_2540, summary: GtsSummaryData) {
            writeFixedStatList(buffer, summary.effectiveIvs, 0..31, "pokemon.summary.effectiveIvs")
            writeFixedStatList(buffer, summary.evs, 0..252, "pokemon.summary.evs")
            require(summary.currentHealth >= 0) { "pokemon.summary.currentHealth must be nonnegative" }
            require(summary.maxHealth >= 0) { "pokemon.summary.maxHealth must be nonnegative" }
            // Current health may equal max health but not exceed it: 20 of 20 passes, while 21 of
            // 20 fails.
            require(summary.currentHealth <= summary.maxHealth) { "pokemon.summary.currentHealth exceeds maxHealth" }
            buffer.method_10804(summary.currentHealth); buffer.method_10804(summary.maxHealth)
            writeFixedStatList(buffer, summary.finalStats, 0..Int.MAX_VALUE, "pokemon.summary.finalStats")
            // The first final stat must equal maxHealth; this check runs only after all six values
            // have been written.
            require(summary.finalStats[0] == summary.maxHealth) { "pokemon.summary HP stat must equal maxHealth" }
            // Each nature index is either -1 or a position 0..5 in the six-entry stat lists.
            require(summary.natureIncreasedIndex in -1..5); require(summary.natureDecreasedIndex in -1..5)
            buffer.method_10804(summary.natureIncreasedIndex); buffer.method_10804(summary.natureDecreasedIndex)
            // max must be strictly greater than min, so a stat with min 0 and max 0 is rejected.
            writeList(buffer, summary.otherStats, 32, "pokemon.summary.otherStats") { stat ->
                require(stat.max > stat.min) { "pokemon.summary.otherStats max must exceed min" }
                // rgb must fit in 24 bits: 0xFF8800 passes, while any negative value or 0x1000000
                // fails.
                require(stat.rgb in 0..0xFFFFFF) { "pokemon.summary.otherStats rgb is outside 24-bit colour" }
                writeUtf(buffer, stat.key, 64, "pokemon.summary.otherStats.key")
                writeUtf(buffer, stat.translationKey, 128, "pokemon.summary.otherStats.translationKey")
                // value, min, max and rgb are fixed-width ints, read back with readInt rather than
                // as varints.
                buffer.method_53002(stat.value); buffer.method_53002(stat.min); buffer.method_53002(stat.max); buffer.method_53002(stat.rgb)
                writeNullableUtf(buffer, stat.overlayResource, 160, "pokemon.summary.otherStats.overlayResource")
            }
        }

        /**
         * Reads the summary in writeSummary's order and applies the same checks as each value
         * arrives, so a bad stream fails at the first offending field.
         */
        private fun readSummary(buffer: class_2540): GtsSummaryData {
            val effectiveIvs = readFixedStatList(buffer, 0..31, "pokemon.summary.effectiveIvs")
            val evs = readFixedStatList(buffer, 0..252, "pokemon.summary.evs")
            val currentHealth = buffer.method_10816().also { require(it >= 0) { "pokemon.summary.currentHealth must be nonnegative" } }
            val maxHealth = buffer.method_10816().also { require(it >= 0) { "pokemon.summary.maxHealth must be nonnegative" } }
            require(currentHealth <= maxHealth) { "pokemon.summary.currentHealth exceeds maxHealth" }
            val finalStats = readFixedStatList(buffer, 0..Int.MAX_VALUE, "pokemon.summary.finalStats")
            // readFixedStatList guarantees six entries, so index 0 always exists here.
            require(finalStats[0] == maxHealth) { "pokemon.summary HP stat must equal maxHealth" }
            return GtsSummaryData(
                effectiveIvs, evs, currentHealth, maxHealth, finalStats,
                buffer.method_10816().also { require(it in -1..5) { "pokemon.summary.natureIncreasedIndex is outside -1..5" } },
                buffer.method_10816().also { require(it in -1..5) { "pokemon.summary.natureDecreasedIndex is outside -1..5" } },
                readList(buffer, 32, "pokemon.summary.otherStats") {
                    // The locals fix the read order: key, translation key, then four ints, with
                    // the nullable overlayResource read last inside the constructor call.
                    val key = buffer.method_10800(64); val translation = buffer.method_10800(128)
                    val value = buffer.readInt(); val min = buffer.readInt(); val max = buffer.readInt(); val rgb = buffer.readInt()
                    require(max > min) { "pokemon.summary.otherStats max must exceed min" }
                    require(rgb in 0..0xFFFFFF) { "pokemon.summary.otherStats rgb is outside 24-bit colour" }
                    GtsSummaryStatData(key, translation, value, min, max, rgb, readNullableUtf(buffer, 160))
                }
            )
        }

        /**
         * Writes a count of 6 followed by six varints, each checked against range. field only
         * names the list in error messages; for example, an EV of 300 at index 2 fails with
         * "pokemon.summary.evs[2] is outside 0..252".
         */
        private fun writeFixedStatList(buffer: class_2540, values: List<Int>, range: IntRange, field: String) {
            require(values.size == 6) { "$field must contain exactly 6 values" }
            buffer.method_10804(6); values.forEachIndexed { index, value ->
                require(value in range) { "$field[$index] is outside ${range.first}..${range.last}" }
                buffer.method_10804(value)
            }
        }

        private fun readFixedStatList(buffer: class_2540, range: IntRange, field: String): List<Int> {
            // The count read from the wire must be exactly 6, so any other size is rejected before
            // any values are read.
            val size = buffer.method_10816(); require(size == 6) { "$field must contain exactly 6 values" }
            return List(size) { index -> buffer.method_10816().also { require(it in range) { "$field[$index] is outside ${range.first}..${range.last}" } } }
        }

        /**
         * Listing layout: the UUID id, the full Pokémon, the price, createdAt and expiresAt longs,
         * an optional purchasedAt, the seller name, an optional buyer name, and the status.
         */
        private fun writeListing(buffer: class_2540, p: GtsListingData) {
            buffer.method_10797(p.id); writePokemon(buffer, p.pokemon); buffer.method_52974(p.price)
            buffer.method_52974(p.createdAt); buffer.method_52974(p.expiresAt); writeNullableLong(buffer, p.purchasedAt)
            writeUtf(buffer, p.sellerName, 128, "listing.sellerName")
            writeNullableUtf(buffer, p.buyerName, 128, "listing.buyerName")
            writeUtf(buffer, p.status, 64, "listing.status")
        }

        /**
         * The three readLong calls map by position to price, createdAt and expiresAt, matching
         * writeListing.
         */
        private fun readListing(buffer: class_2540) = GtsListingData(
            buffer.method_10790(), readPokemon(buffer), buffer.readLong(), buffer.readLong(), buffer.readLong(),
            readNullableLong(buffer), buffer.method_10800(128), readNullableUtf(buffer, 128),
            buffer.method_10800(64)
        )
    }
}
