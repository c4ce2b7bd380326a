// Stand-in for Vivecraft's VRInputActionSet (the OpenVR action sets): only the members this mod calls.
package org.vivecraft.client_vr.provider.openvr_lwjgl.control;

public enum VRInputActionSet {
    GLOBAL,
    MOD
}
