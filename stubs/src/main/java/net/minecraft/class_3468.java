// Stand-in for Minecraft's class_3468 (the statistics): only the members this mod calls.
package net.minecraft;

public final class class_3468 {
    private class_3468() {
    }

    public static final class_3448<class_1792> field_15372 = new class_3448<>();
}
