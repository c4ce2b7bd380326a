// Stand-in for Minecraft's class_26 (the saved data kept per world): only the members this mod calls.
package net.minecraft;

public class class_26 {
    private final java.util.Map<String, class_18> states = new java.util.HashMap<>();

    /** The saved data under the name, created by the type's factory the first time. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String name) {
        return (T) states.computeIfAbsent(name, n -> type.comp_1914().get());
    }
}
