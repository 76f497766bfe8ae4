/*
 * Closes a Closeable when it is not null and swallows IOException and unchecked exceptions, so
 * neither one reaches the caller.
 */
package com.zalvono.sylib.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
