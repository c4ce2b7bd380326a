// Stand-in for Minecraft's class_2794 (a world's chunk generator): only the members this mod calls.
package net.minecraft;

public class class_2794 {


    /** The column of blocks the generator makes at x, z: the stand-in generator makes none, so the column is air. */
    public class_4966 method_26261(int x, int z, class_5539 heights, class_7138 noises) {
        class_2680[] states = new class_2680[heights.method_31600() - heights.method_31607()];
        java.util.Arrays.fill(states, class_2246.field_10124.method_9564());
        return new class_4966(heights.method_31607(), states);
    }

    private class_1966 biomeSource;

    /** The biome source. */
    public class_1966 method_12098() {
        return biomeSource;
    }

    /** Host side: sets the biome source. */
    public void setBiomeSource(class_1966 biomeSource) {
        this.biomeSource = biomeSource;
    }
}
