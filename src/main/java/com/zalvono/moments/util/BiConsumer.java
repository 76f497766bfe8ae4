/*
 * Declares a callback that takes two values and returns nothing.
 */
package com.zalvono.moments.util;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
