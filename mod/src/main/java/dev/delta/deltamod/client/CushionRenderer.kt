/*
 * Draws the cushion entity as a single flat box from a baked model layer, choosing one texture per
 * dye colour. createBodyLayer defines the mesh that the LAYER id refers to, and the renderer bakes
 * that layer in its constructor.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.entity.Cushion
import net.minecraft.class_1767
import net.minecraft.class_1921
import net.minecraft.class_2350
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_5601
import net.minecraft.class_5603
import net.minecraft.class_5605
import net.minecraft.class_5606
import net.minecraft.class_5607
import net.minecraft.class_5609
import net.minecraft.class_5617
import net.minecraft.class_630
import net.minecraft.class_7833
import net.minecraft.class_897

/** Renders a [Cushion] entity from the "cushion" model layer, textured by its dye colour. */
class CushionRenderer(context: class_5617.class_5618) : class_897<Cushion>(context) {
    /**
     * Baked once per renderer from the mesh that createBodyLayer defines.
     */
    private val model = context.method_32167(LAYER)

    override fun method_3936(
        cushion: Cushion,
        entityYaw: Float,
        partialTick: Float,
        pose: class_4587,
        buffers: class_4597,
        light: Int
    ) {
        pose.method_22903()
        // Turn to the cushion's horizontal facing, flip the model over and offset it by a quarter block.
        pose.method_22907(class_7833.field_40716.rotationDegrees(180f - class_2350.method_10150(cushion.method_36454().toDouble()).method_10144()))
        pose.method_22907(class_7833.field_40714.rotationDegrees(180f))
        pose.method_22904(0.0, -0.25, 0.0)
        model.method_22698(
            pose,
            buffers.getBuffer(class_1921.method_23578(method_3931(cushion))),
            light,
            class_4608.field_21444,
        )
        // The pose is restored before the superclass draws, so its output is not turned or
        // flipped.
        pose.method_22909()
        super.method_3936(cushion, entityYaw, partialTick, pose, buffers, light)
    }

    /**
     * getValue cannot miss, because TEXTURES holds an entry for every dye colour.
     */
    override fun method_3931(cushion: Cushion): class_2960 = TEXTURES.getValue(cushion.color)

    companion object {
        val LAYER = class_5601(class_2960.method_60655("delta", "cushion"), "main")

        // Each path is delta:textures/entity/cushion/<dye name>_cushion.png, using the dye's own
        // name.
        private val TEXTURES = class_1767.entries.associateWith {
            class_2960.method_60655("delta", "textures/entity/cushion/${it.method_7792()}_cushion.png")
        }

        /** Builds the cushion mesh: a single 16x4x16 box on a 64x64 texture. */
        fun createBodyLayer(): class_5607 {
            val mesh = class_5609()
            // The box runs from -31 to -15 in x, -4 to 0 in y and -1 to 15 in z; the pivot (23, 4,
            // -7) moves it to -8..8, 0..4, -8..8, centred on the block. The -0.005 deformation
            // shrinks it slightly on each side.
            mesh.method_32111().method_32117(
                "cushion",
                class_5606.method_32108().method_32101(0, 0)
                    .method_32098(-31f, -4f, -1f, 16f, 4f, 16f, class_5605(-0.005f)),
                class_5603.method_32090(23f, 4f, -7f)
            )
            return class_5607.method_32110(mesh, 64, 64)
        }
    }
}
