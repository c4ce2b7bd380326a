/*
 * Carries one integer balance as a custom payload, with a shared ID and a codec that writes and
 * reads that single value.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class UpdateBalancePacket(
    val balance: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * method_56479 returns this one ID for every instance, so all balance updates share the
         * "update_balance" identifier.
         */
        val ID = class_8710.class_9154<UpdateBalancePacket>(modResource("update_balance"))
        val CODEC: class_9139<class_2540, UpdateBalancePacket> = object : class_9139<class_2540, UpdateBalancePacket> {
            override fun encode(buffer: class_2540, packet: UpdateBalancePacket) {
                buffer.method_53002(packet.balance)
            }

            // Reads exactly one int, so any new field must be written in encode and read here in
            // the same order.
            override fun decode(buffer: class_2540): UpdateBalancePacket {
                return UpdateBalancePacket(buffer.readInt())
            }
        }
    }
}
