// Stand-in for Cobblemon's ModelLayer (an extra render layer of a Pokémon model): only what this mod
// uses. The mod builds one from JSON through VaryingRenderableResolver.GSON; the fields hold the keys
// that JSON gives.
package com.cobblemon.mod.common.client.render

class ModelLayer {
    var name: String? = null
    var texture: String? = null
    var emissive: Boolean = false
    var translucent: Boolean = false
    /** Red, green, blue and alpha, 0..1. */
    var tint: FloatArray? = null
}
