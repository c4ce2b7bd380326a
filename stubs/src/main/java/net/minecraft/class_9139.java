// Stand-in for Minecraft's class_9139 (a stream codec: encodes a value into a buffer and decodes it
// back): only the members this mod calls.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** A codec from a writer (buffer, value) and a reader (buffer). */
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> writer, Function<B, V> reader) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return reader.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                writer.accept(buf, value);
            }
        };
    }

    /** A codec for a value of one field: the field's codec, its getter and the value's factory. */
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec, Function<C, T1> getter, Function<T1, C> factory) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                return factory.apply(codec.decode(buf));
            }

            @Override
            public void encode(B buf, C value) {
                codec.encode(buf, getter.apply(value));
            }
        };
    }

    /** This codec seen through a mapping: decoded values pass through to, encoded ones through from. */
    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        class_9139<B, V> self = this;
        return new class_9139<>() {
            @Override
            public O decode(B buf) {
                return to.apply(self.decode(buf));
            }

            @Override
            public void encode(B buf, O value) {
                self.encode(buf, from.apply(value));
            }
        };
    }

    /** A codec that writes nothing and always decodes to the same value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return value;
            }

            @Override
            public void encode(B buf, V v) {
            }
        };
    }
}
