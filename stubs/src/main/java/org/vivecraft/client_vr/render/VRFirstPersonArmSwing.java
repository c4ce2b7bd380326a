// Stand-in for Vivecraft's VRFirstPersonArmSwing (how the arm swings in first person): only the members this mod calls.
package org.vivecraft.client_vr.render;

public enum VRFirstPersonArmSwing {
    Attack,
    USE
}
