// Stand-in for Cobblemon's battle tile animations: only the members this mod calls.
package com.cobblemon.mod.common.client.battle.animations

import com.cobblemon.mod.common.client.battle.ClientBattlePokemon

/** An animation of a battler's tile in the battle overlay. */
interface TileAnimation

/** The tile slides off screen (a caught Pokémon leaves). */
class MoveTileOffscreenAnimation : TileAnimation {
    /** Seconds the slide takes. */
    val duration = 0.75f
}

/** The tile slides back on screen, showing the Pokémon switched in. */
class MoveTileOnscreenAnimation(val swappedPokemon: ClientBattlePokemon? = null) : TileAnimation
