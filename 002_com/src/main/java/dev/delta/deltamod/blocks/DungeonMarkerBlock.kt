/*
 * Defines a marker block that carries two state properties, a DungeonMarkerType and a facing,
 * along with a DungeonMarkerBlockEntity. On placement, the facing comes from the placement
 * context, and the placer's yaw is then passed to the block entity. Rotation and mirroring change
 * only the facing and leave the marker type as it was. The companion object holds both properties
 * so that states can be read and set with them.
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

class DungeonMarkerBlock(properties: class_4970.class_2251) : class_2248(properties), class_2343, DittoBlock {

    /**
     * The default state is DOORWAY facing class_2350.field_11043. Placement replaces only the
     * facing, so a newly placed marker is always a DOORWAY until something sets MARKER_TYPE.
     */
    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(MARKER_TYPE, DungeonMarkerType.DOORWAY)
                .method_11657(FACING, class_2350.field_11043)
        )
    }

    /**
     * Init and the placement code set both properties, so both have to be registered here.
     */
    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(MARKER_TYPE, FACING)
    }

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 =
        DungeonMarkerBlockEntity(pos, state)

    /**
     * Keeps the default marker type and takes FACING from context.method_7715().
     */
    override fun method_9605(context: class_1750): class_2680? =
        method_9564().method_11657(FACING, context.method_7715())

    override fun method_9567(
        level: class_1937,
        pos: class_2338,
        state: class_2680,
        placer: class_1309?,
        stack: class_1799,
    ) {
        super.method_9567(level, pos, state, placer, stack)
        // The yaw is applied only when there is a placer and the block entity at pos is a
        // DungeonMarkerBlockEntity. Otherwise the method ends after the super call.
        if (placer == null) return
        val entity = level.method_8321(pos) as? DungeonMarkerBlockEntity ?: return
        entity.applyYaw(placer.method_36454())
    }

    override fun method_9598(state: class_2680, rotation: class_2470): class_2680 =
        state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)))

    /**
     * The mirror is turned into a rotation of the current facing, which is then applied to the
     * whole state.
     */
    override fun method_9569(state: class_2680, mirror: class_2415): class_2680 =
        state.method_26186(mirror.method_10345(state.method_11654(FACING)))

    override fun getVanillaBlockState(state: class_2680): class_2680 =
        class_2246.field_22422.method_9564()

    companion object {
        // The property values use the names from DungeonMarkerType.method_15434, the lowercase
        // constant names.
        val MARKER_TYPE: class_2754<DungeonMarkerType> =
            class_2754.method_11850("marker_type", DungeonMarkerType::class.java)

        val FACING: class_2753 = class_2741.field_12525
    }
}
