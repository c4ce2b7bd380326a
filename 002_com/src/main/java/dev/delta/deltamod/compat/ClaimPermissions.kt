package dev.delta.deltamod.compat

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2338
import net.minecraft.class_3222

/**
 * Claim permission checks backed by Flan. When Flan is not loaded, every check passes.
 */
object ClaimPermissions {
    fun canModify(player: class_3222, pos: class_2338): Boolean {
        if (!flanLoaded) return true
        return flanCanModify(player, pos)
    }

    fun canPlaceProtectedBlock(player: class_3222, pos: class_2338): Boolean {
        if (!flanLoaded) return true
        return flanCanPlaceProtectedBlock(player, pos)
    }

    /**
     * Read once when the object is initialised; the Flan-specific functions are only called after
     * this check.
     */
    private val flanLoaded = FabricLoader.getInstance().isModLoaded("flan")
}
