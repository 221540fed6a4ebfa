/*
 * Reads a whole stream as UTF-8 text in 1024-char chunks and returns it, closing the stream once
 * reading ends or fails.
 */
package com.perm.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class Utils {
    public static String convertStreamToString(InputStream is) throws IOException {
        InputStreamReader r = new InputStreamReader(is, "UTF-8");
        StringWriter sw = new StringWriter();
        char[] buffer = new char[1024];
        try {
            for (int n; (n = r.read(buffer)) != -1; )
                sw.write(buffer, 0, n);
        } finally {
            try {
                // This closes the underlying stream rather than the reader, and a close failure is
                // only printed, so it never hides a read exception.
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return sw.toString();
    }
}
