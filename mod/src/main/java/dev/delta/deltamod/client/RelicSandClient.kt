/*
 * Reports whether the given entity is the local player, standing on the ground, on a
 * RelicSandBlock; any other entity, or no player, yields false.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.RelicSandBlock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1309
import net.minecraft.class_310

/**
 * Client-side check whether the local player stands on relic sand.
 */
@Environment(EnvType.CLIENT)
object RelicSandClient {

    fun isOnRelicSand(entity: class_1309): Boolean {
        val player = class_310.method_1551().field_1724 ?: return false
        if (entity !== player) return false
        if (!player.method_24828()) return false
        // Checks the block returned by method_25936 rather than the block at the player's own
        // position.
        return player.method_25936().method_26204() is RelicSandBlock
    }
}
