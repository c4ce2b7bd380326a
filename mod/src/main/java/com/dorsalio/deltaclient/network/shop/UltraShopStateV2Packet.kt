/*
 * Carries a full shop snapshot as a network payload, and toState turns it into an
 * UltraShopStatePacket. The codec writes the active flag and session id first. When active is
 * false it stops there, and decode rebuilds a packet with only those two fields and every other
 * field at its default. When active is true, the scalar fields, the currency list, the offer list
 * and the closing message follow in a fixed order. Decode must mirror that order read for read,
 * since the codec writes no field tags.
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
 * The defaults let an inactive snapshot be built from active and sessionId alone, which is exactly
 * what decode does for inactive packets.
 */
class UltraShopStateV2Packet(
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
    val messageSuccess: Boolean = false,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * Copies every field into an UltraShopStatePacket by name, so the declaration order of the two
     * classes does not have to match.
     */
    fun toState(): UltraShopStatePacket = UltraShopStatePacket(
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
        maximumReputationRank = maximumReputationRank,
    )

    companion object {
        val ID: class_8710.class_9154<UltraShopStateV2Packet> =
            class_8710.class_9154(modResource("ultra_shop_state_v2"))

        val CODEC: class_9139<class_9129, UltraShopStateV2Packet> =
            object : class_9139<class_9129, UltraShopStateV2Packet> {
                override fun decode(buf: class_9129): UltraShopStateV2Packet {
                    val active = buf.readBoolean()
                    val sessionId = buf.method_10790()
                    // Nothing else is written for an inactive packet, so decode must stop here
                    // too. For example, active false yields a packet with an empty shopName, empty
                    // lists and ultraLevel 0.
                    if (!active) {
                        return UltraShopStateV2Packet(active = false, sessionId = sessionId)
                    }

                    val shopName = buf.method_19772()
                    val ultraLevel = buf.method_10816()
                    val reputationTeamName = buf.method_19772()
                    val reputationRank = buf.method_10816()
                    val maximumReputationRank = buf.method_10816()
                    val processing = buf.readBoolean()
                    // Each currency reads id, key, display name, an optional symbol and a Long
                    // balance, matching the per-currency writes in encode.
                    val currencies = buf.method_34066 { value ->
                        UltraShopStatePacket.Currency(
                            id = value.method_10816(),
                            key = value.method_19772(),
                            displayName = value.method_19772(),
                            symbol = value.method_43827 { inner -> inner.method_19772() },
                            balance = value.readLong(),
                        )
                    }
                    // Each offer reads its fields in encode's order. The item stack sits between
                    // displayKind and pokemonSpecies, and the nested descriptions, aspects and
                    // prices lists are read in place, so adding or moving any field needs the same
                    // change in encode.
                    val offers = buf.method_34066 { value ->
                        UltraShopStatePacket.Offer(
                            offerId = value.method_10816(),
                            name = value.method_19772(),
                            descriptions = value.method_34066 { inner -> inner.method_19772() },
                            displayKind = value.method_10816(),
                            itemStack = buf.readItemStack(),
                            pokemonSpecies = value.method_19772(),
                            pokemonAspects = value.method_34066 { inner -> inner.method_19772() },
                            prices = value.method_34066 { inner ->
                                UltraShopStatePacket.Price(
                                    currencyId = inner.method_10816(),
                                    currencyKey = inner.method_19772(),
                                    amount = inner.readLong(),
                                )
                            },
                            requiredLevel = value.method_10816(),
                            action = value.readBoolean(),
                            maxQuantity = value.method_10816(),
                            requiredReputationRank = value.method_10816(),
                            dailyLimit = value.method_10816(),
                            dailyRemaining = value.method_10816(),
                        )
                    }
                    // The message and its success flag come after both lists and are read last.
                    val message = buf.method_19772()
                    val messageSuccess = buf.readBoolean()
                    return UltraShopStateV2Packet(
                        active = true,
                        sessionId = sessionId,
                        shopName = shopName,
                        ultraLevel = ultraLevel,
                        reputationTeamName = reputationTeamName,
                        reputationRank = reputationRank,
                        maximumReputationRank = maximumReputationRank,
                        processing = processing,
                        currencies = currencies,
                        items = offers,
                        message = message,
                        messageSuccess = messageSuccess,
                    )
                }

                override fun encode(buf: class_9129, packet: UltraShopStateV2Packet) {
                    buf.method_52964(packet.active)
                    buf.method_10797(packet.sessionId)
                    // Mirrors decode: an inactive packet carries only the flag and session id, and
                    // all other fields are left off the wire.
                    if (!packet.active) {
                        return
                    }

                    buf.method_10814(packet.shopName)
                    buf.method_10804(packet.ultraLevel)
                    buf.method_10814(packet.reputationTeamName)
                    buf.method_10804(packet.reputationRank)
                    buf.method_10804(packet.maximumReputationRank)
                    buf.method_52964(packet.processing)
                    buf.method_34062(packet.currencies) { value, currency ->
                        value.method_10804(currency.id)
                        value.method_10814(currency.key)
                        value.method_10814(currency.displayName)
                        // The symbol is optional. It is written with method_43826 and read back
                        // with method_43827, so both sides must keep that pairing.
                        value.method_43826(currency.symbol) { inner, nonNull ->
                            inner.method_10814(nonNull)
                        }
                        value.method_52974(currency.balance)
                    }
                    buf.method_34062(packet.items) { value, offer ->
                        value.method_10804(offer.offerId)
                        value.method_10814(offer.name)
                        value.method_34062(offer.descriptions) { inner, description ->
                            inner.method_10814(description)
                        }
                        value.method_10804(offer.displayKind)
                        // The item stack is written through writeItemStack on buf, at the same
                        // position where decode calls readItemStack.
                        buf.writeItemStack(offer.itemStack)
                        value.method_10814(offer.pokemonSpecies)
                        value.method_34062(offer.pokemonAspects) { inner, aspect ->
                            inner.method_10814(aspect)
                        }
                        // Prices are written per offer as currency id, currency key and amount,
                        // the same triple decode builds into each Price.
                        value.method_34062(offer.prices) { inner, price ->
                            inner.method_10804(price.currencyId)
                            inner.method_10814(price.currencyKey)
                            inner.method_52974(price.amount)
                        }
                        // The trailing offer fields, requiredLevel through dailyRemaining, are
                        // written in this order, and decode assigns them by position. Swapping two
                        // Int writes here would silently swap their values on the reading side.
                        value.method_10804(offer.requiredLevel)
                        value.method_52964(offer.action)
                        value.method_10804(offer.maxQuantity)
                        value.method_10804(offer.requiredReputationRank)
                        value.method_10804(offer.dailyLimit)
                        value.method_10804(offer.dailyRemaining)
                    }
                    buf.method_10814(packet.message)
                    buf.method_52964(packet.messageSuccess)
                }
            }
    }
}
