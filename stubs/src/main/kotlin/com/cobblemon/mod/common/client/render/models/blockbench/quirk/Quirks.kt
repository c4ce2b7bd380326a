// Stand-in for Cobblemon's model quirks (animations a pose plays now and then): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.quirk

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext

open class QuirkData {
    /** The quirk's running animations. */
    val animations: MutableList<ActiveAnimation> = mutableListOf()
    var primaryAnimation: PrimaryAnimation? = null

    /** Runs each animation once and drops those that end. */
    fun run(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    ) {
        animations.removeIf { !it.run(context, model, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, intensity) }
    }
}

class SimpleQuirkData : QuirkData() {
    var remainingLoops = 0
    var nextOccurrenceSeconds = 0f
}

abstract class ModelQuirk<T : QuirkData> {
    /** Runs the quirk's animations for the frame. */
    abstract fun apply(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    )
}

/** A quirk that starts its animations at random intervals. */
class SimpleQuirk(val animations: (PosableState) -> List<ActiveAnimation>) : ModelQuirk<SimpleQuirkData>() {
    override fun apply(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    ) {
        val data = state.quirks.getOrPut(this) { SimpleQuirkData() } as SimpleQuirkData
        data.animations.removeIf { !it.run(context, model, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, intensity) }
    }
}
