/*
 * Describes one adventure action as a session id, a numeric action code, an integer value and two
 * strings, and serializes it through CODEC. The companion's ACTION_ constants name the action
 * codes. The smaller groups (ITEM_PICK_, CAMERA_ACK_, FINALE_ACK_, DUOS_OP_, RUN_SUMMARY_OP_,
 * REDEEM_FROM_) reuse the same low range of numbers, so a number like 1 means different things
 * depending on the action it goes with. Encode and decode walk the same five fields in the same
 * order, so a new field must be added to both together.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Defaults let callers pass only sessionId and action, but the other fields still go over the wire
 * as 0 and empty strings, so every packet has the same five-field layout. Example:
 * AdventureActionPacket(7, ACTION_ITEM_PICK, ITEM_PICK_GIVE) encodes 7, 44, 1, "", "".
 */
class AdventureActionPacket(
    val sessionId: Int,
    val action: Int,
    val value: Int = 0,
    val str1: String = "",
    val str2: String = "",
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<AdventureActionPacket> =
            class_8710.class_9154(modResource("adventure_action"))

        /**
         * Action codes are plain Ints, and decode does not check a received number against this
         * list, so any value is kept as is.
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
        const val ACTION_SET_EVS = 15
        const val ACTION_PULL = 16
        const val ACTION_SET_COSMETIC = 17
        const val ACTION_DUOS = 18
        const val ACTION_DUOS_MARK = 19
        const val ACTION_DUOS_TAKE = 20
        const val ACTION_DUOS_SKIP = 21
        const val ACTION_SET_ABILITY = 22
        const val ACTION_SET_ITEM = 23
        const val ACTION_SOLO_CLAIM = 24

        /**
         * Codes 25 and 26 have no constant here, and numbering resumes at 27.
         */
        const val ACTION_CLAIM_STARTER_REWARD = 27
        const val ACTION_EXCHANGE_TICKETS = 28
        const val ACTION_RUN_SUMMARY = 29
        const val ACTION_CLAIM_POKEMON_REWARD = 30
        const val ACTION_REDEEM_POKECARD = 31
        const val ACTION_EVENT_PICK = 32
        const val ACTION_EVENT_CURSOR = 33
        const val ACTION_EVENT_CLOSED = 34
        const val ACTION_SHOP_BUY = 35
        const val ACTION_SHOP_LEAVE = 36
        const val ACTION_SHOP_MOVE_PICK = 37
        const val ACTION_REPLACE_PICK = 38
        const val ACTION_OPTION_PICK = 39
        const val ACTION_FINALE_CUTSCENE = 40
        const val ACTION_CLAIM_ALL_REWARDS = 41
        const val ACTION_CLAIM_ROGUE_PATH_TASK = 42
        const val ACTION_CLAIM_ROGUE_PATH_REWARDS = 43

        const val ACTION_ITEM_PICK = 44

        const val ITEM_PICK_BACK = 0

        const val ITEM_PICK_GIVE = 1

        const val ACTION_EVENT_CAMERA = 45

        /**
         * Camera acks skip 1, while the finale acks below use 1 for HOLDING. The other values line
         * up across both groups: 0 started, 2 arrived, 3 finished, 4 failed.
         */
        const val CAMERA_ACK_STARTED = 0

        const val CAMERA_ACK_ARRIVED = 2

        const val CAMERA_ACK_FINISHED = 3

        const val CAMERA_ACK_FAILED = 4

        const val FINALE_ACK_STARTED = 0

        const val FINALE_ACK_HOLDING = 1

        const val FINALE_ACK_ARRIVED = 2

        const val FINALE_ACK_FINISHED = 3

        const val FINALE_ACK_FAILED = 4

        /**
         * The duos, run-summary and redeem groups all start at 1, so the default value of 0
         * matches none of them.
         */
        const val DUOS_OP_SET_MODE = 1

        const val DUOS_OP_READY = 2

        const val DUOS_OP_UNREADY = 3

        const val DUOS_OP_ACCEPT_INVITE = 4

        const val DUOS_OP_DECLINE_INVITE = 5

        const val DUOS_OP_SET_RESTRICTIONS = 6

        const val DUOS_OP_START = 7

        const val DUOS_OP_BACK = 8

        const val RUN_SUMMARY_OP_RETRY = 1

        const val RUN_SUMMARY_OP_CANCEL_RETRY = 2

        const val RUN_SUMMARY_OP_LEAVE = 3

        const val RUN_SUMMARY_OP_SHOWN = 4

        const val REDEEM_FROM_SUMMARY = 1

        const val REDEEM_FROM_HISTORY = 2

        /**
         * The codec is written by hand. The order sessionId, action, value, str1, str2 is the wire
         * layout, and decode builds the packet positionally from reads in that same order, so
         * moving one step on either side shifts every later field.
         */
        val CODEC: class_9139<class_2540, AdventureActionPacket> =
            object : class_9139<class_2540, AdventureActionPacket> {
                override fun encode(buf: class_2540, packet: AdventureActionPacket) {
                    buf.method_10804(packet.sessionId)
                    buf.method_10804(packet.action)
                    buf.method_10804(packet.value)
                    buf.method_10814(packet.str1)
                    buf.method_10814(packet.str2)
                }

                override fun decode(buf: class_2540): AdventureActionPacket =
                    AdventureActionPacket(
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.method_19772(),
                        buf.method_19772(),
                    )
            }
    }

    /**
     * Returns the companion ID, so this packet resolves to the adventure_action type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
