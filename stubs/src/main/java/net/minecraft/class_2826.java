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
        if (blocks != null) return blocks.method_12321(x, y, z);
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

    /** Sets the state at the coordinates inside the section; returns the state it replaced. */
    public class_2680 method_16675(int x, int y, int z, class_2680 state) {
        class_2680 previous = method_12254(x, y, z);
        level.method_8652(new class_2338(baseX + x, baseY + y, baseZ + z), state, 3);
        return previous;
    }

    /** The section's own block states and biomes, when it keeps them (a section read from storage). */
    private class_2841<class_2680> blocks;
    private class_2841<class_6880<class_1959>> biomes;

    /** A section that keeps its own block states and biomes. */
    public class_2826(class_2841<class_2680> blocks, class_2841<class_6880<class_1959>> biomes) {
        this(null, 0, 0, 0);
        this.blocks = blocks;
        this.biomes = biomes;
    }

    // Added for the Ultra portal preview: an empty section, and the section written for a chunk packet.
    /** A section of air (its biomes are not kept). */
    public class_2826(class_2378<class_1959> biomes) {
        this(new class_2841<>(class_2248.field_10651, class_2246.field_10124.method_9564(), class_2841.class_6563.field_34569), null);
    }

    /** Writes the section: its count of non-air blocks, then its block states. */
    public void method_12257(class_2540 buffer) {
        int count = 0;
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            if (!method_12254(x, y, z).method_26215()) count++;
        }
        buffer.writeShort(count);
        if (blocks != null) blocks.method_12325(buffer);
    }
}
