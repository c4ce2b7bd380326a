// Stand-in for Minecraft's class_4663 (a kind of tree decorator, by its codec): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_4663<P extends class_4662> {
    private final MapCodec<P> codec;

    public class_4663(MapCodec<P> codec) {
        this.codec = codec;
    }

    public MapCodec<P> method_28894() {
        return codec;
    }
}
