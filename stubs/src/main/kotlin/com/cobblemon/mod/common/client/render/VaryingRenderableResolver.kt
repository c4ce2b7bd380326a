// Stand-in for Cobblemon's VaryingRenderableResolver: only the members this mod calls. Its Gson reads
// model layers from JSON.
package com.cobblemon.mod.common.client.render

import com.google.gson.Gson

class VaryingRenderableResolver(
    /** The variations, each chosen by its aspects or condition. */
    val variations: List<ModelAssetVariation> = emptyList(),
) {
    companion object {
        val GSON: Gson = Gson()
    }
}
