/*
 * Widens two literal limits inside the Vector3f-returning methods method_3407 and method_3405 of
 * class_785$class_786, replacing every -16.0F with -32.0F and every 32.0F with 64.0F.
 */
package dev.delta.deltamod.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "net/minecraft/class_785$class_786")
public abstract class BlockElementDeserializerMixin {
    /**
     * Together with the next handler, this moves the method_3407 pair from -16/32 to -32/64,
     * doubling the span between them from 48 to 96.
     */
    @ModifyConstant(method = "method_3407(Lcom/google/gson/JsonObject;)Lorg/joml/Vector3f;", constant = @Constant(floatValue = -16.0F))
    private float deltamod$expandFromMin(float original) {
        return -32.0F;
    }

    @ModifyConstant(method = "method_3407(Lcom/google/gson/JsonObject;)Lorg/joml/Vector3f;", constant = @Constant(floatValue = 32.0F))
    private float deltamod$expandFromMax(float original) {
        return 64.0F;
    }

    /**
     * method_3405 gets the same two replacements, so both methods use identical limits after the
     * change.
     */
    @ModifyConstant(method = "method_3405(Lcom/google/gson/JsonObject;)Lorg/joml/Vector3f;", constant = @Constant(floatValue = -16.0F))
    private float deltamod$expandToMin(float original) {
        return -32.0F;
    }

    @ModifyConstant(method = "method_3405(Lcom/google/gson/JsonObject;)Lorg/joml/Vector3f;", constant = @Constant(floatValue = 32.0F))
    private float deltamod$expandToMax(float original) {
        return 64.0F;
    }
}
