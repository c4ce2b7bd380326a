// Stand-in for Mojang DataFixerUpper's DataResult (the value a codec read or wrote, or the error it
// met): only the members this mod calls.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(java.util.function.Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    /** The value, or empty when the codec failed. */
    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error message, or empty when the codec succeeded. */
    public Optional<String> errorMessage() {
        return Optional.ofNullable(error);
    }

    /** The value, or an IllegalStateException with the error. */
    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }
}
