// Stand-in for Mojang DataFixerUpper's MapCodec (how a block is written to and read from data):
// only the members this mod calls. It keeps the factory that builds the block from its settings.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<Object, A> factory;

    @SuppressWarnings("unchecked")
    public MapCodec(Function<?, A> factory) {
        this.factory = (Function<Object, A>) factory;
    }

    /** Builds the value from its settings. */
    public A decode(Object settings) {
        return factory.apply(settings);
    }
}
