// Stand-in for Minecraft's class_7138 (a world's seeded noises): only the members this mod calls.
package net.minecraft;

public class class_7138 {
    private final class_6544.class_6552 sampler = new class_6544.class_6552() { };

    /** The climate sampler. */
    public class_6544.class_6552 method_42371() {
        return sampler;
    }

    /** The noise router. */
    private class_6953 field_38257 = new class_6953(java.util.List.of());

    public class_6953 method_42370() {
        return field_38257;
    }
}
