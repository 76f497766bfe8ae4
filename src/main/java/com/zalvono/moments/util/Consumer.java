/*
 * Declares a callback that takes one value and returns nothing.
 */
package com.zalvono.moments.util;

public interface Consumer<T> {
    void accept(T t);
}
