package com.dorsalio.deltaclient.cards.api

/**
 * The types that an ability represents
 */
enum class AbilityType {

    /**
     * The ability usually pertains to a non-combat related use of a Pokemon
     */
    UTILITY,

    /**
     * The ability pertains to combat with other Pokemon or players
     */
    COMBAT,

    /**
     * The ability is (mostly) passive, usually automatically procing when certain requirements are met without
     * the involvement of the player or the holder of the ability
     */
    BATTLING
}
