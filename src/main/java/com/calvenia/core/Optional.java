package com.calvenia.core;

/**
 * A value that may be absent. RxJava streams cannot carry null, so a Single that may have no
 * result emits this instead; {@link #EMPTY} stands for "no value".
 */
public final class Optional<T> {
    @SuppressWarnings("rawtypes")
    public static final Optional EMPTY = new Optional<>(null);

    public final T value;

    public Optional(T value) {
        this.value = value;
    }
}
