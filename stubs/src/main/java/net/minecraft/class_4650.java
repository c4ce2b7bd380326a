// Stand-in for Minecraft's class_4650 (a foliage placer whose crown height is drawn from a provider): only the
// members this mod calls.
package net.minecraft;

public class class_4650 extends class_4647 {
    private final class_6017 crownHeight;

    public class_4650(class_6017 radius, class_6017 offset, class_6017 crownHeight) {
        super(radius, offset);
        this.crownHeight = crownHeight;
    }

    @Override
    protected class_4648<?> method_28843() {
        return null;
    }

    @Override
    public int method_26989(class_5819 random, int trunkHeight, class_4643 config) {
        return crownHeight.method_35008(random);
    }

    @Override
    protected void method_23448(class_3746 level, class_8179 setter, class_5819 random, class_4643 config, int trunkHeight,
            class_5208 attachment, int foliageHeight, int foliageRadius, int offset) {
        placeLayers(level, setter, random, config, attachment, foliageHeight, foliageRadius, offset);
    }
}
