/*
 * Sends a species name with its aspect strings: write emits the species and then the aspect list,
 * and read takes them back in that order.
 */
package com.dorsalio.deltaclient.network.carbinkfusion

import net.minecraft.class_2540

data class FusionPortrait(
    val species: String,
    val aspects: List<String> = emptyList()
) {
    fun write(buffer: class_2540) {
        buffer.method_10814(species)
        buffer.method_34062(aspects) { output, aspect -> output.method_10814(aspect) }
    }

    companion object {
        fun read(buffer: class_2540): FusionPortrait = FusionPortrait(
            buffer.method_19772(),
            buffer.method_34066 { it.method_19772() }
        )
    }
}
