// Stand-in for Minecraft's class_1937 (a world): only the members this mod calls.
package net.minecraft;

public class class_1937 {
    /** Whether this is the client's world. */
    public final boolean field_9236;

    public class_1937(boolean client) {
        this.field_9236 = client;
    }
}
