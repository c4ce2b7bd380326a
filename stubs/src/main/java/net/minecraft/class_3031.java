// Stand-in for Minecraft's class_3031 (a world feature: code that places blocks into a world region during
// generation): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

public abstract class class_3031<FC extends class_3037> {
    private final Codec<FC> codec;

    public class_3031(Codec<FC> codec) {
        this.codec = codec;
    }

    /** Places the feature; true when it placed. */
    public abstract boolean method_13151(class_5821<FC> context);

    /** The codec of the feature's configuration. */
    public Codec<FC> codec() {
        return codec;
    }

    /** The feature that places its provider's state at the position where that state can stand. */
    public static final class_3031<class_3175> field_13518 = new class_3031<>(null) {
        @Override
        public boolean method_13151(class_5821<class_3175> context) {
            class_2680 state = context.method_33656().comp_156().method_23455(context.method_33654(), context.method_33655());
            if (!state.method_26184(context.method_33652(), context.method_33655())) return false;
            return context.method_33652().method_8652(context.method_33655(), state, 2);
        }
    };
}
