package com.dorsalio.deltaclient.cosmetic.physics

/**
 * How a physics chain cosmetic hangs: [onHead] profiles attach to the head and use the ear tables,
 * the others to the body and the back-tail tables; [useRestRotations] profiles (the Leafeon leaf
 * panes) keep their bones' rest rotations and bend their panes about their hinges.
 */
enum class TailProfile(val onHead: Boolean, val useRestRotations: Boolean) {
    TAILS(false, false),
    EARS(true, false),
    HAT_EARS(true, false),
    LEAFEON_TAIL(false, true),
    LEAFEON_EARS(true, true),
}
