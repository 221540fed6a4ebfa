/*
 * Event subtype that carries a Throwable, in a public final field, beside its session id.
 */
package com.norvenia.photolab.events;

public class ErrorEvent extends Event {
    public final Throwable error;

    public ErrorEvent(double sessionId, Throwable error) {
        super(sessionId);
        this.error = error;
    }
}
