/*
 * Image stream source that also reports a rotation, which may throw IOException.
 */
package com.norvenia.photolab.providers;

import java.io.IOException;

public interface RotatedImageStreamSource extends ImageStreamSource {
    Integer getRotation() throws IOException;
}
