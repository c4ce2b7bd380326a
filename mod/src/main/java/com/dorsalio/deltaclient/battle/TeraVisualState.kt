/*
 * Keeps a client-side map from each Pokémon's UUID to the Tera Type the server last reported.
 * Packets fill the map on the client thread, and every join and disconnect empties it. After each
 * change, DeltaOutlines.changed() is called so the outline source registered in init re-reads its
 * candidates, which are the stored entity ids. outlineColor checks that an entity still matches
 * the stored entity id and entity UUID before choosing a color from the type's path, and
 * renderType draws the matching type icon. init must run once before any data arrives.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.types.tera.TeraType
import com.cobblemon.mod.common.api.types.tera.TeraTypes
import com.cobblemon.mod.common.api.types.tera.elemental.ElementalTypeTeraType
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.network.battle.TeraVisualStatePacket
import com.dorsalio.deltaclient.render.DeltaOutlines
import com.dorsalio.deltaclient.util.modResource
import it.unimi.dsi.fastutil.ints.IntArrayList
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1297
import net.minecraft.class_2960
import net.minecraft.class_332
import java.util.UUID

/**
 * Client-side reader for server-authored Tera Type visual state.
 */
object TeraVisualState {
    data class Entry(val entityId: Int, val entityUUID: UUID, val type: TeraType)

    /**
     * Keyed by the Pokémon's UUID rather than the entity's; outlineColor also requires the stored
     * entity id and entity UUID to match before it returns a color.
     */
    private val pokemon = mutableMapOf<UUID, Entry>()
    private val stellarTexture = modResource("textures/gui/battle/stellar_type.png")
    /**
     * Looked up by the path of the Tera Type id, so a type whose path is not listed here gets no
     * outline.
     */
    private val colors = mapOf(
        "normal" to 0xBDAFAF,
        "fire" to 0xC02020,
        "water" to 0x1E48CB,
        "grass" to 0x23CB1E,
        "electric" to 0xDEEF12,
        "ice" to 0x12D1EF,
        "fighting" to 0xFF9E5E,
        "poison" to 0x9941D3,
        "ground" to 0xB59D39,
        "flying" to 0xF4DBFF,
        "psychic" to 0xFF77AD,
        "bug" to 0xBABA28,
        "rock" to 0x9E8F6E,
        "ghost" to 0x947EDD,
        "dragon" to 0x7B85F2,
        "dark" to 0x233352,
        "steel" to 0xAFC6DB,
        "fairy" to 0xAF99EA,
        "stellar" to 0xFFFFFF,
    )

    fun init() {
        /**
         * Handling is handed to the client thread with execute, so accept always runs there.
         */
        ClientPlayNetworking.registerGlobalReceiver(TeraVisualStatePacket.ID) { packet, context ->
            context.client().execute { accept(packet) }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            pokemon.clear()
            DeltaOutlines.changed()
        }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            pokemon.clear()
            DeltaOutlines.changed()
        }
        DeltaOutlines.register(200, object : DeltaOutlines.Source {
            override fun candidates(out: IntArrayList) {
                pokemon.values.forEach { out.add(it.entityId) }
            }

            override fun outlines(entity: class_1297): Boolean = outlineColor(entity) != null
            override fun color(entity: class_1297): Int? = outlineColor(entity)
        })
    }

    fun accept(packet: TeraVisualStatePacket) {
        // An empty type string means the server cleared the Tera visual, so the entry is dropped.
        if (packet.teraType.isEmpty()) {
            pokemon.remove(packet.pokemonUUID)
            DeltaOutlines.changed()
            return
        }

        // An unparsable id or an unknown type returns early, leaving any earlier entry unchanged
        // and skipping the outline refresh.
        val type = class_2960.method_12829(packet.teraType)?.let(TeraTypes::get) ?: return
        pokemon[packet.pokemonUUID] = Entry(packet.entityId, packet.entityUUID, type)
        DeltaOutlines.changed()
    }

    @JvmStatic
    fun outlineColor(entity: class_1297): Int? {
        val entityPokemon = entity as? PokemonEntity ?: return null
        if (!entityPokemon.method_37908().field_9236) return null
        val entry = pokemon[entityPokemon.pokemon.uuid] ?: return null
        if (entityPokemon.method_5628() != entry.entityId || entityPokemon.method_5667() != entry.entityUUID) return null
        return colors[entry.type.id.method_12832()]
    }

    fun renderType(context: class_332, pokemonUUID: UUID, centerX: Float, y: Float): Boolean {
        val entry = pokemon[pokemonUUID] ?: return false
        // Elemental types reuse TypeIcon; any Tera type other than Stellar draws nothing and
        // reports false.
        when (val type = entry.type) {
            is ElementalTypeTeraType -> TypeIcon(centerX, y, type.type, null, true).render(context)
            // Drawn at half scale, so coordinates are doubled to compensate
            TeraTypes.STELLAR -> blitk(context.method_51448(), stellarTexture, (centerX - 9f) / 0.5f, y / 0.5f, 36, 36, textureWidth = 36, textureHeight = 36, scale = 0.5f)
            else -> return false
        }
        return true
    }
}
