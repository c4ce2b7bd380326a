/*
 * Claim checks go through Flan. Each one looks up the claim at a position in the player's level
 * and asks whether the player holds a built-in permission there. The two checks differ on
 * unclaimed positions.
 */
@file:JvmName("ClaimPermissionsKt")

package dev.delta.deltamod.compat

import io.github.flemmli97.flan.api.permission.BuiltinPermission
import io.github.flemmli97.flan.claim.ClaimStorage
import net.minecraft.class_2338
import net.minecraft.class_3222

/**
 * An unclaimed position (null claim) always allows modification; otherwise the BREAK permission
 * decides.
 */
internal fun flanCanModify(player: class_3222, pos: class_2338): Boolean {
    val claim = ClaimStorage.get(player.method_51469()).getClaimAt(pos)
    return claim == null || claim.canInteract(player, BuiltinPermission.BREAK, pos)
}

internal fun flanCanPlaceProtectedBlock(player: class_3222, pos: class_2338): Boolean {
    // Unlike flanCanModify, placement needs a claim: an unclaimed position returns false before
    // any permission is checked.
    val claim = ClaimStorage.get(player.method_51469()).getClaimAt(pos) ?: return false
    return claim.canInteract(player, BuiltinPermission.PLACE, pos)
}
