/*
 * Carries the replace-pick state as a payload: the data class holds the incoming offer, the
 * party's offers and the canAct flag. CODEC turns it to and from a class_2540 buffer. encode
 * writes the fields in declaration order and hands each offer to writeOffer; decode reads them
 * back in that same order through readOffer and builds a new instance. The buffer holds no field
 * tags, so the two sides must keep the same order, or every later field is misread.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Replace-pick state: the incoming offer, the party's offers and whether the
 * local player may act on them.
 */
data class AdventureReplacePickPacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val deadlineInMs: Long = 0L,
    val incoming: AdventureDuosOffer = AdventureDuosOffer(
        id = "", name = "",
    ),
    val party: List<AdventureDuosOffer> = emptyList(),
    val canAct: Boolean = false,
) : class_8710 {

    /**
     * Every packet of this type returns the single ID held by the companion.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventureReplacePickPacket> =
            class_8710.class_9154(modResource("adventure_replace_pick"))

        val CODEC: class_9139<class_2540, AdventureReplacePickPacket> = object : class_9139<class_2540, AdventureReplacePickPacket> {
            override fun encode(buffer: class_2540, packet: AdventureReplacePickPacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.sessionId)
                buffer.method_10791(packet.deadlineInMs)
                writeOffer(buffer, packet.incoming)
                // Each party offer goes through writeOffer, and decode reads the list back with
                // method_34066 and readOffer, so these two list calls must stay paired.
                buffer.method_34062(packet.party) { _, o -> writeOffer(buffer, o) }
                buffer.method_52964(packet.canAct)
            }

            override fun decode(buffer: class_2540): AdventureReplacePickPacket {
                val active = buffer.readBoolean()
                val sessionId = buffer.method_10816()
                val deadlineInMs = buffer.method_10792()
                // Kotlin evaluates these reads top to bottom, so the incoming offer is read after
                // the deadline and before the party list, as encode wrote them.
                val incoming = readOffer(buffer)
                val party = buffer.method_34066 { readOffer(it) }
                val canAct = buffer.readBoolean()
                return AdventureReplacePickPacket(active, sessionId, deadlineInMs, incoming, party, canAct)
            }
        }

        /**
         * Writes ten offer fields in a fixed order, with the nested aspects list in fifth place.
         * If readOffer drifts from this order, tier and the two flags are read from string bytes.
         */
        private fun writeOffer(buf: class_2540, o: AdventureDuosOffer) {
            buf.method_10814(o.id)
            buf.method_10814(o.name)
            buf.method_10814(o.itemId)
            buf.method_10814(o.speciesId)
            buf.method_34062(o.aspects) { _, a -> buf.method_10814(a) }
            buf.method_10814(o.description)
            buf.method_10804(o.tier)
            buf.method_10814(o.holderName)
            buf.method_52964(o.holderIsYou)
            buf.method_52964(o.confirmed)
        }

        /**
         * Named arguments are still evaluated in source order, so this list must keep writeOffer's
         * order.
         */
        private fun readOffer(buf: class_2540): AdventureDuosOffer = AdventureDuosOffer(
            id = buf.method_19772(),
            name = buf.method_19772(),
            itemId = buf.method_19772(),
            speciesId = buf.method_19772(),
            aspects = buf.method_34066 { it.method_19772() },
            description = buf.method_19772(),
            tier = buf.method_10816(),
            holderName = buf.method_19772(),
            holderIsYou = buf.readBoolean(),
            confirmed = buf.readBoolean(),
        )
    }
}
