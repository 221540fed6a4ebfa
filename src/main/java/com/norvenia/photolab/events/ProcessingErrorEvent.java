package com.norvenia.photolab.events;

public class ProcessingErrorEvent extends ErrorEvent {

    public ProcessingErrorEvent(double timestamp, Throwable error) {
        super(timestamp, error);
    }

}
