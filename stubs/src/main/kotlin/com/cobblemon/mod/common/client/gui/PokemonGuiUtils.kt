// Stand-in for Cobblemon's GUI model drawing: only the members this mod calls. Models are not
// rendered here.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.minecraft.class_4587
import org.joml.Quaternionf

/** Draws a Pokémon model in a GUI (nothing to draw it on). */
fun drawProfilePokemon(
    renderablePokemon: RenderablePokemon,
    matrixStack: class_4587,
    rotation: Quaternionf,
    poseType: PoseType = PoseType.PROFILE,
    state: FloatingState,
    partialTicks: Float,
    scale: Float = 20f,
) {
}
