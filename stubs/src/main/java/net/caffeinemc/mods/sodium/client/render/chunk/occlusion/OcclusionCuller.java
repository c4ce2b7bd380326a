// Stand-in for Sodium's OcclusionCuller (finds the sections to draw by walking out from the camera):
// only the members this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.occlusion;

import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.class_1937;

public class OcclusionCuller {
    private final Long2ReferenceMap<RenderSection> sections;
    private final class_1937 level;

    public OcclusionCuller(Long2ReferenceMap<RenderSection> sections, class_1937 level) {
        this.sections = sections;
        this.level = level;
    }

    /** Visits every section in view: the stand-in has no frustum, so every live section. */
    public void findVisible(Visitor visitor, Viewport viewport, float searchDistance, boolean useOcclusionCulling, int frame) {
        for (RenderSection section : sections.values()) {
            if (!section.isDisposed() && isSectionVisible(section, viewport, searchDistance)) visitor.visit(section);
        }
    }

    private static boolean isSectionVisible(RenderSection section, Viewport viewport, float searchDistance) {
        return true;
    }

    public interface Visitor {
        void visit(RenderSection section);
    }
}
