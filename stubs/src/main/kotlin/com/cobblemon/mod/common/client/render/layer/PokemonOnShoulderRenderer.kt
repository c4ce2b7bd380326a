// Stand-in for Cobblemon's PokemonOnShoulderRenderer (the player feature drawing shoulder Pokémon):
// only the members this mod calls. It records where it was drawn.
package com.cobblemon.mod.common.client.render.layer

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import net.minecraft.class_1657
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_591
import org.joml.Matrix4f

open class PokemonOnShoulderRenderer<T : class_1657>(renderLayerParent: class_3883<T, class_591<T>>) :
    class_3887<T, class_591<T>>(renderLayerParent) {
    /** The animation states of the left and right shoulder Pokémon. */
    val leftState = FloatingState()
    val rightState = FloatingState()

    /** The matrices the layer was drawn at, in order (the host reads them). */
    val drawnAt: MutableList<Matrix4f> = mutableListOf()

    /** Draws the player's shoulder Pokémon. */
    fun render(
        matrices: class_4587, buffers: class_4597, light: Int, player: T, limbSwing: Float, limbSwingAmount: Float,
        partialTicks: Float, ageInTicks: Float, headYaw: Float, headPitch: Float,
    ) {
        drawnAt.add(Matrix4f(matrices.method_23760().method_23761()))
    }

    override fun method_4199(
        matrices: class_4587, buffers: class_4597, light: Int, player: T, limbSwing: Float, limbSwingAmount: Float,
        partialTicks: Float, ageInTicks: Float, headYaw: Float, headPitch: Float,
    ) = render(matrices, buffers, light, player, limbSwing, limbSwingAmount, partialTicks, ageInTicks, headYaw, headPitch)

    // Added for PokemonOnShoulderRendererMixin: what rides a shoulder, read from its compound.
    class ShoulderData(val tag: net.minecraft.class_2487, val scaleModifier: Float = 1f) {
        /** Whether the other data is of the same shoulder Pokémon. */
        fun matches(other: ShoulderData?): Boolean = other != null && other.tag == tag
    }

    companion object {
        @JvmStatic
        fun shoulderDataFrom(tag: net.minecraft.class_2487): ShoulderData = ShoulderData(tag)
    }
}
