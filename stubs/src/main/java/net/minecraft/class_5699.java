// Stand-in for Minecraft's class_5699 (extra codecs): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_5699 {
    private class_5699() {
    }

    /** Whole numbers of at least 1. */
    public static final Codec<Integer> field_33442 = Codec.intRange(1, Integer.MAX_VALUE);
}
