// Stand-in for Minecraft's class_4966 (one column of blocks a generator would make): only the members this mod
// calls.
package net.minecraft;

public class class_4966 {
    private final int minY;
    private final class_2680[] states;

    public class_4966(int minY, class_2680[] states) {
        this.minY = minY;
        this.states = states;
    }

    public class_2680 method_32892(int y) {
        int index = y - minY;
        return index < 0 || index >= states.length ? class_2246.field_10124.method_9564() : states[index];
    }
}
