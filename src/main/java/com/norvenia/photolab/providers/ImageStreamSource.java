/*
 * A closeable source that can open an InputStream of image data.
 */
package com.norvenia.photolab.providers;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface ImageStreamSource extends Closeable {
    InputStream openStream() throws IOException;
}
