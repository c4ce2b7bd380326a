package com.dorsalio.deltaclient.network.raid

/** Kinds of one-shot raid events sent to the client. */
enum class RaidEventType {
    /**
     * Sent by ordinal, so new entries belong at the end.
     */
    RAID_STARTED,
    WAVE_STARTED,
    BOSS_STARTED,
    LIFE_LOST,
    SHIELD_UP,
    SHIELD_DOWN,
    VICTORY,
    DEFEAT,
    TYPE_VOTE,
}
