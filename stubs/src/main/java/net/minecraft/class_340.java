// Stand-in for Minecraft's class_340 (the debug HUD, F3): only the members this mod calls.
package net.minecraft;

public class class_340 {
    private boolean showing;

    public boolean method_53536() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
