/*
 * Carries the server's snapshot of an Adventure Duos run phase: whether a run is active, its
 * session and view codes, the deadline, the partner, the offers with their holders and
 * confirmations, the marked offer, and whether this client may act or whom it is waiting for. The
 * companion holds the packet ID and a codec. The codec's decode builds the packet by reading
 * fields in a fixed sequence, and its encode writes them back in exactly that sequence, with each
 * offer and its aspect list nested inside the offer list. method_56479 hands out the shared ID,
 * which ties packet instances to that codec.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server-driven view of the current Adventure Duos run phase, including whether this client
 * may act and whom it is waiting for.
 */
class AdventureDuosRunPacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val view: Int = 0,
    val deadlineInMs: Long = 0,
    val partnerUuid: UUID = UUID(0, 0),
    val partnerName: String = "",
    val offers: List<AdventureDuosOffer> = emptyList(),
    val markedOfferId: String = "",
    val canAct: Boolean = false,
    val waitingFor: String = ""
) : class_8710 {
    /**
     * Returns the companion's single ID instance rather than building a new one for each packet.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * The view field holds one of these codes; decode does no range check, so an unknown number
     * read from the buffer is kept as it is.
     */
    companion object {
        const val VIEW_NONE = 0
        const val VIEW_BUFF_PARTNER = 1
        const val VIEW_BUFF_LEADER = 2
        const val VIEW_CLAIM = 3
        const val VIEW_ITEM_WAIT = 4
        const val VIEW_ITEM_PICK = 5

        val ID: class_8710.class_9154<AdventureDuosRunPacket> =
            class_8710.class_9154<AdventureDuosRunPacket>(modResource("adventure_duos_run"))

        val CODEC: class_9139<class_2540, AdventureDuosRunPacket> =
            object : class_9139<class_2540, AdventureDuosRunPacket> {
                // Kotlin evaluates named arguments in the order they are written, so this listing
                // order is the read order; moving an argument changes the wire format.
                override fun decode(buf: class_2540): AdventureDuosRunPacket = AdventureDuosRunPacket(
                    active = buf.readBoolean(),
                    sessionId = buf.method_10816(),
                    view = buf.method_10816(),
                    deadlineInMs = buf.method_10792(),
                    partnerUuid = buf.method_10790(),
                    partnerName = buf.method_19772(),
                    offers = buf.method_34066 { b ->
                        AdventureDuosOffer(
                            id = b.method_19772(),
                            name = b.method_19772(),
                            itemId = b.method_19772(),
                            speciesId = b.method_19772(),
                            aspects = b.method_34066 { it.method_19772() },
                            description = b.method_19772(),
                            tier = b.method_10816(),
                            holderName = b.method_19772(),
                            holderIsYou = b.readBoolean(),
                            confirmed = b.readBoolean()
                        )
                    },
                    markedOfferId = buf.method_19772(),
                    canAct = buf.readBoolean(),
                    waitingFor = buf.method_19772()
                )

                // Every write here must match decode's read sequence one for one; adding or
                // removing a field means changing both sides together.
                override fun encode(buf: class_2540, packet: AdventureDuosRunPacket) {
                    buf.method_52964(packet.active)
                    buf.method_10804(packet.sessionId)
                    buf.method_10804(packet.view)
                    buf.method_10791(packet.deadlineInMs)
                    buf.method_10797(packet.partnerUuid)
                    buf.method_10814(packet.partnerName)
                    // Per offer, the writes follow the field order that decode's lambda uses when
                    // it builds AdventureDuosOffer, including the nested aspect list.
                    buf.method_34062(packet.offers) { _, o ->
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
                    buf.method_10814(packet.markedOfferId)
                    buf.method_52964(packet.canAct)
                    buf.method_10814(packet.waitingFor)
                }
            }
    }
}
