// Stand-in for Minecraft's class_1293 (a status effect on an entity): only the members this mod calls.
package net.minecraft;

public class class_1293 implements Comparable<class_1293> {
    private final class_1291 type;
    private final int duration;

    public class_1293(class_1291 type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    public class_1291 method_5579() {
        return type;
    }

    public int method_5584() {
        return duration;
    }

    // Added for the effect panel of inventory screens, which sorts the effects.
    /** Effects sort by duration. */
    @Override
    public int compareTo(class_1293 other) {
        return Integer.compare(duration, other.duration);
    }
}
