// Stand-in for Cobblemon's ModelAssetVariation (one variation of a species' model, texture and layers): only the members this mod calls.
package com.cobblemon.mod.common.client.render

import com.cobblemon.mod.common.api.molang.ExpressionLike
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState

class ModelAssetVariation(
    val aspects: Set<String> = emptySet(),
    val condition: ExpressionLike? = null,
    val texture: ModelTextureSupplier? = null,
) {
    /** Whether the state's aspects hold all of this variation's. */
    fun fits(state: PosableState): Boolean = state.currentAspects.containsAll(aspects)

    // Added for the map portrait cache.
    /** The poser, model and extra layers this variation sets, or null where it sets none. */
    var poser: net.minecraft.class_2960? = null
    var model: net.minecraft.class_2960? = null
    var layers: List<ModelLayer>? = null
}

/** The texture a state is drawn with. */
fun interface ModelTextureSupplier {
    operator fun invoke(state: PosableState): net.minecraft.class_2960?
}
