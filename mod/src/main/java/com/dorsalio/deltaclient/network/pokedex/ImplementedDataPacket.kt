/*
 * Sends the set of implemented species IDs as an int count followed by one int per ID, with CODEC
 * delegating to write and read.
 */
package com.dorsalio.deltaclient.network.pokedex

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * IDs of implemented species.
 */
class ImplementedDataPacket(
    val implemented: Set<Int>,
) : class_8710 {

	override fun method_56479(): class_8710.class_9154<out class_8710> = ID

	companion object {
		val ID = class_8710.class_9154<ImplementedDataPacket>(
			class_2960.method_60654("deltaclient:implemented_data")
		)

		val CODEC: class_9139<class_2540, ImplementedDataPacket> =
			object : class_9139<class_2540, ImplementedDataPacket> {
				override fun encode(buffer: class_2540, packet: ImplementedDataPacket) {
					packet.write(buffer)
				}
				override fun decode(buffer: class_2540): ImplementedDataPacket {
					return ImplementedDataPacket(read(buffer))
				}
			}

		/**
		 * Collects into a set, so a repeated ID in the stream is kept once; a count of zero yields
		 * an empty set.
		 */
		fun read(buffer: class_2540): Set<Int> {
			val implemented = mutableSetOf<Int>()
			repeat(buffer.readInt()) {
				val speciesID = buffer.readInt()
				implemented.add(speciesID)
			}
			return implemented
		}
	}

	fun write(buffer: class_2540) {
		// The count is the set's size, which matches the number of IDs written below.
		buffer.method_53002(this.implemented.size)
		this.implemented.forEach { speciesID ->
			buffer.method_53002(speciesID)
		}
	}
}
