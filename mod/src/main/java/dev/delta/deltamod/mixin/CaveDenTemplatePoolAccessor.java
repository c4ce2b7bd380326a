/*
 * Invoker for method_27233 on a class_3781 pool element, so callers can get the class_3499
 * template it resolves through a class_3485 manager.
 */
package dev.delta.deltamod.mixin;

import net.minecraft.class_3485;
import net.minecraft.class_3499;
import net.minecraft.class_3781;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the template behind a single pool element. */
@Mixin(class_3781.class)
public interface CaveDenTemplatePoolAccessor {
    @Invoker("method_27233")
    class_3499 delta$getTemplate(class_3485 manager);
}
