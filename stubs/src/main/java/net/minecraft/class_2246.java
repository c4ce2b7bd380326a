// Stand-in for Minecraft's class_2246 (the vanilla blocks): only the blocks this mod names.
package net.minecraft;

public final class class_2246 {
    private class_2246() {
    }

    /** Air. */
    public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637());
}
