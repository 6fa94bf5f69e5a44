/*
 * Reads a whole stream into a byte array and closes resources while swallowing any exception.
 */
package com.evdavex.kit.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    /**
     * Reads to the end of the stream; a null stream gives null.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        // readBytes leaves the stream open, so the caller still closes it, for example with
        // closeQuietly.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The loop ends when read gives -1 at end of stream; each pass copies only the n bytes
        // just read.
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
