/*
 * Carries a session id, an action code, an integer value and two strings in one adventure packet.
 * CODEC writes three integers and then two strings, and decode reads them back in that same order.
 * Any new field must be added to both in matching positions. method_56479 returns ID, which names
 * the packet for routing.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S — player clicked a button in the adventure UI.
 */
class AdventureActionPacket(
    val sessionId: Int, val action: Int,
    val value: Int = 0, val str1: String = "", val str2: String = "",
) : class_8710 {
    companion object {
        /**
         * Action codes go over the wire as plain integers, so both sides must use the same
         * numbers; renumbering or reusing a code changes what older packets mean.
         */
        const val ACTION_NAVIGATE = 0
        const val ACTION_CLOSE = 1

        const val ACTION_BUY_RUN_UPGRADE = 2
        const val ACTION_BUY_ABILITY = 3
        const val ACTION_BUY_LEVEL = 4
        const val ACTION_BUY_NATURE = 5
        const val ACTION_BUY_MOVE = 6

        const val ACTION_START_RUN = 7

        const val ACTION_ROULETTE_PICK = 8
        const val ACTION_ROULETTE_SKIP = 9
        const val ACTION_ROULETTE_CLOSED = 10
        const val ACTION_PICK_STARTER = 11
        const val ACTION_BUY_STARTER = 12
        const val ACTION_SET_MASK = 13
        const val ACTION_CLAIM_SUMMER_EXCHANGE = 14

        val ID  = class_8710.class_9154<AdventureActionPacket>(modResource("adventure_action"))
        val CODEC = object : class_9139<class_2540, AdventureActionPacket> {
            override fun encode(buf: class_2540, p: AdventureActionPacket) {
                buf.method_10804(p.sessionId); buf.method_10804(p.action)
                buf.method_10804(p.value); buf.method_10814(p.str1); buf.method_10814(p.str2)
            }
            override fun decode(buf: class_2540) = AdventureActionPacket(
                buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_19772(), buf.method_19772()
            )
        }
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
