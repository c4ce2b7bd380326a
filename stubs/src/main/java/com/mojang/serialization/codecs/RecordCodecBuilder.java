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
        @SuppressWarnings("unchecked")
        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(new RecordCodecBuilder[] { f1, f2, f3, f4 });
        }

        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            return new P6<>(new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6});
        }
        public <F1, F2, F3, F4, F5, F6, F7, F8, F9> P9<O, F1, F2, F3, F4, F5, F6, F7, F8, F9> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9) {
            return new P9<>(new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6, f7, f8, f9});
        }
        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13> P13<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11, RecordCodecBuilder<O, F12> f12, RecordCodecBuilder<O, F13> f13) {
            return new P13<>(new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13});
        }
        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15> P15<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11, RecordCodecBuilder<O, F12> f12, RecordCodecBuilder<O, F13> f13, RecordCodecBuilder<O, F14> f14, RecordCodecBuilder<O, F15> f15) {
            return new P15<>(new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15});
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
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

        /**
         * The instance argument is ignored here and in every other apply of this stub, while in
         * DataFixerUpper it is the applicative that joins the fields' results.
         */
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

    /** Fields put together into the record by a function of all their values. */
    static <O> RecordCodecBuilder<O, O> combine(RecordCodecBuilder<O, ?>[] fields, Function<Object[], O> make) {
        return new RecordCodecBuilder<>(data -> {
            Object[] values = new Object[fields.length];
            // Fields are read in order and the first one that fails throws, so the rest are never
            // read; DataFixerUpper instead reads on and joins the errors of all failing fields
            // into one result. P1, P2 and P3 behave the same way through their nested reader
            // calls.
            for (int i = 0; i < fields.length; i++) values[i] = fields[i].reader.apply(data);
            return make.apply(values);
        }, (map, value) -> {
            for (RecordCodecBuilder<O, ?> field : fields) field.writer.accept(map, value);
        });
    }

    /** 6 fields, put together into the record. */
    public static final class P6<O, F1, F2, F3, F4, F5, F6> {
        private final RecordCodecBuilder<O, ?>[] fields;

        P6(RecordCodecBuilder<O, ?>[] fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function6<F1, F2, F3, F4, F5, F6, O> function) {
            return combine(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5]));
        }
    }

    public interface Function6<F1, F2, F3, F4, F5, F6, R> {
        R apply(F1 t1, F2 t2, F3 t3, F4 t4, F5 t5, F6 t6);
    }

    /** 9 fields, put together into the record. */
    public static final class P9<O, F1, F2, F3, F4, F5, F6, F7, F8, F9> {
        private final RecordCodecBuilder<O, ?>[] fields;

        P9(RecordCodecBuilder<O, ?>[] fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function9<F1, F2, F3, F4, F5, F6, F7, F8, F9, O> function) {
            return combine(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7], (F9) v[8]));
        }
    }

    public interface Function9<F1, F2, F3, F4, F5, F6, F7, F8, F9, R> {
        R apply(F1 t1, F2 t2, F3 t3, F4 t4, F5 t5, F6 t6, F7 t7, F8 t8, F9 t9);
    }

    /** 13 fields, put together into the record. */
    public static final class P13<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13> {
        private final RecordCodecBuilder<O, ?>[] fields;

        P13(RecordCodecBuilder<O, ?>[] fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function13<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, O> function) {
            return combine(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7], (F9) v[8], (F10) v[9], (F11) v[10], (F12) v[11], (F13) v[12]));
        }
    }

    public interface Function13<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, R> {
        R apply(F1 t1, F2 t2, F3 t3, F4 t4, F5 t5, F6 t6, F7 t7, F8 t8, F9 t9, F10 t10, F11 t11, F12 t12, F13 t13);
    }

    /** 15 fields, put together into the record. */
    public static final class P15<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15> {
        private final RecordCodecBuilder<O, ?>[] fields;

        P15(RecordCodecBuilder<O, ?>[] fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function15<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, O> function) {
            return combine(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7], (F9) v[8], (F10) v[9], (F11) v[10], (F12) v[11], (F13) v[12], (F14) v[13], (F15) v[14]));
        }
    }

    public interface Function15<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, R> {
        R apply(F1 t1, F2 t2, F3 t3, F4 t4, F5 t5, F6 t6, F7 t7, F8 t8, F9 t9, F10 t10, F11 t11, F12 t12, F13 t13, F14 t14, F15 t15);
    }

    /** The record's fields as a map codec. */
    public static <O> com.mojang.serialization.MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        // Only the reader is kept, so the map codec made here can decode but has no field name or
        // codec to encode with, unlike DataFixerUpper's, which writes every field back.
        return new com.mojang.serialization.MapCodec<>(builder.apply(new Instance<>()).reader);
    }

    /** Two fields, put together into the record. */
    public static final class P2<O, F1, F2> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;

        P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, java.util.function.BiFunction<F1, F2, O> function) {
            return new RecordCodecBuilder<>(
                data -> function.apply(f1.reader.apply(data), f2.reader.apply(data)),
                (map, value) -> {
                    f1.writer.accept(map, value);
                    f2.writer.accept(map, value);
                });
        }
    }

    /** 4 fields, put together into the record. */
    public static final class P4<O, F1, F2, F3, F4> {
        private final RecordCodecBuilder<O, ?>[] fields;

        P4(RecordCodecBuilder<O, ?>[] fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> function) {
            return combine(fields, values -> function.apply((F1) values[0], (F2) values[1], (F3) values[2], (F4) values[3]));
        }
    }

    public interface Function4<F1, F2, F3, F4, R> {
        R apply(F1 t1, F2 t2, F3 t3, F4 t4);
    }

    /** 1 field, made into the record. */
    public static final class P1<O, F1> {
        private final RecordCodecBuilder<O, F1> f1;

        P1(RecordCodecBuilder<O, F1> f1) {
            this.f1 = f1;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> function) {
            return new RecordCodecBuilder<>(data -> function.apply(f1.reader.apply(data)), (map, value) -> f1.writer.accept(map, value));
        }
    }
}
