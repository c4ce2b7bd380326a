/*
 * Carries one wild Pokemon's inspection result as a network payload: the target's UUID, its IVs, a
 * nature identifier and an ability name. CODEC writes these fields in a fixed order and reads them
 * back in that same order, and ID binds the payload type to its channel.
 */
package com.dorsalio.deltaclient.network.shoulder

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class WildPokemonInspectionPacket(
    val target: UUID,
    val ivs: List<Int>,
    val nature: class_2960,
    val ability: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WildPokemonInspectionPacket> = ID
    companion object {
        val ID: class_8710.class_9154<WildPokemonInspectionPacket> = class_8710.class_9154(class_2960.method_60654("deltaclient:wild_pokemon_inspection"))
        val CODEC: class_9139<class_2540, WildPokemonInspectionPacket> = class_9139.method_56437(
            { buf, value ->
                buf.method_10797(value.target)
                // Every list element is written in turn, but decoding reads exactly six unsigned
                // bytes, so the list must hold six values from 0 to 255 or the later fields fall
                // out of step.
                value.ivs.forEach { buf.method_52997(it) }
                buf.method_10812(value.nature)
                // Both sides cap the ability text at 128, and the two limits must stay equal.
                buf.method_10788(value.ability, 128)
            },
            { buf ->
                WildPokemonInspectionPacket(
                    buf.method_10790(),
                    // six IVs, one unsigned byte each
                    List(6) { buf.readUnsignedByte().toInt() },
                    buf.method_10810(),
                    buf.method_10800(128)
                )
            }
        )
    }
}
