// Stand-in for DataFixerUpper (stubs/): a value or an error message.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public final class DataResult<R> {
    private final R value;          // null when this is an error
    private final String message;   // null on success

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Objects.requireNonNull(value), null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, Objects.requireNonNull(message));
    }

    /** The value, or empty when this is an error. */
    public Optional<R> result() {
        return Optional.ofNullable(value);
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return message != null ? error(message) : success(f.apply(value));
    }
}
