/*
 * Carries an adventure session's solo-claim state: whether it is active, a session number, one
 * offer and two flags. The shared CODEC turns it into bytes and back. Decode must read every field
 * in exactly the order encode writes it, or every later field is misread.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Only active is required; the other fields have defaults, so an inactive packet can be built from
 * the flag alone.
 */
class AdventureSoloClaimPacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val offer: AdventureDuosOffer = AdventureDuosOffer(id = "", name = ""),
    val hasRoom: Boolean = false,
    val canAct: Boolean = false,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Channel id under the mod's namespace. The type method returns it so the networking layer
         * can route this payload to CODEC.
         */
        val ID: class_8710.class_9154<AdventureSoloClaimPacket> =
            class_8710.class_9154(modResource("adventure_solo_claim"))

        val CODEC: class_9139<class_2540, AdventureSoloClaimPacket> =
            object : class_9139<class_2540, AdventureSoloClaimPacket> {
                // Writes active and sessionId, then the offer's fields from id through confirmed,
                // then hasRoom and canAct. The offer is flattened into the same stream rather than
                // given its own codec.
                override fun encode(buf: class_2540, p: AdventureSoloClaimPacket) {
                    buf.method_52964(p.active)
                    buf.method_10804(p.sessionId)
                    val o = p.offer
                    buf.method_10814(o.id)
                    buf.method_10814(o.name)
                    buf.method_10814(o.itemId)
                    buf.method_10814(o.speciesId)
                    // Aspects are written as a collection with each entry as a string. The list
                    // reader in decode pairs with this.
                    buf.method_34062(o.aspects) { _, aspect -> buf.method_10814(aspect) }
                    buf.method_10814(o.description)
                    buf.method_10804(o.tier)
                    buf.method_10814(o.holderName)
                    buf.method_52964(o.holderIsYou)
                    buf.method_52964(o.confirmed)
                    buf.method_52964(p.hasRoom)
                    buf.method_52964(p.canAct)
                }

                override fun decode(buf: class_2540): AdventureSoloClaimPacket {
                    // Named arguments below are evaluated top to bottom, so the offer's fields are
                    // read in the same order they were written.
                    val active = buf.readBoolean()
                    val sessionId = buf.method_10816()
                    return AdventureSoloClaimPacket(
                        active = active,
                        sessionId = sessionId,
                        offer = AdventureDuosOffer(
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
                        ),
                        hasRoom = buf.readBoolean(),
                        canAct = buf.readBoolean(),
                    )
                }
            }
    }
}
