// Stand-in for Cobblemon's VaryingRenderableResolver: only the members this mod calls. Its Gson reads
// model layers from JSON.
package com.cobblemon.mod.common.client.render

import com.google.gson.Gson

object VaryingRenderableResolver {
    val GSON: Gson = Gson()
}
