// Stand-in for Minecraft's class_4648 (a kind of foliage placer, by its codec): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_4648<P extends class_4647> {
    private final MapCodec<P> codec;

    public class_4648(MapCodec<P> codec) {
        this.codec = codec;
    }

    public MapCodec<P> method_28849() {
        return codec;
    }
}
