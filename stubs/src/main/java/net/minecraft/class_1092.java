// Stand-in for Minecraft's class_1092 (the baked model manager): only the members this mod calls. It
// holds the baked models the host puts in, by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1092 {
    private final Map<class_2960, class_1087> models = new HashMap<>();

    /** The baked model with this id, or null (Fabric's lookup of extra models). */
    public class_1087 getModel(class_2960 id) {
        return models.get(id);
    }

    /** Puts a baked model in (the host's part). */
    public void putModel(class_2960 id, class_1087 model) {
        models.put(id, model);
    }

    private final Map<class_1091, class_1087> variantModels = new HashMap<>();

    /** The baked model of this variant, or null. */
    public class_1087 method_4742(class_1091 id) {
        return variantModels.get(id);
    }

    // Added for CaveOreModels: the sprite atlases by id.
    private final Map<class_2960, class_1059> atlases = new HashMap<>();

    /** The atlas with this id. */
    public class_1059 method_24153(class_2960 id) {
        return atlases.computeIfAbsent(id, ignored -> new class_1059());
    }
}
