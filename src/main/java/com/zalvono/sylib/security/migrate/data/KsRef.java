package com.zalvono.sylib.security.migrate.data;

/**
 * A holder that KeyStoreHelper fills in to hand back a second result; it stays null until set.
 */
public class KsRef<T> {
    private T mValue;

    /**
     * The factories only fix the type argument. A new holder is null, so isNull stays true until
     * set is called with a non-null value.
     */
    public static KsRef<Boolean> newBoolean() {
        return new KsRef<>();
    }

    public static KsRef<String> newString() {
        return new KsRef<>();
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }

    public boolean isNull() {
        return mValue == null;
    }
}
