/*
 * Keeps one offscreen card render target per active battle Pokémon whose health fraction is
 * defined, and redraws every card on each prepare call. Cards are keyed by the Pokémon's uuid and
 * hold the exact object they were drawn for, so textureFor can refuse a stale match. The state is
 * tied to one battle id: a new id or an unmet precondition closes all targets. If a batch throws,
 * the battle is marked failed, and prepare skips it until clear runs or the battle changes.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.dorsalio.deltaclient.DeltaClient
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_310

object VrBattleCardTextures {
    /**
     * textureFor compares the stored pokemon by identity, not by uuid alone.
     */
    private data class Card(
        val pokemon: ClientBattlePokemon,
        val output: VrUiRenderTarget
    )

    /**
     * The key is the Pokémon uuid. Each value owns an open render target that must be closed when
     * the entry is dropped.
     */
    private val cards = linkedMapOf<UUID, Card>()
    private var battleId: UUID? = null
    /**
     * Holds the id of the battle whose preparation threw. While it matches, prepare returns early,
     * and while it is non-null, textureFor returns null.
     */
    private var failedBattle: UUID? = null

    @JvmStatic
    fun prepare(partialTicks: Float) {
        val client = class_310.method_1551()
        val battle = CobblemonClient.battle
        // Any unmet precondition closes every target and resets both ids.
        if (!VivecraftBridge.isActive || !VrClientSettings.showBattleHealthBars ||
            client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842 || battle == null
        ) {
            clear()
            return
        }

        // When the battle changes, the previous battle's cards are closed before the new id is
        // stored.
        if (battleId != battle.battleId) {
            clear()
            battleId = battle.battleId
        }
        if (failedBattle == battle.battleId) {
            return
        }

        // Only slots with a non-null fraction get cards, so a flat hp with maxHp 0 is skipped.
        val active = battle.sides
            .flatMap { it.actors.flatMap { actor -> actor.activePokemon } }
            .filter { slot ->
                val target = slot.battlePokemon ?: return@filter false
                VrBattleHealth.fraction(
                    target.hpValue,
                    target.maxHp,
                    target.isHpFlat
                ) != null
            }

        try {
            VrUiRenderTarget.batch {
                // Cards for Pokémon that have left the field are closed before the rest are
                // redrawn, all inside one batch.
                val present = active.mapNotNull { it.battlePokemon?.uuid }.toSet()
                (cards.keys - present).forEach { id -> cards.remove(id)?.output?.close() }
                active.forEach { prepareCard(it, partialTicks) }
            }
        } catch (error: Exception) {
            // clear nulls both ids, so they are set again afterwards, which lets the next prepare
            // see the failure.
            clear()
            battleId = battle.battleId
            failedBattle = battle.battleId
            DeltaClient.logger.warn("Could not prepare the VR world battle cards", error)
        }
    }

    /**
     * Reuses the uuid's target or creates a new 140×40 one. It then replaces the entry so that the
     * Card holds the latest pokemon object. checkNotNull throws on an empty slot.
     */
    internal fun prepareCard(active: ActiveClientBattlePokemon, partialTicks: Float): VrUiRenderTarget {
        val pokemon = checkNotNull(active.battlePokemon)
        val output = cards[pokemon.uuid]?.output ?: VrUiRenderTarget(140, 40)
        cards[pokemon.uuid] = Card(pokemon, output)
        output.render {
            DeltaClient.battleOverlay.drawWorldBattleCard(this, active, partialTicks)
        }
        return output
    }

    internal fun textureFor(pokemon: ClientBattlePokemon): class_2960? {
        val card = cards[pokemon.uuid] ?: return null
        // A card drawn for an older object with the same uuid gives null until the next prepare
        // redraws it.
        return card.takeIf {
            it.pokemon === pokemon &&
                battleId == CobblemonClient.battle?.battleId &&
                failedBattle == null
        }?.output?.texture
    }

    @JvmStatic
    fun clear() {
        // The targets are closed inside a batch only when there are cards, but the ids are reset
        // either way.
        if (cards.isNotEmpty()) {
            VrUiRenderTarget.batch {
                cards.values.forEach { it.output.close() }
                cards.clear()
            }
        }
        battleId = null
        failedBattle = null
    }
}
