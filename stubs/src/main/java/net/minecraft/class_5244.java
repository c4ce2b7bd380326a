// Stand-in for Minecraft's class_5244 (common texts): only the members this mod calls.
package net.minecraft;

public final class class_5244 {
    private class_5244() {
    }

    /** The "Done" label. */
    public static final class_2561 field_24334 = class_2561.method_43471("gui.done");
    public static final class_2561 field_24339 = class_2561.method_43471("gui.back");
}
