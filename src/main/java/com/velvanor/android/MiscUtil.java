package com.velvanor.android;

import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MiscUtil {
    private MiscUtil() {
    }

    /**
     * Reads the stream to its end and closes it; no size limit.
     */
    public static byte[] bytesWithContentsOfInputStream(InputStream in) throws IOException {
        return bytesWithContentsOfInputStream(in, Long.MAX_VALUE);
    }

    /**
     * Reads the stream to its end and closes it. More than maxLength bytes throw
     * IllegalStateException, which the callers take as "no body", like an IOException.
     */
    public static byte[] bytesWithContentsOfInputStream(InputStream in, long maxLength) throws IOException {
        // The finally closes the stream on every path, including a read failure and the size-limit
        // throw.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                total += n;
                // Checked before writing, so the result never holds more than maxLength bytes. A
                // body of exactly maxLength passes: with maxLength 10000, reads of 8192 and 1808
                // total 10000 and are accepted, and one more byte throws.
                if (total > maxLength) {
                    throw new IllegalStateException("body longer than " + maxLength + " bytes");
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * False for a null intent, or one whose extras can't be read (e.g. a BadParcelableException
     * from a class this process doesn't know).
     */
    public static boolean isSafeIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // getExtras() or reading a value can throw for extras that can't be unparcelled; any
        // RuntimeException here marks the intent as unsafe.
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // values are unparcelled lazily on newer platforms: read each one
                for (String key : extras.keySet()) {
                    extras.get(key);
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
