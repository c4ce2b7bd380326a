// Stand-in for Cobblemon's PosableEntity (an entity drawn by a posable model): only the members
// this mod calls.
package com.cobblemon.mod.common.entity

interface PosableEntity {
    /** The side-specific state (on the client, its animation state). */
    val delegate: Any
}
