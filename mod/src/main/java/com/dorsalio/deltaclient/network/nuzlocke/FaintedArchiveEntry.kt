/*
 * Pairs a Pokémon UUID with its epoch-millisecond loss time and NBT data.
 */
package com.dorsalio.deltaclient.network.nuzlocke

import java.util.UUID
import net.minecraft.class_2487

data class FaintedArchiveEntry(
    val pokemonId: UUID,
    val lostAtEpochMillis: Long,
    val pokemonNbt: class_2487,
)
