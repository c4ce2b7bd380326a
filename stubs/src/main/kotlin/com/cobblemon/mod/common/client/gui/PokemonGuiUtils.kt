// Stand-in for Cobblemon's GUI model drawing: only the members this mod calls. Models are not
// rendered here.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960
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
    r: Float = 1f,
    g: Float = 1f,
    b: Float = 1f,
    a: Float = 1f,
) {
}

/** Draws a species' model by id in a GUI (nothing to draw it on). */
fun drawProfilePokemon(
    species: class_2960,
    matrixStack: class_4587,
    rotation: Quaternionf,
    poseType: PoseType = PoseType.PROFILE,
    state: PosableState,
    partialTicks: Float,
    scale: Float = 20f,
    profileTransformType: ProfileTransformType = ProfileTransformType.NONE,
) {
}

/** How a profile model is placed. */
enum class ProfileTransformType {
    NONE,
}
