/*
 * Defines a network payload for one shop action: the session it belongs to, an action code, an
 * offer id and a quantity. The companion holds the payload ID, built by modResource from
 * "ultra_shop_action". It also holds a codec whose decode reads the four fields in exactly the
 * order encode writes them, so the two must change together.
 */
package com.dorsalio.deltaclient.network.shop

import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class UltraShopActionPacket(
    val sessionId: UUID,
    val action: Int,
    val offerId: Int,
    val quantity: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Codes for the action field; the codec writes whatever Int is set and never checks it
         * against these values.
         */
        const val ACTION_BUY = 0
        const val ACTION_CLOSE = 1

        val ID: class_8710.class_9154<UltraShopActionPacket> =
            class_8710.class_9154(modResource("ultra_shop_action"))

        val CODEC: class_9139<class_2540, UltraShopActionPacket> =
            object : class_9139<class_2540, UltraShopActionPacket> {
                override fun decode(buf: class_2540): UltraShopActionPacket =
                    UltraShopActionPacket(
                        sessionId = buf.method_10790(),
                        action = buf.method_10816(),
                        offerId = buf.method_10816(),
                        quantity = buf.method_10816(),
                    )

                override fun encode(buf: class_2540, packet: UltraShopActionPacket) {
                    buf.method_10797(packet.sessionId)
                    buf.method_10804(packet.action)
                    buf.method_10804(packet.offerId)
                    buf.method_10804(packet.quantity)
                }
            }
    }
}
