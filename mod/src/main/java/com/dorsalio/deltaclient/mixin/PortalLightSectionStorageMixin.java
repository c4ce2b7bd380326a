/*
 * Two hooks on class_3560 work together. The constructor hook records both the map passed to
 * Long2ObjectMaps.synchronize and the wrapper it returns. The method_15527 hook later swaps
 * iteration over that wrapper for a fast iterator over the recorded backing map. Both hooks act
 * only while PortalSceneContext is active on the render thread, and the second also needs the
 * owner's method_16399 to return a PortalPreviewLevel. With require = 0, either injection may fail
 * to apply without an error, and in that case the original calls run.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.ultraportal.PortalChunkBuildProbe;
import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;
import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.class_2804;
import net.minecraft.class_2823;
import net.minecraft.class_3560;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// For light storages created on the render thread while a portal scene is active, remembers the
// backing map behind the synchronized queue wrapper so preview-level iteration can walk the backing
// map directly while holding the wrapper's lock.
@Mixin(class_3560.class)
public abstract class PortalLightSectionStorageMixin {
    /**
     * Supplies method_16399, whose result decides whether this storage belongs to a preview level.
     */
    @Shadow @Final protected class_2823 field_15803;
    /**
     * Compared by identity with the iterated map, so only iteration over this exact field is
     * redirected.
     */
    @Shadow @Final protected Long2ObjectMap<class_2804> field_15807;

    /**
     * Set only by the constructor hook when all its conditions hold; otherwise it stays null and
     * the iteration hook falls back to the original.
     */
    @Unique private Long2ObjectMap<class_2804> delta$previewQueuedSections;
    /**
     * Kept for an identity check: the iteration hook acts only when the map it receives is this
     * exact wrapper object.
     */
    @Unique private Long2ObjectMap<class_2804> delta$previewQueueWrapper;

    @WrapOperation(method = "<init>(Lnet/minecraft/class_1944;Lnet/minecraft/class_2823;Lnet/minecraft/class_3556;)V",
            at = @At(value = "INVOKE",
                    target = "Lit/unimi/dsi/fastutil/longs/Long2ObjectMaps;synchronize(Lit/unimi/dsi/fastutil/longs/Long2ObjectMap;)Lit/unimi/dsi/fastutil/longs/Long2ObjectMap;",
                    remap = false),
            require = 0)
    private Long2ObjectMap<class_2804> delta$rememberPreviewQueue(
            Long2ObjectMap<class_2804> backing,
            Operation<Long2ObjectMap<class_2804>> original) {
        Long2ObjectMap<class_2804> synchronizedMap = original.call(backing);
        // The exact class comparison excludes subclasses and other wrapper types, so the backing
        // reference is recorded only when synchronize returned a plain
        // Long2ObjectMaps.SynchronizedMap.
        if (PortalSceneContext.isActive()
                && RenderSystem.isOnRenderThread()
                && synchronizedMap.getClass() == Long2ObjectMaps.SynchronizedMap.class) {
            delta$previewQueuedSections = backing;
            delta$previewQueueWrapper = synchronizedMap;
        }
        return synchronizedMap;
    }

    @WrapOperation(method = "method_15527(Lnet/minecraft/class_3558;)V",
            at = @At(value = "INVOKE",
                    target = "Lit/unimi/dsi/fastutil/longs/Long2ObjectMaps;fastIterator(Lit/unimi/dsi/fastutil/longs/Long2ObjectMap;)Lit/unimi/dsi/fastutil/objects/ObjectIterator;",
                    remap = false),
            require = 0)
    private ObjectIterator<Long2ObjectMap.Entry<class_2804>> delta$reusePreviewQueueEntry(
            Long2ObjectMap<class_2804> map,
            Operation<ObjectIterator<Long2ObjectMap.Entry<class_2804>>> original) {
        // Every condition must hold. The map has to be both field_15807 and the recorded wrapper,
        // which ties the redirect to a storage that was built while a portal scene was active.
        if (!PortalSceneContext.isActive()
                || !RenderSystem.isOnRenderThread()
                || !(field_15803.method_16399() instanceof PortalPreviewLevel)
                || map != field_15807
                || map != delta$previewQueueWrapper
                || delta$previewQueuedSections == null) {
            return original.call(map);
        }

        // Synchronizes on the wrapper object, the monitor a synchronized fastutil map uses by
        // default, while the probe is notified and the iterator is created.
        synchronized (map) {
            PortalChunkBuildProbe.lightFastIterator();
            return Long2ObjectMaps.fastIterator(delta$previewQueuedSections);
        }
    }
}
