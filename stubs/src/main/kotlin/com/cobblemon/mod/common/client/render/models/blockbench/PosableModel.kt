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
}
