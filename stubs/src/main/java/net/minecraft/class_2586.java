// Stand-in for Minecraft's class_2586 (a block entity): only the members this mod calls.
package net.minecraft;

public class class_2586 {
    private final class_2591<?> type;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    protected class_1937 field_11863;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_2591<?> method_11017() {
        return type;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public class_2680 method_11010() {
        return cachedState;
    }

    public void method_31664(class_2680 state) {
        cachedState = state;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public void method_31662(class_1937 level) {
        field_11863 = level;
    }

    public boolean method_11002() {
        return field_11863 != null;
    }

    /** Marks the block entity changed: nothing to save in the stand-in. */
    public void method_5431() {
    }

    /** Writes the block entity's own data into the tag: nothing by default. */
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
    }

    /** Reads the block entity's own data from the tag: nothing by default. */
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
    }

    /** The data sent to clients when the chunk loads: empty by default. */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return new class_2487();
    }

    /** The packet that updates clients: none by default. */
    public class_2596<class_2602> method_38235() {
        return null;
    }

    /** The block entity's data, written with method_11007. */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        method_11007(tag, registries);
        return tag;
    }

    /** Reads data written by method_38244. */
    public final void method_58690(class_2487 tag, class_7225.class_7874 registries) {
        method_11014(tag, registries);
    }

    /** Copies item components into the block entity: nothing by default. */
    protected void method_57568(class_9473 input) {
    }

    /** Adds the block entity's components to an item: nothing by default. */
    protected void method_57567(class_9323.class_9324 components) {
    }

    /** Item components read back into a block entity. */
    public interface class_9473 {
        <T> T method_57590(class_9331<T> type);

        <T> T method_58695(class_9331<? extends T> type, T fallback);

        /** The component's value, or null. */
        default <T> T method_58694(class_9331<? extends T> type) {
            return method_58695(type, null);
        }
    }

    /** Drops data from a copied stack's block entity tag: nothing by default. */
    protected void method_57569(class_2487 tag) {
    }
}
