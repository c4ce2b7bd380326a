package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Sets the alpha species of the dungeon marker at [pos].
 *
 * The species string is limited to 64 characters on the wire.
 */
class SetDungeonMarkerSpeciesPayload(val pos: class_2338, val alphaSpecies: String) : class_8710 {
    /**
     * Returns the shared TYPE so the networking layer can match this payload to its registered
     * handler by the "delta:set_dungeon_marker_species" id.
     */
    override fun method_56479(): class_8710.class_9154<SetDungeonMarkerSpeciesPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<SetDungeonMarkerSpeciesPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "set_dungeon_marker_species"))

        /**
         * Fields are encoded in constructor order, position then species; an encoded string longer
         * than 64 characters fails the encode or decode instead of being truncated.
         */
        val CODEC: class_9139<ByteBuf, SetDungeonMarkerSpeciesPayload> =
            class_9139.method_56435(
                class_2338.field_48404, SetDungeonMarkerSpeciesPayload::pos,
                class_9135.method_56364(64), SetDungeonMarkerSpeciesPayload::alphaSpecies,
                ::SetDungeonMarkerSpeciesPayload,
            )
    }
}
