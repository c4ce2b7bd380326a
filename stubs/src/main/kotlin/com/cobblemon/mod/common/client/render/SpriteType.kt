// Stand-in for Cobblemon's SpriteType (which 2D sprite of a species): only the members this mod calls.
package com.cobblemon.mod.common.client.render

enum class SpriteType {
    PROFILE,
}
