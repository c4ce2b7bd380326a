// Stand-in for Minecraft's class_4543 (looks up the biome at a block position): only the members this mod calls.
package net.minecraft;

public class class_4543 {
    private final class_4544 source;

    public class_4543(class_4544 source, long seed) {
        this.source = source;
    }

    /** The seed's hash the lookup mixes in. */
    public static long method_27984(long seed) {
        return seed;
    }

    /** The biome of the quarter cell holding the position. */
    public class_6880<class_1959> method_22393(class_2338 pos) {
        return source.method_16359(class_5742.method_33100(pos.method_10263()), class_5742.method_33100(pos.method_10264()),
                class_5742.method_33100(pos.method_10260()));
    }

    /** Gives the biome at quarter-block coordinates. */
    public interface class_4544 {
        class_6880<class_1959> method_16359(int x, int y, int z);
    }
}
