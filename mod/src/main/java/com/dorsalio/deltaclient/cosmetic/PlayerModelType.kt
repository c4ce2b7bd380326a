package com.dorsalio.deltaclient.cosmetic

/**
 * The player model a cosmetic model is made for: the wide (STEVE) or slim (ALEX) arms, or BOTH.
 */
enum class PlayerModelType {
    STEVE,
    ALEX,
    BOTH
}
