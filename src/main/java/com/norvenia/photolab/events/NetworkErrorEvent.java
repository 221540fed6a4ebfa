package com.norvenia.photolab.events;

public class NetworkErrorEvent extends ErrorEvent {

    public NetworkErrorEvent(double timestamp, Throwable error) {
        super(timestamp, error);
    }

}
