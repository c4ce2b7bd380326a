/*
 * Carries one adventure shop state as an immutable payload: session, mode, shelf, offer text,
 * tier, price, coins and a buy flag with its reason. CODEC writes every field in a fixed order,
 * and decode reads them back in that order into positional constructor arguments, so both lists
 * and the parameter order must change together.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Decode always passes all fourteen values, so these defaults only apply to packets built locally,
 * such as one given only active = false.
 */
class AdventureShopPacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val mode: Int = 0,
    val shelf: Int = 0,
    val token: String = "",
    val itemId: String = "",
    val title: String = "",
    val tier: Int = TIER_COMMON,
    val description: String = "",
    val upgradeText: String = "",
    val price: Int = 0,
    val coins: Int = 0,
    val canBuy: Boolean = false,
    val reason: String = "",
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * The default mode 0 matches neither constant.
         */
        const val MODE_ITEM_OFFER = 1
        const val MODE_LEAVE_CONFIRM = 2
        /**
         * Decode accepts any int, so tiers above TIER_EPIC pass through unchanged.
         */
        const val TIER_COMMON = 0
        const val TIER_RARE = 1
        const val TIER_EPIC = 2
        val ID: class_8710.class_9154<AdventureShopPacket> = class_8710.class_9154(modResource("adventure_shop"))
        val CODEC: class_9139<class_2540, AdventureShopPacket> = object :
            class_9139<class_2540, AdventureShopPacket> {
            // Every field is written even when active is false.
            override fun encode(buf: class_2540, value: AdventureShopPacket) {
                buf.method_52964(value.active)
                buf.method_10804(value.sessionId)
                buf.method_10804(value.mode)
                buf.method_10804(value.shelf)
                buf.method_10814(value.token)
                buf.method_10814(value.itemId)
                buf.method_10814(value.title)
                buf.method_10804(value.tier)
                buf.method_10814(value.description)
                buf.method_10814(value.upgradeText)
                buf.method_10804(value.price)
                buf.method_10804(value.coins)
                buf.method_52964(value.canBuy)
                buf.method_10814(value.reason)
            }

            // Swapping same-typed constructor parameters such as price and coins would still
            // compile but misassign received values.
            override fun decode(buf: class_2540): AdventureShopPacket {
                return AdventureShopPacket(
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.method_19772(),
                )
            }
        }
    }
}
