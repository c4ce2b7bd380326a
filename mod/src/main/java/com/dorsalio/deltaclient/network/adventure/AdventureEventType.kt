/*
 * Lists the kinds of adventure events: run start, encounters, outcomes, biome changes, special
 * events and shops.
 */
package com.dorsalio.deltaclient.network.adventure

enum class AdventureEventType {
    RUN_STARTED,
    TRAINER_ENCOUNTER,
    GYM_LEADER_ENCOUNTER,
    ELITE_BOSS_ENCOUNTER,
    SHINY_ENCOUNTER,
    LEGENDARY_ENCOUNTER,
    VICTORY,
    DEFEAT,
    BIOME_ENTERED,
    SPACE_TIME_RIFT,
    LAB_ESCAPE,
    ULTRA_WORMHOLE,
    RANDOM_EVENT,
    RANDOM_EVENT_DARK,
    RANDOM_EVENT_QUIZ,
    SHOP
}
