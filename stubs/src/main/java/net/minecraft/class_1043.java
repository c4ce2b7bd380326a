// Stand-in for Minecraft's class_1043 (a texture backed by a native image): only the members this
// mod calls.
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    /** The image behind this texture. */
    public class_1011 method_4525() {
        return image;
    }
}
