/*
 * Serializes per-species evolution data as nested counted lists, with CODEC routing to write and
 * read. The layout is the species count, then for each species its int ID and form count, then for
 * each form its string ID and evolution count, then each evolution's fields. read rebuilds every
 * level in the exact order write emits it, so a change to one side must be matched on the other.
 */
package com.dorsalio.deltaclient.network.pokedex

import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString
import com.dorsalio.deltaclient.pokedex.PokedexData
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Evolution data for all species.
 * Map keys are species IDs; each species maps form IDs to their evolutions.
 */
class EvolutionDataPacket(
    val evolutions: Map<Int, PokedexData.SpeciesEvolutionData> = mutableMapOf(),
) : class_8710 {

	override fun method_56479(): class_8710.class_9154<out class_8710> = ID

	companion object {
		val ID = class_8710.class_9154<EvolutionDataPacket>(
			class_2960.method_60654("deltaclient:evolution_data")
		)

		val CODEC: class_9139<class_2540, EvolutionDataPacket> =
			object : class_9139<class_2540, EvolutionDataPacket> {
				override fun encode(buffer: class_2540, packet: EvolutionDataPacket) {
					packet.write(buffer)
				}
				override fun decode(buffer: class_2540): EvolutionDataPacket {
					return EvolutionDataPacket(read(buffer))
				}
			}

		/**
		 * Example: one species with one form holding one evolution with two aspects reads int 1,
		 * the species ID, int 1, the form string, int 1, result, resultForm, int 2, both aspects,
		 * then variant and requirements.
		 */
		fun read(buffer: class_2540): Map<Int, PokedexData.SpeciesEvolutionData> {
			val evolutions = mutableMapOf<Int, PokedexData.SpeciesEvolutionData>()
			repeat(buffer.readInt()) {
				val speciesID = buffer.readInt()
				// Starts with an empty mutable map so forms can be added as they are read.
				val speciesData = PokedexData.SpeciesEvolutionData(mutableMapOf())
				repeat(buffer.readInt()) {
					val formID = buffer.readString()
					val chain = mutableListOf<PokedexData.EvolutionData>()
					repeat(buffer.readInt()) {
						val result = buffer.readString()
						val resultForm = buffer.readString()
						val aspects = mutableListOf<String>()
						repeat(buffer.readInt()) {
							aspects.add(buffer.readString())
						}
						val variant = buffer.readString()
						val requirements = buffer.readString()
						chain.add(PokedexData.EvolutionData(result, resultForm, aspects, variant, requirements))
					}
					speciesData.forms[formID] = chain
				}
				evolutions[speciesID] = speciesData
			}
			return evolutions
		}
	}

	fun write(buffer: class_2540) {
		buffer.method_53002(this.evolutions.size)
		this.evolutions.forEach { (speciesID, evolutionData) ->
			buffer.method_53002(speciesID)
			buffer.method_53002(evolutionData.forms.size)
			evolutionData.forms.forEach { (formID, chain) ->
				buffer.writeString(formID)
				buffer.method_53002(chain.size)
				chain.forEach { evo ->
					buffer.writeString(evo.result)
					buffer.writeString(evo.resultForm)
					// The aspect count must come before the aspects so read knows how many strings
					// to take.
					buffer.method_53002(evo.resultAspects.size)
					evo.resultAspects.forEach { aspect ->
						buffer.writeString(aspect)
					}
					buffer.writeString(evo.variant)
					buffer.writeString(evo.requirements)
				}
			}
		}
	}
}
