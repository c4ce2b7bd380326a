// Stand-in for Cobblemon's PosableModel (a model that is posed and animated): only the members this
// mod calls. Its parts hold no geometry here.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext

open class PosableModel(val rootPart: Bone) {
    /** The context the model is drawn with. */
    var context: RenderContext = RenderContext()

    /** Poses the parts for the state and the entity's motion: there are no animations here. */
    open fun applyAnimations(
        entity: Any?,
        state: PosableState,
        limbSwing: Float,
        limbSwingAmount: Float,
        ageInTicks: Float,
        headYaw: Float,
        headPitch: Float,
    ) {
    }

    /** Puts the parts back in their rest pose. */
    open fun setDefault() {
    }

    /** The model's poses, by name. */
    val poses: MutableMap<String, com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose> = LinkedHashMap()

    /** Draws the posed parts into the consumer. */
    open fun render(
        context: RenderContext,
        matrices: net.minecraft.class_4587,
        vertexConsumer: net.minecraft.class_4588,
        packedLight: Int,
        packedOverlay: Int,
        color: Int,
    ) {
        rootPart.render(context, matrices, vertexConsumer, packedLight, packedOverlay, color)
    }

    /** Runs the action with the model's extra layers drawn into the buffers. */
    fun withLayerContext(
        buffers: net.minecraft.class_4597,
        state: PosableState?,
        layers: Iterable<com.cobblemon.mod.common.client.render.ModelLayer>,
        action: () -> Unit,
    ) {
        action()
    }
}
