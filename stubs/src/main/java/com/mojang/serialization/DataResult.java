// Stand-in for Mojang DataFixerUpper's DataResult (a value read, or the error why it could not be):
// only the members this mod calls.
package com.mojang.serialization;

import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    /** The value; an error is thrown as the stand-in codecs throw on bad data. */
    public R getOrThrow() {
        if (error != null) throw new IllegalArgumentException(error.get());
        return value;
    }

    /** The value, or empty on an error. */
    public java.util.Optional<R> result() {
        return error != null ? java.util.Optional.empty() : java.util.Optional.ofNullable(value);
    }
}
