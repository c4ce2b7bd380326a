/*
 * Sends a numbered menu action for a session under the "wicke_armor_menu_action" id, the action
 * being one of the companion's constants. CODEC writes the session id, then the action code, and
 * decodes them in that order. validate runs before encoding and after decoding, so either
 * direction throws IllegalArgumentException on bad values.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class WickeArmorMenuActionPacket(
    val sessionId: Int,
    val action: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WickeArmorMenuActionPacket> =
            class_8710.class_9154(modResource("wicke_armor_menu_action"))

        /**
         * Action codes run without gaps from 0 to 8. validate accepts exactly that range, so a new
         * code needs the bound there raised too.
         */
        const val CLOSE = 0
        const val SELECT_ULTRA_BEAST = 1
        const val SELECT_ACTIVE_EFFECTS = 2
        const val UPGRADE_ARMOR = 3
        const val CANCEL = 4
        const val CLAIM_TIER_1 = 5
        const val TOGGLE_VISUALS = 6
        const val FUSE_ULTRA_ELYTRA = 7
        const val UNFUSE_ULTRA_ELYTRA = 8

        val CODEC: class_9139<class_2540, WickeArmorMenuActionPacket> =
            object : class_9139<class_2540, WickeArmorMenuActionPacket> {
                override fun encode(
                    buffer: class_2540,
                    value: WickeArmorMenuActionPacket,
                ) {
                    value.validate()
                    buffer.method_10804(value.sessionId)
                    buffer.method_10804(value.action)
                }

                override fun decode(buffer: class_2540): WickeArmorMenuActionPacket {
                    return WickeArmorMenuActionPacket(
                        buffer.method_10816(),
                        buffer.method_10816(),
                    ).also(WickeArmorMenuActionPacket::validate)
                }
            }
    }

    private fun validate() {
        // A session id of 0 or below is rejected, as is any action outside 0..8.
        require(sessionId > 0 && action in 0..8)
    }
}
