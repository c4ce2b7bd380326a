/*
 * Carries a shop session's state as a custom payload. CODEC writes the active flag and session id
 * first, and only for an active session continues with the shop header, the currency list, the
 * offer list and a closing message. decode reads the same values in the same order, so any field
 * added, removed or moved in encode must change at the same position in decode. toState copies
 * every field into an UltraShopStatePacket so callers can handle this payload as that type.
 */
package com.dorsalio.deltaclient.network.shop

import com.cobblemon.mod.common.util.readItemStack
import com.cobblemon.mod.common.util.writeItemStack
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Every field except active and sessionId has a default. These defaults are what an inactive
 * packet decodes to: empty strings, zeros, false and empty lists.
 */
class UltraShopStateV3Packet(
    val active: Boolean,
    val sessionId: UUID,
    val shopName: String = "",
    val ultraLevel: Int = 0,
    val reputationTeamName: String = "",
    val reputationRank: Int = 0,
    val maximumReputationRank: Int = 0,
    val processing: Boolean = false,
    val currencies: List<UltraShopStatePacket.Currency> = emptyList(),
    val items: List<UltraShopStatePacket.Offer> = emptyList(),
    val message: String = "",
    val messageSuccess: Boolean = false
) : class_8710 {
    /**
     * Every field is passed by name, so the argument order here can differ from this constructor's
     * order without mixing values up.
     */
    fun toState() = UltraShopStatePacket(
        active = active,
        sessionId = sessionId,
        shopName = shopName,
        ultraLevel = ultraLevel,
        processing = processing,
        currencies = currencies,
        items = items,
        message = message,
        messageSuccess = messageSuccess,
        reputationTeamName = reputationTeamName,
        reputationRank = reputationRank,
        maximumReputationRank = maximumReputationRank
    )

    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * The type parameter ties this id to UltraShopStateV3Packet, and its path comes from
         * modResource with ultra_shop_state_v3.
         */
        val ID = class_8710.class_9154<UltraShopStateV3Packet>(modResource("ultra_shop_state_v3"))

        val CODEC: class_9139<class_9129, UltraShopStateV3Packet> = object : class_9139<class_9129, UltraShopStateV3Packet> {
            override fun encode(buf: class_9129, value: UltraShopStateV3Packet) {
                buf.method_52964(value.active)
                buf.method_10797(value.sessionId)
                // An inactive state carries only the session id
                if (!value.active) return

                // The header order is name, level, team name, rank, maximum rank, then processing.
                // decode reads these as named arguments in exactly this order.
                buf.method_10814(value.shopName)
                buf.method_10804(value.ultraLevel)
                buf.method_10814(value.reputationTeamName)
                buf.method_10804(value.reputationRank)
                buf.method_10804(value.maximumReputationRank)
                buf.method_52964(value.processing)

                // Each element is written through this lambda, and its layout must match, field
                // for field, the lambda passed to method_34066 in decode.
                buf.method_34062(value.currencies) { byteBuf, currency ->
                    byteBuf.method_10804(currency.id)
                    byteBuf.method_10814(currency.key)
                    byteBuf.method_10814(currency.displayName)
                    // The symbol goes through its own writer call rather than a plain string
                    // write, and it is read back with method_43827 at the same position.
                    byteBuf.method_43826(currency.symbol) { byteBuf2, symbol -> byteBuf2.method_10814(symbol) }
                    byteBuf.method_52974(currency.balance)
                }

                buf.method_34062(value.items) { byteBuf, offer ->
                    byteBuf.method_10804(offer.offerId)
                    byteBuf.method_10814(offer.name)
                    byteBuf.method_34062(offer.descriptions) { byteBuf2, description -> byteBuf2.method_10814(description) }
                    byteBuf.method_10804(offer.displayKind)
                    // The item stack sits between displayKind and pokemonSpecies, and
                    // readItemStack is called at that same spot in decode.
                    writeItemStack(buf, offer.itemStack)
                    byteBuf.method_10814(offer.pokemonSpecies)
                    byteBuf.method_34062(offer.pokemonAspects) { byteBuf2, aspect -> byteBuf2.method_10814(aspect) }
                    // Each price writes id, key and amount. For example, an offer with two prices
                    // writes that triple twice, and decode rebuilds two Price objects
                    // positionally.
                    byteBuf.method_34062(offer.prices) { byteBuf2, price ->
                        byteBuf2.method_10804(price.currencyId)
                        byteBuf2.method_10814(price.currencyKey)
                        byteBuf2.method_52974(price.amount)
                    }
                    byteBuf.method_10804(offer.requiredLevel)
                    byteBuf.method_52964(offer.action)
                    byteBuf.method_10804(offer.maxQuantity)
                    byteBuf.method_10804(offer.requiredReputationRank)
                    byteBuf.method_10804(offer.dailyLimit)
                    byteBuf.method_10804(offer.dailyRemaining)
                    byteBuf.method_10804(offer.weeklyLimit)
                    byteBuf.method_10804(offer.weeklyRemaining)
                }

                // The message and its success flag close the active layout, so decode reads them
                // last.
                buf.method_10814(value.message)
                buf.method_52964(value.messageSuccess)
            }

            override fun decode(buf: class_9129): UltraShopStateV3Packet {
                val active = buf.readBoolean()
                val sessionId = buf.method_10790()
                // For an inactive session nothing after the UUID is read, and the constructor
                // defaults fill in the rest.
                if (!active) return UltraShopStateV3Packet(false, sessionId)

                // Kotlin evaluates named arguments in the order they are written at the call site,
                // so this list's order is the read order. Reordering these lines would misread the
                // buffer even though every name still matches.
                return UltraShopStateV3Packet(
                    active = true,
                    sessionId = sessionId,
                    shopName = buf.method_19772(),
                    ultraLevel = buf.method_10816(),
                    reputationTeamName = buf.method_19772(),
                    reputationRank = buf.method_10816(),
                    maximumReputationRank = buf.method_10816(),
                    processing = buf.readBoolean(),
                    currencies = buf.method_34066 {
                        // These positional arguments are id, key, displayName, symbol and balance,
                        // in the order encode wrote them.
                        UltraShopStatePacket.Currency(
                            it.method_10816(),
                            it.method_19772(),
                            it.method_19772(),
                            it.method_43827 { byteBuf -> byteBuf.method_19772() },
                            it.readLong()
                        )
                    },
                    items = buf.method_34066 {
                        // The rule above applies here too: these named arguments, including the
                        // nested price list, must stay in encode's write order.
                        UltraShopStatePacket.Offer(
                            offerId = it.method_10816(),
                            name = it.method_19772(),
                            descriptions = it.method_34066 { byteBuf -> byteBuf.method_19772() },
                            displayKind = it.method_10816(),
                            itemStack = readItemStack(buf),
                            pokemonSpecies = it.method_19772(),
                            pokemonAspects = it.method_34066 { byteBuf -> byteBuf.method_19772() },
                            prices = it.method_34066 { byteBuf ->
                                UltraShopStatePacket.Price(
                                    byteBuf.method_10816(),
                                    byteBuf.method_19772(),
                                    byteBuf.readLong()
                                )
                            },
                            requiredLevel = it.method_10816(),
                            action = it.readBoolean(),
                            maxQuantity = it.method_10816(),
                            requiredReputationRank = it.method_10816(),
                            dailyLimit = it.method_10816(),
                            dailyRemaining = it.method_10816(),
                            weeklyLimit = it.method_10816(),
                            weeklyRemaining = it.method_10816()
                        )
                    },
                    message = buf.method_19772(),
                    messageSuccess = buf.readBoolean()
                )
            }
        }
    }
}
