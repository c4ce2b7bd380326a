// Stand-in for Vivecraft's VRPlayer (the player's VR data per frame stage): only the members this mod calls.
package org.vivecraft.client_vr.gameplay;

import net.minecraft.class_243;
import org.joml.Vector3f;
import org.vivecraft.client_vr.VRData;

public class VRPlayer {
    public VRData vrdata_world_pre = new VRData();
    public VRData vrdata_world_render = new VRData();

    /** World position to room space: undo the room origin, the room yaw and the world scale. */
    public static Vector3f worldToRoomPos(class_243 pos, VRData data) {
        return new Vector3f(
            (float) (pos.field_1352 - data.origin.field_1352),
            (float) (pos.field_1351 - data.origin.field_1351),
            (float) (pos.field_1350 - data.origin.field_1350))
            .div(data.worldScale)
            .rotateY(-data.rotation_radians);
    }
}
