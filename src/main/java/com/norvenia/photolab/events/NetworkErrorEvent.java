/*
 * ErrorEvent subtype adding no members; only its class tells it apart.
 */
package com.norvenia.photolab.events;

public class NetworkErrorEvent extends ErrorEvent {

    public NetworkErrorEvent(double sessionId, Throwable error) {
        super(sessionId, error);
    }

}
