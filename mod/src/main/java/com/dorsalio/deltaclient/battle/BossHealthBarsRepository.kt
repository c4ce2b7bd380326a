/*
 * Stores the boss bar counts the server sends for each battle Pokémon and turns bar counts into
 * colours. Packets enter through update, which drops rows from any other battle before it stores,
 * clamps or removes the row. Renderers read through get, which also checks the row against the
 * battle the client is in now.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.getDepletableRedGreen
import com.dorsalio.deltaclient.network.battle.BattleHealthBarsPacket
import java.util.UUID

/**
 * Client-side store of [BattleHealthBarsPacket]s — bar counts for the boss
 * Pokémon currently in a Delta Client battle. Keyed by the battle pokemon UUID;
 * the battle id guards against stale data from a previous encounter.
 */
object BossHealthBarsRepository {
    /**
     * barsLeft is always within 0..barsTotal, because update clamps it before storing.
     */
    data class Bars(val battleId: UUID, val barsLeft: Int, val barsTotal: Int)

    val byBattlePokemon = mutableMapOf<UUID, Bars>()

    fun update(packet: BattleHealthBarsPacket) {
        // A new encounter (any battle id change) invalidates every stored row.
        // A 0-total packet removes the entry instead of storing an empty one.
        byBattlePokemon.entries.removeIf { it.value.battleId != packet.battleId }
        /**
         * Rows from other battles are purged even when this packet only removes its own row.
         */
        if (packet.barsTotal <= 0) byBattlePokemon.remove(packet.pokemonUuid)
        else byBattlePokemon[packet.pokemonUuid] =
            Bars(packet.battleId, packet.barsLeft.coerceIn(0, packet.barsTotal), packet.barsTotal)
    }

    /**
     * Bars for [battlePokemonUuid], but only while the battle they were sent for
     * is still the live one on the client and at least one bar is left.
     */
    operator fun get(battlePokemonUuid: UUID): Bars? {
        val bars = byBattlePokemon[battlePokemonUuid] ?: return null
        val live = CobblemonClient.battle?.battleId ?: return null
        // A stored row with zero bars left stays in the map but reads as null.
        if (bars.battleId != live || bars.barsLeft <= 0) return null
        return bars
    }

    fun clear() = byBattlePokemon.clear()

    /** Colour (RGB floats 0..1) of the bar shown when [barsLeft] bars remain. */
    fun barColour(barsLeft: Int, hpRatio: Float): Triple<Float, Float, Float> = when {
        // Five or more bars also map to purple. At one bar or fewer, the colour follows hpRatio.
        barsLeft >= 4 -> PURPLE
        barsLeft == 3 -> RED
        barsLeft == 2 -> BLUE
        else -> {
            val (r, g) = getDepletableRedGreen(hpRatio.coerceIn(0f, 1f))
            // Red and green are damped by 0.8 and blue is fixed at 0.27, so the last bar shifts
            // from green to red as HP drains.
            Triple(r * 0.8f, g * 0.8f, 0.27f)
        }
    }

    fun nextBarColour(barsLeft: Int): Triple<Float, Float, Float>? {
        // For example, with barsLeft 3 the next colour is BLUE times 0.72, which gives about
        // (0.18, 0.324, 0.684).
        if (barsLeft <= 1) return null
        val (r, g, b) = barColour(barsLeft - 1, 1.0f)
        return Triple(r * TRACK_SHADE, g * TRACK_SHADE, b * TRACK_SHADE)
    }

    fun pipArgb(barNumber: Int): Int {
        val (r, g, b) = barColour(barNumber, 1.0f)
        // Packs an opaque ARGB int. For example, RED gives channels 216, 56 and 63, which is
        // 0xFFD8383F.
        return 0xFF shl 24 or (channel(r) shl 16) or (channel(g) shl 8) or channel(b)
    }

    /**
     * Truncates rather than rounds, so 0.85 maps to 216.
     */
    private fun channel(value: Float) = (value.coerceIn(0f, 1f) * 255f).toInt()

    private val PURPLE = Triple(0.62f, 0.30f, 0.95f)
    private val RED    = Triple(0.85f, 0.22f, 0.25f)
    private val BLUE   = Triple(0.25f, 0.45f, 0.95f)

    private const val TRACK_SHADE = 0.72f
}
