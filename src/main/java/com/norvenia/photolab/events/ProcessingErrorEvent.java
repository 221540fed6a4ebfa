/*
 * ErrorEvent subtype adding no members; only its class tells it apart.
 */
package com.norvenia.photolab.events;

public class ProcessingErrorEvent extends ErrorEvent {

    public ProcessingErrorEvent(double sessionId, Throwable error) {
        super(sessionId, error);
    }

}
