/*
 * Closes any Closeable, treating null as nothing to close and logging an IOException instead of
 * rethrowing it.
 */
package com.ixvator.sdk.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    /**
     * Closes the stream, if any, and ignores what closing throws.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.warn(e.toString());
        }
    }
}
