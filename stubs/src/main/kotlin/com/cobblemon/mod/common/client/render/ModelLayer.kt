// Stand-in for Cobblemon's ModelLayer (an extra render layer of a Pokémon model): only what this mod
// uses. The mod builds one from JSON through VaryingRenderableResolver.GSON; the fields hold the keys
// that JSON gives.
package com.cobblemon.mod.common.client.render

class ModelLayer {
    var name: String? = null
    var texture: ModelTextureSupplier? = null
    var emissive: Boolean = false
    var translucent: Boolean = false
    /** Red, green, blue and alpha, 0..1. */
    var tint: org.joml.Vector4f = org.joml.Vector4f(1f, 1f, 1f, 1f)

    // Added for the Pokemon batcher (render.pokemon.LayerPlan).
    /** The texture scroll speed, or null for a still layer. */
    var scrolling: org.joml.Vector2f? = null
    /** Whether a translucent layer culls back faces. */
    var translucent_cull: Boolean = false
}
