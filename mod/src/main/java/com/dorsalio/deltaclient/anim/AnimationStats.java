/*
 * Collects counters for the animation path and, once per frame, folds them together with the
 * counters held by AnimationDriver, ConditionMemo, VariationCache and AnimationWorkers into
 * running totals. beginUpdate and endUpdate bracket each entity update to measure elapsed
 * nanoseconds and, when the JVM's ThreadMXBean supports it, bytes allocated by the current thread.
 * endFrame must be called once per frame: it adds every counter to TOTALS, zeroes the counters and
 * increments frames. reset clears only the totals, and report turns the totals into per-frame
 * averages.
 */
package com.dorsalio.deltaclient.anim;

import com.sun.management.ThreadMXBean;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Locale;

/**
 * Counters for the animation path: work performed, worker throughput and, where the JVM supports
 * per-thread allocation accounting, bytes allocated on the animation path.
 *
 * <p>Counters accumulate per entity update and fold into running totals once per frame; the report
 * gives per-frame averages over all sampled frames.
 */
public final class AnimationStats {
    public static int executes;
    public static int compiledEvals;
    public static int boneResets;
    /** Model resets done by copy. */
    public static int fastResets;
    public static int animations;
    public static int entityUpdates;
    public static long allocatedBytes;
    public static long nanos;

    // Per-frame totals: executes, compiled evals, boneResets, animations, entityUpdates,
    // allocatedBytes, nanos, fastResets, bufferFrames, partFrames, memoHits, memoMisses,
    // variationHits, variationScans, wJobs, wHits, wMisses, wHeld.
    private static final long[] TOTALS = new long[18];
    private static long frames;

    private AnimationStats() {
    }

    /**
     * Null when per-thread allocation accounting is unavailable; allocated then returns 0 and the
     * report marks sampling as unsupported.
     */
    private static final ThreadMXBean THREADS = threads();

    private static ThreadMXBean threads() {
        try {
            // Any failure, including a bean that is not the com.sun type, is caught and treated as
            // unsupported.
            ThreadMXBean bean = (ThreadMXBean)
                    ManagementFactory.getThreadMXBean();
            if (!bean.isThreadAllocatedMemorySupported()) return null;
            // Turns on per-thread allocation accounting for the whole JVM.
            bean.setThreadAllocatedMemoryEnabled(true);
            return bean;
        } catch (Throwable unsupported) {
            return null;
        }
    }

    private static long allocated() {
        return THREADS == null ? 0L : THREADS.getCurrentThreadAllocatedBytes();
    }

    /** Nesting depth of beginUpdate/endUpdate; only the outermost pair is measured. */
    private static int depth;
    private static long startBytes;
    private static long startNanos;

    public static void beginUpdate() {
        // Only the outermost begin records a start point; nested calls just deepen the count.
        if (depth++ == 0) {
            startBytes = allocated();
            startNanos = System.nanoTime();
        }
    }

    public static void endUpdate() {
        // Time, bytes and the update count are added only when the outermost pair closes, so
        // nested updates count as one.
        if (--depth == 0) {
            nanos += System.nanoTime() - startNanos;
            allocatedBytes += allocated() - startBytes;
            entityUpdates++;
        }
        // Clamps an unmatched endUpdate back to zero, so the next beginUpdate still records a
        // start point.
        if (depth < 0) depth = 0;
    }

    public static void endFrame() {
        // Adds each counter to its slot and then zeroes it, so every counter contributes to
        // exactly one frame.
        TOTALS[0] += executes;
        TOTALS[1] += compiledEvals;
        TOTALS[2] += boneResets;
        TOTALS[3] += animations;
        TOTALS[4] += entityUpdates;
        TOTALS[5] += allocatedBytes;
        TOTALS[6] += nanos;
        TOTALS[7] += fastResets;
        TOTALS[8] += AnimationDriver.bufferFrames;
        TOTALS[9] += AnimationDriver.partFrames;
        TOTALS[10] += ConditionMemo.hits;
        TOTALS[11] += ConditionMemo.misses;
        AnimationDriver.bufferFrames = 0;
        AnimationDriver.partFrames = 0;
        TOTALS[12] += VariationCache.hits;
        TOTALS[13] += VariationCache.scans;
        VariationCache.hits = 0;
        VariationCache.scans = 0;
        TOTALS[14] += AnimationWorkers.submitted;
        TOTALS[15] += AnimationWorkers.workerHits;
        TOTALS[16] += AnimationWorkers.workerMisses;
        TOTALS[17] += AnimationWorkers.held;
        AnimationWorkers.submitted = 0;
        AnimationWorkers.workerHits = 0;
        AnimationWorkers.workerMisses = 0;
        AnimationWorkers.held = 0;
        ConditionMemo.hits = 0;
        ConditionMemo.misses = 0;
        frames++;
        executes = 0;
        compiledEvals = 0;
        boneResets = 0;
        fastResets = 0;
        animations = 0;
        entityUpdates = 0;
        allocatedBytes = 0;
        nanos = 0;
    }

    /**
     * Current-frame counters are left alone; they are folded in at the next endFrame.
     */
    public static void reset() {
        Arrays.fill(TOTALS, 0);
        frames = 0;
    }

    private static String avg(int index) {
        // Reports "0" before any frame has been sampled, which avoids dividing by zero.
        if (frames == 0) return "0";
        double value = (double) TOTALS[index] / frames;
        // Averages of 100 or more are rounded to whole numbers, and smaller ones get one decimal
        // place. For example, 250 over 2 frames gives "125" and 15 over 2 frames gives "7.5";
        // Locale.ROOT keeps the decimal point a dot.
        return value >= 100 ? String.valueOf(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value);
    }

    public static String[] report() {
        // Average nanoseconds per frame converted to milliseconds; for example, 6,000,000 ns over
        // 3 frames gives 2.000 ms.
        double ms = frames == 0 ? 0.0 : (TOTALS[6] / (double) frames) / 1_000_000.0;
        // Divides total bytes by total entity updates over all sampled frames, not per frame, and
        // gives 0 when there were no updates.
        double bytesPerEntity = TOTALS[4] == 0 ? 0.0 : TOTALS[5] / (double) TOTALS[4];
        return new String[]{
                "Animation per frame: " + avg(4) + " entity updates, " + avg(3) + " animations evaluated, " + avg(2) + " bone resets ("
                        + avg(7) + " model resets by copy)",
                "MoLang per frame: " + avg(0) + " interpreter executes, " + avg(1) + " compiled evaluations, conditions "
                        + avg(10) + " memoized / " + avg(11) + " evaluated",
                "Driver per frame: " + avg(8) + " states evaluated into pose buffers, " + avg(9) + " on ModelParts",
                "Variation lookups per frame: " + avg(12) + " from cache, " + avg(13) + " scanned",
                "Off-thread per frame: " + avg(14) + " jobs submitted, " + avg(15) + " used, " + avg(16)
                        + " discarded (inputs changed); scheduler held " + avg(17) + " poses",
                "Allocated per frame on the animation path: " + avg(5) + " bytes ("
                        + Math.round(bytesPerEntity) + " per entity update)"
                        + (THREADS == null ? " [sampling unsupported]" : ""),
                String.format(Locale.ROOT, "Animation time per frame: %.3f ms (render thread), frames sampled %d", ms, frames)
        };
    }
}
