// Stand-in for Fabric API's RenderMaterial (how a quad is drawn): the stand-in's materials carry
// the settings they were found with.
package net.fabricmc.fabric.api.renderer.v1.material;

import net.fabricmc.fabric.api.util.TriState;

public interface RenderMaterial {
    /** The settings of a material found by the stand-in renderer (the host reads them). */
    record Settings(BlendMode blendMode, boolean emissive, boolean disableDiffuse, TriState ambientOcclusion,
                    boolean disableColorIndex) implements RenderMaterial {
    }
}
