// Stand-in for Minecraft's class_793 (a model read from JSON): only the members this mod calls.
package net.minecraft;

import java.util.Map;

public class class_793 implements class_1100 {
    private final Map<String, class_4730> textures;

    public class_793(Map<String, class_4730> textures) {
        this.textures = Map.copyOf(textures);
    }

    /** The material of the named texture slot, or the missing texture's. */
    public class_4730 method_24077(String name) {
        class_4730 material = textures.get(name);
        return material != null ? material : new class_4730(class_2960.method_60656("textures/atlas/blocks.png"), class_2960.method_60656("missingno"));
    }
}
