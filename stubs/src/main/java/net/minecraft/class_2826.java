// Stand-in for Minecraft's class_2826 (a 16x16x16 section of a chunk): only the members this mod calls.
package net.minecraft;

public class class_2826 {
    private final class_1937 level;
    private final int baseX, baseY, baseZ;

    class_2826(class_1937 level, int baseX, int baseY, int baseZ) {
        this.level = level;
        this.baseX = baseX;
        this.baseY = baseY;
        this.baseZ = baseZ;
    }

    /** The state at the coordinates inside the section. */
    public class_2680 method_12254(int x, int y, int z) {
        return level.method_8320(new class_2338(baseX + x, baseY + y, baseZ + z));
    }

    /** Whether any state in the section matches. */
    public boolean method_19523(java.util.function.Predicate<class_2680> predicate) {
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            if (predicate.test(method_12254(x, y, z))) return true;
        }
        return false;
    }

    /** Whether the section holds only air. */
    public boolean method_38292() {
        return !method_19523(state -> !state.method_26215());
    }
}
