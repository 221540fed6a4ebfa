package com.norvenia.photolab.providers;

import java.io.IOException;

public interface SizedImageStreamSource extends ImageStreamSource {
    Integer getSize() throws IOException;
}
