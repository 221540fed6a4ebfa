package com.norvenia.photolab.events;

public class ProgressEvent extends Event {
    public final int progressResId;

    public ProgressEvent(double timestamp, int progressResId) {
        super(timestamp);
        this.progressResId = progressResId;
    }
}
