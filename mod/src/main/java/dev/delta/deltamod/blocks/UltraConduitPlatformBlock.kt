/*
 * Defines a platform block with a block entity that takes one conduit item on right-click, setting
 * HAS_CONDUIT and recording in IS_EXTENDER whether the item was the extender. Insertion runs only
 * on the server: it checks the item, the current state, claim permissions and an optional
 * UltraConduitHooks handler. It then writes the new state, consumes the item, activates the block
 * entity and notifies the handler. Once HAS_CONDUIT is true, the server ticker drives ambient
 * particles from the block entity.
 */
package dev.delta.deltamod.blocks

import com.cobblemon.mod.common.CobblemonSounds

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blockentity.UltraConduitBlockEntity
import dev.delta.deltamod.compat.ClaimPermissions
import dev.delta.deltamod.conduit.UltraConduitHooks
import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.items.DeltaItems

import kotlin.jvm.JvmField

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
import net.minecraft.class_3419
import net.minecraft.class_3468
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4970
import net.minecraft.class_5558
import net.minecraft.class_5712
import net.minecraft.class_9062

class UltraConduitPlatformBlock(properties: class_4970.class_2251) :
    class_2248(properties),
    class_2343,
    DittoBlock {

    companion object {
        /**
         * Both booleans start false in the default state set in init, which depends on method_9515
         * having registered them.
         */
        @JvmField
        val HAS_CONDUIT: class_2746 = class_2746.method_11825("has_conduit")
        @JvmField
        val IS_EXTENDER: class_2746 = class_2746.method_11825("is_extender")
        /**
         * Union of a full-width base 4 high and a block inset 0.5 on every side rising from 4 to
         * 9, measured in sixteenths of a block.
         */
        private val SHAPE = class_259.method_1084(
            class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 4.0, 16.0),
            class_2248.method_9541(0.5, 4.0, 0.5, 15.5, 9.0, 15.5)
        )
    }

    init {
        this.method_9590(this.field_10647.method_11664().method_11657(HAS_CONDUIT, false).method_11657(IS_EXTENDER, false))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(HAS_CONDUIT, IS_EXTENDER)
    }

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 {
        return UltraConduitBlockEntity(pos, state)
    }

    override fun <T : class_2586> method_31645(
        level: class_1937,
        state: class_2680,
        type: class_2591<T>
    ): class_5558<T>? {
        // A ticker exists only on the server, only for this mod's block entity type, and only for
        // a state whose HAS_CONDUIT is true.
        return if (!level.field_9236 && type == DeltaBlockEntities.ULTRA_CONDUIT_PLATFORM && state.method_11654(HAS_CONDUIT)) {
            class_5558 { _, _, _, blockEntity ->
                if (blockEntity is UltraConduitBlockEntity) {
                    blockEntity.tickAmbientParticles()
                }
            }
        } else {
            null
        }
    }

    override fun method_9530(
        state: class_2680,
        world: class_1922,
        pos: class_2338,
        context: class_3726
    ): class_265 {
        return SHAPE
    }

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10131.method_9564()
    }

    override fun method_55765(
        stack: class_1799,
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hand: class_1268,
        hit: class_3965
    ): class_9062 {
        // Only the extender or the plain conduit item counts; any other stack returns field_47731
        // before the state is even read.
        val extender = stack.method_31574(DeltaItems.ULTRA_CONDUIT_EXTENDER)
        if (!extender && !stack.method_31574(DeltaItems.ULTRA_CONDUIT)) {
            return class_9062.field_47731
        }
        // A platform holds at most one conduit, so a second insertion is refused.
        if (state.method_11654(HAS_CONDUIT)) {
            return class_9062.field_47733
        }

        if (level is class_3218) {
            // Every server-side refusal below returns field_47733 and leaves both the state and
            // the stack unchanged.
            val serverPlayer = player as? class_3222 ?: return class_9062.field_47733
            if (!ClaimPermissions.canModify(serverPlayer, pos)) {
                return class_9062.field_47733
            }
            val conduit = level.method_8321(pos) as? UltraConduitBlockEntity ?: return class_9062.field_47733
            val handler = UltraConduitHooks.handler
            // With no handler registered, insertion is allowed.
            val allowed = if (extender) {
                handler?.allowExtenderInsertion(serverPlayer, pos) ?: true
            } else {
                handler?.allowInsertion(serverPlayer, pos) ?: true
            }
            if (!allowed) {
                return class_9062.field_47733
            }

            // Flag 3 sends the change to clients and notifies neighbours; the new state is what
            // enables the particle ticker.
            val placed = level.method_8652(
                pos,
                state.method_11657(HAS_CONDUIT, true).method_11657(IS_EXTENDER, extender),
                3
            )
            if (!placed) {
                return class_9062.field_47733
            }

            // The item is read before shrinking, because a stack of one becomes empty and no
            // longer reports its item for the stat.
            val usedItem = stack.method_7909()
            stack.method_57008(1, player)
            player.method_7259(class_3468.field_15372.method_14956(usedItem))
            conduit.activate()
            level.method_8396(null, pos, CobblemonSounds.EVOLUTION, class_3419.field_15245, 1.0F, 1.0F)
            level.method_33596(player, class_5712.field_28733, pos)

            // The handler is told only after the state, stack, stat and block entity have all been
            // updated.
            if (extender) {
                handler?.onExtenderInserted(serverPlayer, pos)
            } else {
                handler?.onInserted(serverPlayer, pos)
            }
        }

        // The client reaches this after only the item and HAS_CONDUIT checks, passing true, while
        // the server passes false.
        return class_9062.method_55644(level.field_9236)
    }
}
