// Stand-in for Vivecraft's ActionParams (how an OpenVR action is declared): only the members this mod calls.
package org.vivecraft.client_vr.provider;

import org.vivecraft.client_vr.provider.openvr_lwjgl.control.VRInputActionSet;

public class ActionParams {
    public final String requirement;
    public final String type;
    public final VRInputActionSet actionSetOverride;

    public ActionParams(String requirement, String type, VRInputActionSet actionSetOverride) {
        this.requirement = requirement;
        this.type = type;
        this.actionSetOverride = actionSetOverride;
    }
}
