/*
 * Lists the marker kinds for DungeonMarkerBlock.MARKER_TYPE. Through method_15434, each kind is
 * named by its lowercase constant name, so BOSS_DOOR becomes boss_door.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_3542

enum class DungeonMarkerType : class_3542 {
    DOORWAY,
    SPAWN,
    BOSS,
    ALPHA,
    STAKE,
    LOOT,
    CHEST,
    GUARDIAN,
    BOSS_DOOR,
    BOSS_TP,
    SPORE,
    CAGE,
    BRAZIER,
    CANDLE,
    RITUAL,
    OFFERING,
    ALTAR,
    RIFT,
    CIRCUIT,
    EXCAVATION,
    ESCORT,
    SPECTRAL;

    override fun method_15434(): String = name.lowercase()
}
