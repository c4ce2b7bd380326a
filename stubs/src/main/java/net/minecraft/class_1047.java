// Stand-in for Minecraft's class_1047 (the missing sprite): only the members this mod calls.
package net.minecraft;

public final class class_1047 {
    private static final class_2960 ID = class_2960.method_60656("missingno");

    private class_1047() {
    }

    /** The missing sprite's id. */
    public static class_2960 method_4539() {
        return ID;
    }
}
