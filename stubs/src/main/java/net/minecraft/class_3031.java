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
}
