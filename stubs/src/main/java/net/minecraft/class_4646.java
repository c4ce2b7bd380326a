// Stand-in for Minecraft's class_4646 (a foliage placer that places a blob of leaves of a fixed height): only the
// members this mod calls.
package net.minecraft;

public class class_4646 extends class_4647 {
    private final int height;

    public class_4646(class_6017 radius, class_6017 offset, int height) {
        super(radius, offset);
        this.height = height;
    }

    @Override
    protected class_4648<?> method_28843() {
        return null;
    }

    @Override
    public int method_26989(class_5819 random, int trunkHeight, class_4643 config) {
        return height;
    }

    @Override
    protected void method_23448(class_3746 level, class_8179 setter, class_5819 random, class_4643 config, int trunkHeight,
            class_5208 attachment, int foliageHeight, int foliageRadius, int offset) {
        placeLayers(level, setter, random, config, attachment, foliageHeight, foliageRadius, offset);
    }
}
