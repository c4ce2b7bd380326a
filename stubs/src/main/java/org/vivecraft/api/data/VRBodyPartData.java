// Stand-in for Vivecraft's VRBodyPartData (a tracked device's position, direction and rotation): only the members this mod calls.
package org.vivecraft.api.data;

import net.minecraft.class_243;
import org.joml.Quaternionfc;

public final class VRBodyPartData {
    private final class_243 pos;
    private final class_243 dir;
    private final Quaternionfc rotation;

    public VRBodyPartData(class_243 pos, class_243 dir, Quaternionfc rotation) {
        this.pos = pos;
        this.dir = dir;
        this.rotation = rotation;
    }

    public class_243 getPos() {
        return pos;
    }

    public class_243 getDir() {
        return dir;
    }

    public Quaternionfc getRotation() {
        return rotation;
    }
}
