/*
 * Carries one adventure request as a custom payload: a session number, an action code taken from
 * the companion constants, one integer argument and two string arguments. CODEC writes these five
 * fields in a fixed order, and decode reads them back in that same order. ID links the payload
 * type to the "adventure_action" resource.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Unused arguments default to 0 and empty strings, but encode still writes them, so every packet
 * carries all five fields.
 */
class AdventureActionPacket(
    val sessionId: Int,
    val action: Int,
    val value: Int = 0,
    val str1: String = "",
    val str2: String = ""
) : class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        // Action codes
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
        const val ACTION_SET_EVS = 15
        const val ACTION_PULL = 16
        const val ACTION_SET_COSMETIC = 17
        const val ACTION_DUOS = 18
        // Duos sub-operations
        const val DUOS_OP_SET_MODE = 1
        const val DUOS_OP_READY = 2
        const val DUOS_OP_UNREADY = 3
        const val DUOS_OP_ACCEPT_INVITE = 4
        const val DUOS_OP_DECLINE_INVITE = 5
        const val DUOS_OP_SET_RESTRICTIONS = 6
        const val DUOS_OP_START = 7
        const val DUOS_OP_BACK = 8
        const val ACTION_DUOS_MARK = 19
        const val ACTION_DUOS_TAKE = 20
        const val ACTION_DUOS_SKIP = 21
        const val ACTION_SET_ABILITY = 22
        const val ACTION_SET_ITEM = 23
        const val ACTION_SOLO_CLAIM = 24
        const val ACTION_CLAIM_QUEST = 25
        const val ACTION_CLAIM_QUEST_TRACK = 26
        const val ACTION_CLAIM_STARTER_REWARD = 27
        const val ACTION_EXCHANGE_TICKETS = 28

        val ID = class_8710.class_9154<AdventureActionPacket>(modResource("adventure_action"))

        val CODEC: class_9139<class_2540, AdventureActionPacket> = object : class_9139<class_2540, AdventureActionPacket> {
            override fun encode(buf: class_2540, p: AdventureActionPacket) {
                buf.method_10804(p.sessionId)
                buf.method_10804(p.action)
                buf.method_10804(p.value)
                buf.method_10814(p.str1)
                buf.method_10814(p.str2)
            }

            // Each read matches the write at the same position in encode. Adding or reordering a
            // field on one side only would shift every later read onto the wrong data.
            override fun decode(buf: class_2540): AdventureActionPacket {
                val sessionId = buf.method_10816()
                val action = buf.method_10816()
                val value = buf.method_10816()
                val str1 = buf.method_19772()
                val str2 = buf.method_19772()
                return AdventureActionPacket(sessionId, action, value, str1, str2)
            }
        }
    }
}
