// Stand-in for Minecraft's class_751 (a cube map of panorama textures): only the members this mod
// calls.
package net.minecraft;

public class class_751 {
    private final class_2960 texturePrefix;

    public class_751(class_2960 texturePrefix) {
        this.texturePrefix = texturePrefix;
    }

    public class_2960 texturePrefix() {
        return texturePrefix;
    }
}
