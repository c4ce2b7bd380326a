/*
 * Collects per-frame counts, elapsed time and current-thread allocation for cosmetic rendering,
 * all in static fields. Callers increment the public counters directly and wrap measured work in
 * begin and end, which share a depth counter so only the outermost region is timed. Once per frame
 * endFrame folds the counters into running totals and zeroes them. report divides those totals by
 * the frame count, and reset clears the totals without touching the current frame.
 */
package com.dorsalio.deltaclient.cosmetic.render;

import com.sun.management.ThreadMXBean;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Locale;

/// Per-frame counters for the *cosmetic* work. Cosmetic code brackets its hot paths with
/// [begin]/[end] so time and allocations are only measured inside those regions.
public final class CosmeticStats {
    private CosmeticStats() {
    }

    /// Players with a cosmetic plan this frame.
    public static int players;
    /// Cosmetic pieces drawn this frame.
    public static int pieces;
    /// Cosmetic animation evaluations this frame.
    public static int animations;
    /// Item-level cosmetic override tests this frame.
    public static int overrideTests;
    /// Heap bytes allocated by the current thread inside measured cosmetic regions, per frame.
    public static long allocatedBytes;
    /// Nanoseconds spent inside measured cosmetic regions, per frame.
    public static long nanos;

    /**
     * Running sums in endFrame's order: 0 players, 1 pieces, 2 animations, 3 override tests, 4
     * allocated bytes, 5 nanoseconds. report and avg depend on these indices.
     */
    private static final long[] TOTALS = new long[6];
    /**
     * Number of endFrame calls since the last reset, used as the divisor for every average.
     */
    private static long frames;

    /// Nesting depth of cosmetic regions - time counts only at the outermost so nested
    /// entries never double-count.
    private static int depth;
    private static long startBytes;
    private static long startNanos;

    // Null where the JMX bean isn't com.sun.management or lacks allocation counters
    // (allocation then simply reads 0).
    private static final ThreadMXBean THREADS = threads();

    /**
     * The cast to the com.sun.management interface can fail, so any Throwable yields null, as does
     * a bean without allocation support.
     */
    private static ThreadMXBean threads() {
        try {
            ThreadMXBean threadMXBean = (ThreadMXBean) ManagementFactory.getThreadMXBean();
            return threadMXBean.isThreadAllocatedMemorySupported() ? threadMXBean : null;
        } catch (Throwable notAvailable) {
            return null;
        }
    }

    public static boolean inCosmetics() {
        return depth > 0;
    }

    /// Opens a measured cosmetic region - call [end] from a `finally` so exceptions
    /// can't leave the depth unbalanced.
    public static void begin() {
        // The post-increment tests the old depth, so in begin, begin only the first call records
        // start values.
        if (depth++ == 0) {
            startBytes = THREADS == null ? 0L : THREADS.getCurrentThreadAllocatedBytes();
            startNanos = System.nanoTime();
        }
    }

    public static void end() {
        // The pre-decrement means only the end that brings depth back to zero adds time and bytes;
        // with two nested regions the inner end changes nothing.
        if (--depth == 0) {
            nanos += System.nanoTime() - startNanos;
            allocatedBytes += (THREADS == null ? 0L : THREADS.getCurrentThreadAllocatedBytes()) - startBytes;
        }
        if (depth < 0) depth = 0; // defensive: an unpaired end() must not disable the meter
    }

    /// Rolls this frame's counters into the totals and clears them.
    public static void endFrame() {
        TOTALS[0] += players;
        TOTALS[1] += pieces;
        TOTALS[2] += animations;
        TOTALS[3] += overrideTests;
        TOTALS[4] += allocatedBytes;
        TOTALS[5] += nanos;
        frames++;
        players = 0;
        pieces = 0;
        animations = 0;
        overrideTests = 0;
        allocatedBytes = 0L;
        nanos = 0L;
    }

    /// Clears the accumulated totals and frame count.
    public static void reset() {
        // Current-frame counters and region depth are left as they are.
        Arrays.fill(TOTALS, 0L);
        frames = 0L;
    }

    // ==================== formatting ====================

    /// Averages of 100 or more are rounded to whole numbers; smaller ones keep one decimal.
    private static String avg(int index) {
        // With no frames yet this gives 0 instead of dividing by zero.
        if (frames == 0L) return "0";
        double value = (double) TOTALS[index] / frames;
        // Example: a total of 250 over 2 frames is 125.0, printed as 125, while 5 over 2 is 2.5,
        // printed as 2.5; Locale.ROOT keeps the decimal point a dot.
        return value >= 100.0 ? String.valueOf(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }

    /// Report lines with the per-frame cosmetic averages.
    public static String[] report() {
        // Nanoseconds per frame divided by one million, so 3,000,000 ns over 2 frames reports
        // 1.500 ms.
        double cosmeticMs = frames == 0L ? 0.0 : (double) TOTALS[5] / frames / 1_000_000.0;
        return new String[]{
                "Cosmetics per frame: " + avg(0) + " players with plans, " + avg(1)
                        + " pieces drawn, " + avg(2) + " animation evaluations, "
                        + avg(3) + " item override tests",
                "Allocated per frame on the cosmetic path: " + avg(4) + " bytes",
                String.format(Locale.ROOT,
                        "Cosmetic time per frame: %.3f ms (render thread), frames sampled %d",
                        cosmeticMs, frames)
        };
    }
}
