// Stand-in for Vivecraft's VRData (the player's room placement and devices at one moment): only the members this mod calls.
package org.vivecraft.client_vr;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.class_243;
import org.vivecraft.api.client.data.RenderPass;

public class VRData {
    public class_243 origin = class_243.field_1353;
    public float worldScale = 1.0f;
    public float rotation_radians = 0.0f;
    public float bodyYaw = 0.0f;
    private final Map<RenderPass, VRDevicePose> eyes = new EnumMap<>(RenderPass.class);

    public VRDevicePose getEye(RenderPass pass) {
        VRDevicePose eye = eyes.get(pass);
        return eye != null ? eye : new VRDevicePose(origin);
    }

    // Host side.
    public void setEye(RenderPass pass, class_243 position) {
        eyes.put(pass, new VRDevicePose(position));
    }

    public static final class VRDevicePose {
        private final class_243 position;

        public VRDevicePose(class_243 position) {
            this.position = position;
        }

        public class_243 getPosition() {
            return position;
        }
    }
}
