// Stand-in for Vivecraft's VRSettings: only the members this mod reads.
package org.vivecraft.client_vr.settings;

public class VRSettings {
    public boolean seated = false;
    public float hudOpacity = 1.0f;
}
