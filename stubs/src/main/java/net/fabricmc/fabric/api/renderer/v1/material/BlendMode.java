// Stand-in for Fabric API's BlendMode (how a quad blends with what is behind it): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.material;

public enum BlendMode {
    DEFAULT,
    TRANSLUCENT,
    // Added for CaveOreModels.
    SOLID,
    CUTOUT_MIPPED;
}
