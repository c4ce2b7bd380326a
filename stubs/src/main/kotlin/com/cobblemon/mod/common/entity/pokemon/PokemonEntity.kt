// Stand-in for Cobblemon's PokemonEntity: only the members this mod calls.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.entity.PosableEntity

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1937
import net.minecraft.class_2940
import net.minecraft.class_2943
import net.minecraft.class_2945

class PokemonEntity(level: class_1937, val pokemon: Pokemon) : class_1309("Pokemon"), PosableEntity, com.cobblemon.mod.common.OrientationControllable {
    override val delegate: Any by lazy { PokemonClientDelegate(this) }

    /** The owner's id; null for a wild Pokémon. */
    var ownerUuid: UUID? = null
    /** The battle this Pokémon is in, if any. */
    var battleId: UUID? = null
    val isBattling: Boolean get() = battleId != null
    var isBusy = false
    /** The entity its send-out beam phases toward; -1 for none. */
    var phasingTargetId = -1
    /** Which send-out beam it shows. */
    var beamMode = 0

    init {
        setLevel(level)
        field_6011 = class_2945.class_9222(this).method_56912(UNBATTLEABLE, false).method_56914()
    }

    fun method_6139(): UUID? = ownerUuid

    /** The aspects of its Pokémon. */
    val aspects: Set<String> get() = pokemon.aspects

    /** A player can battle it while it is alive, free, and not marked unbattleable. */
    fun canBattle(player: class_1657): Boolean =
        method_5805() && !isBattling && !isBusy && !method_5841().method_12789(UNBATTLEABLE)

    companion object {
        val UNBATTLEABLE: class_2940<Boolean> = class_2945.method_12791(PokemonEntity::class.java, class_2943.field_13323)

        /** The animation second the Pokémon is frozen at, or -1. */
        val FREEZE_FRAME: class_2940<Float> = class_2945.method_12791(PokemonEntity::class.java, class_2943.field_13320)
    }

    /** The riding behaviour's answer while the Pokémon can be ridden (never, here), else the fallback. */
    fun <T> ifRidingAvailableSupply(
        fallback: T,
        action: (com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviour<com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings, com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourState>, com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings, com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourState) -> T,
    ): T = fallback

    // Added for the Pokemon batcher (render.pokemon.BonePalette): the ridden orientation.
    override val orientationController = com.cobblemon.mod.common.OrientationController()
}
