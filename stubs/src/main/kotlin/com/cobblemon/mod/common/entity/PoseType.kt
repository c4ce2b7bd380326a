// Stand-in for Cobblemon's PoseType: only the members this mod calls.
package com.cobblemon.mod.common.entity

enum class PoseType {
    PROFILE,
    STAND,
    HOVER,
    FLY,

    // Added for the disguise pose resolver.
    WALK,
    SWIM,
    FLOAT,
    SLEEP,
    GLIDE,
}
