/*
 * Describes a welcome-screen interaction as an action string plus a value string, which defaults
 * to empty. Named constants cover the known actions, sources and buttons. The codec writes the
 * action and then the value, each capped by its own length limit, and reads them back in the same
 * order with the same limits.
 */
package com.dorsalio.deltaclient.network.welcome

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Welcome screen interaction (opened / source / referrer / button click). */
class WelcomeActionPacket(
    val action: String,
    val value: String = ""
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
    companion object {
        /**
         * These constants are plain strings, so decode accepts any text within the limits, not
         * only these names.
         */
        const val ACTION_OPENED = "opened"
        const val ACTION_SOURCE = "source"
        const val ACTION_INVITED_BY = "invited_by"
        const val ACTION_BUTTON = "button"

        const val SOURCE_YOUTUBE = "youtube"
        const val SOURCE_TIKTOK = "tiktok"
        const val SOURCE_FRIEND = "friend"
        const val SOURCE_OTHER = "other"

        const val BUTTON_WIKI = "wiki"
        const val BUTTON_TUTORIALS = "tutorials"
        const val BUTTON_TOUR = "tour"

        /**
         * Both limits are passed to the write and the read, so the encoder and decoder agree on
         * the maximum length of each string: 32 for the action and 64 for the value.
         */
        const val MAX_ACTION_LENGTH = 32
        const val MAX_VALUE_LENGTH = 64

        val ID: class_8710.class_9154<WelcomeActionPacket> =
            class_8710.class_9154(modResource("welcome_action"))
        val CODEC: class_9139<class_2540, WelcomeActionPacket> =
            object : class_9139<class_2540, WelcomeActionPacket> {
                override fun encode(buffer: class_2540, packet: WelcomeActionPacket) {
                    buffer.method_10788(packet.action, MAX_ACTION_LENGTH)
                    buffer.method_10788(packet.value, MAX_VALUE_LENGTH)
                }
                override fun decode(buffer: class_2540): WelcomeActionPacket {
                    // Reads must follow the write order with the action first. Swapping them would
                    // apply the 32 limit to the value and misparse both strings.
                    val action = buffer.method_10800(MAX_ACTION_LENGTH)
                    val value = buffer.method_10800(MAX_VALUE_LENGTH)
                    return WelcomeActionPacket(action, value)
                }
            }
    }
}
