/*
 * Places a colored cushion entity on the top face of a block, stacks to 16, and can stand in for a
 * vanilla fallback item. On use, the click is first recomputed against the block's collision shape
 * for tagged blocks. The code then checks the face, the free space and any existing cushion. Only
 * on the server level does it check the player's client and claim permission before spawning. The
 * cushion is centered on the block column at the hit height, takes this item's color, is turned
 * toward the player, and the stack then shrinks by one.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.DeltaPlayers
import dev.delta.deltamod.DeltaSounds
import dev.delta.deltamod.compat.ClaimPermissions
import dev.delta.deltamod.ditto.DittoItem
import dev.delta.deltamod.entity.Cushion
import dev.delta.deltamod.entity.DeltaEntities

import net.minecraft.class_1269
import net.minecraft.class_1299
import net.minecraft.class_1750
import net.minecraft.class_1767
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1838
import net.minecraft.class_2248
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3730
import net.minecraft.class_5712
import net.minecraft.class_6862
import net.minecraft.class_7924
import net.minecraft.class_9334

class CushionItem(val color: class_1767, private val fallback: class_1792) : class_1792(class_1792.class_1793().method_7889(16)), DittoItem {
    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        // A new fallback stack keeps only the count and this item's name, so 5 cushions become 5
        // fallback items with no other components carried over.
        val result = class_1799(fallback, stack.method_7947())
        result.method_57379(class_9334.field_50239, method_7848())
        return result
    }

    override fun getVanillaItem(): class_1792 {
        return fallback
    }

    override fun method_7884(context: class_1838): class_1269 {
        // Only the face and hit point come from the adjusted context; the level and the held stack
        // are still read from the original one.
        val ctx = recalculateContextForSpecialCollisionShapes(context)
        val level = context.method_8045()
        // Any face but the top fails, including a click whose hit on a tagged block's collision
        // shape landed on a side.
        if (ctx.method_8038() != class_2350.field_11036) {
            return class_1269.field_5814
        }
        val blockPlaceContext = class_1750(ctx)
        val pos = blockPlaceContext.method_8037()
        // X and Z snap to the block center while Y keeps the hit height, e.g. pos (10, 64, -3)
        // with hit Y 63.5 gives (10.5, 63.5, -2.5).
        val cushionPos = class_243(pos.method_10263() + 0.5, ctx.method_17698().field_1351, pos.method_10260() + 0.5)
        val cushionAABB = DeltaEntities.CUSHION.method_58629(cushionPos.field_1352, cushionPos.field_1351, cushionPos.field_1350)

        if (!Cushion.canBePlacedAt(level, cushionAABB))
            return class_1269.field_5814

        // On the client, success is returned after the shared geometry checks without spawning
        // anything.
        if (level !is class_3218) {
            return class_1269.field_5812
        }

        // If the player is not a Delta Client user, don't allow them to place cushions.
        val player = context.method_8036()
        // A player that is not a server player, including null, skips both the client check and
        // the claim check.
        if (player is class_3222) {
            if (!DeltaPlayers.hasDeltaClient(player)) {
                return class_1269.field_5814
            }
            if (!ClaimPermissions.canPlace(player, pos)) {
                return class_1269.field_5814
            }
        }

        // Refuse if a cushion already occupies the spawn box.
        val alreadyExisting = level.method_18467(Cushion::class.java, cushionAABB)
        if (alreadyExisting.isNotEmpty())
            return class_1269.field_5814

        val stack = context.method_8041()
        val entityData = class_1299.method_48009<Cushion>(level, stack, player)
        val cushion: Cushion
        // Creation applies the stack's entity data through entityData, and a null result fails
        // before the stack is touched.
        cushion = DeltaEntities.CUSHION.method_5888(
            level, entityData, pos, class_3730.field_16465, true, true
        ) ?: return class_1269.field_5814
        cushion.color = this.color
        // Face the cushion along the horizontal direction nearest to the player's yaw.
        cushion.method_5808(
            cushionPos.field_1352, cushionPos.field_1351, cushionPos.field_1350,
            class_2350.method_10150(blockPlaceContext.method_8044().toDouble()).method_10144(), 0.0f
        )
        level.method_8649(cushion)
        cushion.destroyIfInFire()
        level.method_43128(
            null, cushion.method_23317(), cushion.method_23318(), cushion.method_23321(), DeltaSounds.CUSHION_PLACE,
            class_3419.field_15245, 0.75f, 0.8f
        )

        cushion.method_32875(class_5712.field_28738, player)
        // The stack shrinks only after the cushion has spawned, so every earlier failure leaves it
        // unchanged.
        stack.method_57008(1, player)
        return class_1269.field_5812
    }

    /**
     * Recalculate the [class_1838] by raycasting against the clicked block's collision shape,
     * for blocks tagged with [USES_COLLISION_SHAPE].
     *
     * Cushions can only be placed on the top of a block, so the side hit on the collision shape
     * is used as the clicked side instead of the side of the full block.
     */
    private fun recalculateContextForSpecialCollisionShapes(ctx: class_1838): class_1838 {
        // Without a player there is no eye position to cast from, so the context is returned
        // unchanged, as it is for untagged blocks.
        val player = ctx.method_8036() ?: return ctx
        val level = ctx.method_8045()
        val pos = ctx.method_8037()
        val state = level.method_8320(pos)
        if (!state.method_26164(USES_COLLISION_SHAPE)) {
            return ctx
        }
        val from = player.method_33571()
        val ray = ctx.method_17698().method_1020(from)
        // The end point lies 0.001 past the original hit along the eye-to-hit direction, e.g. eye
        // (0, 2, 0) and hit (0, 1, 3) end about 0.000316 lower and 0.000949 further in Z.
        val to = ctx.method_17698().method_1019(ray.method_1029().method_1021(COLLISION_SHAPE_RAYCAST_EPSILON))
        val hitResult = state.method_26220(level, pos).method_1092(from, to, pos)
        // When the ray misses the collision shape, the original context is used.
        if (hitResult == null) {
            return ctx
        }
        return class_1838(player, ctx.method_20287(), hitResult)
    }

    private companion object {
        /**
         * Blocks in the delta:cushion_uses_collision_shape tag get their clicks recomputed against
         * their collision shape.
         */
        val USES_COLLISION_SHAPE: class_6862<class_2248> = class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("delta", "cushion_uses_collision_shape"))
        /**
         * How far to travel past the original hit point for a raycast.
         */
        const val COLLISION_SHAPE_RAYCAST_EPSILON = 1 / 1000.0
    }
}
