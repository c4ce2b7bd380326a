// Stand-in for Minecraft's class_9175 (collects the tags the server sends and binds them): only the members this mod's mixin names.
package net.minecraft;

public class class_9175 {
    /** Binds the collected tags, then rebuilds the block caches. */
    public void method_57054() {
        class_2246.method_26979();
    }
}
