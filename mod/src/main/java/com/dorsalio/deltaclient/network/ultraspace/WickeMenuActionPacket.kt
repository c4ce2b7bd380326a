/*
 * Carries a menu action for a numbered session as a network payload. Its codec writes the session
 * id and then the action, and reads them back in that order. Both sides reject bad values.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_8710

data class WickeMenuActionPacket(val sessionId: Int, val action: Int) : class_8710 {
	override fun method_56479(): class_8710.class_9154<out class_8710> = ID

	companion object {
		const val CLOSE = 0
		const val ARMOR = 1
		const val LABS = 2
		const val SHOP = 3
		/**
		 * UPGRADE_ARMOR is the highest constant, so the codec's 0..4 range must grow if another is
		 * added.
		 */
		const val UPGRADE_ARMOR = 4

		val ID = class_8710.class_9154<WickeMenuActionPacket>(modResource("wicke_menu_action"))
		val CODEC = object : net.minecraft.class_9139<net.minecraft.class_2540, WickeMenuActionPacket> {
			override fun encode(buffer: net.minecraft.class_2540, value: WickeMenuActionPacket) {
				// A session id of 0 or an action of 5 throws IllegalArgumentException before
				// anything is written.
				require(value.sessionId > 0 && value.action in 0..4)
				buffer.method_10804(value.sessionId)
				buffer.method_10804(value.action)
			}

			override fun decode(buffer: net.minecraft.class_2540): WickeMenuActionPacket {
				// Arguments are evaluated left to right, so the session id is read first, as
				// encode wrote it.
				val packet = WickeMenuActionPacket(buffer.method_10816(), buffer.method_10816())
				require(packet.sessionId > 0 && packet.action in 0..4)
				return packet
			}
		}
	}
}
