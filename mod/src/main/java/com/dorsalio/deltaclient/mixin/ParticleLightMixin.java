/*
 * Caches a particle's light lookup so that repeated method_3068 calls for the same block within
 * one game tick reuse the value instead of querying light again. This happens only while
 * PerfFlags.PARTICLE_LIGHT_PER_TICK is enabled.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.perf.PerfFlags;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_703.class)
public abstract class ParticleLightMixin {

    @Shadow @Final protected class_638 field_3851;

    /**
     * Each particle instance holds its own single-entry cache, and Long.MIN_VALUE marks that
     * nothing has been stored yet.
     */
    @Unique
    private long deltaclient$lightBlock = Long.MIN_VALUE;
    @Unique
    private long deltaclient$lightTick = Long.MIN_VALUE;
    @Unique
    private int deltaclient$light;

    @WrapOperation(
        method = "method_3068(F)I",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/class_761;method_23794(Lnet/minecraft/class_1920;Lnet/minecraft/class_2338;)I"))
    private int deltaclient$lightPerTick(class_1920 getter, class_2338 pos,
                                         Operation<Integer> original) {
        // With the flag off, every call goes straight to the original light query and the cache
        // fields are left alone.
        if (!PerfFlags.PARTICLE_LIGHT_PER_TICK.enabled) {
            return original.call(getter, pos);
        }
        // Reuse the last light value while the block and game tick are unchanged.
        long block = pos.method_10063();
        long time = this.field_3851.method_8510();
        // Both keys must match. A particle that stays in one block across three frames of the same
        // tick triggers one real query and two reuses. A tick change or a move to another block
        // forces a fresh query.
        if (block == this.deltaclient$lightBlock && time == this.deltaclient$lightTick) {
            return this.deltaclient$light;
        }
        int light = original.call(getter, pos);
        this.deltaclient$lightBlock = block;
        this.deltaclient$lightTick = time;
        this.deltaclient$light = light;
        return light;
    }
}
