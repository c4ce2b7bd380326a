// Stand-in for Minecraft's class_2388 (the particle of a block): only the members this mod calls.
package net.minecraft;

public final class class_2388 implements class_2394 {
    private final class_2396<class_2388> type;
    private final class_2680 state;

    public class_2388(class_2396<class_2388> type, class_2680 state) {
        this.type = type;
        this.state = state;
    }

    public class_2680 method_10278() {
        return state;
    }
}
