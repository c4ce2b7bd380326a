/*
 * Draws the two-block air-lock door through its block entity, sliding both panels outward as the
 * door opens. Only one half's block entity draws, and it renders the bottom and top panels in a
 * loop, lighting each from its own block. The door's colour picks the model set and tint: gray
 * doors use the gray models untinted, white doors use the block entity's colour. The companion
 * builds the four panel model ids per colour, which registerModelsAndColors must register at
 * client start so the model lookups during rendering can find them.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.AirLockDoorBlockEntity
import dev.delta.deltamod.blocks.AirLockDoorBlock
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.items.DeltaItems
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry
import net.minecraft.class_1059
import net.minecraft.class_2323
import net.minecraft.class_2750
import net.minecraft.class_2756
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_326
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_5253
import net.minecraft.class_5614
import net.minecraft.class_761
import net.minecraft.class_7833
import net.minecraft.class_827
import net.minecraft.class_9282
import net.minecraft.class_1921
import net.minecraft.class_2350

/**
 * Renders the sliding air-lock door from its lower half, drawing the bottom and top panel models.
 */
@Environment(EnvType.CLIENT)
class AirLockDoorRenderer(context: class_5614.class_5615) : class_827<AirLockDoorBlockEntity> {
    private val modelRenderer = context.method_32141().method_3350()

    override fun method_3569(
        blockEntity: AirLockDoorBlockEntity, partialTick: Float, poseStack: class_4587, bufferSource: class_4597,
        packedLight: Int, packedOverlay: Int
    ) {
        val state = blockEntity.method_11010()
        // Any other block, or the other half, draws nothing, so the door is not drawn twice.
        if (state.method_26204() !is AirLockDoorBlock || state.method_11654(class_2323.field_10946) != class_2756.field_12607) return
        // Without a level there is no light to sample, so nothing is drawn.
        val level = blockEntity.method_10997() ?: return
        val facing = state.method_11654(class_2323.field_10938)
        // Picks the right-hinge variant of each panel model.
        val right = state.method_11654(class_2323.field_10941) == class_2750.field_12586
        val out = AirLockDoorBlock.outwardDirection(state)

        // The slide offset follows a smoothstep ease of the opening progress.
        val t = blockEntity.opening(partialTick)
        // Eases from 0 to 1 with zero speed at both ends: t=0.5 gives 0.5, t=0.25 gives
        // 0.25*0.25*2.5=0.15625.
        val slide = (t * t * (3 - 2 * t)).toDouble()

        val gray = state.method_27852(DeltaBlocks.GRAY_AIR_LOCK_DOOR)
        val models = if (gray) GRAY_MODELS else WHITE_MODELS
        // A white door with no colour falls through to r=g=b=1 below.
        val tint = if (gray) null else blockEntity.color
        // A packed colour 0xFF8000 gives r=1, g=128/255≈0.502, b=0.
        val r = if (tint == null) 1f else ((tint shr 16) and 0xFF) / 255f
        val g = if (tint == null) 1f else ((tint shr 8) and 0xFF) / 255f
        val b = if (tint == null) 1f else (tint and 0xFF) / 255f

        // One consumer serves both panels.
        val consumer = bufferSource.getBuffer(class_1921.method_23576(class_1059.field_5275))
        val modelManager = class_310.method_1551().method_1554()

        poseStack.method_22903()
        // The finally block makes the call before the try always get its matching call, even if a
        // panel draw throws.
        try {
            // Slide outward, then rotate about the block centre to match the door's facing.
            poseStack.method_22904(out.method_10148() * slide, 0.0, out.method_10165() * slide)
            // Moving to the centre, rotating, then moving back keeps the panel inside its block
            // instead of swinging about a corner.
            poseStack.method_22904(0.5, 0.0, 0.5)
            val yaw = when (facing) {
                class_2350.field_11034 -> -90f   // east
                class_2350.field_11035 -> 180f   // south
                class_2350.field_11039 -> 90f    // west
                else -> 0f                       // north
            }
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(yaw))
            poseStack.method_22904(-0.5, 0.0, -0.5)
            for (half in 0..1) {
                // Light comes from each half's own block, so the top panel is lit by the block
                // above.
                val pos = blockEntity.method_11016().method_10086(half)
                val light = class_761.method_23794(level, pos)
                // Index half*2 plus hinge follows the list order bottom_left, bottom_right,
                // top_left, top_right: the top half with a right hinge uses index 3.
                modelRenderer.method_3367(
                    poseStack.method_23760(), consumer, state, modelManager.getModel(models[half * 2 + if (right) 1 else 0]),
                    r, g, b, light, packedOverlay
                )
                // Shifts up one block so the second pass draws the top panel above the first.
                poseStack.method_22904(0.0, 1.0, 0.0)
            }
        } finally {
            poseStack.method_22909()
        }
    }

    /** The door model spans two blocks, so keep drawing outside the base block's bounds. */
    override fun method_3563(blockEntity: AirLockDoorBlockEntity): Boolean = true

    companion object {
        /** Panel models: bottom/top half crossed with left/right hinge. */
        private fun models(name: String): List<class_2960> = listOf("bottom", "top").flatMap { half ->
            listOf("left", "right").map { hinge -> class_2960.method_60655("delta", "block/${name}_${half}_${hinge}") }
        }

        /**
         * Ids like delta:block/air_lock_door_bottom_left.
         */
        private val WHITE_MODELS = models("air_lock_door")
        private val GRAY_MODELS = models("gray_air_lock_door")

        /** Register the door panel models with the game and tint the air-lock door item with its dyed colour. */
        fun registerModelsAndColors() {
            // Both sets are added, since either colour may be drawn.
            ModelLoadingPlugin.register { ctx -> ctx.addModels(WHITE_MODELS + GRAY_MODELS) }
            // Layer 0 takes the stack's dyed colour passed through
            // class_5253.class_5254.method_57174, with -1 as fallback when none is set; every
            // other layer returns -1.
            ColorProviderRegistry.ITEM.register(
                class_326 { stack, layer ->
                    if (layer == 0) class_5253.class_5254.method_57174(class_9282.method_57470(stack, -1)) else -1
                },
                DeltaItems.AIR_LOCK_DOOR
            )
        }
    }
}
