// Stand-in for Vivecraft's MCOpenVR (the OpenVR provider): only the members this mod calls.
// Input origins are what the host registered: origin handle -> controller and name.
package org.vivecraft.client_vr.provider.openvr_lwjgl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.vivecraft.client_vr.provider.ControllerType;
import org.vivecraft.client_vr.provider.MCVR;

public class MCOpenVR extends MCVR {
    private final Map<Long, ControllerType> originControllers = new HashMap<>();
    private final Map<Long, String> originNames = new HashMap<>();
    private final Map<VRInputAction, List<Long>> actionOrigins = new HashMap<>();

    public List<Long> getOrigins(VRInputAction action) {
        return new ArrayList<>(actionOrigins.getOrDefault(action, List.of()));
    }

    public String getOriginName(long origin) {
        return originNames.getOrDefault(origin, "");
    }

    private ControllerType getOriginControllerType(long origin) {
        return originControllers.get(origin);
    }

    // Host side: bind an origin (a physical input) to an action.
    public void addOrigin(VRInputAction action, long origin, ControllerType controller, String name) {
        originControllers.put(origin, controller);
        originNames.put(origin, name);
        actionOrigins.computeIfAbsent(action, a -> new ArrayList<>()).add(origin);
    }
}
