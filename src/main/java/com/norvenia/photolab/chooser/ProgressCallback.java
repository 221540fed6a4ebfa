package com.norvenia.photolab.chooser;

public interface ProgressCallback {
    void onProgress(int progress);

    void onDone();
}
