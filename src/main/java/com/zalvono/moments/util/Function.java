package com.zalvono.moments.util;

/**
 * One-argument mapping from T to R, used instead of the platform interface.
 */
public interface Function<T, R> {
    R apply(T t);
}
