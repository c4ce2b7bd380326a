/*
 * Carries one fusion menu action between the two sides: a session id, an action code and an
 * optional string value that defaults to empty. The packet is registered under ID as
 * fusion_menu_action and serialized by CODEC. Encode writes the three fields in a fixed order, and
 * decode reads them back in that same order, so any change to one method must be mirrored in the
 * other.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class FusionMenuActionPacket(
    val sessionId: Int,
    val action: Int,
    val value: String = ""
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * These are the action codes sent in the action field. The codec sends the raw int and never
     * checks it against these constants, so an unknown number such as 42 decodes unchanged.
     */
    companion object {
        public const val ACTION_CLOSE = 0
        public const val ACTION_OPEN_MACHINE = 1
        public const val ACTION_OPEN_LAB = 2
        public const val ACTION_CREATE_RECIPE = 3
        public const val ACTION_SELECT_PARTNER = 4
        public const val ACTION_START_LAB = 5
        public const val ACTION_BACK = 6
        public const val ACTION_REFRESH = 7

        public val ID: class_8710.class_9154<FusionMenuActionPacket> =
            class_8710.class_9154(modResource("fusion_menu_action"))

        public val CODEC: class_9139<class_2540, FusionMenuActionPacket> =
            object : class_9139<class_2540, FusionMenuActionPacket> {
                override fun encode(buffer: class_2540, packet: FusionMenuActionPacket) {
                    buffer.method_10804(packet.sessionId)
                    buffer.method_10804(packet.action)
                    buffer.method_10814(packet.value)
                }

                override fun decode(buffer: class_2540): FusionMenuActionPacket {
                    val sessionId = buffer.method_10816()
                    val action = buffer.method_10816()
                    val value = buffer.method_19772()
                    return FusionMenuActionPacket(sessionId, action, value)
                }
            }
    }
}
