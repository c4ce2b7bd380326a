/*
 * Gates every call into IrisPortalPipeline behind a single version check, so the rest of the
 * portal code can call these methods whether or not the supported Iris and Sodium pair is loaded.
 * When unsupported, each method returns a neutral result: a do-nothing scope, false, true for
 * beginTargetResize, an all-zero snapshot, or no action.
 */
package com.dorsalio.deltaclient.ultraportal;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_4599;
import net.minecraft.class_5321;

/** Boundary around Iris's portal pipeline, active only for the supported Iris and Sodium versions. */
public final class PortalIrisBridge {
    /**
     * Computed once when the class loads; both mods must match exactly, so any other build of
     * either one disables the pipeline for the session.
     */
    private static final boolean SUPPORTED = version("iris", "1.8.8+mc1.21.1")
            && version("sodium", "0.6.9+mc1.21.1");

    /**
     * Compares the loaded mod's friendly version string with the expected one; a mod that is not
     * loaded yields false.
     */
    private static boolean version(String mod, String expected) {
        return FabricLoader.getInstance().getModContainer(mod)
                .map(container -> expected.equals(
                        container.getMetadata().getVersion().getFriendlyString()))
                .orElse(false);
    }

    /**
     * close is redeclared without a checked exception, so try-with-resources on a Scope needs no
     * catch.
     */
    public interface Scope extends AutoCloseable {
        @Override void close();
    }
    /**
     * Shared scope returned when unsupported; closing it does nothing.
     */
    private static final Scope NOOP = () -> {};

    private PortalIrisBridge() {}

    public static boolean isSupported() { return SUPPORTED; }

    public static boolean isEnabled() {
        return SUPPORTED && IrisPortalPipeline.isEnabled();
    }

    /** Scenes may render unless an unsupported Iris release is loaded. */
    public static boolean canRenderScene() {
        // Example: with Iris absent the result is true, with the supported Iris it is true, and
        // with any other Iris version it is false.
        return !FabricLoader.getInstance().isModLoaded("iris") || SUPPORTED;
    }

    public static Scope prepare(class_5321<class_1937> dimension, Object viewKey) {
        return SUPPORTED ? IrisPortalPipeline.prepare(dimension, viewKey) : NOOP;
    }

    public static boolean needsTargetResize(Object viewKey, int width, int height) {
        return SUPPORTED && IrisPortalPipeline.needsTargetResize(viewKey, width, height);
    }

    /** Always true when Iris is unsupported; otherwise delegates to the Iris pipeline. */
    public static boolean beginTargetResize(Object viewKey, int width, int height) {
        return !SUPPORTED || IrisPortalPipeline.beginTargetResize(viewKey, width, height);
    }

    /** Counters for Iris portal target resize work. */
    public record ResizeSnapshot(long stepCalls,
            long textureAllocations,
            long colorTextureAllocations,
            long depthTextureAllocations,
            long completedPlans,
            long discardedPlans,
            long skippedColorResizes,
            long skippedDepthResizes,
            int maxAllocationsPerStep,
            int lastStepAllocations,
            long stepNanos,
            long maxStepNanos,
            int pendingAllocations,
            int requestedWidth,
            int requestedHeight,
            long mipWarmups,
            int lastStepMipmapWarmups,
            int lastStepWork,
            int maxWorkPerStep,
            int pendingMipmapWarmups,
            int trackedMipmapTextures,
            long nativeMipmapCalls) {
        /**
         * All 22 components are zero; returned when the pipeline is not in use.
         */
        public static final ResizeSnapshot EMPTY =
                new ResizeSnapshot(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public static ResizeSnapshot targetResizeSnapshot(Object viewKey) {
        return SUPPORTED ? IrisPortalPipeline.targetResizeSnapshot(viewKey)
                : ResizeSnapshot.EMPTY;
    }

    public static void release(Object owner) {
        if (SUPPORTED) IrisPortalPipeline.release(owner);
    }

    public static void clear() {
        if (SUPPORTED) IrisPortalPipeline.clear();
    }

    /**
     * Package-private, unlike the other release methods.
     */
    static void releaseBuffers(class_4599 buffers) {
        if (SUPPORTED) IrisPortalPipeline.releaseBuffers(buffers);
    }

    public static void restoreSamplerCache(int[] boundSamplers) {
        if (SUPPORTED) IrisPortalPipeline.restoreSamplerCache(boundSamplers);
    }

}
