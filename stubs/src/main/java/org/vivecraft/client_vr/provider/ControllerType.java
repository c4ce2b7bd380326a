// Stand-in for Vivecraft's ControllerType (which controller; 0 is the right/main one): only the members this mod calls.
package org.vivecraft.client_vr.provider;

public enum ControllerType {
    RIGHT,
    LEFT
}
