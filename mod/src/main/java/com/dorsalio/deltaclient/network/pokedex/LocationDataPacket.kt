/*
 * Sends each species' spawn location entries, keyed by species ID, through CODEC's write and read.
 * Every entry is written as name, aspect set, context, nullable bucket and level, then two
 * optional condition blocks, each preceded by a boolean presence flag. read mirrors this order
 * field by field, and the helper calls for string sets and nullable strings must pair up on both
 * sides.
 */
package com.dorsalio.deltaclient.network.pokedex

import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.util.readNullableString
import com.dorsalio.deltaclient.util.readStringSet
import com.dorsalio.deltaclient.util.writeNullableString
import com.dorsalio.deltaclient.util.writeStringSet
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Key = species ID, Value = list of location entries.
 */
class LocationDataPacket(
    val locations: Map<Int, List<PokedexData.LocationData>> = mutableMapOf(),
) : class_8710 {

	override fun method_56479(): class_8710.class_9154<out class_8710> = ID

	companion object {
		val ID = class_8710.class_9154<LocationDataPacket>(
			class_2960.method_60654("deltaclient:location_data")
		)

		val CODEC: class_9139<class_2540, LocationDataPacket> =
			object : class_9139<class_2540, LocationDataPacket> {
				override fun encode(buffer: class_2540, packet: LocationDataPacket) {
					packet.write(buffer)
				}
				override fun decode(buffer: class_2540): LocationDataPacket {
					return LocationDataPacket(read(buffer))
				}
			}

		fun read(buffer: class_2540): Map<Int, List<PokedexData.LocationData>> {
			val locations = mutableMapOf<Int, List<PokedexData.LocationData>>()
			repeat(buffer.readInt()) {
				val speciesID = buffer.readInt()
				val datas = mutableListOf<PokedexData.LocationData>()
				repeat(buffer.readInt()) {
					val name = buffer.readString()
					val aspects = buffer.readStringSet()
					val context = buffer.readString()
					val bucket = buffer.readNullableString()
					val level = buffer.readString()
					// A true flag means a ConditionData block follows; false means nothing follows
					// and the field is null.
					val condition = if (buffer.readBoolean()) PokedexData.ConditionData.read(buffer) else null
					val anticondition = if (buffer.readBoolean()) PokedexData.ConditionData.read(buffer) else null
					datas.add(PokedexData.LocationData(name, aspects, context, bucket, level, condition, anticondition))
				}
				// Species without location entries are left out
				if (datas.isNotEmpty()) {
					locations[speciesID] = datas
				}
			}
			return locations
		}
	}

	fun write(buffer: class_2540) {
		buffer.method_53002(locations.size)
		// Inside this lambda the name locations refers to one species' list, not the packet's map;
		// empty lists are still written with a count of zero, which read then drops.
		locations.forEach { (speciesID, locations) ->
			buffer.method_53002(speciesID)
			buffer.method_53002(locations.size)
			locations.forEach { location ->
				buffer.writeString(location.name)
				buffer.writeStringSet(location.aspects)
				buffer.writeString(location.context)
				buffer.writeNullableString(location.bucket)
				buffer.writeString(location.level)

				// Write condition if present
				if (location.condition != null) {
					// The flag must precede the block so read can tell whether to call
					// ConditionData.read.
					buffer.method_52964(true)
					location.condition.write(buffer)
				} else {
					buffer.method_52964(false)
				}

				// Write anticondition if present
				if (location.anticondition != null) {
					// Same flag-then-block pattern as condition, and it must stay second to match
					// read.
					buffer.method_52964(true)
					location.anticondition.write(buffer)
				} else {
					buffer.method_52964(false)
				}
			}
		}
	}
}
