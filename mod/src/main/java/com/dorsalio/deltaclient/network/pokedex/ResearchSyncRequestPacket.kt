/*
 * Defines a request packet with no body: encode writes nothing and decode returns a new instance
 * without reading, so receiving the packet type itself is the whole message.
 */
package com.dorsalio.deltaclient.network.pokedex

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Request for research data sync; carries no payload.
 */
class ResearchSyncRequestPacket : class_8710 {

	override fun method_56479(): class_8710.class_9154<out class_8710> = ID

	companion object {
		/**
		 * The ID comes from modResource rather than a literal string like the other pokedex
		 * packets.
		 */
		val ID = class_8710.class_9154<ResearchSyncRequestPacket>(
			modResource("research_sync_request")
		)

		val CODEC: class_9139<class_2540, ResearchSyncRequestPacket> =
			object : class_9139<class_2540, ResearchSyncRequestPacket> {
				override fun encode(buffer: class_2540, packet: ResearchSyncRequestPacket) {
					// No payload
				}

				override fun decode(buffer: class_2540): ResearchSyncRequestPacket {
					return ResearchSyncRequestPacket()
				}
			}
	}
}
