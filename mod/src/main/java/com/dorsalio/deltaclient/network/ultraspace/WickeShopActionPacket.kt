/*
 * Carries a shop purchase request made of a session id and a recipe index. Its codec writes both
 * ints and reads them in the same order, running validate on each side.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_8710

data class WickeShopActionPacket(val sessionId: Int, val recipeIndex: Int) : class_8710 {
	private fun validate() {
		// Session ids start at 1 and indexes lie in 0..4095, so an index of 4096 throws
		// IllegalArgumentException.
		require(sessionId > 0 && recipeIndex in 0 until 4096)
	}

	override fun method_56479(): class_8710.class_9154<out class_8710> = ID

	companion object {
		val ID = class_8710.class_9154<WickeShopActionPacket>(modResource("wicke_shop_buy"))
		val CODEC = object : net.minecraft.class_9139<net.minecraft.class_2540, WickeShopActionPacket> {
			override fun encode(buffer: net.minecraft.class_2540, value: WickeShopActionPacket) {
				value.validate()
				buffer.method_10804(value.sessionId)
				buffer.method_10804(value.recipeIndex)
			}

			override fun decode(buffer: net.minecraft.class_2540): WickeShopActionPacket {
				// Arguments are evaluated left to right, so the session id is read first, matching
				// encode.
				val packet = WickeShopActionPacket(buffer.method_10816(), buffer.method_10816())
				packet.validate()
				return packet
			}
		}
	}
}
