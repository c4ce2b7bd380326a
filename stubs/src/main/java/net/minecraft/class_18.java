// Stand-in for Minecraft's class_18 (data saved with a world): only the members this mod calls.
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 tag, class_7225.class_7874 registries);

    public void method_80() {
        dirty = true;
    }

    public boolean method_79() {
        return dirty;
    }

    /** How saved data of a kind is made and loaded. */
    public record class_8645<T extends class_18>(java.util.function.Supplier<T> comp_1914, java.util.function.BiFunction<class_2487, class_7225.class_7874, T> comp_1915, class_4284 comp_1916) {
    }
}
