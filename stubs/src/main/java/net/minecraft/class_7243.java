// Stand-in for Minecraft's class_7243 (the codec a density function type is written with): only the members this
// mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public record class_7243<A>(MapCodec<A> comp_640) {
    public static <A> class_7243<A> method_42116(MapCodec<A> codec) {
        return new class_7243<>(codec);
    }
}
