/*
 * A platform block that accepts an ULTRA_CONDUIT item. Its HAS_CONDUIT property starts false.
 * Using the item sets it true, consumes one item and starts the block entity's activation. The
 * server ticker exists only while HAS_CONDUIT is true, and it drives the entity's ambient
 * particles.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blockentity.UltraConduitBlockEntity
import dev.delta.deltamod.compat.ClaimPermissions
import dev.delta.deltamod.conduit.UltraConduitHooks
import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.items.DeltaItems
import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2586
import net.minecraft.class_259
import net.minecraft.class_2591
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2746
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3468
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4970
import net.minecraft.class_5558
import net.minecraft.class_5712
import net.minecraft.class_9062

class UltraConduitPlatformBlock(properties: class_4970.class_2251) : class_2248(properties), class_2343, DittoBlock {
    init {
        // Every new placement starts without a conduit.
        method_9590(field_10647.method_11664().method_11657(HAS_CONDUIT, false))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(HAS_CONDUIT)
    }

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 =
        UltraConduitBlockEntity(pos, state)

    override fun <T : class_2586> method_31645(
        level: class_1937,
        state: class_2680,
        type: class_2591<T>,
    ): class_5558<T>? {
        // No ticker is made on the client or for another entity type, so particle timing runs only
        // on the server.
        if (level.field_9236 || type != DeltaBlockEntities.ULTRA_CONDUIT_PLATFORM) return null
        if (!state.method_11654(HAS_CONDUIT)) return null
        return class_5558<T> { _, _, _, blockEntity ->
            (blockEntity as? UltraConduitBlockEntity)?.tickAmbientParticles()
        }
    }

    override fun method_9530(
        state: class_2680,
        world: class_1922,
        pos: class_2338,
        context: class_3726,
    ): class_265 = SHAPE

    /**
     * Reports class_2246.field_10131's default state for every state of this block.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10131.method_9564()

    override fun method_55765(
        stack: class_1799,
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hand: class_1268,
        hit: class_3965,
    ): class_9062 {
        // All checks run before anything changes, so a refused insert leaves the block, the item
        // and the stats untouched.
        if (!stack.method_31574(DeltaItems.ULTRA_CONDUIT)) return class_9062.field_47731
        if (state.method_11654(HAS_CONDUIT)) return class_9062.field_47733
        if (level !is class_3218) return class_9062.method_55644(level.field_9236)
        val serverPlayer = player as? class_3222 ?: return class_9062.field_47733
        if (!ClaimPermissions.canModify(serverPlayer, pos)) return class_9062.field_47733
        val blockEntity = level.method_8321(pos) as? UltraConduitBlockEntity ?: return class_9062.field_47733
        val handler = UltraConduitHooks.handler
        // With no handler the ?. call yields null, not false, so insertion goes ahead; only an
        // explicit false blocks it.
        if (handler?.allowInsertion(serverPlayer, pos) == false) return class_9062.field_47733

        // The state is written before the item is used up, so a rejected block change costs
        // nothing; activate() then reads HAS_CONDUIT through activationAge.
        if (!level.method_8652(pos, state.method_11657(HAS_CONDUIT, true), 3)) return class_9062.field_47733
        stack.method_57008(1, player)
        player.method_7259(class_3468.field_15372.method_14956(DeltaItems.ULTRA_CONDUIT))
        blockEntity.activate()
        level.method_8396(null, pos, class_3417.field_14700, class_3419.field_15245, 1.0f, 1.0f)
        level.method_33596(player, class_5712.field_28733, pos)
        // The handler hears of the insertion only after every effect has run.
        handler?.onInserted(serverPlayer, pos)
        return class_9062.method_55644(level.field_9236)
    }

    companion object {
        @JvmField
        val HAS_CONDUIT: class_2746 = class_2746.method_11825("has_conduit")
        /**
         * In pixel units: a full-width base 4 high, plus a top inset half a pixel on each side
         * from 4 to 9, making the shape 9/16 of a block tall.
         */
        private val SHAPE: class_265 = class_259.method_1084(
            class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 4.0, 16.0),
            class_2248.method_9541(0.5, 4.0, 0.5, 15.5, 9.0, 15.5),
        )
    }
}
