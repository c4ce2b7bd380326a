// Stand-in for Mojang DataFixerUpper's DataResult (a decoded value or an error): only the members
// this mod calls.
package com.mojang.serialization;

public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    /** The value, or an IllegalStateException with the error. */
    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return result;
    }
}
