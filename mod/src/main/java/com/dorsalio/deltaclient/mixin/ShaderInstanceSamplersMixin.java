/*
 * Trims the per-draw sampler setup of method_60897 down to the Sampler<N> slots that shaders
 * actually use. Two per-shader counters link four injections. While loopBound is -1 the original loop
 * runs, loopCall raises seenBound to one past the highest slot written, and the RETURN hook copies
 * that into loopBound. After that, with the flag on, the HEAD hook writes the remapped textures
 * itself and the STORE hook skips the original loop. Both counters belong to the shader instance
 * and nothing here resets them, so one learning draw fixes the bound for that shader.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.perf.PerfFlags;
import com.dorsalio.deltaclient.render.pokemon.PokemonRenderStats;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.class_5944;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Limits the per-draw sampler upload to the {@code Sampler<N>} slots actually requested.
 *
 * <p>While the bound is unknown, the vanilla sampler loop runs and the highest requested
 * {@code Sampler<N>} index is recorded. Once learned, the vanilla loop is skipped and only
 * the declared sampler names below the bound are written, from the matching shader texture
 * slots, before the uniforms are marked dirty.
 */
@Mixin(class_5944.class)
public abstract class ShaderInstanceSamplersMixin {

    @Shadow
    @Final
    private Map<String, Object> field_29487;

    @Shadow
    @Final
    private List<String> field_29488;

    @Shadow
    public abstract void method_1279();

    /**
     * Number of {@code Sampler} slots in use, or {@code -1} while unknown. Kept per shader
     * instance.
     */
    @Unique
    private int deltaclient$loopBound = -1;

    /**
     * Once the bound is known and the flag is on, the first int stored in the method becomes
     * Integer.MAX_VALUE, which is what skips the original sampler loop. Before that, the value
     * passes through unchanged. require = 0 lets the mixin apply even if no such store matches.
     */
    @ModifyVariable(
            method = "method_60897(Lnet/minecraft/class_293$class_5596;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/class_1041;)V",
            at = @At(value = "STORE", ordinal = 0),
            ordinal = 0,
            require = 0)
    private int deltaclient$skipSamplerLoop(int index) {
        return deltaclient$loopBound >= 0 && PerfFlags.SHADER_DECLARED_SAMPLERS.enabled ? Integer.MAX_VALUE : index;
    }

    @WrapOperation(
            method = "method_60897(Lnet/minecraft/class_293$class_5596;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/class_1041;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5944;method_34583(Ljava/lang/String;Ljava/lang/Object;)V"))
    private void deltaclient$loopCall(class_5944 shader, String name, Object texture, Operation<Void> original) {
        // With the flag off, every write goes through and nothing is learned. With the flag on and
        // the bound known, the write is dropped because the HEAD hook already made it. Otherwise
        // the slot raises seenBound; for example, a write for Sampler2 lifts it from 1 to 3.
        if (PerfFlags.SHADER_DECLARED_SAMPLERS.enabled) {
            if (deltaclient$loopBound >= 0) {
                PokemonRenderStats.samplerWritesSkipped++;
                return;
            }
            // Learn the highest Sampler<N> slot actually requested.
            int slot = deltaclient$slotOf(name);
            if (slot >= deltaclient$seenBound) {
                deltaclient$seenBound = slot + 1;
            }
        }
        PokemonRenderStats.samplerWritesMade++;
        original.call(shader, name, texture);
    }

    /** Running maximum of the slot indices requested while the bound is still unknown. */
    @Unique
    private int deltaclient$seenBound;

    @Inject(
            method = "method_60897(Lnet/minecraft/class_293$class_5596;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/class_1041;)V",
            at = @At("RETURN"))
    private void deltaclient$learnLoopBound(CallbackInfo ci) {
        // Only the first call that saw a slot sets the bound. For example, a draw writing Sampler0
        // and Sampler2 leaves seenBound at 3, so loopBound becomes 3. A draw with no Sampler names
        // keeps seenBound at 0, and learning continues.
        if (deltaclient$loopBound < 0 && deltaclient$seenBound > 0) {
            deltaclient$loopBound = deltaclient$seenBound;
        }
    }

    /** The {@code N} in {@code Sampler<N>}, or {@code -1} for any other name. */
    @Unique
    private static int deltaclient$slotOf(String name) {
        int length = name.length();
        // Lengths 8 to 13 allow one to six digits after the seven-letter prefix, so the slot is at
        // most 999999 and cannot overflow. Sampler0 gives 0, Sampler12 gives 12, and Sampler01 and
        // SamplerX give -1.
        if (length < 8 || length > 13 || !name.startsWith("Sampler")) {
            return -1;
        }
        // Zero-padded indices and non-digit suffixes are not treated as slots.
        if (length > 8 && name.charAt(7) == '0') {
            return -1;
        }
        int slot = 0;
        for (int i = 7; i < length; i++) {
            int digit = name.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                return -1;
            }
            slot = slot * 10 + digit;
        }
        return slot;
    }

    // ---- resolved remap; rebuilt only when the samplers or the bound change ------------

    /** {@code deltaclient$names[k]} is the sampler name written from shader texture slot {@code deltaclient$slots[k]}. */
    @Unique
    private String[] deltaclient$names;

    @Unique
    private int[] deltaclient$slots;

    @Unique
    private int deltaclient$resolvedFor = -1;

    @Unique
    private int deltaclient$resolvedBound = -1;

    @Inject(
            method = "method_60897(Lnet/minecraft/class_293$class_5596;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/class_1041;)V",
            at = @At("HEAD"))
    private void deltaclient$declaredSamplers(CallbackInfo ci) {
        // Until a bound is learned, or while the flag is off, the original loop does all the
        // writing.
        if (deltaclient$loopBound < 0 || !PerfFlags.SHADER_DECLARED_SAMPLERS.enabled) {
            return;
        }

        // Re-resolve when the sampler name list or the learned bound changed.
        if (deltaclient$resolvedFor != this.field_29488.size() || deltaclient$resolvedBound != deltaclient$loopBound) {
            deltaclient$resolve();
        }

        String[] memo = deltaclient$names;
        int[] memoS = deltaclient$slots;
        int bound = memo.length;
        // Each kept name gets the texture currently bound to its slot, and method_1279 is called
        // once after all the puts.
        for (int k = 0; k < bound; k++) {
            this.field_29487.put(memo[k], RenderSystem.getShaderTexture(memoS[k]));
        }
        this.method_1279();

        PokemonRenderStats.samplerWritesMade += bound;
    }

    /**
     * Rebuilds the remap from the declared sampler names, keeping the first name for each
     * {@code Sampler<N>} slot below the learned bound, in declaration order.
     */
    @Unique
    private void deltaclient$resolve() {
        int bound = deltaclient$loopBound;
        int count = this.field_29488.size();
        String[] names = new String[count];
        int[] slots = new int[count];
        int kept = 0;
        // Take bound 2 and names [Sampler1, Diffuse, Sampler1, Sampler3, Sampler0]. Diffuse is not
        // a slot, Sampler3 is not below the bound, and the second Sampler1 repeats slot 1. That
        // leaves names [Sampler1, Sampler0] and slots [1, 0]. Null names are skipped.
        for (int i = 0; i < count; i++) {
            String name = this.field_29488.get(i);
            int slot = name == null ? -1 : deltaclient$slotOf(name);
            if (slot < 0 || slot >= bound) {
                continue;
            }
            boolean duplicate = false;
            for (int j = 0; j < kept; j++) {
                if (slots[j] == slot) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                names[kept] = name;
                slots[kept] = slot;
                kept++;
            }
        }
        this.deltaclient$names = Arrays.copyOf(names, kept);
        this.deltaclient$slots = Arrays.copyOf(slots, kept);
        // Recording the list size and the bound lets the HEAD hook skip rebuilding until either
        // one changes.
        this.deltaclient$resolvedFor = count;
        this.deltaclient$resolvedBound = bound;
    }

}
