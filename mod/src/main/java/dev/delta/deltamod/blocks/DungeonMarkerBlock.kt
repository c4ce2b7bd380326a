/*
 * Defines a marker block that carries a MARKER_TYPE and a FACING, plus a DungeonMarkerBlockEntity.
 * New states start as DOORWAY facing north. Placement sets FACING from the placement context, and
 * once the block is placed its block entity is handed the placer's yaw. Rotation and mirroring
 * change only FACING and leave MARKER_TYPE as it is.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blockentity.DungeonMarkerBlockEntity
import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1309
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2350
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2753
import net.minecraft.class_2754
import net.minecraft.class_4970

/**
 * Dungeon marker block with a marker type and a FACING taken from the placer's horizontal
 * direction. Each carries a [DungeonMarkerBlockEntity].
 */
class DungeonMarkerBlock(properties: class_4970.class_2251) : class_2248(properties), class_2343, DittoBlock {

    /**
     * This runs after the base constructor has built the state manager from method_9515, so both
     * properties are already part of every state.
     */
    init {
        method_9590(field_10647.method_11664().method_11657(MARKER_TYPE, DungeonMarkerType.DOORWAY).method_11657(FACING, class_2350.field_11043))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(MARKER_TYPE, FACING)
    }

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 = DungeonMarkerBlockEntity(pos, state)

    override fun method_9605(context: class_1750): class_2680? =
        method_9564().method_11657(FACING, context.method_7715())

    override fun method_9567(level: class_1937, pos: class_2338, state: class_2680, placer: class_1309?, stack: class_1799) {
        super.method_9567(level, pos, state, placer, stack)
        // With no placer, or with no DungeonMarkerBlockEntity at pos, applyYaw is skipped.
        if (placer != null) {
            (level.method_8321(pos) as? DungeonMarkerBlockEntity)?.applyYaw(placer.method_36454())
        }
    }

    companion object {
        /**
         * Both properties live in the companion object, so they exist before the base constructor
         * calls method_9515. The values for MARKER_TYPE come from DungeonMarkerType.
         */
        val MARKER_TYPE: class_2754<DungeonMarkerType> = class_2754.method_11850("marker_type", DungeonMarkerType::class.java)
        val FACING: class_2753 = class_2741.field_12525
    }

    override fun method_9598(state: class_2680, rotation: class_2470): class_2680 =
        state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)))

    /**
     * The mirror becomes a rotation of FACING and goes through method_9598, so MARKER_TYPE is
     * unchanged.
     */
    override fun method_9569(state: class_2680, mirror: class_2415): class_2680 =
        state.method_26186(mirror.method_10345(state.method_11654(FACING)))

    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_22422.method_9564()
}
