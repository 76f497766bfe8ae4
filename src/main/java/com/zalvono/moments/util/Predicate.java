/*
 * Single-method test on a value, returning true when it matches.
 */
package com.zalvono.moments.util;

public interface Predicate<T> {
    boolean test(T obj);
}
