// Stand-in for Minecraft's class_5272 (the item model properties): only the members this mod calls.
// Properties registered are kept by item and id.
package net.minecraft;

public final class class_5272 {
    private static final java.util.Map<class_1792, java.util.Map<class_2960, class_1800>> PROPERTIES = new java.util.HashMap<>();

    private class_5272() {
    }

    /** Registers a property of an item. */
    public static void method_27879(class_1792 item, class_2960 id, class_1800 property) {
        PROPERTIES.computeIfAbsent(item, key -> new java.util.HashMap<>()).put(id, property);
    }

    /** The stack's item's property of that id, or null. */
    public static class_1800 method_27878(class_1799 stack, class_2960 id) {
        java.util.Map<class_2960, class_1800> properties = PROPERTIES.get(stack.method_7909());
        return properties == null ? null : properties.get(id);
    }
}
