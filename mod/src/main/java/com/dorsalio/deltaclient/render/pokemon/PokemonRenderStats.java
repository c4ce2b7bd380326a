/*
 * Collects per-frame rendering counters in public static fields that the batching code increments
 * directly, and folds them into running sums once per frame. endFrame is meant to run once at each
 * frame boundary: it adds the counters into TOTALS, clears them, and times the gap since its
 * previous call. report turns the sums into per-frame averages over framesSampled, and reset
 * starts a new averaging window.
 */
package com.dorsalio.deltaclient.render.pokemon;

import java.util.Arrays;
import java.util.Locale;

/**
 * Per-frame counters for the Pokemon batcher. Each per-frame counter is
 * summed into {@link #TOTALS} at frame end, so the report averages over every
 * frame since the last reset.
 */
public final class PokemonRenderStats {

    // Per-frame counters (reset at frame end).
    public static long frame;
    public static int originalEntities;
    public static int cpuEntities;
    public static int gpuEntities;
    public static int gpuDraws;
    public static int flushes;
    public static long verticesWritten;
    public static long verticesDrawn;
    public static long paletteBytes;
    public static int deferredGroups;
    public static int deferredShadows;
    public static int batchedPlayers;
    public static int batchedCosmetics;
    public static int batchedShoulders;
    public static int batchedDisguises;
    public static int batchedArmor;
    public static int batchedItems;
    public static int samplerWritesSkipped;
    public static int samplerWritesMade;
    /** nanoseconds spent rendering Pokemon this frame */
    public static long pokemonNanos;
    /**
     * System.nanoTime of the previous endFrame call; 0 means there has been no call yet.
     */
    private static long lastFrameStart;
    /**
     * Gap between the last two endFrame calls. It is set at the end of endFrame, so it is summed
     * into TOTALS[11] on the following call.
     */
    private static long frameNanos;

    // Sums since the last reset. Index order matches the avg/ms calls in report().
    private static final long[] TOTALS = new long[20];
    /**
     * Count of endFrame calls whose counters were summed; the divisor for every average.
     */
    private static long framesSampled;

    private PokemonRenderStats() {}

    public static void endFrame() {
        // The very first call (frame 0) skips summing, so counts gathered before any frame
        // boundary never enter the averages.
        if (frame > 0) {
            TOTALS[0] += originalEntities;
            TOTALS[1] += cpuEntities;
            TOTALS[2] += gpuEntities;
            TOTALS[3] += gpuDraws;
            TOTALS[4] += flushes;
            TOTALS[5] += verticesWritten;
            TOTALS[6] += verticesDrawn;
            TOTALS[7] += paletteBytes;
            TOTALS[8] += deferredGroups;
            TOTALS[9] += deferredShadows;
            TOTALS[10] += pokemonNanos;
            TOTALS[11] += frameNanos;
            TOTALS[12] += batchedPlayers;
            TOTALS[13] += batchedCosmetics;
            TOTALS[14] += batchedShoulders;
            TOTALS[15] += batchedDisguises;
            TOTALS[16] += batchedArmor;
            TOTALS[17] += batchedItems;
            TOTALS[18] += samplerWritesSkipped;
            TOTALS[19] += samplerWritesMade;
            framesSampled++;
        }
        originalEntities = 0;
        cpuEntities = 0;
        gpuEntities = 0;
        gpuDraws = 0;
        flushes = 0;
        verticesWritten = 0;
        verticesDrawn = 0;
        paletteBytes = 0;
        deferredGroups = 0;
        deferredShadows = 0;
        batchedPlayers = 0;
        batchedCosmetics = 0;
        batchedShoulders = 0;
        batchedDisguises = 0;
        batchedArmor = 0;
        batchedItems = 0;
        samplerWritesSkipped = 0;
        samplerWritesMade = 0;
        pokemonNanos = 0;
        long now = System.nanoTime();
        // Zero on the first call because there is no previous start; e.g. calls at 1,000,000 and
        // 17,666,667 ns give frameNanos 16,666,667.
        frameNanos = lastFrameStart == 0 ? 0 : now - lastFrameStart;
        lastFrameStart = now;
        frame++;
    }

    /** The non-zero item reject counters with their names, or "none". */
    private static String itemRejects() {
        StringBuilder out = new StringBuilder();
        // Only the first five reject slots are reported, each as its count followed by its name;
        // e.g. counts {0,3,0,1,0} list the second and fourth entries joined by a comma.
        for (int i = 0; i < 5; i++) {
            if (ItemBatch.REJECTED[i] != 0) {
                if (out.length() > 0) out.append(", ");
                out.append(ItemBatch.REJECTED[i]).append(' ').append(ItemBatch.REJECT_NAMES[i]);
            }
        }
        return out.length() == 0 ? "none" : out.toString();
    }

    /**
     * Clears the sums, the item reject counts and the sample count, but not the per-frame
     * counters, frame, modelsBaked or meshBytes, so the current frame's counts still land in the
     * new window.
     */
    public static void reset() {
        Arrays.fill(TOTALS, 0L);
        Arrays.fill(ItemBatch.REJECTED, 0);
        framesSampled = 0;
    }

    /** Frames summed since the last reset. */
    public static long framesSampled() {
        return framesSampled;
    }

    private static String avg(int index) {
        // An empty window reports 0 rather than dividing by zero.
        if (framesSampled == 0) return "0";
        double value = (double) TOTALS[index] / framesSampled;
        // Averages of 100 or more are rounded to whole numbers and smaller ones keep one decimal,
        // so 1234.6 prints 1235 and 12.34 prints 12.3. Locale.ROOT keeps the decimal separator a
        // dot.
        return value >= 100 ? String.valueOf(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }

    private static String ms(int index) {
        if (framesSampled == 0) return "0";
        // Divides the nanosecond sum by the frame count and by one million; e.g. 5,000,000 ns over
        // 2 frames prints 2.500.
        return String.format(Locale.ROOT, "%.3f", (double) TOTALS[index] / framesSampled / 1_000_000.0);
    }

    /**
     * Each index passed to avg or ms must match the slot endFrame writes; e.g. 2 is gpuEntities,
     * 10 is pokemonNanos and 11 is the frame gap.
     */
    public static String[] report() {
        return new String[]{
                "Pokemon per frame: " + avg(2) + " GPU, " + avg(1) + " CPU, " + avg(0) + " Cobblemon",
                "Draws per frame: " + avg(3) + " skinned GPU draws, " + avg(4)
                        + " buffer flushes (all immediate draws), " + avg(8)
                        + " deferred groups, " + avg(9) + " batched shadows",
                "Vertices per frame: " + avg(5) + " written (CPU), " + avg(6)
                        + " drawn from baked meshes (GPU)",
                "Batched per frame: " + avg(12) + " player bodies, " + avg(13) + " cosmetic pieces, "
                        + avg(14) + " shoulder Pokemon, " + avg(15) + " disguises, " + avg(16)
                        + " armor pieces, " + avg(17) + " item models",
                "Shader sampler writes per frame: " + avg(19) + " made, " + avg(18)
                        + " loop calls dropped (0 = loop off)",
                "Palette upload per frame: " + avg(7) + " bytes",
                "Time per frame: " + ms(11) + " ms total, " + ms(10)
                        + " ms rendering Pokemon (render thread)",
                "Item draws kept on vanilla's path since last reset: " + itemRejects(),
                "Models baked: " + modelsBaked + " (" + SkinnedModelCache.size()
                        + " cached, " + ItemBatch.size() + " item meshes), mesh VRAM "
                        + meshBytes / 1024 + " KiB, frames sampled " + framesSampled,
        };
    }

    /**
     * These are not per-frame counters: endFrame and reset leave them untouched, and report prints
     * them as they stand, with meshBytes in whole KiB.
     */
    public static int modelsBaked;
    public static long meshBytes;
}
