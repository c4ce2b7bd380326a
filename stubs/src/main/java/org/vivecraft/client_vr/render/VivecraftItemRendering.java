// Stand-in for Vivecraft's VivecraftItemRendering (held-item transforms in VR): only the members this mod calls.
package org.vivecraft.client_vr.render;

public class VivecraftItemRendering {
    /** The kind of transform an item gets. */
    public enum VivecraftItemTransformType {
    }
}
