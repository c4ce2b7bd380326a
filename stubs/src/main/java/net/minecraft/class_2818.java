// Stand-in for Minecraft's class_2818 (a chunk of a world): only the members this mod calls.
package net.minecraft;

public class class_2818 {
    private final class_1937 level;
    private final int x;
    private final int z;

    public class_2818(class_1937 level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public class_1937 method_12200() {
        return level;
    }

    public class_1923 method_12004() {
        return new class_1923(x, z);
    }
}
