// Stand-in for Minecraft's class_638 (the client world): only the members this mod calls. It keeps
// the entities the host adds, by id, until they are discarded.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_638 extends class_1937 {
    private final Map<Integer, class_1297> entities = new HashMap<>();
    private final class_5321<class_1937> dimension;

    public class_638(class_2960 dimension) {
        super(true);
        this.dimension = new class_5321<>(dimension);
    }

    /** The key of this world's dimension. */
    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    /** Adds an entity (the host's part). */
    public void addEntity(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
    }

    /** The entity with this id, or null. */
    public class_1297 method_8469(int id) {
        class_1297 entity = entities.get(id);
        if (entity != null && entity.method_31481()) {
            entities.remove(id);
            return null;
        }
        return entity;
    }
}
