/*
 * Draws a shelf block entity's non-empty slots as small items in a row across the block, turned to
 * the shelf's facing. Each stack gets a model (a plain one for trident and spyglass), an on-shelf
 * transform chosen by item type or adapted from the model's frame transform, and the vertical
 * extent of that model under the transform, so it can be centered or bottom-aligned. Extents are
 * cached per model in a weak map, and the pose is pushed and popped around each slot so slot
 * offsets never add up.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.ShelfBlockEntity
import dev.delta.deltamod.blocks.ShelfBlock

import it.unimi.dsi.fastutil.HashCommon

import java.util.WeakHashMap

import kotlin.math.max
import kotlin.math.min

import net.minecraft.class_1087
import net.minecraft.class_1091
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1819
import net.minecraft.class_2190
import net.minecraft.class_2350
import net.minecraft.class_2484
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_5614
import net.minecraft.class_5819
import net.minecraft.class_7833
import net.minecraft.class_804
import net.minecraft.class_811
import net.minecraft.class_827
import net.minecraft.class_918

import org.joml.Vector3f

/**
 * Renders the three shelf slots as scaled-down items in a row, turned with the
 * shelf's facing and either centered vertically or aligned to the bottom.
 */
class ShelfRenderer(context: class_5614.class_5615) : class_827<ShelfBlockEntity> {
    private val itemRenderer: class_918 = context.method_43335()

    // bottom/top of each model under its shelf transform, cached per model
    private val bounds = WeakHashMap<class_1087, FloatArray>()

    override fun method_3569(
        shelf: ShelfBlockEntity,
        partialTick: Float,
        pose: class_4587,
        buffers: class_4597,
        light: Int,
        overlay: Int,
    ) {
        // Negated before use as the Y rotation applied after moving to the block center.
        val yRot = -shelf.method_11010().method_11654(ShelfBlock.FACING).method_10144()
        // model seed from the block position, offset per slot
        val seed = HashCommon.long2int(shelf.method_11016().method_10063())
        val world = shelf.method_10997()

        // Each slot's offset comes from its index, so skipping an empty slot never shifts the
        // others.
        for (slot in 0 until 3) {
            val stack = shelf.items[slot]
            if (stack.method_7960()) continue
            // seed + slot gives each slot its own model seed, so identical stacks in different
            // slots may get different model variants.
            val model = flatModel(stack)
                ?: itemRenderer.method_4019(stack, world, null, seed + slot)
            val fixed = onShelfTransform(stack, model)
            // Measured under the same transform applied to the pose below, so the centering shift
            // matches what is drawn for most items.
            val (bottom, top) = verticalBounds(model, fixed)
            pose.method_22903()
            // Order matters: move to the block center, rotate, then offset within the rotated
            // frame, so the row and the -0.25 depth follow the facing.
            pose.method_46416(0.5f, 0.5f, 0.5f)
            pose.method_22907(class_7833.field_40716.rotationDegrees(yRot))
            // Slot 0 moves -0.3125 along the row, slot 1 stays centered and slot 2 moves +0.3125;
            // bottom alignment also lowers the item by a quarter block.
            pose.method_46416((slot - 1) * SLOT_SPACING, if (shelf.alignItemsToBottom) ALIGN_ITEMS_TO_BOTTOM else 0F, -0.25f)
            // The centering shift comes after this scale, so it is in model units: bounds 0 to 1
            // shift the model down 0.5 units, 0.125 blocks.
            pose.method_22905(ITEM_SIZE, ITEM_SIZE, ITEM_SIZE)
            // center (or bottom-align) the model by its transformed bounds
            pose.method_46416(0f, if (shelf.alignItemsToBottom) -bottom else -(top + bottom) / 2f, 0f)
            if (stack.method_31574(class_1802.field_8547)) {
                // trident: turned half around and rendered with the fixed display context
                pose.method_22907(class_7833.field_40716.rotationDegrees(180f))
                itemRenderer.method_23179(stack, class_811.field_4319, false, pose, buffers, light, class_4608.field_21444, model)
            } else {
                // The on-shelf transform goes onto the pose here, before the model is drawn.
                fixed.method_23075(false, pose)
                itemRenderer.method_23179(stack, class_811.field_4315, false, pose, buffers, light, class_4608.field_21444, model)
            }
            pose.method_22909()
        }
    }

    // trident and spyglass use their plain item models instead of the in-hand ones
    private fun flatModel(stack: class_1799): class_1087? {
        val id = when {
            stack.method_31574(class_1802.field_8547) -> TRIDENT
            stack.method_31574(class_1802.field_27070) -> SPYGLASS
            else -> null
        }
        // Resolved through the client's model manager; a null result makes render fall back to the
        // item renderer's own model lookup.
        return id?.let { class_310.method_1551().method_1554().method_4742(it) }
    }

    // min/max y of the model's quads under the transform; falls back to the
    // transformed unit-cube corners when the model has no quads
    private fun verticalBounds(model: class_1087, transform: class_804): FloatArray =
        bounds.getOrPut(model) {
            // A separate pose stack keeps the measurement off the render pose.
            val view = class_4587()
            transform.method_23075(false, view)
            // Vertex positions are in 0..1 units, so this shift makes the transform act around the
            // model center: under a plain scale of 2, a vertex at y=1 ends at y=1 and one at y=0
            // at y=-1.
            view.method_46416(-0.5f, -0.5f, -0.5f)
            val matrix = view.method_23760().method_23761()
            var bottom = Float.MAX_VALUE
            var top = -Float.MAX_VALUE
            val corner = Vector3f()
            // A fixed seed makes every measurement of a model pick the same quads.
            val random = class_5819.method_43049(42L)

            fun include(x: Float, y: Float, z: Float) {
                matrix.transformPosition(x, y, z, corner)
                bottom = min(bottom, corner.y)
                top = max(top, corner.y)
            }

            // Null in SIDES adds the quads that belong to no face to those of each face direction.
            for (side in SIDES) for (quad in model.method_4707(null, side, random)) {
                val data = quad.method_3357()
                // Each vertex takes VERTEX_INTS ints, with x, y and z stored as float bits in the
                // first three.
                for (i in 0 until data.size / VERTEX_INTS) {
                    val at = i * VERTEX_INTS
                    include(
                        java.lang.Float.intBitsToFloat(data[at]),
                        java.lang.Float.intBitsToFloat(data[at + 1]),
                        java.lang.Float.intBitsToFloat(data[at + 2]),
                    )
                }
            }

            // bottom > top only when no vertex was seen; the eight unit cube corners are then
            // measured, giving -0.5 to 0.5 under a plain identity transform.
            if (bottom > top) {
                for (i in 0 until 8) {
                    // Bits 0, 1 and 2 of i give x, y and z as 0 or 1, covering all eight corners.
                    include((i and 1).toFloat(), (i shr 1 and 1).toFloat(), (i shr 2 and 1).toFloat())
                }
            }
            // Destructured by render as (bottom, top), in this order.
            floatArrayOf(bottom, top)
        }

    companion object {
        private const val ITEM_SIZE = 0.25f
        /**
         * Applied before the item scale, so it is in blocks.
         */
        private const val ALIGN_ITEMS_TO_BOTTOM = -0.25f
        private const val SLOT_SPACING = 0.3125f // 5 px
        private const val VERTEX_INTS = 8
        private val SIDES: Array<class_2350?> = arrayOf(*class_2350.values(), null)
        private val TRIDENT = class_1091.method_61078(class_2960.method_60656("trident"))
        private val SPYGLASS = class_1091.method_61078(class_2960.method_60656("spyglass"))

        // shelf transforms for skulls, the dragon head and shields
        private val SKULL = class_804(Vector3f(0f, 0f, 0f), Vector3f(0f, 0.5f, 0f), Vector3f(2f, 2f, 2f))
        private val DRAGON_HEAD = class_804(Vector3f(0f, 0f, 0f), Vector3f(0f, 0.125f, 0f), Vector3f(1.25f, 1.25f, 1.25f))
        private val SHIELD = class_804(Vector3f(0f, 0f, 0f), Vector3f(0.6875f, 1.15625f, 0.54375f), Vector3f(1.4f, 1.4f, 1.4f))
        /**
         * Derived transforms use scale 1, so ITEM_SIZE alone sets the item size.
         */
        private val UNSCALED = Vector3f(1f, 1f, 1f)

        // the shelf's transform for a stack: fixed ones for shields and skulls,
        // otherwise derived from the model's item frame transform
        fun onShelfTransform(stack: class_1799, model: class_1087): class_804 {
            // Shields and skull blocks get fixed transforms whatever their model; the dragon head
            // is told apart by its skull type.
            when (val item = stack.method_7909()) {
                is class_1819 -> return SHIELD
                is class_1747 -> {
                    val block = item.method_7711()
                    if (block is class_2190) {
                        return if (block.method_9327() == class_2484.class_2486.field_11511) DRAGON_HEAD else SKULL
                    }
                }
            }
            // Models for which method_4713 is true take the default transform instead of one
            // derived from their frame transform.
            if (model.method_4713()) {
                return class_804.field_4284
            }
            return fromItemFrameTransform(model.method_4709().field_4306)
        }

        /**
         * Example: a frame transform with scale 0.5, no rotation and translation (1, 2, 3) becomes
         * yaw 180, translation (-1, 2, -3), scale 1; with rotation (0, 90, 0) it keeps rotation
         * and translation and only the scale becomes 1.
         */
        fun fromItemFrameTransform(fixed: class_804): class_804 {
            // only half-size frame transforms are adapted
            if (fixed.field_4285.x != 0.5f || fixed.field_4285.y != 0.5f || fixed.field_4285.z != 0.5f) {
                // The comparison is exact, so any other frame scale, even a near one, takes the
                // default transform.
                return class_804.field_4284
            }
            // rotated: keep rotation and translation, drop the scale
            if (fixed.field_4287.x != 0f || fixed.field_4287.y != 0f || fixed.field_4287.z != 0f) {
                // The vectors are copied, so the new transform shares none with the model's own
                // transform.
                return class_804(Vector3f(fixed.field_4287), Vector3f(fixed.field_4286), UNSCALED)
            }
            // unrotated: yaw a half turn and mirror the translation to match
            return class_804(Vector3f(0f, 180f, 0f), Vector3f(-fixed.field_4286.x, fixed.field_4286.y, -fixed.field_4286.z), UNSCALED)
        }
    }
}
