/*
 * Sends the fusion menu pricing state for one session: whether pricing is enabled, whether the
 * player is aligned, a reputation rank, three percentage figures and the item ids those prices
 * affect. The packet is identified by ID and serialized by CODEC. Encode and decode must visit the
 * fields in the same order: sessionId, the two flags, the four numbers and then the id list.
 * Reordering either side would make the receiver read one field as another.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class FusionMenuPricingPacket(
    val sessionId: Int,
    val enabled: Boolean,
    val aligned: Boolean,
    val reputationRank: Int,
    val alignmentSurchargePercent: Int,
    val reputationDiscountPercent: Int,
    val finalPricePercent: Int,
    val affectedItemIds: MutableList<String>
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        public val ID: class_8710.class_9154<FusionMenuPricingPacket> =
            class_8710.class_9154(modResource("fusion_menu_pricing"))

        public val CODEC: class_9139<class_2540, FusionMenuPricingPacket> =
            object : class_9139<class_2540, FusionMenuPricingPacket> {
                override fun encode(buffer: class_2540, packet: FusionMenuPricingPacket) {
                    buffer.method_10804(packet.sessionId)
                    buffer.method_52964(packet.enabled)
                    buffer.method_52964(packet.aligned)
                    // The four numeric fields are clamped to zero or above before writing, so a
                    // negative value such as -15 goes out as 0 and the receiver never decodes a
                    // negative rank or percent. The sessionId field is not clamped and is written
                    // as-is.
                    buffer.method_10804(packet.reputationRank.coerceAtLeast(0))
                    buffer.method_10804(packet.alignmentSurchargePercent.coerceAtLeast(0))
                    buffer.method_10804(packet.reputationDiscountPercent.coerceAtLeast(0))
                    buffer.method_10804(packet.finalPricePercent.coerceAtLeast(0))
                    buffer.method_34062(
                        packet.affectedItemIds,
                    ) { out, itemId -> out.method_10814(itemId) }
                }

                override fun decode(buffer: class_2540): FusionMenuPricingPacket {
                    val sessionId = buffer.method_10816()
                    val enabled = buffer.readBoolean()
                    val aligned = buffer.readBoolean()
                    val reputationRank = buffer.method_10816()
                    val alignmentSurchargePercent = buffer.method_10816()
                    val reputationDiscountPercent = buffer.method_10816()
                    val finalPricePercent = buffer.method_10816()
                    // The item ids are read last, matching encode. Each element is read back with
                    // the same string reader that the action packet uses for its value.
                    val affectedItemIds = buffer.method_34066 { it.method_19772() }
                    return FusionMenuPricingPacket(
                        sessionId = sessionId,
                        enabled = enabled,
                        aligned = aligned,
                        reputationRank = reputationRank,
                        alignmentSurchargePercent = alignmentSurchargePercent,
                        reputationDiscountPercent = reputationDiscountPercent,
                        finalPricePercent = finalPricePercent,
                        affectedItemIds = affectedItemIds
                    )
                }
            }
    }
}
