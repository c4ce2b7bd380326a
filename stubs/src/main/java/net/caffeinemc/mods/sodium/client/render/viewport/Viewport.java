// Stand-in for Sodium's Viewport (the camera's frustum and position for culling): only the members this
// mod calls.
package net.caffeinemc.mods.sodium.client.render.viewport;

import net.minecraft.class_4076;

public class Viewport {
    private final CameraTransform transform;

    public Viewport(CameraTransform transform) {
        this.transform = transform;
    }

    /** The section the camera is in. */
    public class_4076 getChunkCoord() {
        return new class_4076((int) Math.floor(transform.x) >> 4, (int) Math.floor(transform.y) >> 4, (int) Math.floor(transform.z) >> 4);
    }

    public CameraTransform getTransform() {
        return transform;
    }
}
