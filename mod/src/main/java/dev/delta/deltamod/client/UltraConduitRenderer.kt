/*
 * Draws the platform's core model each frame when a world is present and the conduit state is on.
 * The spin angle comes from game time, plus an eased extra spin while the block entity reports an
 * activation age. A vertical bob is added, and the model is drawn tinted by the block entity's
 * visual color (the core color, or an extender's cycling color) and at full brightness inside a
 * pushed pose. registerModels adds CORE_MODEL to model loading so that
 * the getModel lookup by that id finds it.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.UltraConduitBlockEntity
import dev.delta.deltamod.blocks.UltraConduitPlatformBlock
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin
import net.minecraft.class_1059
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_5614
import net.minecraft.class_7833
import net.minecraft.class_827

/**
 * Spinning, gently bobbing core for the Ultra Conduit Platform. Only draws when the platform's
 * [dev.delta.deltamod.blocks.UltraConduitPlatformBlock.HAS_CONDUIT] state is set.
 *
 * The core spins constantly and quickens briefly after the platform has been activated
 * — see [UltraConduitBlockEntity.activationAge].
 */
@Environment(EnvType.CLIENT)
class UltraConduitRenderer(
    context: class_5614.class_5615,
) : class_827<UltraConduitBlockEntity> {

    private val modelRenderer = context.method_32141().method_3350()

    override fun method_3569(
        blockEntity: UltraConduitBlockEntity,
        partialTick: Float,
        poseStack: class_4587,
        bufferSource: class_4597,
        packedLight: Int,
        packedOverlay: Int,
    ) {
        val level = blockEntity.method_10997() ?: return
        if (!blockEntity.method_11010().method_11654(UltraConduitPlatformBlock.HAS_CONDUIT)) return

        val gameTick = level.method_8510()
        // One full turn every 400 ticks, smoothed by partialTick; e.g. tick 500 and partial 0.5
        // give 100.5 * 360 / 400 = 90.45 degrees.
        var spinDegrees = (((gameTick % 400).toDouble() + partialTick) * 360.0 / 400.0).toFloat()
        // Extra spin eases out cubically toward 1080 degrees at age 60; e.g. age 30 gives progress
        // 0.5, remaining 0.5, 1 - 0.125 = 0.875, so 945 degrees are added.
        blockEntity.activationAge(partialTick)?.let { age ->
            val progress = age.toDouble() / 60.0
            val remaining = 1.0 - progress
            spinDegrees += (1080.0 * (1.0 - remaining * remaining * remaining)).toFloat()
        }

        // Sine bob with a 100-tick period and an amplitude of 1/32 block.
        val bob = sin(((gameTick % 100).toDouble() + partialTick) * 2.0 * Math.PI / 100.0) / 32.0

        val coreModel = class_310.method_1551().method_1554().getModel(CORE_MODEL)
        val consumer = bufferSource.getBuffer(class_1921.method_23580(class_1059.field_5275))
        val coreColor = blockEntity.visualColor(partialTick)

        // Pop sits in finally so the pose stack stays balanced even if drawing throws.
        poseStack.method_22903()
        try {
            // Block center, raised by the base lift, bob applied on top.
            poseStack.method_22904(0.5, 0.6875 + bob, 0.5)
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(spinDegrees))
            // Moves the model's corner back by half a block so the rotation turns around the
            // block's vertical center line.
            poseStack.method_22904(-0.5, 0.0, -0.5)
            // The color is read as packed 0xRRGGBB; e.g. 0xFF8000 gives r 1.0, g about 0.502, b
            // 0.0.
            val r = (coreColor shr 16 and 0xFF) / 255f
            val g = (coreColor shr 8 and 0xFF) / 255f
            val b = (coreColor and 0xFF) / 255f
            // 15728880 is full-bright packed light.
            modelRenderer.method_3367(
                poseStack.method_23760(), consumer, blockEntity.method_11010(), coreModel,
                r, g, b, 15728880, packedOverlay,
            )
        } finally {
            poseStack.method_22909()
        }
    }

    override fun method_3563(blockEntity: UltraConduitBlockEntity): Boolean = true

    companion object {
        private val CORE_MODEL = class_2960.method_60655("delta", "block/ultraconduit_core")

        fun registerModels() {
            ModelLoadingPlugin.register { pluginContext ->
                pluginContext.addModels(CORE_MODEL)
            }
        }
    }
}
