// Stand-in for Minecraft's class_757 (the game renderer): only the members this mod calls.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();

    /** The camera. */
    public class_4184 method_19418() {
        return camera;
    }

    /** The position-and-texture shader: there are no shaders here. */
    public static class_5944 method_34542() {
        return null;
    }
}
