/*
 * Caches one BoneLayout per model on the model itself and rebuilds it when it is missing or stale.
 * fastReset lets callers skip the original setDefault when the layout is exact. A single static
 * building flag is raised around every layout build and every verification replay of setDefault.
 * fastReset returns false while that flag is set, so setDefault runs inside those windows take the
 * real routine instead of the fast path.
 */
package com.dorsalio.deltaclient.anim;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;

/**
 * Owner of every {@link BoneLayout}: stores one per model on the {@link Holder} interface,
 * tracks the build guard, and exposes the fast reset.
 */
public final class BoneLayouts {

    /**
     * Per-model storage for its {@link BoneLayout}, implemented by the model itself.
     */
    public interface Holder {

        BoneLayout deltaclient$layout();

        void deltaclient$setLayout(BoneLayout layout);
    }

    /**
     * True while a layout is being built or the audit snapshot replays setDefault;
     * {@link #fastReset} declines while it is set.
     */
    static boolean building;

    private BoneLayouts() {}

    /** The stored layout, rebuilt from the model's own setDefault when missing or stale. */
    public static BoneLayout get(PosableModel model) {
        // The cast requires every model passed here to implement Holder; otherwise it throws
        // ClassCastException.
        Holder holder = (Holder) model;
        BoneLayout layout = holder.deltaclient$layout();
        if (layout != null && !layout.stale(model)) {
            return layout;
        }
        // Uses the model's own setDefault as the routine that runs during a rebuild.
        return get(model, model::setDefault);
    }

    /**
     * The stored layout, built with the given setDefault executor when missing or stale.
     */
    public static BoneLayout get(PosableModel model, Runnable originalSetDefault) {
        Holder holder = (Holder) model;
        BoneLayout layout = holder.deltaclient$layout();
        if (layout == null || layout.stale(model)) {
            // The flag is cleared in finally even if the build throws, and the layout is stored
            // only after the build succeeds.
            building = true;
            try {
                layout = BoneLayout.build(model, originalSetDefault);
            } finally {
                building = false;
            }
            holder.deltaclient$setLayout(layout);
        }
        return layout;
    }

    /** Whether a layout build or audit snapshot is in progress. */
    public static boolean building() {
        return building;
    }

    /**
     * Resets the model's parts directly from the captured defaults when its layout is exact.
     * Returns false (the caller should run setDefault itself) during a build or for inexact layouts.
     */
    public static boolean fastReset(PosableModel model, Runnable originalSetDefault) {
        if (building) return false;
        BoneLayout layout = get(model, originalSetDefault);
        // An inexact layout has some non-constant visibility, so its pose cannot be taken from the
        // captured floats.
        if (!layout.exact) return false;
        if (AnimationVerifier.active()) {
            float[] replay;
            // Snapshot what the real setDefault produces, then compare it with the direct reset.
            building = true;
            try {
                // The real routine runs first so the snapshot reflects its result; the direct
                // reset then overwrites the parts, and check compares them against that snapshot.
                originalSetDefault.run();
                replay = AnimationVerifier.snapshot(layout.parts);
            } finally {
                building = false;
            }
            layout.reset();
            AnimationVerifier.check("setDefault", layout.parts, replay, true, true);
        } else {
            layout.reset();
        }
        // True tells the caller the pose has already been restored.
        return true;
    }
}
