// Stand-in for Minecraft's class_2818 (a chunk of a world): only the members this mod calls.
package net.minecraft;

public class class_2818 extends class_2791 {
    private final class_1937 level;
    private final int x;
    private final int z;

    public class_2818(class_1937 level, int x, int z) {
        super(level, x, z);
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

    /** The block state at the position, from the world. */
    public class_2680 method_8320(class_2338 pos) {
        return level.method_8320(pos);
    }

    /** The chunk's 16-high sections, bottom first. */
    public class_2826[] method_12006() {
        int count = (level.method_31600() - level.method_31607()) >> 4;
        class_2826[] sections = new class_2826[count];
        for (int i = 0; i < count; i++) sections[i] = new class_2826(level, x << 4, method_31604(i) << 4, z << 4);
        return sections;
    }

    /** The section coordinate of the section index. */
    public int method_31604(int index) {
        return (level.method_31607() >> 4) + index;
    }

    /** Sets the state straight in the chunk; the old state, or null when it was the same. */
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        class_2680 old = level.method_8320(pos);
        if (old == state) return null;
        level.method_8652(pos, state, 0);
        return old;
    }

    /** The chunk's block entities, by position. */
    public java.util.Map<class_2338, class_2586> method_12214() {
        return level.blockEntitiesInChunk(x, z);
    }
}
