// Stand-in for Minecraft's class_638 (the client world): only the members this mod calls.
package net.minecraft;

public class class_638 {
    private class_5321<class_1937> dimension;

    /** The key of this world's dimension. */
    public class_5321<class_1937> method_27983() {
        return dimension;
    }
}
