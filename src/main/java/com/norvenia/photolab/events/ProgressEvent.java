package com.norvenia.photolab.events;

public class ProgressEvent extends Event {
    public final int progress;

    public ProgressEvent(double timestamp, int progress) {
        super(timestamp);
        this.progress = progress;
    }
}
