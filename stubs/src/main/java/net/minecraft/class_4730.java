// Stand-in for Minecraft's class_4730 (a texture on an atlas): only the members this mod calls.
package net.minecraft;

public record class_4730(class_2960 atlas, class_2960 texture) {
    public class_4730 {
        java.util.Objects.requireNonNull(atlas);
        java.util.Objects.requireNonNull(texture);
    }

    /** The texture's id on its atlas. */
    public class_2960 method_24147() {
        return texture;
    }
}
