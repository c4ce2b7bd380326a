/*
 * Changes and measures Sodium GlBufferArena growth for arenas created during a portal preview. The
 * constructor hook records the preview level that was current at creation. delta$ownedPreview then
 * gates every other hook, so arenas that belong to anything else behave exactly as before. For
 * owned arenas, upload asks PortalArenaGrowth for a target capacity instead of the raw pending
 * amount. While PortalChunkBuildProbe is active, resizes, storage allocations and segment copies
 * are timed with System.nanoTime and reported to it.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.ultraportal.PortalArenaGrowth;
import com.dorsalio.deltaclient.ultraportal.PortalChunkBuildProbe;
import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;
import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import net.caffeinemc.mods.sodium.client.gl.arena.GlBufferArena;
import net.caffeinemc.mods.sodium.client.gl.buffer.GlBuffer;
import net.caffeinemc.mods.sodium.client.gl.buffer.GlBufferUsage;
import net.caffeinemc.mods.sodium.client.gl.buffer.GlMutableBuffer;
import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GlBufferArena.class, remap = false)
public abstract class IrisPortalBufferArenaMixin {
    /**
     * These are shadowed arena counters. The resize probe multiplies capacity by stride to report
     * a byte size.
     */
    @Shadow private long capacity;
    @Shadow private long used;
    @Shadow @Final private int stride;
    @Shadow @Final private int resizeIncrement;

    /**
     * Holds the PortalPreviewLevel that was current when this arena was built, or null. Only the
     * constructor hook writes it, so an arena that starts unowned never becomes owned.
     */
    @Unique
    private class_638 delta$previewOwner;

    @Inject(
            method = "<init>(Lnet/caffeinemc/mods/sodium/client/gl/device/CommandList;IILnet/caffeinemc/mods/sodium/client/gl/arena/staging/StagingBuffer;)V",
            at = @At("RETURN"),
            require = 1
    )
    private void delta$rememberPreviewOwner(CallbackInfo ci) {
        // Both conditions are checked only at construction. An arena built outside an active
        // portal scene, or off the render thread, is never treated as a preview arena.
        if (!PortalSceneContext.isActive() || !RenderSystem.isOnRenderThread()) return;
        class_638 level = class_310.method_1551().field_1687;
        // Only a PortalPreviewLevel is recorded; any other current level leaves the owner null.
        if (level instanceof PortalPreviewLevel) delta$previewOwner = level;
    }

    @Unique
    private boolean delta$ownedPreview() {
        // All four conditions must hold on every call. The owner is compared by identity with the
        // current level, so an arena stops counting as owned as soon as another level is current
        // or the portal scene ends.
        return delta$previewOwner != null
                && PortalSceneContext.isActive()
                && RenderSystem.isOnRenderThread()
                && class_310.method_1551().field_1687 == delta$previewOwner;
    }

    @WrapOperation(
            method = "upload(Lnet/caffeinemc/mods/sodium/client/gl/device/CommandList;Ljava/util/stream/Stream;)Z",
            at = @At(value = "INVOKE", target = "Lnet/caffeinemc/mods/sodium/client/gl/arena/GlBufferArena;ensureCapacity(Lnet/caffeinemc/mods/sodium/client/gl/device/CommandList;J)V"),
            require = 1
    )
    private void delta$correctPreviewCapacity(GlBufferArena arena, CommandList commands, long pendingBytes,
                                              Operation<Void> original) {
        // Arenas that are not owned keep the original request unchanged.
        if (!delta$ownedPreview()) {
            original.call(arena, commands, pendingBytes);
            return;
        }
        // requestedElements is only reported to the probe; the actual request comes from
        // targetCapacity.
        long requestedElements = PortalArenaGrowth.elementsForBytes(pendingBytes, stride);
        long target = PortalArenaGrowth.targetCapacity(capacity, used, pendingBytes, stride, resizeIncrement);
        PortalChunkBuildProbe.arenaGrowth(pendingBytes, requestedElements);
        // The original call takes a pending amount rather than a total, so used is subtracted from
        // the target. For example, used = 100 and target = 400 requests 300.
        original.call(arena, commands, target - used);
    }

    @WrapMethod(method = "resize(Lnet/caffeinemc/mods/sodium/client/gl/device/CommandList;J)V")
    private void delta$measurePreviewResize(CommandList commands, long newCapacity, Operation<Void> original) {
        // Timing needs both ownership and an active probe; in every other case resize runs as
        // normal with no extra work.
        if (!delta$ownedPreview() || !PortalChunkBuildProbe.isActive()) {
            original.call(commands, newCapacity);
            return;
        }
        // The old size is read before the call because the finally block reads capacity again
        // afterwards. If capacity goes from 1000 to 2000 with stride 16, the probe receives 16000
        // and 32000.
        long oldBytes = capacity * stride;
        long started = System.nanoTime();
        try {
            original.call(commands, newCapacity);
        } finally {
            // This is in a finally block, so the sample is reported even when resize throws; the
            // exception still propagates.
            PortalChunkBuildProbe.arenaResized(oldBytes, capacity * stride, System.nanoTime() - started);
        }
    }

    @WrapOperation(
            method = "transferSegments(Lnet/caffeinemc/mods/sodium/client/gl/device/CommandList;Ljava/util/Collection;J)V",
            at = @At(value = "INVOKE", target = "Lnet/caffeinemc/mods/sodium/client/gl/device/CommandList;allocateStorage(Lnet/caffeinemc/mods/sodium/client/gl/buffer/GlMutableBuffer;JLnet/caffeinemc/mods/sodium/client/gl/buffer/GlBufferUsage;)V"),
            require = 1
    )
    private void delta$measurePreviewAllocation(CommandList commands, GlMutableBuffer buffer, long bytes,
                                                GlBufferUsage usage,
                                                Operation<Void> original) {
        // The gating is the same as for resize. Only owned arenas with an active probe have
        // allocateStorage calls inside transferSegments timed.
        if (!delta$ownedPreview() || !PortalChunkBuildProbe.isActive()) {
            original.call(commands, buffer, bytes, usage);
            return;
        }
        long started = System.nanoTime();
        try {
            original.call(commands, buffer, bytes, usage);
        } finally {
            // The elapsed time is reported even if allocation throws, together with the requested
            // byte count.
            PortalChunkBuildProbe.arenaAllocated(bytes, System.nanoTime() - started);
        }
    }

    @WrapOperation(
            method = "transferSegments(Lnet/caffeinemc/mods/sodium/client/gl/device/CommandList;Ljava/util/Collection;J)V",
            at = @At(value = "INVOKE", target = "Lnet/caffeinemc/mods/sodium/client/gl/device/CommandList;copyBufferSubData(Lnet/caffeinemc/mods/sodium/client/gl/buffer/GlBuffer;Lnet/caffeinemc/mods/sodium/client/gl/buffer/GlBuffer;JJJ)V"),
            require = 1
    )
    private void delta$measurePreviewMigration(CommandList commands, GlBuffer source, GlBuffer destination,
                                               long sourceOffset, long targetOffset, long bytes,
                                               Operation<Void> original) {
        // Every copyBufferSubData call inside transferSegments is timed under the same gating; the
        // buffers and offsets pass through unchanged.
        if (!delta$ownedPreview() || !PortalChunkBuildProbe.isActive()) {
            original.call(commands, source, destination, sourceOffset, targetOffset, bytes);
            return;
        }
        long started = System.nanoTime();
        try {
            original.call(commands, source, destination, sourceOffset, targetOffset, bytes);
        } finally {
            // Only the copied byte count and the duration reach the probe, and they are reported
            // even on failure.
            PortalChunkBuildProbe.arenaCopied(bytes, System.nanoTime() - started);
        }
    }
}
