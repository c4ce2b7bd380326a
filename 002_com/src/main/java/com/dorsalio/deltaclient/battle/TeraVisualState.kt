package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.types.tera.TeraType
import com.cobblemon.mod.common.api.types.tera.TeraTypes
import com.cobblemon.mod.common.api.types.tera.elemental.ElementalTypeTeraType
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.network.battle.TeraVisualStatePacket
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import kotlin.jvm.JvmStatic
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1297
import net.minecraft.class_2960
import net.minecraft.class_332

object TeraVisualState {
    /**
     * Holds the packet's entity id and UUID next to the type, so a lookup by Pokémon UUID can be
     * checked against the entity actually being rendered.
     */
    private data class Entry(val entityId: Int, val entityUUID: UUID, val type: TeraType)

    /**
     * Keyed by Pokémon UUID and changed only by accept and by the connection clears in init.
     */
    private val pokemon = mutableMapOf<UUID, Entry>()
    private val stellarTexture = modResource("textures/gui/battle/stellar_type.png")

    private val colors = mapOf(
        "normal" to 0xBDAFAF, "fire" to 0xC02020, "water" to 0x1E48CB,
        "grass" to 0x23CB1E, "electric" to 0xDEEF12, "ice" to 0x12D1EF,
        "fighting" to 0xFF9E5E, "poison" to 0x9941D3, "ground" to 0xB59D39,
        "flying" to 0xF4DBFF, "psychic" to 0xFF77AD, "bug" to 0xBABA28,
        "rock" to 0x9E8F6E, "ghost" to 0x947EDD, "dragon" to 0x7B85F2,
        "dark" to 0x233352, "steel" to 0xAFC6DB, "fairy" to 0xAF99EA,
        "stellar" to 0xFFFFFF,
    )

    fun init() {
        /**
         * Packets are handled through the client's execute, so the map changes on the client
         * thread, not the network thread.
         */
        ClientPlayNetworking.registerGlobalReceiver(TeraVisualStatePacket.ID) { packet, context ->
            context.client().execute { accept(packet) }
        }
        /**
         * Clearing on both disconnect and join keeps entries from an earlier session off entities
         * in the next one.
         */
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> pokemon.clear() }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> pokemon.clear() }
    }

    fun accept(packet: TeraVisualStatePacket) {
        // An empty type string removes the Pokémon's entry instead of setting one.
        if (packet.teraType.isEmpty()) {
            pokemon.remove(packet.pokemonUUID)
            return
        }
        // If either lookup gives null the packet is dropped and any existing entry stays as it
        // was.
        val id = class_2960.method_12829(packet.teraType) ?: return
        val type = TeraTypes.get(id) ?: return
        pokemon[packet.pokemonUUID] = Entry(packet.entityId, packet.entityUUID, type)
    }

    @JvmStatic
    fun outlineColor(entity: class_1297): Int? {
        if (entity !is PokemonEntity || !entity.method_37908().field_9236) return null
        val entry = pokemon[entity.pokemon.uuid] ?: return null
        // An entry counts only while both entity id and entity UUID still match the packet, so
        // another entity with the same Pokémon UUID gets no outline.
        if (entity.method_5628() != entry.entityId || entity.method_5667() != entry.entityUUID) return null
        // Types without a key in colors give null.
        return colors[entry.type.id.method_12832()]
    }

    fun renderType(
        context: class_332,
        pokemonUUID: UUID,
        centerX: Float,
        y: Float,
    ): Boolean {
        val entry = pokemon[pokemonUUID] ?: return false
        when (val type = entry.type) {
            is ElementalTypeTeraType -> TypeIcon(centerX, y, type = type.type, centeredX = true).render(context)
            // Coordinates are divided by the 0.5 scale to land at centerX - 9 and y; the 36-pixel
            // texture draws 18 wide, so 9 centres it.
            TeraTypes.STELLAR -> blitk(
                matrixStack = context.method_51448(),
                texture = stellarTexture,
                x = (centerX - 9f) / 0.5f,
                y = y / 0.5f,
                height = 36,
                width = 36,
                textureWidth = 36,
                textureHeight = 36,
                scale = 0.5f,
            )
            else -> return false
        }
        // True only when an icon was drawn; unknown UUIDs and other types return false.
        return true
    }
}
