/*
 * Stream helpers: a null-tolerant quiet close, copying a stream to its end, and reading a whole
 * stream as UTF-8 text.
 */
package com.albeto.android.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    private static final int BUFFER_SIZE = 4096;

    // null is allowed; close errors are dropped
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    // reads the stream to its end and decodes it as UTF-8
    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Bytes are gathered first so a multi-byte character split across reads still decodes
        // correctly.
        return new String(out.toByteArray(), "UTF-8");
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // Loops until read returns -1 at end of stream; neither stream is flushed or closed here,
        // the caller owns both.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
