/*
 * Carries roulette state in one custom payload. Encode writes the active flag, session id, mode,
 * skip flag, pool item ids and offers in a fixed order, and decode reads them back in that same
 * order to rebuild the packet. Any field added to or reordered in one method must change the same
 * way in the other, or every later field is read from the wrong bytes.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class AdventureRoulettePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val mode: Int = MODE_ITEM,
    val skipSpin: Boolean = false,
    val poolItemIds: List<String> = emptyList(),
    val offers: List<AdventureRouletteOffer> = emptyList(),
) : class_8710 {
    /**
     * Every instance reports the single companion ID rather than a per-packet value.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Mode travels as a plain int, so decode accepts values other than these two without
         * complaint.
         */
        const val MODE_ITEM = 0
        const val MODE_BUFF = 1
        val ID: class_8710.class_9154<AdventureRoulettePacket> = class_8710.class_9154(modResource("adventure_roulette"))
        val CODEC: class_9139<class_2540, AdventureRoulettePacket> = object : class_9139<class_2540, AdventureRoulettePacket> {
            override fun encode(buffer: class_2540, packet: AdventureRoulettePacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.sessionId)
                buffer.method_10804(packet.mode)
                buffer.method_52964(packet.skipSpin)
                buffer.method_34062(packet.poolItemIds) { _, itemId ->
                    buffer.method_10814(itemId)
                }
                // Each offer writes five fields in the order id, name, itemId, description, tier,
                // and the decode lambda below builds AdventureRouletteOffer in exactly that order.
                buffer.method_34062(packet.offers) { _, offer ->
                    buffer.method_10814(offer.id)
                    buffer.method_10814(offer.name)
                    buffer.method_10814(offer.itemId)
                    buffer.method_10814(offer.description)
                    buffer.method_10804(offer.tier)
                }
            }

            override fun decode(buffer: class_2540): AdventureRoulettePacket {
                val active = buffer.readBoolean()
                val sessionId = buffer.method_10816()
                val mode = buffer.method_10816()
                val skipSpin = buffer.readBoolean()
                val poolItemIds = buffer.method_34066 { innerBuffer -> innerBuffer.method_19772() }
                val offers = buffer.method_34066 { innerBuffer ->
                    AdventureRouletteOffer(
                        id = innerBuffer.method_19772(),
                        name = innerBuffer.method_19772(),
                        itemId = innerBuffer.method_19772(),
                        description = innerBuffer.method_19772(),
                        tier = innerBuffer.method_10816(),
                    )
                }
                return AdventureRoulettePacket(active, sessionId, mode, skipSpin, poolItemIds, offers)
            }
        }
    }
}
