// Stand-in for Minecraft's class_1060 (the texture manager): only the members this mod calls. It
// keeps registered textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /** Registers a texture under an id. */
    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    /** Drops the texture with this id. */
    public void method_4615(class_2960 id) {
        textures.remove(id);
    }

    /** The texture registered under this id, or null. */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
