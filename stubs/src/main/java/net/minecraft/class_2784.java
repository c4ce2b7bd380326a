// Stand-in for Minecraft's class_2784 (the world border): only the members this mod calls. It stands
// centred on 0, 0, 59,999,968 blocks wide, as in a new world.
package net.minecraft;

public class class_2784 {
    private final double centerX = 0;
    private final double centerZ = 0;
    private final double size = 5.9999968E7;

    /** Whether the box lies inside the border. */
    public boolean method_11966(class_238 box) {
        double half = size / 2;
        return box.field_1323 >= centerX - half && box.field_1320 <= centerX + half
                && box.field_1321 >= centerZ - half && box.field_1324 <= centerZ + half;
    }
}
