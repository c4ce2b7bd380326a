/*
 * Decides whether a player may break or place at a block position under Flan land claims. Each
 * check returns true at once when Flan is not loaded. Otherwise it defers to the matching bridge
 * in ClaimPermissionsKt.
 */
package dev.delta.deltamod.compat

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2338
import net.minecraft.class_3222

/**
 * Land-protection checks for players acting on blocks.
 *
 * Flan is an optional dependency: when it is missing, every check allows the action, and no Flan
 * classes are touched thanks to the isolated [flanCanModify]/[flanCanPlace] wrappers.
 */
object ClaimPermissions {
    fun canModify(player: class_3222, pos: class_2338) =
        !flanLoaded || flanCanModify(player, pos)

    fun canPlace(player: class_3222, pos: class_2338) =
        !flanLoaded || flanCanPlace(player, pos)

    /**
     * Unlike [canPlace], this needs a claim at [pos] that lets the player place there
     * whenever Flan is loaded.
     */
    fun canPlaceProtectedBlock(player: class_3222, pos: class_2338) =
        !flanLoaded || flanCanPlaceProtectedBlock(player, pos)

    /**
     * Computed once, when the object is first initialized. Because || stops early when this is
     * false, the bridge functions and their Flan imports are only reached with Flan present.
     */
    private val flanLoaded = FabricLoader.getInstance().isModLoaded("flan")
}
