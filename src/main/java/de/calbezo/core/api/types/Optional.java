/*
 * A minimal holder for a value that may be absent: ofNullable maps null to the one shared EMPTY
 * instance and any other value to a new holder, get throws NoSuchElementException when nothing is
 * held, and isPresent tells whether something is.
 */
package de.calbezo.core.api.types;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Minimal container that may or may not hold a non-null value.
 */
public class Optional<T> {
    private final T value;

    private static final Optional<?> EMPTY = new Optional<>();

    public Optional() {
        this.value = null;
    }

    private static <T> Optional<T> empty() {
        // The unchecked cast holds for any T because EMPTY stores null, so it never hands out a
        // value of the wrong type.
        @SuppressWarnings("unchecked")
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    private static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public Optional(T value) {
        this.value = Objects.requireNonNull(value);
    }
}
