package com.calvenia.uikit.util;

import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Nested timing: each {@link #start()} pushes a start time and each {@link #getCost()} pops the
 * latest one, so inner measurements can sit inside an outer one. Each thread has its own stack.
 */
public final class MethodCostCollector {
    public static final MethodCostCollector instance = new MethodCostCollector();

    public final ThreadLocal<ArrayDeque<Long>> starts = new ThreadLocal<ArrayDeque<Long>>() {
        @Override
        protected ArrayDeque<Long> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public static MethodCostCollector getInstance() {
        return instance;
    }

    public void start() {
        starts.get().push(SystemClock.uptimeMillis());
    }

    /**
     * Milliseconds since the matching start(), or 0 without one.
     */
    public long getCost() {
        final Long begin = starts.get().poll();
        return begin == null ? 0 : SystemClock.uptimeMillis() - begin;
    }
}
