// Stand-in for Minecraft's class_6841 (a tag visitor that keeps only the selected fields): only the members this mod calls.
package net.minecraft;

public class class_6841 implements class_6836 {
    private final java.util.List<class_6843> selectors;
    private class_2520 result;

    public class_6841(class_6843... selectors) {
        this.selectors = java.util.List.of(selectors);
    }

    @Override
    public void collect(class_2487 root) {
        class_2487 kept = new class_2487();
        for (class_6843 selector : selectors) {
            class_2520 value = root.method_10580(selector.name());
            if (value != null && selector.type().type().isInstance(value)) kept.method_10566(selector.name(), value);
        }
        result = kept;
    }

    /** The tag of the fields kept, or null before anything was read. */
    public class_2520 method_39887() {
        return result;
    }
}
