// Stand-in for Minecraft's class_5142 (a kind of trunk placer, by its codec): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_5142<P extends class_5141> {
    private final MapCodec<P> codec;

    public class_5142(MapCodec<P> codec) {
        this.codec = codec;
    }

    public MapCodec<P> method_28908() {
        return codec;
    }
}
