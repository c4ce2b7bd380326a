/*
 * Sends one currency balance, made of a currency id and an amount, as a payload with its own
 * identifier and codec.
 */
package com.dorsalio.deltaclient.network.currency

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class CurrencyBalanceUpdatePacket(
    val currencyId: Int,
    val amount: Long,
) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<CurrencyBalanceUpdatePacket>(class_2960.method_60654("delta:update_balance"))
        val CODEC = object : class_9139<class_2540, CurrencyBalanceUpdatePacket> {
            // Decode reads an Int and then a Long, so these two writes must keep that order and
            // those widths, or the reader would misread the stream.
            override fun encode(buffer: class_2540, packet: CurrencyBalanceUpdatePacket) {
                buffer.method_53002(packet.currencyId)
                buffer.method_52974(packet.amount)
            }

            override fun decode(buffer: class_2540) = CurrencyBalanceUpdatePacket(
                currencyId = buffer.readInt(),
                amount = buffer.readLong(),
            )
        }
    }

    override fun method_56479() = ID
}
