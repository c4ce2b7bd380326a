/*
 * Draws the Charizard cosmetic pieces (two wings, six tail segments and a tail flame, each in a
 * normal and a shiny form) as animated item models attached to an entity's model.
 * renderCharizardCosmetic picks wings, tail or both from the variant id, falling back to the
 * cosmetic id. The wing and tail functions then choose shiny or normal stacks and compute
 * sine-based angles from the context's tick age. Every piece goes through renderItemStack, which
 * wraps a caller-supplied transform and one item draw between a matrix push and pop, so no piece's
 * rotation carries into the next. The piece stacks are top-level values built once and shared by
 * every frame.
 */
package com.dorsalio.deltaclient.cosmetic.renderer

import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticVariant
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_310
import net.minecraft.class_4608
import net.minecraft.class_7833
import net.minecraft.class_811
import net.minecraft.class_9280
import net.minecraft.class_9334
import net.minecraft.class_976
import kotlin.math.sin

// Charizard wings
val LEFT_WING = class_1799(class_1802.field_8407).apply {
    // Every piece is the same base item, told apart only by the number given to class_9280. Each
    // shiny piece's number is 9 above its normal counterpart, for example 7553 to 7562.
    method_57379(class_9334.field_49637, class_9280(7553))
}
val RIGHT_WING = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7554))
}

// Charizard tail
val TAIL_SEGMENT_1 = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7555))
}
val TAIL_SEGMENT_2 = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7556))
}
val TAIL_SEGMENT_3 = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7557))
}
val TAIL_SEGMENT_4 = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7558))
}
val TAIL_SEGMENT_5 = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7559))
}
val TAIL_SEGMENT_6 = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7560))
}
val TAIL_FLAME = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7561))
}

// Shiny Charizard wings
val LEFT_WING_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7562))
}
val RIGHT_WING_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7563))
}

// Shiny Charizard tail
val TAIL_SEGMENT_1_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7564))
}
val TAIL_SEGMENT_2_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7565))
}
val TAIL_SEGMENT_3_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7566))
}
val TAIL_SEGMENT_4_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7567))
}
val TAIL_SEGMENT_5_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7568))
}
val TAIL_SEGMENT_6_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7569))
}
val TAIL_FLAME_SHINY = class_1799(class_1802.field_8407).apply {
    method_57379(class_9334.field_49637, class_9280(7570))
}



/**
 * Check if a cosmetic is any Charizard cosmetic
 */
fun isCharizardCosmetic(cosmetic: Cosmetic, variant: CosmeticVariant?): Boolean {
    // A non-null variant's id wins over the cosmetic's own id. These six ids must match the
    // branches of renderCharizardCosmetic, or a cosmetic could be accepted here yet draw nothing.
    val id = variant?.id ?: cosmetic.id
    return id == "charizard_set" || id == "shiny_charizard_set" ||
           id == "charizard_tail" || id == "shiny_charizard_tail" ||
           id == "charizard_wings" || id == "shiny_charizard_wings"
}

/**
 * Render a Charizard cosmetic
 */
fun renderCharizardCosmetic(
    context: CosmeticLayer.RenderContext,
    cosmetic: Cosmetic,
    variant: CosmeticVariant? = null
) {
    val id = variant?.id ?: cosmetic.id
    
    // Set ids draw the wings before the tail. Any id not listed matches no branch and draws
    // nothing, without an error.
    when (id) {
        "charizard_set" -> {
            renderCharizardWings(context, shiny = false)
            renderCharizardTail(context, shiny = false)
        }
        "shiny_charizard_set" -> {
            renderCharizardWings(context, shiny = true)
            renderCharizardTail(context, shiny = true)
        }
        "charizard_wings" -> renderCharizardWings(context, shiny = false)
        "shiny_charizard_wings" -> renderCharizardWings(context, shiny = true)
        "charizard_tail" -> renderCharizardTail(context, shiny = false)
        "shiny_charizard_tail" -> renderCharizardTail(context, shiny = true)
    }
}

/**
 * Both wings share one animationTime, so they always move in step, mirrored.
 */
fun renderCharizardWings(context: CosmeticLayer.RenderContext, shiny: Boolean) {
    // Determine flap speed (faster while gliding)
    val speed = if (context.entity.method_6128()) 4 else 1
    // This is age in seconds times speed·π. At ageInTicks 20, partialTick 0 and speed 1 it is π,
    // and it advances four times faster when method_6128 is true.
    val animationTime = (context.ageInTicks + context.partialTick) / 20.0f * (speed * Math.PI)
    
    // Left wing with animation (opposite phase)
    val leftWingRotationY = (sin(animationTime * 0.7) * -6.0).toFloat()
    // At animationTime π the left wing gets Y = sin(0.7π)·-6 ≈ -4.85° and Z = sin(7π/6)·3 = -1.5°.
    // The right wing gets the same magnitudes with the signs flipped.
    val leftWingRotationZ = (sin(animationTime + Math.toRadians(30.0)) * 3.0).toFloat()
    val leftWing = if (shiny) LEFT_WING_SHINY else LEFT_WING
    renderCharizardWing(context, leftWing, leftWingRotationY, leftWingRotationZ)
    
    // Right wing (mirrored) with animation
    val rightWingRotationY = (sin(animationTime * 0.7) * 6.0).toFloat()
    // These are the left wing's formulas with both factors negated, so the two wings always hold
    // equal and opposite angles.
    val rightWingRotationZ = (sin(animationTime + Math.toRadians(30.0)) * -3.0).toFloat()
    val rightWing = if (shiny) RIGHT_WING_SHINY else RIGHT_WING
    renderCharizardWing(context, rightWing, rightWingRotationY, rightWingRotationZ)
}

private fun renderCharizardWing(
    context: CosmeticLayer.RenderContext,
    wing: class_1799,
    rotationY: Float,
    rotationZ: Float
) {
    renderItemStack(context, wing) {
        // The wing is first moved into field_3391's frame, then class_976.method_32798 is applied,
        // and only after that the flap rotations, so the animation is applied on top of that
        // frame.
        it.model.field_3391.method_22703(it.matrixStack)
        class_976.method_32798(it.matrixStack, false)
        // Y rotates before Z. Swapping the two calls gives a different combined orientation.
        it.matrixStack.method_22907(class_7833.field_40716.rotationDegrees(rotationY))
        it.matrixStack.method_22907(class_7833.field_40718.rotationDegrees(rotationZ))
    }
}

fun renderCharizardTail(context: CosmeticLayer.RenderContext, shiny: Boolean) {
    // Select appropriate tail segments
    val seg1 = if (shiny) TAIL_SEGMENT_1_SHINY else TAIL_SEGMENT_1
    // Every piece is chosen by the same shiny flag, so a tail never mixes shiny and normal
    // segments.
    val seg2 = if (shiny) TAIL_SEGMENT_2_SHINY else TAIL_SEGMENT_2
    val seg3 = if (shiny) TAIL_SEGMENT_3_SHINY else TAIL_SEGMENT_3
    val seg4 = if (shiny) TAIL_SEGMENT_4_SHINY else TAIL_SEGMENT_4
    val seg5 = if (shiny) TAIL_SEGMENT_5_SHINY else TAIL_SEGMENT_5
    val seg6 = if (shiny) TAIL_SEGMENT_6_SHINY else TAIL_SEGMENT_6
    val flame = if (shiny) TAIL_FLAME_SHINY else TAIL_FLAME
    
    // Render tail segments, each with its own swing amplitude
    renderCharizardTailSegment(context, seg1, 15.0f)
    // All segments share one phase and differ only in Y swing amplitude in degrees. When the sine
    // reaches 1, seg2 turns 14.8° and seg6 turns 15.8°. The flame is drawn last, after every
    // segment.
    renderCharizardTailSegment(context, seg2, 14.8f)
    renderCharizardTailSegment(context, seg3, 15.2f)
    renderCharizardTailSegment(context, seg4, 15.4f)
    renderCharizardTailSegment(context, seg5, 15.6f)
    renderCharizardTailSegment(context, seg6, 15.8f)
    
    // Render flame
    renderCharizardTailFlame(context, flame)
}

private fun renderCharizardTailFlame(
    context: CosmeticLayer.RenderContext,
    flame: class_1799
) {
    renderItemStack(context, flame) {
        it.model.field_3391.method_22703(it.matrixStack)
        class_976.method_32798(it.matrixStack, false)
        
        // This uses the same time base as the tail segments, so the flame stays in phase with
        // them. Unlike the wings, it has no faster mode.
        val animationTime = (it.ageInTicks + it.partialTick) / 20.0f * 2.9845130209103035
        
        // Scale animation
        val scaleX = 1.0f + (sin(animationTime * 5.0f) * 0.02).toFloat()
        val scaleY = 1.0f + (sin(animationTime * 0.4f) * 0.01).toFloat()
        val scaleZ = 1.0f + (sin(animationTime * 0.2f) * 0.01).toFloat()
        // Scaling is applied before the rotations. X varies by up to ±2% and Y and Z by up to ±1%
        // at slower rates, all centred on 1, so the size stays between 98% and 102%.
        it.matrixStack.method_22905(scaleX, scaleY, scaleZ)
        
        // Rotation animation
        val rotateX = (sin(animationTime * 0.7f) * -2.0f).toFloat()
        // 15.8° equals the sixth segment's amplitude, and the X sway matches every segment's, so
        // the flame moves together with that segment.
        val rotateY = (sin(animationTime * 0.7f) * 15.8f).toFloat()
        it.matrixStack.method_22907(class_7833.field_40714.rotationDegrees(rotateX))
        it.matrixStack.method_22907(class_7833.field_40716.rotationDegrees(rotateY))
    }
}

private fun renderCharizardTailSegment(
    context: CosmeticLayer.RenderContext,
    segment: class_1799,
    yOffset: Float
) {
    renderItemStack(context, segment) {
        it.model.field_3391.method_22703(it.matrixStack)
        class_976.method_32798(it.matrixStack, false)
        
        val animationTime = (it.ageInTicks + it.partialTick) / 20.0f * 2.9845130209103035
        
        // Rotation animation
        val rotateX = (sin(animationTime * 0.7f) * -2.0f).toFloat()
        // yOffset is used as the Y swing amplitude in degrees, not as a translation. The X sway of
        // ±2° is the same for every segment.
        val rotateY = (sin(animationTime * 0.7f) * yOffset).toFloat()
        it.matrixStack.method_22907(class_7833.field_40714.rotationDegrees(rotateX))
        it.matrixStack.method_22907(class_7833.field_40716.rotationDegrees(rotateY))
    }
}

/**
 * The lambda receives the same context, so it edits context.matrixStack directly. The draw casts
 * context.entity to class_1309, so callers must pass such an entity. The last draw argument adds
 * the entity's method_5628 value to the display mode's ordinal.
 */
private fun renderItemStack(
    context: CosmeticLayer.RenderContext,
    stack: class_1799,
    transformation: (CosmeticLayer.RenderContext) -> Unit
) {
    // This save must stay paired with the restore at the end. Otherwise transforms pile up on the
    // shared matrix stack across pieces and frames.
    context.matrixStack.method_22903()
    
    // Apply transformation
    transformation(context)
    
    // Render item
    class_310.method_1551().method_1480().method_23177(
        context.entity as class_1309,
        stack,
        class_811.field_4316,
        false,
        context.matrixStack,
        context.bufferSource,
        context.entity.method_37908(),
        context.packedLight,
        class_4608.field_21444,
        context.entity.method_5628() + class_811.field_4316.ordinal
    )
    
    context.matrixStack.method_22909()
}
