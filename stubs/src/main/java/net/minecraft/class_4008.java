// Stand-in for Minecraft's class_4008 (the splash text supplier): only the members this mod calls.
package net.minecraft;

public class class_4008 {
    private class_8519 splash;

    /** The splash to show, or null when there is none. */
    public class_8519 method_18174() {
        return splash;
    }

    /** Sets the splash (the host sets it). */
    public void setSplash(class_8519 splash) {
        this.splash = splash;
    }
}
