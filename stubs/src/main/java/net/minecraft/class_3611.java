// Stand-in for Minecraft's class_3611 (a fluid): only the members this mod calls.
package net.minecraft;

public class class_3611 {
    private final class_3610 defaultState = new class_3610(this);

    public class_3610 method_15785() {
        return defaultState;
    }

    /** The fluid's still state, falling or not. */
    public class_3610 method_15729(boolean falling) {
        return defaultState;
    }

    /** How many ticks the fluid waits before it flows. */
    public int method_15789(class_4538 level) {
        return this == class_3612.field_15908 ? 30 : 5;
    }

    /** Whether the other fluid is this one. */
    public boolean method_15780(class_3611 other) {
        return this == other;
    }
}
