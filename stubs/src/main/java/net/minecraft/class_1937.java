// Stand-in for Minecraft's class_1937 (a world): only the members this mod calls. It keeps the
// block states that were set, by position; anywhere else is air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 implements class_1936 {
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = states.put(pos.method_10062(), state);
        class_2586 entity = blockEntities.get(pos);
        if (entity != null && (old == null || old.method_26204() != state.method_26204())) blockEntities.remove(pos);
        if (state.method_26204() instanceof class_2343 provider && !blockEntities.containsKey(pos)) {
            class_2586 created = provider.method_10123(pos.method_10062(), state);
            if (created != null) {
                created.method_31662(this);
                blockEntities.put(pos.method_10062(), created);
            }
        }
        return true;
    }

    private final java.util.List<class_1297> entities = new java.util.ArrayList<>();

    /** Adds an entity to the world. */
    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        entity.setLevel(this);
        return true;
    }

    /** The entities added to the world. */
    public java.util.List<class_1297> entities() {
        return entities;
    }

    /** The block entity at the position, or null. */
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }
}
