// Stand-in for Minecraft's class_5141 (places a tree's trunk): only the members this mod calls.
package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;

public abstract class class_5141 {
    protected final int baseHeight;
    protected final int heightRandA;
    protected final int heightRandB;

    public class_5141(int baseHeight, int heightRandA, int heightRandB) {
        this.baseHeight = baseHeight;
        this.heightRandA = heightRandA;
        this.heightRandB = heightRandB;
    }

    /** The trunk's height: the base height plus two draws. */
    public int method_26993(class_5819 random) {
        return baseHeight + random.method_43048(heightRandA + 1) + random.method_43048(heightRandB + 1);
    }

    protected abstract class_5142<?> method_28903();

    /** Places the trunk through the setter and answers where foliage attaches. */
    public abstract List<class_4647.class_5208> method_26991(class_3746 level, BiConsumer<class_2338, class_2680> setter,
            class_5819 random, int height, class_2338 base, class_4643 config);
}
