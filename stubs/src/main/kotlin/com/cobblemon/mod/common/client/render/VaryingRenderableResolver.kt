// Stand-in for Cobblemon's VaryingRenderableResolver: only the members this mod calls. Its Gson reads
// model layers from JSON.
package com.cobblemon.mod.common.client.render

import com.google.gson.Gson

class VaryingRenderableResolver(
    /** The variations, each chosen by its aspects or condition. */
    val variations: List<ModelAssetVariation> = emptyList(),
) {
    // Added for the map portrait cache: each value comes from the last fitting variation that sets it.
    fun getResolvedPoser(state: com.cobblemon.mod.common.client.render.models.blockbench.PosableState): net.minecraft.class_2960? =
        variations.lastOrNull { it.fits(state) && it.poser != null }?.poser

    fun getResolvedModel(state: com.cobblemon.mod.common.client.render.models.blockbench.PosableState): net.minecraft.class_2960? =
        variations.lastOrNull { it.fits(state) && it.model != null }?.model

    fun getResolvedTexture(state: com.cobblemon.mod.common.client.render.models.blockbench.PosableState): net.minecraft.class_2960? =
        variations.lastOrNull { it.fits(state) && it.texture != null }?.texture?.invoke(state)

    fun getResolvedLayers(state: com.cobblemon.mod.common.client.render.models.blockbench.PosableState): List<ModelLayer> =
        variations.lastOrNull { it.fits(state) && it.layers != null }?.layers ?: emptyList()

    companion object {
        /** Reads a layer's texture from its id and its tint from a four-number array. */
        val GSON: Gson = com.google.gson.GsonBuilder()
            .registerTypeAdapter(ModelTextureSupplier::class.java, com.google.gson.JsonDeserializer { json, _, _ ->
                val texture = net.minecraft.class_2960.method_60654(json.asString)
                ModelTextureSupplier { texture }
            })
            .registerTypeAdapter(org.joml.Vector4f::class.java, com.google.gson.JsonDeserializer { json, _, _ ->
                val array = json.asJsonArray
                org.joml.Vector4f(array[0].asFloat, array[1].asFloat, array[2].asFloat, array[3].asFloat)
            })
            .create()
    }
}
