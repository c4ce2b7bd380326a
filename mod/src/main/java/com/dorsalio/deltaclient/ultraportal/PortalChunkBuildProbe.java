/*
 * Gathers counters about portal chunk-build scheduling, uploads, visibility fallback, light
 * iteration and arena growth while a probe is open on the render thread. begin installs one
 * instance in a static slot. The static hooks called by scheduler and upload code add to that
 * instance, and do nothing when no probe is open. snapshot copies the current values into
 * immutable records, and close empties the slot. The same slot also answers
 * shouldDeferPreviewTasks, so a probe opened with deferral off changes scheduling as well as
 * measuring it.
 */
package com.dorsalio.deltaclient.ultraportal;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.util.DevConfig;

/** Render-thread harness for portal scheduler and upload measurements. */
public final class PortalChunkBuildProbe implements AutoCloseable {
    /**
     * The single open probe, or null; every static hook reads this slot, so counts always go to
     * the probe most recently installed by begin that has not yet been closed.
     */
    private static PortalChunkBuildProbe active;

    /**
     * Fixed for the probe's life; when false, shouldDeferPreviewTasks reports false and detached
     * promotions are not counted as deferred.
     */
    private final boolean deferPreviewTasks;
    /**
     * Plain totals grow with each call; fields prefixed max keep the largest single value seen,
     * and fields prefixed last are overwritten by every call.
     */
    private long previewRebuildPromotions;
    private long previewSortPromotions;
    private long deferredRebuilds;
    private long deferredSorts;
    private long sourceRebuildPromotions;
    private long sourceSortPromotions;
    private long awaitedJobs;
    private long stolenJobs;
    private long updateCalls;
    private long updateNanos;
    private long maxUpdateNanos;
    private long uploadCalls;
    private long uploadNanos;
    private long maxUploadNanos;
    private long awaitNanos;
    private long maxAwaitNanos;
    private long preparationSteps;
    private long maxPreparationSteps;
    private long uploadBatches;
    private long uploadedResults;
    private long uploadedBytes;
    private long maxUploadResults;
    private long maxUploadBytes;
    private long oversizedUploadBatches;
    private long maxPendingResults;
    private long lastPendingResults;
    private long lastQueuedJobs;
    private long lastBusyWorkers;
    private long lastPendingSections;
    private long visibilityFallbackCalls;
    private long visibilityFallbackNanos;
    private long maxVisibilityFallbackNanos;
    private long visibilityScannedSections;
    private long visibilityAcceptedSections;
    private long lastVisibilityAcceptedSections;
    private long lastVisibilityDistantSections;

    private long previewLightFastIterators;

    /**
     * Arena counters are kept apart and returned together as an ArenaSnapshot nested inside
     * Snapshot.
     */
    private long arenaGrowthRequests;
    private long arenaRequestedBytes;
    private long arenaRequestedElements;
    private long arenaResizeCalls;
    private long arenaResizeNanos;
    private long maxArenaResizeNanos;
    private long arenaLastOldCapacityBytes;
    private long arenaLastNewCapacityBytes;
    private long arenaAllocatedBytes;
    private long arenaAllocationNanos;
    private long maxArenaAllocationNanos;
    private long arenaCopiedBytes;
    private long arenaCopyNanos;

    private PortalChunkBuildProbe(boolean deferPreviewTasks) {
        this.deferPreviewTasks = deferPreviewTasks;
    }

    /**
     * Opens a probe with preview deferral on, which never needs the development harness.
     */
    public static PortalChunkBuildProbe begin() {
        return begin(true);
    }

    public static PortalChunkBuildProbe begin(boolean deferPreviewTasks) {
        RenderSystem.assertOnRenderThread();
        // Only baseline mode, with deferral off, needs the development harness; this check runs
        // before the active check, so a disabled harness is reported even when a probe is already
        // open.
        if (!deferPreviewTasks && !DevConfig.INSTANCE.getEnabled()) {
            throw new IllegalStateException("The baseline chunk scheduler requires the development harness");
        }
        // Only one probe may be open; a second begin before close throws instead of replacing the
        // first one.
        if (active != null) {
            throw new IllegalStateException("A portal chunk-build probe is already active");
        }
        active = new PortalChunkBuildProbe(deferPreviewTasks);
        return active;
    }

    /**
     * Immutable copy of every counter in field order, with the arena counters grouped under arena.
     */
    public record Snapshot(long previewRebuildPromotions,
                           long previewSortPromotions,
                           long deferredRebuilds,
                           long deferredSorts,
                           long sourceRebuildPromotions,
                           long sourceSortPromotions,
                           long awaitedJobs,
                           long stolenJobs,
                           long updateCalls,
                           long updateNanos,
                           long maxUpdateNanos,
                           long uploadCalls,
                           long uploadNanos,
                           long maxUploadNanos,
                           long awaitNanos,
                           long maxAwaitNanos,
                           long preparationSteps,
                           long maxPreparationSteps,
                           long uploadBatches,
                           long uploadedResults,
                           long uploadedBytes,
                           long maxUploadResults,
                           long maxUploadBytes,
                           long oversizedUploadBatches,
                           long maxPendingResults,
                           long lastPendingResults,
                           long lastQueuedJobs,
                           long lastBusyWorkers,
                           long lastPendingSections,
                           long visibilityFallbackCalls,
                           long visibilityFallbackNanos,
                           long maxVisibilityFallbackNanos,
                           long visibilityScannedSections,
                           long visibilityAcceptedSections,
                           long lastVisibilityAcceptedSections,
                           long lastVisibilityDistantSections,
                           long previewLightFastIterators,
                           ArenaSnapshot arena) {
    }

    public record ArenaSnapshot(long growthRequests,
                                long requestedBytes,
                                long requestedElements,
                                long resizeCalls,
                                long resizeNanos,
                                long maxResizeNanos,
                                long lastOldCapacityBytes,
                                long lastNewCapacityBytes,
                                long allocatedBytes,
                                long allocationNanos,
                                long maxAllocationNanos,
                                long copiedBytes,
                                long copyNanos) {
    }

    /**
     * Reads the fields without resetting them, so successive snapshots are cumulative and the
     * difference between two gives the work done in between.
     */
    public Snapshot snapshot() {
        RenderSystem.assertOnRenderThread();
        return new Snapshot(previewRebuildPromotions,
                previewSortPromotions,
                deferredRebuilds,
                deferredSorts,
                sourceRebuildPromotions,
                sourceSortPromotions,
                awaitedJobs,
                stolenJobs,
                updateCalls,
                updateNanos,
                maxUpdateNanos,
                uploadCalls,
                uploadNanos,
                maxUploadNanos,
                awaitNanos,
                maxAwaitNanos,
                preparationSteps,
                maxPreparationSteps,
                uploadBatches,
                uploadedResults,
                uploadedBytes,
                maxUploadResults,
                maxUploadBytes,
                oversizedUploadBatches,
                maxPendingResults,
                lastPendingResults,
                lastQueuedJobs,
                lastBusyWorkers,
                lastPendingSections,
                visibilityFallbackCalls,
                visibilityFallbackNanos,
                maxVisibilityFallbackNanos,
                visibilityScannedSections,
                visibilityAcceptedSections,
                lastVisibilityAcceptedSections,
                lastVisibilityDistantSections,
                previewLightFastIterators,
                new ArenaSnapshot(arenaGrowthRequests,
                        arenaRequestedBytes,
                        arenaRequestedElements,
                        arenaResizeCalls,
                        arenaResizeNanos,
                        maxArenaResizeNanos,
                        arenaLastOldCapacityBytes,
                        arenaLastNewCapacityBytes,
                        arenaAllocatedBytes,
                        arenaAllocationNanos,
                        maxArenaAllocationNanos,
                        arenaCopiedBytes,
                        arenaCopyNanos));
    }

    public static boolean isActive() {
        return active != null;
    }

    /**
     * True when no probe is open, so deferral is the default; only an open probe made with
     * begin(false) turns it off.
     */
    public static boolean shouldDeferPreviewTasks() {
        return active == null || active.deferPreviewTasks;
    }

    /**
     * A detached promotion counts as a preview rebuild and, when the probe defers, also as a
     * deferred one; any other counts as a source rebuild. Example: with deferral on, two detached
     * calls and one attached call give preview 2, deferred 2, source 1.
     */
    public static void rebuildPromotion(boolean detached) {
        if (active == null) {
            return;
        }
        if (detached) {
            ++active.previewRebuildPromotions;
            if (active.deferPreviewTasks) {
                ++active.deferredRebuilds;
            }
        } else {
            ++active.sourceRebuildPromotions;
        }
    }

    /**
     * Same split as rebuildPromotion, applied to the sort counters.
     */
    public static void sortPromotion(boolean detached) {
        if (active == null) {
            return;
        }
        if (detached) {
            ++active.previewSortPromotions;
            if (active.deferPreviewTasks) {
                ++active.deferredSorts;
            }
        } else {
            ++active.sourceSortPromotions;
        }
    }

    /**
     * Adds the job count as given, so a call with zero changes nothing.
     */
    public static void awaiting(int jobs) {
        if (active != null) {
            active.awaitedJobs += jobs;
        }
    }

    public static void stealing() {
        if (active != null) {
            ++active.stolenJobs;
        }
    }

    /**
     * Each call adds one call and its nanos to the total and may raise the maximum; mean time is
     * updateNanos divided by updateCalls.
     */
    public static void updated(long nanos) {
        if (active != null) {
            ++active.updateCalls;
            active.updateNanos += nanos;
            active.maxUpdateNanos = Math.max(active.maxUpdateNanos, nanos);
        }
    }

    public static void uploaded(long nanos) {
        if (active != null) {
            ++active.uploadCalls;
            active.uploadNanos += nanos;
            active.maxUploadNanos = Math.max(active.maxUploadNanos, nanos);
        }
    }

    /**
     * Keeps no call count of its own; awaitedJobs is fed separately by awaiting.
     */
    public static void awaited(long nanos) {
        if (active != null) {
            active.awaitNanos += nanos;
            active.maxAwaitNanos = Math.max(active.maxAwaitNanos, nanos);
        }
    }

    /**
     * maxPreparationSteps holds the largest step count passed in one call, not a running total.
     */
    public static void prepared(int steps) {
        if (active == null) {
            return;
        }
        active.preparationSteps += steps;
        active.maxPreparationSteps = Math.max(active.maxPreparationSteps, steps);
    }

    /**
     * Records the batch first, then enforces the budget only when bounded is true, so every
     * counter, including oversizedUploadBatches, is updated even for a batch that then throws.
     */
    public static void uploadBatch(int results, long bytes, boolean bounded) {
        if (active == null) {
            return;
        }
        ++active.uploadBatches;
        active.uploadedResults += results;
        active.uploadedBytes += bytes;
        active.maxUploadResults = Math.max(active.maxUploadResults, results);
        active.maxUploadBytes = Math.max(active.maxUploadBytes, bytes);
        // Budget: 4 sections per batch, 2 MiB unless the batch holds a single section
        boolean oversizedSingleton = bytes > 2097152L;
        if (oversizedSingleton) {
            ++active.oversizedUploadBatches;
        }
        // Bounded batches throw above 4 results, or above 2097152 bytes with any count other than
        // 1. Example: 1 result of 3000000 bytes passes but is counted as oversized; 2 results of
        // 3000000 bytes throw; 5 small results throw.
        if (bounded && (results > 4
                || oversizedSingleton && results != 1)) {
            throw new IllegalStateException("Detached chunk upload exceeded its section/byte budget");
        }
    }

    /**
     * Stores the latest queue state on each call; only the pending result count also keeps a
     * maximum.
     */
    public static void pendingResults(int count, int queuedJobs, int busyWorkers, int pendingSections) {
        if (active == null) {
            return;
        }
        active.lastPendingResults = count;
        active.maxPendingResults = Math.max(active.maxPendingResults, count);
        active.lastQueuedJobs = queuedJobs;
        active.lastBusyWorkers = busyWorkers;
        active.lastPendingSections = pendingSections;
    }

    /**
     * Accepted sections feed both a running total and the last value; distant sections keep only
     * the last value, and scanned sections only the total.
     */
    public static void visibilityFallback(int scanned,
                                          int accepted,
                                          int distant,
                                          long nanos) {
        if (active == null) {
            return;
        }
        ++active.visibilityFallbackCalls;
        active.visibilityFallbackNanos += nanos;
        active.maxVisibilityFallbackNanos = Math.max(
                active.maxVisibilityFallbackNanos, nanos);
        active.visibilityScannedSections += scanned;
        active.visibilityAcceptedSections += accepted;
        active.lastVisibilityAcceptedSections = accepted;
        active.lastVisibilityDistantSections = distant;
    }

    public static void lightFastIterator() {
        if (active != null) ++active.previewLightFastIterators;
    }

    /**
     * Counts requests and their sizes only; the resize, allocation and copy themselves are
     * reported through the three methods below.
     */
    public static void arenaGrowth(long requestedBytes, long requestedElements) {
        if (active == null) return;
        ++active.arenaGrowthRequests;
        active.arenaRequestedBytes += requestedBytes;
        active.arenaRequestedElements += requestedElements;
    }

    /**
     * Keeps the capacities of the latest resize only, so earlier old and new sizes are
     * overwritten.
     */
    public static void arenaResized(long oldBytes, long newBytes, long nanos) {
        if (active == null) return;
        ++active.arenaResizeCalls;
        active.arenaResizeNanos += nanos;
        active.maxArenaResizeNanos = Math.max(active.maxArenaResizeNanos, nanos);
        active.arenaLastOldCapacityBytes = oldBytes;
        active.arenaLastNewCapacityBytes = newBytes;
    }

    /**
     * Allocation and copy are separate hooks, and copy keeps no maximum time.
     */
    public static void arenaAllocated(long bytes, long nanos) {
        if (active == null) return;
        active.arenaAllocatedBytes += bytes;
        active.arenaAllocationNanos += nanos;
        active.maxArenaAllocationNanos = Math.max(active.maxArenaAllocationNanos, nanos);
    }

    public static void arenaCopied(long bytes, long nanos) {
        if (active == null) return;
        active.arenaCopiedBytes += bytes;
        active.arenaCopyNanos += nanos;
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        // Closing a probe that is no longer the open one leaves the slot alone, so a stale close
        // cannot end a newer probe; its counters stay readable through snapshot.
        if (active == this) {
            active = null;
        }
    }
}
