/*
 * Defines a PokeGames action request made of a session id, an action code and three arguments,
 * serialized through CODEC under the pokegames_action id. Callers choose the action from the
 * ACTION_ constants and fill only the arguments that action uses. Unused arguments default to 0
 * and empty strings, so the encoded form always has all five fields.
 */
package com.dorsalio.deltaclient.network.pokegames

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * A PokeGames action request. [action] is one of the ACTION_ constants;
 * [value], [str1] and [str2] carry its arguments.
 */
class PokeGamesActionPacket(
    val sessionId: Int,
    val action: Int,
    val value: Int = 0,
    val str1: String = "",
    val str2: String = ""
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * These codes are the integers written for action, so changing or reusing a value changes
     * which action the decoding side sees.
     */
    companion object {
        const val ACTION_NAVIGATE = 0
        const val ACTION_CLOSE = 1
        const val ACTION_OPEN_BATTLE_SHOP = 2
        const val ACTION_OPEN_LOOT = 3
        const val ACTION_SELECT_TM_POKEMON = 4
        const val ACTION_SELECT_TM_TYPE = 5
        const val ACTION_BUY_MOVE = 6
        const val ACTION_RELEASE_POKEMON = 7
        const val ACTION_RESET_EV = 8
        const val ACTION_RESET_SIZE = 9
        const val ACTION_TOGGLE_HEIGHT_EVO = 10
        const val ACTION_REFRESH_PARTY = 11
        const val ACTION_LEAVE_EVENT = 12
        const val ACTION_OPEN_MENU = 13

        val ID: class_8710.class_9154<PokeGamesActionPacket> =
            class_8710.class_9154(modResource("pokegames_action"))

        val CODEC: class_9139<class_2540, PokeGamesActionPacket> =
            object : class_9139<class_2540, PokeGamesActionPacket> {
                // Writes the three integers first, then the two strings. decode reads them back in
                // exactly this order, so adding or moving a field means changing both methods
                // together. For example, an ACTION_BUY_MOVE request with value 3 is encoded as
                // sessionId, 6, 3, str1, str2.
                override fun encode(buffer: class_2540, packet: PokeGamesActionPacket) {
                    buffer.method_10804(packet.sessionId)
                    buffer.method_10804(packet.action)
                    buffer.method_10804(packet.value)
                    buffer.method_10814(packet.str1)
                    buffer.method_10814(packet.str2)
                }

                override fun decode(buffer: class_2540): PokeGamesActionPacket {
                    return PokeGamesActionPacket(
                        sessionId = buffer.method_10816(),
                        action = buffer.method_10816(),
                        value = buffer.method_10816(),
                        str1 = buffer.method_19772(),
                        str2 = buffer.method_19772()
                    )
                }
            }
    }
}
