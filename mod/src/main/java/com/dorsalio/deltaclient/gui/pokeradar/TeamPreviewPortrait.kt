/*
 * The team-preview portrait: one Pokémon model drawn at the current pose, the way the team preview
 * frames its slots. Missing from every part; written from its caller (AdventureHudRenderer's
 * partner icons), which has already moved and scaled the pose into a 28-unit design box.
 */
package com.dorsalio.deltaclient.gui.pokeradar

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.minecraft.class_2960
import net.minecraft.class_4587
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Draws species [identifier] with the aspects held in [state], at [scale] divided by the form's
 * [baseScale] so large and small species fill the box alike. Unknown species draw nothing.
 */
fun drawTeamPreviewPortrait(
    identifier: class_2960,
    pose: class_4587,
    scale: Float,
    baseScale: Float,
    state: FloatingState,
    partialTicks: Float,
) {
    val species = PokemonSpecies.getByIdentifier(identifier) ?: return
    drawProfilePokemon(
        RenderablePokemon(species, state.currentAspects),
        pose,
        Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
        state = state,
        partialTicks = partialTicks,
        scale = if (baseScale > 0f) scale / baseScale else scale,
    )
}
