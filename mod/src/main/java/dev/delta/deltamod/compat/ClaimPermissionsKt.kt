/*
 * Looks up the Flan claim at a position, in the claim storage for the player's method_51469 value,
 * and asks it whether the player holds the break or place permission there.
 */
@file:JvmName("ClaimPermissionsKt")

package dev.delta.deltamod.compat

import io.github.flemmli97.flan.api.permission.BuiltinPermission
import io.github.flemmli97.flan.claim.ClaimStorage
import net.minecraft.class_2338
import net.minecraft.class_3222

/**
 * Flan-specific bridges. They are only referenced from [ClaimPermissions] after verifying Flan is loaded.
 */
internal fun flanCanModify(player: class_3222, pos: class_2338): Boolean {
    val claim = ClaimStorage.get(player.method_51469()).getClaimAt(pos)
    // No claim means no protection, so modifying outside any claim always succeeds.
    return claim == null || claim.canInteract(player, BuiltinPermission.BREAK, pos)
}

internal fun flanCanPlace(player: class_3222, pos: class_2338): Boolean {
    val claim = ClaimStorage.get(player.method_51469()).getClaimAt(pos)
    // Same rule as flanCanModify, checked against PLACE instead of BREAK.
    return claim == null || claim.canInteract(player, BuiltinPermission.PLACE, pos)
}

internal fun flanCanPlaceProtectedBlock(player: class_3222, pos: class_2338): Boolean {
    // The Elvis return makes an unclaimed position fail. That is the only difference from
    // flanCanPlace.
    val claim = ClaimStorage.get(player.method_51469()).getClaimAt(pos) ?: return false
    return claim.canInteract(player, BuiltinPermission.PLACE, pos)
}
