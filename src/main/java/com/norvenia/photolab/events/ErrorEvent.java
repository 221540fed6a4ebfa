package com.norvenia.photolab.events;

public class ErrorEvent extends Event {
    public final Throwable error;

    public ErrorEvent(double timestamp, Throwable error) {
        super(timestamp);
        this.error = error;
    }
}
