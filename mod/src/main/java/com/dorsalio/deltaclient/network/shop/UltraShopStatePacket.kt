/*
 * Carries a shop's state for one session over the network: an active flag and session id, and when
 * active, the shop name, level, processing flag, currencies, offers and a status message. CODEC
 * writes these fields in a fixed order, and decode reads them back in that same order by building
 * the packet from positional constructor arguments. An inactive packet stops after the session id,
 * so the receiver gets every other field at its default. The reputation fields and the offer limit
 * fields are not written to the stream, so they also decode to their defaults.
 */
package com.dorsalio.deltaclient.network.shop

import com.cobblemon.mod.common.util.readItemStack
import com.cobblemon.mod.common.util.writeItemStack
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_1799
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Every field after sessionId has a default, which lets the decoder build an inactive packet from
 * just the flag and the id.
 */
class UltraShopStatePacket(
    val active: Boolean,
    val sessionId: UUID,
    val shopName: String = "",
    val ultraLevel: Int = 0,
    val processing: Boolean = false,
    val currencies: List<Currency> = emptyList(),
    val items: List<Offer> = emptyList(),
    val message: String = "",
    val messageSuccess: Boolean = false,
    val reputationTeamName: String = "",
    val reputationRank: Int = 0,
    val maximumReputationRank: Int = 0
) : class_8710 {
    /**
     * symbol is the only nullable field here, and balance travels as a full long.
     */
    data class Currency(val id: Int, val key: String, val displayName: String, val symbol: String?, val balance: Long)
    data class Price(val currencyId: Int, val currencyKey: String, val amount: Long)
    /**
     * Both the item stack and the species fields are always written, whatever displayKind holds.
     */
    data class Offer(
        val offerId: Int,
        val name: String,
        val descriptions: List<String>,
        val displayKind: Int,
        val itemStack: class_1799,
        val pokemonSpecies: String,
        val pokemonAspects: List<String>,
        val prices: List<Price>,
        val requiredLevel: Int,
        val action: Boolean,
        val maxQuantity: Int,
        val requiredReputationRank: Int = 0,
        val dailyLimit: Int = 0,
        val dailyRemaining: Int = 0,
        val weeklyLimit: Int = 0,
        val weeklyRemaining: Int = 0
    ) {
        /**
         * displayKind is expected to hold one of these two values.
         */
        companion object { const val DISPLAY_ITEM = 0; const val DISPLAY_POKEMON = 1 }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<UltraShopStatePacket>(modResource("ultra_shop_state"))
        /**
         * Encode and decode must stay in step: if a field is added, removed or reordered on one
         * side and not the other, every later read is misaligned.
         */
        val CODEC: class_9139<class_9129, UltraShopStatePacket> = object : class_9139<class_9129, UltraShopStatePacket> {
            override fun encode(buf: class_9129, value: UltraShopStatePacket) {
                buf.method_52964(value.active)
                buf.method_10797(value.sessionId)
                // An inactive state carries only the session id
                if (!value.active) return
                buf.method_10814(value.shopName)
                buf.method_10804(value.ultraLevel)
                buf.method_52964(value.processing)
                // Each list is written with a per-element lambda and read back by the matching
                // collection reader, so the field order in each lambda must match the order of the
                // Currency and Offer constructor arguments in decode.
                buf.method_34062(value.currencies) { b, c ->
                    b.method_10804(c.id)
                    b.method_10814(c.key)
                    b.method_10814(c.displayName)
                    // The nullable symbol goes through an optional writer, so a null symbol
                    // decodes back to null.
                    b.method_43826(c.symbol) { b2, s -> b2.method_10814(s) }
                    b.method_52974(c.balance)
                }
                buf.method_34062(value.items) { b, o ->
                    b.method_10804(o.offerId)
                    b.method_10814(o.name)
                    b.method_34062(o.descriptions) { b2, s -> b2.method_10814(s) }
                    b.method_10804(o.displayKind)
                    // The item stack sits between displayKind and pokemonSpecies, and
                    // readItemStack must consume it at that same position.
                    writeItemStack(buf, o.itemStack)
                    b.method_10814(o.pokemonSpecies)
                    b.method_34062(o.pokemonAspects) { b2, s -> b2.method_10814(s) }
                    b.method_34062(o.prices) { b2, p ->
                        b2.method_10804(p.currencyId)
                        b2.method_10814(p.currencyKey)
                        b2.method_52974(p.amount)
                    }
                    b.method_10804(o.requiredLevel)
                    b.method_52964(o.action)
                    b.method_10804(o.maxQuantity)
                }
                // The status message and its success flag close the active payload.
                buf.method_10814(value.message)
                buf.method_52964(value.messageSuccess)
            }

            override fun decode(buf: class_9129): UltraShopStatePacket {
                val active = buf.readBoolean()
                val sessionId = buf.method_10790()
                // This mirrors the early return in encode: when active is false, only the UUID
                // follows, and the defaults fill the rest, such as empty lists and a zero level.
                if (!active) return UltraShopStatePacket(false, sessionId)
                // Kotlin evaluates arguments left to right, so each positional reader call
                // consumes the buffer in the exact order that encode wrote it.
                return UltraShopStatePacket(
                    true,
                    sessionId,
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.method_34066 { b ->
                        Currency(
                            b.method_10816(), b.method_19772(), b.method_19772(),
                            b.method_43827 { b2 -> b2.method_19772() }, b.readLong()
                        )
                    },
                    buf.method_34066 { b ->
                        Offer(
                            b.method_10816(),
                            b.method_19772(),
                            b.method_34066 { b2 -> b2.method_19772() },
                            b.method_10816(),
                            readItemStack(buf),
                            b.method_19772(),
                            b.method_34066 { b2 -> b2.method_19772() },
                            b.method_34066 { b2 ->
                                val currencyId = b2.method_10816()
                                // These locals spell out the read order of currency id, then key,
                                // then amount, which matches encode.
                                val currencyKey = b2.method_19772()
                                val amount = b2.readLong()
                                Price(currencyId, currencyKey, amount)
                            },
                            b.method_10816(),
                            b.readBoolean(),
                            b.method_10816()
                        )
                    },
                    buf.method_19772(),
                    buf.readBoolean()
                )
            }
        }
    }
}
