/*
 * Sends the list of known currencies, each with an id, a display name and an optional symbol,
 * under one payload identifier. The codec writes an Int count followed by each entry's fields, and
 * decode reads that count back to know how many entries follow, so both sides must keep the same
 * field order.
 */
package com.dorsalio.deltaclient.network.currency

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class CurrencyManifestPacket(
    val currencies: List<Entry> = emptyList(),
) : class_8710 {
    data class Entry(
        val id: Int,
        val displayName: String,
        val symbol: String?,
    )

    companion object {
        val ID = class_8710.class_9154<CurrencyManifestPacket>(class_2960.method_60654("delta:currency_manifest"))
        val CODEC = object : class_9139<class_2540, CurrencyManifestPacket> {
            override fun encode(buffer: class_2540, packet: CurrencyManifestPacket) {
                buffer.method_53002(packet.currencies.size)
                for (entry in packet.currencies) {
                    buffer.method_53002(entry.id)
                    buffer.method_10814(entry.displayName)
                    // Presence flag, followed by the symbol only when it is set
                    buffer.method_52964(entry.symbol != null)
                    entry.symbol?.let(buffer::method_10814)
                }
            }

            // For example, two entries where only the first has a symbol are read as Int 2, then
            // id, name, true, symbol, then id, name, false; a count of 0 gives an empty list.
            override fun decode(buffer: class_2540): CurrencyManifestPacket {
                val count = buffer.readInt()
                val entries = ArrayList<Entry>(count)
                repeat(count) {
                    entries += Entry(
                        id = buffer.readInt(),
                        displayName = buffer.method_19772(),
                        symbol = if (buffer.readBoolean()) buffer.method_19772() else null,
                    )
                }
                return CurrencyManifestPacket(entries)
            }
        }
    }

    override fun method_56479() = ID
}
