// Stand-in for Minecraft's class_2473 (a sapling): only the members this mod calls.
package net.minecraft;

public class class_2473 extends class_2261 implements class_2256 {
    protected final class_8813 grower;

    public class_2473(class_8813 grower, class_4970.class_2251 settings) {
        super(settings);
        this.grower = grower;
    }

    /** Bone meal may always be used on a sapling. */
    @Override
    public boolean method_9651(class_4538 level, class_2338 pos, class_2680 state) {
        return true;
    }

    /** Bone meal grows it 45 times in a hundred. */
    @Override
    public boolean method_9650(class_1937 level, class_5819 random, class_2338 pos, class_2680 state) {
        return random.method_43057() < 0.45f;
    }

    /** Grows the sapling into its grower's tree (the stand-in sapling keeps no growth stage). */
    @Override
    public void method_9652(class_3218 level, class_5819 random, class_2338 pos, class_2680 state) {
        grower.grow(level, level.method_14178().method_12129(), pos, state, random);
    }
}
