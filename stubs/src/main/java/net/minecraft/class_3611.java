// Stand-in for Minecraft's class_3611 (a fluid): only the members this mod calls.
package net.minecraft;

public class class_3611 {
    private final class_3610 defaultState = new class_3610(this);

    public class_3610 method_15785() {
        return defaultState;
    }
}
