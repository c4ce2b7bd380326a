// Stand-in for Vivecraft's KeyboardHandler (the VR on-screen keyboard): only the members this mod calls.
package org.vivecraft.client_vr.gameplay.screenhandlers;

public final class KeyboardHandler {
    public static boolean SHOWING = false;

    private KeyboardHandler() {}
}
