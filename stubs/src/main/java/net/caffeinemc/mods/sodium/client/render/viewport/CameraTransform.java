// Stand-in for Sodium's CameraTransform (the camera position of a viewport): only the members this mod
// calls.
package net.caffeinemc.mods.sodium.client.render.viewport;

public class CameraTransform {
    public final double x, y, z;

    public CameraTransform(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
