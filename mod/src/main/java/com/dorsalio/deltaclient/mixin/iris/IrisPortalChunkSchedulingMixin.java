/*
 * Throttles and measures Sodium chunk work for a section manager whose level is a
 * PortalPreviewLevel while a portal scene is active. The scheduling hooks turn important rebuilds
 * and sorts into ordinary ones when the probe asks for deferral. The updateChunks wrapper sets
 * per-call flags and seeds the shared budget with outstanding work, and the hasBudgetFor hook then
 * charges that budget for each section. The uploadChunks wrapper opens an upload budget that the
 * poll hook charges by byte size. The flags are true only inside the wrapped calls, so the inner
 * hooks pass through elsewhere, and the upload bound reads the immediate flag left by the previous
 * update.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.ultraportal.PortalChunkBudget;
import com.dorsalio.deltaclient.ultraportal.PortalChunkBuildProbe;
import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;
import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkUpdateType;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.BuilderTaskOutput;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildOutput;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkSortOutput;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkJobCollector;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkJobResult;
import net.caffeinemc.mods.sodium.client.render.chunk.data.BuiltSectionMeshParts;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RenderSectionManager.class, remap = false)
public abstract class IrisPortalChunkSchedulingMixin {
    
    @Shadow
    @Final
    private class_638 level;
    @Shadow @Final private ChunkBuilder builder;
    @Shadow @Final private ConcurrentLinkedDeque<ChunkJobResult<? extends BuilderTaskOutput>> buildResults;
    @Shadow private Map<ChunkUpdateType, ArrayDeque<RenderSection>> taskLists;
    /**
     * Shared between both phases: beginPreparation and tryPrepare during updateChunks, beginUpload
     * and tryUpload during uploadChunks.
     */
    @Unique private final PortalChunkBudget delta$workBudget = new PortalChunkBudget();
    /**
     * True only while a preview updateChunks runs inside the wrapper, so hasBudgetFor calls made
     * at any other time pass through uncounted.
     */
    @Unique private boolean delta$updating;
    @Unique private boolean delta$boundedPreparation;
    /**
     * Kept across calls because uploadChunks takes no immediate argument. It is false until the
     * first preview update.
     */
    @Unique private boolean delta$lastUpdateImmediate;
    /**
     * Counts hasBudgetFor checks that passed during the current update; sent to the probe when it
     * finishes.
     */
    @Unique private int delta$preparationSteps;
    @Unique private boolean delta$uploading;
    @Unique private boolean delta$boundedUpload;
    /**
     * Count and byte total of results handed out since the current upload began; reset at each
     * uploadChunks.
     */
    @Unique private int delta$uploadResults;
    @Unique private long delta$uploadBytes;

    @Unique
    private boolean delta$detached() {
        // Both conditions must hold, so the main world's manager never sees any of these changes,
        // even while a portal scene is active.
        return PortalSceneContext.isActive() && level instanceof PortalPreviewLevel;
    }

    @ModifyExpressionValue(
            method = "scheduleRebuild(IIIZ)V",
            at = @At(value = "FIELD", target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/ChunkUpdateType;IMPORTANT_REBUILD:Lnet/caffeinemc/mods/sodium/client/render/chunk/ChunkUpdateType;"),
            require = 1)
    private ChunkUpdateType delta$deferPreviewRebuild(ChunkUpdateType original) {
        boolean detached = delta$detached();
        // The promotion is reported whether or not it gets downgraded, so the probe sees every
        // important rebuild request.
        PortalChunkBuildProbe.rebuildPromotion(detached);
        // Swapping the IMPORTANT_REBUILD read for REBUILD schedules the section as an ordinary
        // rebuild, only for preview managers with deferral on.
        return detached && PortalChunkBuildProbe.shouldDeferPreviewTasks() ? ChunkUpdateType.REBUILD : original;
    }

    @ModifyExpressionValue(
            method = "scheduleSort(JZ)V",
            at = @At(value = "FIELD", target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/ChunkUpdateType;IMPORTANT_SORT:Lnet/caffeinemc/mods/sodium/client/render/chunk/ChunkUpdateType;"),
            require = 1)
    private ChunkUpdateType delta$deferPreviewSort(ChunkUpdateType original) {
        boolean detached = delta$detached();
        // Same as the rebuild hook: report every promotion, and downgrade IMPORTANT_SORT to SORT
        // only when preview and deferral both hold.
        PortalChunkBuildProbe.sortPromotion(detached);
        return detached && PortalChunkBuildProbe.shouldDeferPreviewTasks() ? ChunkUpdateType.SORT : original;
    }

    @WrapMethod(method = "updateChunks(Z)V")
    private void delta$measurePreviewUpdate(boolean immediate, Operation<Void> original) {
        // Other managers run the original with no flags set, so the inner hooks leave them alone.
        if (!this.delta$detached()) {
            original.call(new Object[]{immediate});
            return;
        }

        boolean observing = PortalChunkBuildProbe.isActive();
        this.delta$updating = true;
        this.delta$lastUpdateImmediate = immediate;
        // Immediate updates are never bounded. A non-immediate one is bounded only while the probe
        // asks for deferral.
        this.delta$boundedPreparation = !immediate && PortalChunkBuildProbe.shouldDeferPreviewTasks();
        this.delta$preparationSteps = 0;
        long started = System.nanoTime();

        if (this.delta$boundedPreparation) {
            // Example: 3 scheduled jobs plus 2 busy threads give 5. With 20 results waiting, the
            // loop adds 11 and stops at 16.
            int outstanding = this.builder.getScheduledJobCount() + this.builder.getBusyThreadCount();
            // Count finished-but-not-uploaded results too, capped at 16.
            Iterator<ChunkJobResult<? extends BuilderTaskOutput>> results = this.buildResults.iterator();
            while (results.hasNext() && outstanding < 16) {
                results.next();
                ++outstanding;
            }
            this.delta$workBudget.beginPreparation(started, outstanding);
        }
        // Snapshot before the original runs, so the probe sees the work queued at the start of the
        // update.
        if (observing) {
            this.delta$observePendingWork();
        }
        try {
            original.call(new Object[]{immediate});
        }
        finally {
            // Reset in finally so a throwing update cannot leave the hasBudgetFor hook charging
            // later calls.
            this.delta$updating = false;
            this.delta$boundedPreparation = false;
            if (observing) {
                // The step count and elapsed time are reported even when the original throws.
                PortalChunkBuildProbe.prepared(this.delta$preparationSteps);
                PortalChunkBuildProbe.updated(System.nanoTime() - started);
            }
        }
    }

    @WrapOperation(
            method = "submitSectionTasks(Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/executor/ChunkJobCollector;Lnet/caffeinemc/mods/sodium/client/render/chunk/ChunkUpdateType;Z)V",
            at = @At(value = "INVOKE", target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/executor/ChunkJobCollector;hasBudgetFor(IZ)Z"),
            require = 1)
    private boolean delta$budgetPreviewPreparation(
            ChunkJobCollector collector, int effort, boolean allowBorrow, Operation<Boolean> original) {
        // Sodium's own budget check runs first, and its refusal is returned without touching the
        // portal budget.
        if (!original.call(new Object[]{collector, effort, allowBorrow})) {
            return false;
        }
        if (!this.delta$updating) {
            return true;
        }
        // When bounded, the portal budget may also refuse at the current time. The section is then
        // reported as unaffordable and is not counted.
        if (this.delta$boundedPreparation
                && !this.delta$workBudget.tryPrepare(System.nanoTime())) {
            return false;
        }
        // Counted only for accepted sections, whether bounded or not.
        ++this.delta$preparationSteps;
        return true;
    }

    @WrapMethod(method = "uploadChunks()V")
    private void delta$measurePreviewUpload(Operation<Void> original) {
        if (!this.delta$detached()) {
            original.call(new Object[0]);
            return;
        }

        boolean observing = PortalChunkBuildProbe.isActive();
        this.delta$uploading = true;
        // Uses the immediate flag from the most recent preview update, so uploads after an
        // immediate update are never bounded.
        this.delta$boundedUpload = !this.delta$lastUpdateImmediate
                && PortalChunkBuildProbe.shouldDeferPreviewTasks();
        this.delta$uploadResults = 0;
        this.delta$uploadBytes = 0L;
        // Started even when unbounded, so every upload begins with a fresh upload budget.
        this.delta$workBudget.beginUpload();
        long started = System.nanoTime();
        try {
            original.call(new Object[0]);
        } finally {
            // The counters are read after the original finishes; bounding is cleared only after
            // uploadBatch reports it.
            this.delta$uploading = false;
            if (observing) {
                PortalChunkBuildProbe.uploadBatch(this.delta$uploadResults, this.delta$uploadBytes,
                        this.delta$boundedUpload);
                // Observed after the upload, so the probe sees what remains queued for the next
                // frame.
                this.delta$observePendingWork();
                PortalChunkBuildProbe.uploaded(System.nanoTime() - started);
            }
            this.delta$boundedUpload = false;
        }
    }

    @WrapOperation(
            method = "collectChunkBuildResults()Ljava/util/ArrayList;",
            at = @At(value = "INVOKE", target = "Ljava/util/concurrent/ConcurrentLinkedDeque;poll()Ljava/lang/Object;"),
            require = 1)
    private Object delta$budgetPreviewResults(
            ConcurrentLinkedDeque<ChunkJobResult<? extends BuilderTaskOutput>> queue,
            Operation<Object> original) {
        // Passes through outside a preview upload, or when there is neither a bound to enforce nor
        // a probe to feed.
        if (!this.delta$uploading || !this.delta$boundedUpload && !PortalChunkBuildProbe.isActive()) {
            return original.call(new Object[]{queue});
        }
        ChunkJobResult<? extends BuilderTaskOutput> result =
                (ChunkJobResult<? extends BuilderTaskOutput>)((Object)original.call(new Object[]{queue}));
        // An empty queue yields null, which is returned unchanged without charging the budget.
        if (result == null) {
            return null;
        }
        // The size is computed first, so a rejected result costs nothing and counts nothing.
        long bytes = delta$resultBytes((BuilderTaskOutput)result.unwrap());
        if (this.delta$boundedUpload && !this.delta$workBudget.tryUpload(bytes)) {
            // Over budget: put the result back so the next frame uploads it.
            queue.addFirst(result);
            return null;
        }
        // Only results actually handed to the caller are counted toward the batch report.
        ++this.delta$uploadResults;
        this.delta$uploadBytes += bytes;
        return result;
    }

    @Unique
    private static long delta$resultBytes(BuilderTaskOutput output) {
        long bytes = 0L;
        if (output instanceof ChunkBuildOutput build) {
            for (BuiltSectionMeshParts mesh : build.meshes.values()) {
                bytes += (long)mesh.getVertexData().getLength();
            }
        }
        if (output instanceof ChunkSortOutput sort
                && !sort.isReusingUploadedIndexData() && sort.getIndexBuffer() != null) {
            bytes += (long)sort.getIndexBuffer().getLength();
        }
        return bytes;
    }

    @Unique
    private void delta$observePendingWork() {
        int pendingSections = 0;
        // Sections still queued across all update types, summed into one total.
        for (ArrayDeque<RenderSection> sections : this.taskLists.values()) {
            pendingSections += sections.size();
        }
        PortalChunkBuildProbe.pendingResults(this.buildResults.size(), this.builder.getScheduledJobCount(),
                this.builder.getBusyThreadCount(), pendingSections);
    }

    @WrapOperation(
            method = "updateChunks(Z)V",
            at = @At(value = "INVOKE", target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/executor/ChunkJobCollector;awaitCompletion(Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/executor/ChunkBuilder;)V"),
            require = 2)
    private void delta$observePreviewWait(
            ChunkJobCollector collector,
            ChunkBuilder builder,
            Operation<Void> original) {
        // Passes through unless the probe is active and this is a preview manager. The wrap covers
        // both awaitCompletion call sites in updateChunks.
        if (!PortalChunkBuildProbe.isActive() || !this.delta$detached()) {
            original.call(new Object[]{collector, builder});
            return;
        }
        // Reports how many jobs the collector submitted before the wait. Elapsed time is recorded
        // in finally, even if the wait throws.
        PortalChunkBuildProbe.awaiting(((IrisPortalJobCollectorAccessor)(Object)collector).delta$submittedJobs().size());
        long started = System.nanoTime();
        try {
            original.call(new Object[]{collector, builder});
        } finally {
            PortalChunkBuildProbe.awaited(System.nanoTime() - started);
        }
    }
}
