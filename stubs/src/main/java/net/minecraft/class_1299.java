// Stand-in for Minecraft's class_1299 (an entity type): only the members this mod calls.
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final class_4049<T> factory;
    final float width;
    final float height;

    private class_1299(class_4049<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** The falling block. */
    public static final class_1299<class_1540> field_6089 = class_1300.<class_1540>method_5903(class_1540::new, null).method_17687(0.98f, 0.98f).method_5905("falling_block");

    /** The item display; it has no size of its own. */
    public static final class_1299<class_8113.class_8122> field_42456 = class_1300.<class_8113.class_8122>method_5903(class_8113.class_8122::new, null).method_17687(0f, 0f).method_5905("item_display");

    public T method_5883(class_1937 level) {
        return factory.create(this, level);
    }

    /** Builds an entity type. */
    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6f;
        private float height = 1.8f;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_27299(int range) {
            return this;
        }

        public class_1300<T> method_27300(int interval) {
            return this;
        }

        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, width, height);
        }
    }

    /** Makes an entity of the type. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 level);
    }

    /** The box an entity of the type has at the position (its feet in the middle of the bottom). */
    public class_238 method_58629(double x, double y, double z) {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** Makes an entity of the type at the block position, applies the data step and returns it (null if none was made). */
    public T method_5888(class_1937 level, java.util.function.Consumer<T> data, class_2338 pos, class_3730 reason, boolean alignPosition, boolean invertY) {
        T entity = method_5883(level);
        if (entity == null) return null;
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        if (data != null) data.accept(entity);
        return entity;
    }

    /** The step that copies a stack's custom name onto a new entity. */
    public static <T extends class_1297> java.util.function.Consumer<T> method_48009(class_1937 level, class_1799 stack, class_1657 player) {
        return entity -> {
            class_2561 name = stack.method_57824(class_9334.field_49631);
            if (name != null) entity.method_5665(name);
        };
    }

    /** The marker entity. */
    public static final class_1299<class_6335> field_33456 = class_1300.<class_6335>method_5903(class_6335::new, null).method_17687(0f, 0f).method_5905("marker");
}
