package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.ElevatorBlockEntity
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2246
import net.minecraft.class_2350
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_5614
import net.minecraft.class_761
import net.minecraft.class_765
import net.minecraft.class_827

/**
 * Renders an [ElevatorBlockEntity] as the block it mimics (see
 * [ElevatorBlockEntity.mimicState]), or as a default block when no mimic is set.
 *
 * Lighting is taken from the brightest neighbouring cell instead of the elevator's
 * own cell.
 */
@Environment(EnvType.CLIENT)
class ElevatorRenderer(context: class_5614.class_5615) : class_827<ElevatorBlockEntity> {

    private val blockRenderer = context.method_32141()

    override fun method_3569(
        blockEntity: ElevatorBlockEntity,
        partialTick: Float,
        poseStack: class_4587,
        bufferSource: class_4597,
        packedLight: Int,
        packedOverlay: Int,
    ) {
        // With no mimic set the block entity draws a fixed default block state.
        val mimicState = blockEntity.mimicState ?: class_2246.field_10153.method_9564()
        blockRenderer.method_3353(
            mimicState,
            poseStack,
            bufferSource,
            brightestNeighbourLight(blockEntity, packedLight),
            packedOverlay,
        )
    }

    /**
     * Packed light built from the per-channel maximum of block and sky light over the
     * six face-adjacent cells; [fallback] when the block entity has no level.
     */
    private fun brightestNeighbourLight(blockEntity: ElevatorBlockEntity, fallback: Int): Int {
        // No level yields no neighbours to sample, so the light passed in by the renderer is used
        // unchanged.
        val level = blockEntity.method_10997() ?: return fallback
        val pos = blockEntity.method_11016()
        var block = 0
        var sky = 0
        // Block and sky channels are maximised separately, so the result can combine the block
        // light from one neighbour with the sky light from another, e.g. block 12 from a torch
        // side and sky 15 from above.
        for (direction in class_2350.values()) {
            val packed = class_761.method_23794(level, pos.method_10093(direction))
            block = maxOf(block, class_765.method_24186(packed))
            sky = maxOf(sky, class_765.method_24187(packed))
        }
        return class_765.method_23687(block, sky)
    }
}
