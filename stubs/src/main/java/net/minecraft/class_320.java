// Stand-in for Minecraft's class_320 (the login session): only the members this mod calls.
package net.minecraft;

public class class_320 {
    private final String username;

    public class_320(String username) {
        this.username = username;
    }

    /** The player's name. */
    public String method_1676() {
        return username;
    }
}
