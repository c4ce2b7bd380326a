// Stand-in for Mojang DataFixerUpper's Codec (writes a value to plain data and reads it back):
// only the members this mod calls. Data is plain Java objects: numbers, strings, lists and maps.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Object encode(A value);

    A decode(Object data);

    /** A codec from a writer and a reader. */
    static <A> Codec<A> of(Function<? super A, Object> writer, Function<Object, ? extends A> reader) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return writer.apply(value);
            }

            @Override
            public A decode(Object data) {
                return reader.apply(data);
            }
        };
    }

    /** Whole numbers from min to max; others are refused. */
    static Codec<Integer> intRange(int min, int max) {
        return range(Number::intValue, value -> value < min || value > max, min, max);
    }

    /**
     * Numbers read through convert, refused when outside says so. Each caller compares as its
     * primitive type does, so a NaN is not outside.
     */
    private static <N extends Number> Codec<N> range(Function<Number, N> convert, java.util.function.Predicate<N> outside, Object min, Object max) {
        Function<Object, N> check = data -> {
            N value = convert.apply((Number) data);
            if (outside.test(value)) throw new IllegalArgumentException("Value " + value + " outside of range [" + min + ":" + max + "]");
            return value;
        };
        return of(value -> check.apply(value), check);
    }

    /** This codec as a required field of a record. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, null);
    }

    /** This codec as a field of a record that reads as the default when it is absent. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, defaultValue);
    }

    /** A list of values of this codec, with at most maxSize entries. */
    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        Codec<A> self = this;
        return of(values -> {
            if (values.size() > maxSize) throw new IllegalArgumentException("List too long: " + values.size() + " > " + maxSize);
            List<Object> out = new ArrayList<>();
            for (A value : values) out.add(self.encode(value));
            return out;
        }, data -> {
            List<?> in = (List<?>) data;
            if (in.size() > maxSize) throw new IllegalArgumentException("List too long: " + in.size() + " > " + maxSize);
            List<A> out = new ArrayList<>();
            for (Object entry : in) out.add(self.decode(entry));
            return out;
        });
    }

    /** This codec seen through a mapping: decoded values pass through to, encoded ones through from. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(value -> self.encode(from.apply(value)), data -> to.apply(self.decode(data)));
    }

    Codec<Boolean> BOOL = of(value -> value, data -> (Boolean) data);
    Codec<Integer> INT = of(value -> value, data -> ((Number) data).intValue());

    /** Floats from min to max; others are refused. */
    static Codec<Float> floatRange(float min, float max) {
        return range(Number::floatValue, value -> value < min || value > max, min, max);
    }

    /** A list of values of this codec. */
    default Codec<List<A>> listOf() {
        return sizeLimitedListOf(Integer.MAX_VALUE);
    }

    /** This codec as a field of a record that reads as empty when it is absent. */
    default MapCodec<java.util.Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        Codec<java.util.Optional<A>> optional = of(value -> value.map(self::encode).orElse(null), data -> java.util.Optional.of(self.decode(data)));
        return new MapCodec<>(name, optional, java.util.Optional.empty());
    }

    Codec<Long> LONG = of(value -> value, data -> ((Number) data).longValue());

    Codec<java.util.stream.IntStream> INT_STREAM = of(value -> value.boxed().toList(),
            data -> ((List<?>) data).stream().mapToInt(value -> ((Number) value).intValue()));

    /** A list of values of this codec whose size must lie in min..max. */
    default Codec<List<A>> listOf(int min, int max) {
        Codec<List<A>> list = sizeLimitedListOf(max);
        return of(list::encode, data -> {
            List<A> values = list.decode(data);
            if (values.size() < min) throw new IllegalArgumentException("List too short: " + values.size());
            return values;
        });
    }

    /** Reads a value from data of the format: the error instead when the data does not fit. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decode(ops.toPlain(input)));
        } catch (RuntimeException error) {
            return DataResult.error(String.valueOf(error.getMessage()));
        }
    }

    /** Writes a value as data of the format: the error instead when it cannot be written. */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromPlain(encode(value)));
        } catch (RuntimeException error) {
            return DataResult.error(String.valueOf(error.getMessage()));
        }
    }

    /** This codec, refusing values the check answers with an error. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> self = this;
        return of(value -> self.encode(check.apply(value).getOrThrow()), data -> check.apply(self.decode(data)).getOrThrow());
    }

    /** Decimal numbers from min to max; others are refused. */
    static Codec<Double> doubleRange(double min, double max) {
        return range(Number::doubleValue, value -> value < min || value > max, min, max);
    }
}
