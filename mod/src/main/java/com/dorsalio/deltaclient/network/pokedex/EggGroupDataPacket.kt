/*
 * Carries egg group data keyed by species ID between sides as a custom payload. CODEC hands
 * encoding to write and decoding to read, so the two must keep the same field order. Each entry is
 * an int species ID followed by whatever PokedexData.EggGroupData writes for itself.
 */
package com.dorsalio.deltaclient.network.pokedex

import com.dorsalio.deltaclient.pokedex.PokedexData
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Egg group data for all species.
 * Map keys are species IDs.
 */
class EggGroupDataPacket(
    val eggGroups: Map<Int, PokedexData.EggGroupData>,
) : class_8710 {

	/**
	 * Returns the shared companion ID, so every instance reports the same payload type.
	 */
	override fun method_56479(): class_8710.class_9154<out class_8710> = ID

	companion object {
		val ID = class_8710.class_9154<EggGroupDataPacket>(
			class_2960.method_60654("deltaclient:egg_group_data")
		)

		val CODEC: class_9139<class_2540, EggGroupDataPacket> =
			object : class_9139<class_2540, EggGroupDataPacket> {
				override fun encode(buffer: class_2540, packet: EggGroupDataPacket) {
					packet.write(buffer)
				}
				override fun decode(buffer: class_2540): EggGroupDataPacket {
					return EggGroupDataPacket(read(buffer))
				}
			}

		/**
		 * Reads the int count, then that many ID and data pairs; a repeated ID keeps the last
		 * value read.
		 */
		fun read(buffer: class_2540): Map<Int, PokedexData.EggGroupData> {
			val eggGroups = mutableMapOf<Int, PokedexData.EggGroupData>()
			repeat(buffer.readInt()) {
				val speciesID = buffer.readInt()
				val data = PokedexData.EggGroupData.read(buffer)
				eggGroups[speciesID] = data
			}
			return eggGroups
		}
	}

	fun write(buffer: class_2540) {
		buffer.method_53002(this.eggGroups.size)
		this.eggGroups.forEach { (speciesID, data) ->
			buffer.method_53002(speciesID)
			data.write(buffer)
		}
	}
}
