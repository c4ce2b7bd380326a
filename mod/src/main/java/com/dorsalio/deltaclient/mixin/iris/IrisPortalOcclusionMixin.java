/*
 * Takes over OcclusionCuller.findVisible whenever a portal scene is active and the culler's level
 * is a PortalPreviewLevel. The hook scans every entry in sections and keeps the ones that are not
 * disposed and pass isSectionVisible. It sorts them nearest to the camera first, stamps each with
 * the frame, and hands each to the visitor. When PortalChunkBuildProbe is active, it also reports
 * how many sections were scanned, kept and distant, and the nanoseconds spent. The scratch list is
 * shared across calls and emptied in a finally block, and the callback is cancelled after the
 * pass.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.dorsalio.deltaclient.ultraportal.PortalChunkBuildProbe;
import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;
import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;

import java.util.ArrayList;
import java.util.Comparator;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.occlusion.OcclusionCuller;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.class_1937;
import net.minecraft.class_4076;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In portal preview levels, visits every loaded section that passes the
 * viewport test, nearest first, instead of walking Sodium's occlusion graph.
 * Ordinary worlds keep the normal path.
 */
@Mixin(value = OcclusionCuller.class, remap = false)
public abstract class IrisPortalOcclusionMixin {
    /**
     * Every loaded section of this culler; the preview path walks all of them, so its cost grows
     * with the loaded count rather than the visible count.
     */
    @Shadow @Final private Long2ReferenceMap<RenderSection> sections;
    @Shadow @Final private class_1937 level;

    /**
     * Resolves to OcclusionCuller's own static isSectionVisible, which is the only filter the
     * sparse scan applies besides disposal.
     */
    @Shadow private static boolean isSectionVisible(
            RenderSection section,
            Viewport viewport,
            float searchDistance
    ) {
        throw new AssertionError("Mixin shadow");
    }

    /**
     * Scratch list kept on the instance so no list is allocated per frame; it holds sections only
     * for the length of one findVisible call.
     */
    @Unique
    private final ArrayList<RenderSection> delta$visible = new ArrayList<>();

    @Inject(
            method =
                    "findVisible(Lnet/caffeinemc/mods/sodium/client/render/"
                            + "chunk/occlusion/OcclusionCuller$Visitor;"
                            + "Lnet/caffeinemc/mods/sodium/client/render/"
                            + "viewport/Viewport;FZI)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$visitSparsePreview(
            OcclusionCuller.Visitor visitor,
            Viewport viewport,
            float searchDistance,
            boolean useOcclusionCulling,
            int frame,
            CallbackInfo callback
    ) {
        // Both tests must pass. Returning without cancelling lets Sodium's original search run
        // unchanged for ordinary worlds or an inactive scene.
        if (!PortalSceneContext.isActive()
                || !(level instanceof PortalPreviewLevel)) {
            return;
        }

        class_4076 origin = viewport.getChunkCoord();
        boolean observe = PortalChunkBuildProbe.isActive();
        // The clock is read only while the probe is active, so ordinary preview frames pay for no
        // timing.
        long nanos = observe ? System.nanoTime() : 0L;
        int scanned = 0;
        int distant = 0;
        try {
            for (RenderSection section : sections.values()) {
                scanned++;
                if (!section.isDisposed()
                        && isSectionVisible(section, viewport, searchDistance)) {
                    delta$visible.add(section);
                }
            }

            CameraTransform camera = viewport.getTransform();
            // Squared distance keeps the same order as true distance without a square root; centre
            // offsets (3, 4, 0) score 25 and come before (0, 0, 6) at 36.
            delta$visible.sort(
                    Comparator.comparingDouble(
                            section -> {
                                double x = section.getCenterX() - camera.x;
                                double y = section.getCenterY() - camera.y;
                                double z = section.getCenterZ() - camera.z;
                                return x * x + y * y + z * z;
                            }
                    )
            );

            for (RenderSection section : delta$visible) {
                section.setLastVisibleFrame(frame);
                // Incoming directions are zeroed because no section here is reached through a
                // neighbour in a graph walk.
                section.setIncomingDirections(0);
                visitor.visit(section);

                if (observe) {
                    int dx = Math.abs(section.getChunkX() - origin.method_10263());
                    int dy = Math.abs(section.getChunkY() - origin.method_10264());
                    int dz = Math.abs(section.getChunkZ() - origin.method_10260());
                    // Distant means more than one chunk off the camera chunk on any axis: offsets
                    // (1, 1, 1) stay near, while (0, 2, 0) counts.
                    if (dx > 1 || dy > 1 || dz > 1) {
                        distant++;
                    }
                }
            }

            if (observe) {
                // Reported before the finally clears the list, so its size is still the number of
                // sections visited.
                PortalChunkBuildProbe.visibilityFallback(
                        scanned, delta$visible.size(), distant,
                        System.nanoTime() - nanos
                );
            }
        } finally {
            delta$visible.clear();
        }

        // Skip Sodium's own graph search for preview levels.
        callback.cancel();
    }
}
