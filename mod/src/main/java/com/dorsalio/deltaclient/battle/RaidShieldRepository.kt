package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.render.ModelLayer
import com.cobblemon.mod.common.client.render.VaryingRenderableResolver
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.network.raid.RaidShieldStatePacket
import java.util.UUID
import kotlin.jvm.JvmStatic

object RaidShieldRepository {

    data class ShieldState(
        val active: Boolean,
        val raidType: String,
        val teraTypeName: String,
        val remaining: Int,
        val max: Int
    )

    /** Keyed by the packet's battle Pokémon UUID. */
    val byBattlePokemon: MutableMap<UUID, ShieldState> = mutableMapOf()

    /**
     * Secondary index keyed by the packet's display entity UUID;
     * looked up by the rendered entity's Pokémon UUID.
     */
    val byDisplayEntity: MutableMap<UUID, ShieldState> = mutableMapOf()

    fun update(packet: RaidShieldStatePacket) {
        if (packet.active) {
            val state = ShieldState(
                active     = true,
                raidType   = packet.raidType,
                teraTypeName = packet.teraTypeName,
                remaining  = packet.shieldRemaining,
                max        = packet.shieldMax
            )
            // The same state object is stored under both keys, so the two indexes always agree on
            // a Pokémon's shield values.
            byBattlePokemon[packet.battlePokemonUuid] = state
            byDisplayEntity[packet.displayEntityUuid] = state
        } else {
            // An inactive packet removes the entry under both UUIDs instead of storing an inactive
            // state, so lookups only ever find active shields.
            byBattlePokemon.remove(packet.battlePokemonUuid)
            byDisplayEntity.remove(packet.displayEntityUuid)
        }
    }

    fun clear() {
        byBattlePokemon.clear()
        byDisplayEntity.clear()
    }

    // ── Render helpers ────────────────────────────────────────────────────────

    private val shieldLayersByType = mutableMapOf<String, ModelLayer>()

    /**
     * If the entity has an active Tera raid shield, appends a tint-colored
     * shield ModelLayer to the given layers.
     */
    @JvmStatic
    fun withShieldLayer(entity: PokemonEntity?, layers: Iterable<*>): Iterable<*> {
        if (entity == null) return layers
        val state = byDisplayEntity[entity.pokemon.uuid] ?: return layers
        // Only "tera" raids get the overlay; other raid types leave the layers unchanged.
        if (!state.active || state.raidType != "tera") return layers
        // Copies into a new list, so the caller's iterable is never modified.
        return layers.toList() + shieldLayer(state.teraTypeName)
    }

    /** Builds the shield ModelLayer for a type on first use and caches it. */
    private fun shieldLayer(teraTypeName: String): ModelLayer = shieldLayersByType.getOrPut(teraTypeName) {
        val c = ElementalTypes.get(teraTypeName)?.hue
        // The hue is packed as 0xRRGGBB. For example, 0xC02020 gives r = 192/255 ≈ 0.75 and g = b
        // = 32/255 ≈ 0.13. An unknown type name falls back to an untinted white shield.
        val r = if (c != null) ((c shr 16) and 0xFF) / 255f else 1f
        val g = if (c != null) ((c shr 8) and 0xFF) / 255f else 1f
        val b = if (c != null) (c and 0xFF) / 255f else 1f
        // Alpha 0.7 with translucent rendering lets the Pokémon show through the shield.
        val json = """{"name":"raid_shield","texture":"delta:textures/entity/tera_layer.png","emissive":false,"translucent":true,"tint":[$r,$g,$b,0.7]}"""
        VaryingRenderableResolver.GSON.fromJson(json, ModelLayer::class.java)
    }
}
