// Stand-in for Minecraft's class_181 (the kinds of values a loot roll is given): only the members this mod calls.
package net.minecraft;

public final class class_181 {
    private class_181() {
    }

    /** Where the loot is rolled. */
    public static final class_169<class_243> field_24424 = new class_169<>("origin");
}
