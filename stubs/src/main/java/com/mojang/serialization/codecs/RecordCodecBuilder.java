// Stand-in for Mojang DataFixerUpper's RecordCodecBuilder (a codec for a record made of named
// fields): only the members this mod calls. A record is written as a map of its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<Object, F> reader;
    private final BiConsumer<Map<String, Object>, O> writer;

    public RecordCodecBuilder(Function<Object, F> reader, BiConsumer<Map<String, Object>, O> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /** The codec of the record the builder function puts together from its fields. */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            record.writer.accept(map, value);
            return map;
        }, record.reader);
    }

    public static final class Instance<O> {
        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    /** Three fields, put together into the record. */
    public static final class P3<O, F1, F2, F3> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;

        P3(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> function) {
            return new RecordCodecBuilder<>(
                data -> function.apply(f1.reader.apply(data), f2.reader.apply(data), f3.reader.apply(data)),
                (map, value) -> {
                    f1.writer.accept(map, value);
                    f2.writer.accept(map, value);
                    f3.writer.accept(map, value);
                });
        }
    }

    public interface Function3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }
}
