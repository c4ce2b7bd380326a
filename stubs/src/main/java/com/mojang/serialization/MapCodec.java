// Stand-in for Mojang DataFixerUpper's MapCodec (how a block, or a field of a record, is written to
// and read from data): only the members this mod calls. It keeps the factory that builds the block
// from its settings, or, for a record's field, the field's name and codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<Object, A> factory;
    private final String name;
    private final Codec<A> codec;
    private final A defaultValue;

    @SuppressWarnings("unchecked")
    public MapCodec(Function<?, A> factory) {
        this.factory = (Function<Object, A>) factory;
        this.name = null;
        this.codec = null;
        this.defaultValue = null;
    }

    /** A record's field: read from a map under its name; an absent field gives the default (null: required). */
    MapCodec(String name, Codec<A> codec, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.defaultValue = defaultValue;
        this.factory = data -> {
            Object value = ((Map<?, ?>) data).get(name);
            if (value == null) {
                if (defaultValue == null) throw new IllegalArgumentException("No key " + name);
                return defaultValue;
            }
            return codec.decode(value);
        };
    }

    /** Writes the field's value into a record's map. */
    public void encode(A value, Map<String, Object> into) {
        into.put(name, codec.encode(value));
    }

    /** The field read from a record's value by the getter. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this::decode, (into, record) -> encode(getter.apply(record), into));
    }

    /** Builds the value from its settings. */
    public A decode(Object settings) {
        return factory.apply(settings);
    }

    /** This field, reading as the value when it is absent. */
    public MapCodec<A> orElse(A value) {
        return new MapCodec<>(name, codec, value);
    }

    /** This codec seen through a mapping: decoded values pass through to. */
    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new MapCodec<S>((Function<Object, S>) data -> to.apply(decode(data)));
    }

    /** This codec, refusing values the check answers with an error. */
    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        return new MapCodec<A>((Function<Object, A>) data -> check.apply(decode(data)).getOrThrow());
    }

    /** This field codec as a codec of the whole record: data is the map the field is read from. */
    public Codec<A> codec() {
        return Codec.of(value -> {
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            encode(value, map);
            return map;
        }, this::decode);
    }
}
