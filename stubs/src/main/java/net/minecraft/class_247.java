// Stand-in for Minecraft's class_247 (how a shape's areas are combined): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_247 {
    boolean apply(boolean first, boolean second);

    class_247 field_16886 = (a, b) -> a && !b;
    class_247 field_16896 = (a, b) -> a || b;
    class_247 field_16888 = (a, b) -> a && b;
}
