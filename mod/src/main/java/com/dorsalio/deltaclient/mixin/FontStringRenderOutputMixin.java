/*
 * Wraps the buffer-source lookup inside the font's per-glyph output so that consecutive glyphs
 * with the same render type reuse one vertex consumer. The last type and its consumer are kept on
 * the output instance. A different type, or the flag being off, falls through to the real
 * getBuffer call and refreshes that pair.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.perf.PerfFlags;

import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Reuses the vertex consumer for consecutive glyphs that share a render type in the font's
 * per-glyph output, instead of asking the buffer source for it on every glyph.
 * {@link PerfFlags#TEXT_BUFFER_PER_RUN} switches back to the direct call.
 */
@Mixin(targets = "net/minecraft/class_327$class_5232")
public abstract class FontStringRenderOutputMixin {

    /**
     * Compared by reference identity, not equals, against the next glyph's type.
     */
    @Unique private class_1921 deltaclient$lastType;
    @Unique private class_4588 deltaclient$lastConsumer;

    @WrapOperation(
            method = "accept(ILnet/minecraft/class_2583;I)Z",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4597;getBuffer(Lnet/minecraft/class_1921;)Lnet/minecraft/class_4588;"))
    private class_4588 deltaclient$bufferPerRun(class_4597 source, class_1921 type,
                                                Operation<class_4588> original) {
        // Same render type as the previous glyph: hand back the consumer fetched for it.
        if (type == this.deltaclient$lastType && PerfFlags.TEXT_BUFFER_PER_RUN.enabled) {
            return this.deltaclient$lastConsumer;
        }
        class_4588 consumer = original.call(source, type);
        // Recorded even when the flag is off, so switching it on mid-run starts from the most
        // recent fetch. Example: with types A, A, B, the flag on makes two getBuffer calls and the
        // flag off makes three.
        this.deltaclient$lastType = type;
        this.deltaclient$lastConsumer = consumer;
        return consumer;
    }
}
