/*
 * Memoises override model resolution per override list, keyed by the float value of the list's
 * single property. The HEAD injection decides eligibility once per instance and computes the
 * property value. It then either cancels with a cached model or marks the value as pending, and
 * the RETURN injection stores vanilla's result for that value. The pending flag and value are
 * instance fields shared by the two injections, so they assume HEAD and RETURN belong to the same
 * call with no other call on this instance in between.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.perf.PerfFlags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1087;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1800;
import net.minecraft.class_5272;
import net.minecraft.class_638;
import net.minecraft.class_806;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches the resolved override model of {@code class_806#method_3495} by property value, for
 * override lists that test a single property and have many entries.
 *
 * <p>The lookup at HEAD returns a cached model when there is one; otherwise it marks the value as
 * pending and the RETURN injection stores whatever vanilla resolved. Gated by
 * {@link PerfFlags#OVERRIDE_BINARY_SEARCH}.
 */
@Mixin(class_806.class)
public abstract class ItemOverridesFastMixin {
    // Override lists shorter than this are left to the vanilla walk.
    @Unique private static final int MIN_OVERRIDES = 16;

    // Upper bound on cached values per override list.
    @Unique private static final int MAX_CACHED = 8192;

    /**
     * Set on the first call made with the flag enabled, and eligibility is never re-evaluated
     * afterwards, so the cache map exists only for eligible lists.
     */
    @Unique private boolean deltaclient$analysed;
    @Unique private boolean deltaclient$singleProperty;
    @Unique private Map<Float, class_1087> deltaclient$cache;
    @Unique private float deltaclient$pendingValue;
    @Unique private boolean deltaclient$pending;

    @Inject(
        method = "method_3495(Lnet/minecraft/class_1087;Lnet/minecraft/class_1799;Lnet/minecraft/class_638;Lnet/minecraft/class_1309;I)Lnet/minecraft/class_1087;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void deltaclient$lookup(class_1087 model, class_1799 stack, class_638 level,
                                    class_1309 entity, int seed,
                                    CallbackInfoReturnable<class_1087> cir) {
        // Cleared first so that a call exiting early below never lets RETURN store a result under
        // a stale value.
        this.deltaclient$pending = false;
        if (!PerfFlags.OVERRIDE_BINARY_SEARCH.enabled) return;

        class_806 self = (class_806) (Object) this;
        if (!this.deltaclient$analysed) {
            this.deltaclient$analysed = true;
            // Only lists keyed on exactly one property, with enough entries, are cached.
            this.deltaclient$singleProperty = self.field_28793.length == 1
                && self.field_28792.length >= MIN_OVERRIDES;
            if (this.deltaclient$singleProperty) {
                this.deltaclient$cache = new ConcurrentHashMap<>();
            }
        }
        if (!this.deltaclient$singleProperty) return;

        class_1800 property = class_5272.method_27878(stack, self.field_28793[0]);
        // No property function for this stack: leave the lookup to vanilla.
        if (property == null) return;
        float value = property.call(stack, level, entity, seed);
        // Only whole-number values are cached.
        if (value != (float) Math.rint(value)) return;

        // The primitive value is boxed to a Float key, so equal whole numbers map to the same
        // entry.
        class_1087 cached = this.deltaclient$cache.get(value);
        if (cached != null) {
            cir.setReturnValue(cached);
            return;
        }
        // On a miss vanilla resolves normally, and the RETURN injection picks up this value.
        this.deltaclient$pendingValue = value;
        this.deltaclient$pending = true;
    }

    @Inject(
        method = "method_3495(Lnet/minecraft/class_1087;Lnet/minecraft/class_1799;Lnet/minecraft/class_638;Lnet/minecraft/class_1309;I)Lnet/minecraft/class_1087;",
        at = @At("RETURN")
    )
    private void deltaclient$remember(class_1087 model, class_1799 stack, class_638 level,
                                      class_1309 entity, int seed,
                                      CallbackInfoReturnable<class_1087> cir) {
        if (!this.deltaclient$pending) return;
        // Reset before storing so a pending value is used at most once.
        this.deltaclient$pending = false;

        class_1087 result = cir.getReturnValue();
        // Null results are not cached, and the cache stops growing at MAX_CACHED entries.
        if (result != null && this.deltaclient$cache.size() < MAX_CACHED) {
            // Once 8192 entries exist, new values are resolved by vanilla on every call.
            this.deltaclient$cache.put(this.deltaclient$pendingValue, result);
        }
    }
}
