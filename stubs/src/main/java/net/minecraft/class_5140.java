// Stand-in for Minecraft's class_5140 (a trunk placer that places a straight trunk): only the members this mod calls.
package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;

public class class_5140 extends class_5141 {
    public class_5140(int baseHeight, int heightRandA, int heightRandB) {
        super(baseHeight, heightRandA, heightRandB);
    }

    @Override
    protected class_5142<?> method_28903() {
        return null;
    }

    /** One trunk block per height step up from the base; the foliage attaches on top. */
    @Override
    public List<class_4647.class_5208> method_26991(class_3746 level, BiConsumer<class_2338, class_2680> setter,
            class_5819 random, int height, class_2338 base, class_4643 config) {
        for (int y = 0; y < height; y++) {
            class_2338 pos = base.method_10086(y);
            setter.accept(pos, config.field_24134.method_23455(random, pos));
        }
        return List.of(new class_4647.class_5208(base.method_10086(height), 0, false));
    }
}
