// Stand-in for Cobblemon's ModelPartTransformation (a fixed position, rotation, scale and visibility of one part): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.pose

import com.cobblemon.mod.common.api.molang.ExpressionLike
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_630

class ModelPartTransformation(val modelPart: class_630) {
    val position = floatArrayOf(modelPart.field_3657, modelPart.field_3656, modelPart.field_3655)
    val rotation = floatArrayOf(modelPart.field_3654, modelPart.field_3675, modelPart.field_3674)
    val scale = floatArrayOf(modelPart.field_37938, modelPart.field_37939, modelPart.field_37940)
    var visibility: ExpressionLike? = null

    /** Puts the part at this transformation, weighted by the multiplier. */
    fun apply(state: PosableState, intensity: Float) {
        modelPart.field_3657 = position[0] * intensity
        modelPart.field_3656 = position[1] * intensity
        modelPart.field_3655 = position[2] * intensity
        modelPart.field_3654 = rotation[0] * intensity
        modelPart.field_3675 = rotation[1] * intensity
        modelPart.field_3674 = rotation[2] * intensity
        modelPart.field_37938 = scale[0]
        modelPart.field_37939 = scale[1]
        modelPart.field_37940 = scale[2]
    }
}
