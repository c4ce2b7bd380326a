/*
 * Holds one per-thread scope during a preview commit. The constructor registers it, install hands
 * its prepared sources to the first chunk matching level, packed position, minimum Y and height,
 * and close unregisters it, so each scope applies at most once.
 */
package com.dorsalio.deltaclient.ultraportal;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.mixin.PortalChunkAccessAccessor;

import net.minecraft.class_1937;
import net.minecraft.class_2818;
import net.minecraft.class_8528;

/** Installs prepared skylight sources for one matching chunk of a portal preview commit. */
public final class PortalPreparedSkyLight implements AutoCloseable {
    private static final ThreadLocal<PortalPreparedSkyLight> ACTIVE = new ThreadLocal<>();
    private final class_1937 level; private final long position; private final int minY, height; private final class_8528 sources;
    private boolean applied;

    public PortalPreparedSkyLight(class_1937 level, long position, int minY, int height, class_8528 sources) {
        RenderSystem.assertOnRenderThread();
        // Refuses a level that is not a PortalPreviewLevel, a call outside a scene scope, or a
        // second scope on the same thread.
        if (!(level instanceof PortalPreviewLevel) || !PortalSceneContext.isActive() || ACTIVE.get() != null)
            throw new IllegalStateException("Prepared skylight requires one owned preview commit");
        this.level = level; this.position = position; this.minY = minY; this.height = height; this.sources = sources;
        ACTIVE.set(this);
    }

    public static boolean install(class_2818 chunk) {
        PortalPreparedSkyLight active = ACTIVE.get();
        // No scope, a used scope or any mismatch returns false and leaves the chunk untouched; the
        // thread assertion runs only once a chunk matches.
        if (active == null || active.applied || chunk.method_12200() != active.level
                || chunk.method_12004().method_8324() != active.position || chunk.method_31607() != active.minY
                || chunk.method_31605() != active.height || !PortalSceneContext.isActive()) return false;
        RenderSystem.assertOnRenderThread();
        ((PortalChunkAccessAccessor) chunk).delta$preparedSkyLight(active.sources);
        active.applied = true;
        return true;
    }

    public boolean wasApplied() { return applied; }

    @Override public void close() {
        RenderSystem.assertOnRenderThread();
        // A scope must be closed on the thread that opened it; applied is not reset, so wasApplied
        // stays readable afterwards.
        if (ACTIVE.get() != this) throw new IllegalStateException("Mismatched prepared skylight scope");
        ACTIVE.remove();
    }
}
