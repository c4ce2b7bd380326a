// Stand-in for Fabric API's MaterialFinder (finds the material with the settings given): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.material;

import net.fabricmc.fabric.api.util.TriState;

public class MaterialFinder {
    private BlendMode blendMode = BlendMode.DEFAULT;
    private boolean emissive;
    private boolean disableDiffuse;
    private TriState ambientOcclusion = TriState.DEFAULT;
    private boolean disableColorIndex;

    public MaterialFinder blendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
        return this;
    }

    public MaterialFinder emissive(boolean emissive) {
        this.emissive = emissive;
        return this;
    }

    public MaterialFinder disableDiffuse(boolean disable) {
        this.disableDiffuse = disable;
        return this;
    }

    public MaterialFinder ambientOcclusion(TriState mode) {
        this.ambientOcclusion = mode;
        return this;
    }

    public MaterialFinder disableColorIndex(boolean disable) {
        this.disableColorIndex = disable;
        return this;
    }

    /**
     * Each call builds a new Settings record instead of a material owned by the renderer, as in
     * Fabric API; records with equal settings still compare equal.
     */
    public RenderMaterial find() {
        return new RenderMaterial.Settings(blendMode, emissive, disableDiffuse, ambientOcclusion, disableColorIndex);
    }
}
