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

    private final class_631 chunkManager = new class_631();

    /** The chunk manager. */
    public class_631 method_2935() {
        return chunkManager;
    }

    /** The player with this id in this world (the entities, then the local player), or null. */
    public class_1657 method_18470(java.util.UUID id) {
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_1657 player && !player.method_31481() && player.method_5667().equals(id)) return player;
        }
        class_746 local = class_310.method_1551() == null ? null : class_310.method_1551().field_1724;
        return local != null && class_310.method_1551().field_1687 == this && local.method_5667().equals(id) ? local : null;
    }

    /** Ticks the world: its time and each entity in it, then the local player (the host calls it each client tick). */
    public void tickEntities() {
        advanceTime(1);
        for (class_1297 entity : new java.util.ArrayList<>(entities.values())) {
            if (!entity.method_31481()) entity.method_5773();
        }
        class_746 local = class_310.method_1551().field_1724;
        if (local != null && !entities.containsValue(local)) local.method_5773();
    }

    /** The client world's level data (its clocks are the world's here). */
    public static class class_5271 {
        // Added for the Ultra portal preview level: the difficulty and the hardcore and flat flags.
        private class_1267 difficulty = class_1267.field_5802;
        private boolean hardcore;
        private boolean flatWorld;

        public class_5271() {
        }

        public class_5271(class_1267 difficulty, boolean hardcore, boolean flatWorld) {
            this.difficulty = difficulty;
            this.hardcore = hardcore;
            this.flatWorld = flatWorld;
        }

        public boolean method_152() {
            return hardcore;
        }
    }

    // Added for the Ultra portal preview level: a client world of a dimension, its level data, and the
    // steps a preview level turns off (they do nothing here).
    private class_5271 properties = new class_5271();

    public class_638(class_634 connection, class_5271 properties, class_5321<class_1937> dimension, class_6880<class_2874> dimensionType,
                     int loadDistance, int simulationDistance, java.util.function.Supplier<class_3695> profiler, class_761 worldRenderer,
                     boolean debugWorld, long seed) {
        super(true);
        this.dimension = dimension;
        this.properties = properties;
    }

    public class_5271 method_28104() {
        return properties;
    }

    public void method_18116() {
    }

    public void method_8441(java.util.function.BooleanSupplier shouldKeepTicking) {
    }

    public void method_8525() {
    }

    public void method_2941(int x, int y, int z) {
    }

    public void method_8522(class_2596<?> packet) {
    }

    public void method_53875(class_1297 entity) {
    }

    /** Marks the sections around a section to be redrawn: nothing is drawn here. */
    public void method_18113(int sectionX, int sectionY, int sectionZ) {
    }

    public void method_23784() {
    }
}
